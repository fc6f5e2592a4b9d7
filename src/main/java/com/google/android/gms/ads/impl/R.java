package com.google.android.gms.ads.impl;

/**
 * Holds constant integer resource ids.
 */
public final class R {

    /**
     * The seven ids are consecutive values, assigned once in the static initializer.
     */
    public static final class string {

        public static final int s1;

        public static final int s2;

        public static final int s3;

        public static final int s4;

        public static final int s5;

        public static final int s6;

        public static final int s7;

        static {
            s1 = 2131623995;
            s2 = 2131623996;
            s3 = 2131623997;
            s4 = 2131623998;
            s5 = 2131623999;
            s6 = 2131624000;
            s7 = 2131624001;
        }
    }
}
