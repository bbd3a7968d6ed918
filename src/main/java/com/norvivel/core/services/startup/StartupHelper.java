/*
 * Initialises the global image loader with its default configuration for the given context.
 */
package com.norvivel.core.services.startup;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up what the app needs before its pages show: the image loader.
 */
public class StartupHelper {

    public static void initialize(Context context) {
        // Checked first, so repeated calls, such as a second initData, leave the existing
        // configuration in place.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }
}
