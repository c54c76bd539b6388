/*
 * Filter codes 0 to 15. They differ from the matching MMJImgAlgModel codes, for example BLACKWHITE
 * is 8 here but MMJ_BLACKWHITE is 0, so the two sets are not interchangeable.
 */
package com.lanlavo.algorithm.m;

public interface GRAYFILTERTYPE {
    int TEXTFILTER = 0;
    int REVERSEDTEXTFILTER = 1;
    int KATONG = 2;
    int LINEDRAFT = 3;
    int SHADOW = 4;
    int BWPENCIL = 5;
    int COLORPENCIL = 6;
    int WHITEBACKGROUND = 7;
    int BLACKWHITE = 8;
    int HARDIMAGE = 9;
    int MEDIUMGRAY = 10;
    int QUIETLYELEGANT = 11;
    int FINEGRAIN = 12;
    int ACUTANCE = 13;
    int GRANULE = 14;
    int ARRANGEMENT = 15;
}
