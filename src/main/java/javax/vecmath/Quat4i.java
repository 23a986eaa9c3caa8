/*
 * Holds a quaternion as four long 16.16 parts that Matrix4FP turns into a rotation.
 */
package javax.vecmath;

/**
 * This class represents a quaternion with integral 16.16 fixed point parts.
 */
public final class Quat4i {

    public long x, y, z, w;


    public Quat4i() {
        this(0, 0, 0, 0);
    }

    public Quat4i(long a, long b, long c, long d) {
        this.x = a;
        this.y = b;
        this.z = c;
        this.w = d;
    }

    /**
     * Blends each of the four parts linearly with the 16.16 weight alpha, as
     * Point3FP.interpolateFp does, so 0 yields t1 and 65536 yields t2.
     */
    public final void interpolate(Quat4i t1, Quat4i t2, long alpha) {
        long ialpha = 65536L - alpha;
        x = (t1.x * ialpha + t2.x * alpha) >> 16;
        y = (t1.y * ialpha + t2.y * alpha) >> 16;
        z = (t1.z * ialpha + t2.z * alpha) >> 16;
        w = (t1.w * ialpha + t2.w * alpha) >> 16;
    }

    @Override
    public String toString() {
        return String.format("(%s,%s,%s,%s)", x, y, z, w);
    }

}
