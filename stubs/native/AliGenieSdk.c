/* Stand-in for the voice SDK's native library (AiLabsCore and the classes that call into it).
 * Each native method hands its call to the Java side in stubs/java (SdkCore), which keeps what
 * it is given and plays the voice cloud's part; calls that need no answer are only logged. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define CORE(ret, name) JNIEXPORT ret JNICALL Java_com_alibaba_ailabs_geniesdk_AiLabsCore_##name
#define REC(ret, name) JNIEXPORT ret JNICALL Java_com_alibaba_ailabs_geniesdk_record_NativeRecorder_##name
#define CALL(kind, name, sig, ...) (*e)->CallStatic##kind##Method(e, core, m(e, name, sig), __VA_ARGS__)
#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"

static jclass core;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *e;
    (*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6);
    core = (*e)->NewGlobalRef(e, (*e)->FindClass(e, "com/quavidex/cgenie/standin/SdkCore"));
    return JNI_VERSION_1_6;
}

static jmethodID m(JNIEnv *e, const char *name, const char *sig)
{
    return (*e)->GetStaticMethodID(e, core, name, sig);
}

/* logs a call that needs no answer */
static void note(JNIEnv *e, const char *call, jobject arg, jint x, jint y)
{
    CALL(Void, "log", "(" S O "II)V", (*e)->NewStringUTF(e, call), arg, x, y);
}

CORE(void, init)(JNIEnv *e, jobject o, jobject device, jobject dns, jobject ctx) { CALL(Void, "init", "(" O ")V", device); }
CORE(void, setUIManager)(JNIEnv *e, jobject o, jint way, jobject ui) { CALL(Void, "setUIManager", "(" O ")V", ui); }
CORE(jboolean, registerRecordDevice)(JNIEnv *e, jobject o, jint id, jobject r) { return CALL(Boolean, "registerRecordDevice", "(I" O ")Z", id, r); }
CORE(void, registerCallback)(JNIEnv *e, jobject o, jstring tag, jobject cb, jboolean g) { CALL(Void, "registerCallback", "(" S O ")V", tag, cb); }
CORE(void, unregisterCallback)(JNIEnv *e, jobject o, jstring tag) { CALL(Void, "registerCallback", "(" S O ")V", tag, NULL); }
CORE(jint, playTts)(JNIEnv *e, jobject o, jstring text, jboolean filter) { return CALL(Int, "playTts", "(" S ")I", text); }
CORE(jint, sendEventToCloud)(JNIEnv *e, jobject o, jstring ns, jstring name, jstring payload, jint n, jboolean voice)
{
    return CALL(Int, "sendEventToCloud", "(" S S S ")I", ns, name, payload);
}
CORE(void, setLanConnector)(JNIEnv *e, jobject o, jobject c) { note(e, "setLanConnector", c, 0, 0); }
CORE(void, stopTts)(JNIEnv *e, jobject o, jint reason) { note(e, "stopTts", NULL, reason, 0); }
CORE(void, notifyState)(JNIEnv *e, jobject o, jint state, jint data) { CALL(Void, "notifyState", "(II)V", state, data); }
CORE(void, setModeChange)(JNIEnv *e, jobject o, jint type, jint state) { note(e, "setModeChange", NULL, type, state); }
CORE(void, setEnable)(JNIEnv *e, jobject o, jstring tag, jboolean on) { note(e, "setEnable", tag, on, 0); }
CORE(void, setBackgroundService)(JNIEnv *e, jobject o, jstring tag, jboolean on) { note(e, "setBackgroundService", tag, on, 0); }
CORE(void, setAsrMode)(JNIEnv *e, jobject o, jstring tag, jint mode) { note(e, "setAsrMode", tag, mode, 0); }
CORE(void, setResultMode)(JNIEnv *e, jobject o, jstring tag, jint mode) { note(e, "setResultMode", tag, mode, 0); }
CORE(void, showAsrUI)(JNIEnv *e, jobject o, jstring tag, jboolean show) { note(e, "showAsrUI", tag, show, 0); }

REC(jint, onStartRecord)(JNIEnv *e, jobject o, jint type, jobject wakeUp) { CALL(Void, "onStartRecord", "()V", NULL); return 0; }
REC(jint, onRecordData)(JNIEnv *e, jobject o, jint type, jbyteArray data, jint len) { CALL(Void, "onRecordData", "(I)V", len); return 0; }
REC(void, onStream)(JNIEnv *e, jobject o, jint type, jstring text, jboolean endpoint, jboolean fin) { CALL(Void, "onStream", "(" S ")V", text); }
REC(jint, onStopRecord)(JNIEnv *e, jobject o, jint type) { CALL(Void, "onStopRecord", "()V", NULL); return 0; }
REC(void, onVolume)(JNIEnv *e, jobject o, jint type, jint volume) { note(e, "onVolume", NULL, type, volume); }
REC(jint, onError)(JNIEnv *e, jobject o, jint type, jint err) { note(e, "onError", NULL, type, err); return 0; }

JNIEXPORT void JNICALL Java_com_alibaba_ailabs_geniesdk_status_NativeStatusMgr_statusChange(JNIEnv *e, jobject o, jint type, jobject data, jboolean sync)
{
    note(e, "statusChange", data, type, sync);
}

JNIEXPORT void JNICALL Java_com_alibaba_ailabs_geniesdk_ui_NativeUIManager_onNativeShow(JNIEnv *e, jobject o, jboolean show)
{
    note(e, "onNativeShow", NULL, show, 0);
}
