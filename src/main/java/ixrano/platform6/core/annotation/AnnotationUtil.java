/*
 * Finds annotations on a bean's getters and fields by reflection and returns the names, annotation
 * instances or current values they mark, along with the class-level Table and PojoRemark
 * annotations. Getter scans use the runtime class's public methods, inherited ones included. Field
 * scans walk declared fields, private ones included, up the superclass chain. Values come from
 * invoking the getter or reading the field, and are returned as toString text.
 */
package ixrano.platform6.core.annotation;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.PojoRemark;

import java.beans.Introspector;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Table;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 读取对象上的注解
 */
public final class AnnotationUtil {

    private AnnotationUtil() {
    }

    /** getter 带注解的属性名 */
    public static List<String> getFieldNameByMethodAnnotation(Object bean, Class<? extends Annotation> annotation) {
        List<String> names = new ArrayList<String>();
        for (Method method : getters(bean)) {
            if (method.isAnnotationPresent(annotation)) {
                // The name is derived from the getter's name, not from a field, so getUserName
                // gives userName and isActive gives active.
                names.add(propertyName(method));
            }
        }
        return names;
    }

    /** 带注解的字段名 */
    public static List<String> getFieldName(Object bean, Class<? extends Annotation> annotation) {
        List<String> names = new ArrayList<String>();
        for (Field field : fields(bean)) {
            if (field.isAnnotationPresent(annotation)) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /** 字段及 getter 上的全部 FieldRemark */
    public static List<FieldRemark> getFieldRemark(Object bean) {
        // Field annotations are added first, then getter ones. A property annotated on both its
        // field and its getter appears twice.
        List<FieldRemark> remarks = new ArrayList<FieldRemark>();
        for (Field field : fields(bean)) {
            if (field.isAnnotationPresent(FieldRemark.class)) {
                remarks.add(field.getAnnotation(FieldRemark.class));
            }
        }
        for (Method method : getters(bean)) {
            if (method.isAnnotationPresent(FieldRemark.class)) {
                remarks.add(method.getAnnotation(FieldRemark.class));
            }
        }
        return remarks;
    }

    /** getter 带注解的第一个属性的值, 没有时为 null */
    public static String getMethodAnnotationValue(Object bean, Class<? extends Annotation> annotation) {
        // getMethods returns methods in no particular order, so which annotated getter counts as
        // the first is not fixed.
        for (Method method : getters(bean)) {
            if (method.isAnnotationPresent(annotation)) {
                // An exception thrown by the getter is rethrown unchecked by ReflectionUtils.
                return text(ReflectionUtils.invokeMethod(method, bean));
            }
        }
        return null;
    }

    /** 带注解的第一个字段的值, 没有时为 null */
    public static String getFieldAnnotationValue(Object bean, Class<? extends Annotation> annotation) {
        for (Field field : fields(bean)) {
            if (field.isAnnotationPresent(annotation)) {
                // Private and protected fields cannot be read without this. Fields of the runtime
                // class are checked before those of its superclasses.
                ReflectionUtils.makeAccessible(field);
                return text(ReflectionUtils.getField(field, bean));
            }
        }
        return null;
    }

    /** 实体的 @Table 表名, 没有时为 null */
    public static String getTableName(Object bean) {
        // findAnnotation also searches superclasses, interfaces and meta-annotations, so a Table
        // declared on a parent class is found.
        Table table = AnnotationUtils.findAnnotation(bean.getClass(), Table.class);
        return table == null ? null : table.name();
    }

    /**
     * Returns null when neither the class nor its supertypes carry PojoRemark.
     */
    public static PojoRemark getPojoRemark(Object bean) {
        return AnnotationUtils.findAnnotation(bean.getClass(), PojoRemark.class);
    }

    private static List<Method> getters(Object bean) {
        List<Method> getters = new ArrayList<Method>();
        for (Method method : bean.getClass().getMethods()) {
            // Only zero-argument methods are kept, and dropping methods declared on Object
            // excludes getClass. Matching is by name prefix alone, so any public method starting
            // with get or is counts, static ones included.
            if (method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class
                    && (method.getName().startsWith("get") || method.getName().startsWith("is"))) {
                getters.add(method);
            }
        }
        return getters;
    }

    private static String propertyName(Method getter) {
        // Removes is or get and applies Introspector.decapitalize, which leaves a name starting
        // with two capitals unchanged, so getURL gives URL.
        return Introspector.decapitalize(getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3));
    }

    private static List<Field> fields(Object bean) {
        List<Field> fields = new ArrayList<Field>();
        // The walk stops before Object, so Object's own fields are never included.
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
