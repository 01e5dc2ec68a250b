/*
 * Basic single-table access by string id.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao;

/**
 * 单表的增删改查
 */
public interface GenericDao<T> {

    T get(String id);

    void save(T t);

    void update(T t);

    void delete(String id);
}
