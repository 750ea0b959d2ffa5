package nl.norlatec.wsp.app;

public final class R {
    private R() {}
    public static final class color {
        public static int ic_launcher_background = 2131099803;
        public static int notification_color = 2131100459;
        private color() {}
    }

    public static final class drawable {
        public static int notification_icon = 2131230982;
        public static int splash = 2131231014;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;
        private mipmap() {}
    }

    public static final class string {
        public static int Smooch_settings_beforeNotificationIntent = 2131820605;
        public static int Smooch_startOfConversation = 2131820621;
        public static int Smooch_welcome = 2131820626;
        public static int app_name = 2131820656;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820675;
        public static int custom_url_scheme = 2131820695;
        public static int default_web_client_id = 2131820697;
        public static int gcm_defaultSenderId = 2131820711;
        public static int google_api_key = 2131820715;
        public static int google_app_id = 2131820716;
        public static int google_crash_reporting_api_key = 2131820717;
        public static int google_storage_bucket = 2131820718;
        public static int ionic_app_id = 2131820721;
        public static int ionic_channel_name = 2131820722;
        public static int ionic_max_versions = 2131820723;
        public static int ionic_min_background_duration = 2131820724;
        public static int ionic_update_api = 2131820725;
        public static int ionic_update_method = 2131820726;
        public static int package_name = 2131820829;
        public static int project_id = 2131820835;
        public static int title_activity_main = 2131820843;
        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_NoActionBar = 2131886092;
        public static int AppTheme_NoActionBarLaunch = 2131886093;
        private style() {}
    }

    public static final class xml {
        public static int config = 2132017152;
        public static int file_paths = 2132017154;
        private xml() {}
    }
}
