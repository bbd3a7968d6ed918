/*
 * getMapAsync may be called from any thread here, unlike the Maps library, which requires the main
 * thread; the view handles only taps, with no pan or zoom gestures.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps' MapFragment (a platform Fragment): its view is a plain View on which
 * its GoogleMap draws itself; a tap (touch up) on the view goes to the map.
 */
public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.view = new View(getActivity()) {
            @Override
            protected void onDraw(Canvas canvas) {
                map.draw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            }
        };
        return map.view;
    }

    /** Hands the map to the callback on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
