/*
 * Stand-in of the native library "native-lib" of the app (its P2P transport, ADPCM codec and video
 * renderer), which can't be had here. The build compiles it with gcc for the machine it runs on.
 *
 * P2P (P2PHandler): UDP to the server address and port given to InitP2PLib, where the stand-in
 * server stubs/server/standin/DoorServer.java plays the P2P server, the doors and the centre.
 * Packet layout, app -> server, one UDP datagram each:
 *   byte 0   kind: 'R' register (InitP2PLib), 'T' task (UDPAddTaskBySrvEx), 'C' call command
 *            (SendCallCmd), 'M' media (UDPSendRTPData), 'A' response (UDPResponseBySrvEx)
 *   then     the app's id (InitP2PLib's userName), NUL-terminated
 *   then     the target id (door, centre or device; for 'M' the peer of the current call), NUL-terminated
 *   then     the body: 'R' none; 'T' the given bytes; 'C' {"cmd":"<word>","devID":n,"callID":n};
 *            'M' the RTP bytes; 'A' {"cmd":"resp","seq":n,"result":n,"resp":0|1} and the given bytes
 * server -> app:
 *   u16 little-endian length of the JSON header, the JSON header, then the binary payload (may be
 *   empty); GetP2PData hands it on as new UDPObject(header, payload or null).
 * The peer of the current call is the remote id of the last SendCallCmd, or the "id" of the last
 * "call" that a door sent.
 *
 * ADPCM (ADPCMCodec): IMA ADPCM, 4 bits a sample, the low nibble first.
 * Video (VideoDecoder): a stand-in of the renderer: a handle per decoder that counts the frames it
 * is given and is freed on destroy; nothing is drawn.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_PACKET 65536

static int sock = -1;
static struct sockaddr_storage server;
static socklen_t server_len;
static char self_id[128];
static char peer[128];
static pthread_mutex_t peer_lock = PTHREAD_MUTEX_INITIALIZER;

static void copy_jstring(JNIEnv *env, jstring s, char *dst, size_t size)
{
    dst[0] = 0;
    if (s == NULL)
        return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void set_peer(const char *id)
{
    pthread_mutex_lock(&peer_lock);
    snprintf(peer, sizeof peer, "%s", id);
    pthread_mutex_unlock(&peer_lock);
}

static int send_packet(char kind, const char *target, const void *head, size_t head_len,
                       const void *body, size_t body_len)
{
    char buf[MAX_PACKET];
    size_t id_len = strlen(self_id) + 1, target_len = strlen(target) + 1, n = 0;
    int fd = sock;
    if (fd < 0 || 1 + id_len + target_len + head_len + body_len > sizeof buf)
        return -1;
    buf[n++] = kind;
    memcpy(buf + n, self_id, id_len);
    n += id_len;
    memcpy(buf + n, target, target_len);
    n += target_len;
    memcpy(buf + n, head, head_len);
    n += head_len;
    memcpy(buf + n, body, body_len);
    n += body_len;
    return sendto(fd, buf, n, 0, (struct sockaddr *)&server, server_len) < 0 ? -1 : 0;
}

static int send_bytes(JNIEnv *env, char kind, const char *target, const char *head, jbyteArray data)
{
    jsize len = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    jbyte *bytes = data == NULL ? NULL : (*env)->GetByteArrayElements(env, data, NULL);
    int ret = send_packet(kind, target, head, strlen(head), bytes, len);
    if (bytes != NULL)
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_oblenix_p2p_P2PHandler_InitP2PLib(JNIEnv *env, jobject thiz,
        jstring userName, jstring serverAddr, jint serverPort, jstring pushAddr, jint pushPort)
{
    char host[256], port[16];
    struct addrinfo hints = {0}, *res;
    if (sock >= 0)
        close(sock);
    sock = -1;
    copy_jstring(env, userName, self_id, sizeof self_id);
    copy_jstring(env, serverAddr, host, sizeof host);
    snprintf(port, sizeof port, "%d", serverPort);
    set_peer("");
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_DGRAM;
    if (getaddrinfo(host, port, &hints, &res) != 0)
        return -1;
    memcpy(&server, res->ai_addr, res->ai_addrlen);
    server_len = res->ai_addrlen;
    sock = socket(res->ai_family, SOCK_DGRAM, 0);
    freeaddrinfo(res);
    if (sock < 0)
        return -1;
    return send_packet('R', "", "", 0, "", 0);
}

JNIEXPORT jstring JNICALL Java_com_oblenix_p2p_P2PHandler_P2PLibVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "native-lib stand-in 1.0");
}

JNIEXPORT void JNICALL Java_com_oblenix_p2p_P2PHandler_SendCallCmd(JNIEnv *env, jobject thiz,
        jstring remoteID, jstring word, jint devID, jint callID)
{
    char remote[128], cmd[64], body[256];
    copy_jstring(env, remoteID, remote, sizeof remote);
    copy_jstring(env, word, cmd, sizeof cmd);
    set_peer(remote);
    snprintf(body, sizeof body, "{\"cmd\":\"%s\",\"devID\":%d,\"callID\":%d}", cmd, devID, callID);
    send_packet('C', remote, body, strlen(body), "", 0);
}

JNIEXPORT void JNICALL Java_com_oblenix_p2p_P2PHandler_UDPResponseBySrvEx(JNIEnv *env, jobject thiz,
        jstring devCode, jint seq, jint result, jbyteArray cmd, jboolean resp)
{
    char target[128], head[128];
    copy_jstring(env, devCode, target, sizeof target);
    snprintf(head, sizeof head, "{\"cmd\":\"resp\",\"seq\":%d,\"result\":%d,\"resp\":%d}", seq, result, resp ? 1 : 0);
    send_bytes(env, 'A', target, head, cmd);
}

JNIEXPORT jobject JNICALL Java_com_oblenix_p2p_P2PHandler_GetP2PData(JNIEnv *env, jobject thiz)
{
    static unsigned char buf[MAX_PACKET];
    int fd = sock;
    ssize_t n = fd < 0 ? -1 : recv(fd, buf, sizeof buf, MSG_DONTWAIT);
    if (n < 2)
        return NULL;
    size_t head_len = buf[0] | buf[1] << 8;
    if (2 + head_len > (size_t)n)
        return NULL;
    const char *head = (const char *)buf + 2;
    /* an incoming call makes its door the peer of the media that the app sends */
    if (memmem(head, head_len, "\"cmd\":\"call\"", 12) != NULL) {
        const char *id = memmem(head, head_len, "\"id\":\"", 6);
        if (id != NULL) {
            char value[128];
            size_t i = 0;
            for (id += 6; id < head + head_len && *id != '"' && i < sizeof value - 1; id++)
                value[i++] = *id;
            value[i] = 0;
            set_peer(value);
        }
    }
    jbyteArray json = (*env)->NewByteArray(env, head_len);
    (*env)->SetByteArrayRegion(env, json, 0, head_len, (const jbyte *)head);
    jbyteArray payload = NULL;
    size_t payload_len = n - 2 - head_len;
    if (payload_len > 0) {
        payload = (*env)->NewByteArray(env, payload_len);
        (*env)->SetByteArrayRegion(env, payload, 0, payload_len, (const jbyte *)buf + 2 + head_len);
    }
    jclass cls = (*env)->FindClass(env, "com/oblenix/p2p/UDPObject");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([B[B)V");
    return (*env)->NewObject(env, cls, init, json, payload);
}

JNIEXPORT jint JNICALL Java_com_oblenix_p2p_P2PHandler_UDPAddTaskBySrvEx(JNIEnv *env, jobject thiz,
        jstring devID, jbyteArray data, jboolean direct)
{
    char target[128];
    copy_jstring(env, devID, target, sizeof target);
    return send_bytes(env, 'T', target, "", data);
}

JNIEXPORT void JNICALL Java_com_oblenix_p2p_P2PHandler_UDPSendRTPData(JNIEnv *env, jobject thiz, jbyteArray data)
{
    char target[128];
    pthread_mutex_lock(&peer_lock);
    snprintf(target, sizeof target, "%s", peer);
    pthread_mutex_unlock(&peer_lock);
    if (target[0])
        send_bytes(env, 'M', target, "", data);
}

JNIEXPORT jint JNICALL Java_com_oblenix_p2p_P2PHandler_InitSuccess(JNIEnv *env, jobject thiz)
{
    return sock >= 0;
}

JNIEXPORT void JNICALL Java_com_oblenix_p2p_P2PHandler_DestoryP2PLib(JNIEnv *env, jobject thiz)
{
    int fd = sock;
    sock = -1;
    if (fd >= 0)
        close(fd);
}

/* ---- IMA ADPCM ---- */

static const int step_table[89] = {
    7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66,
    73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
    449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
    2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
    9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
static const int index_table[16] = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

static int enc_val, enc_idx;

/* applies one 4-bit code to the predictor, the same way for the encoder and the decoder */
static void adpcm_step(int code, int *val, int *idx)
{
    int step = step_table[*idx], diff = step >> 3;
    if (code & 4)
        diff += step;
    if (code & 2)
        diff += step >> 1;
    if (code & 1)
        diff += step >> 2;
    *val += code & 8 ? -diff : diff;
    *val = *val > 32767 ? 32767 : *val < -32768 ? -32768 : *val;
    *idx += index_table[code];
    *idx = *idx < 0 ? 0 : *idx > 88 ? 88 : *idx;
}

static int adpcm_encode(int sample, int *val, int *idx)
{
    int step = step_table[*idx], diff = sample - *val, code = 0;
    if (diff < 0) {
        code = 8;
        diff = -diff;
    }
    if (diff >= step) {
        code |= 4;
        diff -= step;
    }
    if (diff >= step >> 1) {
        code |= 2;
        diff -= step >> 1;
    }
    if (diff >= step >> 2)
        code |= 1;
    adpcm_step(code, val, idx);
    return code;
}

JNIEXPORT jint JNICALL Java_com_hl_codec_ADPCMCodec_encodeInit(JNIEnv *env, jclass cls)
{
    enc_val = 0;
    enc_idx = 0;
    return 0;
}

/* decoding takes its start from each packet, so there is no decoder state to reset */
JNIEXPORT jint JNICALL Java_com_hl_codec_ADPCMCodec_decodeInit(JNIEnv *env, jclass cls)
{
    return 0;
}

/* answers the step index and value that the block started from, and the size of the codes */
JNIEXPORT jobject JNICALL Java_com_hl_codec_ADPCMCodec_audioencode(JNIEnv *env, jobject thiz,
        jshortArray pcm, jint pcmBytes, jbyteArray code)
{
    jsize samples = pcmBytes > 0 ? pcmBytes / 2 : 0;
    if (samples > (*env)->GetArrayLength(env, pcm))
        samples = (*env)->GetArrayLength(env, pcm);
    if (samples > 2 * (*env)->GetArrayLength(env, code))
        samples = 2 * (*env)->GetArrayLength(env, code);
    int start_idx = enc_idx, start_val = enc_val, size = (samples + 1) / 2;
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, code, NULL);
    for (jsize i = 0; i < samples; i++) {
        int c = adpcm_encode(in[i], &enc_val, &enc_idx);
        out[i / 2] = i % 2 ? (out[i / 2] & 0x0F) | c << 4 : c;
    }
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, code, out, 0);
    jclass cls = (*env)->FindClass(env, "com/hl/codec/ADPCMObject");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(SSI)V");
    return (*env)->NewObject(env, cls, init, (jshort)start_idx, (jshort)start_val, size);
}

/* answers the length of the decoded PCM in bytes */
JNIEXPORT jint JNICALL Java_com_hl_codec_ADPCMCodec_audiodecode(JNIEnv *env, jobject thiz,
        jbyteArray code, jint inBytes, jshortArray pcm, jshort stepIdx, jshort lastVal)
{
    jsize samples = inBytes > 0 ? 2 * inBytes : 0;
    if (samples > 2 * (*env)->GetArrayLength(env, code))
        samples = 2 * (*env)->GetArrayLength(env, code);
    if (samples > (*env)->GetArrayLength(env, pcm))
        samples = (*env)->GetArrayLength(env, pcm);
    int val = lastVal, idx = stepIdx < 0 ? 0 : stepIdx > 88 ? 88 : stepIdx;
    jbyte *in = (*env)->GetByteArrayElements(env, code, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, pcm, NULL);
    for (jsize i = 0; i < samples; i++) {
        adpcm_step(i % 2 ? (in[i / 2] >> 4) & 0x0F : in[i / 2] & 0x0F, &val, &idx);
        out[i] = (jshort)val;
    }
    (*env)->ReleaseByteArrayElements(env, code, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, pcm, out, 0);
    return samples * 2;
}

/* ---- video renderer stand-in ---- */

struct decoder {
    int width, height;
    long frames, bytes;
};

JNIEXPORT jlong JNICALL Java_com_hl_codec_VideoDecoder_initDecode(JNIEnv *env, jobject thiz,
        jobject surface, jint width, jint height)
{
    struct decoder *d = calloc(1, sizeof *d);
    d->width = width;
    d->height = height;
    return (jlong)(intptr_t)d;
}

JNIEXPORT jboolean JNICALL Java_com_hl_codec_VideoDecoder_decode(JNIEnv *env, jobject thiz,
        jlong handle, jbyteArray buffer, jint size)
{
    struct decoder *d = (struct decoder *)(intptr_t)handle;
    d->frames++;
    d->bytes += size;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_hl_codec_VideoDecoder_destroyDecode(JNIEnv *env, jobject thiz, jlong handle)
{
    struct decoder *d = (struct decoder *)(intptr_t)handle;
    fprintf(stderr, "video stand-in: %dx%d, %ld frames, %ld bytes\n", d->width, d->height, d->frames, d->bytes);
    free(d);
}
