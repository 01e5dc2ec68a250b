/*
 * Handles a department Excel import request. It builds a DeptExecutor, registers six cell
 * validators, and supplies an import step that turns each row's codes and display names into ids
 * and lookup codes before inserting a SysDept. ExcelImport then runs the executor with settings
 * parsed from the datas parameter. Afterwards a history row is written through generate2Db, and a
 * flag and message map is returned.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.Pinyin4jUtil;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.DeptExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.core.rest.client.RestClientConfig;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 部门信息导入Controller层
 * SysDeptImportController  
 */
@Controller
@RequestMapping("sysdeptimport")
public class SysDeptImportController extends AbstractExcelImport {
    @Autowired
    private SysLookupAPI sysLookupApi;
    /**
     * Department code checks and code-to-id lookup, used by both the validators and the import
     * step.
     */
    @Autowired
    private SysDeptAPI sysDeptApi;
    @Autowired
    private SysOrgAPI sysOrgApi;

    /**
     *<p>Title: toImport</p>
     *<p>Description:  部门信息导入</p>
     * @param request
     * @return Map<String,String>
     * @throws Exception
     */
    @RequestMapping("/importDept")
    @ResponseBody
    public Map<String,String> toImport(HttpServletRequest request) throws Exception {
        Map<String,String> map = new HashMap<String, String>(2);
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        // datas must be a JSON object whose values are all strings; the resulting map is passed
        // unchanged to ExcelImport.setInfo.
        Map<String,String> param= JsonHelper.getInstance().readValue(datas,new TypeReference<HashMap<String, String>>() {});
        
        // 1.新建一个Excel导入的执行器
        DeptExecutor deptExecutor = new DeptExecutor("导入部门");

        /**
         * 验证规则 部门名称不能为空
         */
        Validate deptName = new Validate() {
            @Override
            public boolean validate(Object value) {
                // As in every validator here, true means the cell fails and the error text
                // applies; a null or empty name returns true, any other value false.
                if (value != null && !StringUtils.isEmpty(value)) {
                    return false;
                } else {
                    return true;
                }
            }
            @Override
            public String getErrorMag() {
                return "部门名称不能为空！";
            }
            @Override
            public String getField() {
                //指定错误信息对应列
                return "deptName";
            }
        };
        deptExecutor.addValidate(deptName);

        /**
         * 验证规则 部门编码不能重复
         */
        Validate deptCode = new Validate() {
            @Override
            public boolean validate(Object value) {
                // A true result from checkDeptCode is treated as a duplicate, so the row fails
                // when the code already exists; the cell is assumed non-null, as toString is
                // called directly.
                return sysDeptApi.checkDeptCode(value.toString());
            }
            @Override
            public String getErrorMag() {
                return "部门编码已经存在！";
            }
            @Override
            public String getField() {
                return "deptCode";  //指定错误信息对应列，这里对应bean 中的属性名
            }
        };
        deptExecutor.addValidate(deptCode);

        /**
         * 验证规则 父部门编码不存在
         */
        Validate pDeptCode = new Validate() {
            @Override
            public boolean validate(Object value) {
                // The literal rootDept is accepted as a parent without any lookup; any other code
                // must already exist, so the negated check fails rows naming an unknown parent.
                if("rootDept".equals(value)){
                    return false;
                }else
                    return !sysDeptApi.checkDeptCode(value.toString());
            }
            @Override
            public String getErrorMag() {
                return "父部门编码不存在！";
            }
            @Override
            public String getField() {
                return "parentDeptId";  
            }
        };
        deptExecutor.addValidate(pDeptCode);

        /**
         * 验证规则 父组织编码不存在
         */
        Validate orgCode = new Validate() {
            @Override
            public boolean validate(Object value) {
                // Negated the same way: the row fails when checkOrgCode reports no such
                // organization code.
                return !sysOrgApi.checkOrgCode(value.toString());
            }
            @Override
            public String getErrorMag() {
                return "父组织编码不存在！";
            }
            @Override
            public String getField() {
                return "orgId";  
            }
        };
        deptExecutor.addValidate(orgCode);

        /**
         * 验证规则 排序编号不对
         */
        Validate orderBy = new Validate() {
            @Override
            public boolean validate(Object value) {
                // Any failure of Integer.valueOf marks the cell invalid: 12 passes, while 1.5, an
                // empty cell or a number above 2147483647 fails, and so does null, because the
                // exception from toString is caught here too.
                try {
                    Integer.valueOf(value.toString());
                } catch (Exception e) {
                    return true;
                }

                return false;
            }
            @Override
            public String getErrorMag() {
                return "部门排序编号不对";
            }
            @Override
            public String getField() {
                return "orderBy";  //指定错误信息对应列，这里对应bean 中的属性名
            }
        };
        deptExecutor.addValidate(orderBy);
        /**
         * 验证规则 工作时间格式不对
         */
        Validate date=new Validate() {
            @Override
            public boolean validate(Object value) {
                if(StringUtils.isEmpty(value)){
                    return false;//允许为空
                }
                boolean convertFailed=false;
                // A new formatter per call keeps SimpleDateFormat's mutable state unshared; in
                // strict mode a month of 13 or a day of 32 fails instead of rolling over.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    format.setLenient(false);//设置为严格校验模式
                    format.parse(value.toString());
                } catch (ParseException e) {
                    convertFailed = true;
                }
                return convertFailed;
            }

            @Override
            public String getField() {
                return "workCalendarId";  //指定错误信息对应列，这里对应bean 中的属性名
            }

            @Override
            public String getErrorMag() {
                return "工作日历格式不对！格式为【yyyy-MM-dd】";
            }
        };
        deptExecutor.addValidate(date);

        //转换查找代码并保存记录				
        Collection<SysLookupSimpleVo> deptType = sysLookupApi.getLookUpListByType("PLATFORM_DEPT_TYPE", RestClientConfig.systemid, "zh_CN");
        // 当前系统生命周期状态代码表
        Collection<SysLookupSimpleVo> deptStatusLookup = sysLookupApi.getLookUpListByType("PLATFORM_VALID_FLAG", RestClientConfig.systemid, "zh_CN");
        // Rewrites the row map in place, turning codes and display names into stored ids and
        // lookup codes, then binds it to SysDept and inserts it.
        deptExecutor.setImportOpt(new ImportOpt() {

            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                SysDept dept = new SysDept();
                String pDeptCode = data.get("parentDeptId").toString();
                // rootDept becomes the parent id -1; any other parent code is replaced by the id
                // of the existing department with that code.
                if("rootDept".equals(pDeptCode)){
                    data.put("parentDeptId", "-1");
                }else{
                    data.put("parentDeptId", sysDeptApi.getSysDeptIdByDeptCode(pDeptCode));
                }
                String orgCode = data.get("orgId").toString();
                // The organization code is replaced by its id in the same way.
                data.put("orgId", sysOrgApi.getSysOrgIdByCode(orgCode));
                //部门类型转换
                String deptTypeName = data.get("deptType").toString();
                // The first lookup entry whose display name matches supplies the code; with no
                // match the display name stays in the map unchanged.
                for (SysLookupSimpleVo lookuptype : deptType) {
                    if (deptTypeName.equals(lookuptype.getLookupName())) {
                        data.put("deptType", lookuptype.getLookupCode());
                        break;
                    }
                }
                //生命周期状态代码转换
                String deptStatus = data.get("validFlag").toString();
                // Same matching rule for the validity flag.
                for (SysLookupSimpleVo lookuptype : deptStatusLookup) {
                    if (deptStatus.equals(lookuptype.getLookupName())) {
                        data.put("validFlag", lookuptype.getLookupCode());
                        break;
                    }
                }
                //设置部门拼音信息
                String deptName = data.get("deptName").toString();
                String fullPinYin = Pinyin4jUtil.getPinYin(deptName);
                String simplePinYin = Pinyin4jUtil.getPinYinHeadChar(deptName);
                // Stored as full pinyin, a comma, then the initials, for example caiwubu,cwb.
                String pinYin = fullPinYin+","+simplePinYin;
                data.put("deptPinYin", pinYin);

                //被导入对象的属性值注入
                String jsonData = JsonHelper.getInstance().writeValueAsString(data);
                dept = JsonHelper.getInstance().readValue(jsonData, SysDept.class);
                sysDeptApi.insertSysDept(dept);
            }
        });

        // 2.启动导入执行类，传递执行器和配置
        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(deptExecutor);
        excelImport.setInfo(param);
        // Everything configured above only takes effect during importExcel; getResult is read
        // after it returns.
        excelImport.importExcel();

        //生成Excel记录
        super.generate2Db(excelImport.getResult(), SessionHelper.getApplicationId(), SessionHelper.getSystemDefaultLanguageCode(), SessionHelper.getLoginName(request));
        // flag is success on every path that returns; the outcome detail travels in msg.
        map.put("flag", "success");
        map.put("msg", excelImport.getResult().getMessage());
        return map;
    }

}
