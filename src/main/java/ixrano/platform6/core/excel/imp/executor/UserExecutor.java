package ixrano.platform6.core.excel.imp.executor;

/**
 * 用户导入; 模版列: 用户编号, 姓名, 登录名, 用户类型(普通用户/虚拟用户), 控制台类型(0/1),
 * 用户状态, 集团编码, 部门编码, 岗位编码, 角色编码, 性别, 是否主管, 政治面貌, 排序, 参加工作日期(yyyy-MM-dd)
 */
public class UserExecutor extends AbstractExecutor {

    public UserExecutor(String name) {
        super(name, "no", "name", "loginName", "type", "consoleType", "status", "unitCode",
                "deptCode", "positionCode", "roleCode", "sex", "isManager", "polity", "orderBy", "workDate");
    }
}
