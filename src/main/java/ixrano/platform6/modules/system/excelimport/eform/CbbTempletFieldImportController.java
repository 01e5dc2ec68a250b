/*
 * Exposes an endpoint that imports e-form template field definitions from an Excel upload
 * described by request JSON. The datas map configures the ExcelImport run, and extPara supplies
 * the template id and application id stamped on every inserted field. An EformFieldExecutor is
 * given two row validators and an ImportOpt; ExcelImport.importExcel drives them row by row. The
 * collected result then goes to the inherited generate2Db together with the session's language and
 * login name. The lookup lists used to translate cell text are loaded once per request and shared
 * by all rows.
 */
package ixrano.platform6.modules.system.excelimport.eform;

import ixrano.platform6.api.eform.CbbTempletAPI;
import ixrano.platform6.api.eform.dto.CbbTempletField;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.EformFieldExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.modules.system.excelimport.orguser.AbstractExcelImport;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Description: 批量导入功能点
 */
@Controller
@RequestMapping("eformfield")
public class CbbTempletFieldImportController extends AbstractExcelImport {

    @Autowired
    private SysLookupAPI sysLookupApi;
    @Autowired
    private CbbTempletAPI cbbTempletAPI;

    //定义正则表达式用来过滤非法字符和sql关键字
    private static String reg = "(?:')|(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|"
            + "(\\b(select|update|and|create|or|delete|insert|trancate|char|into|substr|ascii|declare|exec|count|master|into|drop|execute)\\b)";

    private static Pattern sqlPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);

    @RequestMapping("/importfield")
    @ResponseBody
    public Map<String, String> toImport(HttpServletRequest request) throws Exception {
        Map<String, String> map = new HashMap<String, String>(2);
        // datas is a JSON object of string pairs handed unchanged to ExcelImport.setInfo; an
        // absent parameter defaults to the empty string before parsing.
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        Map<String, String> param = JsonHelper.getInstance().readValue(datas,
                new TypeReference<HashMap<String, String>>() {
                });

        String extPara = ServletRequestUtils.getStringParameter(request, "extPara", "");
        Map<String, String> myParam = JsonHelper.getInstance().readValue(extPara,
                new TypeReference<HashMap<String, String>>() {
                });
        // Both ids are final so the anonymous ImportOpt below can capture them, which means every
        // row inserted by this request gets the same template and application.
        final String templetId = myParam.get("templetId");
        final String appId = myParam.get("appId");


        EformFieldExecutor eformFieldExecutor = new EformFieldExecutor("模版导入");

        //定义校验规则
        //字段中文名
        Validate colLabel = new Validate() {

            // Returning true goes with the error text from getErrorMag, so a null value or one
            // whose text is empty marks the row with the empty-label message.
            @Override
            public boolean validate(Object value) {
                if (value == null || "".equals(value.toString())) {
                    return true;
                }
                return false;
            }

            @Override
            public String getErrorMag() {
                return "字段中文名为空";
            }

            @Override
            public String getField() {
                return "colLabel";
            }

        };
        eformFieldExecutor.addValidate(colLabel);
        //字段名
        Validate colName = new Validate() {
            // Holds the reason from the latest validate call, because two different failures share
            // this one validator; getErrorMag returns whatever that call stored, so it must follow
            // validate for the same value.
            private String msg;

            @Override
            public boolean validate(Object value) {
                //字段名为空
                if (value == null || "".equals(value.toString())) {
                    msg = "字段名为空";
                    return true;
                } else if (sqlPattern.matcher(value.toString()).find()) {    //字段名包含非法字符和sql关键字
                    msg = "字段名包含非法字符";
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
                return "colName";
            }

        };
        eformFieldExecutor.addValidate(colName);

        // Fetched once before any row is imported and captured by import2Db, so every row is
        // translated against the same yes/no and field-type lists.
        final Collection<SysLookupSimpleVo> yesNo = sysLookupApi.getLookUpListByType("PLATFORM_YES_NO_FLAG");
        final Collection<SysLookupSimpleVo> fieldType = sysLookupApi.getLookUpListByType("PLATFORM_EFORM_FIELD_TYPE");
        eformFieldExecutor.setImportOpt(new ImportOpt() {

            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                CbbTempletField cbbTempletField = new CbbTempletField();

                /*是否、型别等 转换成字典数据*/
                String colIsDisplay = data.get("colIsDisplay").toString();
                // Each listed key must be present with a non-null value, since toString is called
                // on it directly. The seven yes/no columns and colType are translated from a
                // lookup display name to its lookup code, first match wins; text that matches no
                // entry stays as written.
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsDisplay.equals(lookuptype.getLookupName())) {
                        data.put("colIsDisplay", lookuptype.getLookupCode());
                        break;
                    }
                }
                String colIsMust = data.get("colIsMust").toString();
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsMust.equals(lookuptype.getLookupName())) {
                        data.put("colIsMust", lookuptype.getLookupCode());
                        break;
                    }
                }
                String colIsVisible = data.get("colIsVisible").toString();
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsVisible.equals(lookuptype.getLookupName())) {
                        data.put("colIsVisible", lookuptype.getLookupCode());
                        break;
                    }
                }
                String colIsEdit = data.get("colIsEdit").toString();
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsEdit.equals(lookuptype.getLookupName())) {
                        data.put("colIsEdit", lookuptype.getLookupCode());
                        break;
                    }
                }

                String colIsTabVisible = data.get("colIsTabVisible").toString();
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsTabVisible.equals(lookuptype.getLookupName())) {
                        data.put("colIsTabVisible", lookuptype.getLookupCode());
                        break;
                    }
                }

                String colIsDetail = data.get("colIsDetail").toString();
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsDetail.equals(lookuptype.getLookupName())) {
                        data.put("colIsDetail", lookuptype.getLookupCode());
                        break;
                    }
                }

                String colIsSearch = data.get("colIsSearch").toString();
                for (SysLookupSimpleVo lookuptype : yesNo) {
                    if (colIsSearch.equals(lookuptype.getLookupName())) {
                        data.put("colIsSearch", lookuptype.getLookupCode());
                        break;
                    }
                }

                String colType = data.get("colType").toString();
                for (SysLookupSimpleVo lookuptype : fieldType) {
                    if (colType.equals(lookuptype.getLookupName())) {
                        data.put("colType", lookuptype.getLookupCode());
                        break;
                    }
                }

                String colDropdownType = data.get("colDropdownType").toString();
                // Dropdown type uses fixed text instead of a lookup: 无 becomes 0, 只选 becomes 1, 参选
                // becomes 2, and any other text is kept unchanged.
                if (colDropdownType.equals("无")) {
                    data.put("colDropdownType", "0");
                } else if (colDropdownType.equals("只选")) {
                    data.put("colDropdownType", "1");
                } else if (colDropdownType.equals("参选")) {
                    data.put("colDropdownType", "2");
                }

                // The row map, now holding codes, is bound to CbbTempletField through a JSON round
                // trip, so the row keys must match its property names; this replaces the empty
                // instance created above.
                String dataJson = JsonHelper.getInstance().writeValueAsString(data);
                cbbTempletField = JsonHelper.getInstance().readValue(dataJson, CbbTempletField.class);

                // Set after binding, so a fresh id and the request's template and application ids
                // override any same-named values from the sheet; appId fills both the application
                // id and the system id.
                cbbTempletField.setId(ComUtil.getId());
                cbbTempletField.setTempletId(templetId);
                cbbTempletField.setSysApplicationId(appId);
                cbbTempletField.setSysId(appId);
                cbbTempletAPI.insertCbbTempletField(cbbTempletField);

            }

        });

        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(eformFieldExecutor);
        excelImport.setInfo(param);
        // Runs the validators and import2Db per row. The collected result, failures included, then
        // goes to the base class with the fields' application and the session's language and login.
        excelImport.importExcel();
        super.generate2Db(excelImport.getResult(), appId,
                SessionHelper.getSystemDefaultLanguageCode(request), SessionHelper.getLoginName(request));

        // flag is success whenever no exception escapes; row-level failures do not change it and
        // show up only through the result message.
        map.put("flag", "success");
        map.put("msg", excelImport.getResult().getMessage());
        return map;
    }
}
