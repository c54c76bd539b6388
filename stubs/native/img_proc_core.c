/*
 * Stand-in for libimg_proc_core, the maker's native image library, which is not to be had: each
 * native that ImgUtil, ImgDither, ImgFilter and ImgColor reach does one plain pixel operation on
 * its input and returns what its Java caller expects. Built by the Maven build with gcc.
 */
#include "pixels.h"

#define FN(cls, name) JNICALL Java_com_lanlavo_algorithm_utils_##cls##_##name

/* The pixels of an Image: from buf, or from its imgBytes when buf is NULL. A NULL image (from a
 * null or recycled bitmap) throws NullPointerException to the caller. */
static img_t load(JNIEnv *env, jobject image, jbyteArray buf) {
    img_t im = {0, 0, NULL};
    learn_order(env);
    if (image == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "image");
        im.p = calloc(4, 1);
        return im;
    }
    jclass c = (*env)->GetObjectClass(env, image);
    im.w = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, "width", "I"));
    im.h = (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, "height", "I"));
    if (buf == NULL)
        buf = (jbyteArray) (*env)->GetObjectField(env, image, (*env)->GetFieldID(env, c, "imgBytes", "[B"));
    int need = 4 * im.w * im.h, have = buf == NULL ? 0 : (*env)->GetArrayLength(env, buf);
    im.p = calloc(need + 4, 1);
    if (buf != NULL) (*env)->GetByteArrayRegion(env, buf, 0, have < need ? have : need, (jbyte *) im.p);
    return im;
}

/* A byte[] as long as buf holding the image's pixels. */
static jbyteArray result(JNIEnv *env, img_t *im, jbyteArray buf) {
    int len = buf == NULL ? 4 * im->w * im->h : (*env)->GetArrayLength(env, buf);
    unsigned char *out = calloc(len + 4, 1);
    memcpy(out, im->p, len < 4 * im->w * im->h ? len : 4 * im->w * im->h);
    jbyteArray arr = to_bytes(env, out, len);
    free(out);
    free(im->p);
    return arr;
}

static jobject struct_model(JNIEnv *env, img_t *im) {
    jclass c = (*env)->FindClass(env, "com/lanlavo/algorithm/m/ImgStructModel");
    jobject m = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetObjectField(env, m, (*env)->GetFieldID(env, c, "pData", "[B"), to_bytes(env, im->p, 4 * im->w * im->h));
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "iWidth", "I"), im->w);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "iHeight", "I"), im->h);
    (*env)->SetIntField(env, m, (*env)->GetFieldID(env, c, "iChannels", "I"), 4);
    free(im->p);
    return m;
}

/* Beauty filters: type 0 whitens by the highlight, any other smooths over 3x3. */
static void mm_filter(JNIEnv *env, img_t *im, int type, jobject para) {
    int highlight = 128;
    if (para != NULL)
        highlight = (*env)->GetIntField(env, para, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, para), "iHighlight", "I"));
    if (type == 0) {
        for (int i = 0; i < 4 * im->w * im->h; i++)
            if (i % 4 != 3) im->p[i] = clamp255(im->p[i] + (255 - im->p[i]) * highlight / 512);
        return;
    }
    unsigned char *src = malloc(4 * im->w * im->h + 4);
    memcpy(src, im->p, 4 * im->w * im->h);
    for (int y = 0; y < im->h; y++)
        for (int x = 0; x < im->w; x++)
            for (int k = 0; k < 3; k++) {
                int sum = 0, n = 0;
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx < 0 || yy < 0 || xx >= im->w || yy >= im->h) continue;
                        sum += src[4 * (yy * im->w + xx) + k];
                        n++;
                    }
                im->p[4 * (y * im->w + x) + k] = (unsigned char) (sum / n);
            }
    free(src);
}

/* Strips of size rows (vertical == 0) or columns (vertical == 1). */
static jobjectArray strips(JNIEnv *env, jobject image, int size, int vertical) {
    img_t im = load(env, image, NULL);
    int total = vertical ? im.w : im.h;
    if (size <= 0) size = total > 0 ? total : 1;
    int n = (total + size - 1) / size;
    jclass c = (*env)->FindClass(env, "com/lanlavo/algorithm/m/ImgStructModel");
    jobjectArray out = (*env)->NewObjectArray(env, n, c, NULL);
    for (int i = 0; i < n; i++) {
        int from = i * size, to = from + size - 1;
        img_t part = vertical ? crop(&im, from, 0, to, im.h - 1) : crop(&im, 0, from, im.w - 1, to);
        (*env)->SetObjectArrayElement(env, out, i, struct_model(env, &part));
    }
    free(im.p);
    return out;
}

/* ---- ImgUtil ---- */

JNIEXPORT jbyteArray FN(ImgUtil, threshold)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf, jint thresh, jint maxValue, jint mode) {
    img_t im = load(env, image, buf);
    if (mode & 4) thresh = otsu(&im);
    for (int i = 0; i < im.w * im.h; i++) {
        unsigned char *px = im.p + 4 * i;
        int over = lum(px) > thresh;
        int v = (mode & 2) ? (over ? 0 : maxValue) : (over ? maxValue : 0);
        set_rgb(px, v, v, v);
    }
    return result(env, &im, buf);
}

JNIEXPORT jint FN(ImgUtil, textSuitablePrint)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf, jint flag, jint width) {
    img_t im = load(env, image, buf);
    int r = suitable(&im, flag, width);
    free(im.p);
    return r;
}

/* ---- ImgDither ---- */

JNIEXPORT jbyteArray FN(ImgDither, textBinary)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf) {
    img_t im = load(env, image, buf);
    binarize(&im, 128, 0);
    return result(env, &im, buf);
}

JNIEXPORT jbyteArray FN(ImgDither, imgProc)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf, jobjectArray coor, jint n) {
    img_t im = load(env, image, buf);
    int box[4];
    if (n > 0 && points_box(env, coor, n, box)) gray_box(&im, box[0], box[1], box[2], box[3]);
    else gray_all(&im);
    return result(env, &im, buf);
}

static jobjectArray sides(JNIEnv *env, img_t *im) {
    int box[4];
    if (!dark_box(im, 128, box)) { box[0] = box[1] = 0; box[2] = im->w - 1; box[3] = im->h - 1; }
    free(im->p);
    return corners(env, box);
}

JNIEXPORT jobjectArray FN(ImgDither, imgSuctionSides)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf) {
    img_t im = load(env, image, buf);
    return sides(env, &im);
}

JNIEXPORT jobjectArray FN(ImgDither, imgSuctionSides2)(JNIEnv *env, jclass cls, jobject image) {
    img_t im = load(env, image, NULL);
    return sides(env, &im);
}

/* Crops to the box of the points: the cropped pixels go to the start of buf, the size to the
 * returned Image. */
JNIEXPORT jobject FN(ImgDither, imgPerspective)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf, jobjectArray coor) {
    img_t im = load(env, image, buf);
    int box[4];
    if (!points_box(env, coor, 1 << 30, box)) { box[0] = box[1] = 0; box[2] = im.w - 1; box[3] = im.h - 1; }
    img_t part = crop(&im, box[0], box[1], box[2], box[3]);
    (*env)->SetByteArrayRegion(env, buf, 0, 4 * part.w * part.h, (const jbyte *) part.p);
    jclass c = (*env)->FindClass(env, "com/lanlavo/algorithm/comm/Image");
    jobject out = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "width", "I"), part.w);
    (*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "height", "I"), part.h);
    free(part.p);
    free(im.p);
    return out;
}

JNIEXPORT jobject FN(ImgDither, imgPerspective2)(JNIEnv *env, jclass cls, jobject image, jobjectArray coor) {
    if (image == NULL) return NULL;
    img_t im = load(env, image, NULL);
    int box[4];
    if (!points_box(env, coor, 1 << 30, box)) { box[0] = box[1] = 0; box[2] = im.w - 1; box[3] = im.h - 1; }
    img_t part = crop(&im, box[0], box[1], box[2], box[3]);
    free(im.p);
    return struct_model(env, &part);
}

JNIEXPORT jobjectArray FN(ImgDither, GetFitHeightImgForTextImg)(JNIEnv *env, jclass cls, jobject image, jint cut) {
    return strips(env, image, cut, 0);
}

JNIEXPORT jobjectArray FN(ImgDither, GetFitWidthImgForTextImg)(JNIEnv *env, jclass cls, jobject image, jint cut) {
    return strips(env, image, cut, 1);
}

/* Grey levels scaled by light, one byte a pixel. */
JNIEXPORT jbyteArray FN(ImgDither, getVariMarkData)(JNIEnv *env, jclass cls, jobject image, jfloat light) {
    img_t im = load(env, image, NULL);
    unsigned char *g = malloc(im.w * im.h + 1);
    for (int i = 0; i < im.w * im.h; i++) g[i] = clamp255((int) (lum(im.p + 4 * i) * light));
    jbyteArray out = to_bytes(env, g, im.w * im.h);
    free(g);
    free(im.p);
    return out;
}

JNIEXPORT jobject FN(ImgDither, testNativeBitmap)(JNIEnv *env, jclass cls, jobject image, jfloat light) {
    if (image == NULL) return NULL;
    img_t im = load(env, image, NULL);
    for (int i = 0; i < 4 * im.w * im.h; i++)
        if (i % 4 != 3) im.p[i] = clamp255((int) (im.p[i] * light));
    return struct_model(env, &im);
}

/* ---- ImgFilter ---- */

/* Type 1 mod 3 warms by param, 2 mod 3 cools by it, the rest brighten by it. */
JNIEXPORT jbyteArray FN(ImgFilter, imgFilter)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf, jint type, jint param) {
    img_t im = load(env, image, buf);
    for (int i = 0; i < im.w * im.h; i++) {
        unsigned char *px = im.p + 4 * i;
        switch (type % 3) {
        case 1: set_rgb(px, px[RED] + param, px[1], px[BLUE] - param); break;
        case 2: set_rgb(px, px[RED] - param, px[1], px[BLUE] + param); break;
        default: set_rgb(px, px[RED] + param, px[1] + param, px[BLUE] + param); break;
        }
    }
    return result(env, &im, buf);
}

JNIEXPORT jbyteArray FN(ImgFilter, getPicKaTong)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf) {
    img_t im = load(env, image, buf);
    posterize(&im);
    return result(env, &im, buf);
}

JNIEXPORT jbyteArray FN(ImgFilter, getPicLineDraft)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf) {
    img_t im = load(env, image, buf);
    line_draft(&im);
    return result(env, &im, buf);
}

JNIEXPORT jbyteArray FN(ImgFilter, getPicMMFilter2)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf, jint type, jobject para) {
    img_t im = load(env, image, buf);
    mm_filter(env, &im, type, para);
    return result(env, &im, buf);
}

JNIEXPORT jobject FN(ImgFilter, getPicMMFilter)(JNIEnv *env, jclass cls, jobject image, jint type, jobject para) {
    if (image == NULL) return NULL;
    img_t im = load(env, image, NULL);
    mm_filter(env, &im, type, para);
    return struct_model(env, &im);
}

JNIEXPORT jobject FN(ImgFilter, getScanFilterImg)(JNIEnv *env, jclass cls, jobject image, jint type) {
    if (image == NULL) return NULL;
    img_t im = load(env, image, NULL);
    scan_filter(&im, type);
    return struct_model(env, &im);
}

/* 0 when the dark pixels lie wider than tall, else 90. */
JNIEXPORT jint FN(ImgFilter, setTextDirection)(JNIEnv *env, jclass cls, jobject image) {
    img_t im = load(env, image, NULL);
    int box[4], degree = 0;
    if (dark_box(&im, 128, box) && box[3] - box[1] > box[2] - box[0]) degree = 90;
    free(im.p);
    return degree;
}

/* Black and white at 128 moved by the adjustment. */
JNIEXPORT jobject FN(ImgFilter, setTextBinaryFilter)(JNIEnv *env, jclass cls, jobject image, jint adjust) {
    if (image == NULL) return NULL;
    img_t im = load(env, image, NULL);
    binarize(&im, 128 + adjust, 0);
    return struct_model(env, &im);
}

/* Scan filter of the level, then contrast and brightness. */
JNIEXPORT jobject FN(ImgFilter, setScanImgAdjust)(JNIEnv *env, jclass cls, jobject image, jint level, jint contrast, jint brightness) {
    if (image == NULL) return NULL;
    img_t im = load(env, image, NULL);
    scan_filter(&im, level);
    adjust(&im, contrast, brightness);
    return struct_model(env, &im);
}

/* Runs op on an ARGB_8888 bitmap's pixels in place through copyPixelsToBuffer and
 * copyPixelsFromBuffer, which take an immutable bitmap too. */
static void on_bitmap(JNIEnv *env, jobject bitmap, void (*op)(img_t *, int), int arg) {
    learn_order(env);
    jclass c = (*env)->GetObjectClass(env, bitmap);
    int w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getWidth", "()I"));
    int h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, c, "getHeight", "()I"));
    jbyteArray bytes = (*env)->NewByteArray(env, 4 * w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"), wrap(env, bytes));
    if ((*env)->ExceptionCheck(env)) return;
    img_t im = {w, h, malloc(4 * w * h + 4)};
    (*env)->GetByteArrayRegion(env, bytes, 0, 4 * w * h, (jbyte *) im.p);
    op(&im, arg);
    (*env)->SetByteArrayRegion(env, bytes, 0, 4 * w * h, (const jbyte *) im.p);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, c, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V"), wrap(env, bytes));
    free(im.p);
}

static void threshold_op(img_t *im, int thresh) { binarize(im, thresh, 0); }

JNIEXPORT jobject FN(ImgFilter, getScanFilterImg2)(JNIEnv *env, jclass cls, jobject bitmap, jint type) {
    on_bitmap(env, bitmap, scan_filter, type);
    return bitmap;
}

JNIEXPORT jobject FN(ImgFilter, getScanFilterImg3)(JNIEnv *env, jclass cls, jobject bitmap, jint parm) {
    on_bitmap(env, bitmap, threshold_op, parm);
    return bitmap;
}

/* ---- ImgColor ---- */

/* Contrast and lightness, gamma in tenths (0 keeps), then decolor: 1 whitens reddish pixels,
 * 2 bluish ones, 4 greys all; level is how far a channel must stand above the others. */
JNIEXPORT jbyteArray FN(ImgColor, imgColorAdjust)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf,
        jint contrast, jint lightness, jint gamma, jint decolor, jint level) {
    img_t im = load(env, image, buf);
    adjust(&im, contrast, lightness);
    for (int i = 0; i < im.w * im.h; i++) {
        unsigned char *px = im.p + 4 * i;
        if (gamma > 0)
            for (int k = 0; k < 3; k++) px[k] = clamp255((int) (255 * pow(px[k] / 255.0, gamma / 10.0)));
        int r = px[RED], g = px[1], b = px[BLUE];
        if (((decolor & 1) && r > g + level && r > b + level) || ((decolor & 2) && b > r + level && b > g + level))
            set_rgb(px, 255, 255, 255);
        else if (decolor & 4)
            set_rgb(px, lum(px), lum(px), lum(px));
    }
    return result(env, &im, buf);
}

/* Colour without transparency: every pixel made opaque. */
JNIEXPORT jbyteArray FN(ImgColor, imgColor)(JNIEnv *env, jclass cls, jobject image, jbyteArray buf) {
    img_t im = load(env, image, buf);
    for (int i = 0; i < im.w * im.h; i++) im.p[4 * i + 3] = 255;
    return result(env, &im, buf);
}
