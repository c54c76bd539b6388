/*
 * Robolectric tests for MMJImgAlgCore, which works in place on an MMJImgAlgModel built from a
 * bitmap and reports an MMJ_ERROR_CODE. model paints inclusive red blocks on white, and pixel
 * reads back the model's current bitmap, so each test runs an algorithm and then checks the model.
 * The tests cover printer binarization and the byte data taken from it, rejection of out-of-range
 * levels, edge finding with perspective crop, cutting text at blank rows, scan filters on an
 * immutable source, and the grey, text and threshold filters.
 */
package com.lanlavo.algorithm.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanlavo.algorithm.m.MMJImgAlgModel;
import com.lanlavo.algorithm.m.MMJImgAlgModel.MMJ_ERROR_CODE;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMJImgAlgCoreTest {
    static final int RED = Color.rgb(200, 30, 30);

    /** A model of a white w x h bitmap with red blocks, each {x0, y0, x1, y1} inclusive. */
    static MMJImgAlgModel model(int w, int h, int[]... blocks) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int[] b : blocks) {
            for (int y = b[1]; y <= b[3]; y++) {
                for (int x = b[0]; x <= b[2]; x++) {
                    bmp.setPixel(x, y, RED);
                }
            }
        }
        return MMJImgAlgModel.initModelByBitmap(bmp);
    }

    /**
     * Reads getOriginBitmap, so after an in-place algorithm it shows the result rather than the
     * input.
     */
    static int pixel(MMJImgAlgModel m, int x, int y) {
        return m.getOriginBitmap().getPixel(x, y);
    }

    @Test
    public void printerBinarizationAndItsData() {
        MMJImgAlgModel m = model(10, 4, new int[] {0, 0, 3, 3});
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.printerImgBin(m, null, 1, 0));
        assertEquals(Color.BLACK, pixel(m, 1, 1));
        assertEquals(Color.WHITE, pixel(m, 8, 1));

        // One bit per pixel, with each 10-pixel row rounded up to 2 bytes, gives 2 × 4 = 8 bytes.
        // The black columns 0–3 set the four high bits of byte 0 (0xF0), and columns 8–9 in byte 1
        // stay 0.
        byte[] data = MMJImgAlgCore.printerImgBinData(model(10, 4, new int[] {0, 0, 3, 3}), null, 1, 0, 0);
        assertEquals(2 * 4, data.length);
        assertEquals((byte) 0xF0, data[0]);
        assertEquals(0, data[1]);
        // Mode 0 gives one byte per pixel (40) and mode 1 gives R, G and B per pixel (120, red as
        // 200, 30, 30); mode 2 gives null.
        assertEquals(10 * 4, MMJImgAlgCore.getImgBinData(m, 0).length);
        assertEquals(10 * 4 * 3, MMJImgAlgCore.getImgBinData(m, 1).length);
        byte[] rgb = MMJImgAlgCore.getImgBinData(model(1, 1, new int[] {0, 0, 0, 0}), 1);
        assertArrayEquals(new byte[] {(byte) 200, 30, 30}, Arrays.copyOf(rgb, 3));
        assertNull(MMJImgAlgCore.getImgBinData(m, 2));
    }

    @Test
    public void levelsOutOfRangeAreRefused() {
        MMJImgAlgModel m = model(4, 4);
        // Level 3 for printing, 5 for textAdjust, 10 for effects and 7 for scan filter are all
        // refused. textAdjust also stores the code in the model's resultCode.
        assertEquals(MMJ_ERROR_CODE.MMJ_PARAMETER, MMJImgAlgCore.printerImgBin(m, null, 3, 0));
        assertEquals(MMJ_ERROR_CODE.MMJ_PARAMETER, MMJImgAlgCore.textAdjust(m, 20, 5));
        assertEquals(MMJ_ERROR_CODE.MMJ_PARAMETER, m.resultCode);
        assertEquals(MMJ_ERROR_CODE.MMJ_PARAMETER, MMJImgAlgCore.imgSpecialEffectsFilter(m, 10));
        assertEquals(MMJ_ERROR_CODE.MMJ_PARAMETER, MMJImgAlgCore.getScanFilterImg(m, 7));
        // getPerspectiveImg2 refuses null corner points.
        assertEquals(MMJ_ERROR_CODE.MMJ_PARAMETER, MMJImgAlgCore.getPerspectiveImg2(m, null));
        assertNull(MMJImgAlgModel.initModelByBitmap(null));
    }

    @Test
    public void edgesAndPerspectiveCropTheModel() {
        MMJImgAlgModel m = model(10, 10, new int[] {2, 3, 5, 7});
        int[][] points = MMJImgAlgCore.getSuctionSidePointByLsd(m);
        // Corners come in the same clockwise order as ImageUtilV1.imgSides, from the block
        // (2,3)–(5,7).
        assertArrayEquals(new int[][] {{2, 3}, {5, 3}, {5, 7}, {2, 7}}, points);
        // The crop replaces the model's bitmap and width, giving the inclusive box of 4×5 with red
        // at its origin.
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.getPerspectiveImg(m, points));
        assertEquals(4, m.width);
        assertEquals(5, m.getOriginBitmap().getHeight());
        assertEquals(RED, pixel(m, 0, 0));
    }

    @Test
    public void textIsCutAtBlankRows() {
        // Red bands on rows 1–2 and 5–8, with blank rows 0, 3–4 and 9.
        MMJImgAlgModel m = model(6, 10, new int[] {0, 1, 5, 2}, new int[] {0, 5, 5, 8});
        // With a limit of 6 rows, the cut points come back as 4 and then the full height 10.
        assertArrayEquals(new int[] {4, 10}, MMJImgAlgCore.getFitHeightForPoints(m, 6));
        // The two text bands are 2 and 4 rows high.
        assertArrayEquals(new int[] {2, 4}, MMJImgAlgCore.getMaxCutHeightForTextImg(m));
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.getFitHeightImgForTextImg(m, 6));
        // The fitted cut leaves the model 4 rows high.
        assertEquals(4, m.height);
    }

    @Test
    public void scanFilterAndAdjustWorkOnACopyOfAnImmutableBitmap() {
        // A bitmap made from an int array is immutable, so the filter has to replace the model's
        // bitmap and leave source red.
        Bitmap source = Bitmap.createBitmap(new int[] {RED, RED, RED, RED}, 2, 2, Bitmap.Config.ARGB_8888);
        MMJImgAlgModel m = MMJImgAlgModel.initModelByBitmap(source);
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.getScanFilterImg(m, 3));
        assertNotSame(source, m.getOriginBitmap());
        assertEquals(RED, source.getPixel(0, 0));
        int grey = pixel(m, 0, 0);
        assertEquals(Color.red(grey), Color.blue(grey));

        // In MMJImgAlgCore the brightness step is the third argument here, and it adds 20 to the
        // grey channel.
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.setScanImgAdjust(m, 0, 20, 0));
        assertEquals(Color.red(grey) + 20, Color.red(pixel(m, 0, 0)));
    }

    @Test
    public void textAdjustAndPrintByFont() {
        // A vertical bar gives 1 and a blank page gives 0.
        assertEquals(1, MMJImgAlgCore.isToPrintByFont(model(8, 8, new int[] {3, 0, 4, 7}), 'Q'));
        assertEquals(0, MMJImgAlgCore.isToPrintByFont(model(8, 8), 'Q'));
        MMJImgAlgModel m = model(8, 8, new int[] {0, 0, 3, 3});
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.textAdjust(m, 20, 1));
        assertEquals(Color.BLACK, pixel(m, 1, 1));
        assertEquals(Color.WHITE, pixel(m, 6, 6));
    }

    @Test
    public void greyEffectsTextFiltersAndThresholds() {
        MMJImgAlgModel grey = model(4, 4, new int[] {0, 0, 3, 3});
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.imgGrayFilter(grey, 10));
        assertEquals(Color.red(pixel(grey, 1, 1)), Color.green(pixel(grey, 1, 1)));

        MMJImgAlgModel inverted = model(4, 4);
        // Effect 2 turns plain white into black.
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.imgSpecialEffectsFilter(inverted, 2));
        assertEquals(Color.BLACK, pixel(inverted, 0, 0));

        MMJImgAlgModel text = model(8, 8, new int[] {0, 0, 3, 3});
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.imgTextFilter(text, 1));
        assertEquals(Color.BLACK, pixel(text, 1, 1));

        MMJImgAlgModel grown = model(8, 8, new int[] {0, 0, 3, 3});
        // The block's right edge at column 3 grows by one pixel to column 4, and column 5 stays
        // white.
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.threshold(grown, 2, 1, 0));
        assertEquals(Color.BLACK, pixel(grown, 4, 0));
        assertEquals(Color.WHITE, pixel(grown, 5, 0));

        MMJImgAlgModel binary = model(8, 8, new int[] {0, 0, 3, 3});
        assertEquals(MMJ_ERROR_CODE.MMJ_SUCCESS, MMJImgAlgCore.textBinary(binary, 128));
        assertTrue(pixel(binary, 1, 1) == Color.BLACK && pixel(binary, 6, 6) == Color.WHITE);
    }
}
