/*
 * Stand-in for the missing native library libI_LX_SDK (Java side: com.lx.lxlib.LXLib).
 * The real library and its server can't be had; this one speaks the small frame format of
 * stubs/PROTOCOL.md to the stub server in stubs/server. Only the natives the app calls exist:
 * InitSDK, Create, SendMsgRequest, SendMsgAck, Release.
 *
 * One background thread connects, reads frames and reconnects every second after the link drops.
 * It reports LXLib.NotifyNetConnectState: 257 as it tries to connect, 1025 when connected and 256
 * when the link drops or an attempt fails; each only when it changes. It hands each response
 * (kind 3) and push (kind 4) to LXLib.NotifyCallBack. Sends go out under a mutex from any thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>

#define HEADER_LEN 57 /* kind 1 + six i32 + i64 + msgId 24, after the u32 length */
#define NET_CONNECTED 1025
#define NET_LOST 256
#define NET_CONNECTING 257

static JavaVM *g_vm;
static jclass g_cls;              /* global ref to LXLib, taken at InitSDK */
static jmethodID g_notify_cb, g_notify_state;

static char g_host[256] = "127.0.0.1";
static char g_port[16] = "28010";

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER; /* guards g_fd, g_seq and writes */
static int g_fd = -1;
static unsigned long long g_seq;
static volatile int g_running;
static int g_has_thread;
static pthread_t g_thread;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- byte helpers (big-endian) ---- */

static void put32(unsigned char *p, uint32_t v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void put64(unsigned char *p, uint64_t v) {
    put32(p, (uint32_t) (v >> 32));
    put32(p + 4, (uint32_t) v);
}

static uint32_t get32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static uint64_t get64(const unsigned char *p) {
    return ((uint64_t) get32(p) << 32) | get32(p + 4);
}

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static int read_full(int fd, unsigned char *buf, size_t n) {
    while (n > 0) {
        ssize_t r = recv(fd, buf, n, 0);
        if (r <= 0) return -1;
        buf += r;
        n -= (size_t) r;
    }
    return 0;
}

/* Writes one frame; caller holds g_lock. MSG_NOSIGNAL: a dead peer must not SIGPIPE the JVM. */
static int send_frame(int kind, int mid, int cid, int dst, int attr,
                      const unsigned char *msgid, const unsigned char *data, size_t len) {
    if (g_fd < 0) return -1;
    size_t total = 4 + HEADER_LEN + len;
    unsigned char *buf = malloc(total);
    if (buf == NULL) return -1;
    unsigned char *p = buf;
    put32(p, (uint32_t) (HEADER_LEN + len)); p += 4;
    *p++ = (unsigned char) kind;
    put32(p, (uint32_t) mid); p += 4;
    put32(p, (uint32_t) cid); p += 4;
    put32(p, 0); p += 4;                 /* errno */
    put32(p, 0); p += 4;                 /* srcId: the server knows the sender by its session */
    put32(p, (uint32_t) dst); p += 4;
    put32(p, (uint32_t) attr); p += 4;
    put64(p, (uint64_t) now_ms()); p += 8;
    memcpy(p, msgid, 24); p += 24;
    if (len > 0) memcpy(p, data, len);
    size_t off = 0;
    int rc = 0;
    while (off < total) {
        ssize_t w = send(g_fd, buf + off, total - off, MSG_NOSIGNAL);
        if (w <= 0) { rc = -1; break; }
        off += (size_t) w;
    }
    free(buf);
    return rc;
}

/* ---- calls into Java from the network thread ---- */

static void check_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static int g_state; /* last state reported */

static void notify_state(JNIEnv *env, int state) {
    if (state == g_state) return;
    g_state = state;
    (*env)->CallStaticVoidMethod(env, g_cls, g_notify_state, (jint) state);
    check_exception(env);
}

static void deliver(JNIEnv *env, uint32_t length, const unsigned char *f, size_t flen) {
    /* f points at kind; flen == length */
    int kind = f[0];
    if (kind != 3 && kind != 4) return;
    jint mid = (jint) get32(f + 1), cid = (jint) get32(f + 5), err = (jint) get32(f + 9);
    jint src = (jint) get32(f + 13), dst = (jint) get32(f + 17);
    jlong ts = (jlong) get64(f + 25);
    jbyteArray msgid = (*env)->NewByteArray(env, 24);
    (*env)->SetByteArrayRegion(env, msgid, 0, 24, (const jbyte *) (f + 33));
    jbyteArray data = NULL;
    jint dlen = -1;
    if (flen > HEADER_LEN) {
        dlen = (jint) (flen - HEADER_LEN);
        data = (*env)->NewByteArray(env, dlen);
        (*env)->SetByteArrayRegion(env, data, 0, dlen, (const jbyte *) (f + HEADER_LEN));
    }
    (*env)->CallStaticVoidMethod(env, g_cls, g_notify_cb, (jint) length, mid, cid, err,
                                 msgid, data, dlen, src, dst, ts);
    check_exception(env);
    (*env)->DeleteLocalRef(env, msgid);
    if (data != NULL) (*env)->DeleteLocalRef(env, data);
}

/* ---- the network thread ---- */

static int connect_once(void) {
    struct addrinfo hints, *res, *ai;
    char host[256], port[16];
    pthread_mutex_lock(&g_lock);
    strcpy(host, g_host);
    strcpy(port, g_port);
    pthread_mutex_unlock(&g_lock);
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static void sleep_a_second(void) {
    for (int i = 0; i < 10 && g_running; i++) usleep(100 * 1000);
}

static void *net_loop(void *arg) {
    (void) arg;
    JNIEnv *env;
    JavaVMAttachArgs aa = {JNI_VERSION_1_6, "lx-net", NULL};
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &aa) != JNI_OK) return NULL;
    while (g_running) {
        notify_state(env, NET_CONNECTING);
        int fd = connect_once();
        if (fd < 0) { notify_state(env, NET_LOST); sleep_a_second(); continue; }
        pthread_mutex_lock(&g_lock);
        if (!g_running) { pthread_mutex_unlock(&g_lock); close(fd); break; }
        g_fd = fd;
        pthread_mutex_unlock(&g_lock);
        notify_state(env, NET_CONNECTED);
        for (;;) {
            unsigned char lenbuf[4];
            if (read_full(fd, lenbuf, 4) != 0) break;
            uint32_t length = get32(lenbuf);
            if (length < HEADER_LEN) break;
            unsigned char *f = malloc(length);
            if (f == NULL || read_full(fd, f, length) != 0) { free(f); break; }
            deliver(env, length, f, length);
            free(f);
        }
        pthread_mutex_lock(&g_lock);
        g_fd = -1;
        pthread_mutex_unlock(&g_lock);
        close(fd);
        notify_state(env, NET_LOST);
        sleep_a_second();
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---- natives of com.lx.lxlib.LXLib ---- */

/* "host=H;port=P"; keys may come in any order, missing ones keep their old value. */
JNIEXPORT jint JNICALL Java_com_lx_lxlib_LXLib_InitSDK(JNIEnv *env, jobject self, jbyteArray init) {
    if (g_cls == NULL) {
        /* FindClass on the native thread would use the system class loader, so keep the class. */
        jclass cls = (*env)->GetObjectClass(env, self);
        g_cls = (*env)->NewGlobalRef(env, cls);
        g_notify_cb = (*env)->GetStaticMethodID(env, g_cls, "NotifyCallBack", "(IIII[B[BIIIJ)V");
        g_notify_state = (*env)->GetStaticMethodID(env, g_cls, "NotifyNetConnectState", "(I)V");
        if (g_notify_cb == NULL || g_notify_state == NULL) return -1;
    }
    if (init == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, init);
    char *s = calloc((size_t) n + 1, 1);
    if (s == NULL) return -1;
    (*env)->GetByteArrayRegion(env, init, 0, n, (jbyte *) s);
    pthread_mutex_lock(&g_lock);
    char *save = NULL;
    for (char *tok = strtok_r(s, ";", &save); tok != NULL; tok = strtok_r(NULL, ";", &save)) {
        if (strncmp(tok, "host=", 5) == 0) snprintf(g_host, sizeof g_host, "%s", tok + 5);
        else if (strncmp(tok, "port=", 5) == 0) snprintf(g_port, sizeof g_port, "%s", tok + 5);
    }
    pthread_mutex_unlock(&g_lock);
    free(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lx_lxlib_LXLib_Create(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    if (g_cls == NULL) return -1;   /* InitSDK first */
    if (g_has_thread) return 0;
    g_running = 1;
    if (pthread_create(&g_thread, NULL, net_loop, NULL) != 0) { g_running = 0; return -1; }
    g_has_thread = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_lx_lxlib_LXLib_SendMsgRequest(JNIEnv *env, jobject self, jint mid,
        jint cid, jint dst, jint attr, jbyteArray data, jbyteArray msgIdOut) {
    (void) self;
    unsigned char msgid[24];
    char tmp[24];
    memset(msgid, 0, sizeof msgid);
    memcpy(msgid, "LXMSGID:", 8);
    pthread_mutex_lock(&g_lock);
    unsigned long long seq = ++g_seq;
    snprintf(tmp, sizeof tmp, "%010llx", seq & 0xffffffffffULL);
    memcpy(msgid + 8, tmp, 10);
    /* The id is filled even when not connected: LXLib parses it whatever the result. */
    if (msgIdOut != NULL && (*env)->GetArrayLength(env, msgIdOut) >= 24)
        (*env)->SetByteArrayRegion(env, msgIdOut, 0, 24, (const jbyte *) msgid);
    jsize n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *bytes = n > 0 ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    int rc = send_frame(1, mid, cid, dst, attr, msgid, (const unsigned char *) bytes, (size_t) n);
    pthread_mutex_unlock(&g_lock);
    if (bytes != NULL) (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return rc == 0 ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_lx_lxlib_LXLib_SendMsgAck(JNIEnv *env, jobject self,
        jbyteArray msgId, jbyteArray data, jint mid, jint cid, jint dst, jint attr) {
    (void) self;
    unsigned char msgid[24];
    memset(msgid, 0, sizeof msgid);
    if (msgId != NULL) {
        jsize m = (*env)->GetArrayLength(env, msgId);
        (*env)->GetByteArrayRegion(env, msgId, 0, m < 24 ? m : 24, (jbyte *) msgid);
    }
    jsize n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    jbyte *bytes = n > 0 ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    pthread_mutex_lock(&g_lock);
    int rc = send_frame(2, mid, cid, dst, attr, msgid, (const unsigned char *) bytes, (size_t) n);
    pthread_mutex_unlock(&g_lock);
    if (bytes != NULL) (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Closes the link and stops the thread; Create may start a new one afterwards. */
JNIEXPORT jint JNICALL Java_com_lx_lxlib_LXLib_Release(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    if (!g_has_thread) return 0;
    pthread_mutex_lock(&g_lock);
    g_running = 0;
    if (g_fd >= 0) shutdown(g_fd, SHUT_RDWR);   /* wakes the reader; it closes the socket */
    pthread_mutex_unlock(&g_lock);
    if (pthread_equal(pthread_self(), g_thread)) pthread_detach(g_thread); /* from a callback */
    else pthread_join(g_thread, NULL);
    g_has_thread = 0;
    return 0;
}
