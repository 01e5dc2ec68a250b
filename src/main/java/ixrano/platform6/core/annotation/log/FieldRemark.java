package ixrano.platform6.core.annotation.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段在日志中的说明
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldRemark {

    /** 列名 */
    String column();

    /** 属性名 */
    String field();

    /** 显示名称 */
    String name();

    /** 编码; 为空且 mapping 不为空时按 mapping 显示值 */
    String code() default "";

    /** 值与显示名称的对应, 如 "0:无密级,1:无密" */
    String mapping() default "";

    /** 是否用于标识数据(显示在日志前部) */
    boolean explicit() default false;

    /** 值的类型: lookup、user、dept、position、role 时显示其名称 */
    String dataType() default "";

    /** dataType 为 lookup 时的通用代码类型 */
    String lookupType() default "";
}
