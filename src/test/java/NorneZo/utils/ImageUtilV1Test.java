/*
 * Robolectric tests that pin down what ImageUtilV1's image tools return on small synthetic
 * bitmaps. Most inputs come from picture, a white canvas with one inclusive red block, or plain, a
 * single flat colour, so a test can probe one pixel inside the block and one outside it. The tests
 * cover grey and binary conversion, strip cutting, edge finding and cropping, filters, rotation
 * and scaling, drawing a view, and saving or decoding files. Some also check ProcessApi and the
 * handling of a recycled bitmap.
 */
package NorneZo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanlavo.algorithm.m.ImgStructModel;
import com.lanlavo.algorithm.m.MmFilter_Para;
import com.lanlavo.algorithm.utils.ImgUtil;
import com.lanlavo.sdk.client.ProcessApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilV1Test {
    /**
     * Not grey and well off both thresholds used below, so a pixel's colour alone shows whether a
     * tool changed it.
     */
    static final int RED = Color.rgb(200, 30, 30);

    /** A white w x h bitmap with a red block from (x0, y0) to (x1, y1), inclusive. */
    static Bitmap picture(int w, int h, int x0, int y0, int x1, int y1) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                bmp.setPixel(x, y, RED);
            }
        }
        return bmp;
    }

    static Bitmap plain(int w, int h, int color) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    static boolean isGrey(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    static void assertBlackAndWhite(Bitmap bmp, int darkX, int darkY, int lightX, int lightY) {
        assertEquals(Color.BLACK, bmp.getPixel(darkX, darkY));
        assertEquals(Color.WHITE, bmp.getPixel(lightX, lightY));
    }

    @Test
    public void greyTurnsColourGreyWithinTheRegion() {
        // A full-size block is used so that a pixel at (3,3) tests the colour path rather than the
        // white background.
        assertTrue(isGrey(ImageUtilV1.convertToGrayBmp(picture(8, 8, 0, 0, 7, 7)).getPixel(3, 3)));

        // The region is given by two corner points; (6,6) lies outside {0,0}..{3,3}, so it must
        // keep the original red.
        Bitmap part = ImageUtilV1.convertToGrayBmp(picture(8, 8, 0, 0, 7, 7), new int[][] {{0, 0}, {3, 3}});
        assertTrue(isGrey(part.getPixel(1, 1)));
        assertEquals(RED, part.getPixel(6, 6));
        // The weights 0.299 R, 0.587 G and 0.114 B, with the bytes in the host's own order.
        assertEquals(Color.rgb(76, 76, 76), ImageUtilV1.convertToGrayBmp(plain(2, 2, Color.RED)).getPixel(0, 0));
        // 0.114 × 255 ≈ 29.07, which truncates to 29 on every channel.
        assertEquals(Color.rgb(29, 29, 29), ImageUtilV1.convertToGrayBmp(plain(2, 2, Color.BLUE)).getPixel(0, 0));
    }

    @Test
    public void binaryAndThresholdGiveBlackAndWhite() {
        // Each case has the 4×4 block in the top-left corner: (1,1) is inside it and (6,6) is on
        // white background. THRESH_BINARY_INV swaps which of the two comes out black.
        assertBlackAndWhite(ImageUtilV1.convertToBinary(picture(8, 8, 0, 0, 3, 3), 0f), 1, 1, 6, 6);
        assertBlackAndWhite(ImageUtilV1.threshold(picture(8, 8, 0, 0, 3, 3), 100, ImgUtil.THRESH_BINARY), 1, 1, 6, 6);
        assertBlackAndWhite(ImageUtilV1.threshold(picture(8, 8, 0, 0, 3, 3), 100, ImgUtil.THRESH_BINARY_INV), 6, 6, 1, 1);
    }

    @Test
    public void textIsCutInStrips() {
        // Strips of height 4 over 10 rows give 4, 4 and 2, so three strips with a last one 2 high
        // and the full width of 8.
        ImgStructModel[] rows = ImageUtilV1.getFitHeightImgForTextImgs(picture(8, 10, 0, 0, 7, 1), 4);
        assertEquals(3, rows.length);
        assertEquals(2, rows[2].getiHeight());
        assertEquals(8, rows[2].getiWidth());
        // Strips of width 3 over 8 columns give 3, 3 and 2, each keeping the full height of 10.
        ImgStructModel[] columns = ImageUtilV1.getFitWidthImgForTextImgs(picture(8, 10, 0, 0, 7, 1), 3);
        assertEquals(3, columns.length);
        assertEquals(10, columns[0].getiHeight());

        // The test variants return only the first strip, which here starts on the red rows.
        Bitmap first = ImageUtilV1.getFitHeightImgForTextImgTest(picture(8, 10, 0, 0, 7, 1), 4);
        assertEquals(4, first.getHeight());
        assertEquals(RED, first.getPixel(0, 0));
        assertEquals(3, ImageUtilV1.getFitWidthImgForTextImgTest(picture(8, 10, 0, 0, 7, 1), 3).getWidth());
    }

    @Test
    public void edgesAreFoundAndCropKeepsTheirBox() {
        // Corners come clockwise from top-left: {x0,y0}, {x1,y0}, {x1,y1}, {x0,y1} of the block
        // from (2,3) to (5,7).
        int[][] sides = ImageUtilV1.imgSides(picture(10, 10, 2, 3, 5, 7));
        assertArrayEquals(new int[][] {{2, 3}, {5, 3}, {5, 7}, {2, 7}}, sides);

        Bitmap crop = ImageUtilV1.crop(picture(10, 10, 2, 3, 5, 7), sides);
        // The box is inclusive: 5−2+1 = 4 wide and 7−3+1 = 5 high, with (3,4) being its
        // bottom-right pixel.
        assertEquals(4, crop.getWidth());
        assertEquals(5, crop.getHeight());
        assertEquals(RED, crop.getPixel(3, 4));
        Bitmap crop2 = ImageUtilV1.crop2(picture(10, 10, 2, 3, 5, 7), sides);
        assertEquals(4, crop2.getWidth());
        assertEquals(RED, crop2.getPixel(0, 0));
    }

    @Test
    public void filtersChangeThePixels() {
        int grey = Color.rgb(100, 100, 100);
        // Grey 100 with a second argument of 20 comes back as 120 on each channel.
        assertEquals(Color.rgb(120, 120, 120), ImageUtilV1.filterBmp(plain(4, 4, grey), 0, 20).getPixel(1, 1));
        assertTrue(Color.red(ImageUtilV1.getPicMMFilter(plain(4, 4, grey), 0, new MmFilter_Para()).getPixel(1, 1)) > 100);
        assertEquals(Color.rgb(85, 85, 85), ImageUtilV1.getPicKaTong(plain(8, 8, grey)).getPixel(2, 2));
        // A flat image has no edges, so the line draft is white and keeps the input width.
        Bitmap draft = ImageUtilV1.getPicLineDraft(plain(8, 8, grey));
        assertEquals(8, draft.getWidth());
        assertEquals(Color.WHITE, draft.getPixel(2, 2));
    }

    @Test
    public void scanFiltersAndTextFilters() {
        // copy(…, false) makes the input immutable, so the filter has to work without writing into
        // it.
        Bitmap immutable = plain(4, 4, RED).copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(Color.rgb(80, 80, 80), ImageUtilV1.getScanFilterImg2(immutable, 3).getPixel(1, 1));
        assertBlackAndWhite(ImageUtilV1.getScanFilterImg3(picture(8, 8, 0, 0, 3, 3), 128), 1, 1, 6, 6);
        // In this overload the last argument is the one that raises 100 to 120.
        Bitmap adjusted = ImageUtilV1.setScanImgAdjust(plain(4, 4, Color.rgb(100, 100, 100)), 3, 0, 20);
        assertEquals(Color.rgb(120, 120, 120), adjusted.getPixel(0, 0));
        assertBlackAndWhite(ImageUtilV1.getTextBinaryFilter(picture(8, 8, 0, 0, 3, 3), 0), 1, 1, 6, 6);
        // A vertical bar (columns 4–5, all rows) gives 90; a horizontal one (rows 4–5) gives 0.
        assertEquals(90, ImageUtilV1.getTextDirection(picture(10, 10, 4, 0, 5, 9)));
        assertEquals(0, ImageUtilV1.getTextDirection(picture(10, 10, 0, 4, 9, 5)));
    }

    @Test
    public void colourToolsAdjustAndDecolour() {
        assertTrue(isGrey(ImageUtilV1.decolor(plain(4, 4, RED), ImageUtilV1.DeColor.DE_COLOR, 0).getPixel(1, 1)));
        Bitmap lighter = ImageUtilV1.imgAdjust(plain(4, 4, Color.rgb(100, 100, 100)), 0, 30, 0, 0, 0);
        assertEquals(Color.rgb(130, 130, 130), lighter.getPixel(1, 1));
        // Removing red with a strength of 20 turns pure red into white.
        assertEquals(Color.WHITE, ImageUtilV1.imgAdjust(plain(2, 2, Color.RED), 0, 0, 0, ImageUtilV1.DeColor.DE_RED, 20).getPixel(0, 0));
        // Input alpha of 80 comes back fully opaque, 255.
        assertEquals(255, Color.alpha(ImageUtilV1.convertToColorBmp(plain(2, 2, Color.argb(80, 0, 0, 0))).getPixel(0, 0)));
        // Four bytes per pixel: 2 × 2 × 4 = 16.
        assertEquals(2 * 2 * 4, ImageUtilV1.convertToColorBmpBytes(plain(2, 2, RED)).length);
    }

    @Test
    public void textSuitabilityAndNativeData() {
        // A blank page gives 0, a vertical bar gives 1 and a horizontal bar gives 2.
        assertEquals(0, ImageUtilV1.isTextSuitablePrint(plain(8, 8, Color.WHITE), 'Q'));
        assertEquals(1, ImageUtilV1.isTextSuitablePrint(picture(8, 8, 3, 0, 4, 7), 'Q'));
        assertEquals(2, ImageUtilV1.isTextSuitablePrint(picture(8, 8, 0, 3, 7, 4), 'Q'));
        // One byte per pixel: 6 × 4 = 24.
        assertEquals(6 * 4, ImageUtilV1.getVariMarkData(plain(6, 4, RED), 1f).length);
        // A factor of 0.5 scales grey 100 down to 50.
        assertEquals(Color.rgb(50, 50, 50), ImageUtilV1.testNativeBitmap(plain(4, 4, Color.rgb(100, 100, 100)), 0.5f).getPixel(1, 1));
    }

    @Test
    public void nativeToolsRefuseARecycledBitmap() {
        Bitmap recycled = plain(4, 4, RED);
        recycled.recycle();
        // Each native-backed tool is expected to return null instead of touching a recycled
        // bitmap.
        assertNull(ImageUtilV1.getScanFilterImg(recycled, 2));
        assertNull(ImageUtilV1.setScanImgAdjust(recycled, 3, 0, 0));
    }

    @Test
    public void scanJobOfProcessApiIsBehindTheLicence() {
        // ProcessApi's scan job returns null here, while ImageUtilV1's own scan filter on the same
        // picture still gives black and white.
        assertNull(ProcessApi.getScanProcessBmp(picture(8, 8, 0, 0, 3, 3)));
        assertBlackAndWhite(ImageUtilV1.getScanFilterImg(picture(8, 8, 0, 0, 3, 3), 2), 2, 2, 5, 5);
    }

    @Test
    public void javaToolsTurnScaleAndConvert() {
        assertBlackAndWhite(ImageUtilV1.toBlackWhite(picture(4, 4, 0, 0, 1, 1)), 0, 0, 3, 3);
        int grey = ImageUtilV1.convertToBlackWhite(plain(2, 2, RED)).getPixel(0, 0);
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 8 && Color.red(grey) < 100);

        Bitmap wide = picture(6, 2, 0, 0, 0, 1);
        // Clockwise turn of 6×2 into 2×6: the red left column becomes the top row, so (1,0) is
        // red. The source bitmap is recycled by the call.
        Bitmap turned = ImageUtilV1.rotate90(wide);
        assertEquals(2, turned.getWidth());
        assertEquals(RED, turned.getPixel(1, 0));
        assertTrue(wide.isRecycled());
        // 90 puts the red column on top (1,0) and 270 puts it at the bottom (1,5); neither
        // recycles a source the test later checks.
        Bitmap adjusted = ImageUtilV1.adjustPhotoRotation(picture(6, 2, 0, 0, 0, 1), 90);
        assertEquals(6, adjusted.getHeight());
        assertEquals(RED, adjusted.getPixel(1, 0));
        assertEquals(Color.WHITE, adjusted.getPixel(1, 5));
        Bitmap back = ImageUtilV1.adjustPhotoRotation(picture(6, 2, 0, 0, 0, 1), 270);
        assertEquals(RED, back.getPixel(1, 5));
        assertEquals(Color.WHITE, back.getPixel(1, 0));

        // A target width of 540 halves a 1080-wide image.
        assertEquals(540, ImageUtilV1.zoomImage(plain(1080, 4, RED), 540).getWidth());
        assertEquals(30, ImageUtilV1.zoomImage(plain(10, 10, RED), 20, 30).getHeight());

        View view = new View(RuntimeEnvironment.getApplication());
        // The view is laid out at 5×40, but it is drawn 30 high on a blue background; it was never
        // measured, so getMeasuredWidget reports {0,0}.
        view.layout(0, 0, 5, 40);
        Bitmap drawn = ImageUtilV1.convertViewToBitmap(view, 30, Color.BLUE);
        assertEquals(30, drawn.getHeight());
        assertEquals(Color.BLUE, drawn.getPixel(2, 2));
        assertArrayEquals(new int[] {0, 0}, ImageUtilV1.getMeasuredWidget(view));
    }

    @Test
    public void viewNotLaidOutIsDrawnAtItsMeasuredSize() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setText("P1");
        // With no layout the text view is measured first, and the bitmap takes that measured size.
        Bitmap drawn = ImageUtilV1.convertViewToBitmap(text);
        assertEquals(text.getMeasuredWidth(), drawn.getWidth());
        assertEquals(text.getMeasuredHeight(), drawn.getHeight());
    }

    @Test
    public void javaToolsSaveAndReadImages() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File png = new File(dir, "a.png");
        ImageUtilV1.saveBitmapToPNGFile(plain(16, 8, RED), png);
        assertArrayEquals(new int[] {16, 8}, ImageUtilV1.getImageWH(png));
        String path = new File(dir, "b.png").getPath();
        ImageUtilV1.saveBitmapByPath(plain(16, 8, RED), path);
        assertArrayEquals(new int[] {16, 8}, ImageUtilV1.getImageWH(path));
        // A missing file reads as {-1,-1}.
        assertArrayEquals(new int[] {-1, -1}, ImageUtilV1.getImageWH(new File(dir, "none.png")));

        // A bare file name is resolved against the external storage directory.
        ImageUtilV1.saveBitmapToPNGFile(plain(4, 4, RED), "c.png");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "c.png").length() > 0);
        File gallery = new File(ImageUtilV1.saveImageToGallery(RuntimeEnvironment.getApplication(), plain(4, 4, RED)).getPath());
        assertTrue(gallery.length() > 0);

        File bmp = new File(dir, "d.bmp");
        ImageUtilV1.saveBitmapToBmp(plain(5, 3, RED), bmp.getPath());
        byte[] head = java.nio.file.Files.readAllBytes(bmp.toPath());
        // BMP layout: a 54-byte header plus 3 rows of 5 × 3 = 15 pixel bytes padded by 5 % 4 = 1
        // to 16, so 3 × 16 + 54 = 102 bytes.
        assertEquals(3 * (3 * 5 + 5 % 4) + 54, head.length);
        assertEquals('B', head[0]);
        // Pixels are stored B, G, R, so the red value 200 is the third byte of the first pixel.
        assertEquals((byte) 200, head[54 + 2]);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        plain(64, 32, RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        Bitmap decoded = ImageUtilV1.byteToBitmap(out.toByteArray());
        // byteToBitmap decodes the 64-pixel-wide PNG down to 8 wide, while a plain decode keeps
        // the original red.
        assertEquals(8, decoded.getWidth());
        assertEquals(RED, BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()).getPixel(0, 0));
    }
}
