package com.google.android.gms.tagmanager.impl;

public final class R {

    public static final class string {
        public static final int tagmanager_preview_dialog_button;
        public static final int tagmanager_preview_dialog_message;
        public static final int tagmanager_preview_dialog_title;

        private string() {
        }

        static {
            tagmanager_preview_dialog_button = 2131952127;
            tagmanager_preview_dialog_message = 2131952128;
            tagmanager_preview_dialog_title = 2131952129;
        }
    }

    private R() {
    }
}
