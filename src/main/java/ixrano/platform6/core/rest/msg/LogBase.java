/*
 * Identifies who made a logged operation: the application, the user id, the user's display name,
 * the organisation and the client IP. Apart from the application id, the values are fixed at
 * construction.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 日志的操作人信息: 应用、用户、组织及来源 IP
 */
public class LogBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sysApplicationId;

    private String syslogUsername;

    private String syslogUsernameZh;

    private String orgIdentity;

    private String syslogIp;

    public LogBase() {
    }

    public LogBase(String appId, String userId, String userName, String ip) {
        // Leaves orgIdentity null.
        this(appId, userId, userName, null, ip);
    }

    public LogBase(String appId, String userId, String userName, String orgIdentity, String ip) {
        this.sysApplicationId = appId;
        // The user id goes into syslogUsername and the display name into syslogUsernameZh.
        this.syslogUsername = userId;
        this.syslogUsernameZh = userName;
        this.orgIdentity = orgIdentity;
        this.syslogIp = ip;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }

    public String getSyslogUsername() {
        return syslogUsername;
    }

    public String getSyslogUsernameZh() {
        return syslogUsernameZh;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public String getSyslogIp() {
        return syslogIp;
    }
}
