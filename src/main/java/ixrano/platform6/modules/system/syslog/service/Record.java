/*
 * Base class for building system log entries: recordLog hands off to the subclass's
 * doBuilderSysLog, and the protected helpers here do the shared work. getLogContent picks from
 * optype whether an old object is compared, getLogRecord walks the fields marked with LogField,
 * reads each value reflectively and resolves lookup, user, dept, position and role ids into names
 * through the platform APIs, and createLogContent joins those records into one readable sentence.
 * enhanceSysLog then stamps the entry with ids, times, user, IP and result taken from logBase.
 * optype, opresult and logBase are per-instance state that must be set, through the constructor or
 * setters, before these helpers run.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.syslog.dto.SysLogRecord;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysPositionTl;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.annotation.AnnotationUtil;
import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.IAppId;
import ixrano.platform6.core.properties.PlatformConstant.OpResult;
import ixrano.platform6.core.properties.PlatformConstant.OpType;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.spring.SpringFactory;

import com.google.common.base.Objects;
import com.google.common.base.Splitter;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public abstract class Record implements IRecordLog{

    /**
     * Version number written to every entry by enhanceSysLog.
     */
    private static final long LONG_ZERO = 0L;
    /**
     * Pattern for one label/value pair, {0} the field's display name and {1} its value; it ends
     * with a one-character full-width separator that createLogContent strips from the last pair
     * with deleteCharAt.
     */
    private static final String EXPLICIT_FMT = "{0}为【{1}】，";
    /**
     * Pattern for one changed field, {0} the name, {1} the old and {2} the new value, ending with
     * the same one-character separator.
     */
    private static final String UPDATE_FMT = "{0}由【{1}】修改为【{2}】，";
    /**
     * Written to syslogIsGd on every entry built by enhanceSysLog.
     */
    private static final String ZERO = "0";
    /**
     * Decides which records getLogContent builds and the wording createLogContent picks, and is
     * copied into the entry by enhanceSysLog.
     */
    private OpType optype;
    private OpResult opresult;
    /**
     * Request context supplying app id, IP, user and org identity; enhanceSysLog may write an app
     * id back into it.
     */
    private LogBase logBase;
    /**
     * Service beans are fetched once, when the class is initialized, and shared by every instance
     * and subclass.
     */
    private static SysLookupAPI sysLookupAPI = SpringFactory.getBean(SysLookupAPI.class);
    private static SysUserAPI sysUserAPI = SpringFactory.getBean(SysUserAPI.class);
    private static SysDeptAPI sysDeptAPI = SpringFactory.getBean(SysDeptAPI.class);
    private static SysPositionAPI sysPositionAPI = SpringFactory.getBean(SysPositionAPI.class);
    private static SysRoleAPI sysRoleAPI = SpringFactory.getBean(SysRoleAPI.class);
    private static SysApplicationAPI sysApplicationAPI = SpringFactory.getBean(SysApplicationAPI.class);
    /**
     * Kept for subclasses and callers; nothing in this class reads it.
     */
    private String formId = "";

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public OpType getOptype() {
        return optype;
    }

    public void setOptype(OpType optype) {
        this.optype = optype;
    }

    public OpResult getOpresult() {
        return opresult;
    }

    public void setOpresult(OpResult opresult) {
        this.opresult = opresult;
    }

    public LogBase getLogBase() {
        return logBase;
    }

    public void setLogBase(LogBase logBase) {
        this.logBase = logBase;
    }


    /**
     * Leaves optype, opresult and logBase null, so the setters must fill them before getLogContent
     * or enhanceSysLog runs.
     */
    public Record(){

    }
    public Record(final OpType optype, final OpResult opresult, final LogBase logbase) {
        this.optype = optype;
        this.opresult = opresult;
        this.logBase = logbase;
    }
    /**
     * 记录日志
     */
    @Override
    public final SysLog recordLog() {
        // Final so every subclass is entered the same way; the actual building is left to
        // doBuilderSysLog.
        return doBuilderSysLog();
    }
    // 真正的记录日志
    public abstract SysLog doBuilderSysLog();

    /**
     * @param lrs 日志字段记录
     * @param type 操作类型
     * @return 例：修改【A】的数据：所属机构由【郑州】修改为【河南】，国家/地区由【中国】修改为【美国】.
     * 		 新增XX的数据：必填为”否”，安全等级为”是” .
     *       删除【A】的数据。
     */
    protected String createLogContent(final List<SysLogRecord> lrs, final OpType type) {
        // Stays false unless some text was produced, so a list with nothing to report returns an
        // empty string instead of a bare verb.
        boolean hasContent = false;

        if (lrs == null || lrs.size() <= 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        // Matching relies on enum constant names exactly equal to these lower-case strings; a null
        // type fails here, after the empty-list check. Update gets its verb later and only when
        // explicit fields exist, and other types get no verb.
        if(type.name().equals("select")){
        	sb.append("查看");
        }else if(type.name().equals("insert")){
        	sb.append("新增");
        }else if(type.name().equals("delete")){
        	sb.append("删除");
        }
        StringBuffer sbExplicit = new StringBuffer();
        // Records flagged explicit identify which entity the log is about and are written ahead of
        // the detail fields.
        List<SysLogRecord> explicitlrs = new ArrayList<SysLogRecord>();
        //首次遍历查询出所有用于提示的必要字段 显示时前置
        for (final SysLogRecord lr : lrs) {
        	if (lr.getExplicit()) {
        		explicitlrs.add(lr);
        	}
        }
        // Update: explicit fields are shown with their old values as a header, then each field
        // whose two values differ. E.g. explicit 名称 old A plus 城市 changed from X to Y gives
        // 修改名称为【A】的数据：城市由【X】修改为【Y】。 If no field changed, the header is dropped and the result is
        // empty.
        if(type.name().equals("update")){	//更新
        	if(explicitlrs.size() > 0){
        		for (final SysLogRecord explicitlr : explicitlrs) {
        			sbExplicit.append(MessageFormat.format(EXPLICIT_FMT, explicitlr.getFieldZhName(), explicitlr.getOldValue()));
        		}
        		// Drops the separator after the last explicit pair.
        		sbExplicit.deleteCharAt(sbExplicit.length() - 1);
        		sb.append("修改").append(sbExplicit).append("的数据：");
        	}

        	for (final SysLogRecord lr : lrs) {
        		// A null on either side skips the field; getLogRecordValue turns null property
        		// values into an empty string, so nulls here come from name lookups, mapping
        		// misses or values never set.
        		if(lr.getOldValue() == null || lr.getNewValue() == null){
        			continue;
        		}
        		// Compares the displayed text, so two ids that resolve to the same name count as
        		// unchanged.
        		if(!lr.getOldValue().equals(lr.getNewValue())){
        			hasContent = true;
        			sb.append(MessageFormat.format(UPDATE_FMT, lr.getFieldZhName(), lr.getOldValue(), lr.getNewValue()));
        		}
        	}
        	if (hasContent) {
                // Replaces the last separator with a full stop.
                sb.deleteCharAt(sb.length() - 1).append("。");
            }
        } else if(type.name().equals("insert")){		//新增
        	if(explicitlrs.size() > 0){
        		for (final SysLogRecord explicitlr : explicitlrs) {
        			sbExplicit.append(MessageFormat.format(EXPLICIT_FMT, explicitlr.getFieldZhName(), explicitlr.getNewValue()));
        		}
        		hasContent = true;

        		StringBuffer sbInsertDtl = new StringBuffer();
        		for (final SysLogRecord lr : lrs) {
        			if(StringUtils.isNotBlank(lr.getNewValue())){
        				// Explicit fields already appear in the header, so they are not repeated.
        				if(lr.getExplicit()){
        					continue;
        				}
	        			sbInsertDtl.append(MessageFormat.format(EXPLICIT_FMT, lr.getFieldZhName(), lr.getNewValue()));
        			}
        		}

        		if(sbInsertDtl.length() > 0){
        			sbExplicit.deleteCharAt(sbExplicit.length() - 1).append("的数据：");
        			sb.append(sbExplicit);

        			sbInsertDtl.deleteCharAt(sbInsertDtl.length() - 1).append("。");
        			sb.append(sbInsertDtl);
        		} else{
        			sbExplicit.deleteCharAt(sbExplicit.length() - 1).append("的数据。");
        			sb.append(sbExplicit);
        		}

        	} else {
        		// Without explicit fields every non-blank value is listed, and hasContent is set
        		// for any non-empty list.
        		for (final SysLogRecord lr : lrs) {
            		hasContent = true;
            		if(StringUtils.isNotBlank(lr.getNewValue())){
            			sb.append(MessageFormat.format(EXPLICIT_FMT, lr.getFieldZhName(), lr.getNewValue()));
            		}
            	}

            	if (hasContent) {
            		// Replaces the final separator with the closing phrase.
            		sb.deleteCharAt(sb.length() - 1).append("的数据。");
            	}
        	}
        } else {		//查看、删除等
        	// Select, delete and any other type: explicit pairs, shown with their new value,
        	// replace the full field listing when present; otherwise every non-blank field is
        	// listed.
        	if(explicitlrs.size() > 0){
        		for (final SysLogRecord explicitlr : explicitlrs) {
        			sbExplicit.append(MessageFormat.format(EXPLICIT_FMT, explicitlr.getFieldZhName(), explicitlr.getNewValue()));
        		}
        		hasContent = true;
        		sb.append(sbExplicit);
        	} else {
        		for (final SysLogRecord lr : lrs) {
            		hasContent = true;
            		if(StringUtils.isNotBlank(lr.getNewValue())){
            			sb.append(MessageFormat.format(EXPLICIT_FMT, lr.getFieldZhName(), lr.getNewValue()));
            		}
            	}
        	}
        	if (hasContent) {
        		sb.deleteCharAt(sb.length() - 1).append("的数据。");
        	}
        }

        if (hasContent) {

            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Indexes annotation data by property name so getLogRecord can find a field's label, code,
     * mapping and explicit flag; a repeated field name keeps the last annotation, and a null list
     * gives an empty map.
     */
    protected Map<String, FieldRemarkObj> getField2NameMap(final List<FieldRemark> fieldRemarkList) {
        Map<String, FieldRemarkObj> map = new HashMap<String, FieldRemarkObj>(fieldRemarkList != null ? fieldRemarkList.size() : 0);
        if (fieldRemarkList != null) {
            for (FieldRemark fieldRemark : fieldRemarkList) {
                map.put(fieldRemark.field(), new FieldRemarkObj(fieldRemark.column(), fieldRemark.field(), fieldRemark.name(), fieldRemark.code(), fieldRemark.mapping(), fieldRemark.explicit()));
            }
        }
        return map;
    }

    /**
     * Same keying for the dataType attribute, which getLogRecord uses to pick a name resolver.
     */
    protected Map<String, String> getFieldDataType2NameMap(final List<FieldRemark> fieldRemarkList) {
        Map<String, String> map = new HashMap<String, String>();
        if (fieldRemarkList != null) {
            for (FieldRemark fieldRemark : fieldRemarkList) {
                map.put(fieldRemark.field(), fieldRemark.dataType());
            }
        }
        return map;
    }

    /**
     * Lookup type per field, passed along with the value when dataType is lookup.
     */
    protected Map<String, String> getFieldLookupType2NameMap(final List<FieldRemark> fieldRemarkList) {
        Map<String, String> map = new HashMap<String, String>();
        if (fieldRemarkList != null) {
            for (FieldRemark fieldRemark : fieldRemarkList) {
                map.put(fieldRemark.field(), fieldRemark.lookupType());
            }
        }
        return map;
    }

    /**
     * Explicit flag per field, keyed like the other maps.
     */
    protected Map<String, Boolean> getFieldExplicit2NameMap(final List<FieldRemark> fieldRemarkList) {
    	Map<String, Boolean> map = new HashMap<String, Boolean>();
    	if (fieldRemarkList != null) {
    		for (FieldRemark fieldRemark : fieldRemarkList) {
    			map.put(fieldRemark.field(), fieldRemark.explicit());
    		}
    	}
    	return map;
    }

    /**
     * Turns a property value into display text: a String as is, a Date through
     * ComUtil.Date2String, Integer, Long and BigDecimal by String.valueOf; any other type, null
     * included, becomes an empty string. With an empty code and a non-empty mapping the text is
     * then swapped for its mapped label, e.g. mapping "1:Yes,0:No" turns Integer 1 into Yes, and a
     * value not in the mapping becomes null.
     */
    protected String getLogRecordValue(Object value, FieldRemarkObj fro) {
        String returnValue = "";
        if (value instanceof String) {
            returnValue = (String) value;
        } else if (value instanceof Date) {
            returnValue = ComUtil.Date2String((Date) value);
        } else if (value instanceof Integer) {
            returnValue = String.valueOf(value);
        } else if (value instanceof Long) {
            returnValue = String.valueOf(value);
        }else if(value instanceof BigDecimal) {
            returnValue = String.valueOf(value);
        }
        // Objects.equal is null-safe, so a null code simply skips the mapping.
        if (Objects.equal(fro.code, "") && !Objects.equal(fro.getMapping(), "")) {
            returnValue = fro.parseMap().get(returnValue);
        }
        return returnValue;
    }

    /**
     * Per-field copy of the FieldRemark attributes, built by getField2NameMap and read by
     * getLogRecord and getLogRecordValue.
     */
    class FieldRemarkObj {

        private final String column;
        private final String field;
        private final String name;
        private final String code;
        private boolean explicit;
		private final String mapping;

        public FieldRemarkObj(String column, String field, String name, String code, String mapping, boolean explicit) {
            super();
            this.column = column;
            this.field = field;
            this.name = name;
            this.code = code;
            this.mapping = mapping;
            this.explicit = explicit;
        }
        /**
         * @return the column
         */
        public String getColumn() {
            return column;
        }
        /**
         * @return the field
         */
        public String getField() {
            return field;
        }
        /**
         * @return the name
         */
        public String getName() {
            return name;
        }
        /**
         * @return the code
         */
        public String getCode() {
            return code;
        }
        /**
         * @return the mapping
         */
        public String getMapping() {
            return mapping;
        }
        /**
         *转换mapping
         */
        public Map<String, String> parseMap() {
            // 0:无密级,1:无密,2:秘密,3:机密,4:绝密
            Map<String, String> map = new HashMap<String, String>();
            // Entries are comma separated and each splits on the colon into key and label,
            // trimmed, with empty parts dropped: " 0:a, 1 : b," gives {0=a, 1=b}. An entry without
            // exactly two parts maps the empty string to the empty string, and a repeated key
            // keeps its last label.
            List<String> values = Splitter.on(',').trimResults().omitEmptyStrings().splitToList(mapping);
            List<String> keyValue = null;
            for (String value : values) {
                keyValue = Splitter.on(':').trimResults().omitEmptyStrings().splitToList(value);
                if (keyValue.size() != 2) {
                    map.put("", "");
                    continue;
                }
                map.put(keyValue.get(0), keyValue.get(1));
            }
            return map;
        }

		public boolean isExplicit() {
			return explicit;
		}
    }
    /**
     * 获取修改日志记录
     * @param newObject
     * @param oldObject
     * @return
     */
    protected List<SysLogRecord> getLogRecord(Object newObject, Object oldObject) {
        List<SysLogRecord> listRecord = new ArrayList<SysLogRecord>();
        // Property names come from LogField on getters first, falling back to LogField on fields
        // when none are found; only names that also carry a FieldRemark produce a record.
        List<String> newlist = AnnotationUtil.getFieldNameByMethodAnnotation(newObject, LogField.class);
        if(newlist == null || newlist.size() == 0){
        	newlist = AnnotationUtil.getFieldName(newObject, LogField.class);
        }
        SysLogRecord slr = null;
        // Annotation data comes from the new object only, so the old object is read with the same
        // property names.
        List<FieldRemark> fieldRemarks = AnnotationUtil.getFieldRemark(newObject);
        //将fieldRemarks的值放入到field2NameMap里面
        Map<String, FieldRemarkObj> field2NameMap = getField2NameMap(fieldRemarks);
        Map<String, String> dataType2NameMap = getFieldDataType2NameMap(fieldRemarks);
        Map<String, String> lookupType2NameMap = getFieldLookupType2NameMap(fieldRemarks);
        for (String name : newlist) {
            try {
                FieldRemarkObj fro = field2NameMap.get(name);
                if (fro == null) {
                    continue;
                }
                slr = new SysLogRecord();
                slr.setFieldName(name);
                slr.setFieldZhName(fro.getName());
                slr.setExplicit(fro.isExplicit());
                // Reads through the bean getter; a failure here or in any service call is caught
                // below, so only that field is left out.
                Object value = PropertyUtils.getProperty(newObject, name);
                // A non-empty dataType means the stored id is shown by name; it is matched
                // case-insensitively against lookup, user, dept, position and role, and a value
                // matching none of them leaves the record without values.
                if (dataType2NameMap.get(name) != null && !"".equals(dataType2NameMap.get(name))) {
                	if("lookup".equals(dataType2NameMap.get(name).toLowerCase())) {
                		// Resolves the code's display name within the field's lookup type for the
                		// current application, and stores the result as returned.
                		String lookupName = sysLookupAPI.getNameByLooupTypeCodeAndLooupCodeByAppId(
                				lookupType2NameMap.get(name), getLogRecordValue(value, fro),sysApplicationAPI.getCurrentAppId());
                			slr.setNewValue(lookupName);
                		if(oldObject != null){
                			Object oldValue = PropertyUtils.getProperty(oldObject, name);
                            String oldLookupName =sysLookupAPI.getNameByLooupTypeCodeAndLooupCodeByAppId(
                    				lookupType2NameMap.get(name), getLogRecordValue(oldValue, fro),sysApplicationAPI.getCurrentAppId());
                            slr.setOldValue(oldLookupName);
                		}
                	}
                	if("user".equals(dataType2NameMap.get(name).toLowerCase())) {
                		SysUser user=sysUserAPI.getSysUserById(getLogRecordValue(value, fro));
                		// If the new id resolves to no user, neither value is set, and the old
                		// side is looked up only when the new one exists, with a missing old user
                		// giving an empty string. Dept, position and role below follow the same
                		// rule.
                		if(user!=null){
                			String userName = user.getName();
                			slr.setNewValue(userName);
                			if(oldObject != null){
                				Object oldValue = PropertyUtils.getProperty(oldObject, name);
                				SysUser oldUser = sysUserAPI.getSysUserById(getLogRecordValue(oldValue, fro));
                				String oldUserName = oldUser == null ? "" : oldUser.getName();
                				slr.setOldValue(oldUserName);
                			}
                		}
                	}
                	if("dept".equals(dataType2NameMap.get(name).toLowerCase())) {
                		SysDept dept=sysDeptAPI.getSysDeptBySysDeptId(getLogRecordValue(value, fro));
                		if(dept!=null){
                			String deptName = dept.getDeptName();
                			slr.setNewValue(deptName);
                			if(oldObject != null){
                				Object oldValue = PropertyUtils.getProperty(oldObject, name);
                				SysDept oldDept = sysDeptAPI.getSysDeptBySysDeptId(getLogRecordValue(oldValue, fro));
                				String oldDeptName = oldDept == null ? "" : oldDept.getDeptName();
                				slr.setOldValue(oldDeptName);
                			}
                		}
                	}
                	if("position".equals(dataType2NameMap.get(name).toLowerCase())) {
                		SysPositionTl positionTl=sysPositionAPI.getSysPositionTlWithoutLanguageCode(getLogRecordValue(value, fro));
                		if(positionTl!=null){
                			String positionName = positionTl.getPositionName();
                			slr.setNewValue(positionName);
                			if(oldObject != null){
                				Object oldValue = PropertyUtils.getProperty(oldObject, name);
                				SysPositionTl oldPositionTl = sysPositionAPI.getSysPositionTlWithoutLanguageCode(getLogRecordValue(oldValue, fro));
                				String oldPositionName = oldPositionTl == null ? "" : oldPositionTl.getPositionName();
                				slr.setOldValue(oldPositionName);
                			}
                		}
                	}
                	if("role".equals(dataType2NameMap.get(name).toLowerCase())) {
                		SysRole role=sysRoleAPI.getSysRoleById(getLogRecordValue(value, fro));
                		if(role!=null){
                			String roleName = role.getRoleName();
                			slr.setNewValue(roleName);
                			if(oldObject != null){
                				Object oldValue = PropertyUtils.getProperty(oldObject, name);
                				SysRole oldRole = sysRoleAPI.getSysRoleById(getLogRecordValue(oldValue, fro));
                				String oldroleName = oldRole == null ? "" : oldRole.getRoleName();
                				slr.setOldValue(oldroleName);
                			}
                		}
                	}
                } else {
                	// Without dataType the formatted text is used directly, and the old side is
                	// filled only when an old object was passed.
                	slr.setNewValue(getLogRecordValue(value, fro));
                	if(oldObject != null){
        			   Object oldValue = PropertyUtils.getProperty(oldObject, name);
        			   slr.setOldValue(getLogRecordValue(oldValue, fro));
                	}
                }
                // Added only after every step for this field succeeded.
                listRecord.add(slr);
            } catch (Exception e) {
                // Errors are printed and swallowed per field, so the remaining fields still get
                // logged.
                e.printStackTrace();
            }
        }
        return listRecord;
    }

    /**
     * 用于修改删除新增和修改
     * @param newObject
     * @param oldObject 修改前的V
     * @return
     */
    protected String getLogContent(Object newObject, Object oldObject) {
        // Spring's Assert throws IllegalArgumentException when optype was never set.
        Assert.notNull(optype);

        List<SysLogRecord> list = null;
        // Only updates compare against the old object; select, insert and delete describe the new
        // object alone. login, logout and any other type leave the list null, so the result is an
        // empty string.
        if (optype.name().equals("select") || optype.name().equals("insert") || optype.name().equals("delete")) {
            list = getLogRecord(newObject, null);
        } else if (optype.name().equals("update") ) {
            list = getLogRecord(newObject, oldObject);
        } else if (optype.name().equals("login")) {
        } else if (optype.name().equals("logout")) {
        }
        return createLogContent(list, optype);
    }

    /**
     * 增强syslog
     * @param syslog
     * @param obj
     */
    protected final void enhanceSysLog(SysLog syslog, Object obj) {
        // logBase, optype and opresult must be set before this call. The application id comes from
        // logBase unless obj is an IAppId with its own id or the entry already carries one.
        if (!(obj instanceof IAppId)) {
            // Keeps an application id already on the entry and otherwise takes logBase's;
            // defaultIfEmpty treats null and empty alike.
            syslog.setSysApplicationId(StringUtils.defaultIfEmpty(syslog.getSysApplicationId(), logBase.getSysApplicationId()));
        } else {
            if (obj instanceof IAppId) {
                IAppId i  = (IAppId) obj;
                String appId = i.returnLogAppId();
                // An IAppId without its own id falls back to logBase, replacing any id already on
                // the entry.
                if (appId == null) {
                    syslog.setSysApplicationId(logBase.getSysApplicationId());
                } else {
                    syslog.setSysApplicationId(appId);
                    // Writing the id back makes later entries built from the same logBase inherit
                    // it.
                    logBase.setSysApplicationId(appId);
                }
            }
        }
        syslog.setId(ComUtil.getId());//ID
        syslog.setSyslogIsGd(ZERO);//GD
        // One Date instance, so operation, creation and update times are identical.
        Date d = new Date();
        syslog.setSyslogTime(d);//操作时间
        syslog.setLastUpdateDate(d);// 最近更新日期
        syslog.setCreationDate(d);// 创建时间
        // The log type is derived from logBase, so it follows the request context rather than the
        // logged object.
        syslog.setSyslogType(AccessLogUtils.instance.getLogTypeById(logBase).name());//日志类型 S R W
        syslog.setSyslogOp(optype.name());//操作类型
        syslog.setSyslogResult(opresult.name());// 返回结果
        syslog.setSyslogIp(logBase.getSyslogIp()); // 操作IP
        syslog.setSyslogUsername(logBase.getSyslogUsername()); // 操作用户id
        syslog.setSyslogUsernameZh(logBase.getSyslogUsernameZh());// 操作用户姓名
        syslog.setCreatedBy(logBase.getSyslogUsername()); // 操作用户创建人
        syslog.setLastUpdatedBy(logBase.getSyslogUsername()); // 最近更新人
        syslog.setLastUpdateIp(logBase.getSyslogIp()); // 最近更新ip
        syslog.setOrgIdentity(logBase.getOrgIdentity());// 组织机构标识
        syslog.setVersion(Record.LONG_ZERO);// 数据版本号
    }

}
