/*
 * Serves the system log screen and its data: it opens the log query view, pages log records,
 * exports them to Excel, archives logs and reports log counts. For app id "1" the controller calls
 * the REST host configured under "syslog"; for any other id it posts to that application's own web
 * service at its registered base path. Server-side export reuses getSysLogList with the export
 * flag set, and more than 65535 rows are fetched in 200-row pages, each written as one workbook
 * into an in-memory zip. The two formatter fields are shared by every request this controller
 * handles, and each export replaces their application list before rendering.
 */
package ixrano.platform6.modules.system.syslog.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.excel.export.CilentExcelExport;
import ixrano.platform6.core.excel.export.ServerExcelExport;
import ixrano.platform6.core.excel.export.datasource.DefaultTypeReferenceDataSource;
import ixrano.platform6.core.excel.export.entity.DataGridHeader;
import ixrano.platform6.core.excel.export.inf.IFormatField;
import ixrano.platform6.core.httpclient.HttpClient;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.web.IxranoResponseBody;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.GenericType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

/**
 * 日志管理
 * 
 */
@Controller
@RequestMapping("/syslog")
public class SysLogControler {

    private Logger logger = LoggerFactory.getLogger(SysLogControler.class);

	/**
	 * Column name that both formatters match case-insensitively to pick the log time field.
	 */
	private final static String SYS_LOG_TIME = "syslogTime";

	/**
	 * Column name that both formatters match case-insensitively to swap an application id for its
	 * name.
	 */
	private final static String APP_NAME = "sysApplicationId";

	@Autowired
	private SysLogService sysLogService;

	/**
	 * One instance serves every client export, and its application list is replaced by
	 * toClientExport on each call.
	 */
	private Formate _formate = new Formate();

	/**
	 * One instance serves every server export, and its application list is replaced before each
	 * workbook is built.
	 */
	private FormateAppId _formateApp = new FormateAppId();

	@Autowired
	private SysApplicationAPI appAPI;

	@Autowired
	private SysProfileAPI sysProfileAPI;

	/**
	 * 跳到日志查询页面
	 * 
	 * @param request
	 * @param reponse
	 * @return
	 */
	@RequestMapping(value="/sysloginfo")
	public ModelAndView toSysLogInfo(HttpServletRequest request,
			HttpServletResponse reponse) {
		ModelAndView mav = new ModelAndView(
				"ixrano/platform6/modules/system/syslog/syslog");

		List<SysApplication> list = this.appAPI.getAllSysApplicationList();
		boolean mutiapp = false;
		// "m" becomes true only when more than one application is registered; "d" is always "1".
		if (list.size() > 1) {
			mutiapp = true;
		}
		request.setAttribute("m", mutiapp);
		request.setAttribute("d", "1");
		return mav;

	}

    /**
     * Appended to a remote application's base path to query that application's own log records.
     */
    private static final String WS_URI = "/platform/ws/syslog/getsyslog.json";

	/**
	 * 获取日志信息
	 * @param pageParameter
	 * @param request
	 * @param appid
	 * @param logTable
	 * @param isExport
	 * @return Map<String,Object>
	 */
	@RequestMapping(value="/getSysLogDataByPage/{appId}/{logTable}")
	@ResponseBody
	public Map<String, Object> getSysLogList(PageParameter pageParameter, HttpServletRequest request,
			@PathVariable(value="appId") String appid,
			@PathVariable(value="logTable") String logTable,
			boolean isExport) {
        // Carries only the paging; on the remote path it is sent to the syslog service solely as
        // part of the query record.
        QueryReqBean<SysLog> queryReqBean = new QueryReqBean<SysLog>();
        queryReqBean.setPageParameter(pageParameter);

    	// The free-form query string defaults to empty when the request omits it.
    	String param = ServletRequestUtils.getStringParameter(request, "param", "");
    	// Any id other than "1" is answered by that application's web service; "1" is answered by
    	// the syslog REST service.
    	if (!"1".equals(appid)) {
    		Map<String, Object> map = new HashMap<String, Object>(2);
            Map<String, String> data = new HashMap<String, String>(2);
            data.put("page", String.valueOf(pageParameter.getPage()));
            data.put("rows", String.valueOf(pageParameter.getRows()));
            data.put("param", param);
            data.put("userId", SessionHelper.getLoginSysUserId(request));
            data.put("logTable", logTable);
            data.put("appid", appid);
        	String baseUrl = this.appAPI.getSysApplication(appid).getBasepath();
        	// An application with no base path gets an empty page with total 0, and no remote call
        	// is made.
        	if (StringUtils.isEmpty(baseUrl)) {
    			pageParameter.setTotalCount(0);
    			map.put("total", 0);
    			map.put("rows", new ArrayList<>());
    			return map;
        	}
            String url = baseUrl + WS_URI;
            QueryRespBean<SysLog> queryRespBean = null;
            try {
				// Any failure of the remote post is logged and turned into an empty page, so this
				// branch never passes the exception to the caller.
				queryRespBean = HttpClient.doPost(url, data,
					    new TypeReference<QueryRespBean<SysLog>>() {});
			} catch (Exception e) {
	            logger.error("查询应用id" + appid + "日志数据出错：", e);
				pageParameter.setTotalCount(0);
				map.put("total", 0);
				map.put("rows", new ArrayList<>());
				return map;
			}
            // Each record is converted in place before it is returned.
            this.switchSysLog(queryRespBean.getResult());
	        if (queryRespBean.getResult().size() > 0) {
	    		// The remote total is also written back into the caller's PageParameter, so the
	    		// caller sees the same count that the map reports.
	    		long t = queryRespBean.getPageParameter().getTotalCount();
	    		pageParameter.setTotalCount(t);
	        	map.put("total", t);
	            map.put("rows", queryRespBean.getResult());
	        } else {
				pageParameter.setTotalCount(0);
	        	map.put("total", 0);
	            map.put("rows", new ArrayList<>());
	        }
	        // After a remote query succeeds, a record of it (query text, paging, export flag) is
	        // posted to the syslog service; that response is not read.
	        Muti3Bean<String, QueryReqBean<SysLog>, Boolean> mutiBean = new Muti3Bean<String, QueryReqBean<SysLog>, Boolean>();
	        mutiBean.setDto1(param);
	        mutiBean.setDto2(queryReqBean);
	        mutiBean.setDto3(isExport);
	        url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/insertWebserviceLog/" + appid + "/v1";
	        RestClient.<ResponseMsg<Void>>doPost(url, mutiBean, new GenericType<ResponseMsg<Void>>(){});
    		return map;
    	} else {
    		Map<String, Object> map = new HashMap<String, Object>(2);
    		if (logger.isDebugEnabled()) {
    			logger.debug("日志查询参数end......参数为:::::::::::::" + param);
    		}
    		// Unlike the remote path, the user id travels inside the bean rather than as a form
    		// field.
    		Muti4Bean<String, String, QueryReqBean<SysLog>, Boolean> mutiBean = new Muti4Bean<String, String, QueryReqBean<SysLog>, Boolean>();
    		mutiBean.setDto1(param);
    		mutiBean.setDto2(SessionHelper.getLoginSysUserId(request));
    		mutiBean.setDto3(queryReqBean);
    		mutiBean.setDto4(isExport);
    		// Only logTable is URL-encoded as a path segment, because it may carry an archive
    		// table name; appid is placed as is.
    		String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/getPageList/" + appid + "/" + UriUtils.encodePathSegment(logTable, "UTF-8") + "/v1";
    		ResponseMsg<QueryRespBean<SysLog>> responseMsg = RestClient.<ResponseMsg<QueryRespBean<SysLog>>> doPost(url, mutiBean, new GenericType<ResponseMsg<QueryRespBean<SysLog>>>(){});
    		// Any code other than "200" becomes a RuntimeException with the service's error text,
    		// which toServerExport catches and logs.
    		if (responseMsg.getRetCode().equals("200")) {
        		QueryRespBean<SysLog> result = responseMsg.getResponseBody();
                this.switchSysLog(result.getResult());
                if (result.getResult().size() > 0) {
                	map.put("total", result.getPageParameter().getTotalCount());
                    map.put("rows", result.getResult());
                } else {
                	map.put("total", 0);
                    map.put("rows", new ArrayList<>());
                }
        		return map;
    		} else {
    			logger.debug(responseMsg.getErrorDesc());
    			throw new RuntimeException(responseMsg.getErrorDesc());
    		}
    	}
	}

	/**
	 * 转换sysLog bean
	 * 
	 * @param paging
	 */
	private void switchSysLog(List<SysLog> paging) {
		// SysLog.convert mutates each record, so callers see the converted list they passed in.
		for (SysLog log : paging) {
			log.convert();
		}
	}

	/**
	 * 初始化日志类型
	 * 
	 * @param request
	 * @param response
	 * @return ResponseEntity<String>
	 */
	@RequestMapping(value="/initSysLogType")
	@ResponseBody
	public ResponseEntity<String> initSysLogType(HttpServletRequest request,
			HttpServletResponse response) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/getLogTypeByLoginUserId/v1";
		// The syslog service returns a map keyed by the log type codes for the logged-in user;
		// only the keys are used.
		ResponseMsg<Map<String, String>> responseMsg = RestClient.<ResponseMsg<Map<String, String>>> doPost(url, SessionHelper.getLoginSysUserId(request), new GenericType<ResponseMsg<Map<String, String>>>(){});
		Map<String, String> logTypeMap = responseMsg.getResponseBody();
		Collection<SysLookupSimpleVo> list = new ArrayList<SysLookupSimpleVo>();
		Set<Map.Entry<String, String>> set = logTypeMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			SysLookupSimpleVo slvo = new SysLookupSimpleVo();
			slvo.setLookupCode(entry.getKey());
			// Display names come from the platform's own logTypeMap, not from the service's map
			// values.
			slvo.setLookupName(PlatformConstant.logTypeMap.get(entry.getKey()));
			list.add(slvo);
		}
		// The JSON is serialized here and sent with an explicit JSON content type, not converted
		// by Spring.
		String result = JsonHelper.getInstance().writeValueAsString(list);
		return new ResponseEntity<String>(result, headers, HttpStatus.OK);

	}

	/**
	 * 客户端导出
	 * 
	 * @param request
	 * @param map
	 * @return
	 */
	@RequestMapping(value={"/exportClient"})
	public String toClientExport(HttpServletRequest request, ModelMap map) {
		// All export settings come from request parameters, with defaults for file name, row
		// numbers, excluded fields and sheet name.
		String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
		String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
		boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", true);
		String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
		String datas = ServletRequestUtils.getStringParameter(request, "datas", "");
		String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");

		CilentExcelExport clientExp = new CilentExcelExport();
		clientExp.setFileName(fileName);
		clientExp.setSheetName(sheetName);
		clientExp.setHasRowNum(hasRowNum);
		clientExp.setUnexportColumn(unContainFields);
		clientExp.setDataGridHeaders(dataGridheaders);
		clientExp.setFormatField(_formate);
		// The list is set after the formatter is attached, which still takes effect because the
		// export holds the same Formate object.
		this._formate.setAppList(this.appAPI.getAllSysApplicationList());
		clientExp.setData(datas);
		map.addAttribute("export", clientExp);

		// The "excel.down" view builds the file from the "export" model attribute.
		return "excel.down";
	}

	/**
	 * 服务器端导出
	 * 
	 * @param request
	 * @param map
	 * @return
	 */
	@RequestMapping(value={"/exportServer"})
	public String toServerExport(HttpServletRequest request, ModelMap map) throws Exception {
		String fileName = ServletRequestUtils.getStringParameter(request, "fileName", "导出excel");
		String dataGridheaders = ServletRequestUtils.getStringParameter(request, "dataGridFields", "");
		boolean hasRowNum = ServletRequestUtils.getBooleanParameter(request, "hasRowNum", true);
		String unContainFields = ServletRequestUtils.getStringParameter(request, "unContainFields", "");
		String sheetName = ServletRequestUtils.getStringParameter(request, "sheetName", "sheet1");
		// The defaults target the syslog service's current log table ("-1") with an assumed total
		// of 65535 rows.
		String appId = ServletRequestUtils.getStringParameter(request, "appid", "1");
		String logTable = ServletRequestUtils.getStringParameter(request, "logTable", "-1");
		String total = ServletRequestUtils.getStringParameter(request, "total", "65535");
		ServerExcelExport serverExp = new ServerExcelExport();
		serverExp.setFileName(fileName);
		serverExp.setSheetName(sheetName);
		serverExp.setHasRowNum(hasRowNum);
		serverExp.setUnexportColumn(unContainFields);
		serverExp.setDataGridHeaders(dataGridheaders);
		// A non-numeric total makes parseInt throw, and the method passes that exception on.
		int totalcount = Integer.parseInt(total);
		// Up to 65535 rows are fetched as one page of 65535 and rendered as a single workbook.
		if (totalcount <= 65535) {
			PageParameter pp = new PageParameter(1, 65535);
			Map<String, Object> rst = null;
			try {
				// On a failed query the view is returned without an "export" attribute.
				rst = this.getSysLogList(pp, request, appId, logTable, true);
			} catch (Exception e) {
				logger.error("数据查询异常:" + e.getMessage(), e);
				return "excel.down";
			}
			ArrayList<SysLog> rows = (ArrayList<SysLog>) rst.get("rows");
			DefaultTypeReferenceDataSource<SysLog> dt = new DefaultTypeReferenceDataSource<SysLog>();
			dt.setData(rows);
			serverExp.setExportDataSource(dt);
			serverExp.setFormatField(this._formateApp);
			this._formateApp.setAppList(this.appAPI.getAllSysApplicationList());
			map.addAttribute("export", serverExp);

			return "excel.down";
		} else {
			// 数据量过大时分页导出多个文件并打包
			int size = 200;
			// Page count is the ceiling of total/200, e.g. total 70001 gives 350 full pages plus
			// one more, so 351.
			int page = totalcount / size;
			if (totalcount % size != 0) {
				page++;
			}
			ByteArrayOutputStream baps = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(baps);
			for (int i = 1; i <= page; i++) {
				int first, end;

				// Only the end differs between the two cases, clipped to the total on the final
				// partial page, e.g. page 351 of 70001 covers 70001 to 70001.
				if (i * size > totalcount) {
					first = (i - 1) * size + 1;
					end = totalcount;
				} else {
					first = (i - 1) * size + 1;
					end = i * size;
				}
				// Requests page i with 200 rows through the same query path as the grid, with the
				// export flag set.
				PageParameter pp = new PageParameter(i, size);
				Map<String, Object> rst = null;
				try {
					rst = this.getSysLogList(pp, request, appId, logTable, true);
				} catch (Exception e) {
					logger.error("数据查询异常:" + e.getMessage(), e);
					return "excel.down";
				}
				ArrayList<SysLog> rows = (ArrayList<SysLog>) rst.get("rows");
				// A later page that comes back empty ends the loop early, e.g. when the client's
				// total exceeds the real row count; page 1 is always written.
				if (i > 1 && (rows == null || rows.isEmpty())) {
					break;
				}
				DefaultTypeReferenceDataSource<SysLog> dt = new DefaultTypeReferenceDataSource<SysLog>();
				dt.setData(rows);
				// The same ServerExcelExport is reused, and its data source is replaced before
				// each exportData call.
				serverExp.setExportDataSource(dt);
				serverExp.setFormatField(this._formateApp);
				this._formateApp.setAppList(this.appAPI.getAllSysApplicationList());
				Workbook workbook = serverExp.exportData();
				// Entry names carry the row range, e.g. page 2 becomes
				// ExportSysLog-from201to400.xls.
				ZipEntry entry = new ZipEntry("ExportSysLog-from" + first + "to" + end + ".xls");
				out.putNextEntry(entry);
				// Each workbook is written into the current zip entry; the next putNextEntry or
				// close ends it.
				workbook.write(out);
			}
			// Closing finishes the zip so baps holds the whole archive before its bytes go to the
			// "byte.down" view.
			out.close();
			map.addAttribute("byte", baps.toByteArray());
			map.addAttribute("name", fileName + ".rar");

			return "byte.down";
		}
	}

	/**
	 * 客户端导出格式化类
	 * 
	 */
	private class Formate implements IFormatField {

		/**
		 * FastDateFormat can be shared between threads, which fits a formatter held by a shared
		 * controller field.
		 */
		private final FastDateFormat sdf = FastDateFormat.getInstance(
				"yyyy-MM-dd HH:mm:ss");

		private List<SysApplication> appList;

		@Override
		public Object formatField(DataGridHeader header,
				Map<String, Object> data, String field) {
			// Client-side rows hold the time as epoch milliseconds in text form; they are parsed
			// as a long and formatted in the server's default time zone.
			if (SYS_LOG_TIME.equalsIgnoreCase(field)) {
				return this.sdf.format(new Date(Long.parseLong(data.get(field)
						.toString())));
			} else if (APP_NAME.equalsIgnoreCase(field)) {

				// A linear scan with equals, so the row value must be of the same type as the
				// application id; no match gives the fixed fallback text.
				for (SysApplication app : this.appList) {
					if (app.getId().equals(data.get(field))) {
						return app.getApplicationName();
					}
				}
				return "没有系统应用名称";
			}
			// Every other field is returned unchanged.
			return data.get(field);
		}

		public void setAppList(List<SysApplication> appList) {
			this.appList = appList;
		}

	}

	/**
	 * 服务器端导出格式化类
	 * 
	 */
	private class FormateAppId implements IFormatField {

		private List<SysApplication> appList;

		public void setAppList(List<SysApplication> appList) {
			this.appList = appList;
		}

		@Override
		public Object formatField(DataGridHeader header,
				Map<String, Object> data, String field) {
			// Unlike the client formatter, the time value is passed through as text with no date
			// formatting.
			if (SYS_LOG_TIME.equalsIgnoreCase(field)) {
				return data.get(field).toString();
			} else if (APP_NAME.equalsIgnoreCase(field)) {
				// Same id-to-name lookup as the client formatter, using the list set just before
				// each workbook is built.
				for (SysApplication app : this.appList) {
					if (app.getId().equals(data.get(field))) {
						return app.getApplicationName();
					}
				}
				return "没有系统应用名称";
			}
			return data.get(field);
		}

	}

	/**
	 * 归档日志
	 *
	 * @return
	 */
	@RequestMapping(value="/archiveLog/{appId}")
	@ResponseBody
	public IxranoResponseBody archiveLog(@PathVariable(value="appId") String appId) {
		// Filled by whichever branch runs, then used to record the archive in the syslog service.
		String tableName = "";
		// A non-"1" application archives through its own web service, which is given the
		// operator's name, id and IP from LogBaseFactory.
		if (!"1".equals(appId)) {
	    	String baseUrl = this.appAPI.getSysApplication(appId).getBasepath();
	    	String urlWs = baseUrl + "/platform/ws/syslog/archiveLog.json";
	    	try {
				Map<String, String > data = new HashMap<String, String>(2);
				data.put("appId", appId);
				LogBase lb = LogBaseFactory.getLogBase();
				data.put("userName", lb.getSyslogUsernameZh());
		        data.put("userId", lb.getSyslogUsername());
		        data.put("ip", lb.getSyslogIp());
		        Map<String, String> result = HttpClient.doPost(urlWs, data, new TypeReference<Map<String, String>>(){});
		        // The archived table name is read from the "tname" key; any exception in this
		        // block becomes a failure response with its message.
		        tableName = result.get("tname");
	    	} catch (Exception e) {
	    		return new IxranoResponseBody(PlatformConstant.OpResult.failure, e.getMessage());
	    	}
		} else {
			String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/archiveLog/" + appId + "/v1";
			// The request body is the literal 1; a non-"200" code returns its error text as a
			// failure.
			ResponseMsg<String> responseMsg = RestClient.<ResponseMsg<String>> doPost(url, 1, new GenericType<ResponseMsg<String>>(){});
			if (!"200".equals(responseMsg.getRetCode())) {
				return new IxranoResponseBody(PlatformConstant.OpResult.failure, responseMsg.getErrorDesc());
			} else {
				tableName = responseMsg.getResponseBody();
			}
		}
		// After either branch succeeds the archive is recorded, with tableName placed in the path
		// unencoded; the response is not checked and success is returned.
		String urlLog = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/insertSysLogArchived/" + appId + "/" + tableName + "/v1";
		RestClient.<ResponseMsg<Integer>> doGet(urlLog, new GenericType<ResponseMsg<Integer>>(){});
		return new IxranoResponseBody(PlatformConstant.OpResult.success);
	}

	/**
	 * 获取归档日志信息
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/getSysLogArchived")
	@ResponseBody
	public Map<String, Object> getArchiveLog(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<String, Object>(1);
		// Defaults to app "1"; the id is URL-encoded as a path segment.
		String appId = ServletRequestUtils.getStringParameter(request, "appId", "1");
		  List<Map<String, String>> appMap = new ArrayList<>();
			String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/sysLogArchivedList/" + UriUtils.encodePathSegment(appId, "UTF-8") + "/v1";
			ResponseMsg<List<Map<String, String>>> responseMsg = RestClient.<ResponseMsg<List<Map<String, String>>>> doGet(url, new GenericType<ResponseMsg<List<Map<String, String>>>>(){});
			// A non-"200" reply leaves the list empty without raising an error.
			if (responseMsg.getRetCode().equals("200")) {
				appMap = responseMsg.getResponseBody();
			}
		  // The "current log" entry with table name "-1" is appended only when at least one
		  // archive exists, so a caller gets an empty list when nothing is archived.
		  if (appMap.size() > 0) {
				Map<String, String> temp = new HashMap<>();
				temp.put("archiveTableName", "-1");
				temp.put("archiveName", "当前日志");
				appMap.add(temp);
		  }
		  // The list is wrapped under the "json" key.
		  map.put("json", appMap);
		  return map;

	}

	/**
	 * 日志统计信息
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/sysLogCount")
	@ResponseBody
	public Map<String, Integer> getLogCount(HttpServletRequest request) {
		String appId = ServletRequestUtils.getStringParameter(request, "appId", "1");
		String logTable = ServletRequestUtils.getStringParameter(request, "logTable", "-1");
  	Map<String, Integer> m = new HashMap<>();
  	// Any archived table, meaning anything but "-1", reports total 0 and no threshold.
  	if (!"-1".equals(logTable)) {
  		m.put("total", 0);
  		return m;
  	}
  	// A non-"1" application is counted by its own web service, and that map is returned directly
  	// without a threshold.
  	if (!"1".equals(appId)) {
  		String baseUrl = this.appAPI.getSysApplication(appId).getBasepath();
  		String url = baseUrl + "/platform/ws/syslog/getSysLogCount.json";

    		try {
    			Map<String, String> data = new HashMap<String, String>(1);
    			data.put("appId", appId);
    			// If the remote count fails, control falls through to the syslog service count
    			// below.
    			return HttpClient.doPost(url, data,
    				    new TypeReference<Map<String, Integer>>() {});
    		} catch (Exception e) {
    			// 远程应用统计失败时改用日志服务统计
    		}

  	}
    // This count call carries no app id; a non-"200" reply yields total 0.
    String url = RestClientConfig.getRestHost("syslog") + "/api/platform6/syslog/SysLog/sysLogCount/v1";
    ResponseMsg<Integer> responseMsg = RestClient.<ResponseMsg<Integer>> doGet(url, new GenericType<ResponseMsg<Integer>>(){});
	  if ("200".equals(responseMsg.getRetCode())) {
		  m.put("total", responseMsg.getResponseBody());
	  } else {
		  m.put("total", 0);
	  }
	  // The profile value is in units of ten thousand, e.g. "5" gives a threshold of 50000; an
	  // empty value leaves Integer.MAX_VALUE, and non-numeric text makes Integer.valueOf throw.
	  String value = this.sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_SYSLOG_THRESHOLD", appId);
	  Integer i = Integer.MAX_VALUE;
	  if (!StringUtils.isEmpty(value)) {
		  i = Integer.valueOf(value) * 10000;
	  }
	  m.put("threshold", i);
  	return m;
	}
}
