/*
 * Stand-in for the SDK's native library, which can't be had: it implements the natives of
 * com.dx.mobile.risk.app.NativeBridge. Values are kept in memory per (session, key); the calls that
 * would reach the risk server print what they get on stderr, one line each. The build compiles it
 * into target/ under the library name that the SDK loads.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
   jlong session;
   char *key;
   char *value;
   struct entry *next;
};

static struct entry *entries;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* A copy of the string's UTF-8 bytes, or NULL for a null string. */
static char *copy_string(JNIEnv *env, jstring s) {
   if (s == NULL) {
      return NULL;
   }
   const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
   char *copy = strdup(chars);
   (*env)->ReleaseStringUTFChars(env, s, chars);
   return copy;
}

static void print_string(JNIEnv *env, jstring s) {
   char *chars = copy_string(env, s);
   fputs(chars == NULL ? "null" : chars, stderr);
   free(chars);
}

static struct entry *find(jlong session, const char *key) {
   for (struct entry *e = entries; e != NULL; e = e->next) {
      if (e->session == session && strcmp(e->key, key) == 0) {
         return e;
      }
   }
   return NULL;
}

JNIEXPORT void JNICALL Java_com_dx_mobile_risk_app_NativeBridge_eda9fef(JNIEnv *env, jclass cls, jlong session, jstring key, jstring value) {
   char *k = copy_string(env, key);
   char *v = copy_string(env, value);
   pthread_mutex_lock(&lock);
   struct entry *e = find(session, k);
   if (e == NULL) {
      e = calloc(1, sizeof *e);
      e->session = session;
      e->key = k;
      e->next = entries;
      entries = e;
   } else {
      free(k);
      free(e->value);
   }
   e->value = v;
   pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_dx_mobile_risk_app_NativeBridge_ef13fa9(JNIEnv *env, jclass cls, jlong session, jstring key) {
   char *k = copy_string(env, key);
   jstring result = NULL;
   pthread_mutex_lock(&lock);
   struct entry *e = find(session, k);
   if (e != NULL && e->value != NULL) {
      result = (*env)->NewStringUTF(env, e->value);
   }
   pthread_mutex_unlock(&lock);
   free(k);
   return result;
}

JNIEXPORT void JNICALL Java_com_dx_mobile_risk_app_NativeBridge_e5ba099(JNIEnv *env, jclass cls, jlong session, jstring riskArea, jobjectArray riskInfo, jlong bizType) {
   flockfile(stderr);
   fprintf(stderr, "e5ba099 session=%lld riskArea=", (long long) session);
   print_string(env, riskArea);
   fputs(" riskInfo=", stderr);
   if (riskInfo == NULL) {
      fputs("null", stderr);
   } else {
      jsize n = (*env)->GetArrayLength(env, riskInfo);
      fputc('[', stderr);
      for (jsize i = 0; i < n; i++) {
         jstring item = (jstring) (*env)->GetObjectArrayElement(env, riskInfo, i);
         fputs(i == 0 ? "" : ", ", stderr);
         print_string(env, item);
         (*env)->DeleteLocalRef(env, item);
      }
      fputc(']', stderr);
   }
   fprintf(stderr, " bizType=%lld\n", (long long) bizType);
   funlockfile(stderr);
}

JNIEXPORT void JNICALL Java_com_dx_mobile_risk_app_NativeBridge_e63ee40(JNIEnv *env, jclass cls, jlong bizType) {
   fprintf(stderr, "e63ee40 bizType=%lld\n", (long long) bizType);
}

JNIEXPORT void JNICALL Java_com_dx_mobile_risk_app_NativeBridge_e513ceb(JNIEnv *env, jclass cls, jint type, jint code, jstring message) {
   flockfile(stderr);
   fprintf(stderr, "e513ceb type=%d code=%d message=", (int) type, (int) code);
   print_string(env, message);
   fputc('\n', stderr);
   funlockfile(stderr);
}
