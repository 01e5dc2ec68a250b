/*
 * Builds the HTML fragments and lookup JSON that an attachment widget shows for a form's
 * attachments, and reads and deletes attachment records. The edit renderers and view renderers
 * query SYS_ATTACHMENT through findRowsBySQL, which returns positional Object[] rows. Each row is
 * checked with sysLookupAPI.isRelation against the user's level from getUserSecretLevel, then
 * concatenated into table-row or inline-span markup. Lookup helpers turn category and secret-level
 * codes into display names and JSON option lists for the client. Deletion by form removes local
 * files, then FastDFS copies, then the SYS_ATTACHMENT rows, in that order.
 */
package ixrano.platform6.modules.system.sysfileupload.service.impl;

import static ixrano.platform6.commons.utils.ViewUtil.escapeHtml;
import static ixrano.platform6.commons.utils.ViewUtil.escapeScript;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.service.ServiceBase;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.fastdfs.utils.FastDfsUtil;
import ixrano.platform6.modules.system.sysfileupload.dao.SysFileuploadDao;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;
import ixrano.platform6.modules.system.sysfileupload.service.SwfPowerService;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadEvent;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.File;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SwfUploadServeImpl extends ServiceBase implements SwfUploadService {
	
	

	/**
	 * Optional dependency, left null when no such bean is registered. The two getFileListByFormId
	 * overloads, both getAttachByAttIds overloads and deleteAttachByFormId all call through it.
	 */
	@Autowired(required = false)
    private SysFileuploadDao sysFileuploadDao;
	/**
	 * Optional. getAfterEvent returns it unchanged, so callers can receive null when no such bean
	 * exists.
	 */
	@Autowired(required = false)
	private SwfUploadEvent swfUploadEvent;
	/**
	 * Used only to load lookup lists with getLookUpListByTypeByAppIdWithLg in the JSON and name
	 * helpers. The sysLookupAPI field of the same type is used for the isRelation checks.
	 */
	@Autowired
	private SysLookupAPI sysLookupLoader;
	
	/**
	 * Runs the native SQL against SYS_ATTACHMENT: the row queries in findRowsBySQL, the name
	 * lookup in getFileNameById and the bulk delete in deleteFileByCondition.
	 */
	@Autowired
	private JdbcTemplate  jdbcTemplate;
	
	@Autowired
	private SysLookupAPI sysLookupAPI;
	
	/**
	 * Renders one table row per attachment whose PARENT_REGISTER_ID equals para's formId, in
	 * creation order. It returns a map with "html", "fileSize" and, when requested, "fileCategory"
	 * and "fileSecret" JSON. The optional category and secret-level columns appear only when the
	 * matching lookup type was passed, so the row width depends on para.
	 */
	@Override
	public Map<String,String> getAttachHtml(Map<String,String> para,SysUser sysUser) {
		// Every setting arrives as a string in para. allowDel is compared with "true", and
		// secretLevel and fileCategory are lookup type codes, not values.
		String formId = para.get("formId");
		String allowDel = para.get("allowDel");
		String secretLevel = para.get("secretLevel");
		String fileCategory = para.get("fileCategory");
		String nodeId = para.get("nodeId");
		String lang = para.get("language");
		String appId = para.get("appId");
		String formCode = para.get("formCode");
		// A blank appId or language falls back to the current session's values, which then drive
		// every lookup-name translation below.
		if(appId == null || appId.equals("")) {
			appId = SessionHelper.getApplicationId();
		}
		if(lang == null || lang.equals("")) {
			lang = SessionHelper.getCurrentLanguageCode();
		}
		Map<String,String> map=new HashMap<String,String>();
		String html="";
		String attachSize = "";
		Long vSize = 0L;
		// Column order fixes the obj[] indexes used below: 0 ID, 1 name, 2 size, 3
		// PARENT_TABLE_ID, 4 PARENT_REGISTER_ID, 5 UPLOAD_PATH, 8 category, 9 secret level, 10
		// ATTRIBUTE_01.
		String sql="select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,UPLOAD_PATH,ATTACH_TYPE," +
				"CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL,ATTRIBUTE_01 FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ?";
		List<Object> args = new ArrayList<Object>();
		args.add(formId);
		// With a nodeId, rows tagged with another node are hidden, while untagged rows (null or
		// empty ATTRIBUTE_01) remain visible to every node.
		if(nodeId != null && !nodeId.equals("")) {
			sql = sql +" AND (ATTRIBUTE_01 is null or ATTRIBUTE_01 = '' or ATTRIBUTE_01 = ?) ";
			args.add(nodeId);
		}
		// Each optional filter appends its placeholder and its argument together, so the order of
		// args always matches the order of the ? marks.
		if(formCode != null && !"".equals(formCode)) {
			sql = sql + " AND PARENT_TABLE_ID = ? ";
			args.add(formCode);
		}
		sql = sql + " ORDER BY CREATION_DATE";
		
	    List<Object[]> list=findRowsBySQL(sql, args);
	    // Computed once before the loop. A user without a level is treated as level "1".
	    String userSecretLevel = getUserSecretLevel(sysUser);
		if(list!=null && list.size()>0){
	    	for(int i=0;i<list.size();i++){
	    		Object[] obj = list.get(i);
	    		// Only when a secret-level type is requested, rows for which
	    		// isRelation(documentLevel, userLevel) is false are skipped entirely. They produce
	    		// no markup, and a null document level is passed through as null.
	    		if(secretLevel != null && !secretLevel.equals("")) {
	    			String docSecret = obj[9] == null ? null : obj[9].toString();
	    			if(!sysLookupAPI.isRelation(docSecret, userSecretLevel)) {
	    				continue;
	    			}
	    		}
	    		String deleteHtml = "";
	    		// deleteHtml serves only as a non-empty flag here. With a node, only attachments
	    		// whose ATTRIBUTE_01 equals that nodeId can be deleted. Without one, every shown
	    		// row can be deleted.
	    		if(allowDel.equals("true")){
	    			if(nodeId != null && !nodeId.equals("")) {	//有节点时只允许删除本节点的附件
	    				if(nodeId.equals(obj[10])) {
	    					deleteHtml = "删除";
	    				}
	    			} else {
	    				deleteHtml = "删除";
	    			}
	    		}
	    		// ATTACH_SIZE is read as a byte count via its string form, then formatted by
	    		// getFileSize, for example 1536 becomes "2.0K".
	    		vSize = Long.parseLong(obj[2].toString());
	    		attachSize = getFileSize(vSize);
	    		// A row without UPLOAD_PATH is flagged "true" as the fourth downloadFile argument.
	    		// A row with an upload path gets "false".
	    		String saveDb = (obj[5] == null) ? "true" : "false";
	    		// The row and element ids derive from the attachment ID, so the client's _title,
	    		// _id, _bar and _del lookups depend on it. Names go through escapeHtml for text
	    		// and attributes, and escapeScript inside the javascript: link.
	    		html=html+"<tr  class='datagrid-cell' id='"+obj[0]+"'>"
	    				+"<td class='uploadTD' width='10%' align='left' id='"+obj[0]+"_title'><INPUT TYPE='hidden' id= '"+obj[0]+"_id'"
	    				+" NAME='attName"+escapeHtml(formCode)+"' value='"+escapeHtml(obj[1])+"'>"
	    				+"<img src=\""+getFileIcon(obj[1].toString())+"\" class=\"new-ico-file\"></b>"
	    				+"<a class='link-black' href=\"javascript:downloadFile('"+obj[0].toString()+"','"+escapeScript(formId)+"','"+escapeScript(obj[3])+"','"+saveDb+"')\">"+escapeHtml(obj[1])+"</a>"
	    				+"</td>";
	    		if(fileCategory != null && !fileCategory.equals("")) {
	    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, obj[8] == null ? null : obj[8].toString(), appId, lang) + "</td>";
	    		}
	    		if(secretLevel != null && !secretLevel.equals("")) {
	    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(secretLevel, obj[9] == null ? null : obj[9].toString(), appId, lang) + "</td>";
	    		}
	    		// The size cell is followed by a progress-bar placeholder span named after the ID.
	    		html=html+"<td class='uploadTD' width='10%' align='center'>"+attachSize+"</td>"+
		    				"<td class='uploadTD' width='10%'><center class='swfupload_table_uploaded_file'></center><span id="+obj[0]+"_bar></span></td>";   	
			    				// When deletion is allowed, the last cell gets a clickable delete
			    				// span. Otherwise it gets an empty span with the same id, so the
			    				// column count stays constant.
			    				if(!"".equals(deleteHtml)){
			    					html=html+"<td class='uploadTD' align=center width='10%'><span id='"+obj[0] + "_del'>" +
					    					"<span class='link-red swfupload_delete_file' onclick = 'javascript:deleteFile(\""+obj[0] +"\",\""+ escapeScript(obj[1])+"\",this);'></span>" +
					    					"</span></td>";
			    				}else{
			    					html=html +"<td class='uploadTD' align=center width='10%'><span id='"+obj[0]+"_del'></span></td>";
			    				}
		    			html+="</tr>";
	    	}
	    } 
		map.put("html",html);  
		// Counts every row the query returned, including rows skipped by the secret-level check
		// above.
		map.put("fileSize",String.valueOf(list.size()));
		if(fileCategory != null && !fileCategory.equals("")) {
			map.put("fileCategory",getFileCategoryJSON(fileCategory,appId,lang));
	    }
		// The secret-level JSON holds only the levels the user relates to. It is built twice here,
		// once for the emptiness test and once for the value.
		if(secretLevel != null && !(getSecretLevelJSON(secretLevel, sysUser,appId,lang).equals(""))) {
			map.put("fileSecret",getSecretLevelJSON(secretLevel, sysUser,appId,lang));
	    }
		return map;
	}
	
	/**
	 * Same table layout as getAttachHtml, but rows are chosen by a comma-separated attachIds list
	 * instead of a form id. Each download link carries the row's own PARENT_REGISTER_ID, so
	 * attachments from different forms can be listed together. fileSize is zero when no ids are
	 * given.
	 */
	@Override
	public Map<String,String> getAttachHtmlByAttachIds(Map<String,String> para,SysUser sysUser) {
		String attachIds = para.get("attachIds");
		String allowDel = para.get("allowDel");
		String secretLevel= para.get("secretLevel");
		String fileCategory= para.get("fileCategory");
		String nodeId= para.get("nodeId");
		String lang = para.get("language");
		String appId = para.get("appId");
		String formCode = para.get("formCode");
		if(appId == null || appId.equals("")) {
			appId = SessionHelper.getApplicationId();
		}
		if(lang == null || lang.equals("")) {
			lang = SessionHelper.getCurrentLanguageCode();
		}
		Map<String,String> map=new HashMap<String,String>();
		String html="";
		String attachSize = "";
		int listSize = 0;
		if(attachIds != null && !"".equals(attachIds)) {
			// Empty segments are dropped, for example "a,,b" yields "ID in (?,?)" with arguments a
			// and b.
			String[]  attachIdAry = attachIds.split(",");
			Long vSize = 0L;
			String sql="select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,UPLOAD_PATH,ATTACH_TYPE," +
					"CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL,ATTRIBUTE_01 FROM SYS_ATTACHMENT WHERE ID in (";
			List<Object> args = new ArrayList<Object>();
			for(String attachId:attachIdAry) {
				if(attachId != null && !"".equals(attachId)) {
					sql = sql + "?,";
					args.add(attachId);
				}
			}
			// Removes the comma left after the last placeholder, so "(?,?," becomes "(?,?".
			if(sql.endsWith(",")) {
				sql = sql.substring(0,sql.length()-1);
			}
			sql+=") ";
			if(nodeId != null && !nodeId.equals("")) {
				sql = sql +" AND (ATTRIBUTE_01 is null or ATTRIBUTE_01 = '' or ATTRIBUTE_01 = ?) ";
				args.add(nodeId);
			}
			if(formCode != null && !"".equals(formCode)) {
				sql = sql + " AND PARENT_TABLE_ID = ? ";
				args.add(formCode);
			}
			sql = sql + " ORDER BY CREATION_DATE";
			
		    List<Object[]> list=findRowsBySQL(sql, args);
			String userSecretLevel = getUserSecretLevel(sysUser);
			if(list!=null && list.size()>0){
				// Taken before the secret-level filter, so hidden rows are still counted.
				listSize = list.size();
		    	for(int i=0;i<list.size();i++){
		    		Object[] obj = list.get(i);
		    		if(secretLevel != null && !secretLevel.equals("")) {
		    			String docSecret = obj[9] == null ? null : obj[9].toString();
		    			if(!sysLookupAPI.isRelation(docSecret, userSecretLevel)) {
		    				continue;
		    			}
		    		}
		    		String deleteHtml = "";
		    		if(allowDel.equals("true")){
		    			if(nodeId != null && !nodeId.equals("")) {	//有节点时只允许删除本节点的附件
		    				if(nodeId.equals(obj[10])) {
		    					deleteHtml = "删除";
		    				}
		    			} else {
		    				deleteHtml = "删除";
		    			}
		    		}
		    		vSize = Long.parseLong(obj[2].toString());
		    		attachSize = getFileSize(vSize);
		    		String saveDb = (obj[5] == null) ? "true" : "false";
		    		// The second downloadFile argument is obj[4], the row's own parent register
		    		// id, rather than a single form id from the request.
		    		html=html+"<tr  class='datagrid-cell' id='"+obj[0]+"'>"
		    				+"<td class='uploadTD' width='10%' align='left' id='"+obj[0]+"_title'><INPUT TYPE='hidden' id= '"+obj[0]+"_id'"
		    				+" NAME='attName"+escapeHtml(formCode)+"' value='"+escapeHtml(obj[1])+"'>"
		    				+"<img src=\""+getFileIcon(obj[1].toString())+"\" class=\"new-ico-file\"></b>"
		    				+"<a class='link-black' href=\"javascript:downloadFile('"+obj[0].toString()+"','"+escapeScript(obj[4])+"','"+escapeScript(obj[3])+"','"+saveDb+"')\">"+escapeHtml(obj[1])+"</a>"
		    				+"</td>";
		    		if(fileCategory != null && !fileCategory.equals("")) {
		    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, obj[8] == null ? null : obj[8].toString(), appId, lang) + "</td>";
		    		}
		    		if(secretLevel != null && !secretLevel.equals("")) {
		    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(secretLevel, obj[9] == null ? null : obj[9].toString(), appId, lang) + "</td>";
		    		}
		    		// The delete span is always emitted here. deleteHtml is its visible label
		    		// text, so a row that may not be deleted shows an empty, label-less span.
		    		html=html+"<td class='uploadTD' width='10%' align='center'>"+attachSize+"</td>"+
			    				"<td class='uploadTD' width='10%'><center>已存附件</center><span id="+obj[0]+"_bar></span></td>"+
			    				"<td class='uploadTD' align=center width='10%'><span id='"+obj[0] + "_del'>" +
			    					"<span  class='link-red' onclick = 'javascript:deleteFile(\""+obj[0] +"\",\""+ escapeScript(obj[1])+"\",this);'>"+deleteHtml+"</span>" +
			    					"</span></td>"+
			    			"</tr>";
		    	}
		    } 
		}
		map.put("html",html);  
		map.put("fileSize",String.valueOf(listSize));
		if(fileCategory != null && !fileCategory.equals("")) {
			map.put("fileCategory",getFileCategoryJSON(fileCategory,appId,lang));
	    }
		if(secretLevel != null && !(getSecretLevelJSON(secretLevel, sysUser,appId,lang).equals(""))) {
			map.put("fileSecret",getSecretLevelJSON(secretLevel, sysUser,appId,lang));
	    }
		return map;
	}
	
	/**
	 * Inline variant of getAttachHtml: each attachment becomes a span with class attch_unit
	 * instead of a table row, with the same filters, the same delete rules and the same result
	 * keys.
	 */
	@Override
	public Map<String,String> getAttachHtml4Span(Map<String,String> para,
			SysUser sysUser) {
		String formId =  para.get("formId");
		String allowDel= para.get("allowDel");
		String secretLevel= para.get("secretLevel");
		String fileCategory= para.get("fileCategory");
		String nodeId = para.get("nodeId");
		String lang = para.get("language");
		String appId = para.get("appId");
		String formCode = para.get("formCode");
		if(appId == null || appId.equals("")) {
			appId = SessionHelper.getApplicationId();
		}
		if(lang == null || lang.equals("")) {
			lang = SessionHelper.getCurrentLanguageCode();
		}
		Map<String,String> map = new HashMap<String,String>();
		String html="";
		String attachSize = "";
		Long vSize = 0L;
		
		String sql="select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,UPLOAD_PATH,ATTACH_TYPE," +
					"CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL,ATTRIBUTE_01 FROM SYS_ATTACHMENT " +
					"WHERE PARENT_REGISTER_ID = ? ";
		List<Object> args = new ArrayList<Object>();
		args.add(formId);
		if(nodeId != null && !nodeId.equals("")) {
			sql = sql +" AND (ATTRIBUTE_01 is null or ATTRIBUTE_01 = '' or ATTRIBUTE_01 = ?) ";
			args.add(nodeId);
		}
		if(formCode != null && !"".equals(formCode)) {
			sql = sql +" AND PARENT_TABLE_ID = ? ";
			args.add(formCode);
		}
		sql = sql+" ORDER BY CREATION_DATE";
	    List<Object[]> list=findRowsBySQL(sql, args);
		
		if(list!=null && list.size()>0){
	    	for(int i=0;i<list.size();i++){
	    		Object[] obj = list.get(i);
				if(secretLevel != null && !secretLevel.equals("")) {
					String docSecret = obj[9] == null ? null : obj[9].toString();
					// The user's level is re-derived for every row here, and the result is the
					// same each time.
					if(!sysLookupAPI.isRelation(docSecret, getUserSecretLevel(sysUser))) {
						continue;
					}
				}
	    		String deleteHtml = "";
	    		if(allowDel.equals("true")){
	    			if(nodeId != null && !nodeId.equals("")) {	//有节点时只允许删除本节点的附件
	    				if(nodeId.equals(obj[10])) {
	    					deleteHtml = "删除";
	    				}
	    			} else {
	    				deleteHtml = "删除";
	    			}
	    		}
	    		vSize = Long.parseLong(obj[2].toString());
	    		attachSize = getFileSize(vSize);
	    		String saveDb = (obj[5] == null) ? "true" : "false";
	    		
	    		// Per attachment, the markup nests a name span with the hidden input, icon and
	    		// download link, then the optional bracketed category and secret-level spans, then
	    		// the size span, an empty span and a span holding the _del element.
	    		html+="<span id='"+obj[0]+"' class='attch_unit'>" + //附件容器开始  
	    				"<span>" +
    				//文件名区域开始
	    				"<INPUT TYPE='hidden' id= '"+obj[0]+"_id' " +					 			//隐藏区域，包含文件Id、文件name等信息
	    					"NAME='attName" + escapeHtml(formCode) + "' value='"+escapeHtml(obj[1])+"'/>" +
	    					"<img src=\""+getFileIcon(obj[1].toString())+"\" class=\"new-ico-file\"/>" + 	//文件图标
		    				"<a class='link-black' href=\"javascript:downloadFile('" + obj[0].toString()+"','"+escapeScript(formId)+"','"+escapeScript(obj[3])+"','"+saveDb+"')\">" + escapeHtml(obj[1]) + "</a>" +//文件连接
	    				"</span>"+ //文件名称区域结束  
	    					"";
	    		if(fileCategory != null && !fileCategory.equals("")) {//添加附件类型
	    			// Unlike the table variant, which always emits a cell, the bracketed category
	    			// appears only when the row actually has a category value.
	    			if(obj[8] != null && !"".equals(obj[8])){	//有附件类型
	    				html+="<span class='swfupload_span_file_category'>[" + getLookupNameByCode(fileCategory, obj[8].toString(), appId, lang) + "]</span>";
	    			}
	    		}
	    		if(secretLevel != null && !secretLevel.equals("")) {//添加附加密级
	    			if(obj[9] != null && !"".equals(obj[9])){
	    				html+="<span class='swfupload_span_secret_level'>[" + getLookupNameByCode(secretLevel, obj[9].toString(), appId, lang) + "]</span>";
	    			}
	    		}
	    		
	    		// Both branches keep the same span structure and the same _del id. Only the
	    		// presence of the delete label differs.
	    		if(!"".equals(deleteHtml)){
	    			html += "<span>" +
							"(" +attachSize+ ")" +
							"</span>"+  //文件大小显示区域结束
							"<span>" +//删除一个文件区域
	    							"</span>" +
							"<span>" +
								"<span id='"+obj[0] + "_del'>" +
								"<label class='link-red swfupload_delete_file' onclick='javascript:deleteFile(\""+obj[0] +"\",\""+ escapeScript(obj[1])+"\",this);'></label>" +
								"</span>" +
							"</span>";
	    		}else{
	    			html +="<span>(" +attachSize+ ")"+  //文件大小显示区域结束
	    					"</span>" +
	    					"<span></span>" +//删除一个文件区域
	    					"<span>" +
	    						"<span id='"+obj[0] + "_del'></span>"+
	    					"</span>";
	    		}
	    		html+= "</span>"; //附件容器结束
	    	}
	    }
		
		map.put("html",html);
		map.put("fileSize",String.valueOf(list.size()));
		if(fileCategory != null && !fileCategory.equals("")) {
			map.put("fileCategory",getFileCategoryJSON(fileCategory,appId,lang));
	    }
		if(secretLevel != null && !(getSecretLevelJSON(secretLevel, sysUser,appId,lang).equals(""))) {
			map.put("fileSecret",getSecretLevelJSON(secretLevel, sysUser,appId,lang));
	    }
		return map;
	}
	
	/**
	 * Inline rendering for an attachIds list. There is no formCode filter, and the hidden inputs
	 * are all named plain attName. Each download link uses the row's own PARENT_REGISTER_ID, and
	 * the delete label text is deleteHtml, empty when deletion is not allowed.
	 */
	@Override
	public Map<String,String> getAttachHtml4SpanByAttachIds(Map<String,String> para,
			SysUser sysUser) {
		String attachIds = para.get("attachIds");
		String allowDel= para.get("allowDel");
		String secretLevel= para.get("secretLevel");
		String fileCategory= para.get("fileCategory");
		String nodeId= para.get("nodeId");
		String lang = para.get("language");
		String appId = para.get("appId");
		if(appId == null || appId.equals("")) {
			appId = SessionHelper.getApplicationId();
		}
		if(lang == null || lang.equals("")) {
			lang = SessionHelper.getCurrentLanguageCode();
		}
		Map<String,String> map=new HashMap<String,String>();
		String html="";
		String attachSize = "";
		int listSize = 0;
		if(attachIds != null && !"".equals(attachIds)) {
			// Splits on commas and binds each non-empty id as its own placeholder, as in
			// getAttachHtmlByAttachIds.
			String[]  attachIdAry = attachIds.split(",");
			Long vSize = 0L;
			String sql="select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,UPLOAD_PATH,ATTACH_TYPE," +
						"CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL,ATTRIBUTE_01 FROM SYS_ATTACHMENT " +
						"WHERE ID in (";
			List<Object> args = new ArrayList<Object>();
			for(String attachId:attachIdAry) {
				if(attachId != null && !"".equals(attachId)) {
					sql = sql + "?,";
					args.add(attachId);
				}
			}
			if(sql.endsWith(",")) {
				sql = sql.substring(0,sql.length()-1);
			}
			sql+=") ";
			if(nodeId != null && !nodeId.equals("")) {
				sql = sql +" AND (ATTRIBUTE_01 is null or ATTRIBUTE_01 = '' or ATTRIBUTE_01 = ?) ";
				args.add(nodeId);
			}
			sql = sql+" ORDER BY CREATION_DATE";
		    List<Object[]> list=findRowsBySQL(sql, args);
			
			if(list!=null && list.size()>0){
				listSize = list.size();
		    	for(int i=0;i<list.size();i++){
		    		Object[] obj = list.get(i);
					if(secretLevel != null && !secretLevel.equals("")) {
						String docSecret = obj[9] == null ? null : obj[9].toString();
						if(!sysLookupAPI.isRelation(docSecret, getUserSecretLevel(sysUser))) {
							continue;
						}
					}
		    		String deleteHtml = "";
		    		if(allowDel.equals("true")){
		    			if(nodeId != null && !nodeId.equals("")) {	//有节点时只允许删除本节点的附件
		    				if(nodeId.equals(obj[10])) {
		    					deleteHtml = "删除";
		    				}
		    			} else {
		    				deleteHtml = "删除";
		    			}
		    		}
		    		vSize = Long.parseLong(obj[2].toString());
		    		attachSize = getFileSize(vSize);
		    		String saveDb = (obj[5] == null) ? "true" : "false";
		    		
		    		html+="<span id='"+obj[0]+"' class='attch_unit'>" + //附件容器开始  
		    				"<span>" +
	    				//文件名区域开始
		    				"<INPUT TYPE='hidden' id= '"+obj[0]+"_id' " +					 			//隐藏区域，包含文件Id、文件name等信息
		    					"NAME='attName' value='"+escapeHtml(obj[1])+"'/>" +
		    					"<img src=\""+getFileIcon(obj[1].toString())+"\" class=\"new-ico-file\"/>" + 	//文件图标
			    				"<a class='link-black' href=\"javascript:downloadFile('" + obj[0].toString()+"','"+escapeScript(obj[4])+"','"+escapeScript(obj[3])+"','"+saveDb+"')\">" + escapeHtml(obj[1]) + "</a>" +//文件连接
		    				"</span>"; //文件名称区域结束  
		    		if(fileCategory != null && !fileCategory.equals("")) {//添加附件类型
		    			if(obj[8] != null && !"".equals(obj[8])){	//有附件类型
		    				// The bracketed values carry fixed title attributes instead of the CSS
		    				// classes used by getAttachHtml4Span.
		    				html+="<span title='附件类型'>[" + getLookupNameByCode(fileCategory, obj[8].toString(), appId, lang) + "]</span>";
		    			}
		    		}
		    		if(secretLevel != null && !secretLevel.equals("")) {//添加附加密级
		    			if(obj[9] != null && !"".equals(obj[9])){
		    				html+="<span title='附件密级'>[" + getLookupNameByCode(secretLevel, obj[9].toString(), appId, lang) + "]</span>";
		    			}
		    		}
		    		
		    		// The delete label is always emitted, so a row that may not be deleted gets an
		    		// empty, unclickable label.
		    		html+="<span>" +
		    						"(" +attachSize+ ")" +
		    					"</span>" +  //文件大小显示区域结束
		    					"<span></span>" +//删除一个文件区域
		    							"<span>" +
			    						"<span id='"+obj[0] + "_del'>" +
			    							"<label class='link-red' onclick='javascript:deleteFile(\""+obj[0] +"\",\""+ escapeScript(obj[1])+"\",this);'>"+deleteHtml+"</label>" +
			    						"</span>"+
		    							"</span>" +
		    					"</span>"; //附件容器结束
		    	}
		    }
		}
		map.put("html",html);
		map.put("fileSize",String.valueOf(listSize));
		if(fileCategory != null && !fileCategory.equals("")) {
			map.put("fileCategory",getFileCategoryJSON(fileCategory,appId,lang));
	    }
		if(secretLevel != null && !(getSecretLevelJSON(secretLevel, sysUser,appId,lang).equals(""))) {
			map.put("fileSecret",getSecretLevelJSON(secretLevel, sysUser,appId,lang));
	    }
		
		return map;

	}
	
	/**
	 * Read-only table for a form's attachments. There is no node filter and no delete column, and
	 * the last cell holds action links from genPowerHtml. The query stops at SECRET_LEVEL, so rows
	 * have ten entries and obj[10] does not exist here. The result map holds only "html" and
	 * "fileSize".
	 */
	@Override
	public Map<String,String> getAttachViewHtml(Map<String,String> para,SysUser sysUser){
		Map<String,String> map=new HashMap<String,String>();
		String formId=para.get("formId");
		String secretLevel=para.get("secretLevel");
		String fileCategory=para.get("fileCategory");
		String saveType=para.get("saveType");
		String html="";
		String attachSize = "";
		String lang = para.get("language");
		String appId = para.get("appId");
		String formCode = para.get("formCode");
		if(appId == null || appId.equals("")) {
			appId = SessionHelper.getApplicationId();
		}
		if(lang == null || lang.equals("")) {
			lang = SessionHelper.getCurrentLanguageCode();
		}
		Long vSize = 0L;
		String sql="select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,UPLOAD_PATH,ATTACH_TYPE,CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ?";
		List<Object> args = new ArrayList<Object>();
		args.add(formId);
		if(formCode != null && !"".equals(formCode)) {
			sql = sql + " AND PARENT_TABLE_ID = ? ";
			args.add(formCode);
		}
		sql = sql + " ORDER BY CREATION_DATE ASC";
	    List<Object[]> list=findRowsBySQL(sql, args);
	    String userSecretLevel = getUserSecretLevel(sysUser);
		if(list!=null && list.size()>0){
	    	for(int i=0;i<list.size();i++){
	    		Object[] obj = list.get(i);
	    		if(secretLevel != null && !secretLevel.equals("")) {
	    			String docSecret = obj[9] == null ? null : obj[9].toString();
	    			if(!sysLookupAPI.isRelation(docSecret, userSecretLevel)) {
	    				continue;
	    			}
	    		}
	    		vSize = Long.parseLong(obj[2].toString());
	    		attachSize = getFileSize(vSize);
	    		String saveDb = (obj[5] == null) ? "true" : "false";
	    		html=html+"<tr  class='datagrid-cell' id='"+obj[0]+"'>"
	    				+"<td class='uploadTD' width='10%' align='left' id='"+obj[0]+"_title'><INPUT TYPE='hidden' id= '"+obj[0]+"_id'"
	    				+" NAME='attName"+escapeHtml(formCode)+"' value='"+escapeHtml(obj[1])+"'>"
	    				+"<img src=\""+getFileIcon(obj[1].toString())+"\" class=\"new-ico-file\"></b>"
	    				+"<a class='link-black' href=\"javascript:downloadFile('"+obj[0].toString()+"','"+escapeScript(formId)+"','"+escapeScript(obj[3])+"','"+escapeScript(saveType)+"')\">"+escapeHtml(obj[1])+"</a>"
	    				+"</td>";
	    		if(fileCategory != null && !fileCategory.equals("")) {
	    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, obj[8] == null ? null : obj[8].toString(), appId, lang) + "</td>";
	    		}
	    		if(secretLevel != null && !secretLevel.equals("")) {
	    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(secretLevel, obj[9] == null ? null : obj[9].toString(), appId, lang) + "</td>";
	    		}
	    		// The actions depend on the per-file power map that genPowerHtml obtains for
	    		// formId.
	    		html=html+"<td class='uploadTD' width='10%' align='center'>"+attachSize+"</td>"+
		    				"<td class='uploadTD' align=center width='15%'>"+
		    				genPowerHtml(obj[0].toString(),formId,obj[3].toString(),saveType)+  //formId 对应 parent_register_id ，formTable 对应 parent_table_id 
		    				"</td></tr>";
		    
	    	}
	    }
		map.put("html",html);  
		map.put("fileSize",String.valueOf(list.size()));
		return map;
	}
	
	/**
	 * View table for an attachIds list. Power lookup and links use each row's own
	 * PARENT_REGISTER_ID (obj[4]) and PARENT_TABLE_ID (obj[3]), and an optional formCode restricts
	 * the result to one parent table.
	 */
	@Override
	public Map<String,String> getAttachViewHtmlByAttachIds(Map<String,String> para,SysUser sysUser){
		Map<String,String> map=new HashMap<String,String>();
		String attachIds = para.get("attachIds");
		String[]  attachIdAry = attachIds.split(",");
		String secretLevel= para.get("secretLevel");
		String fileCategory=para.get("fileCategory");
		String saveType=para.get("saveType");
		String html="";
		String attachSize = "";
		String lang = para.get("language");
		String appId = para.get("appId");
		String formCode = para.get("formCode");
		if(appId == null || appId.equals("")) {
			appId = SessionHelper.getApplicationId();
		}
		if(lang == null || lang.equals("")) {
			lang = SessionHelper.getCurrentLanguageCode();
		}
		int listSize = 0;
		if(attachIds != null && !"".equals(attachIds)) {
			Long vSize = 0L;
			String sql="select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,UPLOAD_PATH,ATTACH_TYPE,CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL " +
						"FROM SYS_ATTACHMENT WHERE ID in (";
			List<Object> args = new ArrayList<Object>();
			for(String attachId:attachIdAry) {
				if(attachId != null && !"".equals(attachId)) {
					sql = sql + "?,";
					args.add(attachId);
				}
			}
			if(sql.endsWith(",")) {
				sql = sql.substring(0,sql.length()-1);
			}
			sql = sql+") ";
			if(formCode != null && !"".equals(formCode)) {
				sql = sql + " AND PARENT_TABLE_ID = ? ";
				args.add(formCode);
			}
			sql = sql + " ORDER BY CREATION_DATE ASC";
		    List<Object[]> list = findRowsBySQL(sql, args);
		    String userSecretLevel = getUserSecretLevel(sysUser);
			if(list!=null && list.size()>0){
				listSize = list.size();
		    	for(int i=0;i<list.size();i++){
		    		Object[] obj = list.get(i);
		    		if(secretLevel != null && !secretLevel.equals("")) {
		    			String docSecret = obj[9] == null ? null : obj[9].toString();
		    			if(!sysLookupAPI.isRelation(docSecret, userSecretLevel)) {
		    				continue;
		    			}
		    		}
		    		vSize = Long.parseLong(obj[2].toString());
		    		attachSize = getFileSize(vSize);
		    		String saveDb = (obj[5] == null) ? "true" : "false";
		    		html=html+"<tr  class='datagrid-cell' id='"+obj[0]+"'>"
		    				+"<td class='uploadTD' width='10%' align='left' id='"+obj[0]+"_title'><INPUT TYPE='hidden' id= '"+obj[0]+"_id'"
		    				+" NAME='attName"+escapeHtml(formCode)+"' value='"+escapeHtml(obj[1])+"'>"
		    				+"<img src=\""+getFileIcon(obj[1].toString())+"\" class=\"new-ico-file\"></b>"
		    				+"<a class='link-black' href=\"javascript:downloadFile('"+obj[0].toString()+"','"+escapeScript(obj[4])+"','"+escapeScript(obj[3])+"','"+escapeScript(saveType)+"')\">"+escapeHtml(obj[1])+"</a>"
		    				+"</td>";
		    		if(fileCategory != null && !fileCategory.equals("")) {
		    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, obj[8] == null ? null : obj[8].toString(), appId, lang) + "</td>";
		    		}
		    		if(secretLevel != null && !secretLevel.equals("")) {
		    			html=html+"<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(secretLevel, obj[9] == null ? null : obj[9].toString(), appId, lang) + "</td>";
		    		}
		    		html=html+"<td class='uploadTD' width='10%' align='center'>"+attachSize+"</td>"+
			    				"<td class='uploadTD' align=center width='15%'>"+
			    				genPowerHtml(obj[0].toString(),obj[4].toString(),obj[3].toString(),saveType)+  //formId 对应 parent_register_id ，formTable 对应 parent_table_id 
			    				"</td></tr>";
			    
		    	}
		    }
		}
		map.put("html",html);  
		map.put("fileSize",String.valueOf(listSize));
		return map;
	}
	
	//根据权限显示下载等
	private String genPowerHtml(String fileId,String formId,String formTable,String saveType){
		// Returns the action links for one file. It asks the SwfPowerService bean for a map from
		// file id to a power level for the parent record, and picks the matching links.
		SwfPowerService swfPowerService = null;
		Map<String,Integer> filePowers = null;
		try{
			// Failure to find the bean, or any exception from getFilePower, is logged at warn
			// level and leaves filePowers null.
			swfPowerService = SpringFactory.getBean(SwfPowerService.class);
			filePowers = swfPowerService.getFilePower(formId);
		}catch(Exception e){
			logger.warn("没有实现附件权限控制接口，附件不受权限控制:"+e.getMessage());
		}
		String downHtml = "<img src='ixrano/platform6/modules/system/swfupload/swf/images/ico_down.png' class='new-ico-file' /><a class='link-black' href=\"javascript:downloadFile('"+fileId+"','"+escapeScript(formId)+"','"+escapeScript(formTable)+"','"+escapeScript(saveType)+"')\">下载</a>";
		String viewHtml = "<img src='ixrano/platform6/modules/system/swfupload/swf/images/ico_view.png' class='new-ico-file' /><a class='link-black' href=\"javascript:viewFile('"+fileId+"','"+escapeScript(formId)+"','"+escapeScript(formTable)+"','"+escapeScript(saveType)+"')\">浏览</a>";
		String printHtml = "<img src='ixrano/platform6/modules/system/swfupload/swf/images/ico_print.png' class='new-ico-file' /><a class='link-black' href=\"javascript:printFile('"+fileId+"','"+escapeScript(formId)+"','"+escapeScript(formTable)+"','"+escapeScript(saveType)+"')\">打印</a>";
		// Levels: 0 gives nothing, 1 gives view, 2 gives view and print, and 3 gives download,
		// view and print. Any other level, or a file missing from the map, gives an empty string.
		if(filePowers!=null){
			Integer power = filePowers.get(fileId);
			if(power!=null){
				if(power.intValue()==0){
					return "";
				}else if(power.intValue()==1){
					return viewHtml;
				}else if(power.intValue()==2){
					return viewHtml + "&nbsp;&nbsp;&nbsp;&nbsp;"+printHtml;
				}else if(power.intValue()==3){
					return downHtml+ "&nbsp;&nbsp;&nbsp;&nbsp;" + viewHtml+ "&nbsp;&nbsp;&nbsp;&nbsp;" + printHtml;
				}else{
					return "";
				}
			}else{
				return "";
			}
			
		}else{
			// Without a power map, whether from a failed lookup or a null return, only the
			// download link is offered.
			return downHtml;
		}
	}

	/**
	 * HQL over the mapped SysFileUpload entity, bound positionally to FILE_BUSINESS_ID and oldest
	 * first.
	 */
	@Override
	public List<SysFileUpload> getFileListByFormId(String fileuploadBusinessId) {
		String hql = "from SysFileUpload where FILE_BUSINESS_ID = ? order by creationDate asc";
		List<SysFileUpload>list = sysFileuploadDao.find(hql,new Object[]{fileuploadBusinessId});
		return list;
	}

	/**
	 * The same query, further limited to one elementId.
	 */
	@Override
	public List<SysFileUpload> getFileListByFormId(String fileuploadBusinessId,String elementId) {
		String hql = "from SysFileUpload where FILE_BUSINESS_ID = ? and elementId = ? order by creationDate asc";
		List<SysFileUpload>list = sysFileuploadDao.find(hql,new Object[]{fileuploadBusinessId,elementId});
		return list;
	}
	
	/**
	 * Returns the first ATTACH_NAME for that id, or null when no row matches.
	 */
	@Override
	public String getFileNameById(String formid){
		String sql="select attach_name from sys_attachment where id = ?";
		List<String> list = jdbcTemplate.queryForList(sql, new Object[]{formid}, String.class);
	    if(list.size()>0){
	    	return list.get(0);
	    }
		return null;
	}

	/**
	 * load may hand back an uninitialized proxy. Hibernate.initialize forces it to be filled now,
	 * inside this transaction, so its fields can be read after the call returns.
	 */
	@Override
	public SysFileUpload getAttachById(String attachId) {
		SysFileUpload obj = (SysFileUpload)this.hibernateDao.load(SysFileUpload.class, attachId);
		Hibernate.initialize(obj);
		return obj;
	}

	/**
	 * Fetches the records and keeps those whose secret level relates to the user's. It returns
	 * null when attachIds is null or nothing is found, and an empty list when every record is
	 * filtered out.
	 */
	@Override
	public List<SysFileUpload> getAttachByAttIds(List<String> attachIds,SysUser sysUser) {
		if(attachIds != null && !"".equals(attachIds) ) {
			List<SysFileUpload> sysFileUploadListTemp = sysFileuploadDao.get(attachIds);
			List<SysFileUpload> sysFileUploadList = null;
			if(sysFileUploadListTemp != null && !sysFileUploadListTemp.isEmpty()) {
				sysFileUploadList = new ArrayList<SysFileUpload>();
				String userSecretLevel = getUserSecretLevel(sysUser);
				for(SysFileUpload sysFileUpload:sysFileUploadListTemp) {
					String docSecret = sysFileUpload.getSECRET_LEVEL();
					// A blank document level is treated as "1", matching the default for a user
					// without a level, for example a null level against a null user level becomes
					// isRelation("1","1").
					docSecret = (docSecret == null || "".equals(docSecret)) ? "1" : docSecret;
	    			if(!sysLookupAPI.isRelation(docSecret, userSecretLevel)) {
	    				continue;
	    			}
	    			sysFileUploadList.add(sysFileUpload);
				}
			}
			return sysFileUploadList;
		}
		return null;
	}
	
	/**
	 * Loads, deletes and then audits the same object as a successful delete. The stored file
	 * itself is not touched here.
	 */
	@Override
	public void deleteAttachById(String attachId){
		SysFileUpload obj = (SysFileUpload)this.hibernateDao.load(SysFileUpload.class, attachId);
		hibernateDao.delete(obj);
		SysLogUtil.log(obj, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
	}
	
	/**
	 * Cleanup runs in three stages for every record found: local files first, then audit entries
	 * and FastDFS copies, then a single SQL delete of all SYS_ATTACHMENT rows for formId.
	 */
	@Override
	public void deleteAttachByFormId(String formId){
		//1. 删除物理文件
		String hql ="from SysFileUpload where FILE_BUSINESS_ID = ?";
		List<SysFileUpload> list = sysFileuploadDao.find(hql,new Object[]{formId});
		for (int i=0;i < list.size();i++){
			SysFileUpload sysFileUpload = list.get(i);
			String fileUrl = sysFileUpload.getFILE_URL();
			// FILE_URL is a local path. The file is removed only if it exists, and its parent
			// folder is removed once empty.
			if(fileUrl!=null&&!"".equals(fileUrl)){
				File file = new File(fileUrl);
				if(file.exists()){
					file.delete();
					File folder = file.getParentFile();
					if(folder.list().length==0){
						folder.delete();
					}
				}
			}
		}
		for (int i=0;i < list.size();i++){
			SysFileUpload sysFileUpload = list.get(i);
			SysLogUtil.log(sysFileUpload, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
			String fileLocation = sysFileUpload.getFastfdsLocation();
			if(fileLocation !=null&&!"".equals(fileLocation)){
				try {
					// A FastDFS failure is printed and skipped, so the remaining records and the
					// row delete still proceed.
					FastDfsUtil.deleteFile(fileLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The SQL delete runs only when the HQL query found at least one record.
		if(!list.isEmpty()){
			//2.从数据库中删除
			deleteFileByCondition(" where PARENT_REGISTER_ID = ?", formId);
		}
		
	}

	/**
	 * The condition map must supply the named parameter fileId. It returns that record's FILE_BODY
	 * Blob, or null when no record matches.
	 */
	@Override
	public Blob getFileBodyByCondition(Map<String, String> condition) {
		String 	hql ="from SysFileUpload where id = :fileId";
		SysFileUpload sysFileUpload = sysFileuploadDao.findUnique(hql,condition);
		if(sysFileUpload!=null){
			return sysFileUpload.getFILE_BODY();	
		}
		return null;
		
	}
	
	/**
	 * Sizes under 1024 print as bytes, for example 500 gives "500B". Under 1 MiB they print as
	 * kilobytes rounded up, for example 1536 gives "2.0K", because Math.ceil yields a double.
	 */
	public String getFileSize(Long bitnum){
		Long _K=1024L;
		Long _M=1024L * 1024L;
			if(bitnum<_M){
				if(bitnum<_K){
					return bitnum +"B";
				}else{
					return Math.ceil((double) bitnum/_K) +"K";
				}
			}else{
				// Megabytes are rounded up to two decimals, for example 1572864 gives 150.0/100 =
				// "1.5M", and 1048577 gives ceil(100.0000095) = 101, so "1.01M".
				return (Math.ceil((100.0*bitnum)/_M)/100.0)+"M";
			}
	}
	
	/**
	 * Chooses an icon path from the text after the last dot, compared in lower case, for example
	 * "plan.final.DOCX" gives the word icon.
	 */
	private String getFileIcon(String fileName){
		String wrdImg =   "static/images/platform/common/file/word.jpg";
		String xlsImg =   "static/images/platform/common/file/excel.jpg";
		String zipImg =   "static/images/platform/common/file/zip.jpg";
		String rarImg =   "static/images/platform/common/file/rar.jpg";
		String pptImg =   "static/images/platform/common/file/ppt.jpg";
		String txtImg =   "static/images/platform/common/file/txt.jpg";
		String bmpImg =   "static/images/platform/common/file/bmp.jpg";
		String normalImg = "static/images/platform/common/file/normal.jpg";
		String htmlImg =   "static/images/platform/common/file/html.jpg";
		String pdfImg =   "static/images/platform/common/file/pdf.jpg";
		String jpgImg =   "static/images/platform/common/file/jpg.jpg";
		String gifImg =   "static/images/platform/common/file/gif.jpg";
		String aviImg =   "static/images/platform/common/file/avi.jpg";
		// A name without a dot gets the generic icon. So does a trailing dot, as in "a.", which
		// yields an empty extension.
		if(fileName.contains(".")){
			String str=fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
			if(str.equals("xls")||str.equals("xlsx")){
				return xlsImg;
			}else if(str.equals("doc")||str.equals("docx")){
				return wrdImg;
			}else if(str.equals("txt")){
				return txtImg;
			}else if(str.equals("jpg")||str.equals("png")){
				return jpgImg;
			}else if(str.equals("gif")){
				return gifImg;
			}else if(str.equals("pdf")){
				return pdfImg;
			}else if(str.equals("rar")){
				return rarImg;
			}else if(str.equals("ppt")||str.equals("pptx")){
				return pptImg;
			}else if(str.equals("swf")){
				return aviImg;
			}else if(str.equals("bmp")){
				return bmpImg;
			}else if(str.equals("zip")){
				return zipImg;
			}else if(str.equals("html")||str.equals("htm")){
				return htmlImg;
			}else{
				return normalImg;
			}
		}else{
			return normalImg;
		}
	}

	/**
	 * delete, insert and update have empty bodies, so calling them has no effect.
	 */
	public void delete(BeanBase arg0) throws DaoException {
	}

	public void insert(BeanBase arg0) throws DaoException {
		
	}

	public void update(BeanBase arg0) throws DaoException {
		
	}

	/**
	 * Returns the optional event bean, or null when none is registered.
	 */
	@Override
	public SwfUploadEvent getAfterEvent() {
		return swfUploadEvent;
	}
	
	/**
	 * 获取可选密级json
	 * @param secret
	 * @param sysUser
	 * @return
	 */
	private String getSecretLevelJSON(String secret,SysUser sysUser,String appId,String lang) {
		//用户查阅密级
		String userSecretLevel = getUserSecretLevel(sysUser);
		// Lists the codes of the given lookup type and keeps those for which isRelation(code,
		// userLevel) holds, serialized as objects with lookupCode and lookupName keys.
		String json = "";
		Collection<SysLookupSimpleVo> c = sysLookupLoader.getLookUpListByTypeByAppIdWithLg(secret,appId,lang);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		if(c!=null&&c.size()>0){
			for (Iterator<SysLookupSimpleVo> defaultLevel = c.iterator(); defaultLevel
					.hasNext();) {
					Map<String, String> map = new HashMap<String, String>();
					SysLookupSimpleVo temp = (SysLookupSimpleVo) defaultLevel.next();
					if(sysLookupAPI.isRelation(temp.getLookupCode(), userSecretLevel)){
						map.put("lookupCode",temp.getLookupCode());
						map.put("lookupName",temp.getLookupName());
						list.add(map);
					}
			}
		}
		// When the lookup list is null or empty, an empty list is serialized.
		json = JsonHelper.getInstance().writeValueAsString(list);
		return json;
	}
	
	/**
	 * 获取附件类型json
	 * @param fileCategory
	 * @return	json
	 */
	private String getFileCategoryJSON(String fileCategory,String appId,String lang) {
		// Lists every code of the category type, unfiltered. The keys are code and name, which
		// differ from the secret-level JSON's lookupCode and lookupName.
		String json = "";
		Collection<SysLookupSimpleVo> c = sysLookupLoader.getLookUpListByTypeByAppIdWithLg(fileCategory,appId,lang);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		if(c!=null&&c.size()>0){
			for (Iterator<SysLookupSimpleVo> fc = c.iterator(); fc.hasNext();) {
				SysLookupSimpleVo temp = (SysLookupSimpleVo) fc.next();
				Map<String,String> map = new HashMap<String,String>();
				map.put("code",temp.getLookupCode());
				map.put("name",temp.getLookupName());
				list.add(map);
			}
		}
		json = JsonHelper.getInstance().writeValueAsString(list);
		return json;
	}
	
	/**
	 * 根据codeValue 获取 代码名 
	 * @param code
	 * @return
	 */
	private String getLookupNameByCode(String type,String code,String appId,String lang) {
		// A null code or type yields an empty string, which is how rows without a category or
		// level render a blank cell.
		if(code == null || type == null) {
			return "";
		}
		Collection<SysLookupSimpleVo> c = sysLookupLoader.getLookUpListByTypeByAppIdWithLg(type,appId,lang);
		if(c!=null&&c.size()>0){
			for (Iterator<SysLookupSimpleVo> it = c.iterator(); it.hasNext();) {
				SysLookupSimpleVo temp = (SysLookupSimpleVo) it.next();
				// Linear scan that returns the first entry whose code matches exactly, or an empty
				// string when none matches.
				if(temp.getLookupCode().equals(code)) {
					return temp.getLookupName();
				}
			}
		}
		return "";
	}
	
	/**
	 * 获取用户密级
	 * @param sysUser
	 * @return
	 */
	private String getUserSecretLevel(SysUser sysUser) {
		// A null user level defaults to "1", the same default that getAttachByAttIds applies to
		// documents.
		String userSecretLevel = sysUser.getSecretLevel();
		userSecretLevel = userSecretLevel == null ? "1" : userSecretLevel;
		return userSecretLevel;
	}
	
	/**
	 * Returns the records with no secret-level filtering, unlike the overload that takes a user.
	 */
	@Override
	public List<SysFileUpload> getAttachByAttIds(List<String> attachIds) {
		return sysFileuploadDao.get(attachIds);
	}
	
	/**
	 * 根据Condition删除数据
	 */
	private void deleteFileByCondition(String condition, Object... args){
		// The condition is appended verbatim. deleteAttachByFormId passes a fixed clause with a ?
		// bound to args.
		String sql = "delete from SYS_ATTACHMENT "+condition;
		jdbcTemplate.update(sql, args);
	}
	
	/**
	 * 执行带参数的查询，每行以数组返回
	 */
	private List<Object[]> findRowsBySQL(String sql, List<Object> args){
		// Binds args in list order and copies each result row into an Object[] sized by the select
		// list, so obj[i] holds the value of select column i.
		return jdbcTemplate.query(sql, args.toArray(), new RowMapper<Object[]>() {
			public Object[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				// The width comes from the result metadata, so ten-column view queries yield
				// ten-element arrays and eleven-column queries yield eleven.
				int columnCount = rs.getMetaData().getColumnCount();
				Object[] row = new Object[columnCount];
				for(int i = 0; i < columnCount; i++) {
					row[i] = rs.getObject(i + 1);
				}
				return row;
			}
		});
	}
	
	
}
