/* Stand-in for the voice SDK's VAD library (VadEngineJni): energy-based end of speech on
 * 16 kHz 16-bit mono PCM. Returns 2 once speech has been heard and 0.5 s of quiet followed,
 * 1 while speech is under way, 0 before it. */
#include <jni.h>
#include <stdint.h>

#define FRAME 320          /* 20 ms */
#define SPEECH_RMS 1000.0  /* about -30 dBFS */
#define SPEECH_FRAMES 3    /* 60 ms of voice counts as speech */
#define QUIET_FRAMES 25    /* 500 ms of quiet ends it */

static double energy;
static int samples, loud, quiet, heard;

JNIEXPORT void JNICALL Java_com_alibaba_ailabs_geniesdk_VadEngineJni_vadResetNative(JNIEnv *env, jobject self)
{
    energy = 0; samples = loud = quiet = heard = 0;
}

JNIEXPORT jint JNICALL Java_com_alibaba_ailabs_geniesdk_VadEngineJni_vadProcessNative(JNIEnv *env, jobject self, jbyteArray data, jint len)
{
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    jsize n = (*env)->GetArrayLength(env, data);
    if (len > n) len = n;
    for (int i = 0; i + 1 < len; i += 2) {
        int16_t s = (int16_t)((uint8_t)b[i] | ((uint8_t)b[i + 1] << 8));
        energy += (double)s * s;
        if (++samples < FRAME) continue;
        int voiced = energy / FRAME > SPEECH_RMS * SPEECH_RMS;
        energy = 0; samples = 0;
        if (voiced) {
            quiet = 0;
            if (++loud >= SPEECH_FRAMES) heard = 1;
        } else {
            loud = 0;
            if (heard) quiet++;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    if (heard && quiet >= QUIET_FRAMES) return 2;
    return heard ? 1 : 0;
}
