/*
 * Handles a lookup-type Excel import in which main rows, one per lookup type, are each followed by
 * sub rows holding that type's lookup values. A LookupTypeExecutor carries five cell validators
 * and an import step; MainSubExcelImport runs it with five main columns and settings parsed from
 * datas. The import step saves a main row through the syslookup REST service and keeps the
 * returned id in mainId, which each later sub row uses as its parent until the next main row.
 * Afterwards a history row is written through generate2Db, and a flag and message map is returned.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.LookupDTO;
import ixrano.platform6.api.syslookup.dto.LookupTypeDTO;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.imp.MainSubExcelImport;
import ixrano.platform6.core.excel.imp.executor.LookupTypeExecutor;
import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.type.TypeReference;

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

@Controller
@RequestMapping("syslookuptypeimport")
public class SysLookupTypeImportController extends AbstractExcelImport {
    @Autowired
    private SysLookupAPI sysLookupApi;

    @RequestMapping("/importLookuptype")
    @ResponseBody
    public Map<String,String> toImport(HttpServletRequest request) throws Exception {
        Map<String,String> map = new HashMap<String, String>(2);
        String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
        // datas must be a JSON object of string values; it becomes the MainSubExcelImport
        // settings.
        Map<String,String> param= JsonHelper.getInstance().readValue(datas,new TypeReference<HashMap<String, String>>() {});
        // A non-empty extPara names the application the imported types belong to; otherwise the
        // session's application id is used, and the same value is recorded in the history row.
        String extPara = ServletRequestUtils.getStringParameter(request, "extPara", "");
        String appID = "1";
        if (extPara != null && !extPara.equals("")) {
            appID = extPara;
        } else {
            appID = SessionHelper.getApplicationId();
        }
        // Copied into a final variable so the anonymous import step can read it.
        final String appId = appID;

        LookupTypeExecutor lookupTypeExecutor = new LookupTypeExecutor("通用代码导入");

        /**
         * 验证规则 代码类型是否已经存在
         */
        Validate lookupType = new Validate() {
            // Holds the reason chosen by the last validate call, so getErrorMag reports the right
            // text only after validate; this one instance is shared by every row.
            String msg = "";

            @Override
            public boolean validate(Object value) {

                // For example, an empty cell gives 代码类型不能为空！ and an existing type gives 代码类型已经存在!;
                // a true result from containsLookupType fails the row.
                if (value == null || StringUtils.isEmpty(value)) {
                    msg = "不能为空！";
                    return true;
                } else {
                    msg = "已经存在!";
                    return sysLookupApi.containsLookupType(value.toString());
                }
            }
            @Override
            public String getErrorMag() {
                return "代码类型" + msg;
            }
            @Override
            public String getField() {
                return "lookupType";
            }
        };
        lookupTypeExecutor.addValidate(lookupType);

        /**
         * 验证规则 代码类型名称不能为空
         */
        Validate lookupTypeName = new Validate() {
            @Override
            public boolean validate(Object value) {
                // These emptiness checks fail only on null or empty values; type name, code, name
                // and display order get no further checks, so a non-numeric display order passes.
                if (value == null || StringUtils.isEmpty(value)) {
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public String getErrorMag() {
                return "代码类型名称不能为空!";
            }
            @Override
            public String getField() {
                return "lookupTypeName";
            }
        };
        lookupTypeExecutor.addValidate(lookupTypeName);

        /**
         * 验证规则 代码编码不能为空
         */
        Validate lookupCode = new Validate() {
            @Override
            public boolean validate(Object value) {
                if (value == null || StringUtils.isEmpty(value)) {
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public String getErrorMag() {
                return "代码编码不能为空!";
            }
            @Override
            public String getField() {
                return "lookupCode";
            }
        };
        lookupTypeExecutor.addValidate(lookupCode);

        /**
         * 验证规则 代码名称不能为空
         */
        Validate lookupName = new Validate() {
            @Override
            public boolean validate(Object value) {
                if (value == null || StringUtils.isEmpty(value)) {
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public String getErrorMag() {
                return "代码名称不能为空!";
            }
            @Override
            public String getField() {
                return "lookupName";
            }
        };
        lookupTypeExecutor.addValidate(lookupName);

        /**
         * 验证规则 显示顺序不能为空
         */
        Validate displayOrder = new Validate() {
            @Override
            public boolean validate(Object value) {
                if (value == null || StringUtils.isEmpty(value)) {
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public String getErrorMag() {
                return "显示顺序不能为空!";
            }
            @Override
            public String getField() {
                return "displayOrder";
            }
        };
        lookupTypeExecutor.addValidate(displayOrder);

        // 设置导入操作
        final Collection<SysLookupSimpleVo> usageLookup = sysLookupApi.getLookUpListByType("PLATFORM_USAGE_MODIFIER", RestClientConfig.systemid, "zh_CN");
        // 当前系统生命周期状态代码表
        final Collection<SysLookupSimpleVo> validLookup = sysLookupApi.getLookUpListByType("PLATFORM_VALID_FLAG", RestClientConfig.systemid, "zh_CN");

        // A new instance is built for each request, so mainId never carries over between imports.
        lookupTypeExecutor.setImportOpt(new ImportOpt() {
            // Id of the most recently saved main row, shared across import2Db calls; null means no
            // main row has been saved since the current one started.
            private String mainId;

            @Override
            public void import2Db(Map<String, Object> data) throws Exception {
                // 判断当前是否主表数据-有lookuptype字段，非主表数据-无lookuptype字段，但有lookupName字段
                if (data.containsKey("lookupType")) {
                    // Cleared first, so if the save below throws, the sub rows that follow fail
                    // with MAIN_FAILED instead of attaching to the previous type.
                    mainId = null;
                    LookupTypeDTO lookupType = new LookupTypeDTO();
                    //使用范围代码转换
                    String usage = data.get("usageModifier").toString();
                    // The first display-name match supplies the code; unmatched names are left as
                    // they are.
                    for (SysLookupSimpleVo lookuptype : usageLookup) {
                        if (usage.equals(lookuptype.getLookupName())) {
                            data.put("usageModifier", lookuptype.getLookupCode());
                            break;
                        }
                    }
                    //生命周期状态代码转换
                    String valid = data.get("validFlag").toString();
                    for (SysLookupSimpleVo lookuptype : validLookup) {
                        if (valid.equals(lookuptype.getLookupName())) {
                            data.put("validFlag", lookuptype.getLookupCode());
                            break;
                        }
                    }
                    //被导入对象的属性值注入
                    String jsonData = JsonHelper.getInstance().writeValueAsString(data);
                    // The JSON round trip binds map keys to LookupTypeDTO properties with the same
                    // name.
                    lookupType = JsonHelper.getInstance().readValue(jsonData, LookupTypeDTO.class);

                    //设置所属
                    lookupType.setSysApplicationId(appId);
                    // The application comes from extPara or the session; the language always comes
                    // from the session default.
                    lookupType.setSysLanguageCode(SessionHelper.getSystemDefaultLanguageCode());
                    // 调用接口
                    String url = RestClientConfig.getRestHost("syslookup") + "/api/platform6/lookup/saveMain/v1";
                    ResponseMsg<String> responseMsg = RestClient.doPost(url, lookupType, new GenericType<ResponseMsg<String>>() {
                    });
                    // Only retCode 200 counts as success, and its response body is taken as the
                    // new type's id; any other code aborts the row with the service's error text.
                    if (responseMsg.getRetCode().equals("200")) {
                        // 返回主表ID的情况
                        mainId = responseMsg.getResponseBody();
                    } else {
                        throw new Exception(responseMsg.getErrorDesc());
                    }

                } else {
                    // A sub row reached with no saved main row, either before any main row or
                    // after a failed one, is rejected.
                    if (mainId == null) {
                        throw new Exception(MainSubExcelImport.MAIN_FAILED);
                    } else {
                        // 当前系统生命周期状态代码表
                        //1.子表处理
                        String valid = data.get("validFlag").toString();
                        // Sub rows convert only the validity flag; the usage modifier applies to
                        // main rows alone.
                        for (SysLookupSimpleVo lookuptype : validLookup) {
                            if (valid.equals(lookuptype.getLookupName())) {
                                data.put("validFlag", lookuptype.getLookupCode());
                                break;
                            }
                        }
                        //2.被导入对象的属性值注入
                        String jsonData = JsonHelper.getInstance().writeValueAsString(data);
                        LookupDTO lookup = JsonHelper.getInstance().readValue(jsonData, LookupDTO.class);

                        //设置主表id和语言代码
                        lookup.setSysLookupTypeId(mainId);
                        lookup.setSysLanguageCode(SessionHelper.getSystemDefaultLanguageCode());
                        // 调用接口
                        String url = RestClientConfig.getRestHost("syslookup") + "/api/platform6/lookup/insertSub/v1";
                        ResponseMsg<String> responseMsg = RestClient.doPost(url, lookup, new GenericType<ResponseMsg<String>>() {
                        });
                        // On 200 nothing else is done; any other code aborts this sub row with the
                        // service's error text, leaving mainId set for the rows after it.
                        if (responseMsg.getRetCode().equals("200")) {
                        } else {
                            throw new Exception(responseMsg.getErrorDesc());
                        }
                    }

                }
            }
        });

        // 2.启动导入执行类，传递执行器和配置
        MainSubExcelImport excelImport = new MainSubExcelImport();
        // 设置主表列数
        excelImport.setMainColCnt(5);
        excelImport.setExcutor(lookupTypeExecutor);
        excelImport.setInfo(param);
        excelImport.importExcel();

        //生成Excel记录
        super.generate2Db(excelImport.getResult(), appId, SessionHelper.getSystemDefaultLanguageCode(), SessionHelper.getLoginName(request));

        // flag is success whenever the method returns; the outcome text is in msg.
        map.put("flag", "success");
        map.put("msg", excelImport.getResult().getMessage());
        return map;
    }
}
