package com.welbenor.jeuler.wingymandroidnative;

/**
 * Limits shared by the data classes and the screens.
 */
public final class WingymConsts {

    public static final class DataRestrictions {
        /**
         * Custom exercise ids start here, above every built-in exercise id.
         */
        public static final long StartCustomExsIdFrom = 100000;

        /**
         * Stands for a record that has no id yet, so checks that exclude one record exclude none.
         */
        public static final long InvalidRecordId = -1;
    }
}
