/*
 * Stores a 4x4 transform as sixteen 16.16 fixed point ints in column-major order: index col*4+row
 * holds each entry, indices 12 to 14 hold the translation, and 65536 stands for 1.0. Callers build
 * a transform by setting identity, rotation, scale and translation, combine transforms with mulFp,
 * and then apply the result to Point3FP values with transformFp. Products of two 16.16 values are
 * formed in 64-bit arithmetic and shifted right by 16 to get back to 16.16. Every method changes
 * the shared rawData array in place, so the order of calls decides the result.
 */
package javax.vecmath;

import java.util.Arrays;

/**
 * A 4x4 matrix implementation with fixed point 16.16 entries.
 */
public final class Matrix4FP {

    //-------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------

    public int[] rawData = new int[16];


    /**
     * Sets the matrix to identity.
     */
    public final void setIdentityFp() {
        // Zeroes all sixteen entries first so nothing from an earlier transform survives, then
        // puts 1.0 on the diagonal.
        Arrays.fill(rawData, 0);
        rawData[0] = 65536;
        rawData[5] = 65536;
        rawData[10] = 65536;
        rawData[15] = 65536;
    }

    /**
     * Sets the translation in the matrix to a new value.
     */
    public final void setTranslationFp(Point3FP trans) {
        // Only the translation column is written, and each long coordinate is narrowed to int, so
        // values outside int range lose their high bits.
        rawData[12] = (int) trans.x;
        rawData[13] = (int) trans.y;
        rawData[14] = (int) trans.z;
    }

    /**
     * Sets the scaling in the matrix to a new value.
     */
    public final void setScaleFp(Point3FP scale) {
        // Overwrites only the three diagonal entries, which replaces any rotation terms stored
        // there; the other entries keep their values.
        rawData[0] = (int) scale.x;
        rawData[5] = (int) scale.y;
        rawData[10] = (int) scale.z;
    }

    /**
     * Scales the matrix by the supplied vector.
     */
    public final void scaleFp(Point3FP scale) {
        // Multiplies the top three rows of column 0 by scale.x, column 1 by scale.y and column 2
        // by scale.z, which is the same as multiplying on the right by a scale matrix, so the
        // translation is unchanged. For example, rawData[0] = 65536 (1.0) with scale.x = 131072
        // (2.0) gives 65536*131072 >> 16 = 131072.
        rawData[0] = (int) (((long) rawData[0] * scale.x) >> 16);
        rawData[1] = (int) (((long) rawData[1] * scale.x) >> 16);
        rawData[2] = (int) (((long) rawData[2] * scale.x) >> 16);
        rawData[4] = (int) (((long) rawData[4] * scale.y) >> 16);
        rawData[5] = (int) (((long) rawData[5] * scale.y) >> 16);
        rawData[6] = (int) (((long) rawData[6] * scale.y) >> 16);
        rawData[8] = (int) (((long) rawData[8] * scale.z) >> 16);
        rawData[9] = (int) (((long) rawData[9] * scale.z) >> 16);
        rawData[10] = (int) (((long) rawData[10] * scale.z) >> 16);
    }


    /**
     * Multiplies this matrix by the supplied matrix
     * and replaces the current matrix with the result.
     */
    public final void mulFp(Matrix4FP m1) {
        // Each tRC is row R, column C of this matrix times m1, summed in full 64-bit precision
        // before a single shift by 16. All twelve sums are computed before any store, so no input
        // is overwritten partway through, and passing this as m1 still gives the product. The
        // bottom row of m1 is used through indices 3, 7, 11 and 15, but the bottom row of this
        // matrix is never rewritten.
        long t00 = (long) this.rawData[0] * (long) m1.rawData[0] +
                (long) this.rawData[4] * (long) m1.rawData[1] +
                (long) this.rawData[8] * (long) m1.rawData[2] +
                (long) this.rawData[12] * (long) m1.rawData[3];

        long t01 = (long) this.rawData[0] * (long) m1.rawData[4] +
                (long) this.rawData[4] * (long) m1.rawData[5] +
                (long) this.rawData[8] * (long) m1.rawData[6] +
                (long) this.rawData[12] * (long) m1.rawData[7];

        long t02 = (long) this.rawData[0] * (long) m1.rawData[8] +
                (long) this.rawData[4] * (long) m1.rawData[9] +
                (long) this.rawData[8] * (long) m1.rawData[10] +
                (long) this.rawData[12] * (long) m1.rawData[11];

        long t03 = (long) this.rawData[0] * (long) m1.rawData[12] +
                (long) this.rawData[4] * (long) m1.rawData[13] +
                (long) this.rawData[8] * (long) m1.rawData[14] +
                (long) this.rawData[12] * (long) m1.rawData[15];

        long t10 = (long) this.rawData[1] * (long) m1.rawData[0] +
                (long) this.rawData[5] * (long) m1.rawData[1] +
                (long) this.rawData[9] * (long) m1.rawData[2] +
                (long) this.rawData[13] * (long) m1.rawData[3];

        long t11 = (long) this.rawData[1] * (long) m1.rawData[4] +
                (long) this.rawData[5] * (long) m1.rawData[5] +
                (long) this.rawData[9] * (long) m1.rawData[6] +
                (long) this.rawData[13] * (long) m1.rawData[7];

        long t12 = (long) this.rawData[1] * (long) m1.rawData[8] +
                (long) this.rawData[5] * (long) m1.rawData[9] +
                (long) this.rawData[9] * (long) m1.rawData[10] +
                (long) this.rawData[13] * (long) m1.rawData[11];

        long t13 = (long) this.rawData[1] * (long) m1.rawData[12] +
                (long) this.rawData[5] * (long) m1.rawData[13] +
                (long) this.rawData[9] * (long) m1.rawData[14] +
                (long) this.rawData[13] * (long) m1.rawData[15];

        long t20 = (long) this.rawData[2] * (long) m1.rawData[0] +
                (long) this.rawData[6] * (long) m1.rawData[1] +
                (long) this.rawData[10] * (long) m1.rawData[2] +
                (long) this.rawData[14] * (long) m1.rawData[3];

        long t21 = (long) this.rawData[2] * (long) m1.rawData[4] +
                (long) this.rawData[6] * (long) m1.rawData[5] +
                (long) this.rawData[10] * (long) m1.rawData[6] +
                (long) this.rawData[14] * (long) m1.rawData[7];

        long t22 = (long) this.rawData[2] * (long) m1.rawData[8] +
                (long) this.rawData[6] * (long) m1.rawData[9] +
                (long) this.rawData[10] * (long) m1.rawData[10] +
                (long) this.rawData[14] * (long) m1.rawData[11];

        long t23 = (long) this.rawData[2] * (long) m1.rawData[12] +
                (long) this.rawData[6] * (long) m1.rawData[13] +
                (long) this.rawData[10] * (long) m1.rawData[14] +
                (long) this.rawData[14] * (long) m1.rawData[15];

        // store
        rawData[0] = (int) (t00 >> 16);
        // Each result goes back to index col*4+row, so t01 lands at index 4 and t03 in the
        // translation slot at index 12.
        rawData[4] = (int) (t01 >> 16);
        rawData[8] = (int) (t02 >> 16);
        rawData[12] = (int) (t03 >> 16);

        rawData[1] = (int) (t10 >> 16);
        rawData[5] = (int) (t11 >> 16);
        rawData[9] = (int) (t12 >> 16);
        rawData[13] = (int) (t13 >> 16);

        rawData[2] = (int) (t20 >> 16);
        rawData[6] = (int) (t21 >> 16);
        rawData[10] = (int) (t22 >> 16);
        rawData[14] = (int) (t23 >> 16);
    }

    /**
     * Multiplies the vector supplied by this matrix and stores
     * the result back in the vector.
     */
    public final void transformFp(Point3FP vec) {

        // note the w-factor is ignored
        long x = ((rawData[0] * vec.x + rawData[4] * vec.y + rawData[8] * vec.z) >> 16) + rawData[12];
        // x and y are held in locals because the z row below still needs the old vec.x and vec.y.
        // The translation is added after the shift because it is already 16.16.
        long y = ((rawData[1] * vec.x + rawData[5] * vec.y + rawData[9] * vec.z) >> 16) + rawData[13];
        vec.z = ((rawData[2] * vec.x + rawData[6] * vec.y + rawData[10] * vec.z) >> 16) + rawData[14];
        vec.x = x;
        vec.y = y;
    }

    /**
     * Creates a rotation matrix from the supplied quaternion and
     * sets the 3x3 part of the matrix to this. The rest of the matrix is untouched.
     */
    public final void setRotationFp(Quat4i q) {
        long xs = q.x * q.x;
        long ys = q.y * q.y;
        long zs = q.z * q.z;

        long xy = q.x * q.y;
        long xz = q.x * q.z;
        long yz = q.y * q.z;

        long wx = q.w * q.x;
        long wy = q.w * q.y;
        long wz = q.w * q.z;

        // Products of two 16.16 parts are 32.32 values, so shifting by 15 instead of 16 returns
        // them to 16.16 and doubles them. This gives the usual 1 - 2(y²+z²) terms, which form a
        // pure rotation only for a unit quaternion, where w²+x²+y²+z² equals 65536².
        rawData[0] = (int) (65536L - ((ys + zs) >> 15));
        // Example: a quarter turn about z with z = w = 46341 gives wz = 2147488281. Then (0 + wz)
        // >> 15 = 65536, so this entry becomes 1.0 while rawData[0] drops to 0.
        rawData[1] = (int) ((xy + wz) >> 15);
        rawData[2] = (int) ((xz - wy) >> 15);

        rawData[4] = (int) ((xy - wz) >> 15);
        rawData[5] = (int) (65536L - ((xs + zs) >> 15));
        rawData[6] = (int) ((yz + wx) >> 15);

        rawData[8] = (int) ((xz + wy) >> 15);
        rawData[9] = (int) ((yz - wx) >> 15);
        rawData[10] = (int) (65536L - ((xs + ys) >> 15));
    }

    /**
     * Same as above, but a transposed matrix is created.
     */
    public final void setTransposedRotationFp(Quat4i q) {
        long xs = q.x * q.x;
        long ys = q.y * q.y;
        long zs = q.z * q.z;

        long xy = q.x * q.y;
        long xz = q.x * q.z;
        long yz = q.y * q.z;

        long wx = q.w * q.x;
        long wy = q.w * q.y;
        long wz = q.w * q.z;

        // Unlike setRotationFp, this clears the whole array, so the translation becomes zero. Each
        // term is then written to the mirrored index, which gives the transpose of the same
        // rotation.
        Arrays.fill(rawData, 0);
        rawData[0] = (int) (65536L - ((ys + zs) >> 15));
        rawData[4] = (int) ((xy + wz) >> 15);
        rawData[8] = (int) ((xz - wy) >> 15);

        rawData[1] = (int) ((xy - wz) >> 15);
        rawData[5] = (int) (65536L - ((xs + zs) >> 15));
        rawData[9] = (int) ((yz + wx) >> 15);

        rawData[2] = (int) ((xz + wy) >> 15);
        rawData[6] = (int) ((yz - wx) >> 15);
        rawData[10] = (int) (65536L - ((xs + ys) >> 15));

        // Puts back the 1.0 in the corner that the clear above zeroed.
        rawData[15] = 65536;
    }

    /**
     * Copies a matrix into this one.
     */
    public void copyFp(Matrix4FP matrix) {
        // Copies all sixteen entries into this matrix's own array, so later changes to either
        // matrix do not affect the other.
        System.arraycopy(matrix.rawData, 0, rawData, 0, 16);
    }

}
