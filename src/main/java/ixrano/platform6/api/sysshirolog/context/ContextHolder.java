/*
 * Finds the login user for the current thread and exposes that user's login name. getContext reads
 * the session id that ContextCommonHolder keeps, fetches that session from RedisSessionService,
 * and takes its current-login-user entry. Each call builds a new holder whose user never changes.
 */
package ixrano.platform6.api.sysshirolog.context;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;

/**
 * 当前线程的登录上下文
 */
public final class ContextHolder {

    private final SysUser loginUser;

    private ContextHolder(SysUser loginUser) {
        this.loginUser = loginUser;
    }

    /** 当前请求的登录上下文; 请求之外(如调度线程)没有登录用户 */
    public static ContextHolder getContext() {
        String sessionId = ContextCommonHolder.getCookeMid();
        // Without a session id the holder gets a null user, so getLoginUsername returns null
        // instead of failing.
        return new ContextHolder(sessionId == null ? null
                : (SysUser) RedisSessionService.getInstance().getSessionById(sessionId).get(SessionHelper.CURRENT_LOGINUSER));
    }

    /** 登录名, 没有登录用户时为 null */
    public String getLoginUsername() {
        return loginUser == null ? null : loginUser.getLoginName();
    }
}
