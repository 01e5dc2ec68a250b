/*
 * Turns the stored text of a task variable into a typed object by its data type, and formats dates
 * for stored-procedure parameters.
 */
package ixrano.platform6.modules.system.quartz.core.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.util.StringUtils;

/**
 * 任务变量的值: 按数据类型 number、date、boolean 解析, 其他类型为字符串
 */
public final class JobVariableUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private JobVariableUtils() {
    }

    /**
     * @param date 当前时间: 日期变量没有值时取它
     */
    public static Object parseVariable(String value, String dataType, Date date) throws ParseException {
        if ("number".equals(dataType)) {
            // A null value throws here and a blank one fails to parse.
            return new BigDecimal(value.trim());
        } else if ("date".equals(dataType)) {
            if (!StringUtils.hasText(value)) {
                return date;
            }
            // Trimmed text of ten characters or fewer is read with the date-only pattern; anything
            // longer is read with the full date-time pattern.
            return new SimpleDateFormat(value.trim().length() > 10 ? DATE_PATTERN : "yyyy-MM-dd").parse(value.trim());
        } else if ("boolean".equals(dataType)) {
            // True only for "true" in any letter case; anything else, including null, gives false.
            return Boolean.valueOf(value);
        }
        return value;
    }

    /** 存储过程的日期参数: yyyy-MM-dd HH:mm:ss */
    public static String dateFormat(Date date) {
        // A new SimpleDateFormat is made per call, since a shared instance gives wrong results
        // under concurrent use.
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }
}
