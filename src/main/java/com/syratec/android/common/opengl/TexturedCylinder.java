/*
 * Builds the side surface of an open cylinder for the textured-object base class. The constructor
 * stores the bottom centre, two base vectors, the offset H to the top and a segment count, then
 * calls init(). The getters lay out N+1 bottom-ring vertices followed by N+1 top-ring vertices.
 * The first point is repeated at a full turn so the seam can carry both u=0 and u=1. The indices
 * join adjacent columns into 2N triangles.
 */
package com.syratec.android.common.opengl;

/**
 * <p>
 * A textured cylinder (no caps). 
 * </p>
 */
public class TexturedCylinder extends AbstractTexturedObject
{
    // BOTTOM
    V C;
    V base1;
    V base2;

    // TOP
    V H;
    
    /**
     * Indices are bytes, so the largest index 2N+1 must stay within 127, which limits N to 63.
     */
    int N;
    
    public TexturedCylinder
        (
            V center_,
            V base1_,
            V base2_,
            
            V height_,
            
            int     radialSegments, 

            String  assetFileName
        ) 
        {
        super ( assetFileName );
        
        C=center_;
        base1=base1_;
        base2=base2_;
        
        H=height_;
        
        N=radialSegments;
        
        init();
        }

    @Override
    protected byte[] getIndices ()
        {
        byte[] ind = new byte[N * 6];

        final int BOTTOM = 0;
        final int TOP    = N + 1;

        // Each segment i gives two triangles; with N=4, TOP is 5 and i=0 yields (0,1,5) and
        // (5,1,6).
        for (byte i=0; i<N; i++)
        {
            // BOTTOM
            ind[i*6 + 0] = (byte) (BOTTOM + i);
            ind[i*6 + 1] = (byte) (BOTTOM + i + 1);
            ind[i*6 + 2] = (byte) (TOP + BOTTOM + i);
            
            // TOP
            ind[i*6 + 3] = (byte) (TOP + BOTTOM + i);
            ind[i*6 + 4] = (byte) (BOTTOM + i + 1);
            ind[i*6 + 5] = (byte) (TOP + BOTTOM + i + 1);
        }

        return ind;
        }
    
    @Override
    protected float[] getVertices ()
        {
        // N+1 bottom circle + N+1 top circle (for seams)
        final float[] vert = new float[(N*2 + 2) * 3]; // vertex array

        final double angle = 2.0f * Math.PI / N;

        // Inclusive bound: i=N lands on angle 2π, duplicating the first point for the seam.
        for (int i=0; i<=N; i++)
        {
            final float c = (float) Math.cos(i * angle);
            final float s = (float) Math.sin(i * angle);
            
            final V bas = V.add(C, V.mul(c, base1, s, base2)); 
            
            int I                  = i * 3;
            vert[I + 0] = bas.x;
            vert[I + 1] = bas.y;
            vert[I + 2] = bas.z;
            
            final V haut = V.add(bas, H); 

            // Top vertices go after all N+1 bottom ones, matching the TOP offset used in
            // getIndices.
            I                  = (N+1 + i) * 3;
            vert[I + 0] = haut.x;
            vert[I + 1] = haut.y;
            vert[I + 2] = haut.z;
        }
    
        return vert;
        }
    
    @Override
    protected float[] getTextureCoords ()
        {        
        // N+1 bottom circle + N+1 top circle (for seams)
        final float[] tex = new float[(N*2 + 2) * 2]; // tex coordinate array

        final float r = 1.0f / N;
    
        for (int i=0; i<=N; i++)
        {
            // u steps evenly around the cylinder; N=4 gives 0, 0.25, 0.5, 0.75, 1, with v 0 at the
            // bottom and 1 at the top.
            final float c = i * r;
            int I                  = i * 2;
            tex[I + 0] = c;
            tex[I + 1] = 0;

            I                  = (N+1 + i) * 2;
            tex[I + 0] = c;
            tex[I + 1] = 1;
        }

        return tex;
        }
}
