/*
 * Holds a 3D point as three long 16.16 fixed point coordinates, which Matrix4FP.transformFp reads
 * and overwrites in place.
 */
package javax.vecmath;

/**
 * This class represents a 3D point with integral 16.16 fixed point coordinates.
 * It is meant for use with Matrix4FP.
 */
public final class Point3FP {

    public long x, y, z;

    public Point3FP(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point3FP(Point3FP t1) {
        x = t1.x;
        y = t1.y;
        z = t1.z;
    }

    public Point3FP() {
        x = 0;
        y = 0;
        z = 0;
    }

    public final void set(Point3FP t1) {
        x = t1.x;
        y = t1.y;
        z = t1.z;
    }

    /**
     * s is a 16.16 factor, so s = 32768 halves each coordinate.
     */
    public final void scaleFp(int s) {
        x = (x * s) >> 16;
        y = (y * s) >> 16;
        z = (z * s) >> 16;
    }

    /**
     * alpha is a 16.16 weight: 0 returns t1, 65536 returns t2, and 32768 gives the midpoint.
     */
    public final void interpolateFp(Point3FP t1, Point3FP t2, long alpha) {
        long ialpha = 65536L - alpha;
        x = (t1.x * ialpha + t2.x * alpha) >> 16;
        y = (t1.y * ialpha + t2.y * alpha) >> 16;
        z = (t1.z * ialpha + t2.z * alpha) >> 16;
    }

    @Override
    public String toString() {
        return String.format("[%s,%s,%s]", x, y, z);
    }

}
