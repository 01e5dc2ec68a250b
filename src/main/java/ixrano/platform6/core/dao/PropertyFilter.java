/*
 * An equality condition on one entity property. Conditions can be built from a parameter map for
 * use by HibernateDao.findPage.
 */
package ixrano.platform6.core.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 属性等值过滤条件
 */
public class PropertyFilter {

    /**
     * findPage inserts the property name into the HQL text, while matchValue is bound as a
     * parameter.
     */
    private final String propertyName;

    private final Object matchValue;

    public PropertyFilter(String propertyName, Object matchValue) {
        this.propertyName = propertyName;
        this.matchValue = matchValue;
    }

    /**
     * 每个值非空的参数成为一个条件: 属性名 = 参数名
     */
    public static List<PropertyFilter> buildFromParameterMap(Map<String, Object> parameters) {
        List<PropertyFilter> filters = new ArrayList<PropertyFilter>();
        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // Null values and values whose toString is empty are dropped, so {name="", dept=7}
                // yields the single condition dept = 7. Conditions follow the map's iteration
                // order.
                if (entry.getValue() != null && !"".equals(entry.getValue().toString())) {
                    filters.add(new PropertyFilter(entry.getKey(), entry.getValue()));
                }
            }
        }
        return filters;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getMatchValue() {
        return matchValue;
    }
}
