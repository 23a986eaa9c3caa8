/*
 * Holds a slot number, a bone index and a fixed-point position, read from a stream as two shorts
 * then three floats; bone stays -1 until load runs.
 */
package com.syratec.android.wow.toon2;

import com.syratec.android.common.opengl.FP;

import java.io.DataInput;
import java.io.IOException;

public class SlotBone {
    public short slot = 0;
    short bone = -1;

    protected int posX;
    protected int posY;
    protected int posZ;

    public void load(DataInput buf) throws IOException {
        slot = buf.readShort();
        bone = buf.readShort();
        posX = FP.doubleToFP(buf.readFloat());
        posY = FP.doubleToFP(buf.readFloat());
        posZ = FP.doubleToFP(buf.readFloat());
    }
}
