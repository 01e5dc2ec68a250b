/*
 * Copies bean properties between objects and stamps audit properties, working through Spring
 * BeanWrapper so that any object with matching getters and setters fits. setSysProperties reads
 * the user id and IP from the Redis session whose id ContextCommonHolder supplies. Every audit
 * write goes through set, which skips properties the bean cannot write.
 */
package ixrano.platform6.commons.utils;

import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * 对象属性工具
 */
public final class PojoUtil {

    private PojoUtil() {
    }

    /** 把 source 的属性复制到 target */
    public static void copyProperties(Object target, Object source) {
        copyProperties(target, source, false);
    }

    /**
     * 把 source 的属性复制到 target
     *
     * @param ignoreNull 为 true 时 source 中为 null 的属性不复制
     */
    public static void copyProperties(Object target, Object source, boolean ignoreNull) {
        BeanWrapper from = PropertyAccessorFactory.forBeanPropertyAccess(source);
        BeanWrapper to = PropertyAccessorFactory.forBeanPropertyAccess(target);
        // The descriptors include class, which comes from getClass. It is not writable on a
        // target, so the check below skips it.
        for (PropertyDescriptor property : from.getPropertyDescriptors()) {
            String name = property.getName();
            if (from.isReadableProperty(name) && to.isWritableProperty(name)) {
                Object value = from.getPropertyValue(name);
                // When ignoreNull is false, a null source value overwrites the target. When it is
                // true, the target keeps its current value. Properties that share a name but have
                // incompatible types make setPropertyValue throw, which stops the copy partway
                // through.
                if (value != null || !ignoreNull) {
                    to.setPropertyValue(name, value);
                }
            }
        }
    }

    /**
     * 按操作类型填写审计属性: 新增时填创建人、创建时间和版本, 新增与修改都填最后修改人、时间和 IP
     */
    public static void setSysProperties(Object bean, PlatformConstant.OpType opType) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        String sessionId = ContextCommonHolder.getCookeMid();
        // If there is no session id or no stored session, userId and ip stay null, and the audit
        // properties are then set to null.
        Map<String, Object> session = sessionId == null ? null : RedisSessionService.getInstance().getSessionById(sessionId);
        Object userId = session == null ? null : session.get("userId");
        Object ip = session == null ? null : session.get("CURRENT_IP");
        Date now = new Date();
        // Any opType other than insert only refreshes the three last-update properties below.
        if (opType == PlatformConstant.OpType.insert) {
            set(wrapper, "createdBy", userId);
            set(wrapper, "creationDate", now);
            // isReadableProperty guards getPropertyValue on beans without a version getter. An
            // insert sets version to 1 only while it is still null, so a version that is already
            // present is kept.
            if (wrapper.isReadableProperty("version") && wrapper.getPropertyValue("version") == null) {
                set(wrapper, "version", 1L);
            }
        }
        set(wrapper, "lastUpdatedBy", userId);
        set(wrapper, "lastUpdateDate", now);
        set(wrapper, "lastUpdateIp", ip);
    }

    private static void set(BeanWrapper wrapper, String name, Object value) {
        // A bean that lacks a property is skipped silently, so this works on objects carrying any
        // subset of the audit properties.
        if (wrapper.isWritableProperty(name)) {
            wrapper.setPropertyValue(name, value);
        }
    }
}
