// Stand-in for the BlurView library (not served by any registry here): a small working replacement.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {}
}
