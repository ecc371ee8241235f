/*
 * Stand-in for the app's native signer libflysign.so, which is not in the repository (the real algorithm is not
 * known). It lets com.telrinix.pro.NativeSign run on a JVM: regSig(input) returns the lowercase hex FNV-1a 64-bit
 * digest of the input's UTF-8 bytes. Built by the Maven build into target/native (found through java.library.path).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_telrinix_pro_NativeSign_regSig(JNIEnv *env, jobject thiz, jstring input)
{
    (void) thiz;
    if (input == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    if (in == NULL) return NULL;
    uint64_t hash = 0xcbf29ce484222325ULL;
    for (const unsigned char *p = (const unsigned char *) in; *p; p++) {
        hash ^= *p;
        hash *= 0x100000001b3ULL;
    }
    (*env)->ReleaseStringUTFChars(env, input, in);
    char buf[17];
    snprintf(buf, sizeof buf, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, buf);
}
