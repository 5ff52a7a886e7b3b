package com.talromex.hytest;

public final class R {
    private R() {}

    public static final class drawable {
        public static int qk_game_load01 = 2130968588;
        public static int qk_game_load02 = 2130968589;
        public static int qk_game_load03 = 2130968590;
        public static int qk_game_load04 = 2130968591;
        public static int qk_game_load05 = 2130968592;
        public static int qk_game_load06 = 2130968593;
        public static int qk_game_load07 = 2130968594;
        public static int qk_game_load08 = 2130968595;
        public static int qk_game_loadbg = 2130968596;
        public static int qk_game_loading = 2130968597;

        private drawable() {}
    }

    public static final class id {
        public static int qk_img_loading = 2131034182;

        private id() {}
    }

    public static final class layout {
        public static int qk_game_view_loading = 2131165200;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131296256;

        private string() {}
    }

    public static final class style {
        public static int qk_game_style_loading = 2131361805;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131492864;

        private xml() {}
    }
}
