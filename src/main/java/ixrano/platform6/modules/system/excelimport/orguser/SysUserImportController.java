/*
 * Imports users from an uploaded Excel sheet through an HTTP endpoint. Validators are registered
 * per column: required fields, allowed values, uniqueness of user number, login name and unit
 * code, existence of department, role and position codes, and the work date format. Before the run
 * it loads lookup lists and code-to-id maps for positions, departments and roles. The ImportOpt
 * uses them to rewrite each row's codes and display names into ids and lookup codes, adds pinyin
 * and a generated id, and inserts a SysUser. After the timed run, generate2Db records the result
 * and the response returns a flag and the result message.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.Pinyin4jUtil;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.UserExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.core.rest.client.RestClientConfig;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * excel导入Controller
 * 
 * 
 */
@Controller
@RequestMapping("sysuerimport")
public class SysUserImportController extends AbstractExcelImport {

    @Autowired
    private SysLookupAPI sysLookupApi;
    @Autowired
    private SysUserAPI sysUserApi;
    @Autowired
    private SysDeptAPI sysDeptApi;
    @Autowired
    private SysRoleAPI sysRoleApi;
    @Autowired
    private SysPositionAPI sysPositionApi;
    @Autowired
    private SysApplicationAPI sysAppAPI;

    /**
     * A non-static logger, created per controller instance; it is used only for the import timing
     * line.
     */
    private Logger LOGGER = LoggerFactory.getLogger(this.getClass());

    @RequestMapping(value = "/importUser")
    @ResponseBody
    public Map<String, String> toImport(HttpServletRequest request) throws Exception {
        Map<String, String> map = new HashMap<String, String>(2);
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        Map<String, String> param = JsonHelper.getInstance().readValue(datas, new TypeReference<HashMap<String, String>>() {
        });
        // It is final so the roleCode validator can compare each role's org identity against the
        // current org.
        final String orgIdentity = SessionHelper.getCurrentOrgIdentity(request);

        UserExecutor userExecutor = new UserExecutor("用户导入");

        // Only an exact empty string is flagged; any other value, including whitespace, passes.
        Validate type = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
               if(value.equals("")){
                  msg = "用户类型不能为空";
                  return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return msg;
            }
            @Override
            public String getField() {
                return "type";
            }
        };
        userExecutor.addValidate(type);


        Validate consoleType = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
                // Concatenating with "" turns any cell value into text, so an Integer 0 and a
                // String "0" both pass, while null becomes "null" and is rejected. For example,
                // "2" fails with "控制台类型只能为0或1".
                if(!"0".equals(value + "")&&!"1".equals(value + "")) {
                    msg = "控制台类型只能为0或1";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return msg;
            }
            @Override
            public String getField() {
                return "consoleType";
            }
        };
        userExecutor.addValidate(consoleType);

        Validate status = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
                // StringUtils.isEmpty(Object) is true for null or "", so both are rejected.
                if(StringUtils.isEmpty(value)) {
                    msg = "用户状态不能为空";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return msg;
            }
            @Override
            public String getField() {
                return "status";
            }
        };
        userExecutor.addValidate(status);

        // The duplicate check runs first, and msg records which branch failed, so getErrorMag
        // reports the reason from the latest call. For example, an existing number gives "用户编码重复".
        Validate userNo = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
                if (sysUserApi.checkUserNo(value.toString())) {
                    msg = "用户编码重复";
                    return true;
                } else if (value.equals("")) {
                    msg = "用户编码不能为空";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return msg;
            }
            @Override
            public String getField() {
                return "no";
            }
        };
        userExecutor.addValidate(userNo);

        Validate userLoginName = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
                if (sysUserApi.checkUserLoginName(value.toString())) {
                    msg = "用户登录名重复";
                    return true;
                } else if (value.equals("")) {
                    msg = "用户登录名不能为空";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return msg;
            }
            @Override
            public String getField() {
                return "loginName";
            }
        };
        userExecutor.addValidate(userLoginName);

        // The cell is flagged whenever checkUserUnitCode returns true, with a fixed message.
        Validate userUnitCode = new Validate() {

            @Override
            public boolean validate(Object value) {
                return sysUserApi.checkUserUnitCode(value.toString());
            }
            @Override
            public String getErrorMag() {
                return "用户集团编码重复";
            }
            @Override
            public String getField() {
                return "unitCode";
            }
        };
        userExecutor.addValidate(userUnitCode);

        // This is the reverse of the uniqueness checks: the row fails when checkDeptCode returns
        // false, so the department must already exist.
        Validate deptCode = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
                if (!sysDeptApi.checkDeptCode(value.toString())) {
                    msg = "部门编码不存在！";
                    return true;
                } else if (value.equals("")) {
                    msg = "部门编码不能为空";
                    return true;
                }
                return false;
 
            }
            @Override
            public String getErrorMag() {
                return msg;
            }
            @Override
            public String getField() {
                return "deptCode";
            }
        };
        userExecutor.addValidate(deptCode);
        
        // The cell is flagged when checkRoleCode does not know the code, or when no role is found
        // for the code under RestClientConfig.systemid, or when that role belongs to a different
        // org identity than the current one. Every failure reports the same fixed message.
        Validate roleCode = new Validate() {
            String msg = "";
            @Override
            public boolean validate(Object value) {
                boolean roleCodeExists = sysRoleApi.checkRoleCode(value.toString());
                if(!roleCodeExists) {
                    return true;
                }
                SysRole role =sysRoleApi.getSysRoleByRoleCodeAndAppId(value.toString(), RestClientConfig.systemid);
                if(role == null || !orgIdentity.equals(role.getOrgIdentity())){ 
                    return true;
                }
                if (value.equals("")) {
                    msg = "角色编码不能为空";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return "角色编码为空或者不存在！";
            }
            @Override
            public String getField() {
                return "roleCode";
            }
        };
        userExecutor.addValidate(roleCode);

        Validate positionCode = new Validate() {

            @Override
            public boolean validate(Object value) {
                // The cell passes only when checkPositionCode returns true.
                return !sysPositionApi.checkPositionCode(value.toString());
            }
            @Override
            public String getErrorMag() {
                return "岗位编码为空或不存在！";
            }
            @Override
            public String getField() {
                return "positionCode";
            }
        };
        userExecutor.addValidate(positionCode);

        Validate orderBy = new Validate() {
            @Override
            public boolean validate(Object value) {
                if (value.equals("")) {
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return "排序字段不能为空";
            }
            @Override
            public String getField() {
                return "orderBy";
            }
        };
        userExecutor.addValidate(orderBy);

        /**
         *校验工作日期格式 是否正确
         */
        Validate date =  new Validate(){
            @Override
            public boolean validate(Object value) {
                // An empty or null workDate counts as valid, so the column is optional.
                if (StringUtils.isEmpty(value)) {
                    return false;
                }
                boolean convertFailed=false;
                // 指定日期格式
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // 设置lenient为false. 
                    // 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
                    format.setLenient(false);
                    // DateFormat.parse(String) reads from the start and ignores trailing
                    // characters, so only a leading yyyy-MM-dd portion is checked.
                    format.parse(value.toString());
                } catch (ParseException e) {
                    // 如果throw java.text.ParseException，就说明格式不对
                    convertFailed=true;
                }
                return convertFailed;
            }

            @Override 
            public String getField() {
                return "workDate";
            }

            @Override
            public String getErrorMag() {
                return "工作日期格式不对！格式为【yyyy-MM-dd】";
            }
        };
        userExecutor.addValidate(date);
        //用户状态
        final Collection<SysLookupSimpleVo> userStatusLookup = sysLookupApi.getLookUpListByTypeByAppIdWithLg("PLATFORM_USER_STATUS", sysAppAPI.getCurrentAppId(), "zh_CN");
        //用户性别
        final Collection<SysLookupSimpleVo> userSexLookup = sysLookupApi.getLookUpListByTypeByAppIdWithLg("PLATFORM_SEX", sysAppAPI.getCurrentAppId(), "zh_CN");
        //用户主管
        final Collection<SysLookupSimpleVo> userManagerLookup = sysLookupApi.getLookUpListByTypeByAppIdWithLg("PLATFORM_SYSTEM_FLAG", sysAppAPI.getCurrentAppId(), "zh_CN");
        //用户政治面貌
        final Collection<SysLookupSimpleVo> userPoliticalLookup = sysLookupApi.getLookUpListByTypeByAppIdWithLg("PLATFORM_POLITICAL", sysAppAPI.getCurrentAppId(), "zh_CN");

        //所有岗位
        final Map<String,String> sysPositionMap = new HashMap<String,String>();
        List<SysPosition> sysPositionList = sysPositionApi.getAllSysPositionList();
        for(SysPosition sysPosition : sysPositionList) {
            sysPositionMap.put(sysPosition.getPositionCode(), sysPosition.getId());
        }
        //所有部门
        List<SysDept> sysDeptList = sysDeptApi.getAllSysDeptList();
        final Map<String,String> sysDeptMap = new HashMap<String, String>();
        for(SysDept sysDept : sysDeptList) {
            sysDeptMap.put(sysDept.getDeptCode(), sysDept.getId());
        }

        //所有角色
        List<SysRole> sysRoleList = sysRoleApi.getAllSysRoles();
        final Map<String,String> sysRoleMap = new HashMap<String,String>();
        for(SysRole sysRole : sysRoleList) {
            // The key joins the role code and the application id with "@@", for example
            // "R01@@app1", so equal role codes in different applications stay distinct.
            sysRoleMap.put(sysRole.getRoleCode()+"@@"+sysRole.getSysApplicationId(), sysRole.getId());
        }

        userExecutor.setImportOpt(new ImportOpt() {
            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                SysUser sysUser = new SysUser();

                //岗位
                String positCode = data.get("positionCode").toString();
                // An unknown position code yields a null positionId. The code key is removed so
                // only the id goes into the JSON mapped onto SysUser.
                data.put("positionId", sysPositionMap.get(positCode));
                data.remove("positionCode");

                //角色
                String roleCode = data.get("roleCode").toString();
                // The role is looked up under the current application id. When the id is found and
                // non-empty, it is stored under "ruleId"; otherwise no role id key is added.
                String roleId = sysRoleMap.get(roleCode+"@@"+sysAppAPI.getCurrentAppId());
                if (null!=roleId&&!"".equals(roleId)) {
                    data.put("ruleId",roleId);
                }
                data.remove("roleCode");

                //部门
                String deptCode = data.get("deptCode").toString();
                // Like positions, an unknown department code leaves deptId null.
                data.put("deptId", sysDeptMap.get(deptCode));
                data.remove("deptCode");

                //用户状态
                String userStatus = data.get("status").toString();
                // A status name with no matching lookup keeps its original text.
                for(SysLookupSimpleVo lookuptype : userStatusLookup) {
                    if(userStatus.equals(lookuptype.getLookupName())) {
                        data.put("status", lookuptype.getLookupCode());
                        break;
                    }
                }

                //用户性别
                String userSex = data.get("sex").toString();
                // Each non-matching entry writes 1, and a match overwrites it and stops the loop.
                // So the sex ends as the matched code, or 1 when no name matches; with an empty
                // lookup list, the original text stays.
                for(SysLookupSimpleVo lookuptype : userSexLookup) {
                    if(userSex.equals(lookuptype.getLookupName())) {
                        data.put("sex", lookuptype.getLookupCode());
                        break;
                    }
                    data.put("sex",1);
                }

                //用户类型
                String userType = data.get("type").toString();
                // Only the exact text "虚拟用户" maps to 1; any other type becomes 0.
                data.put("type", "虚拟用户".equals(userType) ? 1 : 0);

                //用户主管
                String userManager = data.get("isManager").toString();
                // This follows the same pattern as sex: the matched code, or 1 when no lookup name
                // matches.
                for(SysLookupSimpleVo lookuptype : userManagerLookup) {
                    if(userManager.equals(lookuptype.getLookupName())) {
                        data.put("isManager", lookuptype.getLookupCode());
                        break;
                    }
                    data.put("isManager",1);
                }

                //用户政治面貌
                String userPolity = data.get("polity").toString();
                // This follows the same pattern, with 3 as the value when no lookup name matches.
                for(SysLookupSimpleVo lookuptype : userPoliticalLookup) {
                    if(userPolity.equals(lookuptype.getLookupName())) {
                        data.put("polity", lookuptype.getLookupCode());
                        break;
                    }
                    data.put("polity",3);
                }


                //用户姓名拼音
                String name=data.get("name").toString();
                String fullPinYin= Pinyin4jUtil.getPinYin(name);
                String simplePinYin= Pinyin4jUtil.getPinYinHeadChar(name);
                // The full pinyin and the initial letters are joined with a comma into a single
                // userPinYin value.
                String pinYin=fullPinYin+","+simplePinYin;
                data.put("userPinYin",pinYin);
                String str = JsonHelper.getInstance().writeValueAsString(data);

                
                sysUser = JsonHelper.getInstance().readValue(str, SysUser.class);
                // The id comes from ComUtil.getId after deserialisation, replacing any id that
                // came from the row.
                sysUser.setId(ComUtil.getId());
                sysUserApi.insertSysUser(sysUser);
            }

        });

        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(userExecutor);
        excelImport.setInfo(param);
        // The logged duration covers both importExcel and generate2Db.
        long beginTime = System.currentTimeMillis();
        excelImport.importExcel();
        //将导入结果导入到db
        super.generate2Db(excelImport.getResult(), SessionHelper.getApplicationId(), SessionHelper.getSystemDefaultLanguageCode(), SessionHelper.getLoginName(request));
        LOGGER.info("导入Excel耗费时间:" + (System.currentTimeMillis() - beginTime) + " ms");
        // The flag is "success" whenever no exception escapes; row-level failures show up only in
        // msg.
        map.put("flag", "success");
        map.put("msg", excelImport.getResult().getMessage());

        return map;
    }

}
