/*
 * Servlet filter that copies the session cookie's value into a holder for the length of the
 * request. Afterwards, in a finally block, it resets the holder and drops any pagination
 * parameters left on the thread, so a reused thread does not carry them into the next request.
 */
package ixrano.platform6.core.filter.session;

import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 请求期间把请求的 cookie 带来的会话id放入 ContextCommonHolder; 请求结束时清除未被查询用掉的分页参数
 */
public class SessionContextFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        Cookie[] cookies = ((HttpServletRequest) request).getCookies();
        // The null check covers requests that have no cookies; if several cookies share the
        // session name, the last one wins.
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (ContextCommonHolder.SESSION_COOKIE.equals(cookies[i].getName())) {
                ContextCommonHolder.setCookeMid(cookies[i].getValue());
            }
        }
        try {
            chain.doFilter(request, response);
        } finally {
            // Runs even when the rest of the chain throws.
            ContextCommonHolder.setCookeMid(null);
            PageHelper.clearPage();
        }
    }

    @Override
    public void destroy() {
    }
}
