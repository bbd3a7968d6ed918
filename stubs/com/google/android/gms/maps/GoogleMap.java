package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Maps' GoogleMap: keeps the markers, circles, camera and map type it is
 * given and draws them as plain shapes on MapFragment's view (a coloured background with a
 * 30-degree grid, circles, marker images or a red pin, the open info window). A tap on a marker
 * opens its info window (if it has a title or snippet); a tap on that window, or on its marker
 * again, calls the info-window click listener.
 */
public final class GoogleMap {

    public interface CancelableCallback {
        void onFinish();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = 1;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoWindowMarker;

    /** MapFragment's view that shows this map; set when the fragment creates it. */
    View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(options);
        markers.put(marker, options);
        invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("circle center cannot be null");
        }
        circles.add(options);
        invalidate();
        // The returned Circle is not linked to the options, so it cannot move, restyle or remove
        // the drawn circle as the library's Circle can; only clear() removes circles here.
        return new Circle();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        infoWindowMarker = null;
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        invalidate();
    }

    /** Moves at once (no animation frames) and then calls the callback's onFinish. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    /**
     * The flag is only stored: unlike the Maps library, which throws SecurityException without
     * location permission, this stub asks for no permission and draws no location dot or button.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view == null ? 0 : view.getWidth(),
                view == null ? 0 : view.getHeight(), density());
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** Calls back at once with a bitmap of the map's view, or null while the view has no size. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
        }
        callback.onSnapshotReady(bitmap);
    }

    void draw(Canvas canvas) {
        float dp = density();
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Background and a 30-degree grid; map type 0 (none) is blank.
        canvas.drawColor(mapType == 2 || mapType == 4 ? 0xFF1E3446
                : mapType == 3 ? 0xFFDDE8CF : mapType == 0 ? 0xFFF2F2F2 : 0xFFE9E5DC);
        if (mapType != 0) {
            paint.setColor(mapType == 2 || mapType == 4 ? 0x55FFFFFF : 0x33000000);
            paint.setStrokeWidth(dp);
            for (int lon = -180; lon < 180; lon += 30) {
                float x = projection.toScreenLocation(new LatLng(camera.target.latitude, lon)).x;
                canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
            }
            for (int lat = -60; lat <= 60; lat += 30) {
                float y = projection.toScreenLocation(new LatLng(lat, camera.target.longitude)).y;
                canvas.drawLine(0, y, canvas.getWidth(), y, paint);
            }
        }

        for (CircleOptions circle : circles) {
            Point c = projection.toScreenLocation(circle.getCenter());
            float r = (float) (circle.getRadius() * projection.pixelsPerMetre(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c.x, c.y, r, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions options : markers.values()) {
            Point p = projection.toScreenLocation(options.getPosition());
            Bitmap icon = icon(options);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                // Default pin: a red head on a point, its tip on the position.
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p.x, p.y - 22 * dp, 8 * dp, paint);
                Path path = new Path();
                path.moveTo(p.x - 6 * dp, p.y - 17 * dp);
                path.lineTo(p.x + 6 * dp, p.y - 17 * dp);
                path.lineTo(p.x, p.y);
                path.close();
                canvas.drawPath(path, paint);
            }
        }

        if (infoWindowMarker != null) {
            MarkerOptions options = markers.get(infoWindowMarker);
            RectF box = infoWindowRect(options, projection);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRoundRect(box, 4 * dp, 4 * dp, paint);
            float y = box.top + 8 * dp;
            Paint text = textPaint(true);
            if (options.getTitle() != null) {
                y += text.getTextSize();
                canvas.drawText(options.getTitle(), box.left + 8 * dp, y, text);
            }
            text = textPaint(false);
            if (options.getSnippet() != null) {
                y += text.getTextSize() + 2 * dp;
                canvas.drawText(options.getSnippet(), box.left + 8 * dp, y, text);
            }
        }
    }

    /** A tap on the map's view at (x, y) in its pixels. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        if (infoWindowMarker != null) {
            MarkerOptions options = markers.get(infoWindowMarker);
            if (infoWindowRect(options, projection).contains(x, y)
                    || iconRect(options, projection).contains(x, y)) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
                }
                return;
            }
        }
        infoWindowMarker = null;
        // The marker drawn last lies on top, so it is hit first.
        List<Marker> list = new ArrayList<Marker>(markers.keySet());
        for (int i = list.size() - 1; i >= 0; i--) {
            MarkerOptions options = markers.get(list.get(i));
            if (iconRect(options, projection).contains(x, y)) {
                if (options.getTitle() != null || options.getSnippet() != null) {
                    // Unlike the library's default marker click, which also moves the camera to
                    // the marker, a tap here only opens the info window and leaves the camera
                    // where it is.
                    infoWindowMarker = list.get(i);
                }
                break;
            }
        }
        invalidate();
    }

    private RectF iconRect(MarkerOptions options, Projection projection) {
        Point p = projection.toScreenLocation(options.getPosition());
        Bitmap icon = icon(options);
        float dp = density();
        float w = icon != null ? icon.getWidth() : 16 * dp;
        float h = icon != null ? icon.getHeight() : 30 * dp;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    /** The info window sits centred 4 dp above the marker's image. */
    private RectF infoWindowRect(MarkerOptions options, Projection projection) {
        RectF icon = iconRect(options, projection);
        float dp = density();
        Paint title = textPaint(true);
        Paint snippet = textPaint(false);
        float width = 0;
        float height = 16 * dp;
        if (options.getTitle() != null) {
            width = title.measureText(options.getTitle());
            height += title.getTextSize();
        }
        if (options.getSnippet() != null) {
            width = Math.max(width, snippet.measureText(options.getSnippet()));
            height += snippet.getTextSize() + 2 * dp;
        }
        width += 16 * dp;
        float bottom = icon.top - 4 * dp;
        return new RectF(icon.centerX() - width / 2, bottom - height, icon.centerX() + width / 2, bottom);
    }

    private Paint textPaint(boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bold ? 0xFF202020 : 0xFF606060);
        paint.setTextSize((bold ? 14 : 12) * density());
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return paint;
    }

    private Bitmap icon(MarkerOptions options) {
        return options.getIcon() == null ? null : options.getIcon().toBitmap(resources());
    }

    private Resources resources() {
        return view != null ? view.getResources() : Resources.getSystem();
    }

    private float density() {
        return resources().getDisplayMetrics().density;
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }
}
