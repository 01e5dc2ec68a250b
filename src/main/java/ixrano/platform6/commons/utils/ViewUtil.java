/*
 * Builds the application's base URL from a servlet request and escapes values for writing into
 * HTML pages.
 */
package ixrano.platform6.commons.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * 页面工具
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * @return 应用的根地址, 如 http://host:port/context/ , 以 / 结尾
     */
    public static String getRequestPath(HttpServletRequest request) {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath() + "/";
    }

    /** 写入HTML文本或属性的值 */
    public static String escapeHtml(Object value) {
        // String.valueOf turns null into the text null, not an empty string.
        return HtmlUtils.htmlEscape(String.valueOf(value), "UTF-8");
    }

    /** 写入HTML属性里脚本字符串的值(javascript:链接执行前先解码%) */
    public static String escapeScript(Object value) {
        return escapeHtml(JavaScriptUtils.javaScriptEscape(String.valueOf(value)).replace("%", "\\u0025"));
    }
}
