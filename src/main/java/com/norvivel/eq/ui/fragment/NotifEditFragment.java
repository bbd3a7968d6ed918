/*
 * Edits one AppPush notification filter. initView takes the "appPush" argument when one is passed,
 * or keeps a new one, and each init method fills its widgets from that object. Each init method
 * also attaches listeners that write user changes straight back into the same object. The location
 * choice sets the lat and lng fields, which are shared by the region listener, the custom-location
 * picker launch and onActivityResult (request code 6). The sound dialog lists the titles built by
 * loadSoundNames. The search button checks appPush and saves it through PushNotifApi, and the test
 * button sends it as a test notification.
 */
package com.norvivel.eq.ui.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvivel.core.base.BaseApplication;
import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.bean.Result;
import com.norvivel.core.services.http.HttpResponseHandler;
import com.norvivel.core.utils.ArrayUtils;
import com.norvivel.core.utils.CollectionUtils;
import com.norvivel.core.utils.LogUtils;
import com.norvivel.core.utils.StringUtils;
import com.norvivel.core.widget.dialog.item.DialogItem;
import com.norvivel.core.widget.togglebutton.ToggleButton;
import com.norvivel.eq.bean.AppPush;
import com.norvivel.eq.bean.SimpleBackPage;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eq.ui.widget.dialog.ListDialog;
import com.norvivel.eq.utils.LocationUtils;
import com.norvivel.eq.utils.PushNotifApi;
import com.norvivel.eqpro.R;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;
import java.util.List;

/**
 * appPush is the only copy of the filter being edited. Whatever state it holds when search or test
 * is pressed is what gets sent.
 */
public class NotifEditFragment extends BaseFragment {

    @BindView(R.id.filter_mg) Spinner mgSpinner;

    @BindView(R.id.tv_sdate) TextView tvSDate;

    @BindView(R.id.filter_sound_choose) TextView soundChoose;

    @BindView(R.id.tv_edate) TextView tvEDate;

    @BindView(R.id.filter_toggle) ToggleButton filterToggle;

    @BindView(R.id.filter_cb_quite) CheckBox quiteModeCB;

    @BindView(R.id.filter_cb_sound) CheckBox SoundCB;

    @BindView(R.id.filter_cb_vibrate) CheckBox vibrateCB;

    @BindView(R.id.filter_nearby_km) RadioGroup nearByKm;

    @BindView(R.id.filter_loction) RadioGroup locationRg;

    @BindView(R.id.f_loction_cu) RadioButton customLoc;

    @BindView(R.id.f_loction_ww) RadioButton wwLoc;

    @BindView(R.id.f_loction_near) RadioButton nearLoc;

    @BindView(R.id.filter_distance) LinearLayout filterDistance;

    @BindView(R.id.f_nearby_1000) RadioButton near1000;

    @BindView(R.id.f_nearby_500) RadioButton near500;

    @BindView(R.id.f_nearby_250) RadioButton near250;

    @BindView(R.id.f_nearby_100) RadioButton near100;

    /**
     * Set to 0 by the clear button and to 1 by the search button.
     */
    private int mode = 0;

    private ArrayAdapter<String> magAdapter;

    /**
     * Display labels for the magnitude spinner. Position i pairs with entry i of
     * min_dis_mag_value_preferenceX, which holds the values stored on appPush.
     */
    private String[] magLabels;

    /**
     * Only set by loadSystemRingtones, together with ringtoneCursor.
     */
    public RingtoneManager ringtoneManager;

    public Cursor ringtoneCursor;

    /**
     * Titles shown in the sound dialog, in dialog order. Index 0 is the default entry in both
     * loaders, and the dialog's click handler treats that index specially.
     */
    public List<String> soundTitles;

    /**
     * Replaced in initView by the "appPush" argument when one is passed; otherwise a fresh
     * AppPush is edited.
     */
    private AppPush appPush = new AppPush();

    /**
     * The region string on appPush picks the radio button. "Worldwide" checks wwLoc and "Near My
     * Loction" checks nearLoc. Any other region counts as a custom address and is shown inside
     * customLoc's label.
     */
    private void initLocation() {
        if (StringUtils.equals(appPush.getRegion(), "Worldwide")) {
            wwLoc.setChecked(true);
            // A worldwide filter with no stored latitude is still given coordinates from the
            // current location when one can be found.
            if (appPush.getLat() == null) {
                Double[] loc = LocationUtils.getLocation(activity);
                if (loc != null) {
                    lat = loc[0];
                    lng = loc[1];
                }
                // These run even when the lookup failed, so appPush gets whatever the shared
                // fields hold, which is null on first use.
                appPush.setLat(lat);
                appPush.setLng(lng);
            }
        } else {
            if (StringUtils.equals(appPush.getRegion(), "Near My Loction")) {
                nearLoc.setChecked(true);
            } else {
                customLoc.setChecked(true);
                customLoc.setText(getString(R.string.f_Custom) + "(" + appPush.getRegion() + ")");
            }
            // The distance row only applies to regions other than worldwide. A stored dis matching
            // none of 1000, 500, 250 or 100 leaves every distance button unchecked.
            filterDistance.setVisibility(View.VISIBLE);
            near1000.setChecked(appPush.getDis() == 1000);
            near500.setChecked(appPush.getDis() == 500);
            near250.setChecked(appPush.getDis() == 250);
            near100.setChecked(appPush.getDis() == 100);
        }

        // Maps the checked distance button to its number on appPush. Ids outside the four leave
        // dis unchanged.
        nearByKm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.f_nearby_1000) appPush.setDis(1000);
                if (checkedId == R.id.f_nearby_500) appPush.setDis(500);
                if (checkedId == R.id.f_nearby_250) appPush.setDis(250);
                if (checkedId == R.id.f_nearby_100) appPush.setDis(100);

            }
        });

        locationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.f_loction_ww)
                    filterDistance.setVisibility(View.GONE);
                else
                    filterDistance.setVisibility(View.VISIBLE);
                // Choosing custom only shows the distance row here. The custom region and its
                // coordinates are set later in onActivityResult.
                if (checkedId == R.id.f_loction_ww) {
                    appPush.setRegion("Worldwide");
                } else if (checkedId == R.id.f_loction_near) {
                    appPush.setRegion("Near My Loction");
                    // lat and lng are cleared first, so a disabled GPS provider or a failed lookup
                    // stores null coordinates on appPush. The search button then rejects those
                    // with the no-GPS toast.
                    lat = null;
                    lng = null;
                    LocationManager locManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!isGPSEnabled) {
                        BaseApplication.showShortToast(activity.getString(R.string.no_gps));
                    } else {
                        Double[] loc = LocationUtils.getLocation(activity);
                        if (loc != null) {
                            lat = loc[0];
                            lng = loc[1];
                        }
                    }
                    appPush.setLat(lat);
                    appPush.setLng(lng);
                }
            }
        });

        // Opens the location picker. It is seeded with the stored coordinates, or with the current
        // location when none are stored. With no coordinates, no lat, lon or isCustom extras are
        // sent.
        customLoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (appPush.getLat() == null) {
                    Double[] loc = LocationUtils.getLocation(activity);
                    if (loc != null) {
                        lat = loc[0];
                        lng = loc[1];
                    }
                } else {
                    lat = appPush.getLat();
                    lng = appPush.getLng();
                }

                Bundle args = new Bundle();
                if (lat != null) {
                    args.putDouble("lat", lat);
                    args.putDouble("lon", lng);
                    if (appPush.isCustomLoc())
                        args.putBoolean("isCustom", true);
                }
                // the picked location comes back in onActivityResult with request code 6
                PageNavigator.startPageForResult(getActivity(), SimpleBackPage.EQ_LOCATION, args, 6);
            }
        });

    }

    /**
     * Preselects the entry whose value string equals appPush's mg as text. For example, if mg is 5
     * and "5" is value index 2, index 2 is selected.
     */
    private void initMagSpinner() {
        magLabels = getResources().getStringArray(R.array.min_dis_mag_preferenceX);
        magAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item, magLabels);
        magAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mgSpinner.setAdapter(magAdapter);
        mgSpinner.setSelection(ArrayUtils.indexOf(activity.getResources().getStringArray(R.array.min_dis_mag_value_preferenceX), appPush.getMg() + ""));
        mgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String label = magAdapter.getItem(position);
                // The value is read at the same position as the label, so both arrays must have
                // the same length and order.
                String value = activity.getResources().getStringArray(R.array.min_dis_mag_value_preferenceX)[position];
                // Integer.parseInt throws on anything but a whole number, so the value array must
                // hold integers only.
                appPush.setMg(Integer.parseInt(value));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Blank start or end times show the "Choose" prompt instead.
     */
    private void initQuietMode() {

        tvSDate.setText(StringUtils.isNotBlank(appPush.getStart()) ? appPush.getStart() : activity.getString(R.string.f_Choose));
        tvEDate.setText(StringUtils.isNotBlank(appPush.getEnd()) ? appPush.getEnd() : activity.getString(R.string.f_Choose));

        // setChecked runs before the listener is attached, so it does not fire. The time fields
        // keep their layout clickability until the box is toggled.
        quiteModeCB.setChecked(appPush.isQuite());
        quiteModeCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                tvSDate.setClickable(isChecked);
                tvEDate.setClickable(isChecked);
                appPush.setQuite(isChecked);
            }
        });
    }

    private void initSoundToggle() {
        soundChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // soundTitles is read at click time, so it must already be loaded. initView loads
                // it with loadSoundNames.
                showSoundDialog(activity, getString(R.string.f_Select_sound), soundChoose, ArrayUtils.toArray(soundTitles));
            }
        });

        soundChoose.setText(StringUtils.isNotBlank(appPush.getSoundName()) ? appPush.getSoundName() : activity.getString(R.string.f_Choose));
        // As with quiet mode, the initial setChecked does not reach the listener below, so
        // soundChoose clickability only follows later toggles.
        SoundCB.setChecked(appPush.isSound());
        SoundCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                soundChoose.setClickable(isChecked);
                appPush.setSound(isChecked);
            }
        });
    }

    private void initVibrate() {

        vibrateCB.setChecked(appPush.isVibrate());
        vibrateCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                appPush.setVibrate(isChecked);
            }
        });
    }

    /**
     * hour and minute only seed the 24-hour dialog. isStart decides whether the picked time goes
     * to start and tvSDate, or to end and tvEDate.
     */
    private void showTimePicker(final TextView view, int hour, int minute, final boolean isStart) {
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (isStart) {
                    // Pads each part to two digits. For example, 7 and 5 become "07:05", and 21
                    // and 30 become "21:30".
                    appPush.setStart((hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
                    tvSDate.setText(appPush.getStart());
                } else {
                    appPush.setEnd((hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
                    tvEDate.setText(appPush.getEnd());
                }
            }
        }, hour, minute, true);
        dialog.show();
    }

    /**
     * Each tap plays and records a sound. The label only changes when the dialog's button is
     * pressed. Selection starts at -1, so no row is marked until one is tapped.
     */
    private void showSoundDialog(final Context context, String title, final TextView textView, final String[] data) {


        final ListDialog dialog = new ListDialog(context, buildSoundItems(data));
        dialog.setItemPadding(0, 2, 0, 2);
        dialog.setButtons(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Shows the stored sound name, such as "default" or "ariel", rather than the
                // listed title.
                textView.setText(appPush.getSoundName());
                dialog.dismiss();
            }
        });
        // Html.fromHtml(...).toString() strips any markup from the title string.
        dialog.setTitle(Html.fromHtml(title).toString())
                .setTitleBgColor(Color.parseColor("#36569c"))
                .setLayoutAnimation(null)
                .setDimAmount(0.6f)
                .setSelectedPosition(-1)
                .show();
        dialog.setItemClickListener(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 plays the system notification sound and stores "default". Other
                // positions play the raw resource named by the lowercased title, e.g. "Ariel"
                // plays raw/ariel and stores "ariel". getRingtone gives null when the sound cannot
                // be opened (e.g. no default notification sound is set).
                if (position == 0) {
                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                    if (ringtone != null) ringtone.play();
                    appPush.setSoundName("default");
                } else {
                    // Position 1, "None", also takes this branch and stores "none".
                    String title = soundTitles.get(position);
                    Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + StringUtils.toLowerCase(title));
                    Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                    if (ringtone != null) ringtone.play();
                    appPush.setSoundName(StringUtils.toLowerCase(title));
                }
                // Marks the tapped row and redraws the list so the select and unselect drawables
                // update.
                dialog.setSelectedPosition(position);
                dialog.getAdapter().notifyDataSetChanged();
            }
        });

    }

    /**
     * Builds one item per title in the same order, so dialog positions match soundTitles indices.
     */
    private ArrayList<DialogItem> buildSoundItems(String[] data) {
        ArrayList<DialogItem> items = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            DialogItem item = new DialogItem(data[i], R.drawable.btn_select, R.drawable.btn_unselect);
            items.add(item);
        }
        return items;
    }

    /**
     * Builds a fixed list of 21 titles: the default and "None" entries, then 19 bundled names.
     * Each bundled name, lowercased, must match a raw resource for it to play.
     */
    public void loadSoundNames() {
        soundTitles = new ArrayList<>();
        soundTitles.add("Default ringtone");//系统默认铃声
        soundTitles.add("None");//静音
        String[] ringtones = {"Ack", "Ariel", "Carme", "Ceres", "Dbdb", "Ding", "Dropped", "Elara", "Europa", "High", "Lapetus", "Lo", "Low", "Osmium", "Rhea", "Salacia", "Tethys", "Titan", "Voice"};
        soundTitles.addAll(CollectionUtils.asList(ringtones));
    }

    /**
     * Builds the list from the device's notification sounds instead. The default entry sits at
     * index 0, followed by column 1 of each cursor row, which is RingtoneManager's title column.
     */
    public void loadSystemRingtones() {
        soundTitles = new ArrayList<>();
        soundTitles.add("Default ringtone");
        ringtoneManager = new RingtoneManager(activity);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        ringtoneCursor = ringtoneManager.getCursor();
        if (ringtoneCursor.moveToFirst()) {
            do {
                soundTitles.add(ringtoneCursor.getString(1));
            } while (ringtoneCursor.moveToNext());
        }

    }

    /**
     * appPush must be replaced before any init method runs, because each one reads it.
     * loadSoundNames must run before the sound dialog can open.
     */
    @Override
    public void initView(View view) {
        Bundle args = getArguments();
        if (args != null && args.containsKey("appPush")) {
            appPush = (AppPush) args.getSerializable("appPush");
        }
        // Sets the toggle from isOpen before attaching the listener. Only user toggles then write
        // back to appPush.
        if (appPush.isOpen()) {
            filterToggle.setToggleOn();
        } else {
            filterToggle.setToggleOff();
        }
        filterToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                appPush.setOpen(on);
            }
        });

        initLocation();
        loadSoundNames();

        initSoundToggle();
        initVibrate();
        initQuietMode();

        initMagSpinner();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // container.
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_eq_filter, null);
        // Views are bound and populated before the root is returned. initData runs only after
        // initView.
        ButterKnife.bind(this, root);

        initView(root);
        initData();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the picker result launched by customLoc. Missing lat or lon extras become 0. The
        // address becomes the region, so initLocation will later treat it as a custom region.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            String address = data.getStringExtra("address");
            lat = data.getDoubleExtra("lat", 0d);
            lng = data.getDoubleExtra("lon", 0d);
            appPush.setLat(lat);
            appPush.setLng(lng);
            customLoc.setText(getString(R.string.f_Custom) + "(" + address + ")");
            appPush.setRegion(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives debounced clicks from the two time fields and the search, clear and test buttons.
     */
    @Override
    @OnClick({R.id.tv_sdate, R.id.tv_edate, R.id.search_btn, R.id.clear_btn,R.id.filter_test_btn})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.clear_btn:
                mode = 0;
                // Finishes without setting a result, so the edits to appPush are not saved.
                activity.finish();
                break;
            case R.id.filter_test_btn:
                // Sends appPush as it stands, without the checks the search button makes. Network
                // failure is reported with the net_error2 text through the base handler.
                PushNotifApi.sendTestNotif(appPush, new HttpResponseHandler<Result>() {
                    @Override
                    public void onFailure(String mesg) {
                        super.onFailure(getString(R.string.net_error2));
                    }

                    @Override
                    public void onSuccess(int statusCode, Result res) {
                        if (!res.OK())
                            BaseApplication.showShortToast(res.getReason());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideWaitDialog();
                    }
                });
                break;
            case R.id.search_btn:
                mode = 1;
                // Regions other than worldwide need coordinates. When isCustomLoc is true the user
                // is asked to choose a location, otherwise the no-GPS message is shown. break
                // leaves the switch without saving.
                if (!StringUtils.equals(appPush.getRegion(), "Worldwide") && appPush.getLat() == null) {
                    if (appPush.isCustomLoc())
                        BaseApplication.showShortToast(getString(R.string.f_No_coordinates_please_choose_location));
                    else
                        BaseApplication.showShortToast(getString(R.string.no_gps_no_nearby));
                    break;
                }

                // Quiet mode is rejected only when both times are blank, so a single set time
                // passes.
                if (appPush.isQuite() && StringUtils.isBlank(appPush.getStart()) && StringUtils.isBlank(appPush.getEnd())) {
                    BaseApplication.showShortToast(getString(R.string.f_choose_quite));
                    break;
                }
                PushNotifApi.saveNotif(activity, new HttpResponseHandler<Result>() {
                    @Override
                    public void onFailure(String mesg) {
                        super.onFailure(getString(R.string.net_error2));
                    }

                    @Override
                    public void onSuccess(int statusCode, Result res) {
                        if (res.OK()) {
                            BaseApplication.showShortToast("Success ~");
                            try {
                                // getActivity() is null once the fragment is detached. The
                                // resulting exception is caught and logged here.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } catch (Exception e) {
                                LogUtils.error(" getActivity().setResult(Activity.RESULT_OK) error");
                            }
                        } else
                            BaseApplication.showShortToast(res.getReason());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideWaitDialog();
                    }
                }, appPush);

                break;

            case R.id.tv_sdate:
                // The picker opens at 21:00 for the start field and 9:00 for the end field,
                // whatever times are already stored.
                showTimePicker(tvSDate, 21, 00, true);
                break;

            case R.id.tv_edate:
                showTimePicker(tvEDate, 9, 00, false);
                break;
            default:
                break;
        }
    }

    /**
     * Working coordinates shared by the location listeners, the picker launch and
     * onActivityResult. They start as null and are copied into appPush at each of those points.
     */
    private Double lat, lng;
}
