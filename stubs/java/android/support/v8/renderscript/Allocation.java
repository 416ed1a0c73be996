// Stand-in for the RenderScript support library: hands on to android.renderscript.Allocation.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final android.renderscript.Allocation mAllocation;

    private Allocation(android.renderscript.Allocation allocation) {
        mAllocation = allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.mRs, bitmap));
    }

    /**
     * A bitmap that does not fit throws android.renderscript's exceptions, not the support
     * library's.
     */
    public void copyTo(Bitmap bitmap) {
        mAllocation.copyTo(bitmap);
    }
}
