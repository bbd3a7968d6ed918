/*
 * Lets the user pick a place for the calling page. initData gathers up to two coordinate pairs,
 * the device's own position and one passed in arguments, and hands them to GeocodeTask on a worker
 * thread. onPostExecute stores the addresses and builds adapter rows from the same list in the
 * same order, so a tapped position indexes both. The error layout shows loading until the task
 * delivers, then hides or shows a no-data message.
 */
package com.norvivel.eq.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.bean.LabelValue;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.ui.adapter.LoctionAdapter;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置：列出本机当前位置和传入坐标（"lat"/"lon"）附近的地址，点选后以
 * "address"、"lat"、"lon" 返回给调用页
 */
public class LocationFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView listView;
    EmptyLayout errorLayour;

    private LoctionAdapter adapter;
    /**
     * 与列表行一一对应的地址（含经纬度）
     */
    private List<Address> addresses = new ArrayList<Address>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location, container, false);
        // Binding must come before initView and initData, because both use listView and
        // errorLayour.
        ButterKnife.bind(this, root);
        initView(root);
        initData();
        return root;
    }

    @Override
    public void initView(View view) {
        adapter = new LoctionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        errorLayour.setErrorType(EmptyLayout.TYPE_LOADING);
        List<Double[]> points = new ArrayList<Double[]>();
        // 本机当前位置
        Double[] loc = LocationUtils.getLocation(activity);
        // With no device fix, the array holds only the passed coordinates, or nothing at all. An
        // empty array makes the task return an empty list, which shows the no-data message.
        if (loc != null) {
            points.add(loc);
        }
        // 调用页传入的坐标（与本机位置相同时不重复列出）
        Bundle args = getArguments();
        if (args != null && args.containsKey("lat")) {
            // containsKey checks only "lat"; a missing "lon" reads as 0.0 from getDouble.
            Double[] given = new Double[]{args.getDouble("lat"), args.getDouble("lon")};
            // Double.equals compares exact values, so 31.2304 and 31.23040001 count as different
            // and both points are listed.
            if (loc == null || !loc[0].equals(given[0]) || !loc[1].equals(given[1])) {
                points.add(given);
            }
        }
        // loc is passed separately so the task can recognize the device point by reference among
        // the arrays it receives.
        new GeocodeTask(loc).execute(points.toArray(new Double[0][]));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = addresses.get(position);
        Intent data = new Intent();
        data.putExtra("address", adapter.getItem(position).getLabel());
        data.putExtra("lat", address.getLatitude());
        data.putExtra("lon", address.getLongitude());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * 反向地理编码（工作线程）：每个坐标附近的地址；查不到地址时列出坐标本身
     */
    class GeocodeTask extends AsyncTask<Double[], Void, List<Address>> {
        private Double[] current;

        GeocodeTask(Double[] current) {
            this.current = current;
        }

        @Override
        protected List<Address> doInBackground(Double[]... points) {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<Address> result = new ArrayList<Address>();
            for (Double[] point : points) {
                List<Address> found = null;
                try {
                    // Asks for up to 5 candidates per point, so two points give at most 10 rows.
                    // An IOException is handled like an empty result.
                    found = geocoder.getFromLocation(point[0], point[1], 5);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (found == null || found.isEmpty()) {
                    Address address = new Address(Locale.getDefault());
                    // The reference comparison works because initData put the same loc array into
                    // points. A passed-in point never matches, so its placeholder gets no address
                    // line.
                    if (point == current) {
                        address.setAddressLine(0, activity.getString(R.string.loc_current));
                    }
                    found = new ArrayList<Address>();
                    found.add(address);
                }
                for (Address address : found) {
                    // Results without coordinates take the queried point's, so every row can
                    // return a lat and lon when tapped.
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        address.setLatitude(point[0]);
                        address.setLongitude(point[1]);
                    }
                    result.add(address);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            // The task can finish after the fragment is detached; returning then avoids getString
            // and view updates on a fragment that is gone.
            if (!isAdded()) {
                return;
            }
            addresses = result;
            List<LabelValue> rows = new ArrayList<LabelValue>();
            for (Address address : result) {
                String latlon = LocationUtils.formatCoordinateDecimal(address.getLatitude(), "lat")
                        + " " + LocationUtils.formatCoordinateDecimal(address.getLongitude(), "lon");
                // A placeholder with no address line has a max index of -1, so its label falls
                // back to the formatted coordinates.
                String label = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : latlon;
                rows.add(new LabelValue(label, latlon));
            }
            adapter.clearData();
            adapter.addData(rows);
            if (rows.isEmpty()) {
                errorLayour.setNoDataContent(getString(R.string.gps_error));
                errorLayour.setErrorType(EmptyLayout.TYPE_NO_DATA);
            } else {
                errorLayour.setErrorType(EmptyLayout.TYPE_HIDE);
            }
        }
    }
}
