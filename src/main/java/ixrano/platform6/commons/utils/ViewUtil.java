package ixrano.platform6.commons.utils;

import javax.servlet.http.HttpServletRequest;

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
}
