package com.norvivel.core;

import com.norvivel.eqpro.R;

/**
 * Resource ids the core classes use, under their own names, aliased onto the app's R.
 */
public final class CoreR {

    private CoreR() {
    }

    public static final class StringIds {
        public static final int default_title = R.string.default_title;
        public static final int loading_message = R.string.loading_message;
        public static final int positiveButton = R.string.positive_button;
        public static final int secondaryNegativeButton = R.string.secondary_negative_button;
        public static final int negativeButton = R.string.negative_button;
        public static final int ok = R.string.ok;
        public static final int cancel = R.string.cancel;
        public static final int noData = R.string.no_data;
        public static final int loadError = R.string.load_error;
        public static final int noNetwork = R.string.no_network;
        public static final int noDataIcon = R.string.no_data_icon;
        public static final int altNoDataIcon = R.string.alt_no_data_icon;
        public static final int currentLanguage = R.string.current_language;
        public static final int magMicro = R.string.mag_micro;
        public static final int magMinor = R.string.mag_minor;
        public static final int magLight = R.string.mag_light;
        public static final int magModerate = R.string.mag_moderate;
        public static final int magStrong = R.string.mag_strong;
        public static final int magMajor = R.string.mag_major;
        public static final int magGreat = R.string.mag_great;
        public static final int shareFormat = R.string.share_format;
        public static final int shareHistoryFormat = R.string.share_history_format;
        public static final int shareMoreFormat = R.string.share_more_format;
        public static final int upgradeDownloadFailed = R.string.upgrade_download_failed;
        public static final int upgradeDownloadSuccess = R.string.upgrade_download_success;
        /** A PendingIntent request code, not a resource. */
        public static final int upgradeRequestCode = 0;
    }

    public static final class Id {
        public static final int toolbar = R.id.toolbar;
        public static final int toast_text = R.id.toast_text;
        public static final int toast_icon = R.id.toast_icon;
        public static final int errorImage = R.id.error_image;
        public static final int errorMessage = R.id.error_message;
        public static final int contentLayout = R.id.content_layout;
        public static final int retryButton = R.id.retry_button;
        public static final int progressWheel = R.id.progress_wheel;
        public static final int upgradeProgressLayout = R.id.upgrade_progress_layout;
        public static final int upgradeProgressBar = R.id.upgrade_progress_bar;
        public static final int upgradeProgressText = R.id.upgrade_progress_text;
    }

    public static final class Layout {
        public static final int toast_view = R.layout.toast_view;
        public static final int emptyLayout = R.layout.layout_empty;
        public static final int upgradeNotification = R.layout.notification_upgrade;
    }

    public static final class ImageResources {
        public static final int image_selected = R.drawable.image_selected;
        public static final int image_unselected = R.drawable.image_unselected;
        public static final int image_loading = R.drawable.image_loading;
        public static final int image_load_fail = R.drawable.image_load_fail;
        public static final int image_default = R.drawable.image_default;
        public static final int noDataImage = R.drawable.no_data_image;
        public static final int loadErrorImage = R.drawable.load_error_image;
        public static final int noNetworkImage = R.drawable.no_network_image;
        public static final int loadingIcon = R.drawable.loading_icon;
        public static final int iconMinor = R.drawable.icon_minor;
        public static final int iconLight = R.drawable.icon_light;
        public static final int iconModerate = R.drawable.icon_moderate;
        public static final int iconStrong = R.drawable.icon_strong;
        public static final int iconMajor = R.drawable.icon_major;
        public static final int iconGreat = R.drawable.icon_great;
        public static final int markerMinor = R.drawable.marker_minor;
        public static final int markerLight = R.drawable.marker_light;
        public static final int markerModerate = R.drawable.marker_moderate;
        public static final int markerStrong = R.drawable.marker_strong;
        public static final int markerMajor = R.drawable.marker_major;
        public static final int markerGreat = R.drawable.marker_great;
        public static final int markerOutOfRange = R.drawable.marker_out_of_range;
        public static final int markerPlain = R.drawable.marker_plain;
        public static final int upgradeNotificationIcon = R.drawable.ic_launcher;
    }

    public static final class Color {
        public static final int emptyBackground = R.color.empty_background;
    }

    public static final class ArrayIds {
        /** Type codes, parallel to eqTypeTexts. */
        public static final int eqTypes = R.array.type_list_value_preference;
        public static final int eqTypeTexts = R.array.type_list_preference;
    }

    public static final class dimen {
        public static final int folder_cover_size = R.dimen.folder_cover_size;
    }

    public static final class layout {
        public static final int list_item_folder = R.layout.list_item_folder;
        public static final int list_item_camera = R.layout.list_item_camera;
        public static final int list_item_image = R.layout.list_item_image;
        public static final int guideItem = R.layout.item_guide;
    }

    public static final class id {
        public static final int folder_cover = R.id.folder_cover;
        public static final int folder_name = R.id.folder_name;
        public static final int folder_size = R.id.folder_size;
        public static final int folder_indicator = R.id.folder_indicator;
        public static final int image_thumb = R.id.image_thumb;
        public static final int image_check = R.id.image_check;
        public static final int image_mask = R.id.image_mask;
        public static final int guideImage = R.id.guide_image;
        public static final int jumpButton = R.id.jump_button;
    }
}
