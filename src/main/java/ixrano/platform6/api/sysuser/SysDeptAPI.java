package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;

import java.util.List;

/**
 * 部门; 组织的顶级部门的上级部门为 "-1"
 */
public interface SysDeptAPI {

    /** 有效的部门, 没有时为 null */
    SysDept getSysDeptBySysDeptId(String deptId);

    /** 部门(包括无效的), 没有时(包括 "-1")为 null */
    SysDept getSysDeptBySysDeptIdNoFilter(String deptId);

    SysDeptTl getSysDeptTl(String deptId, String languageCode);

    String getSysDeptNameBySysDeptId(String deptId, String languageCode);

    /** 下级部门数 */
    Long getSubSysDeptNumBySysDeptId(String deptId);

    /** 全部下级部门, 按排序号 */
    List<SysDept> getSubSysDeptListBySysDeptIdNoFilter(String parentDeptId);

    /** 组织是否有部门 */
    boolean existsChilds(String orgId);

    /** 组织的顶级部门, 按排序号 */
    List<SysDept> getSubSysDeptsByOrgId(String orgId);

    /** 按组织、名称、指定部门、有效性及层级查询部门 */
    List<SysDept> searchAllByCondition(CommonSelectConditionVo condition);

    /** HQL 查询, ? 为位置参数 */
    <X> List<X> find(String hql, Object... values);

    /** 全部上级部门id, 以 separator 连接, 不含本部门 */
    String getAllParentSysDeptIdBySysDeptId(String deptId, String separator);

    /** 本部门及全部下级部门的id */
    List<String> getAllSubSysDeptIdListBySysDeptId(String deptId);

    /** 是否已有此编码的部门 */
    boolean checkDeptCode(String deptCode);

    /** 此编码的部门的id, 没有时为 null */
    String getSysDeptIdByDeptCode(String deptCode);

    /** 新增部门及其系统默认语言的名称; 没有id时生成, 层级由上级部门得出, 没有组织标识时取所属组织的 */
    void insertSysDept(SysDept dept);

    /** 全部部门, 按排序号 */
    List<SysDept> getAllSysDeptList();
}
