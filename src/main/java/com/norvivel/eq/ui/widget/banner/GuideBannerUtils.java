/*
 * Helpers that supply data to the guide banners: a fixed list of local drawable pages for the
 * first-run wizard, a table of page-transition classes, and conversions between image URL strings
 * and BannerItem lists.
 */
package com.norvivel.eq.ui.widget.banner;

import androidx.viewpager.widget.ViewPager;

import com.norvivel.core.widget.banner.BannerItem;
import com.norvivel.eqpro.R;

import com.flyco.banner.transform.DepthTransformer;
import com.flyco.banner.transform.FadeSlideTransformer;
import com.flyco.banner.transform.FlowTransformer;
import com.flyco.banner.transform.RotateDownTransformer;
import com.flyco.banner.transform.RotateUpTransformer;
import com.flyco.banner.transform.ZoomOutSlideTransformer;

import java.util.ArrayList;
import java.util.List;

public class GuideBannerUtils {

    /**
     * Created as a raw Class array because Java cannot create arrays of a parameterized type; the
     * wizard's "position" extra picks an entry.
     */
    public static Class<? extends ViewPager.PageTransformer>[] GUIDE_PAGE_CLASSES = new Class[] { DepthTransformer.class,
            FadeSlideTransformer.class, FlowTransformer.class, RotateDownTransformer.class, RotateUpTransformer.class,ZoomOutSlideTransformer.class };

    /**
     * Returns a new mutable list of three drawable resource IDs in display order, suited to
     * banners such as SimpleWizardBanner whose Integer items are loaded by Glide as resource IDs.
     */
    public static ArrayList<Integer> createGuideImages() {
        ArrayList<Integer> imgList = new ArrayList<Integer>();
        imgList.add(R.drawable.guide_1);
        imgList.add(R.drawable.guide_2);
        imgList.add(R.drawable.guide_3);
        return imgList;
    }

    /**
     * Maps items to their image URLs one to one, keeping order and any null URLs; an empty list
     * gives an empty result, while a null list throws NullPointerException.
     */
    public static ArrayList<String> extractImageUrls(List<BannerItem> items) {
        ArrayList<String> list = new ArrayList<String>();
        for (BannerItem bannerItem : items) {
            list.add(bannerItem.getImageUrl());
        }
        return list;
    }

    public static ArrayList<BannerItem> createSingleBannerList(String url) {
        ArrayList<BannerItem> list=new ArrayList<BannerItem>();
        list.add(new BannerItem(url, null, null, null, null));
        return list;
    }

    /**
     * The reverse of extractImageUrls: each URL becomes a BannerItem whose other four fields are
     * null, so a round trip returns the same URLs in the same order.
     */
    public static ArrayList<BannerItem> createBannerList(List<String> imgUrls) {
        ArrayList<BannerItem> list = new ArrayList<BannerItem>();
        for (String url : imgUrls) {
            list.add(new BannerItem(url, null, null, null, null));
        }
        return list;
    }
}
