/*
 * Serializable node for a zTree tree widget. It holds an id, display text and parent id, flags for
 * expansion, parent status, checkbox and check state, plus payload such as org identity, login
 * name, department, font style and sort order. Nodes can nest through children or be linked flat
 * through _parentId, and the class enforces neither. With getter-based bean mapping, getIsParent
 * exposes the property isParent and get_parentId exposes _parentId, so renaming either getter
 * changes those names.
 */
package ixrano.platform6.api.commonselect;

import java.io.Serializable;
import java.util.List;

/**
 * zTree 树节点
 */
public class ZTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String text;

    /**
     * Null until set, which a root node can keep.
     */
    private String _parentId;

    /**
     * False until set, so a node starts collapsed.
     */
    private boolean open;

    /**
     * Not derived from children. It can be true while children is null, or false while children
     * has entries.
     */
    private boolean isParent;

    /**
     * When true, the node shows no checkbox, whatever checked holds.
     */
    private boolean nocheck;

    private boolean checked;

    private String nodeType;

    private String iconSkin;

    private String orgIdentity;

    private String loginName;

    private String deptId;

    private String fontCss;

    /**
     * Primitive int, so an unset order reads as 0 and sorts together with real zeros.
     */
    private int orderBy;

    /**
     * Untyped payload. Java serialization of the node fails if the stored object is not itself
     * serializable.
     */
    private Object attributes;

    /**
     * Null until set.
     */
    private List<ZTreeNode> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String get_parentId() {
        return _parentId;
    }

    public void set_parentId(String _parentId) {
        this._parentId = _parentId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public boolean isNocheck() {
        return nocheck;
    }

    public void setNocheck(boolean nocheck) {
        this.nocheck = nocheck;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getIconSkin() {
        return iconSkin;
    }

    public void setIconSkin(String iconSkin) {
        this.iconSkin = iconSkin;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getFontCss() {
        return fontCss;
    }

    public void setFontCss(String fontCss) {
        this.fontCss = fontCss;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public Object getAttributes() {
        return attributes;
    }

    public void setAttributes(Object attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the stored list itself, so changes made through it change this node.
     */
    public List<ZTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<ZTreeNode> children) {
        this.children = children;
    }
}
