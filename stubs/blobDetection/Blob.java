/*
 * Replacement for the blobDetection library, which no registry here serves: one blob, its
 * bounding box and its outline, in fractions 0..1 of the image width and height.
 */
package blobDetection;

import java.util.ArrayList;

public class Blob {
    public float xMin;
    public float yMin;
    public float w;
    public float h;
    
    // Each edge is a segment from vertex 2n to vertex 2n+1.
    private ArrayList<EdgeVertex> edgeVertices = new ArrayList<EdgeVertex>();
    
    void addEdge(float inXA, float inYA, float inXB, float inYB) {
        edgeVertices.add(new EdgeVertex(inXA, inYA));
        edgeVertices.add(new EdgeVertex(inXB, inYB));
    } // end addEdge
    
    public int getEdgeNb() {return edgeVertices.size() / 2;} // end getEdgeNb
    public EdgeVertex getEdgeVertexA(int inIndex) {return edgeVertices.get(2 * inIndex);} // end getEdgeVertexA
    public EdgeVertex getEdgeVertexB(int inIndex) {return edgeVertices.get(2 * inIndex + 1);} // end getEdgeVertexB
} // end Blob
