/*
 * Builds bare Image models and holds the integer codes for colour filters.
 */
package com.lanlavo.algorithm.comm;

public class Comm {
    /**
     * Sets only size and type, and imgBytes stays null until the caller fills it. Being in the
     * same package lets it write the package-private type field.
     */
    public static Image initImgModel(int w, int h, int t) {
        Image model = new Image();
        model.width = w;
        model.height = h;
        model.type = t;
        return model;
    }

    /**
     * Nineteen codes, running from 0 to 18 with no gaps.
     */
    public static class FilterType {
        public static final int XIANMING = 0;
        public static final int XIANNUANSE = 1;
        public static final int XIANLENGSE = 2;
        public static final int FANCHASE = 3;
        public static final int FANCHALENGSE = 4;
        public static final int FANCHANUANSE = 5;
        public static final int FILTER1 = 6;
        public static final int FILTER2 = 7;
        public static final int HAIYANG = 8;
        public static final int HUPO = 9;
        public static final int SILILANKA = 10;
        public static final int TENGWAN = 11;
        public static final int ZIXIA = 12;
        public static final int FENNEN = 13;
        public static final int RENWUFILTER1 = 14;
        public static final int RENWUFILTER2 = 15;
        public static final int RENWUFILTER3 = 16;
        public static final int RENWUFILTER4 = 17;
        public static final int RENWUFILTER5 = 18;
    }


}
