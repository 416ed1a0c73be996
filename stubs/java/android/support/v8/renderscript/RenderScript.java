// Stand-in for the RenderScript support library (android.support.v8.renderscript), which no registry here
// serves: only the members the project calls, each handing on to the framework's android.renderscript.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript mRs;

    private RenderScript(android.renderscript.RenderScript rs) {
        mRs = rs;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(android.renderscript.RenderScript.create(context));
    }

    public void destroy() {
        mRs.destroy();
    }
}
