/*
 * Serves the data behind shared selection dialogs for organisations, departments, users, groups,
 * roles, positions and applications, and streams a user photo. Tree endpoints return ZTreeNode
 * lists that the client loads level by level: a first call without nodeType or id gives the roots,
 * and each later call passes the expanded node's nodeType and id. Most endpoints first narrow the
 * visible organisations from defaultOrgId, viewScope and the session's current org and user.
 * Search endpoints fetch flat matches, then buildDeptTree and buildOrgTree climb parent links
 * through maps keyed by id up to the root id "-1", and sortNode orders the result.
 */
package ixrano.platform6.system.commonselect.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.commonselect.ZTreeNode;
import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support.LoaderConstant;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.SysUserGroupAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;
import ixrano.platform6.api.sysuser.dto.SysGroup;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysOrgTl;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Handlers are mapped under h5/view/common/select/SelectController, and each keeps its working
 * state in local variables. The only fields are the logger, the separator pattern and the injected
 * service facades. Tree nodes use "org", "dept", "user", "group", "role" and "position" as
 * nodeType values, and "-1" is the parent id of the top-level orgs and depts.
 */
@Controller
@Scope(value = "prototype")
@RequestMapping(value = "h5/view/common/select/SelectController")
public class SelectController implements LoaderConstant {

    /**
     * Used only in the catch blocks of the position, role and group info endpoints, to log the
     * exceptions they catch.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectController.class);
    /**
     * Regex character class that splits id lists on a comma, a pipe or a semicolon; inside the
     * brackets the pipe is a literal. For example "a,b|c;d" splits into [a, b, c, d]. The pieces
     * are not trimmed, so "a, b" yields " b" with its leading space.
     */
    private static final String DEFAULT_ID_SEPERATOR = "[,|;]";
    /**
     * Service facades injected by Spring. Every read of orgs, depts, users, groups, roles,
     * positions, lookups and applications goes through them, and no handler reassigns them.
     */
    @Autowired
    private SysOrgAPI sysOrgAPI;
    @Autowired
    private SysDeptAPI sysDeptAPI;
    @Autowired
    private SysUserAPI sysUserAPI;
    @Autowired
    private SanYuanAPI sanyuanAPI;
    @Autowired
    private SysGroupAPI sysGroupAPI;
    @Autowired
    private SysPositionAPI sysPositionAPI;
    @Autowired
    private SysUserDeptPositionAPI sysUserDeptPositionAPI;
    @Autowired
    private SysUserGroupAPI sysUserGroupAPI;
    @Autowired
    private SysRoleAPI sysRoleAPI;
    @Autowired
    private SysUserRoleAPI sysUserRoleAPI;
    @Autowired
    private SysLookupAPI sysLookupAPI;
    @Autowired
    private SysApplicationAPI sysApplicationAPI;

    /**
     * Feeds the lazily loaded department tree in one of three modes. With no nodeType and a
     * defaultLoadDeptId, the listed depts become the roots. With no id, the top-level orgs are
     * returned and the first one is expanded. Otherwise the children of the org or dept named by
     * nodeType and id are returned. Any other nodeType gives an empty list.
     */
    @RequestMapping(value = "getDeptSelectList")
    @ResponseBody
    public List<ZTreeNode> getDeptSelectList(HttpServletRequest request, HttpServletResponse reponse) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType", "");
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        // Boolean.parseBoolean is true only for "true" in any letter case. A missing or empty
        // viewSystemDept therefore hides every dept whose validFlag is not "1".
        boolean viewSystemDept = Boolean.parseBoolean(ServletRequestUtils.getStringParameter(request, "viewSystemDept", ""));
        String defaultLoadDeptId = ServletRequestUtils.getStringParameter(request, "defaultLoadDeptId", "");
        // A non-blank deptLevel caps how deep the tree may go. It must parse as a long, because
        // Long.parseLong is applied to it further down.
        String deptLevel = ServletRequestUtils.getStringParameter(request, "deptLevel", "");
        List<ZTreeNode> retlist = new ArrayList<>();
        // defaultLoadDeptId shapes only the first load. Expansion requests carry a nodeType and
        // take the else branch, so the children of a default root load like those of any other
        // node.
        if (StringUtils.isBlank(nodeType) && StringUtils.isNotBlank(defaultLoadDeptId)) {
            // Drops each id that sits under another listed id, so a nested dept does not show up
            // as a second root. For "D1,D3" where D1 is an ancestor of D3, the roots are just
            // [D1].
            List<String> loadDeptIdList = removeSubDept(defaultLoadDeptId);
            for (String loadDeptId : loadDeptIdList) {
                // An id with no dept gives null here and is skipped.
                SysDept temp = sysDeptAPI.getSysDeptBySysDeptId(loadDeptId);
                if (temp != null) {
                    ZTreeNode node = new ZTreeNode();
                    // A dept whose validFlag is not "1" is shown only when viewSystemDept is true.
                    if (viewSystemDept || temp.getValidFlag().equals("1")) {
                        node.setId(temp.getId());
                        // The label comes from the dept's "zh_CN" translation row, not from the
                        // session language.
                        SysDeptTl sysdepttl = sysDeptAPI.getSysDeptTl(temp.getId(), "zh_CN");
                        node.setText(sysdepttl.getDeptName());
                        node.set_parentId(temp.getParentDeptId());
                        node.setOpen(false);
                        // isParent follows the sub-dept count, so the node gets an expand control.
                        // Expanding it calls back with nodeType "dept" and this id.
                        Long childrenCount = sysDeptAPI.getSubSysDeptNumBySysDeptId(temp.getId());
                        if (childrenCount > 0) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setNodeType("dept");
                        node.setIconSkin("trv-icon-zuzhijiegou");
                        node.setAttributes(temp);
                        //加入部门级别校验
                        if (deptLevel != null && !"".equals(deptLevel)) {
                            long maxDeptLevel = Long.parseLong(deptLevel);
                            node.setIsParent(false);
                            if (temp.getDeptLevel() != null && temp.getDeptLevel() <= maxDeptLevel) {
                                retlist.add(node);
                                if (temp.getDeptLevel() < maxDeptLevel) {
                                    node.setIsParent(true);
                                } else {
                                    node.setIsParent(false);
                                }
                            }
                        } else {
                            retlist.add(node);
                        }
                    }
                }
            }

        } else {
            // Org filter used for org expansions. defaultOrgId wins. A blank or "currentOrg"
            // viewScope gives the session's current org, and "allowAcross" adds the org of each
            // dept the user belongs to. Any other viewScope leaves the set empty, and
            // getOrgChildNodes treats an empty set as no filter.
            Set<String> orgIds = new HashSet<String>();
            String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
            String userId = SessionHelper.getLoginSysUserId(request);
            if (StringUtils.isNotBlank(defaultOrgId)) {
                orgIds.add(defaultOrgId);
            } else if (StringUtils.isBlank(viewScope) || viewScope.equals("currentOrg")) {
                orgIds.add(currentOrgId);
            } else if (viewScope.equals("allowAcross")) {
                orgIds.add(currentOrgId);
                List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
                for (SysDept tem : deptList) {
                    orgIds.add(tem.getOrgIdentity());
                }
            }
            //树初始化
            if (StringUtils.isBlank(id)) {
                // First load: the children of the root id "-1" are the top-level orgs. They are
                // listed without the org filter and cannot be checked. Only the first is opened,
                // and it gets its children from getOrgChildNodes, so it opens already filled in.
                List<SysOrg> orgs = sysOrgAPI.getSubSysOrgListBySysOrgId("-1");
                for (int i = 0; i < orgs.size(); i++) {
                    SysOrg org = orgs.get(i);
                    ZTreeNode orgNode = new ZTreeNode();
                    orgNode.setId(org.getId());
                    orgNode.setOrgIdentity(org.getOrgIdentity());
                    orgNode.setText(org.getOrgName());
                    orgNode.set_parentId(org.getParentOrgId());
                    orgNode.setIsParent(true);
                    orgNode.setNocheck(true);
                    orgNode.setOpen(false);
                    orgNode.setNodeType("org");
                    orgNode.setIconSkin("trv-icon-zuzhi");
                    retlist.add(orgNode);
                    if (i == 0) {
                        orgNode.setOpen(true);
                        List<ZTreeNode> children = getOrgChildNodes(org.getId(), orgIds, viewSystemDept, deptLevel);
                        orgNode.setChildren(children);
                    }
                }
                // Returns early, so neither nodeType branch below runs on a first load.
                return retlist;
            }
            // An org's children are its sub-orgs plus its top-level depts; a dept's children are
            // its sub-depts.
            if (StringUtils.equals("org", nodeType)) {
                retlist = getOrgChildNodes(id, orgIds, viewSystemDept, deptLevel);
            } else if (StringUtils.equals("dept", nodeType)) {
                retlist = getDeptChildNodes(id, viewSystemDept, deptLevel);
            }
        }
        return retlist;
    }

    /**
     * @param id 父级id
     */
    private List<ZTreeNode> getDeptChildNodes(String id, boolean viewSystemDept, String deptLevel) {
        // Returns the direct sub-depts of dept id from getSubSysDeptListBySysDeptIdNoFilter. Each
        // is kept only if viewSystemDept is set or its validFlag is "1". The result is then cut by
        // the same deptLevel rule as the first load and ordered by orderBy. Labels come from
        // deptName on the SysDept itself rather than from a translation row.
        List<ZTreeNode> nodeList = new ArrayList<ZTreeNode>();
        List<SysDept> deptList = sysDeptAPI.getSubSysDeptListBySysDeptIdNoFilter(id);
        for (SysDept temp : deptList) {
            ZTreeNode node = new ZTreeNode();
            if (viewSystemDept || temp.getValidFlag().equals("1")) {
                node.setId(temp.getId());
                node.setText(temp.getDeptName());
                node.set_parentId(temp.getParentDeptId());
                node.setOpen(false);
                Long childrenCount = sysDeptAPI.getSubSysDeptNumBySysDeptId(temp.getId());
                if (childrenCount > 0) {
                    node.setIsParent(true);
                } else {
                    node.setIsParent(false);
                }
                node.setOrgIdentity(temp.getOrgIdentity());
                // orderBy is copied only when it is set; sortNode orders the siblings by it.
                if (temp.getOrderBy() != null) {
                    node.setOrderBy(temp.getOrderBy().intValue());
                }
                node.setNodeType("dept");
                node.setIconSkin("trv-icon-zuzhijiegou");
                node.setAttributes(temp);
                //加入部门级别校验
                if (deptLevel != null && !"".equals(deptLevel)) {
                    long maxDeptLevel = Long.parseLong(deptLevel);
                    node.setIsParent(false);
                    if (temp.getDeptLevel() != null && temp.getDeptLevel() <= maxDeptLevel) {
                        nodeList.add(node);
                        if (temp.getDeptLevel() < maxDeptLevel) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                    }
                } else {
                    nodeList.add(node);
                }
            }
        }
        // Every node here is a dept, so sortNode reduces to ascending orderBy. With orderBy values
        // 5 and 2, the dept with 2 comes first.
        sortNode(nodeList);
        return nodeList;
    }

    /**
     * @param id 父级id
     */
    private List<ZTreeNode> getOrgChildNodes(String id, Set<String> orgIds, boolean viewSystemDept, String deptLevel) {
        // Builds the children of org id in two parts. First come its sub-orgs, filtered against
        // orgIds; then its top-level depts from getSubSysDeptsByOrgIdNoFilter, filtered by
        // validity and deptLevel. Orgs therefore precede depts, and the depts keep the query's
        // orderBy order, because this list is not passed through sortNode.
        List<ZTreeNode> nodeList = new ArrayList<ZTreeNode>();
        List<SysOrg> list = sysOrgAPI.getSubSysOrgListBySysOrgId(id);
        for (SysOrg temp : list) {
            // A sub-org is skipped only when orgIds is non-empty and lacks its orgIdentity. A null
            // or empty set lets every sub-org through.
            if (orgIds != null && !orgIds.isEmpty() && !orgIds.contains(temp.getOrgIdentity())) {
                continue;
            }
            ZTreeNode node = new ZTreeNode();
            node.setId(temp.getId());
            node.setText(temp.getOrgName());
            node.set_parentId(temp.getParentOrgId());
            node.setOpen(false);
            // An org is expandable when it has sub-orgs or depts. Because of the || short circuit,
            // the dept check runs only when the org check is false.
            boolean hasChildOrgs = sysOrgAPI.existsChilds(temp.getId());
            if (hasChildOrgs || sysDeptAPI.existsChilds(temp.getId())) {
                node.setIsParent(true);
            } else {
                node.setIsParent(false);
            }
            node.setOrgIdentity(temp.getOrgIdentity());
            node.setNodeType("org");
            node.setIconSkin("trv-icon-zuzhi");
            node.setAttributes(temp);
            nodeList.add(node);
        }
        // Top-level depts are those whose parentDeptId is "-1" and whose orgId is this org's id.
        List<SysDept> deptLists = getSubSysDeptsByOrgIdNoFilter(id);
        for (SysDept temp : deptLists) {
            ZTreeNode node = new ZTreeNode();
            // StringUtils.equals is null-safe, so a dept with a null validFlag counts as not "1"
            // and is hidden unless viewSystemDept is set.
            if (!viewSystemDept && !StringUtils.equals("1", temp.getValidFlag())) {
                continue;
            }
            node.setId(temp.getId());
            SysDeptTl sysDeptTl = sysDeptAPI.getSysDeptTl(temp.getId(), "zh_CN");
            node.setText(sysDeptTl.getDeptName());
            node.set_parentId(temp.getParentDeptId());
            node.setOpen(false);
            Long childrenCount = sysDeptAPI.getSubSysDeptNumBySysDeptId(temp.getId());
            if (childrenCount > 0) {
                node.setIsParent(true);
            } else {
                node.setIsParent(false);
            }
            node.setNodeType("dept");
            node.setOrgIdentity(temp.getOrgIdentity());
            node.setIconSkin("trv-icon-zuzhijiegou");
            node.setAttributes(temp);
            //加入部门级别校验
            if (StringUtils.isNotBlank(deptLevel)) {
                long maxDeptLevel = Long.parseLong(deptLevel);
                node.setIsParent(false);
                if (temp.getDeptLevel() != null && temp.getDeptLevel() <= maxDeptLevel) {
                    nodeList.add(node);
                    if (temp.getDeptLevel() < maxDeptLevel) {
                        node.setIsParent(true);
                    } else {
                        node.setIsParent(false);
                    }
                }
            } else {
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    /**
     * Searches depts by text and returns them rebuilt as a tree under their orgs, with every
     * ancestor filled in. The org scope follows the same defaultOrgId and viewScope rules as
     * getDeptSelectList. The visibility flag and the level cap go to searchAllByCondition inside a
     * CommonSelectConditionVo. When nothing matches, an empty list is returned.
     */
    @RequestMapping(value = "searchDept")
    @ResponseBody
    public List<ZTreeNode> searchDept(HttpServletRequest request, HttpServletResponse reponse) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String search_text = ServletRequestUtils.getStringParameter(request, "search_text", "");
        ServletRequestUtils.getStringParameter(request, "selectedDept", "");
        boolean viewSystemDept = Boolean.parseBoolean(ServletRequestUtils.getStringParameter(request, "viewSystemDept", ""));
        String defaultLoadDeptId = ServletRequestUtils.getStringParameter(request, "defaultLoadDeptId", "");
        String deptLevel = ServletRequestUtils.getStringParameter(request, "deptLevel", "");
        CommonSelectConditionVo param = new CommonSelectConditionVo();
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        String userId = SessionHelper.getLoginSysUserId(request);
        if (StringUtils.isNotBlank(defaultOrgId)) {
            param.addOrgId(defaultOrgId);
        } else if (StringUtils.isBlank(viewScope) || viewScope.equals("currentOrg")) {
            param.addOrgId(currentOrgId);
        } else if (viewScope.equals("allowAcross")) {
            param.addOrgId(currentOrgId);
            List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
            for (SysDept tem : deptList) {
                param.addOrgId(tem.getOrgIdentity());
            }
        }
        param.setSearchText(search_text);
        if (StringUtils.isNotBlank(defaultLoadDeptId)) {
            // Each default dept id is widened to itself plus all its descendants before the
            // search. For "A;B", where A has sub-depts A1 and A2, the list is [A, A1, A2, B].
            List<String> loadDeptIds = getAllAndSubDeptIds(defaultLoadDeptId);
            param.setDefaultLoadDeptIds(loadDeptIds);
        }
        param.setViewSystemDept(viewSystemDept);
        param.setDeptLevel(deptLevel);
        List<SysDept> sysDepts = sysDeptAPI.searchAllByCondition(param);
        // The tree is rebuilt only when something matched, because getDeptTreeNodes reads the root
        // entry of the map it builds.
        if (!sysDepts.isEmpty()) {
            //重建树
            return getDeptTreeNodes(sysDepts);
        }
        return new ArrayList<ZTreeNode>();
    }

    /**
     * buildDeptTree fills deptResultMap with one node per dept id, ancestors included, plus a node
     * under the root id "-1" whose children are the top-level depts. Those top-level dept nodes
     * are then hung under their orgs. The root entry comes into being when a dept whose parent is
     * "-1" is linked to its parent.
     */
    private List<ZTreeNode> getDeptTreeNodes(List<SysDept> sysDepts) {
        Map<String, ZTreeNode> deptResultMap = new HashMap<String, ZTreeNode>();
        //构建部门树
        buildDeptTree(sysDepts, deptResultMap);
        List<ZTreeNode> topDeptNodes = deptResultMap.get("-1").getChildren();
        //构建组织树
        return getRootOrgTreeNodes(topDeptNodes, false);
    }

    /**
     * Groups the top-level dept nodes under org nodes, then completes the org ancestry. The first
     * dept of an org creates an open org node with that dept as its only child and registers it by
     * org id; later depts of the same org are appended. buildOrgTree then links these orgs upward,
     * and the children of the root id "-1" are returned sorted.
     */
    private List<ZTreeNode> getRootOrgTreeNodes(List<ZTreeNode> topDeptNodes, boolean nocheck) {
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        Map<String, ZTreeNode> orgResultMap = new HashMap<String, ZTreeNode>();
        List<SysOrg> orgList = new ArrayList<SysOrg>();
        for (ZTreeNode ztreeNode : topDeptNodes) {
            // The attributes object is written to JSON and read back as a string map. This lets
            // the "OrgId" entry set by buildDeptTree or searchDeptTabUser be read whatever
            // concrete type the attributes hold.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Map<String, String> attrs = JsonHelper.getInstance().readValue(JsonHelper.getInstance().writeValueAsString(ztreeNode.getAttributes()), dateFormat, new TypeReference<Map<String, String>>() {
            });
            String orgId = attrs.get("OrgId");
            // The second and later depts of an org land here. The map is keyed by the org's id,
            // which is the OrgId value looked up.
            if (orgResultMap.containsKey(orgId)) {
                ZTreeNode parentOrg = orgResultMap.get(orgId);
                parentOrg.getChildren().add(ztreeNode);
            } else {
                // An org seen for the first time is fetched, queued in orgList in first-seen order
                // for buildOrgTree, and given a node labelled with its "zh_CN" name.
                SysOrg sysOrg = sysOrgAPI.getSysOrgBySysOrgId(orgId);
                orgList.add(sysOrg);
                ZTreeNode node = new ZTreeNode();
                node.setId(sysOrg.getId());
                node.setOrgIdentity(sysOrg.getOrgIdentity());
                node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), "zh_CN"));
                node.set_parentId(sysOrg.getParentOrgId());
                node.setOpen(true);
                node.setIsParent(true);
                // An org node cannot be checked when the caller asks for that, as the user search
                // does, or when the org is top-level. In the dept search, only orgs below the top
                // level stay checkable.
                node.setNocheck(nocheck || StringUtils.equals("-1", sysOrg.getParentOrgId()));
                node.setNodeType("org");
                // orderBy feeds sortNode, which places org nodes ahead of dept nodes and then
                // orders each type by this value.
                node.setOrderBy(sysOrg.getOrderBy());
                node.setIconSkin("trv-icon-zuzhi");
                List<ZTreeNode> subNodeList = new ArrayList<ZTreeNode>();
                subNodeList.add(ztreeNode);
                node.setChildren(subNodeList);
                orgResultMap.put(sysOrg.getId(), node);
            }
        }
        //构建组织树
        buildOrgTree(orgList, orgResultMap, nocheck);
        // The root entry "-1" exists once a top-level org has been linked to its parent, and its
        // children are the top-level orgs.
        retlist = orgResultMap.get("-1").getChildren();
        //排序，先按nodeType（org, dept）再按orderby
        sortNode(retlist);
        return retlist;
    }

    //递归构建部门树，逐级向上补全父部门节点
    private void buildDeptTree(List<SysDept> deptList, Map<String, ZTreeNode> deptResultMap) {
        if (deptList == null || deptList.isEmpty()) {
            return;
        }
        List<SysDept> deptListParent = new ArrayList<SysDept>();
        for (SysDept dept : deptList) {
            // Reusing the stored node matters. A dept first created as a placeholder parent in an
            // earlier pass keeps its children when it is processed itself.
            ZTreeNode node = deptResultMap.get(dept.getId());
            if (node == null) {
                node = new ZTreeNode();
                node.setId(dept.getId());
                // Starts as an open leaf and becomes a parent only when a child is linked below
                // it.
                node.setIsParent(false);
                node.setOpen(true);
                node.setText(dept.getDeptName());
                node.set_parentId(dept.getParentDeptId());
                node.setNodeType("dept");
                node.setOrgIdentity(dept.getOrgIdentity());
                if (dept.getOrderBy() != null) {
                    node.setOrderBy(dept.getOrderBy().intValue());
                }
                node.setIconSkin("trv-icon-zuzhijiegou");
                // Top-level depts carry {"OrgId": orgId} as attributes. getRootOrgTreeNodes reads
                // this to pick the org node that receives the dept.
                if (StringUtils.equals("-1", dept.getParentDeptId())) {
                    Map<String, String> attrs = new HashMap<String, String>();
                    attrs.put("OrgId", dept.getOrgId());
                    node.setAttributes(attrs);
                }
                deptResultMap.put(node.getId(), node);
            }
            //处理其父节点
            SysDept parentDept = sysDeptAPI.getSysDeptBySysDeptIdNoFilter(dept.getParentDeptId());
            addToDeptList(parentDept, deptListParent);
            if (deptResultMap.containsKey(dept.getParentDeptId())) {
                ZTreeNode nodeParent = deptResultMap.get(dept.getParentDeptId());
                List<ZTreeNode> children = nodeParent.getChildren();
                if (children == null) {
                    children = new ArrayList<ZTreeNode>();
                }
                // Guards against appending the same child twice when a dept occurs more than once
                // in the input list.
                if (!children.contains(node)) {
                    children.add(node);
                }
                nodeParent.setChildren(children);
                // Any node that receives a child becomes a parent, including nodes first built as
                // leaves.
                nodeParent.setIsParent(true);
            } else {
                // Placeholder parent registered under the parent id. On the next pass the parent
                // dept finds this node in the map and reuses it, so the details set here are the
                // ones that remain.
                ZTreeNode nodeParent = new ZTreeNode();
                nodeParent.setId(dept.getParentDeptId());
                if (parentDept != null) {
                    nodeParent.setIsParent(true);
                    nodeParent.setOpen(true);
                    nodeParent.setText(parentDept.getDeptName());
                    nodeParent.set_parentId(parentDept.getParentDeptId());
                    nodeParent.setNodeType("dept");
                    nodeParent.setOrgIdentity(parentDept.getOrgIdentity());
                    if (parentDept.getOrderBy() != null) {
                        nodeParent.setOrderBy(parentDept.getOrderBy().intValue());
                    }
                    nodeParent.setIconSkin("trv-icon-zuzhijiegou");
                    if (StringUtils.equals("-1", parentDept.getParentDeptId())) {
                        Map<String, String> attrs = new HashMap<String, String>();
                        attrs.put("OrgId", parentDept.getOrgId());
                        nodeParent.setAttributes(attrs);
                    }
                } else {
                    // No parent dept was found, as for the root id "-1". The placeholder holds
                    // only the id and the child list, and the child is tagged with its own orgId
                    // so it can still be placed under an org.
                    Map<String, String> attrs = new HashMap<String, String>();
                    attrs.put("OrgId", dept.getOrgId());
                    node.setAttributes(attrs);
                }
                List<ZTreeNode> children = new ArrayList<ZTreeNode>();
                children.add(node);
                nodeParent.setChildren(children);
                deptResultMap.put(nodeParent.getId(), nodeParent);
            }
        }
        // Recurses one level up with the distinct parents collected in this pass.
        if (!deptListParent.isEmpty()) {
            buildDeptTree(deptListParent, deptResultMap);
        }
    }

    /**
     * Same level-by-level climb as buildDeptTree, applied to orgs. Every org gets one node in
     * orgResultMap, labelled with its "zh_CN" name, and is linked into its parent's node; a
     * placeholder is created for a parent not yet registered. Recursion stops when a pass finds no
     * parent org, and the placeholder for the root "-1" then holds the top-level orgs.
     */
    private void buildOrgTree(List<SysOrg> orgList, Map<String, ZTreeNode> orgResultMap, boolean nocheck) {
        if (orgList == null || orgList.isEmpty()) {
            return;
        }
        List<SysOrg> orgListParent = new ArrayList<SysOrg>();
        for (SysOrg sysOrg : orgList) {
            ZTreeNode node = orgResultMap.get(sysOrg.getId());
            if (node == null) {
                node = new ZTreeNode();
                node.setId(sysOrg.getId());
                node.setOrgIdentity(sysOrg.getOrgIdentity());
                node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), "zh_CN"));
                node.set_parentId(sysOrg.getParentOrgId());
                node.setOpen(true);
                node.setIsParent(true);
                // nocheck follows the caller's flag, and is always true for a top-level org.
                node.setNocheck(nocheck || StringUtils.equals("-1", sysOrg.getParentOrgId()));
                node.setNodeType("org");
                node.setIconSkin("trv-icon-zuzhi");
                node.setOrderBy(sysOrg.getOrderBy());
                // Starts with an empty child list so that later links, and the appends in
                // getRootOrgTreeNodes, can add to it.
                List<ZTreeNode> subNodeList = new ArrayList<ZTreeNode>();
                node.setChildren(subNodeList);
                orgResultMap.put(sysOrg.getId(), node);
            }
            //处理其父节点
            SysOrg sysOrgParent = sysOrgAPI.getSysOrgBySysOrgId(sysOrg.getParentOrgId());
            addToOrgList(sysOrgParent, orgListParent);
            if (orgResultMap.containsKey(sysOrg.getParentOrgId())) {
                ZTreeNode nodeParent = orgResultMap.get(sysOrg.getParentOrgId());
                List<ZTreeNode> children = nodeParent.getChildren();
                if (children == null) {
                    children = new ArrayList<ZTreeNode>();
                }
                if (!children.contains(node)) {
                    children.add(node);
                }
                nodeParent.setChildren(children);
                nodeParent.setIsParent(true);
            } else {
                ZTreeNode nodeParent = new ZTreeNode();
                nodeParent.setId(sysOrg.getParentOrgId());
                // A placeholder cannot be checked by default. When the parent org exists the flag
                // is recomputed below; the root placeholder keeps it.
                nodeParent.setNocheck(true);
                if (sysOrgParent != null) {
                    nodeParent.setOrgIdentity(sysOrgParent.getOrgIdentity());
                    nodeParent.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrgParent.getId(), "zh_CN"));
                    nodeParent.set_parentId(sysOrgParent.getParentOrgId());
                    nodeParent.setOpen(true);
                    nodeParent.setIsParent(true);
                    nodeParent.setNocheck(nocheck || StringUtils.equals("-1", sysOrgParent.getParentOrgId()));
                    nodeParent.setNodeType("org");
                    nodeParent.setIconSkin("trv-icon-zuzhi");
                    nodeParent.setOrderBy(sysOrgParent.getOrderBy());
                }
                List<ZTreeNode> children = new ArrayList<ZTreeNode>();
                children.add(node);
                nodeParent.setChildren(children);
                orgResultMap.put(nodeParent.getId(), nodeParent);
            }
        }
        if (!orgListParent.isEmpty()) {
            buildOrgTree(orgListParent, orgResultMap, nocheck);
        }
    }

    /**
     * Appends dto unless it is null or an entry with the same id is already present, keeping
     * first-seen order. The scan is linear and does not stop at the first match.
     */
    private void addToDeptList(SysDept dto, List<SysDept> dtoList) {
        if (dto != null) {
            boolean exist = false;
            for (SysDept temp : dtoList) {
                if (StringUtils.equals(dto.getId(), temp.getId())) {
                    exist = true;
                }
            }
            if (!exist) {
                dtoList.add(dto);
            }
        }
    }

    /**
     * Org counterpart of addToDeptList: a null org is ignored, and an id already listed is not
     * added twice.
     */
    private void addToOrgList(SysOrg dto, List<SysOrg> dtoList) {
        if (dto != null) {
            boolean exist = false;
            for (SysOrg temp : dtoList) {
                if (StringUtils.equals(dto.getId(), temp.getId())) {
                    exist = true;
                }
            }
            if (!exist) {
                dtoList.add(dto);
            }
        }
    }

    /**
     * 为了使树展示出来的时候，组织和部门是按照排序号先后顺序排列
     * 先按nodeType（org, dept）再按orderby
     *
     * @param retlist
     */
    private void sortNode(List<ZTreeNode> retlist) {
        // Depth-first: each node's child list is sorted before the list that holds it, so every
        // level of the tree ends up ordered.
        for (ZTreeNode node : retlist) {
            List<ZTreeNode> children = node.getChildren();
            if (children != null && !children.isEmpty()) {
                sortNode(children);
            }
        }

        Collections.sort(retlist, new Comparator<ZTreeNode>() {
            @Override
            public int compare(ZTreeNode o1, ZTreeNode o2) {
                // Nodes of the same nodeType go by ascending orderBy; 5 against 2 gives 3, so the
                // node with 2 comes first. For different types only the sign of the returned
                // constant matters, giving the rank org, then user, then dept, then any other
                // type. In a dept tree, the users of a dept therefore list before its sub-depts.
                if (StringUtils.equals(o1.getNodeType(), o2.getNodeType())) {
                    return o1.getOrderBy() - o2.getOrderBy();
                } else {
                    if (StringUtils.equals("org", o1.getNodeType())) {
                        return Integer.MIN_VALUE;
                    } else if (StringUtils.equals("org", o2.getNodeType())) {
                        return Integer.MAX_VALUE;
                    } else if (StringUtils.equals("user", o1.getNodeType())) {
                        return Integer.MIN_VALUE + 1;
                    } else if (StringUtils.equals("user", o2.getNodeType())) {
                        return Integer.MAX_VALUE - 1;
                    } else if (StringUtils
                            .equals("dept", o1.getNodeType())) {
                        return Integer.MIN_VALUE + 2;
                    } else {
                        return Integer.MAX_VALUE - 2;
                    }
                }
            }
        });
    }

    /**
     * Resolves preselected dept ids into display entries. deptids is a JSON array of ids such as
     * ["d1","d2"]. Each id that has a dept yields a map with id, orgIdentity and a name in the
     * session user's language, in input order; ids with no dept are skipped.
     */
    @RequestMapping(value = "getInitDeptInfo")
    @ResponseBody
    public List<Map<String, String>> getInitDeptInfo(HttpServletRequest request, HttpServletResponse reponse) {
        String deptids = ServletRequestUtils.getStringParameter(request, "deptids", "");
        List<Map<String, String>> retlist = new ArrayList<Map<String, String>>();
        // The date format plays no part when reading a list of plain strings.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        List<String> deptlist = JsonHelper.getBaseInstance().readValue(deptids, dateFormat, new TypeReference<List<String>>() {
        });
        for (int i = 0; i < deptlist.size(); i++) {
            SysDept dept = sysDeptAPI.getSysDeptBySysDeptId(deptlist.get(i));
            if (dept != null) {
                Map<String, String> node = new HashMap<String, String>();
                node.put("id", dept.getId());
                node.put("orgIdentity", dept.getOrgIdentity());
                node.put("name", sysDeptAPI.getSysDeptNameBySysDeptId(dept.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                retlist.add(node);
            }
        }
        return retlist;
    }

    /**
     * Feeds the user picker's lazily loaded trees, one per tab. Request values are packed into a
     * CommonSelectConditionVo and handed to the helper for currentTab: "dept", "group", "role" or
     * "position". Any other tab returns an empty list.
     */
    @RequestMapping(value = "getUserSelectList")
    @ResponseBody
    public List<ZTreeNode> getSelectTree(HttpServletRequest request, HttpServletResponse reponse) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        ServletRequestUtils.getStringParameter(request, "defaultDept", "");
        String secretLevel = ServletRequestUtils.getStringParameter(request, "secretLevel", "");
        //逐层遍历的情况下会需要用到的参数
        String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType", "");
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        String currentTab = ServletRequestUtils.getStringParameter(request, "currentTab", "");
        String defaultLoadDeptId = ServletRequestUtils.getStringParameter(request, "defaultLoadDeptId", "");
        String defaultLoadGroupId = ServletRequestUtils.getStringParameter(request, "defaultLoadGroupId", "");
        String defaultLoadRoleId = ServletRequestUtils.getStringParameter(request, "defaultLoadRoleId", "");
        String defaultLoadPositionId = ServletRequestUtils.getStringParameter(request, "defaultLoadPositionId", "");
        String selectedUsers = ServletRequestUtils.getStringParameter(request, "selectedUsers", "");
        boolean viewSystemUser = Boolean.parseBoolean(ServletRequestUtils.getStringParameter(request, "viewSystemUser", ""));
        CommonSelectConditionVo param = new CommonSelectConditionVo();
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        String userId = SessionHelper.getLoginSysUserId(request);
        // Org scope, using the same rule as the dept tree. defaultOrgId comes first; otherwise a
        // blank or "currentOrg" scope gives the current org, and "allowAcross" gives the current
        // org plus the orgs of the user's depts. Any other viewScope adds no org.
        if (StringUtils.isNotBlank(defaultOrgId)) {
            param.addOrgId(defaultOrgId);
        } else if (StringUtils.isBlank(viewScope) || viewScope.equals("currentOrg")) {
            param.addOrgId(currentOrgId);
        } else if (viewScope.equals("allowAcross")) {
            param.addOrgId(currentOrgId);
            List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
            for (SysDept tem : deptList) {
                param.addOrgId(tem.getOrgIdentity());
            }
        }
        if (StringUtils.isNotBlank(defaultLoadDeptId)) {
            String[] deptIds = defaultLoadDeptId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadDeptIds(Arrays.asList(deptIds));
        }
        if (StringUtils.isNotBlank(defaultLoadGroupId)) {
            String[] groupIds = defaultLoadGroupId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadGroupIds(Arrays.asList(groupIds));
        }
        if (StringUtils.isNotBlank(defaultLoadPositionId)) {
            String[] positionIds = defaultLoadPositionId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadPositionIds(Arrays.asList(positionIds));
        }
        if (StringUtils.isNotBlank(defaultLoadRoleId)) {
            String[] roleIds = defaultLoadRoleId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadRoleIds(Arrays.asList(roleIds));
        }
        // The ids listed in selectedUsers come back with checked set on their user nodes.
        if (StringUtils.isNotBlank(selectedUsers)) {
            String[] userIds = selectedUsers.split(DEFAULT_ID_SEPERATOR);
            param.setSelectedUserIds(Arrays.asList(userIds));
        }
        // nodeType and id describe the node being expanded. Each tab helper treats a blank
        // nodeType as the first load of its tab.
        param.setNodeType(nodeType);
        param.setNodeId(id);
        param.setViewSystemUser(viewSystemUser);
        param.setSecretLevel(secretLevel);
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if (currentTab.equals("dept")) {
            retlist = getDeptTabUser(param);
        } else if (currentTab.equals("group")) {
            retlist = getGroupTabUser(param);
        } else if (currentTab.equals("role")) {
            retlist = getRoleTabUser(param);
        } else if (currentTab.equals("position")) {
            retlist = getPositionTabUser(param);
        }
        return retlist;
    }

    /**
     * Works in two modes. With a blank nodeType, it lists the groups from searchInitSysGroup as
     * roots, expandable when they have users. Otherwise it lists the matching users from
     * searchGroupUserByCondition. With a node id they come back flat as the children of that
     * group; without one, as when called from newSearchUser with a blank id, each user is placed
     * under a node for its group.
     */
    private List<ZTreeNode> getGroupTabUser(CommonSelectConditionVo param) {
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if (StringUtils.isBlank(param.getNodeType())) {
            List<SysGroup> list = sysGroupAPI.searchInitSysGroup(param);
            for (SysGroup temp : list) {
                ZTreeNode node = new ZTreeNode();
                node.setId(temp.getId());
                node.setText(temp.getGroupName());
                node.set_parentId("-1");
                node.setOpen(false);
                // A userCount above zero is all that makes a group expandable; its users are not
                // loaded here.
                node.setIsParent((temp.getUserCount() > 0) ? true : false);
                node.setNodeType("group");
                node.setIconSkin("trv-icon-group");
                retlist.add(node);
            }
        } else {
            List<SysUser> userList = sysUserAPI.searchGroupUserByCondition(param);
            // A blank node id means no single group was expanded, so addToRetList wraps the users
            // in their group nodes.
            boolean containsParentNode = StringUtils.isBlank(param.getNodeId());
            Map<String, SysDept> deptMaps = new HashMap<String, SysDept>();
            // The flag is read once per call. When it is on, each user's roles in the current
            // application are checked with issanyuan, and users holding any of the four fixed
            // roles are left out.
            boolean sanyuan = sanyuanAPI.sanYuanEnable();
            for (SysUser user : userList) {
                if (sanyuan) {
                    Map<String, Boolean> sanyuanmap = issanyuan(sysRoleAPI.getRolesByUserId(user.getId(), SessionHelper.getApplicationId()));
                    if (sanyuanmap.get("issanyuan") != null && sanyuanmap.get("issanyuan")) {
                        continue;
                    }
                }
                ZTreeNode node = new ZTreeNode();
                node.setId(user.getId());
                node.setText(user.getName());
                node.setOpen(true);
                node.setIsParent(false);
                node.setNodeType("user");
                node.setLoginName(user.getLoginName());
                node.setIconSkin("trv-icon-user");
                // Checked state is set only when a selection list exists. Ids in the list come
                // back checked and all others unchecked.
                if (param.getSelectedUserIds() != null) {
                    node.setChecked(param.getSelectedUserIds().contains(user.getId()));
                }
                Map<String, Object> map = new HashMap<String, Object>();
                SysDept dept = null;
                // Caches dept lookups by dept id, including null results, so all users of one dept
                // cost a single lookup. A missing dept just leaves the node without attributes or
                // orgIdentity.
                if (!deptMaps.containsKey(user.getDeptId())) {
                    dept = sysDeptAPI.getSysDeptBySysDeptId(user.getDeptId());
                    deptMaps.put(user.getDeptId(), dept);
                } else {
                    dept = deptMaps.get(user.getDeptId());
                }
                if (dept != null) {
                    map.put("deptid", dept.getId());
                    map.put("deptname", dept.getDeptName());
                    node.setOrgIdentity(dept.getOrgIdentity());
                    node.setAttributes(map);
                }
                // When the request has a secret level, a user is kept only if
                // sysLookupAPI.isRelation accepts the pair of request level and user level. With
                // no secret level, every user is kept.
                if (StringUtils.isNotBlank(param.getSecretLevel())) {
                    if (sysLookupAPI.isRelation(param.getSecretLevel(), user.getSecretLevel())) {
                        addToRetList(retlist, node, containsParentNode, "group", user.getGroupId(), user.getGroupName());
                    }
                } else {
                    addToRetList(retlist, node, containsParentNode, "group", user.getGroupId(), user.getGroupName());
                }
            }
        }
        return retlist;
    }

    /**
     * Adds a user node either flat or under a parent node. When grouping, the parent is looked up
     * by id among the top-level entries. On first use it is created with the given text, root
     * parent "-1", nodeType currentTab and icon "trv-icon-" plus currentTab. Users u1 and u3 in g1
     * and u2 in g2 give [g1 {u1, u3}, g2 {u2}], in first-seen order.
     */
    private void addToRetList(List<ZTreeNode> retList, ZTreeNode node, boolean containsParentNode, String currentTab, String parentId, String parentText) {
        if (!containsParentNode) {
            retList.add(node);
            return;
        }
        boolean parentAlreadyExist = false;
        for (ZTreeNode zTreeNode : retList) {
            // StringUtils.equals is null-safe, so all users with a null parent id end up under a
            // single node whose id is null.
            if (StringUtils.equals(parentId, zTreeNode.getId())) {
                List<ZTreeNode> children = zTreeNode.getChildren();
                if (children == null) {
                    children = new ArrayList<ZTreeNode>();
                    zTreeNode.setChildren(children);
                }
                children.add(node);
                parentAlreadyExist = true;
            }
        }
        if (!parentAlreadyExist) {
            ZTreeNode nodeParent = new ZTreeNode();
            nodeParent.setId(parentId);
            nodeParent.setText(parentText);
            nodeParent.set_parentId("-1");
            nodeParent.setOpen(true);
            nodeParent.setIsParent(true);
            nodeParent.setNodeType(currentTab);
            nodeParent.setIconSkin("trv-icon-" + currentTab);
            retList.add(nodeParent);
            List<ZTreeNode> children = new ArrayList<ZTreeNode>();
            children.add(node);
            nodeParent.setChildren(children);
        }
    }

    /**
     * Role tab counterpart of getGroupTabUser. The first load takes its roots from
     * searchInitSysRole; later calls take users from searchRoleUserByCondition, with the same
     * exclusion, dept caching, secret-level check and grouping. The grouping key is the user's
     * getRuleId and getRuleName.
     */
    private List<ZTreeNode> getRoleTabUser(CommonSelectConditionVo param) {
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if (StringUtils.isBlank(param.getNodeType())) {
            List<SysRole> list = sysRoleAPI.searchInitSysRole(param);
            for (SysRole temp : list) {
                ZTreeNode node = new ZTreeNode();
                node.setId(temp.getId());
                node.setText(temp.getRoleName());
                node.set_parentId("-1");
                node.setOpen(false);
                node.setIsParent((temp.getUserCount() > 0) ? true : false);
                node.setNodeType("role");
                node.setIconSkin("trv-icon-role");
                retlist.add(node);
            }
        } else {
            List<SysUser> userList = sysUserAPI.searchRoleUserByCondition(param);
            boolean containsParentNode = StringUtils.isBlank(param.getNodeId());
            Map<String, SysDept> deptMaps = new HashMap<String, SysDept>();
            boolean sanyuan = sanyuanAPI.sanYuanEnable();
            for (SysUser user : userList) {
                if (sanyuan) {
                    Map<String, Boolean> sanyuanmap = issanyuan(sysRoleAPI.getRolesByUserId(user.getId(), SessionHelper.getApplicationId()));
                    if (sanyuanmap.get("issanyuan") != null && sanyuanmap.get("issanyuan")) {
                        continue;
                    }
                }

                ZTreeNode node = new ZTreeNode();
                node.setId(user.getId());
                node.setText(user.getName());
                node.setOpen(true);
                node.setIsParent(false);
                node.setNodeType("user");
                node.setLoginName(user.getLoginName());
                node.setIconSkin("trv-icon-user");
                if (param.getSelectedUserIds() != null) {
                    node.setChecked(param.getSelectedUserIds().contains(user.getId()));
                }
                Map<String, Object> map = new HashMap<String, Object>();
                SysDept dept = null;
                if (!deptMaps.containsKey(user.getDeptId())) {
                    dept = sysDeptAPI.getSysDeptBySysDeptId(user.getDeptId());
                    deptMaps.put(user.getDeptId(), dept);
                } else {
                    dept = deptMaps.get(user.getDeptId());
                }
                if (dept != null) {
                    map.put("deptid", dept.getId());
                    map.put("deptname", dept.getDeptName());
                    node.setOrgIdentity(dept.getOrgIdentity());
                    node.setAttributes(map);
                }
                if (StringUtils.isNotBlank(param.getSecretLevel())) {
                    if (sysLookupAPI.isRelation(param.getSecretLevel(), user.getSecretLevel())) {
                        addToRetList(retlist, node, containsParentNode, "role", user.getRuleId(), user.getRuleName());
                    }
                } else {
                    addToRetList(retlist, node, containsParentNode, "role", user.getRuleId(), user.getRuleName());
                }
            }
        }
        return retlist;
    }

    /**
     * Position tab counterpart of getGroupTabUser. Roots come from searchInitSysPosition and users
     * from searchPositionUserByCondition. When no position node was expanded, users are grouped by
     * their position id and name.
     */
    private List<ZTreeNode> getPositionTabUser(CommonSelectConditionVo param) {
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if (StringUtils.isBlank(param.getNodeType())) {
            List<SysPosition> list = sysPositionAPI.searchInitSysPosition(param);
            for (SysPosition temp : list) {
                ZTreeNode node = new ZTreeNode();
                node.setId(temp.getId());
                node.setText(temp.getPositionName());
                node.set_parentId("-1");
                node.setOpen(false);
                node.setIsParent((temp.getUserCount() > 0) ? true : false);
                node.setNodeType("position");
                node.setIconSkin("trv-icon-position");
                retlist.add(node);
            }
        } else {
            List<SysUser> userList = sysUserAPI.searchPositionUserByCondition(param);
            boolean containsParentNode = StringUtils.isBlank(param.getNodeId());
            Map<String, SysDept> deptMaps = new HashMap<String, SysDept>();
            boolean sanyuan = sanyuanAPI.sanYuanEnable();
            for (SysUser user : userList) {
                if (sanyuan) {
                    Map<String, Boolean> sanyuanmap = issanyuan(sysRoleAPI.getRolesByUserId(user.getId(), SessionHelper.getApplicationId()));
                    if (sanyuanmap.get("issanyuan") != null && sanyuanmap.get("issanyuan")) {
                        continue;
                    }
                }
                ZTreeNode node = new ZTreeNode();
                node.setId(user.getId());
                node.setText(user.getName());
                node.setOpen(true);
                node.setIsParent(false);
                node.setNodeType("user");
                node.setLoginName(user.getLoginName());
                node.setIconSkin("trv-icon-user");
                if (param.getSelectedUserIds() != null) {
                    node.setChecked(param.getSelectedUserIds().contains(user.getId()));
                }
                Map<String, Object> map = new HashMap<String, Object>();
                SysDept dept = null;
                if (!deptMaps.containsKey(user.getDeptId())) {
                    dept = sysDeptAPI.getSysDeptBySysDeptId(user.getDeptId());
                    deptMaps.put(user.getDeptId(), dept);
                } else {
                    dept = deptMaps.get(user.getDeptId());
                }
                if (dept != null) {
                    map.put("deptid", dept.getId());
                    map.put("deptname", dept.getDeptName());
                    node.setOrgIdentity(dept.getOrgIdentity());
                    node.setAttributes(map);
                }
                if (StringUtils.isNotBlank(param.getSecretLevel())) {
                    if (sysLookupAPI.isRelation(param.getSecretLevel(), user.getSecretLevel())) {
                        addToRetList(retlist, node, containsParentNode, "position", user.getPositionId(), user.getPositionName());
                    }
                } else {
                    addToRetList(retlist, node, containsParentNode, "position", user.getPositionId(), user.getPositionName());
                }
            }
        }
        return retlist;
    }

    /**
     * Dept tab of the user picker, covering four cases. On the first load, the default depts
     * become roots; with no id, the top-level orgs are returned; for an org, its sub-orgs and
     * top-level depts; for a dept, its users followed by its sub-depts. A dept node is expandable
     * when it has sub-depts or users, so a dept that holds only users can still be opened.
     */
    private List<ZTreeNode> getDeptTabUser(CommonSelectConditionVo param) {
        String nodeType = param.getNodeType();
        String id = param.getNodeId();
        boolean viewSystemUser = param.isViewSystemUser();
        String defaultDept = null;
        List<String> orgIds = param.getOrgIds();
        String secretLevel = param.getSecretLevel();

        if (param.getDefaultLoadDeptIds() != null && !param.getDefaultLoadDeptIds().isEmpty()) {
            // The ids are joined with commas because removeSubDept splits on commas only; [a, b]
            // becomes "a,b".
            defaultDept = StringUtils.join(param.getDefaultLoadDeptIds(), ",");
        }
        // Default depts shape only the first load; expansions carry a nodeType.
        if (StringUtils.isBlank(nodeType) && StringUtils.isNotBlank(defaultDept)) {
            List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
            List<String> loadDeptIds = removeSubDept(defaultDept);
            for (String loadDeptId : loadDeptIds) {
                SysDept temp = sysDeptAPI.getSysDeptBySysDeptId(loadDeptId);
                // A default dept is shown when it exists and either viewSystemUser is set or its
                // validFlag is "1".
                if (temp != null && (viewSystemUser || StringUtils.equals("1", temp.getValidFlag()))) {
                    ZTreeNode node = new ZTreeNode();
                    node.setId(temp.getId());
                    node.setOrgIdentity(temp.getOrgIdentity());
                    boolean existsDeptChilds = sysDeptAPI.getSubSysDeptNumBySysDeptId(temp.getId()) > 0 ? true : false;
                    if (existsDeptChilds || sysUserDeptPositionAPI.getUserNumBySysDeptId(temp.getId()) > 0) {
                        node.setIsParent(true);
                    } else {
                        node.setIsParent(false);
                    }
                    node.setText(temp.getDeptName());
                    node.set_parentId(temp.getParentDeptId());
                    node.setOpen(false);
                    node.setIconSkin("trv-icon-zuzhijiegou");
                    node.setNodeType("dept");
                    retlist.add(node);
                }
            }
            return retlist;
        } else {
            List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
            //树初始化
            if (StringUtils.isBlank(id)) {
                // The top-level orgs are returned without any scope filter and cannot be checked.
                List<SysOrg> orgs = sysOrgAPI.getSubSysOrgListBySysOrgId("-1");
                for (SysOrg org : orgs) {
                    ZTreeNode orgNode = new ZTreeNode();
                    orgNode.setId(org.getId());
                    orgNode.setOrgIdentity(org.getOrgIdentity());
                    orgNode.setText(org.getOrgName());
                    orgNode.set_parentId(org.getParentOrgId());
                    orgNode.setIsParent(true);
                    orgNode.setNocheck(true);
                    orgNode.setNodeType("org");
                    orgNode.setIconSkin("trv-icon-zuzhi");
                    retlist.add(orgNode);
                }
                return retlist;
            }
            // A blank nodeType with an id is treated as an org expansion.
            if (StringUtils.isBlank(nodeType) || StringUtils.equals("org", nodeType)) {
                List<SysOrg> list = sysOrgAPI.getSubSysOrgListBySysOrgId(id);
                for (int i = 0; i < list.size(); i++) {
                    SysOrg temp = list.get(i);
                    // A sub-org must be in the resolved org scope and have validFlag "1".
                    // viewSystemUser plays no part in this check for orgs, only for the depts
                    // below.
                    if (orgIds.contains(temp.getOrgIdentity()) && StringUtils.equals("1", temp.getValidFlag())) {
                        ZTreeNode node = new ZTreeNode();
                        node.setId(temp.getId());
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(temp.getId(), "zh_CN"));
                        node.set_parentId(temp.getParentOrgId());
                        node.setOpen(false);
                        boolean hasChildOrgs = sysOrgAPI.existsChilds(temp.getId());
                        if (hasChildOrgs || sysDeptAPI.existsChilds(temp.getId())) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                        node.setNocheck(true);
                        node.setNodeType("org");
                        node.setIconSkin("trv-icon-zuzhi");
                        retlist.add(node);
                    }
                }
                // Depts come from getSubSysDeptsByOrgId. A dept passes when its orgIdentity is in
                // scope and it is valid or viewSystemUser is set.
                List<SysDept> deptList = sysDeptAPI.getSubSysDeptsByOrgId(id);
                for (SysDept temp : deptList) {
                    if (orgIds.contains(temp.getOrgIdentity()) && (viewSystemUser || StringUtils.equals("1", temp.getValidFlag()))) {
                        ZTreeNode node = new ZTreeNode();
                        node.setId(temp.getId());
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setText(temp.getDeptName());
                        node.set_parentId(temp.getParentDeptId());
                        node.setOpen(false);
                        boolean existsDeptChilds = sysDeptAPI.getSubSysDeptNumBySysDeptId(temp.getId()) > 0 ? true : false;
                        if (existsDeptChilds || sysUserDeptPositionAPI.getUserNumBySysDeptId(temp.getId()) > 0) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                        node.setNodeType("dept");
                        node.setIconSkin("trv-icon-zuzhijiegou");
                        retlist.add(node);
                    }
                }

            } else if (StringUtils.equals("dept", nodeType)) {
                // Before the user search, the default dept ids are widened to each id plus all its
                // descendants, as getAllAndSubDeptIds does.
                if (!param.getDefaultLoadDeptIds().isEmpty()) {
                    param.setDefaultLoadDeptIds(getAllAndSubDeptIds(param.getDefaultLoadDeptIds()));
                }
                List<SysUser> userList = sysUserAPI.searchDeptUserByCondition(param);
                boolean sanyuan = sanyuanAPI.sanYuanEnable();
                List<String> sanyuanUserIds = new ArrayList<String>();
                // getSanyuanUserIds covers the holders of the platform_manager, system_manager and
                // safety_manager roles; users in that list are skipped below.
                if (sanyuan) {
                    sanyuanUserIds = getSanyuanUserIds();
                }
                // The expanded dept is loaded once and reused as the dept shown for users whose
                // chief dept it is.
                SysDept dept = sysDeptAPI.getSysDeptBySysDeptId(id);
                for (SysUser temp : userList) {
                    if (sanyuan && sanyuanUserIds.contains(temp.getId())) {
                        continue;
                    }
                    ZTreeNode node = new ZTreeNode();
                    node.setId(temp.getId());
                    node.setText(temp.getName());
                    node.setOpen(false);
                    node.setIsParent(false);
                    node.setNodeType("user");
                    node.setLoginName(temp.getLoginName());
                    node.setIconSkin("trv-icon-user");
                    Map<String, Object> map = new HashMap<String, Object>();
                    node.setOrgIdentity(temp.getOrgIdentity());
                    if (param.getSelectedUserIds() != null) {
                        node.setChecked(param.getSelectedUserIds().contains(temp.getId()));
                    }
                    // isChiefDept "1" means this dept is the user's chief dept. Otherwise the
                    // user's chief dept id is looked up and shown instead, and the node's font is
                    // greyed with color #B1B1B1.
                    if (StringUtils.equals("1", temp.getIsChiefDept())) {
                        map.put("deptname", dept.getDeptName());
                        map.put("deptid", id);
                    } else {
                        String chiefDeptId = sysUserDeptPositionAPI.getChiefDeptIdBySysUserId(temp.getId());
                        SysDept chiefDept = sysDeptAPI.getSysDeptBySysDeptIdNoFilter(chiefDeptId);
                        map.put("deptname", chiefDept.getDeptName());
                        map.put("deptid", chiefDeptId);
                        node.setFontCss("color:#B1B1B1");
                    }
                    node.setAttributes(map);
                    // A null or empty secret level keeps every user; otherwise isRelation decides.
                    if (secretLevel == null || (secretLevel != null && "".equals(secretLevel))) {
                        retlist.add(node);
                    } else if (sysLookupAPI.isRelation(secretLevel, temp.getSecretLevel())) {
                        retlist.add(node);
                    }
                }
                // Sub-depts are appended after the users, so an expanded dept lists its people
                // first.
                List<SysDept> deptList = sysDeptAPI.getSubSysDeptListBySysDeptIdNoFilter(id);
                for (SysDept temp : deptList) {
                    if (viewSystemUser || StringUtils.equals("1", temp.getValidFlag())) {
                        ZTreeNode node = new ZTreeNode();
                        node.setId(temp.getId());
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setText(temp.getDeptName());
                        node.set_parentId(temp.getParentDeptId());
                        node.setOpen(false);
                        boolean existsDeptChilds = sysDeptAPI.getSubSysDeptNumBySysDeptId(temp.getId()) > 0 ? true : false;
                        if (existsDeptChilds || sysUserDeptPositionAPI.getUserNumBySysDeptId(temp.getId()) > 0) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                        node.setNodeType("dept");
                        node.setIconSkin("trv-icon-zuzhijiegou");
                        retlist.add(node);
                    }
                }
            }
            return retlist;
        }
    }

    /**
     * Searches users on the current tab and caps the result size. numLimit defaults to 200, and a
     * value of zero or below skips the count check. Otherwise a count query runs first: a count of
     * 0 gives a failure flag with an error message, and a count above numLimit gives a failure
     * flag with a message quoting both numbers. Any other count runs the search. The map carries
     * flag, error and data keys, and an unknown tab returns an empty map.
     */
    @RequestMapping(value = "newSearchUser")
    @ResponseBody
    public Map<String, Object> newSearchUser(HttpServletRequest request, HttpServletResponse reponse) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String currentTab = ServletRequestUtils.getStringParameter(request, "currentTab", "");
        String search_text = ServletRequestUtils.getStringParameter(request, "search_text", "");
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        String selectedUsers = ServletRequestUtils.getStringParameter(request, "selectedUsers", "");
        String defaultLoadGroupId = ServletRequestUtils.getStringParameter(request, "defaultLoadGroupId", "");
        String defaultLoadRoleId = ServletRequestUtils.getStringParameter(request, "defaultLoadRoleId", "");
        String defaultLoadPositionId = ServletRequestUtils.getStringParameter(request, "defaultLoadPositionId", "");
        String defaultLoadDeptId = ServletRequestUtils.getStringParameter(request, "defaultLoadDeptId", "");
        String defaultDept = ServletRequestUtils.getStringParameter(request, "defaultDept", "");
        int numLimit = ServletRequestUtils.getIntParameter(request, "numLimit", 200);
        // Read once here and passed on to searchDeptTabUser; the group, role and position helpers
        // read it themselves.
        boolean sanyuan = sanyuanAPI.sanYuanEnable();
        boolean viewSystemUser = Boolean.parseBoolean(ServletRequestUtils.getStringParameter(request, "viewSystemUser", ""));
        String secretLevel = ServletRequestUtils.getStringParameter(request, "secretLevel", "");
        CommonSelectConditionVo param = new CommonSelectConditionVo();
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        String userId = SessionHelper.getLoginSysUserId(request);
        if (StringUtils.isNotBlank(defaultOrgId)) {
            param.addOrgId(defaultOrgId);
        } else if (StringUtils.isBlank(viewScope) || viewScope.equals("currentOrg")) {
            param.addOrgId(currentOrgId);
        } else if (viewScope.equals("allowAcross")) {
            param.addOrgId(currentOrgId);
            List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
            for (SysDept tem : deptList) {
                param.addOrgId(tem.getOrgIdentity());
            }
        }
        // defaultLoadDeptId takes precedence; defaultDept is used only when defaultLoadDeptId is
        // blank.
        if (StringUtils.isNotBlank(defaultLoadDeptId)) {
            String[] deptIds = defaultLoadDeptId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadDeptIds(Arrays.asList(deptIds));
        } else if (StringUtils.isNotBlank(defaultDept)) {
            String[] deptIds = defaultDept.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadDeptIds(Arrays.asList(deptIds));
        }

        if (StringUtils.isNotBlank(defaultLoadGroupId)) {
            String[] groupIds = defaultLoadGroupId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadGroupIds(Arrays.asList(groupIds));
        }
        if (StringUtils.isNotBlank(defaultLoadPositionId)) {
            String[] positionIds = defaultLoadPositionId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadPositionIds(Arrays.asList(positionIds));
        }
        if (StringUtils.isNotBlank(defaultLoadRoleId)) {
            String[] roleIds = defaultLoadRoleId.split(DEFAULT_ID_SEPERATOR);
            param.setDefaultLoadRoleIds(Arrays.asList(roleIds));
        }
        param.setNumLimit(numLimit);
        // The tab name becomes nodeType, which sends the group, role and position helpers down
        // their user-search branch instead of listing groups, roles or positions. With a blank id,
        // users come back grouped under their group, role or position. For currentTab "role" and
        // id "", the result is role nodes holding the matching users.
        param.setNodeType(currentTab);
        param.setNodeId(id);
        param.setViewSystemUser(viewSystemUser);
        param.setSearchText(search_text);
        param.setSecretLevel(secretLevel);
        // Defaults to an empty list, so every user node gets an explicit unchecked state when
        // nothing is preselected.
        List<String> selectedUserIds = new ArrayList<String>();
        param.setSelectedUserIds(selectedUserIds);
        if (StringUtils.isNotBlank(selectedUsers)) {
            String[] userIds = selectedUsers.split(DEFAULT_ID_SEPERATOR);
            param.setSelectedUserIds(Arrays.asList(userIds));
        }
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if ("dept".equals(currentTab)) {
            // For the dept tab, default depts are widened with their descendants; when none were
            // given, getAllAndSubDeptIds returns an empty list.
            param.setDefaultLoadDeptIds(getAllAndSubDeptIds(param.getDefaultLoadDeptIds()));
            if (numLimit <= 0) {
                retlist = searchDeptTabUser(param, sanyuan);
                result.put("flag", PlatformConstant.OpResult.success);
            } else {
                // The count query receives the same condition object as the search, so both see
                // the same filters.
                Integer resultCnt = sysUserAPI.searchDeptUserCount(param);
                if (resultCnt == 0) {
                    // A zero count returns the failure flag with a fixed error message, and no
                    // search runs.
                    result.put("error", "\u6ca1\u6709\u67e5\u8be2\u5230\u5339\u914d\u7684\u6570\u636e\uff01");
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else if (resultCnt > numLimit) {
                    // MessageFormat fills {0} with the count and {1} with the limit, using the
                    // default locale's number format. In an English locale, 1500 users against a
                    // limit of 200 appear as "1,500" and "200".
                    result.put("error", MessageFormat.format("\u67e5\u8be2\u5230\u7684{0}\u4e2a\u7528\u6237\uff0c\u8d85\u8fc7\u4e86\u6700\u5927\u6570\u9650\u5236({1})", resultCnt, numLimit));
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else {
                    retlist = searchDeptTabUser(param, sanyuan);
                    result.put("flag", PlatformConstant.OpResult.success);
                }
            }
            // data is set even on failure, when it holds the empty list created above. With the
            // count check skipped, searchDeptTabUser returns null when no user survives its
            // filters.
            result.put("data", retlist);
        } else if ("group".equals(currentTab)) {
            if (numLimit <= 0) {
                retlist = getGroupTabUser(param);
                result.put("flag", PlatformConstant.OpResult.success);
            } else {
                Integer resultCnt = sysUserAPI.searchGroupUserCount(param);
                if (resultCnt == 0) {
                    result.put("error", "\u6ca1\u6709\u67e5\u8be2\u5230\u5339\u914d\u7684\u6570\u636e\uff01");
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else if (resultCnt > numLimit) {
                    result.put("error", MessageFormat.format("\u67e5\u8be2\u5230\u7684{0}\u4e2a\u7528\u6237\uff0c\u8d85\u8fc7\u4e86\u6700\u5927\u6570\u9650\u5236({1})", resultCnt, numLimit));
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else {
                    retlist = getGroupTabUser(param);
                    result.put("flag", PlatformConstant.OpResult.success);
                }
            }
            result.put("data", retlist);
        } else if ("role".equals(currentTab)) {
            if (numLimit <= 0) {
                retlist = getRoleTabUser(param);
                result.put("flag", PlatformConstant.OpResult.success);
            } else {
                Integer resultCnt = sysUserAPI.searchRoleUserCount(param);
                if (resultCnt == 0) {
                    result.put("error", "\u6ca1\u6709\u67e5\u8be2\u5230\u5339\u914d\u7684\u6570\u636e\uff01");
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else if (resultCnt > numLimit) {
                    result.put("error", MessageFormat.format("\u67e5\u8be2\u5230\u7684{0}\u4e2a\u7528\u6237\uff0c\u8d85\u8fc7\u4e86\u6700\u5927\u6570\u9650\u5236({1})", resultCnt, numLimit));
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else {
                    retlist = getRoleTabUser(param);
                    result.put("flag", PlatformConstant.OpResult.success);
                }
            }
            result.put("data", retlist);
        } else if ("position".equals(currentTab)) {
            if (numLimit <= 0) {
                retlist = getPositionTabUser(param);
                result.put("flag", PlatformConstant.OpResult.success);
            } else {
                Integer resultCnt = sysUserAPI.searchPositionUserCount(param);
                if (resultCnt == 0) {
                    result.put("error", "\u6ca1\u6709\u67e5\u8be2\u5230\u5339\u914d\u7684\u6570\u636e\uff01");
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else if (resultCnt > numLimit) {
                    result.put("error", MessageFormat.format("\u67e5\u8be2\u5230\u7684{0}\u4e2a\u7528\u6237\uff0c\u8d85\u8fc7\u4e86\u6700\u5927\u6570\u9650\u5236({1})", resultCnt, numLimit));
                    result.put("flag", PlatformConstant.OpResult.failure);
                } else {
                    retlist = getPositionTabUser(param);
                    result.put("flag", PlatformConstant.OpResult.success);
                }
            }
            result.put("data", retlist);
        }
        return result;
    }

    /**
     * Builds the dept tab's search result as org, dept and user levels. Matching users, minus
     * excluded role holders and those failing the secret-level check, are grouped under a node for
     * their dept, keyed by dept id. buildDeptTree then adds the dept ancestors, reusing these
     * nodes, and getRootOrgTreeNodes hangs the top-level depts under orgs that cannot be checked.
     * Returns null when no user was kept.
     */
    private List<ZTreeNode> searchDeptTabUser(CommonSelectConditionVo param, boolean sanyuan) {
        List<SysUser> userList = sysUserAPI.searchDeptUserByCondition(param);
        List<SysDept> deptList = new ArrayList<SysDept>();
        Map<String, ZTreeNode> deptTreeMap = new HashMap<String, ZTreeNode>();
        for (SysUser temp : userList) {
            if (sanyuan) {
                Map<String, Boolean> sanyuanmap = issanyuan(sysRoleAPI.getRolesByUserId(temp.getId(), SessionHelper.getApplicationId()));
                if (sanyuanmap.get("issanyuan") != null && sanyuanmap.get("issanyuan")) {
                    continue;
                }
            }
            ZTreeNode node = new ZTreeNode();
            node.setId(temp.getId());
            node.setText(temp.getName());
            node.setLoginName(temp.getLoginName());
            node.setNodeType("user");
            node.setOpen(true);
            node.setIsParent(false);
            node.setDeptId(temp.getDeptId());
            node.setIconSkin("trv-icon-user");
            if (param.getSelectedUserIds() != null) {
                node.setChecked(param.getSelectedUserIds().contains(temp.getId()));
            }

            // The dept and attribute lookups run only for users that pass the secret-level check,
            // so a rejected user adds no dept to the tree.
            if (StringUtils.isBlank(param.getSecretLevel()) || sysLookupAPI.isRelation(param.getSecretLevel(), temp.getSecretLevel())) {
                SysDept dept = sysDeptAPI.getSysDeptBySysDeptIdNoFilter(node.getDeptId());
                addToDeptList(dept, deptList);
                Map<String, Object> map = new HashMap<String, Object>();
                // As in getDeptTabUser, a user whose chief dept is elsewhere shows that chief dept
                // in its attributes and is greyed. The node itself still sits under the dept given
                // by getDeptId.
                if (StringUtils.equals("1", temp.getIsChiefDept())) {
                    map.put("deptid", dept.getId());
                    map.put("deptname", dept.getDeptName());
                } else {
                    SysDept chiefDept = sysUserDeptPositionAPI.getChiefDeptBySysUserId(temp.getId());
                    map.put("deptname", chiefDept.getDeptName());
                    map.put("deptid", chiefDept.getId());
                    node.setFontCss("color:#B1B1B1");
                }
                node.setOrgIdentity(dept.getOrgIdentity());
                node.setAttributes(map);
                node.setLoginName(node.getLoginName());
                // The first user of a dept creates the dept node; later users of that dept are
                // appended to it.
                if (deptTreeMap.containsKey(dept.getId())) {
                    ZTreeNode pDeptNode = deptTreeMap.get(dept.getId());
                    pDeptNode.getChildren().add(node);
                } else {
                    ZTreeNode deptnode = new ZTreeNode();
                    deptnode.setId(dept.getId());
                    // Every dept node here carries its orgId under "OrgId", but
                    // getRootOrgTreeNodes reads it only for the top-level ones.
                    Map<String, String> orgmap = new HashMap<String, String>();
                    orgmap.put("OrgId", dept.getOrgId());
                    deptnode.setAttributes(orgmap);
                    deptnode.setText(dept.getDeptName());
                    deptnode.set_parentId(dept.getParentDeptId());
                    deptnode.setOpen(true);
                    // Dept nodes start as open parents, since each holds at least one user.
                    deptnode.setIsParent(true);
                    deptnode.setNodeType("dept");
                    deptnode.setIconSkin("trv-icon-zuzhijiegou");
                    List<ZTreeNode> children = new ArrayList<ZTreeNode>();
                    children.add(node);
                    deptnode.setChildren(children);
                    deptTreeMap.put(dept.getId(), deptnode);
                }
            }
        }
        if (deptList.size() > 0) {
            //构建部门树
            buildDeptTree(deptList, deptTreeMap);
            List<ZTreeNode> topDeptNodes = deptTreeMap.get("-1").getChildren();
            //构建组织树
            return getRootOrgTreeNodes(topDeptNodes, true);
        }
        return null;
    }

    /**
     * Resolves preselected users into display entries. userids is a JSON array of user ids.
     * deptids, when given, is a JSON array paired with userids by position and is used only when
     * it is non-empty and the same length; otherwise each user's chief dept is used. Each entry
     * holds id, name, the full user serialized as a JSON string under "user", deptid, deptname
     * from the "zh_CN" row, orgIdentity and loginName.
     */
    @RequestMapping(value = "getInitUserInfo")
    @ResponseBody
    public List<Map<String, String>> getInitUserInfo(HttpServletRequest request, HttpServletResponse reponse) {
        String userids = ServletRequestUtils.getStringParameter(request, "userids", "");
        String deptids = ServletRequestUtils.getStringParameter(request, "deptids", "");
        List<Map<String, String>> retlist = new ArrayList<Map<String, String>>();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        List<String> userlist = JsonHelper.getBaseInstance().readValue(userids, dateFormat, new TypeReference<List<String>>() {
        });
        List<String> deptlist = null;
        if (deptids != null && !deptids.equals("")) {
            deptlist = JsonHelper.getBaseInstance().readValue(deptids, dateFormat, new TypeReference<List<String>>() {
            });
            if (deptlist.size() == 0 || deptlist.size() != userlist.size()) {
                deptlist = null;
            }
        }
        // Pairing is by index even when a user is skipped: with ["u1","u2"] and ["d1","d2"], u2
        // always gets d2.
        for (int i = 0; i < userlist.size(); i++) {
            SysUser user = sysUserAPI.getSysUserByIdNoFilter(userlist.get(i));
            if (user != null) {
                Map<String, String> node = new HashMap<String, String>();
                node.put("id", user.getId());
                node.put("name", user.getName());
                node.put("user", JsonHelper.getBaseInstance().writeValueAsString(user));
                if (deptlist != null) {
                    node.put("deptid", deptlist.get(i));
                    SysDeptTl sysdepttl = sysDeptAPI.getSysDeptTl(deptlist.get(i), "zh_CN");
                    node.put("deptname", sysdepttl.getDeptName());
                    node.put("orgIdentity", sysDeptAPI.getSysDeptBySysDeptId(deptlist.get(i)).getOrgIdentity());
                    node.put("loginName", user.getLoginName());
                } else {
                    SysDept userDept = sysUserDeptPositionAPI.getChiefDeptBySysUserId(user.getId());
                    node.put("deptid", userDept.getId());
                    SysDeptTl sysdepttl = sysDeptAPI.getSysDeptTl(userDept.getId(), "zh_CN");
                    node.put("deptname", sysdepttl.getDeptName());
                    node.put("orgIdentity", userDept.getOrgIdentity());
                    node.put("loginName", user.getLoginName());
                }
                retlist.add(node);
            }
        }
        return retlist;
    }

    @RequestMapping("getUserPhoto")
    public String getUserPhoto(HttpServletRequest request, HttpServletResponse response) {
        String userid = ServletRequestUtils.getStringParameter(request, "userid", "");
        Muti3Bean<SysUser, byte[], byte[]> ret = sysUserAPI.getSysUserByIdforupload(userid);
        byte[] Photo = (byte[]) ret.getDto2();
        //向输出流写
        response.setContentType("image/jpeg");
        response.setDateHeader("Expires", -1);
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        if (Photo.length > 0) {
            try {
                OutputStream os = response.getOutputStream();
                IOUtils.write(Photo, os);
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return null;
    }


    /**
     * Paged position list for the position picker. Spring binds PageParameter from the request.
     * The org filter is a single org, taken from orgId, else defaultOrgId, else the session's
     * current org. Each row gets its org name in "zh_CN", fetched once per orgIdentity through
     * orgId2Name. The response holds rows, page, records (the total count) and total (the page
     * count). After any exception it instead holds error and a failure flag, and the exception is
     * logged.
     */
    @RequestMapping("getInitPositionInfo")
    @ResponseBody
    public Map<String, Object> getInitPositionInfo(PageParameter pageParameter, HttpServletRequest request) {
        String searchText = ServletRequestUtils.getStringParameter(request, "search_text", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String defaultLoadPositionId = ServletRequestUtils.getStringParameter(request, "defaultLoadPositionId", "");
        String orgId = ServletRequestUtils.getStringParameter(request, "orgId", "");
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        Map<String, Object> back = new HashMap<String, Object>();
        Map<String, String> orgId2Name = new HashMap<String, String>();
        try {
            QueryReqBean<CommonSelectConditionVo> queryReqBean = new QueryReqBean<CommonSelectConditionVo>();
            queryReqBean.setPageParameter(pageParameter);
            CommonSelectConditionVo param = new CommonSelectConditionVo();
            List<String> orgIds = new ArrayList<String>();
            if (StringUtils.isNotBlank(orgId)) {
                orgIds.add(orgId);
            } else if (StringUtils.isNotBlank(defaultOrgId)) {
                orgIds.add(defaultOrgId);
            } else {
                orgIds.add(currentOrgId);
            }
            param.setSearchText(searchText);
            param.setOrgIds(orgIds);
            // Preselected position ids are passed along in the condition, split on the shared
            // separators.
            if (StringUtils.isNotBlank(defaultLoadPositionId)) {
                String[] positionIds = defaultLoadPositionId.split(DEFAULT_ID_SEPERATOR);
                param.setDefaultLoadPositionIds(Arrays.asList(positionIds));
            }
            queryReqBean.setSearchParams(param);
            QueryRespBean<SysPosition> respBean = sysPositionAPI.searchSysPositionByCondition(queryReqBean);
            for (SysPosition sysPosition : respBean.getResult()) {
                if (orgId2Name.containsKey(sysPosition.getOrgIdentity())) {
                    sysPosition.setOrgIdentityName(orgId2Name.get(sysPosition.getOrgIdentity()));
                } else {
                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(sysPosition.getOrgIdentity(), "zh_CN");
                    sysPosition.setOrgIdentityName(orgName);
                    orgId2Name.put(sysPosition.getOrgIdentity(), orgName);
                }
            }
            back.put("rows", respBean.getResult());
            back.put("page", respBean.getPageParameter().getPage());
            back.put("records", respBean.getPageParameter().getTotalCount());
            back.put("total", respBean.getPageParameter().getTotalPage());
        } catch (Exception ex) {
            back.put("error", ex.getMessage());
            back.put("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(ex.getMessage(), ex);
        }
        return back;
    }

    /**
     * Loads the preselected positions named in defaultLoadPositionId, fills in their org names
     * through the same per-request cache, and orders them as their ids were listed.
     */
    @RequestMapping("getSelectedPositionInfo")
    @ResponseBody
    public Map<String, Object> getSelectedPositions(HttpServletRequest request) {
        String defaultLoadPositionId = ServletRequestUtils.getStringParameter(request, "defaultLoadPositionId", "");
        Map<String, Object> back = new HashMap<String, Object>();
        Map<String, String> orgId2Name = new HashMap<String, String>();
        try {
            CommonSelectConditionVo param = new CommonSelectConditionVo();
            if (StringUtils.isNotBlank(defaultLoadPositionId)) {
                String[] positionIds = defaultLoadPositionId.split(DEFAULT_ID_SEPERATOR);
                param.setDefaultLoadPositionIds(Arrays.asList(positionIds));
            }
            List<SysPosition> positionList = sysPositionAPI.searchAllByCondition(param);
            for (SysPosition position : positionList) {
                if (orgId2Name.containsKey(position.getOrgIdentity())) {
                    position.setOrgIdentityName(orgId2Name.get(position.getOrgIdentity()));
                } else {
                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(position.getOrgIdentity(), "zh_CN");
                    position.setOrgIdentityName(orgName);
                    orgId2Name.put(position.getOrgIdentity(), orgName);
                }
            }
            try {
                Collections.sort(positionList, new Comparator<SysPosition>() {
                    @Override
                    public int compare(SysPosition o1, SysPosition o2) {
                        // Orders by index in the id list: for ids "p3,p1", p3 comes first. A
                        // position missing from the list has index -1 and sorts ahead of the
                        // listed ones. A failure while sorting is logged, and the list is still
                        // returned.
                        return param.getDefaultLoadPositionIds().indexOf(o1.getId()) - param.getDefaultLoadPositionIds().indexOf(o2.getId());
                    }
                });
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            back.put("rows", positionList);
        } catch (Exception ex) {
            back.put("error", ex.getMessage());
            back.put("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(ex.getMessage(), ex);
        }
        return back;
    }

    /**
     * Paged role list, built like getInitPositionInfo with the same org fallback, per-request
     * org-name cache and response keys. appId is also passed to the role search.
     */
    @RequestMapping("getInitRoleInfo")
    @ResponseBody
    public Map<String, Object> getInitRoleInfo(PageParameter pageParameter, HttpServletRequest request) {
        String searchText = ServletRequestUtils.getStringParameter(request, "search_text", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String defaultLoadRoleId = ServletRequestUtils.getStringParameter(request, "defaultLoadRoleId", "");
        String orgId = ServletRequestUtils.getStringParameter(request, "orgId", "");
        String appId = ServletRequestUtils.getStringParameter(request, "appId", "");
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        Map<String, Object> back = new HashMap<String, Object>();
        Map<String, String> orgId2Name = new HashMap<String, String>();
        try {
            QueryReqBean<CommonSelectConditionVo> queryReqBean = new QueryReqBean<CommonSelectConditionVo>();
            queryReqBean.setPageParameter(pageParameter);
            CommonSelectConditionVo param = new CommonSelectConditionVo();
            List<String> orgIds = new ArrayList<String>();
            if (StringUtils.isNotBlank(orgId)) {
                orgIds.add(orgId);
            } else if (StringUtils.isNotBlank(defaultOrgId)) {
                orgIds.add(defaultOrgId);
            } else {
                orgIds.add(currentOrgId);
            }
            param.setAppId(appId);
            param.setSearchText(searchText);
            param.setOrgIds(orgIds);
            if (StringUtils.isNotBlank(defaultLoadRoleId)) {
                String[] roleIds = defaultLoadRoleId.split(DEFAULT_ID_SEPERATOR);
                param.setDefaultLoadRoleIds(Arrays.asList(roleIds));
            }
            queryReqBean.setSearchParams(param);
            QueryRespBean<SysRole> respBean = sysRoleAPI.searchSysRoleByCondition(queryReqBean);
            for (SysRole sysRole : respBean.getResult()) {
                if (orgId2Name.containsKey(sysRole.getOrgIdentity())) {
                    sysRole.setOrgIdentityName(orgId2Name.get(sysRole.getOrgIdentity()));
                } else {
                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(sysRole.getOrgIdentity(), "zh_CN");
                    sysRole.setOrgIdentityName(orgName);
                    orgId2Name.put(sysRole.getOrgIdentity(), orgName);
                }
            }
            back.put("rows", respBean.getResult());
            back.put("page", respBean.getPageParameter().getPage());
            back.put("records", respBean.getPageParameter().getTotalCount());
            back.put("total", respBean.getPageParameter().getTotalPage());
        } catch (Exception ex) {
            back.put("error", ex.getMessage());
            back.put("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(ex.getMessage(), ex);
        }
        return back;
    }

    /**
     * Returns the preselected roles in the order their ids were given. A blank defaultLoadRoleId
     * returns rows null at once, without a search.
     */
    @RequestMapping("getSelectedRoleInfo")
    @ResponseBody
    public Map<String, Object> getSelectedRoleInfo(HttpServletRequest request) {
        String defaultLoadRoleId = ServletRequestUtils.getStringParameter(request, "defaultLoadRoleId", "");
        Map<String, Object> back = new HashMap<String, Object>();
        Map<String, String> orgId2Name = new HashMap<String, String>();
        try {
            CommonSelectConditionVo param = new CommonSelectConditionVo();
            if (StringUtils.isNotBlank(defaultLoadRoleId)) {
                // The pattern "([,|;])" splits on the same three characters as
                // DEFAULT_ID_SEPERATOR, and String.split does not keep the captured separators.
                String[] roleIds = defaultLoadRoleId.split("([,|;])");
                param.setDefaultLoadRoleIds(Arrays.asList(roleIds));
            } else {
                back.put("rows", null);
                return back;
            }
            List<SysRole> roleList = sysRoleAPI.searchAllByCondition(param);
            for (SysRole sysRole : roleList) {
                if (orgId2Name.containsKey(sysRole.getOrgIdentity())) {
                    sysRole.setOrgIdentityName(orgId2Name.get(sysRole.getOrgIdentity()));
                } else {
                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(sysRole.getOrgIdentity(), "zh_CN");
                    sysRole.setOrgIdentityName(orgName);
                    orgId2Name.put(sysRole.getOrgIdentity(), orgName);
                }
            }
            // Held in a final local so the comparator can read it. The ordering is the same as for
            // positions: index in the id list, with -1 for ids not listed.
            final List<String> list = param.getDefaultLoadRoleIds();
            try {
                Collections.sort(roleList, new Comparator<SysRole>() {
                    @Override
                    public int compare(SysRole o1, SysRole o2) {
                        return list.indexOf(o1.getId()) - list.indexOf(o2.getId());
                    }
                });
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            back.put("rows", roleList);
        } catch (Exception ex) {
            back.put("error", ex.getMessage());
            back.put("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(ex.getMessage(), ex);
        }
        return back;
    }

    /**
     * Paged group list, with the same shape as the role list. The org comes from orgId,
     * defaultOrgId or the session; appId and the search text go into the condition; org names are
     * cached per orgIdentity.
     */
    @RequestMapping("getInitGroupInfo")
    @ResponseBody
    public Map<String, Object> getInitGroupInfo(PageParameter pageParameter, HttpServletRequest request) {
        String searchText = ServletRequestUtils.getStringParameter(request, "search_text", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String defaultLoadGroupId = ServletRequestUtils.getStringParameter(request, "defaultLoadGroupId", "");
        String orgId = ServletRequestUtils.getStringParameter(request, "orgId", "");
        String appId = ServletRequestUtils.getStringParameter(request, "appId", "");
        String currentOrgId = SessionHelper.getCurrentOrgIdentity(request);
        Map<String, Object> back = new HashMap<String, Object>();
        Map<String, String> orgId2Name = new HashMap<String, String>();
        try {
            QueryReqBean<CommonSelectConditionVo> queryReqBean = new QueryReqBean<CommonSelectConditionVo>();
            queryReqBean.setPageParameter(pageParameter);
            CommonSelectConditionVo param = new CommonSelectConditionVo();
            List<String> orgIds = new ArrayList<String>();
            if (StringUtils.isNotBlank(orgId)) {
                orgIds.add(orgId);
            } else if (StringUtils.isNotBlank(defaultOrgId)) {
                orgIds.add(defaultOrgId);
            } else {
                orgIds.add(currentOrgId);
            }
            param.setAppId(appId);
            param.setSearchText(searchText);
            param.setOrgIds(orgIds);
            if (StringUtils.isNotBlank(defaultLoadGroupId)) {
                String[] groupIds = defaultLoadGroupId.split(DEFAULT_ID_SEPERATOR);
                param.setDefaultLoadGroupIds(Arrays.asList(groupIds));
            }
            queryReqBean.setSearchParams(param);
            QueryRespBean<SysGroup> respBean = sysGroupAPI.searchSysGroupByCondition(queryReqBean);
            for (SysGroup group : respBean.getResult()) {
                if (orgId2Name.containsKey(group.getOrgIdentity())) {
                    group.setOrgIdentityName(orgId2Name.get(group.getOrgIdentity()));
                } else {
                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(group.getOrgIdentity(), "zh_CN");
                    group.setOrgIdentityName(orgName);
                    orgId2Name.put(group.getOrgIdentity(), orgName);
                }
            }
            back.put("rows", respBean.getResult());
            back.put("page", respBean.getPageParameter().getPage());
            back.put("records", respBean.getPageParameter().getTotalCount());
            back.put("total", respBean.getPageParameter().getTotalPage());
        } catch (Exception ex) {
            back.put("error", ex.getMessage());
            back.put("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(ex.getMessage(), ex);
        }
        return back;
    }

    /**
     * Returns the preselected groups ordered by their index in defaultLoadGroupId, with org names
     * filled from the per-request cache. A sort failure is logged, and the list is still returned.
     */
    @RequestMapping("getSelectedGroupInfo")
    @ResponseBody
    public Map<String, Object> getSelectedGroups(HttpServletRequest request) {
        String defaultLoadGroupId = ServletRequestUtils.getStringParameter(request, "defaultLoadGroupId", "");
        Map<String, Object> back = new HashMap<String, Object>();
        Map<String, String> orgId2Name = new HashMap<String, String>();
        try {
            CommonSelectConditionVo param = new CommonSelectConditionVo();
            if (StringUtils.isNotBlank(defaultLoadGroupId)) {
                String[] groupIds = defaultLoadGroupId.split(DEFAULT_ID_SEPERATOR);
                param.setDefaultLoadGroupIds(Arrays.asList(groupIds));
            }
            List<SysGroup> groupList = sysGroupAPI.searchAllByCondition(param);
            for (SysGroup group : groupList) {
                if (orgId2Name.containsKey(group.getOrgIdentity())) {
                    group.setOrgIdentityName(orgId2Name.get(group.getOrgIdentity()));
                } else {
                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(group.getOrgIdentity(), "zh_CN");
                    group.setOrgIdentityName(orgName);
                    orgId2Name.put(group.getOrgIdentity(), orgName);
                }
            }
            try {
                Collections.sort(groupList, new Comparator<SysGroup>() {
                    @Override
                    public int compare(SysGroup o1, SysGroup o2) {
                        return param.getDefaultLoadGroupIds().indexOf(o1.getId()) - param.getDefaultLoadGroupIds().indexOf(o2.getId());
                    }
                });
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            back.put("rows", groupList);
        } catch (Exception ex) {
            back.put("error", ex.getMessage());
            back.put("flag", PlatformConstant.OpResult.failure);
            LOGGER.error(ex.getMessage(), ex);
        }
        return back;
    }

    /**
     * Accepts POST only and reports which org a picker should start on: orgId, its name in the
     * session language, the effective viewScope and a success flag. With no id, defaultOrgId wins,
     * then "currentOrg" uses the session org. A blank or unrecognised scope falls back to root
     * "-1", with viewScope rewritten to "currentOrg".
     */
    @RequestMapping(value = "searchOrgName", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> searchOrgName(HttpServletRequest request) {

        Map<String, Object> mav = new HashMap<String, Object>();

        String orgName = "";
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        SessionHelper.getCurrentOrgIdentity(request);
        String userId = SessionHelper.getLoginSysUserId(request);
        Set<String> lis = new HashSet<String>();
        if (id == null || "".equals(id)) {
            if (defaultOrgId != null && !"".equals(defaultOrgId)) {
                id = defaultOrgId;
            } else if (viewScope.equals("currentOrg")) {
                id = SessionHelper.getCurrentOrgIdentity(request);
            } else if (viewScope.equals("allowAcross")) {
                // For "allowAcross", the orgs of the user's depts are collected into lis.
                List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
                for (int j = 0; j < deptList.size(); j++) {
                    SysDept tem = deptList.get(j);
                    lis.add(tem.getOrgIdentity());
                }
            } else {
                id = "-1";
                viewScope = "currentOrg";
            }
        }
        try {
            // When "allowAcross" found orgs, the session's current org is reported, not one of the
            // collected ones.
            if (lis.size() > 0) {
                id = SessionHelper.getCurrentOrgIdentity(request);
                SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(id);
                orgName = sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request));
            } else if (id != "-1") {
                SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(id);
                orgName = sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request));
            } else {
                id = SessionHelper.getCurrentOrgIdentity(request);
                SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(id);
                orgName = sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request));
            }
            mav.put("flag", PlatformConstant.OpResult.success);
            mav.put("orgId", id);
            mav.put("orgName", orgName);
            mav.put("viewScope", viewScope);

        } catch (Exception ex) {
            // Any exception becomes error plus a failure flag and is not logged.
            mav.put("error", ex.getMessage());
            mav.put("flag", PlatformConstant.OpResult.failure);
            return mav;
        }

        return mav;
    }

    /**
     * Returns the orgs offered in an org dropdown, chosen by getMulOrgList from viewScope,
     * defaultOrgId and the session.
     */
    @RequestMapping(value = "selectOrgName")
    @ResponseBody
    public List<SysOrg> selectOrgName(HttpServletRequest request) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String currentOrgIdentity = SessionHelper.getCurrentOrgIdentity(request);
        String userId = SessionHelper.getLoginSysUserId(request);
        return getMulOrgList(viewScope, defaultOrgId, currentOrgIdentity, userId);
    }

    /**
     * Picks orgs by scope. defaultOrgId gives that org when its isMulOrg is "Y", and the current
     * org otherwise. "currentOrg" gives the current org. "allowAcross" gives each distinct org of
     * the user's depts that is flagged "Y". Any other scope gives every org flagged "Y". The
     * orgName of each returned org is replaced with its "zh_CN" name.
     */
    private List<SysOrg> getMulOrgList(String viewScope, String defaultOrgId, String currentOrgIdentity, String userId) {
        List<SysOrg> retlist = new ArrayList<SysOrg>();
        if (defaultOrgId != null && !"".equals(defaultOrgId)) {
            SysOrg sysorg = sysOrgAPI.getSysOrgBySysOrgId(defaultOrgId);
            if ("Y".equals(sysorg.getIsMulOrg())) {
                sysorg.setOrgName(sysOrgAPI.getSysOrgNameBySysOrgId(sysorg.getId(), "zh_CN"));
                retlist.add(sysorg);
            } else {
                //如果设定的不是多机构，那么就选当前人所在的组
                sysorg = sysOrgAPI.getSysOrgBySysOrgId(currentOrgIdentity);
                sysorg.setOrgName(sysOrgAPI.getSysOrgNameBySysOrgId(sysorg.getId(), "zh_CN"));
                retlist.add(sysorg);
            }
        } else if (viewScope.equals("currentOrg")) {
            SysOrg sysorg = sysOrgAPI.getSysOrgBySysOrgId(currentOrgIdentity);
            sysorg.setOrgName(sysOrgAPI.getSysOrgNameBySysOrgId(sysorg.getId(), "zh_CN"));
            retlist.add(sysorg);
        } else if (viewScope.equals("allowAcross")) {
            List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
            Set<String> orgIds = new HashSet<String>();
            for (int j = 0; j < deptList.size(); j++) {
                SysDept tem = deptList.get(j);
                SysOrg sysorg = sysOrgAPI.getSysOrgBySysOrgId(tem.getOrgIdentity());
                // The orgIds set keeps an org from being added twice when the user has several
                // depts in it.
                if ("Y".equals(sysorg.getIsMulOrg()) && !orgIds.contains(sysorg.getId())) {
                    sysorg.setOrgName(sysOrgAPI.getSysOrgNameBySysOrgId(sysorg.getId(), "zh_CN"));
                    retlist.add(sysorg);
                    orgIds.add(sysorg.getId());
                }
            }
        } else {
            List<SysOrg> list = sysOrgAPI.getAllSysOrgList();
            Set<String> orgIds = new HashSet<String>();
            for (SysOrg org : list) {
                if ("Y".equals(org.getIsMulOrg()) && !orgIds.contains(org.getId())) {
                    org.setOrgName(sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), "zh_CN"));
                    retlist.add(org);
                    orgIds.add(org.getId());
                }
            }
        }
        // With two or more orgs and a known current org, the current org moves to the front and
        // the rest follow in ascending orderBy. A current org C plus orgs with orderBy 3 and 1
        // gives [C, 1, 3].
        if (StringUtils.isNotBlank(currentOrgIdentity) && retlist.size() > 1) {
            Collections.sort(retlist, new Comparator<SysOrg>() {
                @Override
                public int compare(SysOrg o1, SysOrg o2) {
                    if (StringUtils.equals(currentOrgIdentity, o1.getId())) {
                        return Integer.MIN_VALUE;
                    } else if (StringUtils.equals(currentOrgIdentity, o2.getId())) {
                        return Integer.MAX_VALUE;
                    }
                    return o1.getOrderBy() - o2.getOrderBy();
                }
            });
        }
        return retlist;
    }

    /**
     * Lists applications for an application dropdown, with the mode read from the appSelectType
     * parameter. defaultAppId gives that one application, and "currentApp" gives the session's
     * application. "allowAcross" gives every application, with the session's one marked by
     * attribute01 "select". Anything else gives every application.
     */
    @RequestMapping(value = "selectAppName")
    @ResponseBody
    public List<SysApplication> selectAppName(HttpServletRequest request, HttpServletResponse reponse) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "appSelectType", "");
        String defaultAppId = ServletRequestUtils.getStringParameter(request, "defaultAppId", "");
        List<SysApplication> list = sysApplicationAPI.getAllSysApplicationList();
        List<SysApplication> retlist = new ArrayList<SysApplication>();
        if (defaultAppId != null && !"".equals(defaultAppId)) {
            for (SysApplication app : list) {
                if (defaultAppId.equals(app.getId())) {
                    retlist.add(app);
                    // break stops at the first id match, so these modes return at most one
                    // application.
                    break;
                }
            }
        } else if (viewScope.equals("currentApp")) {
            String id = SessionHelper.getApplicationId();
            for (SysApplication app : list) {
                if (id.equals(app.getId())) {
                    retlist.add(app);
                    break;
                }
            }
        } else if (viewScope.equals("allowAcross")) {
            String id = SessionHelper.getApplicationId();
            for (SysApplication app : list) {
                if (id.equals(app.getId())) {
                    app.setAttribute01("select");
                }
                retlist.add(app);
            }
        } else {
            retlist.addAll(list);
        }
        return retlist;
    }

    /**
     * Feeds the lazily loaded org tree. With no nodeType and a defaultLoadOrgId, the listed orgs
     * become roots, minus nested ones and those whose validFlag is not "1". Otherwise a first load
     * without id resolves its start from defaultOrgId or viewScope, and an expansion lists the
     * sub-orgs of id, filtered by the same scope. An org node is expandable only when it has
     * sub-orgs; depts play no part.
     */
    @RequestMapping(value = "getOrgSelectList")
    @ResponseBody
    public List<ZTreeNode> getOrgSelectList(HttpServletRequest request, HttpServletResponse reponse) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String defaultLoadOrgId = ServletRequestUtils.getStringParameter(request, "defaultLoadOrgId", "");
        //逐层遍历的情况下会需要用到的参数
        String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType", "");
        String id = ServletRequestUtils.getStringParameter(request, "id", "");
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if ((nodeType == null || nodeType.equals("")) && (defaultLoadOrgId != null && !defaultLoadOrgId.equals(""))) {
            //去掉子节点
            List<String> loadOrgIdList = removeSubOrg(defaultLoadOrgId);
            for (String loadOrgId : loadOrgIdList) {
                SysOrg temp = sysOrgAPI.getSysOrgBySysOrgId(loadOrgId);
                if (temp != null) {
                    ZTreeNode node = new ZTreeNode();
                    if (temp.getValidFlag().equals("1")) {
                        node.setId(temp.getId());
                        SysOrgTl sysOrgTl = sysOrgAPI.getSysOrgTl(temp.getId(), "zh_CN");
                        node.setText(sysOrgTl.getOrgName());
                        node.set_parentId(temp.getParentOrgId());
                        node.setOpen(false);
                        boolean hasChildOrgs = sysOrgAPI.existsChilds(temp.getId());
                        if (hasChildOrgs) {
                            node.setIsParent(true);
                        } else {
                            node.setIsParent(false);
                        }
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setNodeType("org");
                        node.setIconSkin("trv-icon-zuzhi");
                        node.setAttributes(temp);
                        retlist.add(node);
                    }
                }
            }
        } else {
            Set<String> lis = new HashSet<String>();
            // A blank nodeType is treated as "org", so first loads fall through to the org
            // listing.
            if (nodeType == null || nodeType.equals("")) {
                nodeType = "org";
            }
            // First load without id: defaultOrgId comes first, then the session org for
            // "currentOrg", then the orgs of the user's depts for "allowAcross", and otherwise the
            // root "-1".
            if (id == null || id.equals("")) {
                if (defaultOrgId != null && !"".equals(defaultOrgId)) {
                    id = defaultOrgId;
                } else if (viewScope.equals("currentOrg")) {
                    id = SessionHelper.getCurrentOrgIdentity(request);
                } else if (viewScope.equals("allowAcross")) {
                    String userId = SessionHelper.getLoginSysUserId(request);
                    List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
                    for (int j = 0; j < deptList.size(); j++) {
                        SysDept tem = deptList.get(j);
                        lis.add(tem.getOrgIdentity());
                    }
                } else {
                    id = "-1";
                }
                // For "allowAcross", each distinct org of the user's depts becomes a root that
                // cannot be checked, and the call ends there. Because lis is a set, an org appears
                // once even when the user has several depts in it.
                if (lis.size() > 0) {
                    for (String str : lis) {
                        SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(str);
                        ZTreeNode orgNode = new ZTreeNode();
                        orgNode.setId(org.getId());
                        orgNode.setText(sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                        orgNode.set_parentId(org.getParentOrgId());
                        orgNode.setIsParent(true);
                        orgNode.setNocheck(true);
                        orgNode.setNodeType("org");
                        orgNode.setOrgIdentity(org.getOrgIdentity());
                        orgNode.setIconSkin("trv-icon-zuzhi");
                        orgNode.setAttributes(org);
                        retlist.add(orgNode);
                    }
                    return retlist;
                } else {
                    if (id != "-1") {
                        SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(id);
                        ZTreeNode orgNode = new ZTreeNode();
                        orgNode.setId(org.getId());
                        orgNode.setText(sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                        orgNode.set_parentId(org.getParentOrgId());
                        orgNode.setIsParent(true);
                        orgNode.setNocheck(true);
                        orgNode.setNodeType("org");
                        orgNode.setOrgIdentity(org.getOrgIdentity());
                        orgNode.setIconSkin("trv-icon-zuzhi");
                        orgNode.setAttributes(org);
                        retlist.add(orgNode);
                        return retlist;
                    }
                }
            }
            // Expansion lists the sub-orgs of id, with labels in the session language, keeping
            // each one only if it passes the scope rule below.
            if (nodeType.equals("org")) {
                List<SysOrg> list = sysOrgAPI.getSubSysOrgListBySysOrgId(id);
                for (int i = 0; i < list.size(); i++) {
                    ZTreeNode node = new ZTreeNode();
                    SysOrg temp = list.get(i);
                    node.setId(temp.getId());
                    node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(temp.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                    node.set_parentId(temp.getParentOrgId());
                    node.setOpen(false);
                    boolean hasChildOrgs = sysOrgAPI.existsChilds(temp.getId());
                    if (hasChildOrgs) {
                        node.setIsParent(true);
                    } else {
                        node.setIsParent(false);
                    }
                    node.setOrgIdentity(temp.getOrgIdentity());
                    node.setNodeType("org");
                    node.setIconSkin("trv-icon-zuzhi");
                    node.setAttributes(temp);
                    // Scope filter on children. With defaultOrgId, only a child whose orgIdentity
                    // equals it is kept. "currentOrg" keeps the session org, and "allowAcross"
                    // keeps a child matching the org of any of the user's depts. Any other scope
                    // keeps all.
                    if (defaultOrgId != null && !"".equals(defaultOrgId)) {
                        if (temp.getOrgIdentity().equals(defaultOrgId)) {
                            retlist.add(node);
                        }
                    } else if (viewScope.equals("currentOrg")) {
                        if (temp.getOrgIdentity().equals(SessionHelper.getCurrentOrgIdentity(request))) {
                            retlist.add(node);
                        }
                    } else if (viewScope.equals("allowAcross")) {
                        String userId = SessionHelper.getLoginSysUserId(request);
                        List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
                        for (int j = 0; j < deptList.size(); j++) {
                            SysDept tem = deptList.get(j);
                            if (temp.getOrgIdentity().equals(tem.getOrgIdentity())) {
                                retlist.add(node);
                            }
                        }
                    } else {
                        retlist.add(node);
                    }
                }
            }
        }
        return retlist;
    }

    /**
     * Searches the org tree by name and returns only the branches that lead to a match. Matching
     * uses String.indexOf, so it is case-sensitive and an empty search_text matches every name.
     * Roots come from defaultLoadOrgId when given, otherwise from defaultOrgId or viewScope as in
     * getOrgSelectList. A root is kept when getOrgChildrenNodes finds matching descendants, or
     * failing that when its own name contains the text. selectedOrg lists the ids that come back
     * checked.
     */
    @RequestMapping(value = "searchOrg")
    @ResponseBody
    public List<ZTreeNode> searchOrg(HttpServletRequest request, HttpServletResponse reponse) {
        String viewScope = ServletRequestUtils.getStringParameter(request, "viewScope", "");
        String defaultOrgId = ServletRequestUtils.getStringParameter(request, "defaultOrgId", "");
        String defaultLoadOrgId = ServletRequestUtils.getStringParameter(request, "defaultLoadOrgId", "");
        String search_text = ServletRequestUtils.getStringParameter(request, "search_text", "");
        String selectedOrgT = ServletRequestUtils.getStringParameter(request, "selectedOrg", "");

        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if ((defaultLoadOrgId != null && !defaultLoadOrgId.equals(""))) {
            //去掉子节点
            List<String> loadOrgIds = removeSubOrg(defaultLoadOrgId);
            for (String loadOrgId : loadOrgIds) {
                SysOrg temp = sysOrgAPI.getSysOrgBySysOrgId(loadOrgId);
                if (temp != null) {
                    ZTreeNode node = new ZTreeNode();
                    // Only roots whose validFlag is "1" are searched.
                    if (temp.getValidFlag().equals("1")) {
                        node.setId(temp.getId());
                        SysOrgTl sysOrgTl = sysOrgAPI.getSysOrgTl(temp.getId(), "zh_CN");
                        node.setText(sysOrgTl.getOrgName());
                        node.set_parentId(temp.getParentOrgId());
                        node.setOpen(true);
                        node.setIsParent(true);
                        node.setNodeType("org");
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setIconSkin("trv-icon-zuzhi");
                        node.setAttributes(temp);
                        List<ZTreeNode> childNodes = getOrgChildrenNodes("org", temp.getId(), request, search_text, selectedOrgT);
                        if (childNodes != null && childNodes.size() > 0) {//表示搜索到的节点下面还有子节点信息，作为一个完整的树，那么这一层就应该有自身的节点，递归实现
                            node.setChildren(childNodes);
                            retlist.add(node);
                        } else {
                            // A root with no matching descendants stays only when its own label
                            // matches, and it is then shown as a closed leaf.
                            if (node.getText().indexOf(search_text) != -1) {//表示当前节点也包含查询的字，那么一样可以
                                node.setIsParent(false);
                                node.setOpen(false);
                                retlist.add(node);
                            }
                        }
                    }
                }
            }
        } else {
            String id = "";
            Set<String> lis = new HashSet<String>();
            if (id == null || id.equals("")) {
                if (defaultOrgId != null && !"".equals(defaultOrgId)) {
                    id = defaultOrgId;
                } else if (viewScope.equals("currentOrg")) {
                    id = SessionHelper.getCurrentOrgIdentity(request);
                } else if (viewScope.equals("allowAcross")) {
                    String userId = SessionHelper.getLoginSysUserId(request);
                    List<SysDept> deptList = sysUserDeptPositionAPI.getSysDeptListBySysUserId(userId);
                    for (int j = 0; j < deptList.size(); j++) {
                        SysDept tem = deptList.get(j);
                        lis.add(tem.getOrgIdentity());
                    }
                } else {
                    id = "-1";
                }
                // Each org collected for "allowAcross" is searched as its own root that cannot be
                // checked, and the method returns straight after.
                if (lis.size() > 0) {
                    for (String str : lis) {
                        SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(str);
                        ZTreeNode orgNode = new ZTreeNode();
                        orgNode.setId(org.getId());
                        orgNode.setText(sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                        orgNode.set_parentId(org.getParentOrgId());
                        orgNode.setOpen(true);
                        orgNode.setIsParent(true);
                        orgNode.setNocheck(true);
                        orgNode.setNodeType("org");
                        orgNode.setOrgIdentity(org.getOrgIdentity());
                        orgNode.setIconSkin("trv-icon-zuzhi");
                        orgNode.setAttributes(org);
                        List<ZTreeNode> childNodes = getOrgChildrenNodes("org", org.getId(), request, search_text, selectedOrgT);
                        if (childNodes != null && childNodes.size() > 0) {//表示搜索到的节点下面还有子节点信息，作为一个完整的树，那么这一层就应该有自身的节点，递归实现
                            orgNode.setChildren(childNodes);
                            retlist.add(orgNode);
                        } else {
                            String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(orgNode.getId(), SessionHelper.getCurrentUserLanguageCode(request));
                            if (orgName.indexOf(search_text) != -1) {//表示当前节点也包含查询的字，那么一样可以
                                retlist.add(orgNode);
                            }
                        }
                    }
                    return retlist;
                } else {
                    if (id == "-1") {
                        // Every top-level org is searched as its own root.
                        List<SysOrg> list = sysOrgAPI.getSubSysOrgListBySysOrgId("-1");
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                ZTreeNode node = new ZTreeNode();
                                SysOrg temp = list.get(i);
                                node.setId(temp.getId());
                                node.setText(sysOrgAPI.getSysOrgNameBySysOrgId(temp.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                                node.set_parentId(temp.getParentOrgId());
                                node.setOpen(true);
                                node.setIsParent(true);
                                node.setNodeType("org");
                                node.setOrgIdentity(temp.getOrgIdentity());
                                node.setIconSkin("trv-icon-zuzhi");
                                node.setAttributes(temp);
                                List<ZTreeNode> childNodes = getOrgChildrenNodes("org", temp.getId(), request, search_text, selectedOrgT);
                                if (childNodes != null && childNodes.size() > 0) {//表示搜索到的节点下面还有子节点信息，作为一个完整的树，那么这一层就应该有自身的节点，递归实现
                                    node.setChildren(childNodes);
                                    retlist.add(node);
                                } else {
                                    String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(temp.getId(), SessionHelper.getCurrentUserLanguageCode(request));
                                    if (orgName.indexOf(search_text) != -1) {//表示当前节点也包含查询的字，那么一样可以
                                        retlist.add(node);
                                    }
                                }
                            }
                        }
                    } else {
                        // A single resolved org, from defaultOrgId or the session, becomes the one
                        // root, and it cannot be checked.
                        SysOrg org = sysOrgAPI.getSysOrgBySysOrgIdNoFilter(id);
                        ZTreeNode orgNode = new ZTreeNode();
                        orgNode.setId(org.getId());
                        orgNode.setText(sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                        orgNode.set_parentId(org.getParentOrgId());
                        orgNode.setIsParent(true);
                        orgNode.setOpen(true);
                        orgNode.setNocheck(true);
                        orgNode.setNodeType("org");
                        orgNode.setOrgIdentity(org.getOrgIdentity());
                        orgNode.setIconSkin("trv-icon-zuzhi");
                        orgNode.setAttributes(org);
                        List<ZTreeNode> childNodes = getOrgChildrenNodes("org", org.getId(), request, search_text, selectedOrgT);
                        if (childNodes != null && childNodes.size() > 0) {//表示搜索到的节点下面还有子节点信息，作为一个完整的树，那么这一层就应该有自身的节点，递归实现
                            orgNode.setChildren(childNodes);
                            retlist.add(orgNode);
                        } else {
                            String orgName = sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request));
                            if (orgName.indexOf(search_text) != -1) {//表示当前节点也包含查询的字，那么一样可以
                                retlist.add(orgNode);
                            }
                        }
                    }
                }
            }
        }
        return retlist;
    }

    /**
     * Recursive search below org id. Every sub-org whose "zh_CN" name contains search_text is
     * returned, with its own matching branches attached when there are any. A sub-org that does
     * not match is returned only when some descendant matches, so each match keeps its path from
     * the root. Example: searching "East" below R, where A does not match and its child C is named
     * "East Sales", gives [A {C}].
     */
    private List<ZTreeNode> getOrgChildrenNodes(String nodeType, String id, HttpServletRequest request, String search_text, String selectedOrg) {
        // A blank id is read as the root "-1".
        if (id == null || id.equals("")) {
            id = "-1";
        }
        // selectedOrg is split on ";" only, and a node whose id appears in it comes back checked.
        String[] selectedOrgArr = selectedOrg.split(";");
        List<ZTreeNode> retlist = new ArrayList<ZTreeNode>();
        if (nodeType.equals("org")) {
            List<SysOrg> list = sysOrgAPI.getSubSysOrgListBySysOrgId(id);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    SysOrg temp = list.get(i);
                    SysOrgTl sysorgtl = sysOrgAPI.getSysOrgTl(temp.getId(), "zh_CN");
                    String orgname = sysorgtl.getOrgName();
                    if (orgname.indexOf(search_text) != -1) {//搜索到的节点
                        ZTreeNode node = new ZTreeNode();
                        node.setId(temp.getId());
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.setText(orgname);
                        node.set_parentId(temp.getParentOrgId());
                        node.setOpen(true);
                        node.setAttributes(temp);
                        if (selectedOrgArr.length > 0) {
                            for (int k = 0; k < selectedOrgArr.length; k++) {
                                if (temp.getId().equals(selectedOrgArr[k])) {
                                    node.setChecked(true);
                                }
                            }
                        }

                        List<SysOrg> tempList = sysOrgAPI.getSubSysOrgListBySysOrgId(id);
                        if (tempList.size() > 0) {
                            node.setIsParent(true);
                            node.setNodeType("org");
                            node.setIconSkin("trv-icon-zuzhi");
                            List<ZTreeNode> childNodes = getOrgChildrenNodes("org", temp.getId(), request, search_text, selectedOrg);
                            if (childNodes != null && childNodes.size() > 0) {
                                node.setChildren(childNodes);
                                node.setIsParent(true);
                            } else {
                                node.setIsParent(false);
                            }
                            node.setOpen(true);
                            retlist.add(node);
                        } else {
                            node.setNodeType("org");
                            node.setIconSkin("trv-icon-zuzhi");
                            node.setIsParent(false);
                            retlist.add(node);
                        }
                    } else {//没能搜索到的节点，采取递归方式遍历能否搜索到的节点
                        ZTreeNode node = new ZTreeNode();
                        node.setId(temp.getId());
                        node.setText(orgname);
                        node.setOrgIdentity(temp.getOrgIdentity());
                        node.set_parentId(temp.getParentOrgId());
                        node.setOpen(true);
                        node.setNodeType("org");
                        node.setIconSkin("trv-icon-zuzhi");
                        node.setAttributes(temp);
                        // Non-matching orgs are probed with getSubSysOrgListBySysOrgIdNoFilter. An
                        // org without children is dropped at once; any other is kept only when the
                        // recursion returns something.
                        List<SysOrg> tempList = sysOrgAPI.getSubSysOrgListBySysOrgIdNoFilter(temp.getId());
                        if (tempList.size() > 0) {
                            node.setIsParent(true);
                            List<ZTreeNode> childNodes = getOrgChildrenNodes("org", temp.getId(), request, search_text, selectedOrg);
                            if (childNodes != null && childNodes.size() > 0) {
                                node.setChildren(childNodes);
                                retlist.add(node);
                            }
                        }
                    }
                }
            }
        }
        return retlist;
    }

    /**
     * Org counterpart of getInitDeptInfo. orgids is a JSON array of ids, and each org found yields
     * id, orgIdentity and its name in the session language; unknown ids are skipped.
     */
    @RequestMapping(value = "getInitOrgInfo")
    @ResponseBody
    public List<Map<String, String>> getInitOrgInfo(HttpServletRequest request, HttpServletResponse reponse) {
        String orgids = ServletRequestUtils.getStringParameter(request, "orgids", "");
        List<Map<String, String>> retlist = new ArrayList<Map<String, String>>();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        List<String> orglist = JsonHelper.getBaseInstance().readValue(orgids, dateFormat, new TypeReference<List<String>>() {
        });
        for (int i = 0; i < orglist.size(); i++) {
            SysOrg org = sysOrgAPI.getSysOrgBySysOrgId(orglist.get(i));
            if (org != null) {
                Map<String, String> node = new HashMap<String, String>();
                node.put("id", org.getId());
                node.put("orgIdentity", org.getOrgIdentity());
                node.put("name", sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), SessionHelper.getCurrentUserLanguageCode(request)));
                retlist.add(node);
            }
        }
        return retlist;
    }

    /**
     * Returns the top-level depts of one org through an HQL query with one positional parameter
     * bound to id, ordered by orderBy. The query does not look at validFlag, so callers do that
     * filtering.
     */
    private List<SysDept> getSubSysDeptsByOrgIdNoFilter(String id) {
        String Hsql = "select d  from SysDept d   where d.parentDeptId ='-1' and d.orgId= ? order by d.orderBy";
        return sysDeptAPI.find(Hsql, new Object[]{id});
    }

    /**
     * Flags which of the four fixed roles (platform_manager, system_manager, safety_manager,
     * safety_auditor) appear among the roles. A match sets that role's key and "issanyuan" to
     * true. Keys for absent roles are never written, so callers test for null before reading, and
     * an empty role list gives an empty map.
     */
    private Map<String, Boolean> issanyuan(List<SysRole> roleList) {
        Map<String, Boolean> sanyuanMap = new HashMap<String, Boolean>();
        for (SysRole role : roleList) {
            if (role.getRoleCode().equals(PlatformConstant.FixedRole.platform_manager.getCode())) {
                sanyuanMap.put("platform_manager", true);
                sanyuanMap.put("issanyuan", true);
            } else if (role.getRoleCode().equals(PlatformConstant.FixedRole.system_manager.getCode())) {
                sanyuanMap.put("system_manager", true);
                sanyuanMap.put("issanyuan", true);
            } else if (role.getRoleCode().equals(PlatformConstant.FixedRole.safety_manager.getCode())) {
                sanyuanMap.put("safety_manager", true);
                sanyuanMap.put("issanyuan", true);
            } else if (role.getRoleCode().equals(PlatformConstant.FixedRole.safety_auditor.getCode())) {
                sanyuanMap.put("safety_auditor", true);
                sanyuanMap.put("issanyuan", true);
            }
        }
        return sanyuanMap;
    }

    /**
     * Collects the ids of users holding platform_manager, system_manager or safety_manager, in
     * that order. A user with two of these roles appears twice, which does not change the contains
     * checks that use the list.
     */
    private List<String> getSanyuanUserIds() {
        List<SysUser> platformManagers = sysUserRoleAPI.getSysUserListBySysRoleCode(PlatformConstant.FixedRole.platform_manager.getCode());
        List<SysUser> systemManagers = sysUserRoleAPI.getSysUserListBySysRoleCode(PlatformConstant.FixedRole.system_manager.getCode());
        List<SysUser> safetyManagers = sysUserRoleAPI.getSysUserListBySysRoleCode(PlatformConstant.FixedRole.safety_manager.getCode());
        List<String> userIds = new ArrayList<String>();
        for (SysUser platformManager : platformManagers) {
            userIds.add(platformManager.getId());
        }
        for (SysUser systemManager : systemManagers) {
            userIds.add(systemManager.getId());
        }
        for (SysUser safetyManager : safetyManagers) {
            userIds.add(safetyManager.getId());
        }
        return userIds;
    }

    /**
     * Splits the ids on commas, trims them, and removes each id whose ancestor chain mentions
     * another listed id. The chain comes from getAllParentSysDeptIdBySysDeptId as one comma-joined
     * string and is searched by substring; a null or empty chain keeps the id. Removal goes
     * through the iterator, so the list can change while it is walked. For "D1, D3", where the
     * chain of D3 is "D1,D2", the result is [D1].
     */
    private List<String> removeSubDept(String defaultLoadDeptId) {
        List<String> loadDeptIdList = new LinkedList<String>();
        String[] loadDeptArray = defaultLoadDeptId.split(",");
        for (String loadDeptId : loadDeptArray) {
            loadDeptIdList.add(loadDeptId.trim());
        }

        Iterator<String> iter = loadDeptIdList.iterator();
        while (iter.hasNext()) {
            String deptId = iter.next();
            String allParentDeptIds = sysDeptAPI.getAllParentSysDeptIdBySysDeptId(deptId, ",");
            if (!StringUtils.isEmpty(allParentDeptIds)) {
                boolean isSub = false;
                for (String loadDeptId : loadDeptIdList) {
                    if (allParentDeptIds.indexOf(loadDeptId) != -1) {
                        isSub = true;
                        break;
                    }
                }
                if (isSub) {
                    iter.remove();
                }
            }
        }
        return loadDeptIdList;
    }

    /**
     * Splits on comma, pipe or semicolon and delegates to the list version.
     */
    private List<String> getAllAndSubDeptIds(String defaultLoadDeptIds) {
        String[] deptIds = defaultLoadDeptIds.split(DEFAULT_ID_SEPERATOR);
        return getAllAndSubDeptIds(Arrays.asList(deptIds));
    }

    /**
     * Returns each given id, trimmed, followed by its descendants from
     * getAllSubSysDeptIdListBySysDeptId, skipping descendants already collected. [A, B], where A
     * has A1 and A2, gives [A, A1, A2, B]; null or an empty list gives an empty list.
     */
    private List<String> getAllAndSubDeptIds(List<String> defaultLoadDeptIds) {
        List<String> loadDeptIdList = new LinkedList<String>();
        if (defaultLoadDeptIds != null && !defaultLoadDeptIds.isEmpty()) {
            for (String loadDeptId : defaultLoadDeptIds) {
                loadDeptIdList.add(loadDeptId.trim());
                List<String> subIds = sysDeptAPI.getAllSubSysDeptIdListBySysDeptId(loadDeptId);
                for (String subId : subIds) {
                    if (!loadDeptIdList.contains(subId)) {
                        loadDeptIdList.add(subId);
                    }
                }
            }
        }
        return loadDeptIdList;
    }

    /**
     * Org counterpart of removeSubDept: the ids are comma-split and trimmed, and each id whose
     * ancestor string from getAllParentSysOrgIdBySysOrgId contains another listed id is removed.
     * For example, "O1,O5" with O5 under O1 gives [O1].
     */
    private List<String> removeSubOrg(String defaultLoadOrgId) {
        List<String> loadOrgIdList = new LinkedList<String>();
        String[] loadOrgArray = defaultLoadOrgId.split(",");
        for (String loadOrgId : loadOrgArray) {
            loadOrgIdList.add(loadOrgId.trim());
        }

        Iterator<String> iter = loadOrgIdList.iterator();
        while (iter.hasNext()) {
            String orgId = iter.next();
            String allParentOrgIds = sysOrgAPI.getAllParentSysOrgIdBySysOrgId(orgId, ",");
            if (!StringUtils.isEmpty(allParentOrgIds)) {
                boolean isSub = false;
                for (String loadOrgId : loadOrgIdList) {
                    if (allParentOrgIds.indexOf(loadOrgId) != -1) {
                        isSub = true;
                        break;
                    }
                }
                if (isSub) {
                    iter.remove();
                }
            }
        }
        return loadOrgIdList;
    }
}
