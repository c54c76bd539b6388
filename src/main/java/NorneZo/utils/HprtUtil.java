package NorneZo.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class HprtUtil {

    /**
     * The printer's raster: one bit a pixel, rows of width/8 bytes rounded up, the most
     * significant bit first, 1 for a dark pixel. A pixel is dark when it is mostly opaque and its
     * luminance is under 128.
     */
    public static byte[] createPrintBitmapData(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
                if (Color.alpha(color) >= 128 && luminance < 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
