package com.taltavik.riextensions;

import com.taltavik.virtuallifeinteractive.R;

/**
 * The Android resources (src/main/res) the extensions' dialogs and notifications use.
 */
public final class AppResources {

    public static final class layout {
        public static final int layout_dialog_box = R.layout.layout_dialog_box;
        public static final int layout_button = R.layout.layout_button;
        public static final int layout_progres_dialog_box = R.layout.layout_progres_dialog_box;
    }

    public static final class id {
        public static final int title = R.id.title;
        public static final int message = R.id.message;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int progress = R.id.progress;
        public static final int progress_bar = R.id.progress_bar;
    }

    public static final class bool {
        public static final int isDeviceLarge = R.bool.isDeviceLarge;
    }

    public static final class anim {
        public static final int anim_button = R.anim.anim_button;
    }

    public static final class raw {
        public static final int button_click = R.raw.button_click;
    }

    public static final class Drawable {
        public static final int notification_icon = R.drawable.notification_icon;
        public static final int ic_launcher = R.drawable.ic_launcher;
    }
}
