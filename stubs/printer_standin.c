/*
 * Stand-in for the receipt printer, its cash drawer and the vendor's native port library, which
 * cannot be had here. It implements the native methods that the four JNativeCommonPort4Linux*
 * classes call. The printer on port P is the folder $PRINTER_STANDIN_DIR/P ('/' and ':' in P
 * become '_'); no folder means no printer connected. In that folder:
 *   out     every byte written to the printer, appended;
 *   status  the printer status number (0 ok, 1 cover open, 2 paper empty, 4 offline, 8 power off,
 *           16 paper near end); no file reads 0;
 *   drawer  the drawer status (0 closed, 1 open); no file reads 0. The drawer kick writes 1 there,
 *           and a person shutting the drawer is a 0 written there;
 *   claim   what claiming the port returns (0 claimed, any other number held by another
 *           application); no file reads 0.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define TAG_CAN_NOT_OPEN_DEVICE   "CAN_NOT_OPEN_DEVICE          "
#define TAG_DEVICE_CONNECTION_CLOSED "DEVICE_CONNECTION_CLOSED     "

static void throwPortException(JNIEnv *env, const char *tag, const char *path) {
    char message[4200];
    jclass cls = (*env)->FindClass(env, "com/elvomex/jpos/JNativePort/JNativeSharedPortException");
    snprintf(message, sizeof message, "%sNo printer at %s", tag, path);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

/* The port's folder, from the portName that the Java object holds. */
static void portFolder(JNIEnv *env, jobject self, char *path, size_t size) {
    const char *dir = getenv("PRINTER_STANDIN_DIR");
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID field = (*env)->GetFieldID(env, cls, "portName", "Ljava/lang/String;");
    jstring name = (jstring) (*env)->GetObjectField(env, self, field);
    const char *chars = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : "";
    size_t start;
    snprintf(path, size, "%s/", dir != NULL ? dir : ".");
    start = strlen(path);
    snprintf(path + start, size - start, "%s", chars);
    for (char *c = path + start; *c != '\0'; c++) {
        if (*c == '/' || *c == ':') {
            *c = '_';
        }
    }
    if (name != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, chars);
    }
}

static void portFile(JNIEnv *env, jobject self, const char *file, char *path, size_t size) {
    size_t length;
    portFolder(env, self, path, size);
    length = strlen(path);
    snprintf(path + length, size - length, "/%s", file);
}

static int readNumber(JNIEnv *env, jobject self, const char *file) {
    char path[4096];
    int value = 0;
    FILE *f;
    portFile(env, self, file, path, sizeof path);
    f = fopen(path, "r");
    if (f != NULL) {
        if (fscanf(f, "%d", &value) != 1) {
            value = 0;
        }
        fclose(f);
    }
    return value;
}

static int appendBytes(JNIEnv *env, jobject self, const unsigned char *bytes, int n) {
    char path[4096];
    FILE *f;
    portFile(env, self, "out", path, sizeof path);
    f = fopen(path, "ab");
    if (f == NULL) {
        throwPortException(env, TAG_DEVICE_CONNECTION_CLOSED, path);
        return 0;
    }
    fwrite(bytes, 1, (size_t) n, f);
    fclose(f);
    return n;
}

static jboolean openPort(JNIEnv *env, jobject self) {
    char path[4096];
    struct stat info;
    portFolder(env, self, path, sizeof path);
    if (stat(path, &info) != 0 || !S_ISDIR(info.st_mode)) {
        throwPortException(env, TAG_CAN_NOT_OPEN_DEVICE, path);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

static jint writeData(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jint n = appendBytes(env, self, (const unsigned char *) bytes, size);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return n;
}

/* The drawer kick ESC p m t1 t2 (m '0' for pin 2, '1' for pin 5; times in 2 ms units), after
   which the drawer springs open. */
static jint openDrawer(JNIEnv *env, jobject self, jlong pin, jlong onMs, jlong offMs) {
    char path[4096];
    FILE *f;
    unsigned char kick[5] = {0x1b, 'p', pin == 5 ? '1' : '0',
                             (unsigned char) (onMs / 2 > 255 ? 255 : onMs / 2),
                             (unsigned char) (offMs / 2 > 255 ? 255 : offMs / 2)};
    if (appendBytes(env, self, kick, 5) != 5) {
        return -1;
    }
    portFile(env, self, "drawer", path, sizeof path);
    f = fopen(path, "w");
    if (f != NULL) {
        fputs("1\n", f);
        fclose(f);
    }
    return 0;
}

#define PORT_CLASS(C) \
    JNIEXPORT jboolean JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1openPort( \
            JNIEnv *env, jobject self, jstring portName, jstring settings) { \
        return openPort(env, self); } \
    JNIEXPORT jlong JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1claim( \
            JNIEnv *env, jobject self, jlong timeout, jboolean blocking) { return readNumber(env, self, "claim"); } \
    JNIEXPORT void JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1release(JNIEnv *env, jobject self) { } \
    JNIEXPORT void JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1closePort(JNIEnv *env, jobject self) { } \
    JNIEXPORT jint JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1writeData( \
            JNIEnv *env, jobject self, jbyteArray data, jint size, jlong timeout) { \
        return writeData(env, self, data, size); } \
    JNIEXPORT jint JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1getPrinterStatus( \
            JNIEnv *env, jobject self, jlong timeout) { return readNumber(env, self, "status"); } \
    JNIEXPORT jint JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1getCashDrawerStatus( \
            JNIEnv *env, jobject self, jlong timeout) { return readNumber(env, self, "drawer"); } \
    JNIEXPORT jint JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1OpenDrawer( \
            JNIEnv *env, jobject self, jlong pin, jlong onMs, jlong offMs) { \
        return openDrawer(env, self, pin, onMs, offMs); } \
    JNIEXPORT jboolean JNICALL Java_com_elvomex_jpos_JNativePort_##C##__1WaitForCompletePrinting( \
            JNIEnv *env, jobject self, jlong timeout) { return JNI_TRUE; }

PORT_CLASS(JNativeCommonPort4LinuxSerial)
PORT_CLASS(JNativeCommonPort4LinuxParallel)
PORT_CLASS(JNativeCommonPort4LinuxUSB)
PORT_CLASS(JNativeCommonPort4LinuxEthernet)
