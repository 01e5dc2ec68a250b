/*
 * Spring MVC controller under /excelImportResult for Excel import history. It returns two view
 * pages and deletes history records from a comma-separated id list. It also lists
 * sys_excel_import_history rows newest first, a page at a time. The two listing endpoints run the
 * same query and differ only in the keys they put into the model.
 */
package ixrano.platform6.modules.system.sysexcelimporthistory.action;

import ixrano.platform6.commons.utils.JsonUtil;
import ixrano.platform6.core.excel.imp.ExcelImportConstans;
import ixrano.platform6.core.jdbc.JdbcIxrano;
import ixrano.platform6.core.jdbc.Page;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.modules.system.sysexcelimporthistory.service.SysExcelImportHistoryService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/excelImportResult")
public class SysExcelImportHistoryController {

	/**
	 * Used to turn the optional JSON filter into SQL plus bound values and to run the paged query.
	 */
	@Autowired
	private JdbcIxrano jdbc;

	@Autowired
	private SysExcelImportHistoryService sysExcelImportHistoryService;

	@RequestMapping(value = "toManager")
	public ModelAndView toManagerJsp() {
		ModelAndView mav = new ModelAndView();
		mav.setViewName("ixrano/platform6/modules/system/sysexcelimporthistory/excelimportresult");
		return mav;
	}

	@RequestMapping(value = "toManagernew")
	public ModelAndView toManagerJspnew() {
		ModelAndView mav = new ModelAndView();
		mav.setViewName("ixrano/platform6/console/user/importresult");
		return mav;
	}

	/**
	 * For example, ids "a,b" becomes ["a","b"] and is passed along with the import error path
	 * constant.
	 */
	@RequestMapping(value = "deleteImportResults")
	public ModelAndView deleteImportResult(HttpServletRequest httpReq) {
		ModelAndView mav = new ModelAndView();
		mav.setView(null);
		String ids = ServletRequestUtils.getStringParameter(httpReq, "ids", "");
		// With no ids nothing is deleted and no flag is added, so callers see an empty model.
		if (!"".equals(ids)) {
			sysExcelImportHistoryService.deleteSysExcelByIds(ids.split(","), ExcelImportConstans.EXCEL_IMPORT_ERROR_PATH);
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}
		return mav;
	}

	@RequestMapping(value = "allImportResults")
	public ModelAndView getAllImportResults(Page<Map<String, Object>> page, HttpServletRequest httpReq) {
		ModelAndView mav = new ModelAndView();
		String json =httpReq.getParameter("param");
		// Stays null when param is absent or empty, and null is passed straight to buildDynamicSql
		// as "no filters".
		Map<String,Object> paramMap = null;
		if(null == json || "".equals(json)){
		}else {
			paramMap = JsonUtil.parseJSON2Map(json);
		}
		// The alias t must match the "t" passed to buildDynamicSql so the generated conditions
		// reference this table.
		String sql = "select t.* from sys_excel_import_history t";
		Map<String, Object> dynamicSql = jdbc.buildDynamicSql(sql, paramMap, "t");
		// buildDynamicSql returns a map with the SQL under sqlResult and bind values under
		// queryMap; a missing sqlResult would throw here.
		String sqll = dynamicSql.get("sqlResult").toString();
		// Appended after any generated conditions so the ordering clause ends the statement.
		sqll += " order by t.creation_date desc";
		// Fills the passed-in page in place, so counts and rows are read from it afterwards.
		jdbc.pageForMapJava(page,sqll,(Map<String, Object>)dynamicSql.get("queryMap"));
		// Here total is the row count, whereas the jq endpoint uses total for the page count.
		mav.addObject("total", page.getEntityCount());
		mav.addObject("rows", page.getEntities());
		return mav;
	}

	@RequestMapping(value = "allImportResultsjq")
	public ModelAndView getAllImportResultsByjq(Page<Map<String, Object>> page, HttpServletRequest httpReq) {
		ModelAndView mav = new ModelAndView();
		String json =httpReq.getParameter("param");
		Map<String,Object> paramMap = null;
		if(null == json || "".equals(json)){
		}else {
			paramMap = JsonUtil.parseJSON2Map(json);
		}
		String sql = "select t.* from sys_excel_import_history t";
		Map<String, Object> dynamicSql = jdbc.buildDynamicSql(sql, paramMap, "t");
		String sqll = dynamicSql.get("sqlResult").toString();
		sqll += " order by t.creation_date desc";
		jdbc.pageForMapJava(page,sqll,(Map<String, Object>)dynamicSql.get("queryMap"));
		// Keys here are rows, records (row count), page (current page) and total (number of
		// pages).
		mav.addObject("rows", page.getEntities());
		mav.addObject("records", page.getEntityCount());
		mav.addObject("page", page.getPage());
		mav.addObject("total", page.getPageCount());
		return mav;
	}

}
