/*
 * Stand-in for libmmj_img_alg_core, the maker's native image library, which is not to be had:
 * each native that MMJImgAlgCore reaches does one plain pixel operation on the model's bitmap (a
 * mutable copy where it is immutable) and answers with an MMJ_ERROR_CODE. Built by the Maven build
 * with gcc.
 */
#include "pixels.h"

#define FN(name) JNICALL Java_com_lanlavo_algorithm_utils_MMJImgAlgCore_##name

enum { MMJ_SUCCESS = 0, MMJ_ERROR = 1, MMJ_PARAMETER = 3 };

static jfieldID bitmap_field(JNIEnv *env, jobject m) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, m), "originBitmap", "Landroid/graphics/Bitmap;");
}

/* The pixels of the model's bitmap. */
static img_t load(JNIEnv *env, jobject m) {
    learn_order(env);
    jobject bmp = (*env)->GetObjectField(env, m, bitmap_field(env, m));
    jclass c = (*env)->FindClass(env, "android/graphics/Bitmap");
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jintArray argb = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"), argb, 0, w, 0, 0, w, h);
    jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
    img_t im = {w, h, malloc(4 * w * h + 4)};
    from_argb(px, &im);
    (*env)->ReleaseIntArrayElements(env, argb, px, JNI_ABORT);
    return im;
}

/* Writes the pixels back: into the bitmap where it is mutable and of the same size, else into a
 * new ARGB_8888 bitmap that the model keeps. Frees the pixels and records code. */
static jint store(JNIEnv *env, jobject m, img_t *im, jint code) {
    jclass c = (*env)->FindClass(env, "android/graphics/Bitmap");
    jfieldID field = bitmap_field(env, m);
    jobject bmp = (*env)->GetObjectField(env, m, field);
    int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jboolean mutable = (*env)->CallBooleanMethod(env, bmp, (*env)->GetMethodID(env, c, "isMutable", "()Z"));
    if (!mutable || w != im->w || h != im->h) {
        bmp = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "createBitmap",
                "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), im->w, im->h, config_8888(env));
        (*env)->SetObjectField(env, m, field, bmp);
    }
    jintArray argb = (*env)->NewIntArray(env, im->w * im->h);
    jint *px = (*env)->GetIntArrayElements(env, argb, NULL);
    to_argb(im, px);
    (*env)->ReleaseIntArrayElements(env, argb, px, 0);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), argb, 0, im->w, 0, 0, im->w, im->h);
    jclass mc = (*env)->GetObjectClass(env, m);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, mc, "width", "I"), im->w);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, mc, "height", "I"), im->h);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, mc, "resultCode", "I"), code);
    free(im->p);
    return code;
}

static jint refuse(JNIEnv *env, jobject m, jint code) {
    if (m != NULL)
        (*env)->SetIntField(env, m, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, m), "resultCode", "I"), code);
    return code;
}

static const int LEVEL_THRESHOLD[3] = {96, 128, 160};

/* Crop to the points' box where there are points, brightness, then black and white at the
 * level's threshold. */
static int printer_bin(JNIEnv *env, jobject m, jobjectArray p, int level, int brightness, int effect, img_t *im) {
    if (m == NULL || level < 0 || level > 2 || brightness < -100 || brightness > 100 || effect < 0 || effect > 3)
        return MMJ_PARAMETER;
    *im = load(env, m);
    int box[4];
    if (points_box(env, p, 1 << 30, box)) {
        img_t part = crop(im, box[0], box[1], box[2], box[3]);
        free(im->p);
        *im = part;
    }
    adjust(im, 0, brightness);
    if (effect == 1) posterize(im);
    if (effect == 3) line_draft(im);
    binarize(im, LEVEL_THRESHOLD[level], 0);
    return MMJ_SUCCESS;
}

JNIEXPORT jint FN(MMJPrinterImgBin)(JNIEnv *env, jclass cls, jobject m, jobjectArray p, jint level, jint brightness) {
    img_t im;
    int code = printer_bin(env, m, p, level, brightness, 0, &im);
    return code == MMJ_SUCCESS ? store(env, m, &im, code) : refuse(env, m, code);
}

/* The printer's raster of the binarized bitmap: rows of (width + 7) / 8 bytes, 1 for black. */
static jbyteArray raster(JNIEnv *env, img_t *im) {
    int row = (im->w + 7) / 8, len = row * im->h;
    unsigned char *out = calloc(len + 1, 1);
    for (int y = 0; y < im->h; y++)
        for (int x = 0; x < im->w; x++)
            if (lum(im->p + 4 * (y * im->w + x)) < 128) out[y * row + x / 8] |= 0x80 >> (x % 8);
    jbyteArray arr = to_bytes(env, out, len);
    free(out);
    return arr;
}

JNIEXPORT jbyteArray FN(MMJ_1PrinterImgBinData)(JNIEnv *env, jclass cls, jobject m, jobjectArray p, jint level, jint brightness, jint effect) {
    img_t im;
    int code = printer_bin(env, m, p, level, brightness, effect, &im);
    if (code != MMJ_SUCCESS) {
        refuse(env, m, code);
        return NULL;
    }
    jbyteArray data = raster(env, &im);
    store(env, m, &im, code);
    return data;
}

/* 0: one grey byte a pixel; 1: three bytes a pixel, red, green, blue; anything else: null. */
JNIEXPORT jbyteArray FN(MMJ_1GetImgBinData)(JNIEnv *env, jclass cls, jobject m, jint flag) {
    if (m == NULL || (flag != 0 && flag != 1)) return NULL;
    img_t im = load(env, m);
    int per = flag == 0 ? 1 : 3;
    unsigned char *out = malloc(per * im.w * im.h + 1);
    for (int i = 0; i < im.w * im.h; i++) {
        if (per == 1) out[i] = (unsigned char) lum(im.p + 4 * i);
        else { out[3 * i] = im.p[4 * i + RED]; out[3 * i + 1] = im.p[4 * i + 1]; out[3 * i + 2] = im.p[4 * i + BLUE]; }
    }
    jbyteArray arr = to_bytes(env, out, per * im.w * im.h);
    free(out);
    free(im.p);
    return arr;
}

JNIEXPORT jobjectArray FN(MMJGetSuctionSidePointByLsd)(JNIEnv *env, jclass cls, jobject m) {
    if (m == NULL) return NULL;
    img_t im = load(env, m);
    int box[4];
    if (!dark_box(&im, 128, box)) { box[0] = box[1] = 0; box[2] = im.w - 1; box[3] = im.h - 1; }
    free(im.p);
    return corners(env, box);
}

static jint perspective(JNIEnv *env, jobject m, jobjectArray p) {
    int box[4];
    if (m == NULL || !points_box(env, p, 1 << 30, box)) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    img_t part = crop(&im, box[0], box[1], box[2], box[3]);
    free(im.p);
    if (part.w == 0 || part.h == 0) {
        free(part.p);
        return refuse(env, m, MMJ_PARAMETER);
    }
    return store(env, m, &part, MMJ_SUCCESS);
}

JNIEXPORT jint FN(MMJGetPerspectiveImg)(JNIEnv *env, jclass cls, jobject m, jobjectArray p) { return perspective(env, m, p); }

JNIEXPORT jint FN(MMJGetPerspectiveImg2)(JNIEnv *env, jclass cls, jobject m, jobjectArray p) { return perspective(env, m, p); }

static int blank_row(const img_t *im, int y) {
    for (int x = 0; x < im->w; x++)
        if (lum(im->p + 4 * (y * im->w + x)) < 128) return 0;
    return 1;
}

/* Cut rows: every cut at most cutHeight rows below the last, moved up to the lowest blank row of
 * the strip where there is one. The last cut is the bitmap's height. */
static int cut_rows(const img_t *im, int cutHeight, int *cuts) {
    int n = 0, from = 0;
    while (from < im->h) {
        int to = from + cutHeight;
        if (to >= im->h) {
            to = im->h;
        } else {
            for (int y = to; y > from; y--)
                if (blank_row(im, y)) { to = y; break; }
        }
        cuts[n++] = to;
        from = to;
    }
    return n;
}

JNIEXPORT jintArray FN(MMJ_1GetfitHeightForTextImg)(JNIEnv *env, jclass cls, jobject m, jint cutHeight) {
    if (m == NULL || cutHeight <= 0) return NULL;
    img_t im = load(env, m);
    int *cuts = malloc(sizeof(int) * (im.h + 1));
    int n = cut_rows(&im, cutHeight, cuts);
    jintArray out = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, out, 0, n, cuts);
    free(cuts);
    free(im.p);
    return out;
}

/* Keeps the first strip of the cut. */
JNIEXPORT jint FN(MMJ_1GetFitHeightImgForTextImg)(JNIEnv *env, jclass cls, jobject m, jint cutHeight) {
    if (m == NULL || cutHeight <= 0) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    int *cuts = malloc(sizeof(int) * (im.h + 1));
    cut_rows(&im, cutHeight, cuts);
    img_t part = crop(&im, 0, 0, im.w - 1, cuts[0] - 1);
    free(cuts);
    free(im.p);
    return store(env, m, &part, MMJ_SUCCESS);
}

/* The heights of the runs of rows holding dark pixels: the text lines. */
JNIEXPORT jintArray FN(MMJ_1GetMaxCutHeightForTextImg)(JNIEnv *env, jclass cls, jobject m) {
    if (m == NULL) return NULL;
    img_t im = load(env, m);
    int *runs = malloc(sizeof(int) * (im.h + 1)), n = 0, run = 0;
    for (int y = 0; y <= im.h; y++) {
        if (y < im.h && !blank_row(&im, y)) { run++; continue; }
        if (run > 0) runs[n++] = run;
        run = 0;
    }
    jintArray out = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, out, 0, n, runs);
    free(runs);
    free(im.p);
    return out;
}

/* Scan modes as scan_filter. */
JNIEXPORT jint FN(MMJ_1GetScanFilterImg)(JNIEnv *env, jclass cls, jobject m, jint type) {
    if (m == NULL || type < 0 || type > 4) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    scan_filter(&im, type);
    return store(env, m, &im, MMJ_SUCCESS);
}

/* Contrast and brightness, then every grey level from 255 - hight on made white. */
JNIEXPORT jint FN(MMJ_1SetScanImgAdjust)(JNIEnv *env, jclass cls, jobject m, jint contrast, jint brightness, jint hight) {
    if (m == NULL || contrast < -100 || contrast > 100 || brightness < -255 || brightness > 255) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    adjust(&im, contrast, brightness);
    for (int i = 0; hight > 0 && i < im.w * im.h; i++)
        if (lum(im.p + 4 * i) >= 255 - hight) set_rgb(im.p + 4 * i, 255, 255, 255);
    return store(env, m, &im, MMJ_SUCCESS);
}

JNIEXPORT jint FN(MMJ_1IsToPrintByFont)(JNIEnv *env, jclass cls, jobject m, jint orientation, jint pixel) {
    if (m == NULL) return 0;
    img_t im = load(env, m);
    int r = suitable(&im, orientation, pixel);
    free(im.p);
    return r;
}

/* Black and white at the level's threshold. */
JNIEXPORT jint FN(MMJ_1TextAdjust)(JNIEnv *env, jclass cls, jobject m, jint font, jint level) {
    if (m == NULL || font <= 0 || level < 0 || level > 2) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    binarize(&im, LEVEL_THRESHOLD[level], 0);
    return store(env, m, &im, MMJ_SUCCESS);
}

/* Grey, lightened (level > 0) or darkened (level < 0) without changing contrast. */
JNIEXPORT jint FN(MMJ_1ImgGrayFilter)(JNIEnv *env, jclass cls, jobject m, jint level) {
    if (m == NULL || level < -255 || level > 255) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    gray_all(&im);
    adjust(&im, 0, level);
    return store(env, m, &im, MMJ_SUCCESS);
}

/* 0 enhance, 1 whiten, 2 invert, 3 decolour, 4 and 8 warm (vintage), 5 and 6 line sketch,
 * 7 black and white, 9 contrast. */
JNIEXPORT jint FN(MMJ_1ImgSpecialEffectsFilter)(JNIEnv *env, jclass cls, jobject m, jint level) {
    if (m == NULL || level < 0 || level > 9) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    for (int i = 0; i < im.w * im.h && (level == 2 || level == 4 || level == 8); i++) {
        unsigned char *px = im.p + 4 * i;
        if (level == 2) set_rgb(px, 255 - px[RED], 255 - px[1], 255 - px[BLUE]);
        else set_rgb(px, px[RED] + 30, px[1] + 10, px[BLUE] - 20);
    }
    switch (level) {
    case 0: adjust(&im, 20, 10); break;
    case 1: adjust(&im, 0, 50); break;
    case 3: gray_all(&im); break;
    case 5: case 6: line_draft(&im); break;
    case 7: binarize(&im, otsu(&im), 0); break;
    case 9: adjust(&im, 60, 0); break;
    default: break;
    }
    return store(env, m, &im, MMJ_SUCCESS);
}

/* 0 shadow correction (Otsu), 1 background removal (light threshold), 2 background fill (dark
 * threshold); all black and white. */
JNIEXPORT jint FN(MMJ_1ImgTextFilter)(JNIEnv *env, jclass cls, jobject m, jint level) {
    if (m == NULL || level < 0 || level > 2) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    binarize(&im, level == 0 ? otsu(&im) : level == 1 ? 200 : 64, 0);
    return store(env, m, &im, MMJ_SUCCESS);
}

/* Black and white at 64 + 32 * thresh (Otsu for model 4), then black grown corrode_count times. */
JNIEXPORT jint FN(MMJ_1Threshold)(JNIEnv *env, jclass cls, jobject m, jint thresh, jint corrode, jint model) {
    if (m == NULL || thresh < 0 || thresh > 5 || corrode < 0 || corrode > 5) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    binarize(&im, model == 4 ? otsu(&im) : 64 + 32 * thresh, (model & 2) != 0);
    for (int k = 0; k < corrode; k++) {
        unsigned char *src = malloc(4 * im.w * im.h + 4);
        memcpy(src, im.p, 4 * im.w * im.h);
        for (int y = 0; y < im.h; y++)
            for (int x = 0; x < im.w; x++)
                for (int d = 0; d < 4; d++) {
                    int xx = x + (d == 0) - (d == 1), yy = y + (d == 2) - (d == 3);
                    if (xx >= 0 && yy >= 0 && xx < im.w && yy < im.h && src[4 * (yy * im.w + xx)] == 0)
                        set_rgb(im.p + 4 * (y * im.w + x), 0, 0, 0);
                }
        free(src);
    }
    return store(env, m, &im, MMJ_SUCCESS);
}

JNIEXPORT jint FN(MMJ_1TextBinary)(JNIEnv *env, jclass cls, jobject m, jint thresh) {
    if (m == NULL || thresh < 0 || thresh > 255) return refuse(env, m, MMJ_PARAMETER);
    img_t im = load(env, m);
    binarize(&im, thresh, 0);
    return store(env, m, &im, MMJ_SUCCESS);
}
