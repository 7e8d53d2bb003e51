/*
 * Stand-in for the game's native engine: the JNI library "spectralsouls" that com.talnetix.NativeCalls
 * binds to. It renders nothing and runs no game. It answers the calls the Java side makes, prints a line
 * ("engine: ...") through System.out for each call that carries input, a result or an event (MusicFillBuffer,
 * called every few milliseconds, prints once a second of tone; polls with nothing to report print nothing), and reads
 * these Java system properties at each call, so a run or a test can steer it:
 *   game.render   bits nativeRender returns (default 0)
 *   game.dialog   GetNumeroDialog (default 0)
 *   game.textures nativeInit2 (default 1)
 *   game.loading  InLoadingNow (default 0)
 *   game.video    appended to the video path that nativeInit1 received
 *   game.server   host written by nativeGetIpAdress (default localhost)
 *   game.download URL written by nativeGetIpAdressDownload (default http://localhost/main.obb)
 *   game.table    nativeGetDatabaseTable as "base,index:offset:size,..." (unset gives 0)
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_talnetix_NativeCalls_##name

static char videoPath[1024];
static int pendingWrite;
static int echoSent;
static double musicPhase;
static long musicFrames;

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1200];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
		(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, stream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

/* Copies the property into out and returns 1, or returns 0 when it is unset. */
static int property(JNIEnv *env, const char *name, char *out, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, name);
	jstring value = (*env)->CallStaticObjectMethod(env, system, get, key);
	out[0] = 0;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(out, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
		(*env)->DeleteLocalRef(env, value);
	}
	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, system);
	return value != NULL;
}

static int intProperty(JNIEnv *env, const char *name, int fallback)
{
	char value[64];
	return property(env, name, value, sizeof value) ? (int)strtol(value, NULL, 0) : fallback;
}

/* Writes text and a terminating zero into the Java array, cut to fit; a null array throws NullPointerException. */
static int putText(JNIEnv *env, jbyteArray array, const char *text)
{
	if (array == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "buffer is null");
		return 0;
	}
	jsize size = (*env)->GetArrayLength(env, array);
	jsize length = (jsize)strlen(text);
	if (length > size - 1) length = size - 1;
	if (length < 0) return 0;
	(*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *)text);
	(*env)->SetByteArrayRegion(env, array, length, 1, (const jbyte *)"");
	return length;
}

JNI(jint, nativeInit1)(JNIEnv *env, jclass c, jstring free1, jstring free2, jint free3, jstring apkPath,
	jstring video, jint androidVersion, jbyteArray free5, jstring free6, jstring free7, jint free8, jint free9,
	jbyteArray free10, jbyteArray free11, jint free12, jstring free13, jstring free14, jstring free15,
	jstring free16, jint free17, jint apkVersion)
{
	const char *apk = (*env)->GetStringUTFChars(env, apkPath, NULL);
	const char *path = (*env)->GetStringUTFChars(env, video, NULL);
	snprintf(videoPath, sizeof videoPath, "%s", path);
	say(env, "engine: nativeInit1 apk=%s video=%s sdk=%d version=%d", apk, path, androidVersion, apkVersion);
	(*env)->ReleaseStringUTFChars(env, video, path);
	(*env)->ReleaseStringUTFChars(env, apkPath, apk);
	return 0;
}

JNI(jint, nativeInit2)(JNIEnv *env, jclass c)
{
	int textures = intProperty(env, "game.textures", 1);
	say(env, "engine: nativeInit2 -> %d", textures);
	return textures;
}

JNI(jint, nativeRender)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jint refresh, jint display,
	jboolean throttled, jboolean slow, jint apkVersion)
{
	int bits = intProperty(env, "game.render", 0);
	if (bits != 0) say(env, "engine: nativeRender -> 0x%x", bits);
	return bits;
}

JNI(void, CriRun)(JNIEnv *env, jclass c)
{
}

JNI(void, nativeAcceptEula)(JNIEnv *env, jclass c)
{
	say(env, "engine: nativeAcceptEula");
}

JNI(jint, nativeSetQuit)(JNIEnv *env, jclass c)
{
	say(env, "engine: nativeSetQuit -> 1");
	return 1;
}

JNI(void, nativeResize)(JNIEnv *env, jclass c, jint width, jint height)
{
	say(env, "engine: nativeResize %d %d", width, height);
}

JNI(void, nativeSetOriginalSizeScreen)(JNIEnv *env, jclass c, jint width, jint height)
{
	say(env, "engine: nativeSetOriginalSizeScreen %d %d", width, height);
}

JNI(void, SetMultiTouch)(JNIEnv *env, jclass c)
{
	say(env, "engine: SetMultiTouch");
}

JNI(void, touch)(JNIEnv *env, jclass c, jint x, jint y, jint action)
{
	say(env, "engine: touch %d %d %d", x, y, action);
}

JNI(jint, nativeKeys)(JNIEnv *env, jclass c, jint code, jint down)
{
	say(env, "engine: nativeKeys %d %d", code, down);
	return 0;
}

JNI(void, ControllerConnected)(JNIEnv *env, jclass c, jint value)
{
	say(env, "engine: ControllerConnected %d", value);
}

JNI(void, ControllerDisconnected)(JNIEnv *env, jclass c)
{
	say(env, "engine: ControllerDisconnected");
}

JNI(jint, InLoadingNow)(JNIEnv *env, jclass c)
{
	int loading = intProperty(env, "game.loading", 0);
	say(env, "engine: InLoadingNow -> %d", loading);
	return loading;
}

/* A 440 Hz tone, 16-bit stereo at 22050 Hz. It returns as fast as the tone plays, as a mixer would. */
JNI(jint, MusicFillBuffer)(JNIEnv *env, jclass c, jbyteArray buffer)
{
	jsize size = (*env)->GetArrayLength(env, buffer);
	jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	int frames = size / 4;
	for (int i = 0; i < frames; i++) {
		short sample = (short)(8000.0 * sin(musicPhase));
		musicPhase += 2.0 * M_PI * 440.0 / 22050.0;
		for (int channel = 0; channel < 2; channel++) {
			bytes[i * 4 + channel * 2] = (jbyte)(sample & 0xff);
			bytes[i * 4 + channel * 2 + 1] = (jbyte)((sample >> 8) & 0xff);
		}
	}
	(*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
	long nanos = (long)frames * 1000000000L / 22050L;
	struct timespec pause = { nanos / 1000000000L, nanos % 1000000000L };
	nanosleep(&pause, NULL);
	/* One line a second of tone rather than one a call: a call fills a few milliseconds. */
	if (musicFrames / 22050 != (musicFrames + frames) / 22050) say(env, "engine: MusicFillBuffer -> %d", frames * 2);
	musicFrames += frames;
	return frames * 2;
}

JNI(jint, nativeGetVideoPath)(JNIEnv *env, jclass c, jbyteArray out)
{
	char video[256], path[1300];
	property(env, "game.video", video, sizeof video);
	snprintf(path, sizeof path, "%s%s", videoPath, video);
	say(env, "engine: nativeGetVideoPath -> %s", path);
	return putText(env, out, path);
}

JNI(void, nativeMovieHasCompleted)(JNIEnv *env, jclass c)
{
	say(env, "engine: nativeMovieHasCompleted");
}

/* "base,index:offset:size,...": entries go to the given slots; the base is the result. */
JNI(jint, nativeGetDatabaseTable)(JNIEnv *env, jclass c, jintArray sizes, jintArray offsets)
{
	char table[4096];
	if (!property(env, "game.table", table, sizeof table)) {
		say(env, "engine: nativeGetDatabaseTable -> 0");
		return 0;
	}
	char *next = table;
	int base = (int)strtol(next, &next, 0);
	jsize count = (*env)->GetArrayLength(env, sizes);
	while (*next == ',') {
		int index = (int)strtol(next + 1, &next, 0);
		jint offset = (jint)strtol(next + 1, &next, 0);
		jint size = (jint)strtol(next + 1, &next, 0);
		if (index >= 0 && index < count) {
			(*env)->SetIntArrayRegion(env, offsets, index, 1, &offset);
			(*env)->SetIntArrayRegion(env, sizes, index, 1, &size);
		}
	}
	say(env, "engine: nativeGetDatabaseTable -> %d", base);
	return base;
}

JNI(jint, GetNumeroDialog)(JNIEnv *env, jclass c)
{
	int dialog = intProperty(env, "game.dialog", 0);
	say(env, "engine: GetNumeroDialog -> %d", dialog);
	return dialog;
}

JNI(void, InstallerReply)(JNIEnv *env, jclass c, jint reply)
{
	say(env, "engine: InstallerReply %d", reply);
}

JNI(void, nativeGetIpAdress)(JNIEnv *env, jclass c, jbyteArray out)
{
	char host[256];
	if (!property(env, "game.server", host, sizeof host)) strcpy(host, "localhost");
	say(env, "engine: nativeGetIpAdress -> %s", host);
	putText(env, out, host);
}

JNI(void, nativeGetIpAdressDownload)(JNIEnv *env, jclass c, jbyteArray out)
{
	char url[512];
	if (!property(env, "game.download", url, sizeof url)) strcpy(url, "http://localhost/main.obb");
	say(env, "engine: nativeGetIpAdressDownload -> %s", url);
	putText(env, out, url);
}

JNI(void, native1977)(JNIEnv *env, jclass c, jlong downloaded)
{
	say(env, "engine: native1977 %lld", (long long)downloaded);
}

JNI(void, native1987)(JNIEnv *env, jclass c)
{
	say(env, "engine: native1987");
}

JNI(void, nativeInitConnection)(JNIEnv *env, jclass c)
{
	pendingWrite = 0;
	echoSent = 0;
	say(env, "engine: nativeInitConnection");
}

JNI(void, nativeFreeConnection)(JNIEnv *env, jclass c)
{
	say(env, "engine: nativeFreeConnection");
}

/* The echo: what arrives is copied to the send buffer, and all of it counts as consumed. */
JNI(jint, nativeProcessConnection)(JNIEnv *env, jclass c, jbyteArray received, jbyteArray send, jint count,
	jint sendSize)
{
	if (count <= 0) return 0;
	if (count > sendSize) count = sendSize;
	jbyte *bytes = (*env)->GetByteArrayElements(env, received, NULL);
	(*env)->SetByteArrayRegion(env, send, 0, count, bytes);
	(*env)->ReleaseByteArrayElements(env, received, bytes, JNI_ABORT);
	pendingWrite = count;
	say(env, "engine: nativeProcessConnection %d", count);
	return count;
}

JNI(jint, nativeProcessNeedWrite)(JNIEnv *env, jclass c)
{
	int count = pendingWrite;
	pendingWrite = 0;
	if (count > 0) {
		echoSent = 1;
		say(env, "engine: nativeProcessNeedWrite -> %d", count);
	}
	return count;
}

JNI(jint, nativeProcessNetwork)(JNIEnv *env, jclass c)
{
	return 0;
}

JNI(jint, nativeErrorConnection)(JNIEnv *env, jclass c)
{
	if (echoSent) say(env, "engine: nativeErrorConnection -> 1");
	return echoSent;
}

JNI(void, nativeSetNetworkTaskResult)(JNIEnv *env, jclass c, jint result)
{
	say(env, "engine: nativeSetNetworkTaskResult %d", result);
}

/* No encoding is reproduced: nativeA leaves the output as it is, and nativeB reports a failed check. */
JNI(void, nativeA)(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out, jint length)
{
	say(env, "engine: nativeA %d", length);
}

JNI(jint, nativeB)(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out)
{
	say(env, "engine: nativeB -> 0");
	return 0;
}
