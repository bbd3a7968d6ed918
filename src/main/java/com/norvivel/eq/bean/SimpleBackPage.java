/*
 * Lists each page that can be opened by number, pairing an int value with a title string resource
 * and the fragment class to show. getPageByValue maps a number back to its constant, and getTitle
 * and getClz then supply the title and class. Some constants carry a title of 0 and a null class.
 * Several share EqNearViewPageFragment, so neither the title nor the class identifies a page on
 * its own.
 */
package com.norvivel.eq.bean;

import com.norvivel.eq.ui.fragment.AboutFragment;
import com.norvivel.eq.ui.fragment.BrowserFragment;
import com.norvivel.eq.ui.fragment.EqDetailFragment;
import com.norvivel.eq.ui.fragment.EqListFragment;
import com.norvivel.eq.ui.fragment.EqMapFragment;
import com.norvivel.eq.ui.fragment.EqNearViewPageFragment;
import com.norvivel.eq.ui.fragment.EqSearchFragment;
import com.norvivel.eq.ui.fragment.FavoriteEqFragment;
import com.norvivel.eq.ui.fragment.FeedBackFragment;
import com.norvivel.eq.ui.fragment.LocationFragment;
import com.norvivel.eq.ui.fragment.MyInfoFragment;
import com.norvivel.eq.ui.fragment.NotifEditFragment;
import com.norvivel.eq.ui.fragment.NotificationFragment;
import com.norvivel.eq.ui.fragment.NotificationListFragment;
import com.norvivel.eq.ui.fragment.SettingFragment;
import com.norvivel.eqpro.R;

public enum SimpleBackPage {
	/**
	 * Values run from 1 to 21 with 13 unused, and each is unique, so lookups are unambiguous.
	 * EQ_LOCATION (19) is declared after EQ_NSETTING (20), which lookup does not depend on.
	 */
	USER_CENTER(1, 0, null), TWEET_LIKE_USER_LIST(2, 0, null), BROWSER(3, R.string.app_name, BrowserFragment.class), TWEET_TOPIC_LIST(
			4, 0, null), MY_INFO(5, R.string.actionbar_title_my_information, MyInfoFragment.class), ABOUT_ZB(
			6, R.string.actionbar_title_about_us, AboutFragment.class), FEED_BACK(7, R.string.actionbar_title_feedback,
			FeedBackFragment.class), NOTIFICATION_VIEW_PAGE(8, R.string.actionbar_title_notification,
			EqNearViewPageFragment.class), NOTIFICATION(9, R.string.actionbar_title_notification,
			NotificationFragment.class), EQ_LIST(10, R.string.actionbar_title_eq_list, EqListFragment.class), EQ_DETAIL(
			11, R.string.actionbar_title_eq_detail, EqDetailFragment.class), EQ_HSI_LIST(12,
			R.string.actionbar_title_eq_his_list, EqNearViewPageFragment.class), EQ_FAVORITE(14,
			R.string.actionbar_title_eq_favorite, FavoriteEqFragment.class), EQ_MAP(15,
			R.string.actionbar_title_eq_map, EqMapFragment.class), EQ_NEAR(16, R.string.actionbar_title_eq_near,
			EqNearViewPageFragment.class), EQ_SEARCH(17, R.string.actionbar_title_eq_search, EqSearchFragment.class), EQ_SETTING(
			18, R.string.actionbar_title_eq_setting, SettingFragment.class), EQ_NSETTING(20,
			R.string.free_notification_settings, NotificationListFragment.class), EQ_LOCATION(19,
			R.string.actionbar_title_eq_location, LocationFragment.class), CREATE_FILTER(21,
			R.string.free_notification_settings, NotifEditFragment.class);

	private SimpleBackPage(int value, int title, Class<?> clz) {
		this.value = value;
		this.title = title;
		this.clz = clz;
	}

	/**
	 * Scans values() in declaration order and returns the first match. An unlisted number such as
	 * 13 returns null, so callers must check the result before calling getClz.
	 */
	public static SimpleBackPage getPageByValue(int val) {
		for (SimpleBackPage page : values())
			if (page.getValue() == val)
				return page;
		return null;
	}

	public Class<?> getClz() {
		return clz;
	}

	public int getTitle() {
		return title;
	}

	public int getValue() {
		return value;
	}

	/**
	 * These setters change the enum constant itself, which the whole process shares. Every later
	 * getPageByValue caller sees the change.
	 */
	public void setClz(Class<?> clz) {
		this.clz = clz;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public void setValue(int value) {
		this.value = value;
	}

	private int value;
	private int title;
	private Class<?> clz;

}
