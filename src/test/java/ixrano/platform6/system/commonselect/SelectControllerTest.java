/*
 * Drives the common select endpoints over HTTP against seeded organisations, departments, users,
 * positions, roles, groups and applications, asserting on the JSON they return. Before each test
 * the session is signed in as admin. The helper select builds a GET on the shared path prefix and
 * parses the answer. The helper ids flattens tree or grid nodes so assertions compare ordered id
 * lists. Tests that change SYS_POSITION, SYS_ORG or SYS_PROFILE undo it in a finally block, so the
 * next test sees the seed rows again.
 */
package ixrano.platform6.system.commonselect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.WebAppTestBase;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class SelectControllerTest extends WebAppTestBase {

    /**
     * Each query string is appended to this prefix, so "getDeptSelectList" becomes
     * ".../SelectController/getDeptSelectList".
     */
    private static final String SELECT = "/platform/h5/view/common/select/SelectController/";

    /**
     * Runs before every test, which also undoes the switch to zhaoliu in
     * scopeDecidesTheOrganisations for the tests after it.
     */
    @Before
    public void signInAsAdministrator() throws Exception {
        signIn("admin");
    }

    private static JsonNode select(String query) throws Exception {
        return getJson(SELECT + query);
    }

    /**
     * Form-encodes in UTF-8 so Chinese search text and JSON arrays such as ["D_TECH_DEV"] survive
     * as query parameter values.
     */
    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** The ids of the nodes, depth first. */
    private static List<String> ids(JsonNode nodes) {
        List<String> ids = new ArrayList<String>();
        for (JsonNode node : nodes) {
            ids.add(node.get("id").asText());
            // Walks pre-order: a parent's id, then its whole subtree, then the next sibling. For
            // example, ORG_ROOT > D_TECH > D_TECH_DEV flattens to [ORG_ROOT, D_TECH, D_TECH_DEV].
            // A node whose children are absent or null adds only its own id.
            if (node.hasNonNull("children")) {
                ids.addAll(ids(node.get("children")));
            }
        }
        return ids;
    }

    /**
     * The tests take "true" as the seeded value, so any test that changes it sets "true" back in a
     * finally block.
     */
    private static void setSanYuan(String value) {
        jdbc().update("UPDATE SYS_PROFILE SET PROFILE_VALUE = ? WHERE PROFILE_CODE = 'PLATFORM_V6_SANYUAN'", value);
    }

    @Test
    public void departmentsInAnOrgTree() throws Exception {
        JsonNode first = select("getDeptSelectList");
        assertEquals(List.of("ORG_ROOT", "D_OFFICE", "D_TECH"), ids(first));
        // The organisation root heads the tree but is marked nocheck, so it cannot be picked as a
        // department.
        assertTrue(first.get(0).get("nocheck").asBoolean());
        assertEquals(List.of("D_TECH_DEV"), ids(select("getDeptSelectList?nodeType=dept&id=D_TECH")));
        // D_TECH_OLD shows up only when viewSystemDept=true; the default child lookup leaves it
        // out.
        assertEquals(List.of("D_TECH_DEV", "D_TECH_OLD"), ids(select("getDeptSelectList?nodeType=dept&id=D_TECH&viewSystemDept=true")));
        // Of the two listed ids, only the level-1 department D_TECH is kept.
        assertEquals(List.of("D_TECH"), ids(select("getDeptSelectList?defaultLoadDeptId=D_TECH,D_TECH_DEV&deptLevel=1")));
        // A match on D_TECH_DEV comes back with its ancestor chain, so the tree can be drawn down
        // to it.
        assertEquals(List.of("ORG_ROOT", "D_TECH", "D_TECH_DEV"), ids(select("searchDept?search_text=" + encode("研发"))));
        JsonNode info = select("getInitDeptInfo?deptids=" + encode("[\"D_TECH_DEV\"]"));
        assertEquals("研发室", info.get(0).get("name").asText());
    }

    @Test
    public void usersThroughTheTabs() throws Exception {
        // selectedUsers makes U_ZHANG come back checked, with a grey font style and its department
        // name under attributes.
        JsonNode zhang = select("getUserSelectList?currentTab=dept&nodeType=dept&id=D_OFFICE&selectedUsers=U_ZHANG").get(0);
        assertEquals("U_ZHANG", zhang.get("id").asText());
        assertTrue(zhang.get("checked").asBoolean());
        assertEquals("color:#B1B1B1", zhang.get("fontCss").asText());
        assertEquals("技术部", zhang.get("attributes").get("deptname").asText());
        assertEquals(List.of("U_ZHANG", "U_LI"), ids(select("getUserSelectList?currentTab=group&nodeType=group&id=G_PROJECT")));
        JsonNode found = select("newSearchUser?currentTab=position&search_text=" + encode("王"));
        assertEquals("success", found.get("flag").asText());
        assertEquals(List.of("P_ENGINEER", "U_WANG"), ids(found.get("data")));
        JsonNode init = select("getInitUserInfo?userids=" + encode("[\"U_LI\"]")).get(0);
        assertEquals("lisi", init.get("loginName").asText());
        assertEquals("研发室", init.get("deptname").asText());
        // The photo is read as raw bytes and must equal the PHOTO column exactly, with a JPEG
        // content type.
        HttpResponse<byte[]> photo = send(request(SELECT + "getUserPhoto?userid=U_ZHANG"), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/jpeg", photo.headers().firstValue("Content-Type").get());
        assertArrayEquals(jdbc().queryForObject(
                "SELECT PHOTO FROM SYS_USER WHERE ID = 'U_ZHANG'", byte[].class), photo.body());
    }

    @Test
    public void positionsRolesAndGroupsInPagedGrids() throws Exception {
        // There are two positions at one row per page, so page 2 holds the second record and total
        // is 2 pages.
        JsonNode page = select("getInitPositionInfo?page=2&rows=1");
        assertEquals(2, page.get("page").asInt());
        assertEquals(2, page.get("records").asInt());
        assertEquals(2, page.get("total").asInt());
        assertEquals("P_ENGINEER", page.get("rows").get(0).get("id").asText());
        assertEquals("示例集团", page.get("rows").get(0).get("orgIdentityName").asText());
        assertEquals(List.of("R_PLATFORM", "R_SAFETY"), ids(select("getInitRoleInfo?appId=1&search_text=" + encode("管理")).get("rows")));
        assertEquals(List.of("G_BRANCH"), ids(select("getInitGroupInfo?orgId=ORG_BRANCH").get("rows")));
        // The rows follow the order of the semicolon-separated ids, G_SAFETY before G_PROJECT.
        assertEquals(List.of("G_SAFETY", "G_PROJECT"), ids(select("getSelectedGroupInfo?defaultLoadGroupId=G_SAFETY;G_PROJECT").get("rows")));
        assertEquals(List.of("P_ENGINEER"), ids(select("getSelectedPositionInfo?defaultLoadPositionId=P_ENGINEER").get("rows")));
        assertEquals(List.of("R_USER"), ids(select("getSelectedRoleInfo?defaultLoadRoleId=R_USER").get("rows")));
        // With no ids given, rows is JSON null rather than an empty array.
        assertTrue(select("getSelectedRoleInfo").get("rows").isNull());
        // Four positions share ORDER_BY 7. Fetching them one per page over four pages must give
        // four distinct ids, which proves paging with a tied sort key neither repeats nor skips a
        // row.
        for (int i = 0; i < 4; i++) {
            jdbc().update("INSERT INTO SYS_POSITION (ID, POSITION_CODE, POSITION_NAME, ORG_IDENTITY, ORDER_BY)"
                    + " VALUES (?, ?, '同序岗位', 'ORG_ROOT', 7)", "P_SAME_" + i, "same" + i);
        }
        try {
            Set<String> paged = new HashSet<String>();
            for (int number = 1; number <= 4; number++) {
                paged.addAll(ids(select("getInitPositionInfo?rows=1&page=" + number + "&search_text=" + encode("同序岗位")).get("rows")));
            }
            assertEquals(4, paged.size());
        } finally {
            jdbc().update("DELETE FROM SYS_POSITION WHERE ID LIKE 'P_SAME_%'");
        }
    }

    @Test
    public void anOrganisationWithoutASortNumberSortsAsZero() throws Exception {
        // ORG_BRANCH loses its sort number and ORG_THIRD gets -1. The expected order ROOT, THIRD,
        // BRANCH shows the null sorting as zero, after -1.
        jdbc().update("UPDATE SYS_ORG SET ORDER_BY = NULL, IS_MUL_ORG = 'Y' WHERE ID = 'ORG_BRANCH'");
        jdbc().update("INSERT INTO SYS_ORG (ID, PARENT_ORG_ID, ORG_IDENTITY, ORG_CODE, VALID_FLAG, IS_MUL_ORG, ORDER_BY)"
                + " VALUES ('ORG_THIRD', 'ORG_ROOT', 'ORG_THIRD', 'third', '1', 'Y', -1)");
        try {
            assertEquals(List.of("ORG_ROOT", "ORG_THIRD", "ORG_BRANCH"), ids(select("selectOrgName")));
            assertEquals(List.of("ORG_ROOT", "ORG_BRANCH", "D_BRANCH"), ids(select("searchDept?defaultOrgId=ORG_BRANCH")));
            assertEquals(List.of("ORG_ROOT", "ORG_BRANCH", "D_BRANCH", "U_ZHAO"),
                    ids(select("newSearchUser?currentTab=dept&defaultOrgId=ORG_BRANCH&search_text=" + encode("赵")).get("data")));
        } finally {
            // Restores the seed state: ORG_THIRD removed, and ORG_BRANCH back to ORDER_BY 2 and
            // IS_MUL_ORG 'N'.
            jdbc().update("DELETE FROM SYS_ORG WHERE ID = 'ORG_THIRD'");
            jdbc().update("UPDATE SYS_ORG SET ORDER_BY = 2, IS_MUL_ORG = 'N' WHERE ID = 'ORG_BRANCH'");
        }
    }

    @Test
    public void organisationsInAnOrgTree() throws Exception {
        assertEquals(List.of("ORG_ROOT"), ids(select("getOrgSelectList")));
        assertEquals(List.of("ORG_BRANCH"), ids(select("getOrgSelectList?viewScope=all&nodeType=org&id=ORG_ROOT")));
        JsonNode found = select("searchOrg?viewScope=all&selectedOrg=ORG_BRANCH&search_text=" + encode("分公司"));
        assertEquals(List.of("ORG_ROOT", "ORG_BRANCH"), ids(found));
        assertTrue(found.get(0).get("children").get(0).get("checked").asBoolean());
        assertEquals("示例分公司", select("getInitOrgInfo?orgids=" + encode("[\"ORG_BRANCH\"]")).get(0).get("name").asText());
    }

    @Test
    public void orgScopeSwitcher() throws Exception {
        // searchOrgName answers POST with the current organisation, and a GET to it gets 405.
        JsonNode current = JSON.readTree(post(SELECT + "searchOrgName").body());
        assertEquals("success", current.get("flag").asText());
        assertEquals("ORG_ROOT", current.get("orgId").asText());
        assertEquals("示例集团", current.get("orgName").asText());
        assertEquals(405, get(SELECT + "searchOrgName").statusCode());
        JsonNode offered = select("selectOrgName?viewScope=all");
        assertEquals(List.of("ORG_ROOT"), ids(offered));
        assertEquals("示例集团", offered.get(0).get("orgName").asText());
    }

    @Test
    public void applications() throws Exception {
        // By default both applications are listed; currentApp narrows to 1, and defaultAppId=2
        // narrows to 2.
        assertEquals(List.of("1", "2"), ids(select("selectAppName")));
        assertEquals(List.of("1"), ids(select("selectAppName?appSelectType=currentApp")));
        assertEquals(List.of("2"), ids(select("selectAppName?defaultAppId=2")));
        JsonNode across = select("selectAppName?appSelectType=allowAcross");
        assertEquals(List.of("1", "2"), ids(across));
        // In allowAcross mode every application row carries attribute01 "select".
        assertEquals("select", across.get(0).get("attribute01").asText());
    }

    @Test
    public void scopeDecidesTheOrganisations() throws Exception {
        // As admin, departments of ORG_BRANCH appear only when defaultOrgId names it.
        assertEquals(List.of("ORG_ROOT", "ORG_BRANCH", "D_BRANCH"), ids(select("searchDept?defaultOrgId=ORG_BRANCH")));
        assertFalse(ids(select("searchDept")).contains("D_BRANCH"));
        // zhaoliu belongs to ORG_BRANCH, as the last assertion shows. The allowAcross scope still
        // returns that branch in a search without defaultOrgId.
        signIn("zhaoliu");
        assertEquals(List.of("ORG_ROOT", "ORG_BRANCH", "D_BRANCH"), ids(select("searchDept?viewScope=allowAcross")));
        assertEquals("ORG_BRANCH", JSON.readTree(post(SELECT + "searchOrgName").body()).get("orgId").asText());
    }

    @Test
    public void threeAdminModeHidesTheAdministrators() throws Exception {
        String roleUsers = "getUserSelectList?currentTab=role&nodeType=role&id=R_USER";
        String officeUsers = "getUserSelectList?currentTab=dept&nodeType=dept&id=D_OFFICE";
        assertEquals(List.of("U_ZHANG", "U_LI"), ids(select(roleUsers)));
        assertEquals(List.of("U_ZHANG"), ids(select(officeUsers)));
        // With the profile off, the administrator user "1" joins both lists and U_SAFE appears
        // under D_OFFICE; with it "true", they are hidden.
        setSanYuan("false");
        try {
            assertEquals(List.of("1", "U_ZHANG", "U_LI"), ids(select(roleUsers)));
            assertEquals(List.of("1", "U_ZHANG", "U_SAFE"), ids(select(officeUsers)));
        } finally {
            setSanYuan("true");
        }
    }

    @Test
    public void secretLevelKeepsOnlyCleared() throws Exception {
        // secretLevel=3 keeps only U_LI, while level 2 keeps both group members.
        assertEquals(List.of("U_LI"), ids(select("getUserSelectList?currentTab=group&nodeType=group&id=G_PROJECT&secretLevel=3")));
        assertEquals(List.of("U_ZHANG", "U_LI"), ids(select("getUserSelectList?currentTab=group&nodeType=group&id=G_PROJECT&secretLevel=2")));
    }

    @Test
    public void searchAnswersFailureOverTheLimitOrWithNoMatch() throws Exception {
        // Six dept-tab users exceed numLimit 2, so the error reports the count and the limit.
        // numLimit=0 is treated as no limit and succeeds.
        JsonNode tooMany = select("newSearchUser?currentTab=dept&numLimit=2");
        assertEquals("failure", tooMany.get("flag").asText());
        assertEquals("查询到的6个用户，超过了最大数限制(2)", tooMany.get("error").asText());
        JsonNode none = select("newSearchUser?currentTab=role&search_text=nobody");
        assertEquals("failure", none.get("flag").asText());
        assertEquals("没有查询到匹配的数据！", none.get("error").asText());
        assertEquals("success", select("newSearchUser?currentTab=dept&numLimit=0").get("flag").asText());
    }
}
