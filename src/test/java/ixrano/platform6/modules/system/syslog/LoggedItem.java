/*
 * Test DTO whose eight string fields are set once by the constructor and only read back through
 * getters. Seven fields carry @LogField with @FieldRemark metadata: a lookup type, a user,
 * department, position or role id, or a value mapping. Together these let the log turn raw codes
 * and ids into display names and compare two instances field by field. The note field has only a
 * @FieldRemark, so the log leaves it out of its messages.
 */
package ixrano.platform6.modules.system.syslog;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanDTO;

/**
 * A business DTO as other modules write one, with a field of each kind the log resolves by name.
 */
public class LoggedItem extends BeanDTO {

    private static final long serialVersionUID = 1L;

    /**
     * explicit = true keeps the name in every message as the record's subject, even when old and
     * new names are equal, as in "修改名称为【…】的数据".
     */
    @LogField
    @FieldRemark(column = "NAME", field = "name", name = "名称", explicit = true)
    private String name;

    @LogField
    @FieldRemark(column = "SECRET_LEVEL", field = "secretLevel", name = "密级", dataType = "lookup", lookupType = "PLATFORM_USER_SECRET_LEVEL")
    private String secretLevel;

    @LogField
    @FieldRemark(column = "OWNER", field = "owner", name = "负责人", dataType = "user")
    private String owner;

    @LogField
    @FieldRemark(column = "DEPT_ID", field = "deptId", name = "部门", dataType = "dept")
    private String deptId;

    @LogField
    @FieldRemark(column = "POSITION_ID", field = "positionId", name = "岗位", dataType = "position")
    private String positionId;

    @LogField
    @FieldRemark(column = "ROLE_ID", field = "roleId", name = "角色", dataType = "role")
    private String roleId;

    /**
     * The mapping turns the stored code into display text, so a change from "0" to "1" reads
     * "由【停用】修改为【启用】".
     */
    @LogField
    @FieldRemark(column = "STATE", field = "state", name = "状态", mapping = "0:停用,1:启用")
    private String state;

    @FieldRemark(column = "NOTE", field = "note", name = "备注")
    private String note;

    public LoggedItem(String name, String secretLevel, String owner, String deptId, String positionId, String roleId, String state, String note) {
        this.name = name;
        this.secretLevel = secretLevel;
        this.owner = owner;
        this.deptId = deptId;
        this.positionId = positionId;
        this.roleId = roleId;
        this.state = state;
        this.note = note;
        // Becomes the entry's SYSLOG_MODULE, which the tests check as "测试模块".
        setLogFormName("测试模块");
    }

    public String getName() {
        return name;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public String getOwner() {
        return owner;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getState() {
        return state;
    }

    public String getNote() {
        return note;
    }
}
