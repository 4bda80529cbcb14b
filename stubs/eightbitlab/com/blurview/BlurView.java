// Stand-in for the BlurView library (not served by any registry here): a small working replacement.
// Behind its children it draws the root view it was set up with, scaled down and up again, which blurs it.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Blurs only by drawing the root into a bitmap shrunk by 1/radius and stretching it back with
 * bitmap filtering, unlike the BlurView library, which blurs through a BlurAlgorithm such as
 * RenderScriptBlur; this class takes none.
 */
public class BlurView extends FrameLayout {
    private ViewGroup root;
    private float radius = 16f;
    private boolean enabled = true;
    private boolean autoUpdate;
    private boolean drawingRoot;
    private Bitmap blurred;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView setupWith(ViewGroup root) {
        this.root = root;
        blurred = null;
        invalidate();
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        this.radius = Math.max(1f, radius);
        return this;
    }

    public BlurView setBlurAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
        return this;
    }

    public void setBlurEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawingRoot) return;
        if (enabled && root != null && getWidth() > 0 && getHeight() > 0) {
            if (blurred == null || autoUpdate) blurred = blurRoot();
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        super.draw(canvas);
    }

    private Bitmap blurRoot() {
        float scale = 1f / radius;
        Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (getWidth() * scale)), Math.max(1, (int) (getHeight() * scale)), Bitmap.Config.ARGB_8888);
        int[] mine = new int[2], theirs = new int[2];
        getLocationInWindow(mine);
        root.getLocationInWindow(theirs);
        Canvas canvas = new Canvas(small);
        canvas.scale(scale, scale);
        canvas.translate(theirs[0] - mine[0], theirs[1] - mine[1]);
        drawingRoot = true;
        try {
            root.draw(canvas);
        } finally {
            drawingRoot = false;
        }
        return small;
    }
}
