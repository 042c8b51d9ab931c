package com.cytetra.apprater;

public final class R {

    public static final class color {
        public static final int bg_default = 2131427338;
        public static final int black = 2131427339;
        public static final int gray_light = 2131427373;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230738;
        public static final int activity_vertical_margin = 2131230739;
        public static final int icon_margin_top = 2131230732;
        public static final int margin_btn = 2131230740;
        public static final int minHeight_fragment = 2131230733;
        public static final int padding_icon_cham_than = 2131230734;
        public static final int padding_left_btn = 2131230735;
        public static final int padding_top_show_note = 2131230741;
        public static final int pading_gridview = 2131230742;
        public static final int pading_title = 2131230743;
        public static final int pading_top_icon = 2131230744;
        public static final int text_size_note = 2131230745;
        public static final int text_size_tilte = 2131230746;
        public static final int width_fragment = 2131230736;
        public static final int width_icon = 2131230737;
        public static final int with_btn = 2131230747;
        public static final int with_height_icon = 2131230748;
    }

    public static final class drawable {
        public static final int default_app = 2130837638;
        public static final int rate_star_big_half = 2130837647;
        public static final int rate_star_big_off = 2130837648;
        public static final int rate_star_big_on = 2130837649;
        public static final int ratingbar = 2130837650;
    }

    public static final class id {
        public static final int btn_container = 2131493002;
        public static final int btn_later_yes = 2131493021;
        public static final int btn_no = 2131493004;
        public static final int btn_rate_no = 2131493020;
        public static final int btn_yes = 2131493003;
        public static final int fragmentdialog = 2131492996;
        public static final int gridview = 2131492999;
        public static final int icon_more_app = 2131493037;
        public static final int id_set_itemmodel = 2131492871;
        public static final int id_setvewholder = 2131492874;
        public static final int line1 = 2131493000;
        public static final int line2 = 2131492998;
        public static final int ratingBar = 2131493019;
        public static final int ratingBarContainer = 2131493018;
        public static final int title_more_app = 2131493038;
        public static final int tv_note_more_app = 2131492997;
        public static final int tv_show_note = 2131493001;
    }

    public static final class layout {
        public static final int fragment_dialog = 2130968608;
        public static final int ratingbar = 2130968618;
        public static final int signle_more_app = 2130968625;
    }

    public static final class string {
        public static final int app_name = 2131165225;
        public static final int cancel_message = 2131165252;
        public static final int dialog_title = 2131165278;
        public static final int emty = 2131165280;
        public static final int later = 2131165253;
        public static final int no = 2131165254;
        public static final int no_thanks = 2131165255;
        public static final int rate = 2131165256;
        public static final int rate_message = 2131165281;
        public static final int rate_small = 2131165257;
        public static final int thanks_for_use = 2131165260;
        public static final int yes = 2131165258;
        public static final int note_more_app = 2131165259;
    }

    public static final class style {
        public static final int myRatingBar = 2131296590;
    }
}
