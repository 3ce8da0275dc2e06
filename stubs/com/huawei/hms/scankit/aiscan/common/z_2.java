// Stand-in for HMS ScanKit internals (Huawei's repository, not Maven Central), under the names the app calls.
package com.huawei.hms.scankit.aiscan.common;

/** A point found on a code: b() x, c() y, d() whether the finder marked it. */
public class z_2 {
    private final float x, y;
    private final boolean marked;

    public z_2(float x, float y) { this(x, y, false); }

    public z_2(float x, float y, boolean marked) {
        this.x = x;
        this.y = y;
        this.marked = marked;
    }

    public float b() { return x; }
    public float c() { return y; }
    public boolean d() { return marked; }
}
