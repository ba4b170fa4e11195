/*
 * Stand-in for libcl_center_client, the natives of
 * com.android.carl.carllib.offerbar.CLCenterClient. The author's CL Center server and its client
 * library are not rebuilt here: every connection finds no server, reads and writes fail, and
 * getUpdateUrl knows no URL, so the Java code's own "not connected" paths run.
 * encodeString/decodeString are a real UTF-8 codec: the remote-transfer protocol passes its
 * strings through them.
 */
#include <jni.h>

#define CLASS(name) Java_com_android_carl_carllib_offerbar_CLCenterClient_##name

/* Connections and server replies: none. */
JNIEXPORT jint JNICALL CLASS(_1connectCLCenter)(JNIEnv *env, jobject self, jint type) { return -1; }
JNIEXPORT void JNICALL CLASS(disconnectClCenter)(JNIEnv *env, jobject self, jint fd) {}
JNIEXPORT jboolean JNICALL CLASS(isServerAlive)(JNIEnv *env, jobject self, jint fd) { return JNI_FALSE; }
JNIEXPORT void JNICALL CLASS(initNative)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CLASS(destroyNative)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL CLASS(setCLCenterIPPort)(JNIEnv *env, jobject self, jstring ip, jint port) {}
JNIEXPORT void JNICALL CLASS(setUnamePswd)(JNIEnv *env, jobject self, jstring uname, jstring pswd) {}
JNIEXPORT void JNICALL CLASS(_1sendEmail)(JNIEnv *env, jobject self, jstring data) {}
JNIEXPORT void JNICALL CLASS(onDonatedSuccess)(JNIEnv *env, jobject self, jfloat summary) {}
JNIEXPORT void JNICALL CLASS(getResponceData)(JNIEnv *env, jobject self, jint fd, jobject responce) {}

/* Reads: nothing arrives. */
JNIEXPORT jstring JNICALL CLASS(readErroCode)(JNIEnv *env, jobject self, jint fd) { return NULL; }
JNIEXPORT jstring JNICALL CLASS(readString)(JNIEnv *env, jobject self, jint fd) { return NULL; }
JNIEXPORT jint JNICALL CLASS(readInt)(JNIEnv *env, jobject self, jint fd) { return -1; }

/* Writes: no connection takes them. */
JNIEXPORT jboolean JNICALL CLASS(writeInt)(JNIEnv *env, jobject self, jint fd, jint v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeIntVerified)(JNIEnv *env, jobject self, jint fd, jint v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeLongVerified)(JNIEnv *env, jobject self, jint fd, jlong v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeCharVerified)(JNIEnv *env, jobject self, jint fd, jbyte v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeLong)(JNIEnv *env, jobject self, jint fd, jlong v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeChar)(JNIEnv *env, jobject self, jint fd, jbyte v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeStringVerified)(JNIEnv *env, jobject self, jint fd, jstring v) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL CLASS(writeString)(JNIEnv *env, jobject self, jint fd, jstring v) { return JNI_FALSE; }
JNIEXPORT void JNICALL CLASS(writeArgString)(JNIEnv *env, jobject self, jint fd, jint key, jstring v) {}
JNIEXPORT void JNICALL CLASS(writeArgInt)(JNIEnv *env, jobject self, jint fd, jint key, jint v) {}
JNIEXPORT void JNICALL CLASS(writeArgLong)(JNIEnv *env, jobject self, jint fd, jint key, jlong v) {}
JNIEXPORT void JNICALL CLASS(writeArgChar)(JNIEnv *env, jobject self, jint fd, jint key, jint v) {}
JNIEXPORT void JNICALL CLASS(writeArgCmds)(JNIEnv *env, jobject self, jint fd, jintArray cmds) {}
JNIEXPORT jstring JNICALL CLASS(writeAPKInfo)(JNIEnv *env, jobject self, jint fd, jint i, jstring info) { return NULL; }
/* writeFile(int, String, String, int) and writeFile(int, String) */
JNIEXPORT jstring JNICALL CLASS(writeFile__ILjava_lang_String_2Ljava_lang_String_2I)(JNIEnv *env, jobject self,
        jint fd, jstring dir, jstring key, jint vl) { return NULL; }
JNIEXPORT jboolean JNICALL CLASS(writeFile__ILjava_lang_String_2)(JNIEnv *env, jobject self, jint fd, jstring name) {
    return JNI_FALSE;
}

/* Requests: no server answers. */
JNIEXPORT jstring JNICALL CLASS(getAppInfo)(JNIEnv *env, jobject self, jint code, jstring key) { return NULL; }
JNIEXPORT jstring JNICALL CLASS(getContent)(JNIEnv *env, jobject self, jstring key, jstring start, jstring dir) { return NULL; }
JNIEXPORT jobjectArray JNICALL CLASS(getContents)(JNIEnv *env, jobject self, jstring key, jstring start, jstring dir) { return NULL; }
JNIEXPORT jint JNICALL CLASS(checkAccesRights)(JNIEnv *env, jobject self, jint fd, jstring key, jstring info) { return -1; }
/* getUserInfo(int, String) and getUserInfo(int, long) */
JNIEXPORT jstring JNICALL CLASS(getUserInfo__ILjava_lang_String_2)(JNIEnv *env, jobject self, jint fd, jstring uuid) { return NULL; }
JNIEXPORT jstring JNICALL CLASS(getUserInfo__IJ)(JNIEnv *env, jobject self, jint fd, jlong uid) { return NULL; }
JNIEXPORT jstring JNICALL CLASS(sendUserInfo)(JNIEnv *env, jobject self, jint fd, jint uid, jstring uuid, jstring icon,
        jstring data) { return NULL; }
JNIEXPORT jstring JNICALL CLASS(getCLappsInfo)(JNIEnv *env, jobject self, jint fd, jint key) { return NULL; }
JNIEXPORT jboolean JNICALL CLASS(setAPPAction)(JNIEnv *env, jobject self, jint fd, jint action) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL CLASS(getThumbPic)(JNIEnv *env, jobject self, jint fd, jstring url, jstring name, jint h, jint w,
        jint type) { return NULL; }
JNIEXPORT jboolean JNICALL CLASS(setTopicCardAction)(JNIEnv *env, jobject self, jint fd, jlong topic, jint type) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL CLASS(downloadFile)(JNIEnv *env, jobject self, jint fd, jstring url, jstring name, jint id) { return NULL; }
JNIEXPORT jint JNICALL CLASS(userLogin)(JNIEnv *env, jobject self, jint fd, jstring uuid, jstring pswd, jint i) { return -1; }
JNIEXPORT jstring JNICALL CLASS(_1getAppsInfo)(JNIEnv *env, jobject self) { return NULL; }
JNIEXPORT jstring JNICALL CLASS(getUpdateUrl)(JNIEnv *env, jclass cls, jint key) { return NULL; }

/* The UTF-8 codec, through java.lang.String. */
JNIEXPORT jstring JNICALL CLASS(decodeString)(JNIEnv *env, jclass cls, jbyteArray content) {
    if (content == NULL) return NULL;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, content, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jbyteArray JNICALL CLASS(encodeString)(JNIEnv *env, jclass cls, jstring content) {
    if (content == NULL) return NULL;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, content, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}
