/*
 * Stand-in for libSecSoft-lib, the native side of the CA soft-key SDK (com.ixsaDex.NativeMethods),
 * which signs in to a certificate authority's service and keeps the user's certificates.
 * This plain C version serves the users listed in users.txt beside this file (one a line:
 * name password PIN ID-number application-id container-no container-unique-id valid-until).
 * Every answer is computed from that line and the request:
 *  - login needs a listed name with its password and a non-empty server address;
 *  - the logged-in user has one certificate, its list row and its Base64 text derived from the line;
 *  - sync remembers the application and container names (through later logins, as the SDK's own
 *    record of them does), which getCert and sign then need;
 *  - a signature is Base64(HMAC-SHA256(key = container unique id, data)), given the user's PIN;
 *  - certificate items are read back from the certificate text; the fingerprint is its SHA-256.
 * Requests are the SDK's flat JSON objects. Error codes 9001-9010 each have a text (GL_GetErrorMsg).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum {
    ERR_REQUEST = 9001, ERR_USERS, ERR_LOGIN, ERR_NOT_LOGGED_IN, ERR_NO_CERT,
    ERR_NOT_SYNCED, ERR_PIN, ERR_BUFFER, ERR_CERT_DATA, ERR_ITEM
};

static const char *error_text(int code)
{
    switch (code) {
    case ERR_REQUEST: return "请求参数不完整";
    case ERR_USERS: return "用户数据无法读取";
    case ERR_LOGIN: return "用户名或密码错误";
    case ERR_NOT_LOGGED_IN: return "用户尚未登录";
    case ERR_NO_CERT: return "账户内没有该证书";
    case ERR_NOT_SYNCED: return "证书尚未同步";
    case ERR_PIN: return "PIN码错误";
    case ERR_BUFFER: return "输出缓冲区太小";
    case ERR_CERT_DATA: return "证书数据无法解析";
    case ERR_ITEM: return "不支持的证书解析项";
    default: return NULL;
    }
}

struct user {
    char name[64], password[64], pin[32], id_no[32], app[32], cont_no[32], uniq_id[32], until[16];
};

static struct user current;            /* the logged-in user */
static int logged_in, synced;
static char synced_app[64], synced_cont[96];

/* ---- SHA-256, HMAC, Base64 ---- */

typedef struct { uint32_t h[8]; uint8_t buf[64]; uint64_t len; } sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2
};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p)
{
    uint32_t w[64], v[8], t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    for (; i < 64; i++)
        w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7]
             + (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
    memcpy(v, c->h, sizeof v);
    for (i = 0; i < 64; i++) {
        t1 = v[7] + (ROR(v[4], 6) ^ ROR(v[4], 11) ^ ROR(v[4], 25)) + ((v[4] & v[5]) ^ (~v[4] & v[6])) + K[i] + w[i];
        t2 = (ROR(v[0], 2) ^ ROR(v[0], 13) ^ ROR(v[0], 22)) + ((v[0] & v[1]) ^ (v[0] & v[2]) ^ (v[1] & v[2]));
        memmove(v + 1, v, 7 * sizeof v[0]);
        v[4] += t1;
        v[0] = t1 + t2;
    }
    for (i = 0; i < 8; i++)
        c->h[i] += v[i];
}

static void sha256_init(sha256_ctx *c)
{
    static const uint32_t h0[8] = {
        0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19
    };
    memcpy(c->h, h0, sizeof h0);
    c->len = 0;
}

static void sha256_add(sha256_ctx *c, const void *data, size_t n)
{
    const uint8_t *p = data;
    while (n--) {
        c->buf[c->len++ % 64] = *p++;
        if (c->len % 64 == 0)
            sha256_block(c, c->buf);
    }
}

static void sha256_done(sha256_ctx *c, uint8_t out[32])
{
    uint64_t bits = c->len * 8;
    uint8_t b = 0x80;
    int i;
    sha256_add(c, &b, 1);
    b = 0;
    while (c->len % 64 != 56)
        sha256_add(c, &b, 1);
    for (i = 7; i >= 0; i--) {
        b = (uint8_t)(bits >> (8 * i));
        sha256_add(c, &b, 1);
    }
    for (i = 0; i < 32; i++)
        out[i] = (uint8_t)(c->h[i / 4] >> (24 - 8 * (i % 4)));
}

static void sha256(const void *data, size_t n, uint8_t out[32])
{
    sha256_ctx c;
    sha256_init(&c);
    sha256_add(&c, data, n);
    sha256_done(&c, out);
}

static void hmac_sha256(const char *key, const void *data, size_t n, uint8_t out[32])
{
    uint8_t k[64] = {0}, pad[64];
    sha256_ctx c;
    size_t klen = strlen(key);
    int i;
    if (klen > 64)
        sha256(key, klen, k);
    else
        memcpy(k, key, klen);
    for (i = 0; i < 64; i++)
        pad[i] = k[i] ^ 0x36;
    sha256_init(&c);
    sha256_add(&c, pad, 64);
    sha256_add(&c, data, n);
    sha256_done(&c, out);
    for (i = 0; i < 64; i++)
        pad[i] = k[i] ^ 0x5c;
    sha256_init(&c);
    sha256_add(&c, pad, 64);
    sha256_add(&c, out, 32);
    sha256_done(&c, out);
}

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

/* Writes the Base64 text of data (no line breaks) into out, which holds 4 * ((n + 2) / 3) + 1. */
static void base64_encode(const uint8_t *data, size_t n, char *out)
{
    size_t i;
    for (i = 0; i < n; i += 3) {
        uint32_t v = (uint32_t)data[i] << 16 | (i + 1 < n ? data[i + 1] << 8 : 0) | (i + 2 < n ? data[i + 2] : 0);
        *out++ = B64[v >> 18];
        *out++ = B64[v >> 12 & 63];
        *out++ = i + 1 < n ? B64[v >> 6 & 63] : '=';
        *out++ = i + 2 < n ? B64[v & 63] : '=';
    }
    *out = 0;
}

/* Decodes Base64 text (line breaks skipped) into out; returns the byte count, or -1. */
static int base64_decode(const char *text, size_t n, uint8_t *out)
{
    uint32_t v = 0;
    int bits = 0, len = 0;
    size_t i;
    for (i = 0; i < n && text[i] != '='; i++) {
        const char *p;
        if (text[i] == '\n' || text[i] == '\r')
            continue;
        if (text[i] == 0 || (p = strchr(B64, text[i])) == NULL)
            return -1;
        v = v << 6 | (uint32_t)(p - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[len++] = (uint8_t)(v >> bits);
        }
    }
    return len;
}

/* ---- requests and users ---- */

/* Copies the value of key (a string or a number) from the flat JSON object js into out.
 * org.json writes a backslash-u escape only for a control character, so such an escape is one byte. */
static int json_get(const char *js, const char *key, char *out, size_t cap)
{
    char pattern[64];
    const char *p;
    size_t n = 0;
    snprintf(pattern, sizeof pattern, "\"%s\":", key);
    if ((p = strstr(js, pattern)) == NULL)
        return 0;
    p += strlen(pattern);
    if (*p != '"') {
        while (*p && *p != ',' && *p != '}' && n + 1 < cap)
            out[n++] = *p++;
        out[n] = 0;
        return 1;
    }
    for (p++; *p && *p != '"'; p++) {
        unsigned c = (unsigned char)*p;
        if (c == '\\') {
            c = (unsigned char)*++p;
            if (c == 'n') c = '\n';
            else if (c == 't') c = '\t';
            else if (c == 'r') c = '\r';
            else if (c == 'b') c = '\b';
            else if (c == 'f') c = '\f';
            else if (c == 'u' && sscanf(p + 1, "%4x", &c) == 1) p += 4;
        }
        if (n + 1 >= cap)
            return 0;
        out[n++] = (char)c;
    }
    out[n] = 0;
    return *p == '"';
}

/* users.txt lies beside this source file; the build compiles it by its absolute path. */
static void users_path(char *out, size_t cap)
{
    const char *slash = strrchr(__FILE__, '/');
    int dir = slash ? (int)(slash - __FILE__ + 1) : 0;
    snprintf(out, cap, "%.*susers.txt", dir, __FILE__);
}

/* Finds name in users.txt: 1 found, 0 not listed, -1 file unreadable. */
static int find_user(const char *name, struct user *u)
{
    char path[4096], line[512];
    int found = 0;
    FILE *f;
    users_path(path, sizeof path);
    if ((f = fopen(path, "r")) == NULL)
        return -1;
    while (!found && fgets(line, sizeof line, f)) {
        if (line[0] != '#' && sscanf(line, "%63s %63s %31s %31s %31s %31s %31s %15s", u->name, u->password,
                                     u->pin, u->id_no, u->app, u->cont_no, u->uniq_id, u->until) == 8)
            found = strcmp(u->name, name) == 0;
    }
    fclose(f);
    return found;
}

static void container_name(const struct user *u, char *out, size_t cap)
{
    snprintf(out, cap, "%s_%s", u->id_no, u->cont_no);
}

/* The certificate's text form: one "item=value" line per item the stand-in fills. */
static void cert_text(const struct user *u, char *out, size_t cap)
{
    uint8_t key[32];
    char seed[160];
    int i, n;
    snprintf(seed, sizeof seed, "%s/%s/%s", u->name, u->id_no, u->uniq_id);
    sha256(seed, strlen(seed), key);
    n = snprintf(out, cap, "1=2\n2=%s\n4=CN=SecSoft Stand-in CA\n6=%s 23:59:59\n7=CN=%s,OU=%s\n22=",
                 u->uniq_id, u->until, u->name, u->id_no);
    for (i = 0; i < 32; i++)
        n += snprintf(out + n, cap - n, "%02x", key[i]);
}

/* The value of "item=" in the certificate text, or NULL when the certificate does not hold it. */
static const char *cert_item(const char *text, int item)
{
    char prefix[8];
    const char *line = text;
    snprintf(prefix, sizeof prefix, "%d=", item);
    while (line) {
        if (strncmp(line, prefix, strlen(prefix)) == 0)
            return line + strlen(prefix);
        if ((line = strchr(line, '\n')) != NULL)
            line++;
    }
    return NULL;
}

static char *request(JNIEnv *env, jbyteArray in, jint len)
{
    char *s = malloc((size_t)len + 1);
    if (len > 0)
        (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *)s);
    s[len > 0 ? len : 0] = 0;
    return s;
}

static int answer(JNIEnv *env, jbyteArray out, jintArray out_len, const void *data, int n)
{
    jint len = n;
    if (n > (*env)->GetArrayLength(env, out))
        return ERR_BUFFER;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)data);
    (*env)->SetIntArrayRegion(env, out_len, 0, 1, &len);
    return 0;
}

/* 0 when the request's AppName and ContName name the logged-in user's certificate, synced to this
 * device (a sync stays through later logins, as the SDK's own record of it does). */
static int check_synced(const char *js)
{
    char app[64], cont[96], mine[96];
    if (!logged_in)
        return ERR_NOT_LOGGED_IN;
    if (!json_get(js, "AppName", app, sizeof app) || !json_get(js, "ContName", cont, sizeof cont))
        return ERR_REQUEST;
    container_name(&current, mine, sizeof mine);
    if (strcmp(app, current.app) != 0 || strcmp(cont, mine) != 0)
        return ERR_NO_CERT;
    if (!synced || strcmp(app, synced_app) != 0 || strcmp(cont, synced_cont) != 0)
        return ERR_NOT_SYNCED;
    return 0;
}

/* ---- the natives of com.ixsaDex.NativeMethods ---- */

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1Loginsdk(JNIEnv *env, jobject self, jbyteArray in, jint len)
{
    char *js = request(env, in, len), name[64], password[64], addr[256];
    struct user u;
    int ret = ERR_REQUEST, found;
    if (json_get(js, "UserName", name, sizeof name) && json_get(js, "PassWord", password, sizeof password)
        && json_get(js, "AddrIp", addr, sizeof addr) && addr[0]) {
        found = find_user(name, &u);
        ret = found < 0 ? ERR_USERS : found && strcmp(u.password, password) == 0 ? 0 : ERR_LOGIN;
    }
    logged_in = ret == 0;
    if (logged_in)
        current = u;
    free(js);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1Logoutsdk(JNIEnv *env, jobject self, jbyteArray in, jint len)
{
    logged_in = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1GetCertCount(JNIEnv *env, jobject self, jbyteArray in,
                                                                     jint len, jbyteArray out, jintArray out_len)
{
    static const char one[] = "{\"totalNum\":1}";
    return logged_in ? answer(env, out, out_len, one, (int)strlen(one)) : ERR_NOT_LOGGED_IN;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1GetCertListsdk(JNIEnv *env, jobject self, jbyteArray in,
                                                                       jint len, jbyteArray out, jintArray out_len)
{
    char *js = request(env, in, len), page[16], size[16], cont[96], list[1024];
    int ret = ERR_REQUEST;
    if (!logged_in) {
        ret = ERR_NOT_LOGGED_IN;
    } else if (json_get(js, "PageNo", page, sizeof page) && json_get(js, "PageSize", size, sizeof size)) {
        /* the user's one certificate is row 0, on page 1 of any page size */
        int row_on_page = atoi(page) == 1 && atoi(size) > 0;
        container_name(&current, cont, sizeof cont);
        if (row_on_page)
            snprintf(list, sizeof list, "{\"summaryList\":[{\"cert_ou\":\"%s\",\"application_id\":\"%s\","
                     "\"container_id\":\"%s\",\"is_independent_pin\":\"0\",\"container_uniq_id\":\"%s\","
                     "\"not_after\":\"%s 23:59:59\"}]}", current.id_no, current.app, cont, current.uniq_id, current.until);
        else
            strcpy(list, "{\"summaryList\":[]}");
        ret = answer(env, out, out_len, list, (int)strlen(list));
    }
    free(js);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1SyncCertsdk(JNIEnv *env, jobject self, jbyteArray in, jint len)
{
    char *js = request(env, in, len), app[64], cont[96], uniq[32], mine[96];
    int ret = ERR_REQUEST;
    if (!logged_in) {
        ret = ERR_NOT_LOGGED_IN;
    } else if (json_get(js, "AppName", app, sizeof app) && json_get(js, "ContName", cont, sizeof cont)
               && json_get(js, "ContainerID", uniq, sizeof uniq)) {
        container_name(&current, mine, sizeof mine);
        ret = strcmp(app, current.app) == 0 && strcmp(cont, mine) == 0 && strcmp(uniq, current.uniq_id) == 0
              ? 0 : ERR_NO_CERT;
        if (ret == 0) {
            synced = 1;
            strcpy(synced_app, app);
            strcpy(synced_cont, cont);
        }
    }
    free(js);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1GetCertsdk(JNIEnv *env, jobject self, jbyteArray in, jint len,
                                                                   jbyteArray out, jintArray out_len, jint cert_type)
{
    char *js = request(env, in, len), text[512], b64[700];
    int ret = check_synced(js);
    if (ret == 0) {
        cert_text(&current, text, sizeof text);
        base64_encode((const uint8_t *)text, strlen(text), b64);
        ret = answer(env, out, out_len, b64, (int)strlen(b64));
    }
    free(js);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1SignDatasdk(JNIEnv *env, jobject self, jbyteArray in, jint len,
                                                                    jbyteArray src, jint src_len, jint capacity,
                                                                    jbyteArray out, jintArray out_len)
{
    char *js = request(env, in, len), *data = request(env, src, src_len), has_unical[8], pin[64], sig[48];
    uint8_t mac[32];
    int ret = check_synced(js);
    if (ret == 0) {
        /* HasUnicalPin 0 sends the PIN as "Pin", otherwise as "UnicalPin" */
        const char *pin_key = json_get(js, "HasUnicalPin", has_unical, sizeof has_unical)
                              && strcmp(has_unical, "0") != 0 ? "UnicalPin" : "Pin";
        if (!json_get(js, pin_key, pin, sizeof pin) || strcmp(pin, current.pin) != 0) {
            ret = ERR_PIN;
        } else {
            hmac_sha256(current.uniq_id, data, (size_t)(src_len > 0 ? src_len : 0), mac);
            base64_encode(mac, sizeof mac, sig);
            ret = answer(env, out, out_len, sig, (int)strlen(sig));
        }
    }
    free(js);
    free(data);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1GetCertInfo(JNIEnv *env, jobject self, jbyteArray in,
                                                                    jint len, jbyteArray out, jintArray out_len, jint item)
{
    char *b64 = request(env, in, len), *text = malloc((size_t)len + 1);
    const char *value;
    uint8_t key[32];
    int n = base64_decode(b64, (size_t)len, (uint8_t *)text), vlen, i, ret;
    if (n >= 0)
        text[n] = 0;
    if (n < 0 || strncmp(text, "1=", 2) != 0) {
        ret = ERR_CERT_DATA;
    } else if (item < 1 || item > 24) {
        ret = ERR_ITEM;
    } else if ((value = cert_item(text, item)) == NULL) {
        ret = answer(env, out, out_len, "", 0);   /* an item the certificate does not hold is empty */
    } else {
        vlen = (int)strcspn(value, "\n");
        if (item == 22) {   /* the public key: its raw bytes from the hex */
            for (i = 0; i < vlen / 2 && i < (int)sizeof key; i++)
                sscanf(value + 2 * i, "%2hhx", &key[i]);
            ret = answer(env, out, out_len, key, i);
        } else {
            ret = answer(env, out, out_len, value, vlen);
        }
    }
    free(b64);
    free(text);
    return ret;
}

/* The SDK passes no OID (null): the answer is the certificate's fingerprint, SHA-256 of its bytes. */
JNIEXPORT jint JNICALL Java_com_ixsaDex_NativeMethods_GL_1GetCertInfoByOid(JNIEnv *env, jobject self, jbyteArray in,
                                                                         jint len, jbyteArray oid, jbyteArray out,
                                                                         jintArray out_len)
{
    char *b64 = request(env, in, len);
    uint8_t *der = malloc((size_t)len + 1), digest[32];
    int n = base64_decode(b64, (size_t)len, der), ret = ERR_CERT_DATA;
    if (n > 0) {
        sha256(der, (size_t)n, digest);
        ret = answer(env, out, out_len, digest, sizeof digest);
    }
    free(b64);
    free(der);
    return ret;
}

JNIEXPORT void JNICALL Java_com_ixsaDex_NativeMethods_GL_1GetErrorMsg(JNIEnv *env, jobject self, jint code,
                                                                    jbyteArray out, jintArray out_len)
{
    char text[128];
    const char *known = error_text(code);
    int n, cap = (*env)->GetArrayLength(env, out);
    if (known)
        snprintf(text, sizeof text, "%s", known);
    else
        snprintf(text, sizeof text, "未知错误（错误码 %d）", code);
    n = (int)strlen(text);
    answer(env, out, out_len, text, n < cap ? n : cap);
}
