/*
 * Handles two endpoints that import organisations from an Excel sheet, and they differ only in how
 * each accepted row is saved. Each endpoint builds an OrgExecutor, registers field validators for
 * name, calendar, code, sort order, description, place and parent code, and then attaches an
 * ImportOpt that turns a row map into a SysOrgVo. It then hands the executor and the request's
 * "datas" options to ExcelImport, runs the import, and passes the result to generate2Db from the
 * base class. /importOrg saves through SysOrgAPI.insertSysOrg, while /importNewOrg gives the org a
 * fresh id and posts it to the console org REST service.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysOrgVo;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.OrgExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 组织导入类
 */
@Controller
@RequestMapping(value = {"sysorgimport"})
public class SysOrgImportController extends AbstractExcelImport {
    // Used only to load the PLATFORM_VALID_FLAG lookup list, which maps the status text in the
    // sheet to stored codes.
    @Autowired
    private SysLookupAPI sysLookupApi;
    // Used by the validators to test whether an org code exists, by the importers to resolve a
    // parent code to its id, and by /importOrg to insert the row.
    @Autowired
    private SysOrgAPI sysOrgApi;
    /**
     * 从Excel导入组织，通过组织接口直接入库
     */
    @RequestMapping(value="/importOrg")
    @ResponseBody
    public Map<String, String> toImport(HttpServletRequest request) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // A missing "datas" parameter becomes an empty string; the parsed flat string map is
        // handed unchanged to ExcelImport.setInfo.
        String datas = ServletRequestUtils.getStringParameter(request,
                "datas", "");
        Map<String, String> param = JsonHelper.getInstance().readValue(datas,
                new TypeReference<HashMap<String, String>>() {
                });
        // Validators and the importer are registered on this executor, and ExcelImport drives them
        // once it is set as the executor.
        OrgExecutor orgExecutor = new OrgExecutor("导入组织");
        //校验组织名称
        Validate orgName=new Validate(){
            // This state lives in the anonymous validator and is overwritten on each failing call,
            // so getErrorMag reports the reason for the most recent failure.
            String errorMsg="";
            @Override
            public boolean validate(Object arg) {
                // A validator returns true to flag a bad value; a null or empty name fails with
                // the "required" message.
                if(StringUtils.isEmpty(arg)){
                    errorMsg = "组织名称不能为空！";
                    return true;
                }
                String orgName=(String)arg;
                // The limit is 50 characters: a 51-character name fails, and one of exactly 50
                // passes.
                if(orgName.length()>50){
                    errorMsg = "组织名称长度超出范围！";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }

            @Override
            public String getField() {
                return "orgName";
            }
        };
        orgExecutor.addValidate(orgName);
        //校验日历格式是否正确
        Validate  date=new Validate() {
            @Override
            public boolean validate(Object arg) {
                // The calendar column is optional, so an empty cell is accepted without parsing.
                if(StringUtils.isEmpty(arg)){
                    return false;
                }
                boolean convertFailed=false;
                // A new formatter is built on each call because SimpleDateFormat is not
                // thread-safe and must not be shared.
                SimpleDateFormat   format = new SimpleDateFormat("yyyy-MM-dd" );
                try {
                    // With lenient parsing off, a month of 13 or a day of 32 raises ParseException
                    // instead of rolling over into the next year or month.
                    format.setLenient(false);
                    format.parse(arg.toString());
                } catch (ParseException e) {
                    convertFailed=true;
                }

                // This returns true, which means invalid, only when parsing threw.
                return convertFailed;
            }
            @Override
            public String getField() {
                return "workCalendarId";
            }
            @Override
            public String getErrorMag() {
                return "工作日历格式不对！格式为【yyyy-MM-dd】";
            }
        };
        orgExecutor.addValidate(date);
        //校验组织编码
        Validate orgCode=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                //校验组织编码重复
                if(sysOrgApi.checkOrgCode(arg.toString())){
                    errorMsg="组织编码已经存在!";
                    return true;
                }
                if(arg!=null&&arg.toString().length()>50){
                    errorMsg="组织编码长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orgCode";
            }
        };
        orgExecutor.addValidate(orgCode);
        //校验组织排序
        Validate orderBy=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                // The sort value is measured as text: "999999" (6 characters) passes and "1234567"
                // (7) fails.
                if(arg!=null&&arg.toString().length()>6){
                    errorMsg="组织排序长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orderBy";
            }
        };
        orgExecutor.addValidate(orderBy);
        //校验组织描述长度
        Validate orgDesc=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                if(arg!=null&&arg.toString().length()>50){
                    errorMsg="组织描述长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orgDesc";
            }
        };
        orgExecutor.addValidate(orgDesc);
        //校验组织办公地点长度
        Validate orgPlace=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                if(arg!=null&&arg.toString().length()>50){
                    errorMsg="组织办公地点长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orgPlace";
            }
        };
        orgExecutor.addValidate(orgPlace);

        //校验父组织是否存在
        Validate pOrgCode=new Validate(){
            @Override
            public boolean validate(Object arg) {
                // This inverts the duplicate test used for orgCode, so the row fails when the
                // parent code is not already a known org code.
                return !sysOrgApi.checkOrgCode(arg.toString());
            }
            @Override
            public String getErrorMag() {
                return "父组织编码不存在！";
            }
            @Override
            public String getField() {
                return "parentOrgId";
            }
        };
        orgExecutor.addValidate(pOrgCode);
        // Loaded once per request, before any row is processed; it is final so the anonymous
        // importer can capture it.
        final Collection<SysLookupSimpleVo> orgStatusLookup = sysLookupApi.getLookUpListByType("PLATFORM_VALID_FLAG",
                RestClientConfig.systemid, "zh_CN");
        // Read once from the session, so every imported row gets the identity of the importing
        // user's current org.
        final String orgIdentity=SessionHelper.getCurrentOrgIdentity(request);
        //导入数据入库
        orgExecutor.setImportOpt(new ImportOpt(){

            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                SysOrgVo org = new SysOrgVo();
                //处理父组织
                String pOrgCode=data.get("parentOrgId").toString();
                data.put("parentOrgId", sysOrgApi.getSysOrgIdByCode(pOrgCode));
                //处理组织状态
                String orgStatus = data.get("validFlag").toString();
                // The display name is matched against the lookup names and replaced by the first
                // matching code; if no name matches, the original text is left in the map.
                for (SysLookupSimpleVo lookuptype : orgStatusLookup) {
                    if (orgStatus.equals(lookuptype.getLookupName())) {
                        data.put("validFlag", lookuptype.getLookupCode());
                        break;
                    }
                }
                String mulOrg=data.get("isMulOrg").toString();
                // "是" becomes "Y"; "否" and any other value, including blank, become "N".
                if("是".equals(mulOrg)){
                    data.put("isMulOrg", "Y");
                }else if("否".equals(mulOrg)){
                    data.put("isMulOrg", "N");
                }else {
                    data.put("isMulOrg", "N");
                }
                // The row map goes through JSON into a SysOrgVo, so map keys must match the bean's
                // property names.
                String jsonData = JsonHelper.getInstance().writeValueAsString(data);
                org = JsonHelper.getInstance().readValue(jsonData, SysOrgVo.class);
                // Set after the conversion so that no column in the sheet can override the
                // session's org identity.
                org.setOrgIdentity(orgIdentity);
                sysOrgApi.insertSysOrg(org);
            }

        });
        // The executor must be fully configured with validators and importer before importExcel
        // runs, because that call reads the sheet and applies them.
        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(orgExecutor);
        excelImport.setInfo(param);
        excelImport.importExcel();
        // Runs after importExcel because it consumes the finished result, together with the
        // application id, default language and login name from the session.
        super.generate2Db(excelImport.getResult(), SessionHelper.getApplicationId(), SessionHelper.getSystemDefaultLanguageCode(),SessionHelper.getLoginName(request));
        // "success" is returned whenever no exception escapes; per-row outcomes are carried only
        // in the result message.
        map.put("flag", "success");
        map.put("msg",excelImport.getResult().getMessage());
        return map;
    }
    /**
     * 从Excel导入组织，通过组织服务的REST接口保存
     */
    @RequestMapping(value="/importNewOrg")
    @ResponseBody
    public Map<String, String> tonewImport(HttpServletRequest request) throws Exception {
        // Same request parsing, validators and row preparation as /importOrg; only the save step
        // in import2Db differs.
        Map<String, String> map = new HashMap<String, String>();
        String datas = ServletRequestUtils.getStringParameter(request,
                "datas", "");
        Map<String, String> param = JsonHelper.getInstance().readValue(datas,
                new TypeReference<HashMap<String, String>>() {
                });
        OrgExecutor orgExecutor = new OrgExecutor("导入组织");
        //校验组织名称
        Validate orgName=new Validate(){
            String errorMsg="";
            @Override
            public boolean validate(Object arg) {
                if(StringUtils.isEmpty(arg)){
                    errorMsg = "组织名称不能为空！";
                    return true;
                }
                String orgName=(String)arg;
                if(orgName.length()>50){
                    errorMsg = "组织名称长度超出范围！";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }

            @Override
            public String getField() {
                return "orgName";
            }
        };
        orgExecutor.addValidate(orgName);
        //校验日历格式是否正确
        Validate  date=new Validate() {
            @Override
            public boolean validate(Object arg) {
                if(StringUtils.isEmpty(arg)){
                    return false;
                }
                boolean convertFailed=false;
                SimpleDateFormat   format = new SimpleDateFormat("yyyy-MM-dd" );
                try {
                    format.setLenient(false);
                    format.parse(arg.toString());
                } catch (ParseException e) {
                    convertFailed=true;
                }

                return convertFailed;
            }
            @Override
            public String getField() {
                return "workCalendarId";
            }
            @Override
            public String getErrorMag() {
                return "工作日历格式不对！格式为【yyyy-MM-dd】";
            }
        };
        orgExecutor.addValidate(date);
        //校验组织编码
        Validate orgCode=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                //校验组织编码重复
                if(sysOrgApi.checkOrgCode(arg.toString())){
                    errorMsg="组织编码已经存在!";
                    return true;
                }
                if(arg!=null&&arg.toString().length()>50){
                    errorMsg="组织编码长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orgCode";
            }
        };
        orgExecutor.addValidate(orgCode);
        //校验组织排序
        Validate orderBy=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                if(arg!=null&&arg.toString().length()>6){
                    errorMsg="组织排序长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orderBy";
            }
        };
        orgExecutor.addValidate(orderBy);
        //校验组织描述长度
        Validate orgDesc=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                if(arg!=null&&arg.toString().length()>50){
                    errorMsg="组织描述长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orgDesc";
            }
        };
        orgExecutor.addValidate(orgDesc);
        //校验组织办公地点长度
        Validate orgPlace=new Validate(){
            String errorMsg = "";
            @Override
            public boolean validate(Object arg) {
                if(arg!=null&&arg.toString().length()>50){
                    errorMsg="组织办公地点长度过长";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return errorMsg;
            }
            @Override
            public String getField() {
                return "orgPlace";
            }
        };
        orgExecutor.addValidate(orgPlace);

        //校验父组织是否存在
        Validate pOrgCode=new Validate(){
            @Override
            public boolean validate(Object arg) {
                // The row fails when the parent code is not already known.
                return !sysOrgApi.checkOrgCode(arg.toString());
            }
            @Override
            public String getErrorMag() {
                return "父组织编码不存在！";
            }
            @Override
            public String getField() {
                return "parentOrgId";
            }
        };
        orgExecutor.addValidate(pOrgCode);
        final Collection<SysLookupSimpleVo> orgStatusLookup = sysLookupApi.getLookUpListByType("PLATFORM_VALID_FLAG",
                RestClientConfig.systemid, "zh_CN");
        // Captured as final for the importer below, like the lookup list.
        final String orgIdentity=SessionHelper.getCurrentOrgIdentity(request);
        //导入数据入库
        orgExecutor.setImportOpt(new ImportOpt(){

            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                SysOrgVo org = new SysOrgVo();
                //处理父组织
                String pOrgCode=data.get("parentOrgId").toString();
                // The code is turned into the parent's id before the bean is built, so the REST
                // payload carries an id.
                data.put("parentOrgId", sysOrgApi.getSysOrgIdByCode(pOrgCode));
                //处理组织状态
                String orgStatus = data.get("validFlag").toString();
                for (SysLookupSimpleVo lookuptype : orgStatusLookup) {
                    if (orgStatus.equals(lookuptype.getLookupName())) {
                        data.put("validFlag", lookuptype.getLookupCode());
                        break;
                    }
                }
                String mulOrg=data.get("isMulOrg").toString();
                if("是".equals(mulOrg)){
                    data.put("isMulOrg", "Y");
                }else if("否".equals(mulOrg)){
                    data.put("isMulOrg", "N");
                }else {
                    data.put("isMulOrg", "N");
                }
                String jsonData = JsonHelper.getInstance().writeValueAsString(data);
                org = JsonHelper.getInstance().readValue(jsonData, SysOrgVo.class);
                org.setOrgIdentity(orgIdentity);
                // A new id is assigned here because the whole bean, id included, is sent to the
                // REST save call.
                org.setId(ComUtil.getId());
                // The target host is resolved from the "consoleorg" entry of the REST client
                // configuration, and the reply is decoded as ResponseMsg<String>.
                ResponseMsg<String> responseMsg = RestClient
                        .doPost(
                                RestClientConfig.getRestHost("consoleorg") + "/api/org/consoleorg/OrgRest/save/v1",
                                org,
                                new GenericType<ResponseMsg<String>>() {
                                });
                // Only a retCode of "200" counts as saved; any other code throws a
                // RuntimeException carrying the service's errorDesc out of import2Db.
                if (responseMsg.getRetCode().equals("200")) {

                } else {
                    throw new RuntimeException(responseMsg.getErrorDesc());
                }
            }

        });
        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(orgExecutor);
        excelImport.setInfo(param);
        excelImport.importExcel();
        // Run after importExcel so the result is complete, the same as in /importOrg.
        super.generate2Db(excelImport.getResult(), SessionHelper.getApplicationId(), SessionHelper.getSystemDefaultLanguageCode(),SessionHelper.getLoginName(request));
        map.put("flag", "success");
        map.put("msg",excelImport.getResult().getMessage());
        return map;
    }
}
