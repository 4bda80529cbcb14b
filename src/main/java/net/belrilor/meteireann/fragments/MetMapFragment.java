/*
 * Wraps the map view in a FrameLayout that reports each press and drag to an optional listener
 * before the map receives the event. setListener may be called at any time, and with no listener
 * set the touches pass through unchanged.
 */
package net.belrilor.meteireann.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when the map is touched, so a page that scrolls can let
 * the map take the gesture.
 */
public class MetMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout touchLayout = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // The masked action leaves out the pointer bits, and only ACTION_DOWN and
                // ACTION_MOVE reach the listener, so an up or a cancel never does.
                int action = event.getActionMasked();
                if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                    listener.onTouch();
                }
                // The event is always passed on, so the map still pans and zooms after the
                // listener runs.
                return super.dispatchTouchEvent(event);
            }
        };
        touchLayout.addView(super.onCreateView(inflater, container, savedInstanceState));
        return touchLayout;
    }
}
