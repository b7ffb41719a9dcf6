package org.ralrevel.android.lw.shockdomcalendar;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int blog_names=0x7f060001;
        public static final int blog_urls=0x7f060000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_512=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ico_market=0x7f020002;
    }
    public static final class id {
        public static final int settings_ib_market=0x7f070001;
        public static final int settings_ll_market=0x7f070000;
    }
    public static final class layout {
        public static final int preferences=0x7f030000;
    }
    public static final class string {
        public static final int app_description=0x7f050005;
        public static final int app_name=0x7f050004;
        public static final int calendarsquare_back=0x7f050013;
        public static final int calendarsquare_to_today=0x7f050014;
        public static final int market_link=0x7f050015;
        public static final int settings_cb_author_summary=0x7f05000c;
        public static final int settings_cb_author_summary_off=0x7f05000e;
        public static final int settings_cb_author_summary_on=0x7f05000d;
        public static final int settings_cb_author_title=0x7f05000b;
        public static final int settings_cb_list_summary=0x7f050010;
        public static final int settings_cb_list_summary_off=0x7f050012;
        public static final int settings_cb_list_summary_on=0x7f050011;
        public static final int settings_cb_list_title=0x7f05000f;
        public static final int settings_cb_square_summary=0x7f050008;
        public static final int settings_cb_square_summary_off=0x7f05000a;
        public static final int settings_cb_square_summary_on=0x7f050009;
        public static final int settings_cb_square_title=0x7f050007;
        public static final int settings_label=0x7f050006;
        public static final int shared_key_author=0x7f050003;
        public static final int shared_key_list=0x7f050002;
        public static final int shared_key_square=0x7f050001;
        public static final int shared_prefs_name=0x7f050000;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
