// Stand-in for the RenderScript support library: hands on to android.renderscript.ScriptIntrinsicBlur.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final android.renderscript.ScriptIntrinsicBlur mScript;

    private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur script) {
        mScript = script;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.mRs, element.mElement));
    }

    /**
     * Radii outside (0, 25] throw android.renderscript's RSIllegalArgumentException, not the
     * support library's.
     */
    public void setRadius(float radius) {
        mScript.setRadius(radius);
    }

    public void setInput(Allocation in) {
        mScript.setInput(in.mAllocation);
    }

    public void forEach(Allocation out) {
        mScript.forEach(out.mAllocation);
    }
}
