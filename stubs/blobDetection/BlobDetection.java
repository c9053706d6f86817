/*
 * Replacement for the blobDetection library, which no registry here serves. A blob is a
 * 4-connected region of pixels whose brightness, the largest of r, g and b over 255, is above
 * the threshold. Positions and sizes are fractions 0..1 of the image width and height.
 */
package blobDetection;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class BlobDetection {
    private int imgWidth;
    private int imgHeight;
    private float threshold;
    private ArrayList<Blob> blobs = new ArrayList<Blob>();
    
    public BlobDetection(int inImgWidth, int inImgHeight) {
        imgWidth = inImgWidth;
        imgHeight = inImgHeight;
    } // end constructor
    
    public void setThreshold(float inThreshold) {
        threshold = inThreshold;
    } // end setThreshold
    
    public void computeBlobs(int[] inPixels) {
        blobs.clear();
        // 0 is not yet labelled, -1 is below the threshold, n > 0 is blob n.
        int[] labels = new int[imgWidth * imgHeight];
        for (int i = 0; i < labels.length; ++i) {
            int c = inPixels[i];
            int brightest = Math.max((c >> 16) & 0xFF, Math.max((c >> 8) & 0xFF, c & 0xFF));
            labels[i] = (brightest / 255.0f > threshold) ? 0 : -1;
        } // end i threshold
        for (int start = 0; start < labels.length; ++start) {
            if (labels[start] == 0) {
                blobs.add(fill(labels, start, blobs.size() + 1));
            } // end if new blob
        } // end start
    } // end computeBlobs
    
    /**
     * Labels the region that holds inStart and gives its bounding box and its outline: one
     * segment along each pixel side that borders a pixel outside the blob or the image edge.
     */
    private Blob fill(int[] inLabels, int inStart, int inLabel) {
        int minX = imgWidth, minY = imgHeight, maxX = -1, maxY = -1;
        ArrayList<Integer> members = new ArrayList<Integer>();
        ArrayDeque<Integer> todo = new ArrayDeque<Integer>();
        inLabels[inStart] = inLabel;
        todo.push(inStart);
        while (!todo.isEmpty()) {
            int i = todo.pop();
            members.add(i);
            int x = i % imgWidth;
            int y = i / imgWidth;
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            int[][] neighbours = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
            for (int[] n : neighbours) {
                if (isLabel(inLabels, n[0], n[1], 0)) {
                    inLabels[n[1] * imgWidth + n[0]] = inLabel;
                    todo.push(n[1] * imgWidth + n[0]);
                } // end if unlabelled
            } // end n neighbours
        } // end while todo
        
        Blob blob = new Blob();
        blob.xMin = minX / (float) imgWidth;
        blob.yMin = minY / (float) imgHeight;
        blob.w = (maxX + 1 - minX) / (float) imgWidth;
        blob.h = (maxY + 1 - minY) / (float) imgHeight;
        for (int i : members) {
            int x = i % imgWidth;
            int y = i / imgWidth;
            if (!isLabel(inLabels, x, y - 1, inLabel)) {addEdge(blob, x, y, x + 1, y);} // top
            if (!isLabel(inLabels, x, y + 1, inLabel)) {addEdge(blob, x, y + 1, x + 1, y + 1);} // bottom
            if (!isLabel(inLabels, x - 1, y, inLabel)) {addEdge(blob, x, y, x, y + 1);} // left
            if (!isLabel(inLabels, x + 1, y, inLabel)) {addEdge(blob, x + 1, y, x + 1, y + 1);} // right
        } // end i members
        return blob;
    } // end fill
    
    private boolean inside(int inX, int inY) {
        return inX >= 0 && inX < imgWidth && inY >= 0 && inY < imgHeight;
    } // end inside
    
    private boolean isLabel(int[] inLabels, int inX, int inY, int inLabel) {
        return inside(inX, inY) && inLabels[inY * imgWidth + inX] == inLabel;
    } // end isLabel
    
    private void addEdge(Blob inBlob, int inXA, int inYA, int inXB, int inYB) {
        inBlob.addEdge(inXA / (float) imgWidth, inYA / (float) imgHeight, inXB / (float) imgWidth, inYB / (float) imgHeight);
    } // end addEdge
    
    public int getBlobNb() {return blobs.size();} // end getBlobNb
    public Blob getBlob(int inIndex) {return blobs.get(inIndex);} // end getBlob
} // end BlobDetection
