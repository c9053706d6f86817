/*
 * Replacement for the blobDetection library, which no registry here serves: one end of an edge
 * segment of a blob's outline, in fractions 0..1 of the image width and height.
 */
package blobDetection;

public class EdgeVertex {
    public float x;
    public float y;
    
    EdgeVertex(float inX, float inY) {
        x = inX;
        y = inY;
    } // end constructor
} // end EdgeVertex
