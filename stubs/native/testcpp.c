/* Stand-in for the game's native library testcpp: the JNI entry points that JniTestHelper declares. */
#include <jni.h>
#include <string.h>

static char packageName[256];
static int exitRequested;

JNIEXPORT void JNICALL Java_org_cocos2dx_rabbitjump_JniTestHelper_setPackageName(JNIEnv *env, jclass cls, jstring name)
{
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	strncpy(packageName, chars, sizeof(packageName) - 1);
	(*env)->ReleaseStringUTFChars(env, name, chars);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_rabbitjump_JniTestHelper_exitApp(JNIEnv *env, jclass cls)
{
	exitRequested = 1;
}
