/*
 * Stand-in for the native tuning library and the tuning service behind it, which are not
 * available here. It implements the native methods of com.huawei.ock.tuning.NativeTuning and
 * keeps the service's state in this process: registered queries in a linked list, each with the
 * metrics reported for it. Every call returns 0 on success and -1 on failure.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

struct metric {
    char *statementId;
    char *name;
    char *value;
    struct metric *next;
};

struct query {
    char *field;
    char *appId;
    char *queryIdent;
    char *sql;
    struct metric *metrics;
    struct query *next;
};

static struct query *queries = NULL;

/* Copies a Java string, or gives NULL for a null one. */
static char *copyString(JNIEnv *env, jstring str)
{
    if (str == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return copy;
}

static char *callGetter(JNIEnv *env, jobject obj, const char *getter)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID method = (*env)->GetMethodID(env, cls, getter, "()Ljava/lang/String;");
    return copyString(env, (jstring) (*env)->CallObjectMethod(env, obj, method));
}

/* Two strings are the same when both are null or both hold the same text. */
static int same(const char *a, const char *b)
{
    return (a == NULL || b == NULL) ? a == b : strcmp(a, b) == 0;
}

static struct query *findQuery(JNIEnv *env, jobject baseInfo)
{
    char *field = callGetter(env, baseInfo, "getField");
    char *appId = callGetter(env, baseInfo, "getAppId");
    char *queryIdent = callGetter(env, baseInfo, "getQueryIdent");
    struct query *q = queries;
    while (q != NULL && !(same(q->field, field) && same(q->appId, appId)
                          && same(q->queryIdent, queryIdent))) {
        q = q->next;
    }
    free(field);
    free(appId);
    free(queryIdent);
    return q;
}

static struct metric *findMetric(struct query *q, const char *statementId, const char *name)
{
    struct metric *m = q->metrics;
    while (m != NULL && !(same(m->statementId, statementId) && same(m->name, name))) {
        m = m->next;
    }
    return m;
}

static void freeQuery(struct query *q)
{
    while (q->metrics != NULL) {
        struct metric *m = q->metrics;
        q->metrics = m->next;
        free(m->statementId);
        free(m->name);
        free(m->value);
        free(m);
    }
    free(q->field);
    free(q->appId);
    free(q->queryIdent);
    free(q->sql);
    free(q);
}

/* Walks map.entrySet(), one entry at a time. */
struct entries {
    jobject it;
    jmethodID hasNext;
    jmethodID next;
    jmethodID getKey;
    jmethodID getValue;
};

static void openEntries(JNIEnv *env, jobject map, struct entries *e)
{
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jclass setClass = (*env)->FindClass(env, "java/util/Set");
    jclass iteratorClass = (*env)->FindClass(env, "java/util/Iterator");
    jclass entryClass = (*env)->FindClass(env, "java/util/Map$Entry");
    jobject set = (*env)->CallObjectMethod(env, map,
        (*env)->GetMethodID(env, mapClass, "entrySet", "()Ljava/util/Set;"));
    e->it = (*env)->CallObjectMethod(env, set,
        (*env)->GetMethodID(env, setClass, "iterator", "()Ljava/util/Iterator;"));
    e->hasNext = (*env)->GetMethodID(env, iteratorClass, "hasNext", "()Z");
    e->next = (*env)->GetMethodID(env, iteratorClass, "next", "()Ljava/lang/Object;");
    e->getKey = (*env)->GetMethodID(env, entryClass, "getKey", "()Ljava/lang/Object;");
    e->getValue = (*env)->GetMethodID(env, entryClass, "getValue", "()Ljava/lang/Object;");
}

/* Gives 0 at the end, else 1 with the next entry's key and value as new local references. */
static int nextEntry(JNIEnv *env, struct entries *e, jobject *key, jobject *value)
{
    if (!(*env)->CallBooleanMethod(env, e->it, e->hasNext)) {
        return 0;
    }
    jobject entry = (*env)->CallObjectMethod(env, e->it, e->next);
    *key = (*env)->CallObjectMethod(env, entry, e->getKey);
    *value = (*env)->CallObjectMethod(env, entry, e->getValue);
    (*env)->DeleteLocalRef(env, entry);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_huawei_ock_tuning_NativeTuning_nativeHeartBeat(
    JNIEnv *env, jclass cls, jobject baseInfo, jint option, jstring serverHost, jstring userName,
    jboolean isUseTls)
{
    if (serverHost == NULL || (*env)->GetStringLength(env, serverHost) == 0) {
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_ock_tuning_NativeTuning_nativeRegisterSqlHistory(
    JNIEnv *env, jclass cls, jobject baseInfo, jstring sql, jint mode, jobject options)
{
    if (sql == NULL || (*env)->GetStringLength(env, sql) == 0) {
        return -1;
    }
    struct query *q = findQuery(env, baseInfo);
    if (q == NULL) {
        q = calloc(1, sizeof(struct query));
        q->field = callGetter(env, baseInfo, "getField");
        q->appId = callGetter(env, baseInfo, "getAppId");
        q->queryIdent = callGetter(env, baseInfo, "getQueryIdent");
        q->next = queries;
        queries = q;
    }
    free(q->sql);
    q->sql = copyString(env, sql);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_ock_tuning_NativeTuning_nativeUnRegisterSqlHistory(
    JNIEnv *env, jclass cls, jobject baseInfo, jboolean isForceUnReg)
{
    char *field = callGetter(env, baseInfo, "getField");
    char *appId = callGetter(env, baseInfo, "getAppId");
    int removed = 0;
    struct query **link = &queries;
    while (*link != NULL) {
        struct query *q = *link;
        if (same(q->field, field) && same(q->appId, appId)) {
            *link = q->next;
            freeQuery(q);
            removed++;
        } else {
            link = &q->next;
        }
    }
    free(field);
    free(appId);
    return (removed > 0 || isForceUnReg) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_huawei_ock_tuning_NativeTuning_nativeReportTuningMetrics(
    JNIEnv *env, jclass cls, jobject baseInfo, jstring statementId, jstring statementMetaInfo,
    jobject metrics)
{
    struct query *q = findQuery(env, baseInfo);
    if (q == NULL) {
        return -1;
    }
    if (metrics == NULL) {
        return 0;
    }
    char *statement = copyString(env, statementId);
    struct entries e;
    jobject key;
    jobject val;
    openEntries(env, metrics, &e);
    while (nextEntry(env, &e, &key, &val)) {
        char *name = copyString(env, (jstring) key);
        char *value = copyString(env, (jstring) val);
        struct metric *m = findMetric(q, statement, name);
        if (m == NULL) {
            m = calloc(1, sizeof(struct metric));
            m->statementId = statement == NULL ? NULL : strdup(statement);
            m->name = name;
            m->next = q->metrics;
            q->metrics = m;
        } else {
            free(name);
            free(m->value);
        }
        m->value = value;
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, val);
    }
    free(statement);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_ock_tuning_NativeTuning_nativeInferByHistory(
    JNIEnv *env, jclass cls, jobject baseInfo, jstring statementId, jstring statementMetaInfo,
    jobject metricsNames, jobject metricsValue)
{
    struct query *q = findQuery(env, baseInfo);
    if (q == NULL) {
        return -1;
    }
    if (metricsNames == NULL) {
        return 0;
    }
    char *statement = copyString(env, statementId);
    jclass mapClass = (*env)->FindClass(env, "java/util/Map");
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put",
        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    struct entries e;
    jobject key;
    jobject unused;
    openEntries(env, metricsNames, &e);
    while (nextEntry(env, &e, &key, &unused)) {
        char *name = copyString(env, (jstring) key);
        struct metric *m = findMetric(q, statement, name);
        if (m != NULL) {
            jstring value = m->value == NULL ? NULL : (*env)->NewStringUTF(env, m->value);
            jobject previous = (*env)->CallObjectMethod(env, metricsValue, put, key, value);
            (*env)->DeleteLocalRef(env, previous);
            (*env)->DeleteLocalRef(env, value);
        }
        free(name);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, unused);
    }
    free(statement);
    return 0;
}
