/*
 * Connects MainLeftFragment's fields to views in its inflated layout and routes clicks on the menu
 * items to its onClick. Each view is looked up by id, and a missing one throws with the quoted
 * field or method description. Every view given a listener is also kept in a private field so
 * unbind can detach it. unbind clears the fragment's bound fields, removes those listeners and
 * drops target, so a second call throws.
 */
package com.norvivel.eq.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvivel.core.widget.AvatarView;
import com.norvivel.eqpro.R;

public class MainLeftFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private MainLeftFragment target;

    /**
     * One field per view given a click listener, kept only so unbind can remove it; the avatar is
     * absent because the fragment wires its own listener.
     */
    private View listItemView;
    private View mapItemView;
    private View searchItemView;
    private View nearItemView;
    private View favItemView;
    private View shareItemView;
    private View aboutItemView;
    private View feedbackItemView;
    private View settingItemView;
    private View nsettingItemView;
    private View statsItemView;
    private View downloadJkhView;

    @UiThread
    public MainLeftFragment_ViewBinding(final MainLeftFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type.
        target.ivAvater = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvater'", AvatarView.class);
        target.dot = Utils.findRequiredViewAsType(source, R.id.notify_dot, "field 'dot'", ImageView.class);
        View tmp;
        tmp = Utils.findRequiredView(source, R.id.menu_item_list, "field 'mMenu_item_list' and method 'onClick'");
        target.mMenu_item_list = tmp;
        listItemView = tmp;
        // DebouncingOnClickListener shares one enabled flag across all its instances and
        // re-enables it by posting to the main thread, so a second tap before that post runs, on
        // any bound item, is dropped and onClick runs once.
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_map, "field 'mMenu_item_map' and method 'onClick'");
        target.mMenu_item_map = tmp;
        mapItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_search, "field 'mMenu_item_search' and method 'onClick'");
        target.mMenu_item_search = tmp;
        searchItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_near, "field 'mMenu_item_near' and method 'onClick'");
        target.mMenu_item_near = tmp;
        nearItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_fav, "field 'mMenu_item_fav' and method 'onClick'");
        target.mMenu_item_fav = tmp;
        favItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_share, "field 'mMenu_item_share' and method 'onClick'");
        target.mMenu_item_share = tmp;
        shareItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_about, "field 'mMenu_item_about' and method 'onClick'");
        target.mMenu_item_about = tmp;
        aboutItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_feedback, "field 'mMenu_item_feedback' and method 'onClick'");
        target.mMenu_item_feedback = tmp;
        feedbackItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.menu_item_setting, "field 'mMenu_item_setting' and method 'onClick'");
        target.mMenu_item_setting = tmp;
        settingItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // jkh and notifNumView are plain View fields with no listener; the fragment only changes
        // their visibility.
        target.jkh = Utils.findRequiredView(source, R.id.menu_item_jkv, "field 'jkh'");
        tmp = Utils.findRequiredView(source, R.id.menu_item_nsetting, "field 'mMenu_item_nsetting' and method 'onClick'");
        target.mMenu_item_nsetting = tmp;
        nsettingItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.notifNumView = Utils.findRequiredView(source, R.id.menu_item_notifNum, "field 'notifNumView'");
        target.notifNumT = Utils.findRequiredViewAsType(source, R.id.menu_item_notifNumx, "field 'notifNumT'", TextView.class);
        // The stats and download items have no field on the fragment, only a click listener, so
        // unbind clears nothing on the fragment for them.
        tmp = Utils.findRequiredView(source, R.id.menu_item_stats, "method 'onClick'");
        statsItemView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        tmp = Utils.findRequiredView(source, R.id.download_jkh, "method 'onClick'");
        downloadJkhView = tmp;
        tmp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reads and clears target first, so a second call fails at the null check instead of
        // clearing fields again.
        MainLeftFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing these lets the fragment drop its references to the old view hierarchy.
        target.ivAvater = null;
        target.dot = null;
        target.mMenu_item_list = null;
        target.mMenu_item_map = null;
        target.mMenu_item_search = null;
        target.mMenu_item_near = null;
        target.mMenu_item_fav = null;
        target.mMenu_item_share = null;
        target.mMenu_item_about = null;
        target.mMenu_item_feedback = null;
        target.mMenu_item_setting = null;
        target.jkh = null;
        target.mMenu_item_nsetting = null;
        target.notifNumView = null;
        target.notifNumT = null;

        // Each anonymous listener captured target, so removing them breaks the path from the views
        // back to the fragment.
        listItemView.setOnClickListener(null);
        listItemView = null;
        mapItemView.setOnClickListener(null);
        mapItemView = null;
        searchItemView.setOnClickListener(null);
        searchItemView = null;
        nearItemView.setOnClickListener(null);
        nearItemView = null;
        favItemView.setOnClickListener(null);
        favItemView = null;
        shareItemView.setOnClickListener(null);
        shareItemView = null;
        aboutItemView.setOnClickListener(null);
        aboutItemView = null;
        feedbackItemView.setOnClickListener(null);
        feedbackItemView = null;
        settingItemView.setOnClickListener(null);
        settingItemView = null;
        nsettingItemView.setOnClickListener(null);
        nsettingItemView = null;
        statsItemView.setOnClickListener(null);
        statsItemView = null;
        downloadJkhView.setOnClickListener(null);
        downloadJkhView = null;
    }
}
