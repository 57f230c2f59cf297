/*
 * Stand-in for the Calnelix camera's native USB library "usb-jni" (the camera itself is not
 * rebuilt). It opens the device through DataReceiver.openUSBDevice(), as a driver gets its
 * descriptor, and reads 160 x 120 8-bit grey frames at about ten a second from the raw file that
 * the system property "calnelix.frames" names (looping), or else a moving test pattern.
 * It also does GrayScaleToBitmap's conversion of grey buffers into the JVM's android Bitmaps.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <unistd.h>

#define FRAME_WIDTH 160
#define FRAME_HEIGHT 120
#define FRAME_SIZE (FRAME_WIDTH * FRAME_HEIGHT)
#define FRAME_MICROS 100000

static unsigned char *frame_buffer;
static FILE *frames_file;
static unsigned int frame_count;

/* The pixels of the bitmap locked on this thread, written back by unlockBitmap */
static __thread jint *locked_pixels;
static __thread jint locked_width, locked_height;

JNIEXPORT jint JNICALL Java_com_calnelix_core_DataReceiver_getFrameWidth(JNIEnv *env, jobject obj) {
    return FRAME_WIDTH;
}

JNIEXPORT jint JNICALL Java_com_calnelix_core_DataReceiver_getFrameHeight(JNIEnv *env, jobject obj) {
    return FRAME_HEIGHT;
}

JNIEXPORT jint JNICALL Java_com_calnelix_core_DataReceiver_getFrameSize(JNIEnv *env, jobject obj) {
    return FRAME_SIZE;
}

JNIEXPORT jint JNICALL Java_com_calnelix_core_DataReceiver_initUsbDevice(JNIEnv *env, jobject obj, jint queue) {
    jclass receiver = (*env)->GetObjectClass(env, obj);
    jmethodID open = (*env)->GetMethodID(env, receiver, "openUSBDevice", "()I");
    jint fd = (*env)->CallIntMethod(env, obj, open);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    if (fd < 0)
        return -1;

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, system, get_property, (*env)->NewStringUTF(env, "calnelix.frames"));
    if (path != NULL) {
        const char *name = (*env)->GetStringUTFChars(env, path, NULL);
        frames_file = fopen(name, "rb");
        if (frames_file == NULL)
            fprintf(stderr, "usb-jni: cannot read %s, sending the test pattern\n", name);
        (*env)->ReleaseStringUTFChars(env, path, name);
    }
    frame_count = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_calnelix_core_DataReceiver_setFrameBuffer(JNIEnv *env, jobject obj, jobject buffer) {
    frame_buffer = (*env)->GetDirectBufferAddress(env, buffer);
}

JNIEXPORT jint JNICALL Java_com_calnelix_core_DataReceiver_readUsbDevice(JNIEnv *env, jobject obj) {
    if (frame_buffer == NULL)
        return -1;
    usleep(FRAME_MICROS);
    frame_count++;
    if (frames_file != NULL) {
        if (fread(frame_buffer, 1, FRAME_SIZE, frames_file) == FRAME_SIZE)
            return 0;
        rewind(frames_file);
        return fread(frame_buffer, 1, FRAME_SIZE, frames_file) == FRAME_SIZE ? 0 : -1;
    }
    for (int y = 0; y < FRAME_HEIGHT; y++)
        for (int x = 0; x < FRAME_WIDTH; x++)
            frame_buffer[y * FRAME_WIDTH + x] = (unsigned char)(x + y + frame_count * 4);
    return 0;
}

JNIEXPORT void JNICALL Java_com_calnelix_core_DataReceiver_jniUsbClose(JNIEnv *env, jobject obj) {
    if (frames_file != NULL)
        fclose(frames_file);
    frames_file = NULL;
    frame_buffer = NULL;
}

static jint bitmap_int(JNIEnv *env, jobject bitmap, const char *getter) {
    jclass type = (*env)->GetObjectClass(env, bitmap);
    return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, type, getter, "()I"));
}

JNIEXPORT jlong JNICALL Java_com_calnelix_core_GrayScaleToBitmap_lockBitmap(JNIEnv *env, jobject obj, jobject bitmap) {
    locked_width = bitmap_int(env, bitmap, "getWidth");
    locked_height = bitmap_int(env, bitmap, "getHeight");
    locked_pixels = calloc((size_t)locked_width * locked_height, sizeof(jint));
    return (jlong)(intptr_t)locked_pixels;
}

JNIEXPORT void JNICALL Java_com_calnelix_core_GrayScaleToBitmap_unlockBitmap(JNIEnv *env, jobject obj, jobject bitmap) {
    jsize count = locked_width * locked_height;
    jintArray pixels = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, pixels, 0, count, locked_pixels);
    jclass type = (*env)->GetObjectClass(env, bitmap);
    jmethodID set_pixels = (*env)->GetMethodID(env, type, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, set_pixels, pixels, 0, locked_width, 0, 0, locked_width, locked_height);
    (*env)->DeleteLocalRef(env, pixels);
    free(locked_pixels);
    locked_pixels = NULL;
}

JNIEXPORT void JNICALL Java_com_calnelix_core_GrayScaleToBitmap_initBitmap(JNIEnv *env, jobject obj, jlong pointer, jint size) {
    jint *pixels = (jint *)(intptr_t)pointer;
    for (jint i = 0; i < size; i++)
        pixels[i] = (jint)0xFF000000;
}

/*
 * Grey to opaque grey ARGB, the offsets trimmed from both edges. Rotations 1 and 3 keep the
 * axes (3 is half a turn from 1); 0 and 2 swap them, a quarter turn (2 is half a turn from 0).
 */
JNIEXPORT void JNICALL Java_com_calnelix_core_GrayScaleToBitmap_convert(JNIEnv *env, jobject obj, jlong pointer,
        jobject input, jint xOffset, jint yOffset, jint inputW, jint inputH, jint outputW, jint outputH, jint rotation) {
    jint *pixels = (jint *)(intptr_t)pointer;
    const unsigned char *grey = (*env)->GetDirectBufferAddress(env, input);
    for (jint y = 0; y < outputH; y++) {
        for (jint x = 0; x < outputW; x++) {
            jint col, row;
            switch (rotation) {
                case 0: col = xOffset + y; row = inputH - 1 - yOffset - x; break;
                case 2: col = inputW - 1 - xOffset - y; row = yOffset + x; break;
                case 3: col = inputW - 1 - xOffset - x; row = inputH - 1 - yOffset - y; break;
                default: col = xOffset + x; row = yOffset + y; break;
            }
            jint g = grey[row * inputW + col];
            pixels[y * outputW + x] = (jint)(0xFF000000u | (g << 16) | (g << 8) | g);
        }
    }
}
