/*
 * Handles the /importPosition endpoint, which imports positions from an Excel sheet. It builds a
 * PositionExecutor with three validators: position code must be new and non-empty, and name and
 * sort order must be present. Each accepted row is converted from a map into a SysPosition through
 * JSON and saved with the importing user's org identity. ExcelImport runs the sheet using the
 * options from the request's "datas" parameter, and the result goes to generate2Db.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.PositionExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;

import com.fasterxml.jackson.core.type.TypeReference;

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
 * 岗位导入类
 */
@Controller
@RequestMapping(value = {"syspositionimport"})
public class SysPositionImportController extends AbstractExcelImport {
    @Autowired
    private SysPositionAPI sysPositionApi;
    @RequestMapping(value = {"/importPosition"})
    @ResponseBody
    public Map<String, String> toImport(HttpServletRequest request) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        String datas = ServletRequestUtils.getStringParameter(request,
                "datas", "");
        Map<String, String> param = JsonHelper.getInstance().readValue(datas,
                new TypeReference<HashMap<String, String>>() {
                });
        // Read once, before any row is processed, and passed to every insert rather than set on
        // the bean.
        final String orgIdentity=SessionHelper.getCurrentOrgIdentity(request);
        PositionExecutor positionExecutor = new PositionExecutor("导入岗位");

        //校验岗位编号
        Validate positionCode=new Validate(){
            // Overwritten on each failing call, so getErrorMag gives the reason for the latest
            // rejection.
            String msg="";
            @Override
            public boolean validate(Object arg) {
                // The existence lookup runs first, so an existing code is reported as a duplicate
                // before the empty check is reached.
                if(sysPositionApi.checkPositionCode(arg.toString())){
                    msg = "岗位编码已经存在！";
                    return true;
                }
                if(arg.equals(""))
                {
                    msg = "岗位编码不能为空";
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
                return "positionCode";
            }
        };
        positionExecutor.addValidate(positionCode);
        //校验岗位名称是否为空
        Validate positionName=new Validate(){
            @Override
            public boolean validate(Object arg) {
                // The name is accepted only when it is non-null and non-empty; any other value
                // returns true, which marks the row invalid.
                if(arg!=null&&!StringUtils.isEmpty(arg))
                    return false;
                return true;
            }
            @Override
            public String getErrorMag() {
                return "岗位名称不能为空！";
            }
            @Override
            public String getField() {
                return "positionName";
            }
        };
        positionExecutor.addValidate(positionName);
        //排序字段
        Validate positionorderBy=new Validate(){
            @Override
            public boolean validate(Object arg) {
                // The sort order is required here, but unlike the org import its length is not
                // limited.
                if(arg!=null&&!StringUtils.isEmpty(arg))
                    return false;
                return true;
            }
            @Override
            public String getErrorMag() {
                return "排序字段不能为空！";
            }
            @Override
            public String getField() {
                return "orderBy";
            }
        };
        positionExecutor.addValidate(positionorderBy);
        //导入数据入库
        positionExecutor.setImportOpt(new ImportOpt(){
            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                SysPosition position=new SysPosition();
                // The row map goes through JSON into a SysPosition, so column keys must match the
                // bean's property names.
                String jsonData = JsonHelper.getInstance().writeValueAsString(data);
                position = JsonHelper.getInstance().readValue(jsonData, SysPosition.class);
                // The org identity goes in as a separate argument instead of a bean field.
                sysPositionApi.insertSysPosition(position,orgIdentity);
            }
        });
        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(positionExecutor);
        excelImport.setInfo(param);
        excelImport.importExcel();
        // Runs after importExcel because it consumes the finished result; the response says
        // "success" whenever no exception escapes.
        super.generate2Db(excelImport.getResult(), SessionHelper.getApplicationId(), SessionHelper.getSystemDefaultLanguageCode(),SessionHelper.getLoginName(request));
        map.put("flag", "success");
        map.put("msg",excelImport.getResult().getMessage());
        return map;

    }
}
