/*
 * Shows earthquakes on a Google map. onViewCreated binds views, reads the units preference and
 * calls initView, then waits for the R.id.map fragment to deliver a GoogleMap. When the map
 * arrives it sets gestures and map type, draws the detail quake if there is one, and only then
 * calls initData. Subclasses set mode, latitude, longitude and earthQuake and call showQuakes. For
 * each quake it draws a labelled marker and an optional felt-range circle, adds the history
 * pushpin and info-window navigation outside detail mode, and moves the camera. The class also
 * handles location permission and map snapshots for sharing.
 */
package com.norvivel.eq.ui.base;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.services.callback.ServiceCallback;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.CollectionUtils;
import com.norvivel.eq.EqConstants;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.PermissionHelper;
import com.norvivel.eqpro.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseMapFragment<T> extends BaseFragment implements
        View.OnClickListener, ServiceCallback,
        GoogleMap.OnMyLocationButtonClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * This class compares it against "detail", "history", "nearBy" and "true". Detail mode centres
     * on earthQuake, history mode adds the pushpin, and "true" zooms out to level 3. Any mode
     * except history and nearBy counts as live.
     */
    protected String mode;

    protected String units;

    /**
     * Null until onMapReady. addMarker checks for null, while showQuakes, drawFeltRange and
     * addPushpin use it directly.
     */
    protected GoogleMap googleMap;

    protected MapFragment mapFragment;

    /**
     * Centre for the camera in showQuakes and position of the history pushpin. In detail mode
     * onMapReady overwrites both with earthQuake's coordinates.
     */
    public Double latitude;
    public Double longitude;
    /**
     * Used only in detail mode, where onMapReady shows this single quake if it is non-null.
     */
    protected EarthQuake earthQuake;
    protected @Nullable
    @BindView(R.id.ib_chg_layer)
    Button chgLayoutBtn;
    /**
     * Set in onMapReady. showQuakes enables zoom controls through it, so showQuakes must not run
     * before the map is ready.
     */
    private UiSettings uiSettings;
    /**
     * Request code for location permission request.
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Flag indicating whether a requested permission has been denied after returning in
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private boolean permissionDenied = false;

    /**
     * True until the first showQuakes call finishes. The first call draws onto the map as it is,
     * and later calls clear every marker and circle first.
     */
    private boolean firstLoad = true;

    /**
     * 显示地震
     *
     * @param earthQuake
     */
    private void showQuake(EarthQuake earthQuake) {
        // 添加到地图
        addMarker(earthQuake);

        LatLng latLng = AppUtils.toLatLng(activity, earthQuake.getLat(),
                earthQuake.getLon());
        // The radius is the integer part of the magnitude times 112500 metres. For example,
        // magnitude 5.7 gives 5 × 112500 = 562500 m, and any magnitude below 1.0 gives radius 0.
        drawFeltRange(latLng, earthQuake.getMg().intValue() * 112500);
    }

    /**
     * 定位地图视角
     *
     * @param update CameraUpdate对象
     * @param callback 动画回调
     * @param animate 是否使用动画
     */
    private void moveCamera(CameraUpdate update,
                            GoogleMap.CancelableCallback callback, boolean animate) {
        // Only the animated path reports to callback, when the move finishes or is cancelled; the
        // instant path never calls it.
        if (animate) {
            // 动画定位，700毫秒
            googleMap.animateCamera(update, 700, callback);
        } else {
            // 直接定位
            googleMap.moveCamera(update);
        }
    }

    /**
     * Works in two steps. Without ACCESS_FINE_LOCATION it asks for the permission and returns. The
     * grant comes back through onRequestPermissionsResult, which calls this method again so the
     * check passes and the location layer is turned on.
     */
    private void enableMyLocation() {

        // 1. If the permission is not granted, request it from the user.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestPermissionWithRationale(activity,LOCATION_PERMISSION_REQUEST,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,true);
            return;
        }

        // 2. Otherwise, enable the my location layer.

        if (googleMap != null) {
            // Skipped when the map is not ready. onMapReady is where this class first calls the
            // method, and googleMap is set by then.
            googleMap.setMyLocationEnabled(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are left alone.
        if (requestCode != LOCATION_PERMISSION_REQUEST) {
            return;
        }

        if (PermissionHelper.isPermissionGranted(permissions, grantResults,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            permissionDenied = true;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Renders a view that has no measured size into an ARGB_8888 bitmap: it measures with
     * WRAP_CONTENT, lays the view out at 0,0 at that size and draws it onto a canvas. A view whose
     * measured height is already positive is not drawn and null is returned. addMarker passes a
     * freshly inflated view with height 0, so it takes the drawing path.
     */
    public static Bitmap viewToBitmap(View view) {
        int h = view.getMeasuredHeight();
        if (h <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap mBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
            return mBitmap;
        }
        return null;
    }

    /**
     * 显示Marker
     *
     * @param mg
     * @param markerRes
     * @return
     */
    private View createMarkerView(double mg, int markerRes) {
        // markerRes is used as a background resource id, so it must be a drawable id. addMarker passes
        // the quake's marker resource.
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, because the view is only drawn into the marker bitmap and
        // never attached.
        View v = inflater.inflate(R.layout.map_cus_marker, null);
        TextView mText = v.findViewById(R.id.tv_marker);
        // 设置底色
        mText.setBackgroundResource(markerRes);
        mText.setTextColor(getResources().getColor(R.color.white));
        // Formats one decimal in the default locale, e.g. 4.56 becomes "4.6"; some locales print a
        // comma instead of the dot.
        mText.setText(String.format("%.1f", mg));
        return v;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        LogUtils.info("onMyLocationButtonClick()---------->");
        // Returning false lets the map carry out its default action of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 定位
     *
     * @param latitude
     * @param longitude
     * @param zoom
     */
    private void zoomTo(Double latitude, Double longitude, int zoom) {

       // A null latitude means there is no centre, so the camera stays where it is.
       if(latitude==null){
           return;
       }
            // Any exception while converting or moving is caught and dropped, leaving the camera
            // unchanged.
            try {
                LatLng latlng = AppUtils.toLatLng(activity, latitude, longitude);
                CameraPosition cameraPosition = new CameraPosition(latlng,
                        zoom, 0, 0);
                // 设定地图中心点
                // 然后在googleMap中调用animateCamera()或moveCamera()
                moveCamera(
                        CameraUpdateFactory
                                .newCameraPosition(cameraPosition),
                        null, true);
            } catch (Exception e) {
            }

    }

    /**
     * 显示地震点
     *
     * @param earthQuakes
     */
    protected void showQuakes(List<EarthQuake> earthQuakes) {

        // After the first call, each call replaces everything on the map, including the felt
        // circles and the pushpin.
        if (!firstLoad) {
            googleMap.clear();// 清空地图
        }
        // An empty list draws nothing, but the pushpin and the camera move below still happen.
        for (EarthQuake quake : earthQuakes) {

            showQuake(quake);
        }
        // 指定中心地震观察详情模式下不需要显示
        if (!StringUtils.equals(mode, "detail")) {
            // 大头钉显示计量指定点
            addPushpin(latitude, longitude);
            // 打开地震详情
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    LogUtils.info("maeker--" + marker);
                    // Markers added by addMarker carry their EarthQuake as the tag, and that quake
                    // is passed to the detail page.
                    EarthQuake tag = (EarthQuake) marker.getTag();
                    PageNavigator
                            .openEarthquakeDetail(activity, tag);
                }
            });
        }
        // 地图或监测屏定位
        zoomTo(latitude, longitude, StringUtils.equals(mode, "true") ? 3 : 5);
        firstLoad = false;
        uiSettings.setZoomControlsEnabled(true);
    }

    /**
     * 是否为监测模式（非历史搜索、非附近）
     *
     * @return
     */
    public boolean isLiveMode(){
        // For example, mode "history" gives false and "detail" gives true.
        return !(StringUtils.equals(mode, "history") || StringUtils.equals(mode, "nearBy"));
    }

    /**
     * 创建标记
     *
     * @param earthQuake
     * @return
     */
    protected Bitmap createMarkerIcon(EarthQuake earthQuake) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                earthQuake.getMarker());
        // 创建一个bitmap: a mutable copy, since a decoded bitmap can't be drawn on
        Bitmap newBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBmp);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(22);
        paint.setColor(getResources().getColor(R.color.white));

        String text = String.format("%.1f", earthQuake.getMg());
        // The text sits at a fixed offset, 8 px from the left with its baseline 30 px from the
        // top, whatever the icon's size.
        canvas.drawText(text, 8, 30, paint);
        return newBmp;
    }

    // 感觉范围
    protected void drawFeltRange(LatLng circleLocation, double radius) {
        // Controlled by the KEY_FELT_RANGE preference, which is on by default; when it is off,
        // quakes get only their marker.
        boolean isDrawReach = BaseApplication.getAppPrefBoolean("KEY_FELT_RANGE", true);
        if (!isDrawReach) {
            return;
        }
        // The radius is in metres. The fill uses alpha 0x33 (about 20% opaque) and the 2 px
        // outline uses 0x8F (about 56%), over the same red tone.
        googleMap.addCircle(new CircleOptions().center(circleLocation).radius(radius)
                .fillColor(Color.argb(0x33, 234, 141, 141))
                .strokeColor(Color.argb(0x8F, 234, 141, 141)).strokeWidth(2));
    }

    protected void addPushpin(Double latitude, Double longitude) {
        // Only drawn in history mode. The coordinates are used as given, without the
        // AppUtils.toLatLng step the quake markers go through. Both are unboxed, so neither may
        // be null.
        if (StringUtils.equals(mode, "history")) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(latitude, longitude));
            options.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.pushpin));
            options.flat(false);
            googleMap.addMarker(options);
        }
    }

    /**
     * 添加Marker到地图中。
     */
    protected void addMarker(EarthQuake earthQuake) {
        // Quakes shown before the map is ready are skipped without notice.
        if (null == googleMap) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(AppUtils.toLatLng(activity,
                earthQuake.getLat(), earthQuake.getLon()));
        // The title uses the magnitude's Double text, e.g. a magnitude of 5.0 gives "M5.0"
        // followed by the region.
        markerOptions.title("M" + earthQuake.getMg() + " "
                + earthQuake.getRegion(activity));
        // The snippet is the quake time, formatted with the app's lang string, followed by the
        // latx and lonx values.
        markerOptions.snippet(earthQuake.getPtime(activity, activity.getString(R.string.lang)) + " "
                + earthQuake.getLatx() + ", " + earthQuake.getLonx());
        // The icon is the map_cus_marker layout rendered to a bitmap, with the quake's marker
        // drawable behind the magnitude text.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(viewToBitmap(createMarkerView(earthQuake
                .getMg(), earthQuake.getMarker()))));

        markerOptions.draggable(true);
        markerOptions.flat(false);
        // The tag links the marker back to its quake for the info-window listener set in
        // showQuakes.
        Marker addMarker = googleMap.addMarker(markerOptions);
        //自定义的对象
        addMarker.setTag(earthQuake);
    }

    /**
     * Takes a map snapshot and hands it on through the static AppUtils.screenshot field before
     * AppUtils.shareView is called. The loading indicator is only used in live mode.
     */
    public void shareScreenshot(final String source, final String shareText,
                                final String shareUrl) {

        // Outside live mode no dialog is shown, but the failure paths below still call
        // hideWaitDialog.
        if (isLiveMode()) {
            // 监测屏
            showWaitDialog(getString(R.string.screenshots));
        }
        if (null == googleMap) {
            hideWaitDialog();
            return;
        }
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (bitmap == null) {
                    hideWaitDialog();
                    BaseApplication.showToast(getString(R.string.screenshots_error));
                    return;
                }
                if (isLiveMode()) {
                    hideWaitDialog();
                }
                // The bitmap is handed on through a static field, so a later share replaces it.
                AppUtils.screenshot = bitmap;
                AppUtils.shareView(null, activity, source, shareUrl, null,
                        shareText);

            }

        };
        // snapshot works asynchronously, so this method returns before the callback runs.
        googleMap.snapshot(callback);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // units is read before initView so that subclasses can use it there.
        units = BaseApplication.getAppPrefString(
                EqConstants.UNITS_PREF_KEY, activity.getString(R.string.df_units));
        initView(view);

        // A MapFragment with id R.id.map must already be registered with the activity's framework
        // fragment manager by this point.
        mapFragment = (MapFragment) activity.getFragmentManager()
                .findFragmentById(R.id.map);
        // execute loading when map is ready to use
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gMaps) {
                // 设置googleMap
                googleMap = gMaps;
                // Rotation and tilt gestures are turned off, which keeps the map north-up and
                // flat; the my-location button is shown.
                uiSettings = googleMap.getUiSettings();
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setMyLocationButtonEnabled(true);
                // The button binding is optional, so a layout without ib_chg_layer leaves it null.
                if (null != chgLayoutBtn) {
                    chgLayoutBtn.setVisibility(View.VISIBLE);
                }

                // 默认显示普通地图，否则显示混合地图
                if (StringUtils.equals(BaseApplication.getAppPrefString(
                        "p_gmap_typ", "Traffic"), "Traffic")) {
                    // 1 and 4 are the Maps API values for the normal and hybrid map types; the
                    // preference default "Traffic" selects normal.
                    googleMap.setMapType(1);
                } else {
                    googleMap.setMapType(4);
                }
                // googleMap指定为中心地震详情而非点位搜索的数据
                if (StringUtils.equals(mode, "detail")
                        && null != earthQuake) {
                    // The map is centred on the quake itself, and showQuakes gets a one-element
                    // list.
                    latitude = earthQuake.lat;
                    longitude = earthQuake.lon;
                    showQuakes(CollectionUtils.asList(earthQuake));
                }

                // 点位搜索
                if (!StringUtils.equals(mode, "detail")) {
                    // This may show the location permission request.
                    enableMyLocation();
                }
                // Runs only after the map and any detail-mode drawing are set up, so subclasses
                // may draw here.
                initData();
            }
        });

    }
}
