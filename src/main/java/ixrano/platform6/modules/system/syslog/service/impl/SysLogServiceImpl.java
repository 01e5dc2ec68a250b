/*
 * Implements querying, auditing and archiving of system logs. The query paths first register the
 * page request with PageHelper. They then fetch the caller's roles through SysUserRoleAPI and turn
 * them into a set of visible log types with getLogTypeByRole, then call the DAO with that set and
 * a table name; a no_right result returns an empty page at once. Archiving renames the live log
 * table to a timestamped name, recreates an empty table for the detected database, adds a primary
 * key and records success or failure through SysLogUtil. insertSysLogArchived stores a separate
 * catalog row that points at an archive table.
 */
package ixrano.platform6.modules.system.syslog.service.impl;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.syslog.dto.SysLogArchived;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.PojoUtil;
import ixrano.platform6.core.dao.DbUtils;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.mybatis.pagehelper.Page;
import ixrano.platform6.core.mybatis.pagehelper.PageHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.properties.PlatformConstant.LogType;
import ixrano.platform6.core.properties.PlatformConstant.OpResult;
import ixrano.platform6.core.properties.PlatformConstant.OpType;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.modules.system.syslog.dao.SysLogDao;
import ixrano.platform6.modules.system.syslog.service.LogBaseFactory;
import ixrano.platform6.modules.system.syslog.service.SysLogService;
import ixrano.platform6.modules.system.syslog.service.SysLogServiceEvent;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/***
 * 日志实现类
 *
 */
@Service
public class SysLogServiceImpl implements SysLogService {
	/* 日志存储对象 */
	@Autowired(required = true)
    private SysLogDao sysLogDao;

	/** 日志扩展内容存储对象 */
	@Autowired(required = false)
	private List<SysLogServiceEvent> sysLogServiceEvents;

	/**
	 * Source of the role lists that every visibility decision in this class is derived from.
	 */
	@Autowired
	private SysUserRoleAPI sysUserRoleAPI;

	@Override
	public SysLog getSysLogById(String id) {
		return sysLogDao.getSysLogById(id);
	}

	@Override
	public QueryRespBean<SysLog> getPageListForR(String parameter, String loginUserId,
	                                             QueryReqBean<SysLog> queryReqBean, String appId, String logTable, Boolean isExport) {
		try {
			// Registers the requested page before any query runs. The DAO then returns a Page,
			// whose getTotal feeds the audit title below.
			PageHelper.startPage(queryReqBean.getPageParameter());
			List<SysRole> roleList = sysUserRoleAPI.getSysRoleListBySysUserId(loginUserId, appId);
			// 可查看的日志类型
			Map<String, String> logTypeMap = getLogTypeByRole(roleList, null);
			QueryRespBean<SysLog> queryRespBean = new QueryRespBean<SysLog>();
			// Without any visible log type no DAO query is made, and the caller gets an empty Page
			// instead of null.
			if (logTypeMap.containsKey("no_right")) {
				queryRespBean.setResult(new Page<SysLog>());
				return queryRespBean;
			}
			Page<SysLog> result = null;
			// Collects the audit titles for this query. It is only written out when the first page
			// is requested.
			SysLog syslog = new SysLog();
			if("-1".equals(logTable)){
				logTable = "SYS_LOG";
			}
            // An empty condition string lists all rows of the permitted types. Anything else is
            // parsed as a SysLog filter.
            if (StringUtils.isEmpty(parameter)) {
				result = sysLogDao.getSysLogByPage(logTypeMap,logTable);
				if(isExport){
					syslog.setSyslogTitle("导出系统服务端日志");
				} else {
					syslog.setSyslogTitle("查看系统日志");
				}
			} else {
				// 解析查询条件
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The JSON condition is read with date fields in yyyy-MM-dd HH:mm:ss form.
				// Malformed input throws here and is caught by the outer handler.
				SysLog log = JsonHelper.getInstance().readValue(parameter, dateFormat,
						new TypeReference<SysLog>() {
				});
				// The filter is always narrowed to the application in the URL, whatever the JSON
				// held.
				log.setSysApplicationId(appId);
				result = sysLogDao.searchSysLogByPage(log, logTypeMap, logTable);
				if(isExport){
					// Embeds the parsed filter and the total hit count. For example, 37 matches
					// yields a title ending in 【37条记录】.
					syslog.setSyslogTitle("导出系统服务端日志，导出条件【"+ log.toString() +"】,导出结果【"+result.getTotal()+"条记录】");
				} else {
					syslog.setSyslogTitle("查询系统日志，查询条件【"+ log.toString() +"】,查询结果【"+result.getTotal()+"条记录】");
				}
			}
			// 导出与查询日志：第一页时记录一次
			if (queryReqBean.getPageParameter().getPage() == 1) {
				// Paging through results calls this method once per page, so checking for page 1
				// means one browse or export writes one audit entry, not one per page.
				if(isExport){
					syslog.setLogTitle("导出系统服务端日志");
				} else {
					syslog.setLogTitle("查看系统日志信息");
				}
				syslog.setSysApplicationId(appId);
				SysLogUtil.log4Query(syslog);
			}
			queryRespBean.setResult(result);
			return queryRespBean;
		} catch (Exception e) {
			// Any failure, including a JSON parse error or a role lookup error, surfaces as
			// DaoException carrying only the original message.
			throw new DaoException(e.getMessage());
		}
	}

	/**
	 * 专为webservice接口查询日志记录写日志
	 */
	@Override
	public void insertLogForWs(String parameter, QueryReqBean<SysLog> queryReqBean, String appid, Boolean isExport) throws DaoException {
		SysLog syslog = new SysLog();
		// Builds the same titles as getPageListForR, but runs no query. The count comes from the
		// caller's paging request instead of a DAO result.
		if (StringUtils.isEmpty(parameter)) {
			if(isExport){
				syslog.setSyslogTitle("导出系统服务端日志");
			} else {
				syslog.setSyslogTitle("查看系统日志");
			}
		} else {
			// 解析查询条件
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SysLog log = JsonHelper.getInstance().readValue(parameter, dateFormat,
					new TypeReference<SysLog>() {});
			if(isExport){
				syslog.setSyslogTitle("导出系统服务端日志，查询条件【"+ log.toString() +"】,查询结果【"+queryReqBean.getPageParameter().getTotalCount()+"条记录】");
			} else {
				syslog.setSyslogTitle("查询系统日志，查询条件【"+ log.toString() +"】,查询结果【"+queryReqBean.getPageParameter().getTotalCount()+"条记录】");
			}
		}
		// 导出与查询日志：第一页时记录一次
		if (queryReqBean.getPageParameter().getPage() == 1) {
			if(isExport){
				syslog.setLogTitle("导出系统服务端日志信息");
			} else {
				syslog.setLogTitle("查看系统日志信息");
			}
			syslog.setSysApplicationId(appid);
			// Written only for page 1, matching the one-entry-per-query rule of the REST query
			// path.
			SysLogUtil.log4Query(syslog);
		}
	}
	/**
	 * Same role filtering and table defaulting as getPageListForR. It writes no audit entry and
	 * does not attach appid to the parsed filter.
	 */
	@Override
	public QueryRespBean<SysLog> getPageListForW(String parameter, QueryReqBean<SysLog> queryReqBean, String userId,
	                                             String logTable,String appid) throws DaoException {
		PageHelper.startPage(queryReqBean.getPageParameter());
		Page<SysLog> result = null;
		List<SysRole> roleList = sysUserRoleAPI.getSysRoleListBySysUserId(userId, appid);
		// 可查看的日志类型
		Map<String, String> logTypeMap = getLogTypeByRole(roleList, null);
		QueryRespBean<SysLog> queryRespBean = new QueryRespBean<SysLog>();
		if (logTypeMap.containsKey("no_right")) {
			queryRespBean.setResult(new Page<SysLog>());
			return queryRespBean;
		}
		if("-1".equals(logTable)){
			logTable = "SYS_LOG";
		}
		if (StringUtils.isEmpty(parameter)) {
			result = sysLogDao.getSysLogByPage(logTypeMap,logTable);
		} else {
			// 解析查询条件
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SysLog log = JsonHelper.getInstance().readValue(parameter, dateFormat,
					new TypeReference<SysLog>() {});
			result = sysLogDao.searchSysLogByPage(log, logTypeMap, logTable);
		}
		queryRespBean.setResult(result);
		return queryRespBean;
	}
	/**
	 * 通过登录用户ID查询用户所有角色的日志类型
	 */
	@Override
	public Map<String, String> getLogTypeByLoginUserId(String loginUserId) {
		// Uses the role lookup without an application id, so roles are gathered across
		// applications.
		List<SysRole> roleList = sysUserRoleAPI.getSysRoleListBySysUserId(loginUserId);
		Map<String, String> logTypeMap = getLogTypeByRole(roleList, null);
		return logTypeMap;
	}


	/**
	 * 返回传入的日志类型，或根据用户角色集合得出可查看的日志类型，如果没有则给no_right
	 */
	private Map<String, String> getLogTypeByRole(List<SysRole> roleList, String syslogType) {
		// HashMap keys give set semantics: a type granted by several roles appears once.
		Map<String, String> logTypeMap = new HashMap<String, String>();
		// An explicit type wins over roles; the string "null" counts as absent. Every call in this
		// class passes null, so the role path is always taken.
		if (syslogType != null && !syslogType.equals("null") && !syslogType.equals("")) {
			logTypeMap.put(syslogType,syslogType);
		} else {
			if (roleList == null || roleList.size() == 0) {
				logTypeMap.put("no_right", null);
				return logTypeMap;
			}
			// Grants are unioned across roles. For example, system_manager plus safety_manager
			// gives module_operate, system_manage and safety_audit. Roles matching none of the
			// four fixed codes add nothing.
			for (SysRole role : roleList) {
				// 平台管理员
				if (role.getRoleCode().equals(PlatformConstant.FixedRole.platform_manager.getCode())) {
					logTypeMap.put(LogType.module_operate.name(), LogType.module_operate.name());
					logTypeMap.put(LogType.safety_audit.name(),LogType.safety_audit.name());
					logTypeMap.put(LogType.safety_manage.name(),LogType.safety_manage.name());
					logTypeMap.put(LogType.system_manage.name(),LogType.system_manage.name());
				}
				// 系统管理员
				else if (role.getRoleCode().equals(PlatformConstant.FixedRole.system_manager.getCode())) {
					logTypeMap.put(LogType.module_operate.name(), LogType.module_operate.name());
				}
				// 安全管理员
				else if (role.getRoleCode().equals(PlatformConstant.FixedRole.safety_manager.getCode())) {
					logTypeMap.put(LogType.system_manage.name(),LogType.system_manage.name());
					logTypeMap.put(LogType.safety_audit.name(),LogType.safety_audit.name());
				}
				// 安全审计员
				else if (role.getRoleCode().equals(PlatformConstant.FixedRole.safety_auditor.getCode())) {
					logTypeMap.put(LogType.safety_manage.name(),LogType.safety_manage.name());
					logTypeMap.put(LogType.system_manage.name(),LogType.system_manage.name());
				}
			}
			// If no role matched, the map carries the marker key no_right with a null value;
			// callers check that key rather than testing for an empty map.
			if (logTypeMap.size() == 0) {
				logTypeMap.put("no_right", null);
			}
		}
		return logTypeMap;
	}

	/**
	 * Saves the record directly, with no role check and no audit entry.
	 */
	@Override
    public void priInsert(SysLog sysLog) {
		sysLogDao.saveSysLog(sysLog);
	}

	@Override
    public Collection<Map<String, String>> getLogCodeNameMap(List<SysRole> roleList) {
		// Each element is a two-entry map, logCode and logName, ready for a selection list. No
		// roles gives an empty list, not null.
		Collection<Map<String, String>> levelCodeValueMaps = new ArrayList<Map<String, String>>();
		// 无角色时
		if (roleList == null || roleList.size() <= 0) {
			return levelCodeValueMaps;
		}
		for (SysRole sysRole : roleList) {
			// 平台管理员
			if (PlatformConstant.FixedRole.platform_manager.getCode().equals(sysRole.getRoleCode())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("logCode", PlatformConstant.LogType.module_operate.name());
				map.put("logName", "业务操作");
				levelCodeValueMaps.add(map);
				Map<String, String> mapSystem = new HashMap<String, String>();
				mapSystem.put("logCode", PlatformConstant.LogType.system_manage.name());
				mapSystem.put("logName", "系统管理");
				levelCodeValueMaps.add(mapSystem);
				Map<String, String> mapAudit = new HashMap<String, String>();
				mapAudit.put("logCode", PlatformConstant.LogType.safety_audit.name());
				mapAudit.put("logName", "安全审计");
				levelCodeValueMaps.add(mapAudit);
				Map<String, String> mapSafety = new HashMap<String, String>();
				mapSafety.put("logCode", PlatformConstant.LogType.safety_manage.name());
				mapSafety.put("logName", "安全管理");
				levelCodeValueMaps.add(mapSafety);
				// A platform manager already covers all four types, so the loop stops. Entries
				// added for roles earlier in the list stay, so the same code can appear twice.
				break;
			}
			// 系统管理员
			else if (PlatformConstant.FixedRole.system_manager.getCode().equals(sysRole.getRoleCode())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("logCode", PlatformConstant.LogType.module_operate.name());
				map.put("logName", "业务操作");
				levelCodeValueMaps.add(map);
			}
			// 安全管理员
			else if (PlatformConstant.FixedRole.safety_manager.getCode().equals(sysRole.getRoleCode())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("logCode", PlatformConstant.LogType.safety_manage.name());
				map.put("logName", "安全管理");
				levelCodeValueMaps.add(map);
				Map<String, String> mapOther = new HashMap<String, String>();
				mapOther.put("logCode", PlatformConstant.LogType.system_manage.name());
				mapOther.put("logName", "系统管理");
				levelCodeValueMaps.add(mapOther);
			}
			// 安全审计员
			else if (PlatformConstant.FixedRole.safety_auditor.getCode().equals(sysRole.getRoleCode())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("logCode", PlatformConstant.LogType.safety_audit.name());
				map.put("logName", "安全审计");
				levelCodeValueMaps.add(map);
			}
		}
		return levelCodeValueMaps;
	}

	/**
	 * 更新日志表名
	 */
	private String updateSysLogName(String appId) {
		// 获取当前时间戳
		long now = System.currentTimeMillis();
		// 更改表名
		sysLogDao.updateSysLogName("SYS_LOG_" + now);
		// 创建表
		if (DbUtils.isOracle()) {
			// The replacement SYS_LOG table is created with DDL for the detected database. This
			// runs after the rename has freed the name.
			sysLogDao.createSysLogForOracle();
		} else if (DbUtils.isMySql()) {
			sysLogDao.createSysLogForMysql();
		}
		// 表主键
		sysLogDao.inSysLogPK("PK_LOG" + now);
		// The same timestamp names both the table and its key. For example, now = 1234567890123
		// gives SYS_LOG_1234567890123 and PK_LOG1234567890123.
		return "SYS_LOG_" + now;
	}

	@Override
	public int insertSysLogArchived(String appId, String content) {
		// One clock reading feeds both the stored archive date and the readable archive name, so
		// the two always agree.
		long now = System.currentTimeMillis();
		SysLogArchived sysLogArchived = new SysLogArchived();
		Date archiveDate = new Date(now);
		sysLogArchived.setId(ComUtil.getId());
		sysLogArchived.setArchiveDate(archiveDate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Builds the display name from the archive date formatted as yyyy-MM-dd HH:mm:ss inside
		// 日志归档【…】.
		sysLogArchived.setArchiveName("日志归档【"+sdf.format(archiveDate)+"】");
		sysLogArchived.setArchiveTableName(content);
		sysLogArchived.setSysAppId(appId);
		PojoUtil.setSysProperties(sysLogArchived, OpType.insert);
		return sysLogDao.saveSysLogArchived(sysLogArchived);
	}

	@Override
	public String createArchiveLog(String appId) {
		// name is only returned after a complete archive. On any failure a DaoException is thrown
		// instead, wrapping the cause.
		String name = "";
		try {
			// 归档并记录本次操作日志
			name = updateSysLogName(appId);
			// Success is logged only after the rename, the create and the key steps all finish. A
			// failure in any of them is logged as a failure and rethrown.
			SysLogUtil.log("创建日志归档", "日志归档", OpType.insert, OpResult.success, LogBaseFactory.getLogBase());
		} catch (Exception e) {
			SysLogUtil.log("创建日志归档", "归档日志", OpType.insert, OpResult.failure, LogBaseFactory.getLogBase());
			throw new DaoException("创建归档失败", e);
		}
		return name;
	}

	@Override
	public String createArchiveLogWS(String appId, String userName, String userId, String ip) {
		// Same steps as createArchiveLog, but the audit entry uses the identity and IP given by
		// the caller, not LogBaseFactory.getLogBase().
		LogBase logBase = new LogBase(appId,userId,userName,ip);
		String name = "";
		try {
			// 归档并记录本次操作日志
			name = updateSysLogName(appId);
			SysLogUtil.log("创建日志归档", "日志归档", OpType.insert, OpResult.success, logBase);
		} catch (Exception e) {
			SysLogUtil.log("创建日志归档", "归档日志", OpType.insert, OpResult.failure, logBase);
			throw new DaoException("创建归档失败", e);
		}
		return name;
	}

	/**
	 * Pure delegation. Filtering by application happens in the DAO query.
	 */
	@Override
	public List<Map<String, String>> getArchiveList(String appId) {
		return sysLogDao.getArchiveList(appId);
	}

	/**
	 * Delegates straight to the DAO; no role filter applies, unlike the paged queries.
	 */
	@Override
    public Integer sysLogCount() {
	    return sysLogDao.sysLogCount();
    }
}
