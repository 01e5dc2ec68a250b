/*
 * Tells whether the configured database is Oracle or MySQL, rereading the jdbc.url property on
 * every call.
 */
package ixrano.platform6.core.dao;

import ixrano.platform6.core.properties.PlatformProperties;

/**
 * 配置的数据库类型, 由 jdbc.url 判断(H2 看其兼容模式)
 */
public final class DbUtils {

    private DbUtils() {
    }

    public static boolean isOracle() {
        return isType("oracle");
    }

    public static boolean isMySql() {
        return isType("mysql");
    }

    private static boolean isType(String type) {
        String url = PlatformProperties.getProperty("jdbc.url").toLowerCase();
        // Matches either the URL prefix, such as jdbc:oracle:, or an H2 compatibility mode, such
        // as jdbc:h2:mem:db;MODE=MySQL, after lowercasing.
        return url.startsWith("jdbc:" + type + ":") || url.contains("mode=" + type);
    }
}
