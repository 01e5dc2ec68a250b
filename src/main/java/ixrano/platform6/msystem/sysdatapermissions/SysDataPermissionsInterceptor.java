/*
 * Adds row-level data-permission filters to MyBatis SELECT queries before they run. For each
 * intercepted query it first drops out for requests without a session id and for skipped mappers,
 * then sorts the mapper into one of four paths: eform dynamic SQL, dictionary SQL, platform select
 * SQL, or ordinary custom mappers. It asks SysDataPermissionAPI for the rules that apply to the
 * current user on that path. When rules come back, one of three splicing methods rewrites the SQL
 * and swaps a new MappedStatement into the invocation before it proceeds. A log DTO is built only
 * when the PLATFORM_V6_DATA_PERMISSION_LOG profile is "true", and it is saved in the finally block
 * with timing and any stack trace.
 */
package ixrano.platform6.msystem.sysdatapermissions;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysdatapermissions.api.SysDataPermissionAPI;
import ixrano.platform6.api.sysdatapermissions.api.SysDataPermissionsLogAPI;
import ixrano.platform6.api.sysdatapermissions.sysdatapermissionslog.dto.SysDataPermissionsLogDTO;
import ixrano.platform6.api.sysdatapermissions.utils.JsqlparserUtil;
import ixrano.platform6.api.sysdatapermissions.utils.MybatisUtil;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.filter.session.RedisSessionService;
import ixrano.platform6.core.mybatis.pagehelper.BoundStaticSqlSource;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.spring.SpringFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Only the four-argument Executor.query overload is wrapped; calls to other Executor methods pass
 * through Plugin.wrap untouched.
 */
@Intercepts(value = { @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class })})
public class SysDataPermissionsInterceptor implements Interceptor{
	// Mapper resource file names, matched exactly against what MybatisUtil.getMapperName returns,
	// that pick the handling path in intercept.
	private static final String EFORM_MAPPER = "ViewMapper.xml";
	private static final String PLATFORM_SELECT_MAPPER = "SysDefineSelectMapper.xml";
	private static final String EFORM_DICTIONARY_MAPPER = "DictionaryMapper.xml";
	private static final String EFORM_VIEW_INFO_MAPPER = "EformViewInfoMapper.xml";

	// Static beans shared by every instance and thread, looked up lazily through SpringFactory on
	// first use rather than injected.
	private static SysDataPermissionAPI sysDataPermissionAPI;
	private static SysDataPermissionsLogAPI sysDataPermissionsLogAPI;
	private static SysProfileAPI sysProfileAPI;

	// Carries a select code from a searchSysDefineSelectByCode query to a later selectBySql query
	// on the same thread; it is removed only on the branch that actually rewrites the SQL.
	private static final ThreadLocal<String> SQL_CODE_THREAD_LOCAL = new ThreadLocal<String>();

	@Override
	public Object intercept(Invocation invocation) throws Exception {
		SysDataPermissionsLogDTO sysDataPermissionsLogDTO = null;
		// Boxed start time; insertLog subtracts it after proceed has finished, so the logged
		// duration includes the query itself.
		Long startTime = System.currentTimeMillis();
		String loginUserId = "";
		String mapperName = "";
		String methodName = "";
		String tableName = "";
		String errorMsg = "";
		String selectId = "";
		String viewCode = "";
		try {

			String cookeMid = ContextCommonHolder.getCookeMid();
			// Requests with no session id, such as background work, run the query unchanged.
			if(!StringUtils.hasLength(cookeMid)) {
				return invocation.proceed();
			}

			final Object[] invocationArgs = invocation.getArgs();
			final MappedStatement ms = (MappedStatement) invocationArgs[0];

			mapperName = MybatisUtil.getMapperName(ms.getResource());
			if(isPlatformMapper(ms,mapperName)) { //平台信息查询  SELECT * FROM SYS_* 只要是平台就不加 数据权限
				return invocation.proceed();
			}
			//type 0: mybatis执行自定义代码, 1: Eform执行动态sql 2: 执行平台提供sql
			int type = 0;

			List<Map<String,String>> formulaList = null;
			Map<String,String> paramMap =  new HashMap<>();
			Map<String, Object> sessionMap = RedisSessionService.getInstance().getSessionById(cookeMid);
			loginUserId = ObjectUtils.getDisplayString(sessionMap.get("userId"));

			String sqlid = ms.getId();
			// For an id like "a.b.OrderMapper.list" this yields "list"; an id without a dot yields
			// the whole id.
			methodName = sqlid.substring(sqlid.lastIndexOf(".") + 1); //mapper.method

			// Eform path: it only applies when the parameter map holds both "tableName" and a
			// non-null "bean" map with "viewCode". Otherwise formulaList stays null and the query
			// runs unchanged.
			if(EFORM_MAPPER.equals(mapperName)) { //eform动态sql

				Map<String,Object> eformParams = (Map<String,Object>)invocation.getArgs()[1]; // 动态 sql参数 通过key-value的形式

				if(eformParams.containsKey("tableName") && eformParams.containsKey("bean")) {
					Object eformParamMapBeanObj = eformParams.get("bean");

					if(null != eformParamMapBeanObj) {
						Map<String,Object> eformParamsBean = (Map<String,Object>)eformParams.get("bean");

						if(eformParamsBean.containsKey("viewCode")) {
							tableName = ObjectUtils.getDisplayString(eformParams.get("tableName"));
							viewCode = ObjectUtils.getDisplayString(eformParamsBean.get("viewCode"));

							formulaList = checkEform(viewCode, tableName, loginUserId);
							if(CollectionUtils.isEmpty(formulaList)) {
								return invocation.proceed();
							} else {
								type = 1;
							}
						}
					}
				}
			} else if(EFORM_DICTIONARY_MAPPER.equals(mapperName)) { //字典sql
				// The dictionary path casts the second argument and its "bean" entry to maps;
				// rules are looked up by the bean's "code", and its "sql" is passed on for
				// splicing.
				Map<String,Object> params = (Map<String,Object>)invocation.getArgs()[1]; // 动态 sql参数 通过key-value的形式
				if(params.containsKey("bean")) {
					Map<String,Object> paramBean = (Map<String,Object>)params.get("bean");
					if(paramBean.containsKey("sql") && paramBean.containsKey("code")) {
						String sql = ObjectUtils.getDisplayString(paramBean.get("sql"));
						String sqlCode = ObjectUtils.getDisplayString(paramBean.get("code"));
						formulaList = checkDataDictionary(sqlCode, loginUserId);
						if(CollectionUtils.isEmpty(formulaList)) {
							return invocation.proceed();
						} else {
							paramMap.put("sql", sql);
							selectId = sqlCode;
							type = 2;
						}
					}
				}
			} else if(PLATFORM_SELECT_MAPPER.equals(mapperName)) {
				// The first of two queries: it records the select code for the following
				// selectBySql on this thread and never filters this lookup itself.
				if("searchSysDefineSelectByCode".equals(methodName)) {
					String selectCode = ObjectUtils.getDisplayString(invocation.getArgs()[1]);
					SQL_CODE_THREAD_LOCAL.set(selectCode);
					return invocation.proceed();
				} else if("selectBySql".equals(methodName)) {
					// Reads the code stored by an earlier searchSysDefineSelectByCode; if none was
					// stored on this thread, null is passed to the rule check.
					String sqlCode = SQL_CODE_THREAD_LOCAL.get();
					formulaList = checkPlatformSelect(sqlCode, loginUserId);
					if(CollectionUtils.isEmpty(formulaList)) {
						return invocation.proceed();
					} else {
						SQL_CODE_THREAD_LOCAL.remove();
						Map<String,Object> params = (Map<String,Object>)invocation.getArgs()[1];
						paramMap.put("sql", ObjectUtils.getDisplayString(params.get("sql")));
						selectId = sqlCode;
						type = 2;
					}
				}

			} else if(EFORM_VIEW_INFO_MAPPER.equals(mapperName)) {
				//不做处理

			} else { //自定义代码
				// Custom mappers are checked by mapper and method first. The first rule's
				// "tableName" becomes the table for type 0 splicing.
				formulaList = checkMapper(mapperName, methodName, loginUserId);

				if(!CollectionUtils.isEmpty(formulaList)) { // mapper 是 需要限制的
					tableName = formulaList.get(0).get("tableName");
				} else {
					// Fallback when no mapper rule exists: a map parameter carrying non-null "sql"
					// and "code" is treated as a custom select and handled like the platform path
					// (type 2).
					Object[] args = invocation.getArgs();
					if (args != null && args.length >= 2 && args[1] instanceof Map) {
						Map<String, Object> params = (Map<String, Object>) invocation.getArgs()[1]; // 动态 sql参数 通过key-value的形式
						if (params.containsKey("sql") && params.containsKey("code")) {
							Object sqlObj = params.get("sql");
							Object codeObj = params.get("code");
							if (null != sqlObj && null != codeObj) {
								formulaList = checkCustomSelect(mapperName, methodName, ObjectUtils.getDisplayString(codeObj), loginUserId);
								if (CollectionUtils.isEmpty(formulaList)) {
									return invocation.proceed();
								} else {
									paramMap.put("sql", ObjectUtils.getDisplayString(sqlObj));
									selectId = ObjectUtils.getDisplayString(codeObj);
									type = 2;
								}
							}
						}
					}
				}
			}

			// Reached with an empty or null formulaList when no branch found rules, in which case
			// the query proceeds unchanged. The login user, department and org ids are handed to
			// the splicing API as substitution values.
			if(!CollectionUtils.isEmpty(formulaList)) {
				paramMap.put("loginUserId", loginUserId);
				paramMap.put("loginDeptId", ObjectUtils.getDisplayString(sessionMap.get("deptId")));
				paramMap.put("loginOrgId", ObjectUtils.getDisplayString(sessionMap.get("CURRENT_ORG_IDENTITY")));
				paramMap.put("tableName", tableName);
				// Splicing replaces invocationArgs[0], so the proceed below runs the filtered
				// statement.
				sysDataPermissionsLogDTO = getLogDTO(type, invocation, ms, paramMap, formulaList);
			}
			return invocation.proceed();
		} catch(Exception e) {
			// The stack trace is captured as text so the finally block can log it; the exception
			// is rethrown unchanged.
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw)); //将出错的栈信息输出到printWriter中
			errorMsg = sw.toString();
			throw e;
		} finally {
			// A log row is written only if splicing produced a DTO, meaning rules applied and
			// logging is enabled. It is still written when the query itself throws.
			if(null != sysDataPermissionsLogDTO) {
				insertLog(sysDataPermissionsLogDTO, startTime, loginUserId, mapperName, methodName, tableName, errorMsg, selectId, viewCode);
			}
		}
	}

	// Returns true when the query must not be filtered. For example, any non-SELECT command gives
	// true, "SysUserMapper.xml" gives true, "SysDefineSelectMapper.xml" gives false, and
	// "OrderMapper.xml" gives false.
	private boolean isPlatformMapper(MappedStatement ms, String mapperName) {
		boolean platformMapper = false;
		if(!"SELECT".equals(ms.getSqlCommandType().name().toUpperCase())) {
			return true;
		}

		if(mapperName.startsWith("Bpm") || mapperName.startsWith("Auth") || mapperName.startsWith("Menu")) {
			platformMapper = true;
		}
		if(mapperName.startsWith("Sys") && !PLATFORM_SELECT_MAPPER.equals(mapperName)) {
			platformMapper = true;
		}
		return platformMapper;
	}

	// Dispatches on the type chosen in intercept: 0 splices the mapper SQL, 1 rewrites eform
	// criteria then splices, and 2 splices a raw SQL string taken from paramMap. Any other value
	// returns null.
	private SysDataPermissionsLogDTO getLogDTO(int type, Invocation invocation, MappedStatement mappedStatement, Map<String,String> paramMap, List<Map<String,String>> formulaList) {
		SysDataPermissionsLogDTO sysDataPermissionsLogDTO = null;
		if(type== 0) {
			sysDataPermissionsLogDTO = splicingSql(invocation, mappedStatement, paramMap, formulaList);
		} else if(type==1) {
			sysDataPermissionsLogDTO = splicingEformSql(invocation, mappedStatement, paramMap, formulaList);
		} else if(type==2) {
			sysDataPermissionsLogDTO = splicingPlatformSelectSql(invocation, mappedStatement, paramMap, formulaList);
		}
		return sysDataPermissionsLogDTO;
	}

	private void insertLog(SysDataPermissionsLogDTO sysDataPermissionsLogDTO,Long startTime, String loginUserId
			, String mapperName, String methodName, String tableName, String errorMsg, String selectId, String viewCode) {
		sysDataPermissionsLogDTO.setTimeConsuming((System.currentTimeMillis() - startTime));
		sysDataPermissionsLogDTO.setExecutor(loginUserId);
		sysDataPermissionsLogDTO.setMapperName(mapperName);
		sysDataPermissionsLogDTO.setMethod(methodName);
		sysDataPermissionsLogDTO.setExceptionMsg(errorMsg);
		// When a select or dictionary code was set, it is stored in the table-name column in place
		// of the table.
		if(StringUtils.hasLength(selectId)) {
			sysDataPermissionsLogDTO.setTableName(selectId);
		} else {
			sysDataPermissionsLogDTO.setTableName(tableName);
		}
		if(null == sysDataPermissionsLogAPI) {
			sysDataPermissionsLogAPI = SpringFactory.getBean(SysDataPermissionsLogAPI.class);
		}
		sysDataPermissionsLogAPI.insertDataPermissionsLog(sysDataPermissionsLogDTO);
	}

	// The check methods are the first users of sysDataPermissionAPI on every path. The splicing
	// methods rely on that and call the field without resolving it again.
	private List<Map<String, String>> checkMapper(String mapperName, String methodName, String userId) {
		if(null == sysDataPermissionAPI) {
			sysDataPermissionAPI = SpringFactory.getBean(SysDataPermissionAPI.class);
		}
		return sysDataPermissionAPI.checkMapper(mapperName, methodName, userId);
	}

	private List<Map<String, String>> checkEform(String viewCode, String tableName, String userId) {
		if(null == sysDataPermissionAPI) {
			sysDataPermissionAPI = SpringFactory.getBean(SysDataPermissionAPI.class);
		}
		return sysDataPermissionAPI.checkEform(viewCode, tableName, userId);
	}

	private List<Map<String, String>> checkCustomSelect(String mapperName, String methodName,String code, String loginUserId) {
		if(null == sysDataPermissionAPI) {
			sysDataPermissionAPI = SpringFactory.getBean(SysDataPermissionAPI.class);
		}
		return sysDataPermissionAPI.checkCustomSelect(mapperName, methodName, code, loginUserId);
	}

	private List<Map<String, String>> checkDataDictionary(String code, String loginUserId) {
		if(null == sysDataPermissionAPI) {
			sysDataPermissionAPI = SpringFactory.getBean(SysDataPermissionAPI.class);
		}
		return sysDataPermissionAPI.checkDataDictionary(code, loginUserId);
	}

	private List<Map<String, String>> checkPlatformSelect(String code, String userId) {
		if(null == sysDataPermissionAPI) {
			sysDataPermissionAPI = SpringFactory.getBean(SysDataPermissionAPI.class);
		}
		return sysDataPermissionAPI.checkPlatformSelect(code, userId);
	}

    // Type 2: the rewritten SQL comes from the "sql" string in paramMap, not from the mapped
    // statement's own SQL. The BoundSql is still built so its parameter mappings and values carry
    // over to the new static source.
    private SysDataPermissionsLogDTO splicingPlatformSelectSql(Invocation invocation, MappedStatement mappedStatement, Map<String, String> paramMap, List<Map<String, String>> formulaList) {
		SysDataPermissionsLogDTO sysDataPermissionsLogDTO = null;
		try {
			final Configuration configuration = mappedStatement.getConfiguration();
			final Object parameter = invocation.getArgs()[1];

			BoundSql boundSql = mappedStatement.getBoundSql(parameter);

			if(null == sysProfileAPI) {
				sysProfileAPI = SpringFactory.getBean(SysProfileAPI.class);
			}
			// Profile value is read per application; only the exact string "true" turns on
			// before/after SQL capture.
			String isOpenLog = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_DATA_PERMISSION_LOG", SessionHelper.getApplicationId());
			if("true".equals(isOpenLog)) {
				sysDataPermissionsLogDTO = new SysDataPermissionsLogDTO();
				sysDataPermissionsLogDTO.setBeforeSql(paramMap.get("sql"));
			}
			String newSql = sysDataPermissionAPI.splicingSelectSql(paramMap, formulaList);
			if("true".equals(isOpenLog)) {
				sysDataPermissionsLogDTO.setAfterSql(newSql);
			}
			invocation.getArgs()[0] = MybatisUtil.getNewMappedStatement(mappedStatement,  new BoundStaticSqlSource(configuration, newSql, boundSql.getParameterMappings(), parameter, boundSql));
		} catch(Exception e) {
			// Any failure while splicing is wrapped as IllegalStateException, which intercept then
			// records and rethrows.
			throw new IllegalStateException(e);
		}
		return sysDataPermissionsLogDTO;
	}

    // Type 1: eform SQL is dynamic, so the filter is first pushed into the "queryCriteria"
    // parameter and the SQL is then spliced again using the rules.
    private SysDataPermissionsLogDTO splicingEformSql(Invocation invocation, MappedStatement mappedStatement, Map<String, String> parameterMap, List<Map<String, String>> formulaList) {
		SysDataPermissionsLogDTO sysDataPermissionsLogDTO = null;
		if (invocation.getArgs().length > 1) {
			try {
				Configuration configuration = mappedStatement.getConfiguration();
				final Object parameter = invocation.getArgs()[1];
				BoundSql boundSql = mappedStatement.getBoundSql(parameter);

				String sql = boundSql.getSql();
				// The SQL is rendered with parameter values filled in so that JsqlparserUtil can
				// parse the full statement.
				String oldSql = MybatisUtil.getSql(configuration, boundSql, mappedStatement.getId(), sql);

				// 动态sql， 只能查找sql 并修改 queryCriteria的数据
				if(parameter instanceof Map) {
					Map<String,Object> map = (Map<String,Object>)parameter;
					String newQueryCriteria = JsqlparserUtil.splicingEformSql(oldSql, parameterMap.get("tableName"));
					// This mutates the caller's parameter map, so the new criteria remain in it
					// after the query.
					map.put("queryCriteria", newQueryCriteria);
					// 更新sql
					boundSql = mappedStatement.getBoundSql(parameter);
					sql = boundSql.getSql();
				}

				if(null == sysProfileAPI) {
					sysProfileAPI = SpringFactory.getBean(SysProfileAPI.class);
				}
				String isOpenLog = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_DATA_PERMISSION_LOG", SessionHelper.getApplicationId());

				if("true".equals(isOpenLog)) {
					sysDataPermissionsLogDTO = new SysDataPermissionsLogDTO();
					sysDataPermissionsLogDTO.setBeforeSql(oldSql);
				}

				String newSql = sysDataPermissionAPI.splicingSql(sql, parameterMap, formulaList);
				if("true".equals(isOpenLog)) {
					sysDataPermissionsLogDTO.setAfterSql(newSql);
				}

				invocation.getArgs()[0] = MybatisUtil.getNewMappedStatement(mappedStatement, new BoundStaticSqlSource(configuration, newSql, boundSql.getParameterMappings(), parameter, boundSql));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sysDataPermissionsLogDTO;
	}

	// Type 0: splices rules into the mapper's own SQL, keeping its parameter mappings so the
	// placeholders still bind.
	private SysDataPermissionsLogDTO splicingSql(Invocation invocation, MappedStatement mappedStatement, Map<String, String> parameterMap, List<Map<String, String>> formulaList) {
		SysDataPermissionsLogDTO sysDataPermissionsLogDTO = null;
		if (invocation.getArgs().length > 1) {
			try {

				final Object parameter = invocation.getArgs()[1];

				// 将 BeanDTO 参数中 bpmType 为 my 的改为 all
				if(parameter instanceof Map) {
					Map<String,Object> map = (Map<String,Object>)parameter;
					Set<Map.Entry<String, Object>> paramEntries = map.entrySet();
					// Every BeanDTO value in a map parameter whose bpmType is "my" is changed in
					// place to "all" before the SQL is bound.
					for(Map.Entry paramEntry: paramEntries) {
						Object paramValue = paramEntry.getValue();
						if(paramValue instanceof  BeanDTO) {
							try {
								// BeanDTO 没有 bpmType 属性时 BeanUtils 抛出 NoSuchMethodException，忽略即可
								if(null != BeanUtils.getProperty(paramValue, "bpmType") && "my".equals(BeanUtils.getProperty(paramValue, "bpmType"))) {
									BeanUtils.setProperty(paramValue, "bpmType", "all");
								}
							} catch (NoSuchMethodException e) {

							}
						}
					}
				}

				// Binding happens after the bpmType change so the generated SQL sees the updated
				// value.
				Configuration configuration = mappedStatement.getConfiguration();
				BoundSql boundSql = mappedStatement.getBoundSql(parameter);
				String sql = boundSql.getSql();

				if(null == sysProfileAPI) {
					sysProfileAPI = SpringFactory.getBean(SysProfileAPI.class);
				}
				String isOpenLog = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_DATA_PERMISSION_LOG", SessionHelper.getApplicationId());

				if("true".equals(isOpenLog)) {
					sysDataPermissionsLogDTO = new SysDataPermissionsLogDTO();
					// Before and after SQL are logged with parameter values filled in, while
					// newSql itself keeps its placeholders for execution.
					sysDataPermissionsLogDTO.setBeforeSql(MybatisUtil.getSql(configuration, boundSql, mappedStatement.getId(), sql));
				}

				String newSql = sysDataPermissionAPI.splicingSql(sql, parameterMap, formulaList);

				if("true".equals(isOpenLog)) {
					sysDataPermissionsLogDTO.setAfterSql(MybatisUtil.getSql(configuration, boundSql, mappedStatement.getId(), newSql));
				}

				invocation.getArgs()[0] = MybatisUtil.getNewMappedStatement(mappedStatement, new BoundStaticSqlSource(configuration, newSql, boundSql.getParameterMappings(), parameter, boundSql));

			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return sysDataPermissionsLogDTO;
	}

	@Override
	public Object plugin(Object target) {
		// Standard MyBatis wrapping: a proxy is built only for targets whose type matches the
		// @Intercepts signature.
		return Plugin.wrap(target, this);
	}
	@Override
	public void setProperties(Properties properties) {}
}
