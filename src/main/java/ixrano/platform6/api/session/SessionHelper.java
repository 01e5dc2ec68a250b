/*
 * Static accessors for the current login session and application settings. The session id comes
 * from ContextCommonHolder, not from the request. With an id, each call loads the session map from
 * RedisSessionService; without one, an empty map is used, so every lookup yields null. The
 * language code falls back from the session value to the platform.language property. Only
 * getAppRealPath reads its HttpServletRequest argument.
 */
package ixrano.platform6.api.session;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 当前请求的登录会话(Redis 中以会话id为键的 Map)及应用环境
 */
public final class SessionHelper {

    public static final String CURRENT_LOGINUSER = "CURRENT_LOGINUSER";

    public static final String CURRENT_ORG_IDENTITY = "CURRENT_ORG_IDENTITY";

    public static final String CURRENT_LANGUAGE_CODE = "CURRENT_LANGUAGE_CODE";

    private SessionHelper() {
    }

    /**
     * @return 应用根目录, 以分隔符结尾
     */
    public static String getAppRealPath(HttpServletRequest request) {
        String path = request.getServletContext().getRealPath("/");
        // Adds a separator only when it is missing: on a system using / as separator, /opt/app
        // becomes /opt/app/ and /opt/app/ stays as it is.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static String getApplicationId() {
        return RestClientConfig.systemid;
    }

    public static String getSystemDefaultLanguageCode() {
        return PlatformProperties.getProperty("platform.language");
    }

    public static String getSystemDefaultLanguageCode(HttpServletRequest request) {
        return getSystemDefaultLanguageCode();
    }

    public static String getCurrentUserLanguageCode(HttpServletRequest request) {
        return languageCode(getSession());
    }

    public static String getCurrentLanguageCode() {
        return languageCode(getSession());
    }

    public static String getLoginSysUserId(HttpServletRequest request) {
        // The cast expects userId to be stored as a String; another type throws
        // ClassCastException.
        return (String) getSession().get("userId");
    }

    public static String getLoginName(HttpServletRequest request) {
        SysUser user = (SysUser) getSession().get(CURRENT_LOGINUSER);
        // A session with no logged-in user gives null instead of throwing.
        return user == null ? null : user.getLoginName();
    }

    public static String getCurrentOrgIdentity(HttpServletRequest request) {
        return (String) getSession().get(CURRENT_ORG_IDENTITY);
    }

    private static String languageCode(Map<String, Object> session) {
        Object code = session.get(CURRENT_LANGUAGE_CODE);
        // toString accepts a code stored in any type. A missing code falls back to the system
        // default.
        return code == null ? getSystemDefaultLanguageCode() : code.toString();
    }

    private static Map<String, Object> getSession() {
        String sessionId = ContextCommonHolder.getCookeMid();
        // Without a session id, each call returns a new empty map, so callers never share or
        // change a cached map.
        return sessionId == null ? new HashMap<String, Object>() : RedisSessionService.getInstance().getSessionById(sessionId);
    }
}
