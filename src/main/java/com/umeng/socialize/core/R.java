package com.umeng.socialize.core;

public final class R
{
    private R()
    {
    }

    public static final class drawable
    {
        private drawable()
        {
            return;
        }
        public static final int umeng_socialize_back_icon = 2131165605;
        public static final int umeng_socialize_btn_bg = 2131165606;
        public static final int umeng_socialize_copy = 2131165607;
        public static final int umeng_socialize_copyurl = 2131165608;
        public static final int umeng_socialize_delete = 2131165609;
        public static final int umeng_socialize_edit_bg = 2131165610;
        public static final int umeng_socialize_menu_default = 2131165612;
        public static final int umeng_socialize_more = 2131165613;
        public static final int umeng_socialize_share_music = 2131165616;
        public static final int umeng_socialize_share_video = 2131165617;
        public static final int umeng_socialize_share_web = 2131165618;
    }

    public static final class layout
    {
        private layout()
        {
            return;
        }
        public static final int umeng_socialize_share = 2131427700;
        public static final int umeng_socialize_oauth_dialog = 2131427699;
        public static final int socialize_share_menu_item = 2131427672;
    }

    public static final class id
    {
        private id()
        {
            return;
        }

        public static final int umeng_socialize_titlebar = 2131231733;
        public static final int umeng_socialize_share_titlebar = 2131231731;
        public static final int umeng_del = 2131231723;
        public static final int umeng_web_title = 2131231735;
        public static final int umeng_socialize_share_word_num = 2131231732;
        public static final int umeng_share_icon = 2131231726;
        public static final int umeng_back = 2131231722;
        public static final int umeng_socialize_share_edittext = 2131231730;

        public static final int umeng_share_btn = 2131231725;
        public static final int progress_bar_parent = 2131231378;
        public static final int umeng_title = 2131231734;
        public static final int umeng_socialize_share_bottom_area = 2131231729;
        public static final int umeng_image_edge = 2131231724;
        public static final int webView = 2131231774;
        public static final int root = 2131231449;
        public static final int socialize_image_view = 2131231512;
        public static final int socialize_text_view = 2131231513;
        public static final int umeng_socialize_follow = 2131231727;
        public static final int umeng_socialize_follow_check = 2131231728;

    }


    public static final class string
    {
        public static final int umeng_socialize_sharetolinkin = 2131755177;
        public static final int umeng_socialize_sharetotencent = 2131755180;
        public static final int umeng_socialize_sharetosina = 2131755179;
        public static final int umeng_socialize_sharetodouban = 2131755176;
        public static final int app_name = 2131755035;
        private string()
        {
            return;
        }
        public static final int umeng_socialize_sharetorenren = 2131755178;
        public static final int umeng_socialize_sharetotwitter = 2131755181;
    }

    public static final class style
    {

        private style()
        {
            return;
        }
        public static final int umeng_socialize_popup_dialog = 2131821296;


        public static final int Theme_UMDefault = 2131821035;
    }

}
