package ixrano.platform6.core.excel.imp.executor;

/**
 * 部门导入; 模版列: 部门名称, 部门编码, 上级部门编码(顶级部门为 rootDept), 所属组织编码, 排序, 工作日历(yyyy-MM-dd), 部门类型, 状态
 */
public class DeptExecutor extends AbstractExecutor {

    public DeptExecutor(String name) {
        super(name, "deptName", "deptCode", "parentDeptId", "orgId", "orderBy", "workCalendarId",
                "deptType", "validFlag");
    }
}
