/*
 * Computes one skeleton bone's animated transform in 16.16 fixed point. load reads the parent
 * index, the pivot and a 16-value matrix. calcMatrix builds a local matrix from the model's
 * current animation tracks at this bone's index, then places it under the parent's matrix,
 * computing the parent first. The calc flag stops repeat work while it stays set, and the
 * transformed pivot ends up in transPivot.
 */
package com.syratec.android.wow.toon2;

import com.syratec.android.common.opengl.FP;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

import javax.vecmath.Matrix4FP;
import javax.vecmath.Point3FP;
import javax.vecmath.Quat4i;

/**
 * Manage animated bone data.
 */
public class Bone {
    Model model;
    int index;
    int parent = -1;

    Point3FP pivot;
    Point3FP transPivot;
    public int[] mat;
    public Matrix4FP matrix = new Matrix4FP();

    private Matrix4FP m = new Matrix4FP();
    private Matrix4FP tmpMat = new Matrix4FP();
    Matrix4FP reusableMatrix = new Matrix4FP();

    private Point3FP transPoint = new Point3FP();
    private Quat4i rotateQuat = new Quat4i();
    private Point3FP scalePoint = new Point3FP();
    /**
     * pivot, transPivot, mat and matrix stay null until load and calcMatrix run; this overrides
     * the field initializer for matrix.
     */
    public Bone(Model m, int thisIndex) {
        this.model = m;
        this.index = thisIndex;
        pivot = null;
        transPivot = null;
        mat = null;
        calc = false;
        matrix = null;
    }

    public boolean calc;

    public void calcMatrix(int time, int boneIndex) {
        // calc is set before the early returns, so a bone with missing animation is not redone
        // either, and its matrix keeps its old value.
        if (!calc) {
            calc = true;

            Animation currentAnim = model.mCurrentAnim;
            if (currentAnim == null) {
                return;
            }

            AnimatedVec3D[] trans = currentAnim.trans;
            AnimatedQuat[] rot = currentAnim.rot;
            AnimatedVec3D[] scale = currentAnim.scale;
            if ((trans == null) || (rot == null) || (scale == null) || (trans.length == 0) || (rot.length == 0) || (scale.length == 0)) {
                return;
            }

            AnimatedVec3D currentTrans = trans[index];
            AnimatedQuat currentRot = rot[index];
            AnimatedVec3D currentScale = scale[index];

            boolean doesSomething = (currentTrans.used || currentRot.used || currentScale.used);
            // Resets m to the 16.16 identity, where 65536 on the diagonal stands for 1.0.
            Arrays.fill(m.rawData, 0);
            m.rawData[15] = m.rawData[10] = m.rawData[5] = m.rawData[0] = 65536;
            if (doesSomething) {
                // The local matrix is built as move to pivot, translate, rotate, scale, move back,
                // so rotation and scale act around the pivot.
                m.rawData[12] = (int) pivot.x;
                m.rawData[13] = (int) pivot.y;
                m.rawData[14] = (int) pivot.z;

                if (currentTrans.used) {
                    Point3FP tr = currentTrans.getValue(time, transPoint);
                    // The translation passes through the 3x3 part, which is still identity here,
                    // so this just adds tr.
                    m.rawData[12] += ((m.rawData[0] * tr.x + m.rawData[4] * tr.y + m.rawData[8] * tr.z) >> 16);
                    m.rawData[13] += ((m.rawData[1] * tr.x + m.rawData[5] * tr.y + m.rawData[9] * tr.z) >> 16);
                    m.rawData[14] += ((m.rawData[2] * tr.x + m.rawData[6] * tr.y + m.rawData[10] * tr.z) >> 16);
                }

                // rotation is not applied for bone 36
                if (currentRot.used && (boneIndex != 36))
                {
                    // boneIndex comes from the first call and is passed unchanged to parents, so
                    // the bone 36 check uses that index, not this bone's own. Keys with w <= 0
                    // leave rotation off.
                    Quat4i q = currentRot.getValue(time, rotateQuat);
                    if (q.w > 0)
                    {
                        this.tmpMat.setTransposedRotationFp(q);
                        m.mulFp(tmpMat);
                    }
                }

                if (currentScale.used) {
                    Point3FP sc = currentScale.getValue(time, scalePoint);
                    // Each column of the 3x3 is scaled along its axis, so a rotation applied above
                    // is kept.
                    for (int i = 0; i < 3; i++) {
                        // For example, rawData[0]=65536 and sc.x=131072 (2.0) give 131072.
                        m.rawData[i] = (int) ((m.rawData[i] * sc.x) >> 16);
                        m.rawData[4 + i] = (int) ((m.rawData[4 + i] * sc.y) >> 16);
                        m.rawData[8 + i] = (int) ((m.rawData[8 + i] * sc.z) >> 16);
                    }
                }

                // Adds the 3x3 times -pivot. With no translation, rotation or scale, pivot.x +
                // (65536*-pivot.x >> 16) cancels to 0.
                m.rawData[12] += (m.rawData[0] * -pivot.x + m.rawData[4] * -pivot.y
                                  + m.rawData[8] * -pivot.z) >> 16;
                m.rawData[13] += (m.rawData[1] * -pivot.x + m.rawData[5] * -pivot.y
                                  + m.rawData[9] * -pivot.z) >> 16;
                m.rawData[14] += (m.rawData[2] * -pivot.x + m.rawData[6] * -pivot.y
                                  + m.rawData[10] * -pivot.z) >> 16;
            }

            if (parent > -1 && model.mBones != null && parent < model.mBones.length
                    && model.mBones[parent] != null) {
                // The parent is computed first, so its matrix is final before it is copied.
                model.mBones[parent].calcMatrix(time, boneIndex);

                {
                    matrix = reusableMatrix;
                    matrix.copyFp(model.mBones[parent].matrix);
                    matrix.mulFp(m);
                }
            } else {
                // A root bone's matrix is m itself, so the next computation overwrites it in
                // place.
                matrix = m;
            }

            // Overwrites the values load read with the pivot moved by the final matrix.
            transPivot.x = pivot.x;
            transPivot.y = pivot.y;
            transPivot.z = pivot.z;
            matrix.transformFp(transPivot);
        }
    }

    /**
     * Reads the parent int, three pivot floats, three transPivot floats and sixteen matrix floats,
     * each converted to fixed point.
     */
    public void load(DataInput buf) throws IOException {
        parent = buf.readInt();

        pivot = new Point3FP(
            FP.doubleToFP(buf.readFloat()),
            FP.doubleToFP(buf.readFloat()),
            FP.doubleToFP(buf.readFloat()));

        transPivot = new Point3FP(
            FP.doubleToFP(buf.readFloat()),
            FP.doubleToFP(buf.readFloat()),
            FP.doubleToFP(buf.readFloat()));

        mat = new int[16];
        for (int i = 0; i < 16; i++) {
            mat[i] = FP.doubleToFP(buf.readFloat());
        }
    }

    public void clear() {
        mat = null;
        matrix = null;
    }
}
