/*
 * Decides dialect support from the JDBC metadata: the database product name must contain the given
 * text, and the version must start with the given prefix.
 */
package ixrano.platform6.modules.system.quartz.core.db.dialect.impl;

import ixrano.platform6.modules.system.quartz.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 按数据库产品名称和版本判断是否支持
 */
public abstract class AbstractDialect implements Dialect {

    /**
     * @param productName 数据库产品名称包含的文字(不分大小写)
     * @param version     版本号的开头, 为空时不看版本
     */
    protected boolean support(Connection connection, String productName, String version) {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Only the product name is lowercased, so productName must be passed in lower case; an
            // empty version matches every version.
            return metaData.getDatabaseProductName().toLowerCase().contains(productName)
                    && metaData.getDatabaseProductVersion().startsWith(version);
        } catch (SQLException e) {
            // A metadata failure means the dialect is not supported, so the caller moves on rather
            // than failing.
            return false;
        }
    }
}
