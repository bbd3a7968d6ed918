/*
 * Shows earthquakes around one location in two tabs, a list page and a map page, with a
 * collapsible panel of magnitude and distance seek bars. onViewCreated binds views and sets a
 * custom action-bar title. It then reads the source ("history" or "nearBy") and the coordinates
 * from the arguments, and builds the tabs so that each child page receives those coordinates.
 * Broadcasts either rewrite the filter summary text or open the panel or the location picker. A
 * picked location, or a seek-bar move, is pushed straight into both child pages, and sharing
 * builds its text from the summary and the current address or quake.
 */
package com.norvivel.eq.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.services.listener.ServiceListener;
import com.norvivel.core.utils.CollectionUtils;
import com.norvivel.core.utils.HtmlUtils;
import com.norvivel.core.utils.ListUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.EmptyLayout;
import com.norvivel.eq.BaseContext;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.bean.eq.EarthQuake;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.utils.AppUtils;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eqpro.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own SmartTabLayout tab provider, so createTabView supplies every tab's view.
 */
public class EqNearViewPageFragment extends BaseFragment implements
        ServiceListener, SmartTabLayout.TabProvider {

    @BindView(R.id.sb_mg)
    SeekBar sbMg;

    @BindView(R.id.sb_mg_tips)
    TextView tipsMg;

    @BindView(R.id.sb_distance)
    SeekBar sbDistance;

    @BindView(R.id.sb_distance_tips)
    TextView tipsDistance;

    @BindView(R.id.filter_text)
    TextView filterTips;

    @BindView(R.id.ll_filters)
    LinearLayout llFilter;

    @BindView(R.id.filter_btn)
    ImageView filterArrow;

    protected EmptyLayout errorLayout;
    protected ViewPager viewPager;
    protected SmartTabLayout tabLayout;
    /**
     * Page 0 is an EqListFragment and page 1 an EqMapFragment; updateLocation and applyFilter cast
     * by these indices.
     */
    protected FragmentPagerItemAdapter pagerAdapter;

    private View rootView;
    private ActionBar actionBar;
    /**
     * Tab titles from R.array.eq_model. The length sets the tab count, which must stay at two to
     * match the fragment classes and the icons in createTabView.
     */
    private String[] models;
    private String address = "";
    /**
     * "history", "nearBy" or null, as read from the arguments; it becomes "nearBy" once a location
     * is picked.
     */
    private String source;
    /**
     * Index of the selected tab, kept so sharing acts on the visible page.
     */
    private int currentTab = 0;
    /**
     * Null until a position is known; while null, neither the child bundles nor the picker bundle
     * get "lat" and "lon" keys.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Plain-text copy of the filter summary, used in share text; it stays null until the first
     * tips broadcast.
     */
    private String tipsText;
    private String kmsText;
    private TextView actionTitle;
    /**
     * Set only when the source is "history"; sharing dereferences it only in that case.
     */
    private EarthQuake quake;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 6 matches the request made in openLocationPicker. Missing "lat" or "lon" extras
        // fall back to 0, and the source turns to "nearBy" so later shares use the address form.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            this.address = data.getStringExtra("address");
            this.latitude = data.getDoubleExtra("lat", 0);
            this.longitude = data.getDoubleExtra("lon", 0);
            this.source = "nearBy";
            this.updateLocation(address, latitude, longitude);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpage_fragment_neareq, null);
        rootView = view;
        return view;
    }

    /**
     * One receiver serves all three actions registered in initView and dispatches on the action
     * string.
     */
    private final BroadcastReceiver tipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.norvivel.eq.notify.view.write.tips")) {
                // The "attrs" bundle maps numeric keys to counts; key "-1" holds the total and
                // every other key must parse as an int.
                String attrJson = intent.getStringExtra("tips");
                Map<String, String> attrs = CollectionUtils.newHashMap();
                Bundle bundle = intent.getBundleExtra("attrs");
                String value;
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        value = bundle.getString(key);
                        attrs.put(key, value);
                    }
                }
                List<String> texts = ListUtils.newArrayList();
                // The first line is the total taken from the "-1" entry.
                texts.add(getString(R.string.history_total, attrs.get("-1")));
                // For example, with attrs {"-1":"12","3":"8","4":"4"}, the loop yields
                // history_item(3,4,"8") and history_item(4,5,"4"), joined by ", ". That line
                // follows the total line after a <br/>.
                Map<String, String> sortAttrs = AppUtils.sortByLeadingNumber(attrs);
                List<String> sortedTexts = ListUtils.newArrayList();
                int max = sortAttrs.size();
                for (Map.Entry<String, String> item : sortAttrs.entrySet()) {
                    int num = Integer.parseInt(item.getKey());
                    if (num != -1) {
                        sortedTexts.add(getString(R.string.history_item, num, num + 1, item.getValue()));
                    }
                }
                texts.add(StringUtils.join(sortedTexts, ", "));
                value = StringUtils.join(texts, "<br/>");
                // The HTML form is shown in the panel, and the plain form is kept for sharing.
                filterTips.setText(Html.fromHtml(value));
                tipsText = HtmlUtils.toPlainText(value);
                // Distance text for the nearby share message.
                kmsText = intent.getStringExtra("kms");
            } else if (action.equals("com.norvivel.eq.notify.view.open.filter")) {
                EqNearViewPageFragment.this.toggleFilters();
            } else if (action.equals("com.norvivel.eq.notify.view.open.custom")) {
                EqNearViewPageFragment.this.openLocationPicker();
            }
        }
    };

    @Override
    public void onServiceEvent() {
    }

    @Override
    public void initView(View view) {
        // The same receiver is registered once per action, not exported, so broadcasts from other
        // apps do not reach it.
        ContextCompat.registerReceiver(getActivity(), this.tipsReceiver, new IntentFilter(
                "com.norvivel.eq.notify.view.write.tips"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.tipsReceiver, new IntentFilter(
                "com.norvivel.eq.notify.view.open.filter"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.tipsReceiver, new IntentFilter(
                "com.norvivel.eq.notify.view.open.custom"), ContextCompat.RECEIVER_NOT_EXPORTED);
        tabLayout = view.findViewById(R.id.notification_smartTab);
        viewPager = view.findViewById(R.id.pager);
        errorLayout = view.findViewById(R.id.error_layout);
        setupPager();
    }

    @Override
    public void initData() {
        super.initData();
        // Needs tabLayout and viewPager from initView and the coordinates read in onViewCreated,
        // so it runs after both.
        this.models = getResources().getStringArray(R.array.eq_model);
        setupTabs(models);
    }

    private void setupTabs(String[] models) {
        // Must be set before setViewPager so the tabs are built through createTabView.
        tabLayout.setCustomTabView(this);
        FragmentPagerItems pages = FragmentPagerItems.with(this.getActivity()).create();
        // Indexed by tab position, so models may hold at most two titles.
        Class[] fragments = new Class[]{EqListFragment.class,
                EqMapFragment.class};
        for (int i = 0; i < models.length; i++) {
            String model = models[i];
            Bundle bundle = new Bundle();
            // The catalog is the tab position as a string, for example "0" for the list page.
            bundle.putString("BUNDLE_KEY_CATALOG", "" + i);
            bundle.putString("from", source);
            // Coordinates go to the child pages only for the history or nearBy sources, and only
            // once latitude is known.
            if (StringUtils.equals(source, "history") || StringUtils.equals(source, "nearBy")) {
                if (latitude != null) {
                    bundle.putDouble("lat", latitude);
                    bundle.putDouble("lon", longitude);
                }
            }
            pages.add(FragmentPagerItem.of(
                    model, fragments[i], bundle));
        }
        pagerAdapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // The adapter must be set on the pager before the tab strip is attached to it.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Recorded for onOptionsItemSelected, which shares from the page at this index.
                currentTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void setupPager() {
        // With two tabs, a limit of one keeps the other page alive beside the visible one.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.near_page_menu, menu);
    }

    @OnClick({R.id.rl_tips})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rl_tips) {
            // The rl_tips click is bound through @OnClick, and it opens or closes the filter
            // panel.
            this.toggleFilters();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView and initSeekBars, which use the bound views.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        // The host activity must be an AppCompatActivity with a support action bar; the custom
        // view's text becomes the title.
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ViewGroup customView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.actionbar_nearby_view, null);
        actionBar.setCustomView(customView);
        actionTitle = customView.findViewById(R.id.ab_tit);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.source = bundle.getString("from");
            if (StringUtils.equals(source, "history")) {
                // A history source requires a serialized "earthQuake" argument, and its
                // coordinates and region become the centre and the title.
                this.quake = (EarthQuake) bundle.getSerializable("earthQuake");
                latitude = quake.getLat();
                longitude = quake.getLon();
                address = quake.getRegion(activity);
            } else if (StringUtils.equals(source, "nearBy")) {
                // A nearby source uses the last known location; when none exists, a GPS error
                // toast is shown and the coordinates stay null.
                Double[] latlon = LocationUtils.getLastLocation(activity);
                if (latlon != null) {
                    latitude = latlon[0];
                    longitude = latlon[1];
                } else {
                    BaseApplication.showToast(getString(R.string.gps_error));
                }
            }
        }
        // Order matters: the title needs source and address, the tabs need the receivers and pager
        // views, and the seek bars need the bound views.
        loadAddress();
        initView(view);
        initData();
        this.initSeekBars();
        if (StringUtils.equals(source, "nearBy")) {
            // For a nearby source, a fixed label replaces the address title that loadAddress set.
            this.showAddress(getString(R.string.left_nearBy));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.m_position) {
            this.openLocationPicker();
        } else if (itemId == R.id.m_share) {
            // A history share uses the quake's own text with the "p_units" preference; otherwise
            // the text is formatted from the address, kmsText and tipsText.
            String shareTips = "";
            if (StringUtils.equals(source, "history")) {
                shareTips = quake.getShareHistoryStr(activity, BaseApplication.getAppPrefString("p_units", ""), tipsText);
            } else {
                shareTips = activity.getString(R.string.share_wb_nearby_info, address, kmsText, tipsText);
            }
            Fragment currentFragment = pagerAdapter.getPage(currentTab);
            String shareLink = null;
            // The map page shares its own screenshot, while the list page shares the whole
            // window's decor view; only a history source attaches the quake's share link.
            if (currentFragment instanceof EqMapFragment) {
                EqMapFragment mapFragment = (EqMapFragment) currentFragment;
                if (StringUtils.equals(source, "history")) {
                    shareLink = quake.getShareUrl();
                }
                mapFragment.shareScreenshot(source, shareTips, shareLink);
            } else {
                View cView = activity.getWindow().getDecorView();
                if (StringUtils.equals(source, "history")) {
                    shareLink = quake.getShareUrl();
                }
                AppUtils.shareView(cView, activity, source, shareLink, null, shareTips);
            }
        }
        // Always defers to the superclass for the return value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current coordinates when known, and the result returns to onActivityResult under
     * request code 6.
     */
    public void openLocationPicker() {
        Bundle bundle = new Bundle();
        if (latitude != null) {
            bundle.putDouble("lat", latitude);
            bundle.putDouble("lon", longitude);
        }
        PageNavigator.startPageForResult(getActivity(), SimpleBackPage.EQ_LOCATION, bundle, 6);
    }

    private void loadAddress() {
        if (StringUtils.equals(source, "history")) {
            this.showAddress(address);
        } else {
            // Outside history the title comes from the saved address, with "My location" when none
            // is saved; the share text names the place with it.
            address = BaseApplication.getAppPrefString("location_address", getString(R.string.loc_current));
            this.showAddress(address);
        }
    }

    @Override
    public View createTabView(ViewGroup container, int position,
                                      PagerAdapter adapter) {
        Context context = container.getContext();
        View customTabView = LayoutInflater.from(context).inflate(
                R.layout.custom_tab_item, container, false);
        TextView customText = customTabView
                .findViewById(R.id.custom_text);
        customText.setText(models[position]);
        // Position 0 gets the list icon and position 1 the map icon; any other position throws, so
        // the tab count must stay two.
        switch (position) {
            case 0:
                customText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.tit_list), null, null,
                        null);
                break;

            case 1:
                customText.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.tit_map), null, null,
                        null);
                break;
            default:
                throw new IllegalStateException("Invalid position: " + position);
        }
        return customTabView;
    }

    public void showAddress(String address) {
        actionTitle.setText(address);
        // Blanks the standard title so only the custom view's text shows.
        actionBar.setTitle("");
    }

    private void initSeekBars() {
        // The panel starts hidden, which is the state toggleFilters treats as closed.
        llFilter.setVisibility(View.GONE);
        sbMg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekBarLabel(sbMg, tipsMg, true, progress);
                // The magnitude is progress plus 3; for example, progress 2 sends "mg" = "5".
                // fromUser is ignored, so changes made in code also refilter.
                applyFilter("mg", "" + (progress + 3));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekBarLabel(seekBar, tipsDistance, false, progress);
                // The distance is (progress + 1) * 100; for example, progress 0 sends "dis" =
                // "100" and progress 4 sends "500".
                applyFilter("dis", "" + ((progress + 1) * 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Writes the new coordinates straight into both child pages and reloads each; both must
     * already exist at indices 0 and 1.
     */
    private void updateLocation(String address, Double latitude, Double longitude) {
        this.showAddress(address);
        EqListFragment eFragment = (EqListFragment) pagerAdapter.getPage(0);
        eFragment.latitude = latitude;
        eFragment.longitude = longitude;
        eFragment.reloadData();

        EqMapFragment mFragment = (EqMapFragment) pagerAdapter.getPage(1);
        mFragment.latitude = latitude;
        mFragment.longitude = longitude;
        mFragment.reloadData();
    }

    private void toggleFilters() {
        // GONE means closed; opening shows the up arrow and closing shows the down arrow.
        if (llFilter.getVisibility() == View.GONE) {
            llFilter.setVisibility(View.VISIBLE);
            filterArrow.setImageResource(R.drawable.t_arrow_up);
        } else {
            llFilter.setVisibility(View.GONE);
            filterArrow.setImageResource(R.drawable.t_arrow_down);
        }
    }

    private void applyFilter(String filterType, String filterValue) {
        // The list page takes the pair as a query parameter and the map page as a map filter, both
        // using the same "mg" or "dis" key.
        EqListFragment eFragment = (EqListFragment) pagerAdapter.getPage(0);
        eFragment.updateFilterParam(filterType, filterValue);
        EqMapFragment mFragment = (EqMapFragment) pagerAdapter.getPage(1);
        mFragment.updateMapFilter(filterType, filterValue);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateSeekBarLabel(SeekBar seekBar, TextView label, boolean isMg, int progress) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The left margin equals the thumb's centre x, so the label follows the thumb; it also has
        // a bottom margin of 10 px.
        int thumLeft = seekBar.getThumb().getBounds().centerX();
        lp.setMargins(thumLeft, 0, 0, 10);
        label.setLayoutParams(lp);
        if (isMg) {
            if (BaseContext.isEnglishLocale()) {
                // For example, progress 2 reads "M5+" in English and "5级" otherwise.
                label.setText("M" + String.valueOf(progress + 3) + "+");
            } else {
                label.setText(String.valueOf(progress + 3) + "级");//mg
            }
        } else {
            // The unit suffix is the default unit (km) when p_units is unset, as in the list rows.
            label.setText(String.valueOf((progress + 1) * 100) + BaseApplication.getAppPrefString("p_units", getString(R.string.df_units)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One unregister call removes the receiver from all three of its registrations.
        getActivity().unregisterReceiver(tipsReceiver);
    }

}
