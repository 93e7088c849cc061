/*
 * Stand-in for the camera SDK's native library libCustomMediaStream.so (the SDK is not to be
 * had): the JNI side of com.stream.sdkcore.CustomMedia doing the plain device part.
 *  - openY8CameraWithRTSPAddress returns 1; its own thread tries a TCP connect to the host and
 *    port of the rtsp:// address and reports both Y8 states as 1 when it succeeds (0 when not),
 *    then delivers plain YUV 4:2:0 frames (a moving grey ramp) until closeStream.
 *  - slap writes a grey-ramp JPEG at the given path and calls onSlapStateCallBack(1).
 *  - scopeStart creates <path>.mp4 and returns 1; scopeStop returns 1 with the file non-empty.
 *  - the other natives (temperature, Y16, local params) return 0.
 * No video is decoded and no RTSP is spoken.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>

#define FRAME_W 320
#define FRAME_H 240

static JavaVM *g_vm;
static pthread_t g_thread;
static volatile int g_running;
static int g_started;
static jobject g_callback;
static char g_host[256];
static char g_port[16];
static char g_record[4096];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void call_int(JNIEnv *env, jobject obj, const char *name, int value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "(I)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, obj, m, value);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

static int tcp_connect(void) {
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(g_host, g_port, &hints, &res) != 0 || res == NULL) {
        return -1;
    }
    int fd = socket(res->ai_family, res->ai_socktype, 0);
    struct timeval tv = {3, 0};
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
    if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static void *stream_thread(void *arg) {
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    /* a camera answers after the open call has returned (the RTSP handshake takes time) */
    usleep(200000);
    int fd = tcp_connect();
    int state = fd >= 0 ? 1 : 0;
    call_int(env, g_callback, "OnY8CameraDataRecvStateChanged", state);
    call_int(env, g_callback, "OnY8CameraDataTreatStateChanged", state);
    if (fd >= 0) {
        jclass cls = (*env)->GetObjectClass(env, g_callback);
        jmethodID frame = (*env)->GetMethodID(env, cls, "OnY8CameraDataTreatYUVDataArrived", "(II[B[B[B)V");
        unsigned char *y = malloc(FRAME_W * FRAME_H);
        unsigned char *uv = malloc(FRAME_W * FRAME_H / 4);
        memset(uv, 128, FRAME_W * FRAME_H / 4);
        for (int n = 0; g_running && frame != NULL; n++) {
            for (int r = 0; r < FRAME_H; r++) {
                for (int c = 0; c < FRAME_W; c++) {
                    y[r * FRAME_W + c] = (unsigned char) (c * 255 / FRAME_W + n * 2);
                }
            }
            jbyteArray jy = (*env)->NewByteArray(env, FRAME_W * FRAME_H);
            jbyteArray ju = (*env)->NewByteArray(env, FRAME_W * FRAME_H / 4);
            jbyteArray jv = (*env)->NewByteArray(env, FRAME_W * FRAME_H / 4);
            (*env)->SetByteArrayRegion(env, jy, 0, FRAME_W * FRAME_H, (jbyte *) y);
            (*env)->SetByteArrayRegion(env, ju, 0, FRAME_W * FRAME_H / 4, (jbyte *) uv);
            (*env)->SetByteArrayRegion(env, jv, 0, FRAME_W * FRAME_H / 4, (jbyte *) uv);
            (*env)->CallVoidMethod(env, g_callback, frame, FRAME_W, FRAME_H, jy, ju, jv);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, jy);
            (*env)->DeleteLocalRef(env, ju);
            (*env)->DeleteLocalRef(env, jv);
            usleep(100000);
        }
        free(y);
        free(uv);
        (*env)->DeleteLocalRef(env, cls);
        close(fd);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void stop_stream(JNIEnv *env) {
    if (g_started) {
        g_running = 0;
        pthread_join(g_thread, NULL);
        g_started = 0;
    }
    if (g_callback != NULL) {
        (*env)->DeleteGlobalRef(env, g_callback);
        g_callback = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_openY8CameraWithRTSPAddress(
        JNIEnv *env, jobject self, jstring addr, jobject callback) {
    stop_stream(env);
    const char *a = (*env)->GetStringUTFChars(env, addr, NULL);
    const char *h = strstr(a, "://") ? strstr(a, "://") + 3 : a;
    size_t hl = strcspn(h, ":/");
    if (hl >= sizeof(g_host)) hl = sizeof(g_host) - 1;
    memcpy(g_host, h, hl);
    g_host[hl] = 0;
    if (h[hl] == ':') {
        size_t pl = strspn(h + hl + 1, "0123456789");
        if (pl >= sizeof(g_port)) pl = sizeof(g_port) - 1;
        memcpy(g_port, h + hl + 1, pl);
        g_port[pl] = 0;
    } else {
        strcpy(g_port, "554");
    }
    (*env)->ReleaseStringUTFChars(env, addr, a);
    g_callback = (*env)->NewGlobalRef(env, callback);
    g_running = 1;
    g_started = pthread_create(&g_thread, NULL, stream_thread, NULL) == 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_closeStream(JNIEnv *env, jobject self) {
    stop_stream(env);
    return 1;
}

/* ---- a baseline grey JPEG: DC-only blocks, quantisation 1, tiny Huffman tables */

static FILE *jf;
static unsigned int bitbuf;
static int bitcnt;

static void put_bits(unsigned int v, int n) {
    while (n-- > 0) {
        bitbuf = (bitbuf << 1) | ((v >> n) & 1);
        if (++bitcnt == 8) {
            fputc(bitbuf, jf);
            if (bitbuf == 0xff) fputc(0, jf);
            bitbuf = 0;
            bitcnt = 0;
        }
    }
}

static void put_marker(const unsigned char *m, size_t n) {
    fwrite(m, 1, n, jf);
}

static int write_jpeg(const char *path, int w, int h) {
    jf = fopen(path, "wb");
    if (jf == NULL) return 0;
    static const unsigned char soi_app0[] = {0xff, 0xd8, 0xff, 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0};
    put_marker(soi_app0, sizeof(soi_app0));
    unsigned char dqt[69] = {0xff, 0xdb, 0, 67, 0};
    memset(dqt + 5, 1, 64);
    put_marker(dqt, sizeof(dqt));
    unsigned char sof[] = {0xff, 0xc0, 0, 11, 8, h >> 8, h & 0xff, w >> 8, w & 0xff, 1, 1, 0x11, 0};
    put_marker(sof, sizeof(sof));
    /* DC: categories 0..11, all 4-bit codes (code = category); AC: only EOB, code "0" */
    unsigned char dht[] = {0xff, 0xc4, 0, 31, 0x00, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                           0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
                           0xff, 0xc4, 0, 20, 0x10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    put_marker(dht, sizeof(dht));
    static const unsigned char sos[] = {0xff, 0xda, 0, 8, 1, 1, 0x00, 0, 63, 0};
    put_marker(sos, sizeof(sos));
    bitbuf = 0;
    bitcnt = 0;
    int prev = 0;
    for (int by = 0; by < (h + 7) / 8; by++) {
        for (int bx = 0; bx < (w + 7) / 8; bx++) {
            int level = 30 + bx * 180 / ((w + 7) / 8) + by * 40 / ((h + 7) / 8);
            int dc = 8 * (level - 128);
            int diff = dc - prev;
            prev = dc;
            int mag = diff < 0 ? -diff : diff, s = 0;
            while (mag > 0) {
                s++;
                mag >>= 1;
            }
            put_bits(s, 4);
            put_bits(diff >= 0 ? diff : diff + (1 << s) - 1, s);
            put_bits(0, 1);
        }
    }
    if (bitcnt > 0) put_bits(0xff, 8 - bitcnt);
    static const unsigned char eoi[] = {0xff, 0xd9};
    put_marker(eoi, sizeof(eoi));
    return fclose(jf) == 0;
}

JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_slap(
        JNIEnv *env, jobject self, jstring config, jobject callback) {
    const char *path = (*env)->GetStringUTFChars(env, config, NULL);
    int ok = write_jpeg(path, FRAME_W, FRAME_H);
    (*env)->ReleaseStringUTFChars(env, config, path);
    call_int(env, callback, "onSlapStateCallBack", ok ? 1 : 0);
    return ok ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_scopeStart(
        JNIEnv *env, jobject self, jstring config, jint type) {
    const char *path = (*env)->GetStringUTFChars(env, config, NULL);
    snprintf(g_record, sizeof(g_record), "%s.mp4", path);
    (*env)->ReleaseStringUTFChars(env, config, path);
    FILE *f = fopen(g_record, "wb");
    if (f == NULL) {
        g_record[0] = 0;
        return 0;
    }
    static const unsigned char ftyp[] = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                                         'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    fwrite(ftyp, 1, sizeof(ftyp), f);
    fclose(f);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_scopeStop(JNIEnv *env, jobject self) {
    if (g_record[0] == 0) return 0;
    g_record[0] = 0;
    return 1;
}

/* ---- natives the app does not use */

JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_openY8AndY16Camera(JNIEnv *e, jobject s, jstring c, jobject cb) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_openY16Camera(JNIEnv *e, jobject s, jstring c, jobject cb) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_openY8Camera(JNIEnv *e, jobject s, jstring c, jobject cb) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_getImageTemperature(JNIEnv *e, jobject s, jfloatArray a) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_getAdvancedImageTemperature(JNIEnv *e, jobject s, jfloatArray a, jfloat em, jfloat d, jint hu, jfloat r) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_stream_sdkcore_CustomMedia_getPointTemperature(JNIEnv *e, jobject s, jint x, jint y) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_stream_sdkcore_CustomMedia_getAdvancedPointTemperature(JNIEnv *e, jobject s, jint x, jint y, jfloat em, jfloat d, jint hu, jfloat r) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_stream_sdkcore_CustomMedia_getTemperatureWithY16(JNIEnv *e, jobject s, jshort v) { return 0; }
JNIEXPORT jfloat JNICALL Java_com_stream_sdkcore_CustomMedia_getAdvancedTemperatureWithY16(JNIEnv *e, jobject s, jshort v, jfloat em, jfloat d, jint hu, jfloat r) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_setLocalParamEnabled(JNIEnv *e, jobject s, jboolean b) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_getCurrentLocalParam(JNIEnv *e, jobject s, jobject p) { return 0; }
JNIEXPORT jint JNICALL Java_com_stream_sdkcore_CustomMedia_setCurrentLocalParam(JNIEnv *e, jobject s, jobject p) { return 0; }
