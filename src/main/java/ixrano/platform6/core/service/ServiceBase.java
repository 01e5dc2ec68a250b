/*
 * A base class for services: subclasses implement insert, update and delete, and get a logger and
 * an injected Hibernate DAO.
 */
package ixrano.platform6.core.service;

import ixrano.platform6.core.dao.hibernate.CommonHibernateDao2;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.exception.DaoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 服务基类
 */
public abstract class ServiceBase {

    /**
     * getClass() makes each subclass log under its own class name.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Injected by type, so the context must hold exactly one matching bean.
     */
    @Autowired
    protected CommonHibernateDao2 hibernateDao;

    public abstract void insert(BeanBase bean) throws DaoException;

    public abstract void update(BeanBase bean) throws DaoException;

    public abstract void delete(BeanBase bean) throws DaoException;
}
