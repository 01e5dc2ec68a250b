/*
 * Hibernate session operations for entities of any class, all going through one injected
 * SessionFactory. When no current session is bound, it falls back to opening a new session.
 */
package ixrano.platform6.core.dao.hibernate;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 不限实体类型的 Hibernate 操作
 */
@Repository
public class CommonHibernateDao2 {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * 事务内为当前会话; 事务外(如 Servlet 中只用 LobHelper 时)新开一个会话
     */
    public Session getSession() {
        try {
            return sessionFactory.getCurrentSession();
        } catch (HibernateException e) {
            // This class does not close a session it opened, and each call made outside a
            // transaction opens another one. A load followed by a delete would therefore use two
            // different sessions.
            return sessionFactory.openSession();
        }
    }

    public Object load(Class<?> entityClass, Serializable id) {
        // load can return a proxy without querying the database, so a missing row only shows up
        // when the proxy is first used.
        return getSession().load(entityClass, id);
    }

    public void delete(Object entity) {
        getSession().delete(entity);
    }

    public void evict(Object entity) {
        getSession().evict(entity);
    }
}
