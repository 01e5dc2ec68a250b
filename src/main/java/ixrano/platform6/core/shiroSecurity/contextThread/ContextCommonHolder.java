/*
 * Keeps the current request's session id per thread. RestClient reads it to send the mid cookie.
 */
package ixrano.platform6.core.shiroSecurity.contextThread;

/**
 * 当前请求的会话id, 也是 Redis 中会话数据的键
 */
public final class ContextCommonHolder {

    /** 带会话id的 cookie */
    public static final String SESSION_COOKIE = "mid";

    /**
     * Per thread: on a pooled thread the value stays until it is set to null.
     */
    private static final ThreadLocal<String> COOKE_MID = new ThreadLocal<String>();

    private ContextCommonHolder() {
    }

    public static String getCookeMid() {
        return COOKE_MID.get();
    }

    public static void setCookeMid(String sessionId) {
        // Null removes the entry instead of storing null, so the thread keeps no stale value.
        if (sessionId == null) {
            COOKE_MID.remove();
        } else {
            COOKE_MID.set(sessionId);
        }
    }
}
