/*
 * Carries filter settings (texture mode, thickness, shadow and highlight levels, print width and
 * two background images) through getters and setters.
 */
package com.lanlavo.algorithm.m;

import com.lanlavo.algorithm.comm.Image;

import java.io.Serializable;

public class MmFilter_Para implements Serializable {
    int iTextureType;//纹理模式
    /**
     * Defaults are thickness 0, shadow and highlight 128 and print width 576, and the texture type
     * starts at 0.
     */
    int iThickness = 0;
    int iShadow = 128;//阴影
    int iHighlight = 128;//高光
    /**
     * msg has no accessor, so only code in this package can read or change it.
     */
    String msg = "AAAA";
    int iPrintW = 576;
    Image pBG1;
    Image pBG2;

    public int getiShadow() {
        return iShadow;
    }

    public void setiShadow(int iShadow) {
        this.iShadow = iShadow;
    }

    public int getiHighlight() {
        return iHighlight;
    }

    public void setiHighlight(int iHighlight) {
        this.iHighlight = iHighlight;
    }

    public int getiTextureType() {
        return iTextureType;
    }

    public void setiTextureType(int iTextureType) {
        this.iTextureType = iTextureType;
    }

    public int getiThickness() {
        return iThickness;
    }

    public void setiThickness(int iThickness) {
        this.iThickness = iThickness;
    }

    public int getiPrintW() {
        return iPrintW;
    }

    public void setiPrintW(int iPrintW) {
        this.iPrintW = iPrintW;
    }

    public Image getpBG1() {
        return pBG1;
    }

    /**
     * Stores the reference, so later changes to that Image are seen through this object.
     */
    public void setpBG1(Image pBG1) {
        this.pBG1 = pBG1;
    }

    public Image getpBG2() {
        return pBG2;
    }

    public void setpBG2(Image pBG2) {
        this.pBG2 = pBG2;
    }

}
