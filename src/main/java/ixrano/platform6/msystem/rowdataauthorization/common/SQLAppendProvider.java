package ixrano.platform6.msystem.rowdataauthorization.common;

import java.util.Map;

public interface SQLAppendProvider {

    /**
     * 获取拼接SQL语句
     *
     * @param dataAuthConfig 自定义授权配置信息
     * @return 拼接的SQL语句
     */
    String getSQL(Map<String, Object> dataAuthConfig);
}
