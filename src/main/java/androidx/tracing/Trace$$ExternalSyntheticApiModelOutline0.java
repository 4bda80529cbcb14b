/*
 * Static helpers that each either build one Android platform object from the given arguments or
 * forward attribute data to a RecyclerView or ViewPager2. Nothing is stored between calls, so they
 * need no order.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceControl;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Passes the URI and the int flag straight to the JobInfo.TriggerContentUri constructor; the
     * int is not checked here.
     */
    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    /**
     * Arguments go to RemoteUserInfo in the same order: the string, then the two ints.
     */
    public static /* synthetic */ MediaSessionManager.RemoteUserInfo m(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    public static /* synthetic */ SurfaceControl.Builder m_2() {
        return new SurfaceControl.Builder();
    }

    /**
     * Each call returns a new Transaction; none is shared or reused.
     */
    public static /* synthetic */ SurfaceControl.Transaction m_3() {
        return new SurfaceControl.Transaction();
    }

    public static /* synthetic */ void m_4() {
    }

    /**
     * Forwards all six arguments unchanged to the view; the ViewPager2 overload below does the
     * same, and Java picks between them by the first parameter's static type.
     */
    public static /* synthetic */ void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }
}
