/*
 * Static helpers for new ids, paging parameters and date text.
 */
package ixrano.platform6.commons.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 通用工具
 */
public final class ComUtil {

    private static final int DEFAULT_PAGE_SIZE = 10;

    private ComUtil() {
    }

    /**
     * @return 新主键, 32 位
     */
    public static String getId() {
        // A random UUID with the hyphens removed, which leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @param page 请求中的页码, 空或无效时为 1
     */
    public static int getPageNo(String page) {
        return positiveOr(page, 1);
    }

    /**
     * @param rows 请求中的每页行数, 空或无效时为默认行数
     */
    public static int getPageSize(String rows) {
        return positiveOr(rows, DEFAULT_PAGE_SIZE);
    }

    public static String Date2String(Date date) {
        // A new SimpleDateFormat is created on each call because that class is not thread-safe. A
        // null date gives "".
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static int positiveOr(String value, int defaultValue) {
        try {
            // A null value throws NullPointerException, which is caught below just like
            // NumberFormatException. Examples: " 5 " gives 5, while "0", "-2" and "abc" give the
            // default.
            int parsed = Integer.parseInt(value.trim());
            return parsed > 0 ? parsed : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
