/*
 * Imports roles from an uploaded Excel sheet through an HTTP endpoint and returns a result map.
 * The JSON "datas" parameter is passed to ExcelImport as its settings. A RoleExecutor gets two
 * cell validators and an ImportOpt that turns each accepted row into a SysRole and inserts it
 * through SysRoleAPI. The application id and org identity are resolved once per request and
 * captured by that ImportOpt. After importExcel returns, the inherited generate2Db records the
 * import result, and the response carries a flag and the result message.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.RoleExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.core.rest.client.RestClientConfig;

import com.fasterxml.jackson.core.type.TypeReference;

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
 * excel导入Controller
 *
 */
@Controller
@RequestMapping("sysroleimport")
public class SysRoleImportController extends AbstractExcelImport{

    /**
     * Used both by the roleCode validator for the duplicate check and by the row insert.
     */
    @Autowired
    private SysRoleAPI sysRoleApi;
    @Autowired
    private SysLookupAPI sysLookupApi; 


    /**
     * The flag is "success" whenever importExcel and generate2Db return without throwing, so
     * per-row outcomes appear only in the returned msg.
     */
    @RequestMapping(value = "/importRole")
    @ResponseBody
    public Map<String,String> toImport(HttpServletRequest request) throws Exception {
        Map<String,String> map = new HashMap<String,String>(2);
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        // The parsed parameter map is handed unchanged to ExcelImport.setInfo further down.
        Map<String ,String> param = JsonHelper.getInstance().readValue(datas, new TypeReference<HashMap<String ,String>>() {});
        String extPara = ServletRequestUtils.getStringParameter(request, "extPara", "");
        String appIdT = "";
        // A non-empty extPara wins over the session's application id, so a caller can import roles
        // into another application.
        if(extPara!=null&&!extPara.equals("")){
          appIdT = extPara;
        }else{
          appIdT=SessionHelper.getApplicationId();
        }
        // appIdT is reassigned above, so it is copied into a final local that the anonymous
        // ImportOpt can capture.
        final String appId = appIdT;
        final String orgIdentity = SessionHelper.getCurrentOrgIdentity(request);
        RoleExecutor roleExecutor = new RoleExecutor("角色导入");
        // validate returns true to mark the cell invalid, and getErrorMag reads msg as left by the
        // last validate call. For example, an empty cell gives "角色编码不能为空！", while a code that
        // checkRoleCode reports as existing gives "角色编码已经存在!".
        Validate roleCode = new Validate() {
            String msg = "已经存在!";
            @Override
            public boolean validate(Object value) {
                if(value==null || (StringUtils.isEmpty(value))) {
                    msg = "不能为空！";
                    return true;
                }
                // The same instance is reused for every row, so msg is reset here; otherwise a row
                // after an empty one would still report the empty-cell text.
                msg = "已经存在!";
                return sysRoleApi.checkRoleCode(value.toString());
            }
            @Override
            public String getErrorMag() {
                return "角色编码"+msg;
            }
            @Override
            public String getField() {
                return "roleCode";
            }
        };
        roleExecutor.addValidate(roleCode);

        // Only a null or empty orderBy is flagged; any other value passes.
        Validate orderBy = new Validate() {
            String msg = "已经存在!";
            @Override
            public boolean validate(Object value) {
                if(value==null || (StringUtils.isEmpty(value))) {
                    msg = "不能为空！";
                    return true;
                }
                return false;
            }
            @Override
            public String getErrorMag() {
                return "排序字段"+msg;
            }
            @Override
            public String getField() {
                return "orderBy";
            }
        };
        roleExecutor.addValidate(orderBy);

        //角色使用修饰符即角色类型
        final Collection<SysLookupSimpleVo> roleUsageLookup = sysLookupApi.getLookUpListByType("PLATFORM_USAGE_MODIFIER",RestClientConfig.systemid,"zh_CN");
        //角色状态
        final Collection<SysLookupSimpleVo> roleStatusLookup = sysLookupApi.getLookUpListByType("PLATFORM_VALID_FLAG",RestClientConfig.systemid,"zh_CN");

        roleExecutor.setImportOpt(new ImportOpt(){
            @Override
            public void import2Db(Map<String ,Object> data)throws Exception{
                SysRole role = new SysRole();
                //将roleUsage转化为code
                String roleUsage = data.get("usageModifier").toString();
                for (SysLookupSimpleVo lookuptype:roleUsageLookup) {
                    if (roleUsage.equals(lookuptype.getLookupName()) ){
                        data.put("usageModifier",lookuptype.getLookupCode());
                        break;
                    } 
                }
                //将roleStatus转化为code
                String roleStatus = data.get("validFlag").toString();
                for (SysLookupSimpleVo lookuptype:roleStatusLookup) {
                    if (roleStatus.equals(lookuptype.getLookupName()) ){
                        data.put("validFlag",lookuptype.getLookupCode());
                        break;
                    } 
                }

                // The row map is written to JSON and read back as SysRole, so the map keys must
                // match SysRole property names.
                String str = JsonHelper.getInstance().writeValueAsString(data);
                role = JsonHelper.getInstance().readValue(str, SysRole.class);

                // roleType, application id and org identity are set after deserialisation, so they
                // override any values the sheet supplied.
                role.setRoleType("1");
                role.setSysApplicationId(appId);
                role.setOrgIdentity(orgIdentity);

                sysRoleApi.insertSysRole(role);
            }
        });

        // The executor and the settings must be set before importExcel runs; the result is read
        // from getResult afterwards.
        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(roleExecutor);
        excelImport.setInfo(param);

        excelImport.importExcel();

        //将导入结果导入到db
        super.generate2Db(excelImport.getResult(), appId, SessionHelper.getSystemDefaultLanguageCode(), SessionHelper.getLoginName(request));

        map.put("flag", "success");
        map.put("msg", excelImport.getResult().getMessage());

        return map;
    }

}
