/*
 * Wraps the Universal Image Loader singleton to show remote and local images in ImageViews with
 * shared placeholder, caching and decoding settings. The option builders produce
 * DisplayImageOptions. The display methods skip empty URIs and hand the options to ImageLoader,
 * mostly together with one shared listener. That listener fades an image in the first time its URI
 * loads and records the URI in a static list. Later loads of the same URI then appear at once,
 * until the record is cleared or the URI is removed from it.
 */
package com.norvivel.core.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.norvivel.eqpro.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadHelper {
    private static FadeInDisplayListener displayListener = new FadeInDisplayListener();

    /**
     * Clearing the record as well means every image fades in again once it is reloaded after the
     * caches are emptied.
     */
    public static void clearCache() {
        clearDisplayedRecord();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    public static void clearDisplayedRecord() {
        getDisplayListener().displayedUris.clear();
    }

    /**
     * Dropping a URI from the record makes its next successful load fade in again.
     */
    public static void removeDisplayedUri(String uri) {
        List<String> displayedUris = getDisplayListener().displayedUris;
        if (displayedUris.contains(uri)) {
            displayedUris.remove(uri);
        }
    }

    public static FadeInDisplayListener getDisplayListener() {
        return displayListener;
    }

    /**
     * RGB_565 stores 2 bytes per pixel with no alpha. IN_SAMPLE_INT decodes at a whole-number
     * downsampling factor, and EXIF parameters let rotated photos show upright. imageResId appears
     * only for an empty URI; loading and failure use the shared drawables.
     */
    public static DisplayImageOptions buildDefaultOptions(int imageResId) {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(imageResId).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.image_load_fail).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    /**
     * imageResId is shown for an empty URI, emptyResId while loading and errResId on failure. No
     * bitmap config is set here, unlike buildDefaultOptions.
     */
    public static DisplayImageOptions buildOptions(int imageResId, int emptyResId, int errResId) {
        return new DisplayImageOptions.Builder().showImageOnLoading(emptyResId).showImageForEmptyUri(imageResId)
                .showImageOnFail(errResId).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    public static DisplayImageOptions buildCircularOptions(int defaultImage) {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_loading).showImageForEmptyUri(defaultImage)
                .showImageOnFail(R.drawable.image_load_fail)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Scales each decoded bitmap by the screen height NetworkUtils reports
                        // divided by the bitmap's height. For example, 1920 over a bitmap 480
                        // pixels high gives a factor of 4.0.
                        return BitmapScaler.scale(bitmap, (float) NetworkUtils.getScreenHeight() / bitmap.getHeight());
                    }
                }).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * RoundedBitmapDisplayer draws the bitmap with its corners rounded by radius pixels.
     */
    public static DisplayImageOptions buildRoundedOptions(int imageResId, int emptyResId, int errResId, int radius) {
        return new DisplayImageOptions.Builder().showImageOnLoading(emptyResId).showImageForEmptyUri(imageResId)
                .showImageOnFail(errResId).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(radius)).build();
    }

    public static void display(String uri, ImageView imageView) {
        displayWithListener(uri, imageView, displayListener);
    }

    public static void displayWithListener(String uri, ImageView imageView, SimpleImageLoadingListener listener) {
        // An empty URI returns before ImageLoader is called, so the view keeps whatever it showed
        // and the listener never runs.
        if (StringUtils.isEmpty(uri)) {
            return;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading)
                .showImageOnFail(R.drawable.image_load_fail)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    /**
     * 显示本地图片
     */
    public static void displayFile(String imageFile, final ImageView imageView, int imageSize) {

        if (StringUtils.isEmpty(imageFile)) {
            return;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_load_fail)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // FILE.wrap turns the path into a file URI that ImageLoader accepts. No listener is
        // passed, so local images skip the fade-in and are not recorded.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageFile), imageView, options);
    }

    public static void displayDefaultPlaceholder(ImageView imageView, String url) {
        displayWithOptions(imageView, url, buildDefaultOptions(R.drawable.image_default));
    }

    public static void displayWithPlaceholder(ImageView imageView, String url, int placeholderRes) {
        // One resource serves as the empty-URI, loading and failure image.
        displayWithOptions(imageView, url, buildOptions(placeholderRes, placeholderRes, placeholderRes));
    }

    public static void displayWithOptions(ImageView imageView, String url, DisplayImageOptions options) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Every options-based display goes through the shared fading listener.
        ImageLoader.getInstance().displayImage(url, imageView, options, displayListener);
    }

    public static void displayRounded(ImageView imageView, String url, int radius, int placeholderRes) {
        displayWithOptions(imageView, url, buildRoundedOptions(placeholderRes, placeholderRes, placeholderRes, radius));
    }

    public static class FadeInDisplayListener extends SimpleImageLoadingListener {
        /**
         * The list is static and synchronized, so all listener instances share it and calls from
         * different threads are serialized. It gains one entry per URI that fades in and shrinks
         * only through the removal or clearing methods above.
         */
        public static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap ends the callback without recording the URI, so a later successful
            // load still fades in.
            if (loadedImage == null) {
                return;
            }
            ImageView displayImageView = (ImageView) view;
            // A URI already in the list is shown with no animation.
            boolean firstDisplay = !displayedUris.contains(imageUri);
            if (firstDisplay) {
                com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
                // Animates the view's alpha property from fully transparent to opaque over 300 ms.
                com.nineoldandroids.animation.ObjectAnimator alphaAnim = com.nineoldandroids.animation.ObjectAnimator.ofFloat(displayImageView, "alpha", 0f, 1f);
                animatorSet.playTogether(alphaAnim);
                animatorSet.setDuration(300L).start();
                // The URI is recorded once the animation starts, so only its first completion
                // fades.
                displayedUris.add(imageUri);
            }
        }
    }
}
