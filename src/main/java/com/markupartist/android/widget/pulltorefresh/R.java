package com.markupartist.android.widget.pulltorefresh;

public final class R {
    public static final class drawable {
        public static final int ic_pulltorefresh_arrow = 2130837610;
        public static final int icon = 2130837611;
        public static final int pull_to_refresh_header_background = 2130837641;
    }
    public static final class id {
        public static final int pull_to_refresh_header = 2131361933;
        public static final int pull_to_refresh_image = 2131361935;
        public static final int pull_to_refresh_progress = 2131361934;
        public static final int pull_to_refresh_text = 2131361936;
        public static final int pull_to_refresh_updated_at = 2131361937;
    }
    public static final class layout {
        public static final int pull_to_refresh_header = 2130903066;
    }
    public static final class string {
        public static final int app_name = 2131165213;
        public static final int pull_to_refresh_pull_label = 2131165214;
        public static final int pull_to_refresh_refreshing_label = 2131165216;
        public static final int pull_to_refresh_release_label = 2131165215;
        public static final int pull_to_refresh_tap_label = 2131165217;
    }
}
