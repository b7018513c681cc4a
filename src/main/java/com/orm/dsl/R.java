package com.orm.dsl;

public final class R {

    public static final class anim {
    }

    public static final class attr {
    }

    public static final class color {
        public static final int transparent=0x7f050000;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int facebook = 0x7f020082;
        public static final int ic_launcher=0x7f02008b;
    }

    public static final class id {
        public static final int normal=0x7f090001;
        public static final int rating=0x7f090073;
        public static final int submit_button=0x7f090074;
    }

    public static final class integer {
    }

    public static final class layout {
        public static final int rate=0x7f030030;
    }

    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int fb_like = 0x7f070056;
        public static final int no=0x7f070026;
        public static final int ok=0x7f070020;
        public static final int yes=0x7f070025;
    }

    public static final class style {
    }

    public static final class styleable {
    }
}
