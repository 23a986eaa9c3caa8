/*
 * Keeps vertex positions as fixed-point ints in a direct, native-order buffer, three ints per
 * vertex. read appends one vertex parsed from three floats, extendBounds grows a min/max box by
 * one stored vertex, and saveTo/readFrom copy the whole buffer to or from an int array.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.opengl.FP;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.vecmath.Point3f;

/**
 * Stores an array of vertexes.
 */
class VertexList {
    private IntBuffer mFVertexBuffer;

    private int pointer;
    private int len;

    public VertexList(int len) {
        // Three coordinates per vertex at four bytes per int, so 10 vertexes take 120 bytes.
        ByteBuffer vbb = ByteBuffer.allocateDirect(len * 3 * 4);
        vbb.order(ByteOrder.nativeOrder());
        mFVertexBuffer = vbb.asIntBuffer();
        pointer = 0;
        this.len = len;
    }

    private void addPoint(int x, int y, int z) {
        // Absolute puts move only pointer and leave the buffer position at 0, so reading more than
        // len vertexes throws IndexOutOfBoundsException.
        mFVertexBuffer.put(pointer++, x);
        mFVertexBuffer.put(pointer++, y);
        mFVertexBuffer.put(pointer++, z);
    }

    public void read(ByteBuffer buf) {
        addPoint(FP.doubleToFP(buf.getFloat()),
                FP.doubleToFP(buf.getFloat()),
                FP.doubleToFP(buf.getFloat()));
    }

    /**
     * @return the vertex buffer
     */
    public final IntBuffer getVertexBuffer() {
        return mFVertexBuffer;
    }

    public void extendBounds(int i, Point3f mBoundsMin, Point3f mBoundsMax) {
        // Vertex i starts at int index i*3, so vertex 2 occupies ints 6 to 8.
        int j = i * 3;
        float x = FP.toFloat(mFVertexBuffer.get(j + 0));
        float y = FP.toFloat(mFVertexBuffer.get(j + 1));
        float z = FP.toFloat(mFVertexBuffer.get(j + 2));

        // Each axis is widened on its own, so the caller must seed both bounds before the first
        // call.
        mBoundsMin.x = Math.min(x, mBoundsMin.x);
        mBoundsMin.y = Math.min(y, mBoundsMin.y);
        mBoundsMin.z = Math.min(z, mBoundsMin.z);

        mBoundsMax.x = Math.max(x, mBoundsMax.x);
        mBoundsMax.y = Math.max(y, mBoundsMax.y);
        mBoundsMax.z = Math.max(z, mBoundsMax.z);
    }

    public int getLength() {
        return len;
    }

    public void saveTo(int[] buff) {
        ((Buffer) mFVertexBuffer).rewind();
        // A relative get from position 0 fills the whole array; the rewind leaves the buffer at
        // position 0 for later use.
        mFVertexBuffer.get(buff);
        ((Buffer) mFVertexBuffer).rewind();
    }

    public void readFrom(int[] buff) {
        // This put writes from the current position and the rewind resets it.
        mFVertexBuffer.put(buff);
        ((Buffer) mFVertexBuffer).rewind();
    }
}
