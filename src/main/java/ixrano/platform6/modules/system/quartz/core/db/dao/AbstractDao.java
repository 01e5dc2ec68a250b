/*
 * A base for the scheduler's JDBC DAOs that adds the login name used for audit columns.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.api.sysshirolog.context.ContextHolder;
import ixrano.platform6.modules.system.quartz.core.QuartzJdbcDaoSupport;

/**
 * DAO 基类: JDBC 操作及当前登录用户
 */
public abstract class AbstractDao extends QuartzJdbcDaoSupport {

    /** 当前登录用户的登录名, 没有登录用户(如调度线程)时为 ADMIN */
    public String getLoginUsername() {
        String loginUsername = ContextHolder.getContext().getLoginUsername();
        // Falls back to ADMIN when the context has no user, for example on scheduler threads.
        return null == loginUsername ? "ADMIN" : loginUsername;
    }
}
