package com.dravivan.sdklib;

/**
 * <p>
 * Summary: 资源ID引用。
 */
public final class R {
    public static final class drawable {
        public static final int hms_cancel = 2130837894;
    }

    public static final class layout {
        public static final int hms_download_progress = 2130903488;
    }

    public static final class array {
        public static final int function_points = 2131296285;

        public static final int module_configs = 2131296291;
    }

    public static final class string {
        public static final int hms_abort = 2131230741;

        public static final int hms_abort_message = 2131230742;

        public static final int hms_bindfaildlg_message = 2131230743;

        public static final int hms_bindfaildlg_title = 2131231731;

        public static final int hms_cancel = 2131230744;

        public static final int hms_check_failure = 2131230745;

        public static final int hms_check_no_update = 2131230746;

        public static final int hms_checking = 2131230747;

        public static final int hms_confirm = 2131230748;

        public static final int hms_download_failure = 2131230749;

        public static final int hms_download_no_space = 2131230750;

        public static final int hms_download_retry = 2131230751;

        public static final int hms_downloading = 2131230752;

        public static final int hms_downloading_new = 2131230753;

        public static final int hms_install = 2131230754;

        public static final int hms_install_message = 2131230755;

        public static final int hms_retry = 2131230756;

        public static final int hms_update = 2131230757;

        public static final int hms_update_message = 2131230758;

        public static final int hms_update_message_new = 2131230759;

        public static final int hms_update_title = 2131230760;
    }

    public static final class id {
        public static final int download_info_progress = 2131690825;

        public static final int hms_message_text = 2131690822;

        public static final int hms_progress_bar = 2131690824;

        public static final int hms_progress_text = 2131690823;
    }
}
