package ixrano.platform6.api.sysdatapermissions.api;

import java.util.List;
import java.util.Map;

/**
 * 数据权限: 对查询适用于用户的规则, 及按规则改写查询.
 * 规则(公式)为 Map: tableName 为规则限制的表, formula 为该表的行须满足的条件,
 * 条件中 #{loginUserId}、#{loginDeptId}、#{loginOrgId} 为登录用户、部门、机构
 */
public interface SysDataPermissionAPI {

    /** mapper 文件(如 DocMapper.xml)中的查询 methodName 适用于用户的规则, 没有时为空 */
    List<Map<String, String>> checkMapper(String mapperName, String methodName, String userId);

    /** 表单视图 viewCode 对表 tableName 的规则 */
    List<Map<String, String>> checkEform(String viewCode, String tableName, String userId);

    /** mapper 中的查询以编码为 code 的自定义 sql 查询时的规则 */
    List<Map<String, String>> checkCustomSelect(String mapperName, String methodName, String code, String userId);

    /** 编码为 code 的数据字典 sql 的规则 */
    List<Map<String, String>> checkDataDictionary(String code, String userId);

    /** 编码为 code 的平台自定义查询的规则 */
    List<Map<String, String>> checkPlatformSelect(String code, String userId);

    /**
     * @param paramMap loginUserId、loginDeptId、loginOrgId
     * @return sql 中读规则的表之处改为只读该表满足规则(任一)的行
     */
    String splicingSql(String sql, Map<String, String> paramMap, List<Map<String, String>> formulaList);

    /** 同 splicingSql, 改写 paramMap 中 sql 为键的查询 */
    String splicingSelectSql(Map<String, String> paramMap, List<Map<String, String>> formulaList);
}
