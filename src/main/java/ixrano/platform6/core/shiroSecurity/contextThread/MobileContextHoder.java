/*
 * Holds per-thread data for mobile requests: a flag saying the request is mobile, and the log
 * details of the calling app, user, organisation and device.
 */
package ixrano.platform6.core.shiroSecurity.contextThread;

/**
 * 移动端请求的线程上下文
 */
public final class MobileContextHoder {

    /** 当前请求是否来自移动端 */
    public static final ThreadLocal<Boolean> MOBILE = new ThreadLocal<Boolean>();

    /** 移动端请求的日志信息 */
    public static final ThreadLocal<MobileLogInfo> MOBILE_LOGINFO = new ThreadLocal<MobileLogInfo>();

    private MobileContextHoder() {
    }

    /**
     * Its fields have no setters here, so it is read-only through this API.
     */
    public static class MobileLogInfo {

        private String appId;

        private String userId;

        private String userName;

        private String orgIdentity;

        private String devId;

        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getOrgIdentity() {
            return orgIdentity;
        }

        public String getDevId() {
            return devId;
        }
    }
}
