/*
 * Scan mode codes 0 to 4, equal to the MMJImgAlgModel.SCAN_TYPE values.
 */
package com.lanlavo.algorithm.m;

public interface SCANFILTERTYPE {
    int BRIGHTENUP = 0;
    int ENHANCESHARPEN = 1;
    int BLACKWHITEMODE = 2;
    int GRAYMODEL = 3;
    int SAVEINK = 4;
}
