/*
 * Stand-in, not the maker's image algorithms: plain pixel operations shared by the two JNI
 * stand-ins libimg_proc_core and libmmj_img_alg_core. Pixels are ARGB_8888 bitmap bytes, four a
 * pixel, in the order that the host's Bitmap gives them: green second, alpha last, red and blue
 * where learn_order found them.
 */
#ifndef STUB_PIXELS_H
#define STUB_PIXELS_H

#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int w, h;
    unsigned char *p;
} img_t;

/* Byte index of red and of blue in a pixel. */
static int RED = 0, BLUE = 2, order_learnt = 0;

static jobject config_8888(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    return (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
}

static jobject wrap(JNIEnv *env, jbyteArray bytes) {
    jclass c = (*env)->FindClass(env, "java/nio/ByteBuffer");
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "wrap", "([B)Ljava/nio/ByteBuffer;"), bytes);
}

/* Learns once where red lands in the bytes of a one-pixel red bitmap. */
static void learn_order(JNIEnv *env) {
    if (order_learnt) return;
    jclass c = (*env)->FindClass(env, "android/graphics/Bitmap");
    jobject one = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), 1, 1, config_8888(env));
    (*env)->CallVoidMethod(env, one, (*env)->GetMethodID(env, c, "eraseColor", "(I)V"), (jint) 0xFFFF0000);
    jbyteArray bytes = (*env)->NewByteArray(env, 4);
    (*env)->CallVoidMethod(env, one, (*env)->GetMethodID(env, c, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"), wrap(env, bytes));
    jbyte px[4];
    (*env)->GetByteArrayRegion(env, bytes, 0, 4, px);
    RED = (unsigned char) px[2] == 255 ? 2 : 0;
    BLUE = 2 - RED;
    order_learnt = 1;
}

static unsigned char clamp255(int v) { return (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v); }

static int lum(const unsigned char *px) { return (px[RED] * 299 + px[1] * 587 + px[BLUE] * 114) / 1000; }

static void set_rgb(unsigned char *px, int r, int g, int b) {
    px[RED] = clamp255(r); px[1] = clamp255(g); px[BLUE] = clamp255(b); px[3] = 255;
}

/* Grey inside the box x0,y0 to x1,y1 (inclusive). */
static void gray_box(img_t *im, int x0, int y0, int x1, int y1) {
    for (int y = y0 < 0 ? 0 : y0; y <= y1 && y < im->h; y++)
        for (int x = x0 < 0 ? 0 : x0; x <= x1 && x < im->w; x++) {
            unsigned char *px = im->p + 4 * (y * im->w + x);
            int g = lum(px);
            set_rgb(px, g, g, g);
        }
}

static void gray_all(img_t *im) { gray_box(im, 0, 0, im->w - 1, im->h - 1); }

/* Black below thresh and white from it on, or the reverse when inverse. */
static void binarize(img_t *im, int thresh, int inverse) {
    for (int i = 0; i < im->w * im->h; i++) {
        unsigned char *px = im->p + 4 * i;
        int white = (lum(px) >= thresh) != (inverse != 0);
        set_rgb(px, white ? 255 : 0, white ? 255 : 0, white ? 255 : 0);
    }
}

/* Otsu's threshold of the grey levels. */
static int otsu(const img_t *im) {
    long hist[256] = {0}, n = (long) im->w * im->h, sum = 0, sumB = 0, wB = 0;
    for (long i = 0; i < n; i++) hist[lum(im->p + 4 * i)]++;
    for (int t = 0; t < 256; t++) sum += t * hist[t];
    double best = -1; int thresh = 128;
    for (int t = 0; t < 256; t++) {
        wB += hist[t];
        if (wB == 0) continue;
        long wF = n - wB;
        if (wF == 0) break;
        sumB += t * hist[t];
        double mB = (double) sumB / wB, mF = (double) (sum - sumB) / wF;
        double between = (double) wB * wF * (mB - mF) * (mB - mF);
        if (between > best) { best = between; thresh = t + 1; }
    }
    return thresh;
}

/* Contrast in percent (0 keeps), brightness added to each channel. */
static void adjust(img_t *im, int contrast, int brightness) {
    for (int i = 0; i < im->w * im->h; i++) {
        unsigned char *px = im->p + 4 * i;
        for (int k = 0; k < 3; k++) px[k] = clamp255((px[k] - 128) * (100 + contrast) / 100 + 128 + brightness);
        px[3] = 255;
    }
}

/* Each channel to four levels. */
static void posterize(img_t *im) {
    for (int i = 0; i < im->w * im->h; i++)
        for (int k = 0; k < 3; k++) im->p[4 * i + k] = (unsigned char) ((im->p[4 * i + k] / 64) * 85);
}

/* Dark where the grey gradient is steep, white elsewhere. */
static void line_draft(img_t *im) {
    int n = im->w * im->h;
    unsigned char *g = malloc(n ? n : 1);
    for (int i = 0; i < n; i++) g[i] = (unsigned char) lum(im->p + 4 * i);
    for (int y = 0; y < im->h; y++)
        for (int x = 0; x < im->w; x++) {
            int i = y * im->w + x;
            int dx = x + 1 < im->w ? abs(g[i + 1] - g[i]) : 0;
            int dy = y + 1 < im->h ? abs(g[i + im->w] - g[i]) : 0;
            int v = dx + dy > 32 ? 0 : 255;
            set_rgb(im->p + 4 * i, v, v, v);
        }
    free(g);
}

/* Scan filters: 0 brighten, 1 sharpen contrast, 2 black and white, 3 grey, 4 save ink. */
static void scan_filter(img_t *im, int type) {
    switch (type) {
    case 0: adjust(im, 0, 40); break;
    case 1: adjust(im, 50, 0); break;
    case 2: binarize(im, otsu(im), 0); break;
    case 3: gray_all(im); break;
    default: gray_all(im); adjust(im, -50, 60); break;
    }
}

/* Bitmap pixels (ARGB ints) to and from an image's bytes. */
static void from_argb(const jint *px, img_t *im) {
    for (int i = 0; i < im->w * im->h; i++) {
        unsigned int v = (unsigned int) px[i];
        im->p[4 * i + RED] = v >> 16; im->p[4 * i + 1] = v >> 8; im->p[4 * i + BLUE] = v; im->p[4 * i + 3] = v >> 24;
    }
}

static void to_argb(const img_t *im, jint *px) {
    for (int i = 0; i < im->w * im->h; i++)
        px[i] = (jint) ((unsigned int) im->p[4 * i + 3] << 24 | im->p[4 * i + RED] << 16 | im->p[4 * i + 1] << 8 | im->p[4 * i + BLUE]);
}

/* Box of the pixels darker than thresh: box = x0, y0, x1, y1. 0 when there are none. */
static int dark_box(const img_t *im, int thresh, int box[4]) {
    box[0] = im->w; box[1] = im->h; box[2] = -1; box[3] = -1;
    for (int y = 0; y < im->h; y++)
        for (int x = 0; x < im->w; x++)
            if (lum(im->p + 4 * (y * im->w + x)) < thresh) {
                if (x < box[0]) box[0] = x;
                if (y < box[1]) box[1] = y;
                if (x > box[2]) box[2] = x;
                if (y > box[3]) box[3] = y;
            }
    return box[2] >= 0;
}

/* 0 with no dark pixels or when they are wider than width dots; else 1 when they stand taller
 * than wide (2 otherwise), measured across the print head when orientation is 1. */
static int suitable(const img_t *im, int orientation, int width) {
    int box[4];
    if (!dark_box(im, 128, box)) return 0;
    int bw = box[2] - box[0] + 1, bh = box[3] - box[1] + 1;
    if (orientation == 1) { int t = bw; bw = bh; bh = t; }
    if (bw > width) return 0;
    return bh >= bw ? 1 : 2;
}

/* A new image of the box x0,y0 to x1,y1 of im, clipped to it. */
static img_t crop(const img_t *im, int x0, int y0, int x1, int y1) {
    img_t out;
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 >= im->w) x1 = im->w - 1;
    if (y1 >= im->h) y1 = im->h - 1;
    out.w = x1 >= x0 ? x1 - x0 + 1 : 0;
    out.h = y1 >= y0 ? y1 - y0 + 1 : 0;
    out.p = malloc(4 * out.w * out.h + 4);
    for (int y = 0; y < out.h; y++)
        memcpy(out.p + 4 * y * out.w, im->p + 4 * ((y0 + y) * im->w + x0), 4 * out.w);
    return out;
}

/* Box of n points of {x, y}: box = x0, y0, x1, y1. 0 when there are none. */
static int points_box(JNIEnv *env, jobjectArray pts, int n, int box[4]) {
    if (pts == NULL) return 0;
    int len = (*env)->GetArrayLength(env, pts);
    if (n > len) n = len;
    box[0] = box[1] = 1 << 30; box[2] = box[3] = -(1 << 30);
    int found = 0;
    for (int i = 0; i < n; i++) {
        jintArray row = (jintArray) (*env)->GetObjectArrayElement(env, pts, i);
        if (row == NULL || (*env)->GetArrayLength(env, row) < 2) continue;
        jint xy[2];
        (*env)->GetIntArrayRegion(env, row, 0, 2, xy);
        if (xy[0] < box[0]) box[0] = xy[0];
        if (xy[1] < box[1]) box[1] = xy[1];
        if (xy[0] > box[2]) box[2] = xy[0];
        if (xy[1] > box[3]) box[3] = xy[1];
        found = 1;
    }
    return found;
}

/* The four corners of a box as int[4][2]: top left, top right, bottom right, bottom left. */
static jobjectArray corners(JNIEnv *env, const int box[4]) {
    jclass rowClass = (*env)->FindClass(env, "[I");
    jobjectArray out = (*env)->NewObjectArray(env, 4, rowClass, NULL);
    int xy[4][2] = {{box[0], box[1]}, {box[2], box[1]}, {box[2], box[3]}, {box[0], box[3]}};
    for (int i = 0; i < 4; i++) {
        jintArray row = (*env)->NewIntArray(env, 2);
        (*env)->SetIntArrayRegion(env, row, 0, 2, xy[i]);
        (*env)->SetObjectArrayElement(env, out, i, row);
    }
    return out;
}

static jbyteArray to_bytes(JNIEnv *env, const unsigned char *p, int len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) p);
    return out;
}

#endif
