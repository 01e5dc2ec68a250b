package ixrano.platform6.core.excel.imp.executor;

/**
 * 角色导入; 模版列: 角色编码, 角色名称, 角色类型, 状态, 排序
 */
public class RoleExecutor extends AbstractExecutor {

    public RoleExecutor(String name) {
        super(name, "roleCode", "roleName", "usageModifier", "validFlag", "orderBy");
    }
}
