package com.brasafen.plugins.flurry;

public final class R {
    public static final class layout {
        public static final int splash_full_screen = 0x7f030036;
        public static final int splash_full_screen_horizontal = 0x7f030037;
        public static final int splash_screen = 0x7f030038;
        public static final int splash_screen_horizontal = 0x7f030039;
    }
    public static final class id {
        public static final int splash = 0x7f0a0089;
        public static final int splash_img_1 = 0x7f0a008b;
        public static final int splash_img_full = 0x7f0a008a;
    }
}
