/*
 * Imports form-template field definitions from an uploaded Excel package. The request carries the
 * package info as JSON in datas, and the target templetId and appId as JSON in extPara. An
 * EformFieldExecutor gets two row validators and an ImportOpt; its import2Db turns each row's
 * Chinese dictionary labels into codes, maps the row onto an EformTempletField and inserts it.
 * ExcelImport then drives the executor over the package, and the result is logged through the
 * inherited generate2Db and returned as a flag and message.
 */
package ixrano.platform6.modules.system.excelimport.eform;

import ixrano.platform6.api.eform.EformTempletAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.ExcelImport;
import ixrano.platform6.core.excel.imp.executor.EformFieldExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.eform.dto.EformTempletField;
import ixrano.platform6.modules.system.excelimport.orguser.AbstractExcelImport;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p/>
 * Class: EformTempletFieldImportController.java
 * </p>
 * <p/>
 * 〈模版字段导入Excel实现类〉
 * </p>
 */
@Controller
@RequestMapping("eformfield")
public class EformTempletFieldImportController extends AbstractExcelImport
{
    @Autowired
    private SysLookupAPI sysLookupApi;

    /** 表单模版API */
    @Autowired
    private EformTempletAPI eformTempletAPI;

    /** SQL注入过滤 */
    private static String reg =
        "(?:')|(?:--)|(/\\*(?:.|[\\n\\r])*?\\*/)|(\\b(select|update|and|create|or|delete|insert|trancate|char|into|substr|ascii|declare|exec|count|master|into|drop|execute)\\b)";

    private static Pattern sqlPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);

    /**
     * <p/>
     * 〈解析EXCEL,并导入〉
     * </p>
     * 
     * @param request
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    @RequestMapping("/importfield")
    @ResponseBody
    public Map<String, String> toImport(HttpServletRequest request) throws Exception
    {
        // Sized for the two entries, flag and msg, that are put into it at the end.
        Map<String, String> map = new HashMap<String, String>(2);

        // 接收excel包数据
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        // datas is parsed into a flat string map, which is later handed unchanged to
        // ExcelImport.setInfo.
        Map<String, String> param =
            JsonHelper.getInstance().readValue(datas, new TypeReference<HashMap<String, String>>()
            {
            });

        // 接收excel格式化参数
        String extPara = ServletRequestUtils.getStringParameter(request, "extPara", "");
        Map<String, String> myParam =
            JsonHelper.getInstance().readValue(extPara, new TypeReference<HashMap<String, String>>()
            {
            });

        // 表单模版版本ID
        final String templetId = myParam.get("templetId");

        // 应用系统ID
        final String appId = myParam.get("appId");

        EformFieldExecutor eformFieldExecutor = new EformFieldExecutor("模版导入");

        // 字段中文名
        Validate colLabel = new Validate()
        {

            @Override
            public boolean validate(Object value)
            {
                // Returning true signals a failure: an absent or empty label fails the row with
                // this validator's message.
                if (value == null || "".equals(value.toString()))
                {
                    return true;
                }
                return false;
            }

            @Override
            public String getErrorMag()
            {
                return "字段中文名为空";
            }

            @Override
            public String getField()
            {
                return "colLabel";
            }
        };

        eformFieldExecutor.addValidate(colLabel);

        // 字段名
        Validate colName = new Validate()
        {

            // Set by validate and read by getErrorMag on this single instance shared across rows,
            // so the message reflects the last failing check.
            private String msg;

            @Override
            public boolean validate(Object value)
            {
                if (value == null || "".equals(value.toString()))
                {
                    msg = "字段名为空";
                    return true;
                }
                Matcher matcher = sqlPattern.matcher(value.toString());
                // Keywords need word boundaries: order_no and user_count pass, because the
                // underscore counts as a word character. count, name or x, and name--x are
                // rejected.
                if (matcher.find())
                {
                    msg = "字段名包含非法字符";
                    return true;
                }
                return false;
            }

            @Override
            public String getErrorMag()
            {
                return msg;
            }

            @Override
            public String getField()
            {
                return "colName";
            }
        };

        eformFieldExecutor.addValidate(colName);

        // 是否字典类型
        final Collection<SysLookupSimpleVo> yesNo =
            sysLookupApi.getLookUpListByType("PLATFORM_YES_NO_FLAG", appId, "zh_CN");

        // 字段类型
        final Collection<SysLookupSimpleVo> fieldType =
            sysLookupApi.getLookUpListByType("PLATFORM_EFORM_FIELD_TYPE", appId, "zh_CN");


        // yesNo and fieldType are read once, in zh_CN for appId, before any row runs, and
        // import2Db reuses them for every row.
        eformFieldExecutor.setImportOpt(new ImportOpt()
        {
            /**
             * 
             *<p/>〈获取单元格中的中文内容，并匹配是否在系统字典中存在，将对应中文转化为数字，入库保存〉</p>
             *@param data
             */
            @Override
            public void import2Db(Map<String, Object> data)
            {
                EformTempletField eformTempletField = new EformTempletField();

                // Each of these columns must be present and non-null in the row, because toString
                // is called on it. A cell matching an entry's lookupName is replaced by that
                // entry's lookupCode; a cell that matches none keeps its text.
                String colIsDisplay = data.get("colIsDisplay").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    // The first entry whose name matches wins: if an entry is named 是 with code 1,
                    // a cell 是 becomes 1.
                    if (colIsDisplay.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsDisplay", lookuptype.getLookupCode());
                       break;
                    }
                }
                
                String colIsMust = data.get("colIsMust").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    if (colIsMust.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsMust", lookuptype.getLookupCode());
                       break;
                    }
                }
                
                String colIsVisible = data.get("colIsVisible").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    if (colIsVisible.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsVisible", lookuptype.getLookupCode());
                       break;
                    }
                }
                
                String colIsEdit = data.get("colIsEdit").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    if (colIsEdit.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsEdit", lookuptype.getLookupCode());
                       break;
                    }
                }
                

                String colIsTabVisible = data.get("colIsTabVisible").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    if (colIsTabVisible.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsTabVisible", lookuptype.getLookupCode());
                       break;
                    }
                }


                
                String colIsDetail = data.get("colIsDetail").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    if (colIsDetail.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsDetail", lookuptype.getLookupCode());
                       break;
                    }
                }
                
                String colIsSearch = data.get("colIsSearch").toString();
                for (SysLookupSimpleVo lookuptype : yesNo)
                {
                    if (colIsSearch.equals(lookuptype.getLookupName()))
                    {
                       data.put("colIsSearch", lookuptype.getLookupCode());
                       break;
                    }
                }
                
                String colType = data.get("colType").toString();
                // colType is matched against the field-type dictionary instead of yes/no.
                for (SysLookupSimpleVo lookuptype : fieldType)
                {
                    if (colType.equals(lookuptype.getLookupName()))
                    {
                       data.put("colType", lookuptype.getLookupCode());
                       break;
                    }
                }

                String colDropdownType = data.get("colDropdownType").toString();
                // Dropdown type uses fixed labels rather than a dictionary: 无 becomes 0, 只选
                // becomes 1, 参选 becomes 2. Any other text is kept as is.
                if (colDropdownType.equals("无"))
                {
                  data.put("colDropdownType", "0");
                }
                else if(colDropdownType.equals("只选")){
                  data.put("colDropdownType", "1");
                }else if(colDropdownType.equals("参选")){
                  data.put("colDropdownType", "2");
                }
                
                // The JSON round trip copies each map entry onto the EformTempletField property of
                // the same name, so row keys have to match property names.
                String str = JsonHelper.getInstance().writeValueAsString(data);
                eformTempletField =
                    (EformTempletField) JsonHelper.getInstance().readValue(str, EformTempletField.class);

                // Each row gets a fresh id, and appId fills both sysApplicationId and sysId,
                // overriding whatever came from the sheet.
                eformTempletField.setId(ComUtil.getId());
                eformTempletField.setTempletId(templetId);
                eformTempletField.setSysApplicationId(appId);
                eformTempletField.setSysId(appId);
                eformTempletAPI.insertEformTempletField(eformTempletField);
            }
        });
        

        // The executor and the package info are set before importExcel runs. getResult then holds
        // the outcome used for both the log and the reply.
        ExcelImport excelImport = new ExcelImport();
        excelImport.setExcutor(eformFieldExecutor);
        excelImport.setInfo(param);
        excelImport.importExcel();

        // 生成LOG
        super.generate2Db(excelImport.getResult(),
            SessionHelper.getApplicationId(),
            SessionHelper.getSystemDefaultLanguageCode(),
            SessionHelper.getLoginName(request));
        // flag is success whenever the import returns without throwing; row-level failures show up
        // only in msg.
        map.put("flag", "success");
        map.put("msg", excelImport.getResult().getMessage());
        return map;
    }

}
