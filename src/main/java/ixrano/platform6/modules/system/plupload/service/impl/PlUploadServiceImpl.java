/*
 * Renders a form's attachments as HTML table rows and serves the attachment, chunked-upload and
 * FastDFS records behind them. getAttachHtml lists unfinished uploads from FILES_TEMP first, with
 * their chunk progress, and then stored attachments from SYS_ATTACHMENT. getAttachViewHtml lists
 * stored attachments only, with actions chosen by genPowerHtml. Every row uses getFileIcon,
 * getFileSize and getLookupNameByCode, and all rows come from findRows, which returns columns
 * positionally, so each select's column order fixes the obj[index] values read later.
 * deleteAttachByFormId removes local disk files first, then FastDFS copies, and finally the
 * SYS_ATTACHMENT rows for the form.
 */
package ixrano.platform6.modules.system.plupload.service.impl;

import static ixrano.platform6.commons.utils.ViewUtil.escapeHtml;
import static ixrano.platform6.commons.utils.ViewUtil.escapeScript;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.dao.DbUtils;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.service.ServiceBase;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.fastdfs.utils.FastDfsUtil;
import ixrano.platform6.modules.system.plupload.dao.FilesFastdfsDao;
import ixrano.platform6.modules.system.plupload.dao.FilesTempDao;
import ixrano.platform6.modules.system.plupload.domain.FilesFastdfs;
import ixrano.platform6.modules.system.plupload.domain.FilesTemp;
import ixrano.platform6.modules.system.plupload.service.PlUploadEvent;
import ixrano.platform6.modules.system.plupload.service.PlUploadService;
import ixrano.platform6.modules.system.sysfileupload.dao.SysFileuploadDao;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;
import ixrano.platform6.modules.system.sysfileupload.service.SwfPowerService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.File;
import java.math.BigDecimal;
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
public class PlUploadServiceImpl extends ServiceBase implements PlUploadService {

    /**
     * Optional wiring: if no such bean exists the field stays null, so the methods that use it
     * need the bean to be present.
     */
    @Autowired(required = false)
    private SysFileuploadDao sysFileuploadDao;
    @Autowired(required = false)
    private FilesTempDao filesTempDao;
    /**
     * Because the field shares its type's name, FilesFastdfsDao.save(...) in insertFileTempFastdfs
     * resolves to this field, since Java prefers a variable over a type of the same name.
     */
    @Autowired(required = false)
    private FilesFastdfsDao  FilesFastdfsDao;
    /**
     * May stay null when no event bean exists; getAfterEvent hands it out as is.
     */
    @Autowired(required = false)
    private PlUploadEvent plUploadEvent;
    /**
     * Supplies the code/name value lists used for attachment categories and secret levels, keyed
     * by type, application id and language.
     */
    @Autowired
    private SysLookupAPI sysLookupLoader;
    /**
     * Runs the plain SQL here; findRows and the queryForList calls all go through it.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Expects para keys formId, allowDel, secretLevel, fileCategory, language and appId. Returns
     * "html" with all rows, "fileSize" counting stored attachments only, "fileCategory" JSON when
     * a category type is given, and "fileSecret" JSON whenever secretLevel is non-null.
     */
    @Override
    public Map<String, String> getAttachHtml(Map<String, String> para, SysUser sysUser) {
        String formId = para.get("formId");
        String allowDel = para.get("allowDel");
        String secretLevel = para.get("secretLevel");
        String fileCategory = para.get("fileCategory");

        Map<String, String> map = new HashMap<String, String>();
        String html = "";
        String attachSize = "";
        String lang = para.get("language");
        String appId = para.get("appId");

        // A blank or missing appId or language falls back to the session values, so the lookup
        // calls below always receive both.
        if (appId == null || appId.equals("")) {
            appId = SessionHelper.getApplicationId();
        }

        if (lang == null || lang.equals("")) {
            lang = SessionHelper.getCurrentLanguageCode();
        }

        // Reused for each row's byte size before getFileSize formats it.
        Long vSize = 0L;
        StringBuffer sql = new StringBuffer();
        sql.append("select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID,");
        // One branch of each dialect pair appends its SQL. The loop over stored rows reads ID(0),
        // ATTACH_NAME(1), ATTACH_SIZE(2), PARENT_TABLE_ID(3), PARENT_REGISTER_ID(4), SAVEDB(5),
        // ATTACH_TYPE(6), CREATION_DATE(7), ATTACH_CATEGORY(8) and SECRET_LEVEL(9). SAVEDB is
        // 'true' when UPLOAD_PATH is null and 'disk' otherwise.
        if (DbUtils.isOracle())
            sql.append("DECODE(UPLOAD_PATH,NULL,'true','disk') SAVEDB,");
        if (DbUtils.isMySql())
            sql.append("if(UPLOAD_PATH IS NULL,'true','disk') SAVEDB,");
        if (DbUtils.isOracle())
            sql.append("ATTACH_TYPE,TO_CHAR(CREATION_DATE,'YYYY-MM-DD') CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL ");
        if (DbUtils.isMySql())
            sql.append("ATTACH_TYPE,date_format(CREATION_DATE,'%Y-%m-%d') CREATION_DATE,ATTACH_CATEGORY,SECRET_LEVEL ");
        sql.append("FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ? ORDER BY ATTACH_CATEGORY,CREATION_DATE");
        // The column order fixes the indices used below: ID(0), FILE_NAME(1), PARENT_TABLE_ID(2),
        // PARENT_REGISTER_ID(3), SCHUNK(4), SCHUNKS(5), ATTACH_CATEGORY(6), SECRET_LEVEL(7),
        // FILE_SIZE(8).
        String tempsql = "select ID,FILE_NAME,PARENT_TABLE_ID,PARENT_REGISTER_ID,SCHUNK,SCHUNKS,ATTACH_CATEGORY,SECRET_LEVEL,FILE_SIZE FROM FILES_TEMP "
                + "WHERE PARENT_REGISTER_ID = ?";
        //未上传完整的文件信息
        List<Object[]> listtemp = findRows(tempsql, formId);
        // Unfinished uploads are added to html before stored attachments, so they appear at the
        // top of the table.
        if (listtemp != null && listtemp.size() > 0) {
            for (int i = 0; i < listtemp.size(); i++) {
                Object[] obj = listtemp.get(i);
                String editHtml = "续传";
                // SCHUNK is read as chunks done and SCHUNKS as total chunks; SCHUNKS must be
                // non-zero, or the divide below throws ArithmeticException.
                BigDecimal b1 = new BigDecimal(obj[4].toString());
                BigDecimal b2 = new BigDecimal(obj[5].toString());
                vSize = Long.parseLong(obj[8].toString());
                attachSize = getFileSize(vSize);
                // The ratio is rounded up to two decimals and then scaled, e.g. 3 of 7 chunks
                // gives 0.4285… → 0.43 → 43, and 7 of 7 gives 100.
                int c = b1.divide(b2, 2, BigDecimal.ROUND_UP) .multiply(new BigDecimal(100)).intValue();
                // Download links for temp rows pass 'false' as the save flag. Only the file name
                // and formId are escaped; the id and table id go in as read.
                html += "<tr  class='datagrid-cell' id='" + obj[0] + "'><td class='uploadTD'" + " width='10%' align='left' id='" + obj[0] + "_title'>"
                        + "<INPUT TYPE='hidden' id= '" + obj[0] + "_id'" + " NAME='attName' value='" + escapeHtml(obj[1]) + "'>"
                        + "<img src=\"" + getFileIcon(obj[1].toString()) + "\" class=\"new-ico-file\"></b><a class='link-black' href=\"javascript:downloadFile('" + obj[0].toString() + "','" + escapeScript(formId) + "','"
                        + obj[2].toString() + "','false')\">" + escapeHtml(obj[1]) + "</a>" + "</td>";

                // The category cell is added only when a category lookup type is given, so the
                // column count follows the request parameters.
                if (fileCategory != null && !fileCategory.equals("")) {
                    html += "<td  id='category_" + obj[0] + "' class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, (obj[6] == null ? null : obj[6].toString()),
                            appId, lang) + "</td>";
                }
                if (secretLevel != null && !secretLevel.equals("")) {
                    // The secret attribute is a fixed 1 here; the visible text is the lookup name
                    // for the SECRET_LEVEL code.
                    html += "<td  id='secret_" + obj[0] + "' class='uploadTD' width='10%' align='center' secret='" + 1 + "'>" + getLookupNameByCode(secretLevel, (obj[7] == null ? null : obj[7].toString()),
                            appId, lang) + "</td>";
                }

                // Adds the formatted size, the progress percentage, and an action cell with the
                // resume label and a delete link that calls deleteTempFile with the temp row id
                // and escaped name.
                html +=
                        // 附件大小
                        "<td class='uploadTD' width='10%' align='center'>"
                                + attachSize
                                + "</td>"

                                +

                                "<td id='progress' class='uploadTD' width='10%'><center>" // 附件附件状态
                                + c
                                + "%<center></td>"

                                +

                                "<td id='continue' class='uploadTD' align=center width='10%'>" // 附件操作
                                + "<span id='sc' class='link-red'>"
                                + editHtml
                                + "</span>&nbsp;"
                                +
                                " <span class='link-red' onclick = 'javascript:deleteTempFile(\"" + obj[0] + "\"," +
                                "\"" + escapeScript(obj[1]) + "\",this);'>删除</span></td></tr>";
            }
        }

        // Stored attachments, ordered by category and then by creation date.
        List<Object[]> list = findRows(sql.toString(), formId);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Object[] obj = list.get(i);
                String deleteHtml = "";
                // allowDel must be non-null whenever stored rows exist, because equals is called
                // on it. Any value other than "true" leaves the delete span empty but still
                // renders its onclick.
                if (allowDel.equals("true")) {
                    deleteHtml = "删除";
                } else
                    deleteHtml = "";
                // ATTACH_SIZE is at index 2 in this query.
                vSize = Long.parseLong(obj[2].toString());
                attachSize = getFileSize(vSize);
                // This download link passes PARENT_TABLE_ID and the SAVEDB flag ('true' or
                // 'disk'), unlike temp rows, which pass 'false'.
                html += "<tr  class='datagrid-cell' id='" + obj[0] + "'><td class='uploadTD'"

                        + " width='10%' align='left' id='" + obj[0] + "_title'>"

                        + "<INPUT TYPE='hidden' id= '" + obj[0] + "_id'" + " NAME='attName' value='" + escapeHtml(obj[1])

                        + "'>"
                        + "<img src=\"" + getFileIcon(obj[1].toString()) + "\" class=\"new-ico-file\"></b>"

                        + "<a class='link-black' href=\"javascript:downloadFile('" + obj[0].toString() + "','" + escapeScript(formId) + "','"

                        + obj[3].toString() + "','" + obj[5].toString() + "')\">"

                        + escapeHtml(obj[1]) + "</a>"

                        + "</td>";

                if (fileCategory != null && !fileCategory.equals("")) {
                    // Category and secret codes sit at indices 8 and 9 of the stored-attachment
                    // columns.
                    html += "<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, (obj[8] == null ? null : obj[8].toString()), appId, lang) + "</td>";

                }
                if (secretLevel != null && !secretLevel.equals("")) {
                    html += "<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(secretLevel, (obj[9] == null ? null : obj[9].toString()), appId, lang) + "</td>";
                }

                // The status cell shows the stored label plus an empty span with id "<id>_bar";
                // the delete span gets id "<id>_del".
                html +=

                // 附件大小
                "<td class='uploadTD' width='10%' align='center'>" + attachSize + "</td>" +

                        // 附件附件状态
                        "<td class='uploadTD' width='10%'><center>"

                        + "已存附件"

                        + "</center>"

                        + "<span id=" + obj[0] + "_bar></span></td>"

                        +

                        // 附件操作
                        "<td class='uploadTD' align=center width='10%'>"

                        + "<span id='"

                        + obj[0]

                        + "_del'  class='link-red' onclick = 'javascript:deleteFile(\"" + obj[0] + "\",\"" + escapeScript(obj[1]) + "\",this);'>"

                        + deleteHtml

                        + "</span>" +

                        "</td></tr>";
            }
        }
        map.put("html", html);
        // jdbcTemplate.query returns an empty list rather than null when no rows match, so
        // list.size() is safe and gives "0".
        map.put("fileSize", String.valueOf(list.size()));

        if (fileCategory != null && !fileCategory.equals("")) {
            map.put("fileCategory", getFileCategoryJSON(fileCategory, appId, lang));
        }

        // Unlike the category check, an empty secretLevel still builds the JSON. sysUser must be
        // non-null here, because getUserSecretLevel reads from it.
        if (secretLevel != null) {
            map.put("fileSecret", getSecretLevelJSON(secretLevel, sysUser, appId, lang));
        }

        return map;
    }

    /**
     * Read-only variant: it lists stored attachments only, oldest first, and puts no temp rows or
     * delete links in the output. The caller's saveType, not the SAVEDB column, is passed to every
     * link.
     */
    @Override
    public Map<String, String> getAttachViewHtml(Map<String, String> para) {
        Map<String, String> map = new HashMap<String, String>();
        String formId = para.get("formId");
        String secretLevel = para.get("secretLevel");
        String fileCategory = para.get("fileCategory");
        String saveType = para.get("saveType");
        String html = "";
        String attachSize = "";
        String lang = para.get("language");
        String appId = para.get("appId");
        if (appId == null || appId.equals("")) {
            appId = SessionHelper.getApplicationId();
        }
        if (lang == null || lang.equals("")) {
            lang = SessionHelper.getCurrentLanguageCode();
        }
        Long vSize = 0L;
        // MySQL gets if(); any other database gets the Oracle DECODE/TO_CHAR form. Here SAVEDB is
        // 'true' or 'false'. The column indices match getAttachHtml's stored query.
        String sql = "select ID,ATTACH_NAME,ATTACH_SIZE,PARENT_TABLE_ID,PARENT_REGISTER_ID," + (DbUtils.isMySql()
                ? "if(UPLOAD_PATH IS NULL,'true','false') SAVEDB,ATTACH_TYPE,date_format(CREATION_DATE,'%Y-%m-%d') CREATION_DATE,"
                : "DECODE(UPLOAD_PATH,NULL,'true','false') SAVEDB,ATTACH_TYPE,TO_CHAR(CREATION_DATE,'YYYY-MM-DD') CREATION_DATE,") +
                "ATTACH_CATEGORY,SECRET_LEVEL " +
                "FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ? ORDER BY CREATION_DATE ASC";
        List<Object[]> list = findRows(sql, formId);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Object[] obj = list.get(i);
                vSize = Long.parseLong(obj[2].toString());
                attachSize = getFileSize(vSize);
                html += "<tr  class='datagrid-cell' id='" + obj[0] + "'>"
                        + "<td class='uploadTD' width='10%' align='left' id='" + obj[0] + "_title'>"
                        + "<INPUT TYPE='hidden' id= '" + obj[0] + "_id'" + " NAME='attName' value='" + escapeHtml(obj[1]) + "'>"
                        + "<img src=\"" + getFileIcon(obj[1].toString()) + "\" class=\"new-ico-file\"></b>"
                        + "<a class='link-black' href=\"javascript:downloadFile('" + obj[0].toString() + "','" + escapeScript(formId) + "','" + obj[3].toString() + "','" + saveType + "')\">" + escapeHtml(obj[1]) + "</a>"
                        + "</td>";

                if (fileCategory != null && !fileCategory.equals("")) {  //附件类别
                    html += "<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(fileCategory, (obj[8] == null ? null : obj[8].toString()), appId, lang) + "</td>";

                }

                if (secretLevel != null && !secretLevel.equals("")) { //附件密级
                    html += "<td  class='uploadTD' width='10%' align='center'>" + getLookupNameByCode(secretLevel, (obj[9] == null ? null : obj[9].toString()), appId, lang) + "</td>";
                }

                // The action cell's links depend on per-file power values from genPowerHtml.
                html += // 附件大小
                        "<td class='uploadTD' width='10%' align='center'>"+
                                attachSize
                                + "</td>"+

                                //文件操作
                                "<td class='uploadTD' align=center width='15%'>" +
                                genPowerHtml(obj[0].toString(), formId, obj[3].toString(), saveType) +
                                "</td></tr>";
            }
        }
        map.put("html", html);
        // Counts stored attachments only.
        map.put("fileSize", String.valueOf(list.size()));
        return map;
    }

    /**
     * 根据权限 判断是否生成下载和预览和打印HTML代码
     */
    private String genPowerHtml(String fileId, String formId, String formTable, String saveType)
    {
        // Chooses the action links from the file power map. With no power service the result is
        // the view link only. If the map lacks the file id, or the value is 0 or above 3, the
        // result is empty. A value of 1 gives view, 2 gives view and print, and 3 gives download,
        // view and print.
        SwfPowerService swfPowerService = null;
        Map<String, Integer> filePowers = null;
        try {
            // The bean is fetched at call time. Any exception, whether the bean is missing or
            // getFilePower fails, is logged as a warning and leaves filePowers null.
            swfPowerService = SpringFactory.getBean(SwfPowerService.class);
            filePowers = swfPowerService.getFilePower(formId);
        } catch (Exception e) {
            logger.warn("没有实现附件权限控制接口，附件不受权限控制:" +e.getMessage());
        }
        //下载
        String downHtml = "<img src='ixrano/platform6/modules/system/swfupload/swf/images/ico_down.png' class='new-ico-file' />" +
                "<a class='link-black' href=\"javascript:downloadFile('" + fileId + "','" + escapeScript(formId) + "','" + formTable + "','" + saveType + "')\">下载</a>";
        //预览
        String viewHtml = "<img src='ixrano/platform6/modules/system/swfupload/swf/images/ico_view.png' class='new-ico-file' />" +
                "<a class='link-black' href=\"javascript:viewFile('" + fileId + "','" + escapeScript(formId) + "','" + formTable + "','" + saveType + "')\">浏览</a>";
        //打印
        String printHtml = "<img src='ixrano/platform6/modules/system/swfupload/swf/images/ico_print.png' class='new-ico-file' />" +
                "<a class='link-black' href=\"javascript:printFile('" + fileId + "','" + escapeScript(formId) + "','" + formTable + "','" + saveType + "')\">打印</a>";

        if (filePowers != null) {
            Integer power = filePowers.get(fileId);
            if (power != null) {
                if (power == 0) {
                    return "";
                } else if (power == 1) {
                    return viewHtml;
                } else if (power == 2) {
                    return  viewHtml  + "&nbsp;&nbsp;&nbsp;&nbsp;" +  printHtml;
                } else if (power == 3) {
                    return downHtml + "&nbsp;&nbsp;&nbsp;&nbsp;" +  viewHtml  + "&nbsp;&nbsp;&nbsp;&nbsp;" +  printHtml;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
        // Reached only when no power map was obtained.
        return viewHtml;
    }

    @Override
    public List<SysFileUpload> getFileListByFormId(String fileuploadBusinessId) {
        // Matches on FILE_BUSINESS_ID through a positional parameter; the result is whatever the
        // DAO's find returns.
        String hql = "from SysFileUpload where FILE_BUSINESS_ID = ?";
        List<SysFileUpload> list = sysFileuploadDao.find(hql, new Object[]{fileuploadBusinessId});
        return list;
    }

    @Override
    public String getFileNameById(String formid) {
        String sql = "select attach_name from sys_attachment where id = ?";
        // queryForList gives an empty list when no row matches, so an unknown id returns null
        // instead of throwing.
        List<String> list = jdbcTemplate.queryForList(sql, String.class, formid);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public SysFileUpload getAttachById(String attachId) {
        // load can return an uninitialized proxy; Hibernate.initialize forces the row to load now,
        // so the object stays usable after the session closes, and an unknown id fails here rather
        // than later.
        SysFileUpload obj = (SysFileUpload) hibernateDao.load(SysFileUpload.class, attachId);
        Hibernate.initialize(obj);
        return obj;
    }

    /**
     * Empty body: calling it has no effect.
     */
    public void delete(BeanBase arg0) throws DaoException {
    }

    /**
     * Empty body: calling it has no effect.
     */
    public void insert(BeanBase arg0) throws DaoException {
    }

    @Override
    public void deleteAttachById(String attachId) {
        // The loaded entity is passed to the log after the delete, so the log records the removed
        // attachment's values.
        SysFileUpload obj = (SysFileUpload) hibernateDao.load(SysFileUpload.class, attachId);
        hibernateDao.delete(obj);
        SysLogUtil.log(obj, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
    }

    @Override
    public void deleteAttachByFormId(String formId) {
        // Phase one removes local copies: for each record with a FILE_URL, the file is deleted if
        // it exists, and its parent folder is deleted too once nothing else is left in it.
        String hql = "from SysFileUpload where FILE_BUSINESS_ID = ?";
        List<SysFileUpload> list = sysFileuploadDao.find(hql, new Object[]{formId});
        for (int i = 0; i < list.size(); i++) {
            SysFileUpload fl = list.get(i);
            String fileUrl = fl.getFILE_URL();
            if (fileUrl == null || "".equals(fileUrl)) {} else {
				File file = new File(fileUrl);
				if(file.exists())
				{
					file.delete();
					File folder = file.getParentFile();
					if(folder.list().length == 0){
						folder.delete();
					}
				}
            }
        }
        // Phase two logs each deletion and removes the FastDFS copy when a location is set. A
        // failed remote delete is printed and skipped, so the remaining records are still
        // processed.
        for(int i =0; i<list.size();i++)
        {
            SysFileUpload fl = list.get(i);
            SysLogUtil.log(fl, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
            String fileLocation = fl.getFastfdsLocation();

            if (fileLocation == null || "".equals(fileLocation)) {
            } else {
                try {
                    FastDfsUtil.deleteFile(fileLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The bulk row delete runs only when the HQL lookup found records. It matches
        // PARENT_REGISTER_ID, while the lookup matched FILE_BUSINESS_ID.
        if(!list.isEmpty()){
            jdbcTemplate.update("delete from SYS_ATTACHMENT where PARENT_REGISTER_ID = ?", formId);
        }
    }

    @Override
    public Blob getFileBodyByCondition(Map<String, String> condition) {
        // The condition map must supply the fileId named parameter. No match returns null instead
        // of a Blob.
        String hql = "from SysFileUpload where id = :fileId";
        SysFileUpload sysFileUpload = sysFileuploadDao.findUnique(hql, condition);
        if (sysFileUpload != null) {
            return sysFileUpload.getFILE_BODY();
        }
        return null;
    }

    /**
     * Below 1024 the size is shown in bytes, e.g. 500 → "500B". Below 1 MiB it is whole kilobytes
     * rounded up and printed as a double, e.g. 1536 → ceil(1.5) → "2.0K". Otherwise it is
     * megabytes rounded up to two decimals, e.g. 2,500,000 → ceil(238.41…) = 239 → "2.39M". A null
     * argument fails on unboxing.
     */
    public String getFileSize(Long bitnum) {
        Long _K = (long) 1024;
        Long _M = (long) 1024 * 1024;
        if (bitnum < _M) {
            if (bitnum < _K) {
                return bitnum + "B";
            } else {
                return Math.ceil((double) bitnum / _K) + "K";
            }
        } else {
            return Math.ceil(bitnum * 100.0 / _M) / 100 + "M";
        }
    }

    /**
     * Picks an icon path from the lowercased text after the last dot. png shares the jpg icon, swf
     * uses the avi icon, and a name with no dot or an unlisted extension gets the normal icon.
     */
    private String getFileIcon(String fileName) {
        String wrdImg = "static/images/platform/common/file/word.jpg";
        String xlsImg = "static/images/platform/common/file/excel.jpg";
        String zipImg = "static/images/platform/common/file/zip.jpg";
        String rarImg = "static/images/platform/common/file/rar.jpg";
        String pptImg = "static/images/platform/common/file/ppt.jpg";
        String txtImg = "static/images/platform/common/file/txt.jpg";
        String bmpImg = "static/images/platform/common/file/bmp.jpg";
        String normalImg = "static/images/platform/common/file/normal.jpg";
        String htmlImg = "static/images/platform/common/file/html.jpg";
        String pdfImg = "static/images/platform/common/file/pdf.jpg";
        String jpgImg = "static/images/platform/common/file/jpg.jpg";
        String gifImg = "static/images/platform/common/file/gif.jpg";
        String aviImg = "static/images/platform/common/file/avi.jpg";
        if (fileName.contains(".")) {
            // A name ending in a dot yields an empty extension, which falls through to the normal
            // icon.
            String str = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            if (str.equals("xls") || str.equals("xlsx")) {
                return xlsImg;
            } else if (str.equals("doc") || str.equals("docx")) {
                return wrdImg;
            } else if (str.equals("txt")) {
                return txtImg;
            } else if (str.equals("jpg") || str.equals("png")) {
                return jpgImg;
            } else if (str.equals("gif")) {
                return gifImg;
            } else if (str.equals("pdf")) {
                return pdfImg;
            } else if (str.equals("rar")) {
                return rarImg;
            } else if (str.equals("ppt") || str.equals("pptx")) {
                return pptImg;
            } else if (str.equals("swf"))
            {
                return aviImg;
            } else if (str.equals("bmp"))
            {
                return bmpImg;
            } else if (str.equals("zip"))
            {
                return zipImg;
            } else if (str.equals("html") || str.equals("htm")) {
                return htmlImg;
            } else {
                return normalImg;
            }
        } else {
            return normalImg;
        }
    }

    @Override
    public PlUploadEvent getAfterEvent() {
        // Can be null when no event bean was wired; callers must check.
        return plUploadEvent;
    }

    /**
     * 根据密级定义查询所有的密级
     * @param secret
     * @return
     */
    private String getSecretLevelJSON(String secret, SysUser sysUser, String appId, String lang){
        // 当前用户的密级
        String userSecretLevel = getUserSecretLevel(sysUser);

        // Keeps only the lookup entries whose numeric code is at most the user's level, e.g. user
        // level 2 with codes 1, 2 and 3 keeps 1 and 2. Both the codes and the level must parse as
        // integers, or NumberFormatException is thrown. The result is a JSON array of code/name
        // objects.
        String json = "";

        // 从系统中参数表取得所有的密级,并进行过滤符合用户权限的密级
        Collection<SysLookupSimpleVo> c = sysLookupLoader.getLookUpListByTypeByAppIdWithLg(secret, appId, lang);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if(c != null && c.size() > 0){
            Iterator<SysLookupSimpleVo> it = c.iterator();
            while (it.hasNext()) {
                Map<String, String> map = new HashMap<String, String>();
                SysLookupSimpleVo temp = it.next();
                if(Integer.parseInt(userSecretLevel) >= Integer.parseInt(temp.getLookupCode())){
                    map.put("code", temp.getLookupCode());
                    map.put("name", temp.getLookupName());
                    list.add(map);
                }
            }
        }
        json = JsonHelper.getInstance().writeValueAsString(list);
        return json;
    }

    /**
     * 使用类别定义查询出所有的类别的的JSONARRAY
     * @param fileCategory
     * @return
     */
    private String getFileCategoryJSON(String fileCategory, String appId, String lang){
        // Unlike the secret list, every category entry is kept, in the order the lookup collection
        // iterates.
        String json = "";
        Collection<SysLookupSimpleVo> c = sysLookupLoader.getLookUpListByTypeByAppIdWithLg(fileCategory, appId, lang);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if(c != null && c.size() > 0){
            Iterator<SysLookupSimpleVo> fc = c.iterator();
            while (fc.hasNext()) {
                SysLookupSimpleVo temp = fc.next();
                Map<String, String> map = new HashMap<String, String>();
                map.put("code", temp.getLookupCode());
                map.put("name", temp.getLookupName());
                list.add(map);
            }
        }
        json = JsonHelper.getInstance().writeValueAsString(list);
        return json;
    }

    /**
     * 查询值列表，根据code取得name
     * @param type
     * @param code
     * @return
     */
    private String getLookupNameByCode(String type, String code, String appId, String lang){
        // A null code or type gives an empty cell. Otherwise the whole list for the type is
        // fetched and scanned for each call, so the HTML builders make one lookup per row and per
        // column.
        if(code == null || type == null){
            return "";
        }
        Collection<SysLookupSimpleVo> c =  sysLookupLoader.getLookUpListByTypeByAppIdWithLg(type, appId, lang);
        if(c != null && c.size() > 0){
            Iterator<SysLookupSimpleVo> it = c.iterator();
            while (it.hasNext()) {
                SysLookupSimpleVo temp = it.next();
                if(temp.getLookupCode().equals(code)){
                    return temp.getLookupName();
                }
            }
        }
        return "";
    }

    /**
     * 取得当前用户的密级定义
     * @return
     */
    private String getUserSecretLevel(SysUser sysUser) throws DaoException {
        // A user without a secret level is treated as level "1", so only lookup codes up to 1 pass
        // the secret filter.
        String userSecretLevel = sysUser.getSecretLevel();
        userSecretLevel = userSecretLevel == null ? "1" : userSecretLevel;

        return userSecretLevel;

    }

    public void deleteFileByCondition(String condition) throws DaoException {
        // The condition text is appended verbatim after the table name, so it must be a full WHERE
        // clause. An empty string deletes every row in SYS_ATTACHMENT.
        String sql = "delete from SYS_ATTACHMENT " + condition;
        jdbcTemplate.execute(sql);

    }

    public void update(BeanBase arg0) throws DaoException {
    }

    @Override
    public List<FilesTemp> getFileTempListByName(String fileName,String formId, String formCode) throws DaoException {
        // Matches on file name, PARENT_TABLE_ID (formCode) and PARENT_REGISTER_ID (formId).
        // Spring's queryForList maps keys case-insensitively, so the uppercase names match the
        // columns. ID, FILE_NAME, SCHUNK, SCHUNKS and FILE_SIZE must be non-null. FILE_SIZE must
        // fit in an int or parsing throws. The other text fields default to "".
        List<FilesTemp> result = new ArrayList<FilesTemp>();
        List<Map<String, Object>> list =null;
        String ckcksql = "select t.* from files_temp t where file_name = ? "
                + "and parent_table_id = ? "
                + "and parent_register_id = ?";
        list = jdbcTemplate.queryForList(ckcksql, fileName, formCode, formId);
        if(list.size()>0){
            for(Map<String, Object> map : list){
                FilesTemp f = new FilesTemp();
                f.setId(map.get("ID").toString());
                f.setFilename(map.get("FILE_NAME").toString());
                f.setSchunk(Integer.valueOf(map.get("SCHUNK").toString()));
                f.setSchunks(Integer.valueOf(map.get("SCHUNKS").toString()));
                f.setFileSize(Integer.valueOf(map.get("FILE_SIZE").toString()));
                f.setAttachCategory(map.get("ATTACH_CATEGORY")==null?"":map.get("ATTACH_CATEGORY").toString());
                f.setParentRegisterId(map.get("PARENT_REGISTER_ID")==null?"":map.get("PARENT_REGISTER_ID").toString());
                f.setFastdfsLocation(map.get("FASTDFS_LOCATION")==null?"":map.get("FASTDFS_LOCATION").toString());
                f.setParentTableId(map.get("PARENT_TABLE_ID")==null?"":map.get("PARENT_TABLE_ID").toString());
                f.setSecretLevel(map.get("SECRET_LEVEL")==null?"":map.get("SECRET_LEVEL").toString());
                f.setLastdate(map.get("LASTDATE")==null?"":map.get("LASTDATE").toString());
                result.add(f);
            }

        }
        return result;
    }

    @Override
    public List<FilesTemp> getFileTempListByCondition(String Condition) throws DaoException {
        // The condition is appended after the table name, so it must be empty or a full WHERE
        // clause. Each row is mapped like getFileTempListByName, with the same non-null and
        // int-range requirements.
        List<FilesTemp> result = new ArrayList<FilesTemp>();
        List<Map<String, Object>> list =null;
        String ckcksql = "select * from files_temp "+Condition+"";
        list = jdbcTemplate.queryForList(ckcksql);
        if(list.size()>0){
            for(Map<String, Object> map : list){
                FilesTemp f = new FilesTemp();
                f.setId(map.get("ID").toString());
                f.setFilename(map.get("FILE_NAME").toString());
                f.setSchunk(Integer.parseInt(map.get("SCHUNK").toString()));
                f.setSchunks(Integer.parseInt(map.get("SCHUNKS").toString()));
                f.setAttachCategory(map.get("ATTACH_CATEGORY")==null?"":map.get("ATTACH_CATEGORY").toString());
                f.setParentRegisterId(map.get("PARENT_REGISTER_ID")==null?"":map.get("PARENT_REGISTER_ID").toString());
                f.setFastdfsLocation(map.get("FASTDFS_LOCATION")==null?"":map.get("FASTDFS_LOCATION").toString());
                f.setParentTableId(map.get("PARENT_TABLE_ID")==null?"":map.get("PARENT_TABLE_ID").toString());
                f.setSecretLevel(map.get("SECRET_LEVEL")==null?"":map.get("SECRET_LEVEL").toString());
                f.setLastdate(map.get("LASTDATE")==null?"":map.get("LASTDATE").toString());
                f.setFileSize(Integer.parseInt(map.get("FILE_SIZE").toString()));
                result.add(f);
            }

        }
        return result;
    }

    @Override
    public List<FilesFastdfs> getFileTempDfsListByCondition(String Condition) {
        // Each chunk record links to its temp upload through TEMP_FAST_ID, and ORDER_BY gives the
        // chunk's position. TEMP_FAST_ID and ORDER_BY must be non-null, while a missing location
        // becomes "".
        List<FilesFastdfs> result = new ArrayList<FilesFastdfs>();
        List<Map<String, Object>> list =null;
        String ckcksql = "select * from files_fastdfs "+Condition+"";
        list = jdbcTemplate.queryForList(ckcksql);
        if(list.size()>0){
            for(Map<String, Object> map : list){
                FilesFastdfs f = new FilesFastdfs();
                f.setId(map.get("ID").toString());
                f.setTempFastId(map.get("TEMP_FAST_ID").toString());
                f.setOrderBy(Integer.parseInt(map.get("ORDER_BY").toString()));
                f.setFastdfsLocation(map.get("FASTDFS_LOCATION")==null?"":map.get("FASTDFS_LOCATION").toString());
                result.add(f);
            }

        }
        return result;
    }

    @Override
    public void insertFileTemp(FilesTemp FilesTemp) throws DaoException {
        // A fresh id is always assigned before saving, replacing any id already set on the object.
        FilesTemp.setId(ComUtil.getId());
        filesTempDao.save(FilesTemp);
    }

    @Override
    public void insertFileTempFastdfs(FilesFastdfs FilesFastdfs) throws DaoException {
        // Same as insertFileTemp: a new id replaces any existing one before the save.
        FilesFastdfs.setId(ComUtil.getId());
        FilesFastdfsDao.save(FilesFastdfs);

    }

    /**
     * Empty body: chunk progress is instead written by updateSchunk.
     */
    @Override
    public void updateFileTemp(FilesTemp FilesTemp) {
    }

    @Override
    public void updateSchunk(String name,Integer schunk,String fileuploadBusinessId) throws DaoException {
        // Stores the count of received chunks. Every temp row with this file name under the form
        // is updated, not just one.
        String sql = "update files_temp set schunk = ? where file_name = ? and parent_register_id = ?";
        jdbcTemplate.update(sql, schunk, name, fileuploadBusinessId);
    }

    @Override
    public void deleteFileTempByName(String name,String fileuploadBusinessId) throws DaoException {
        // Removes the temp rows for this file name under the form. Any chunk records in
        // files_fastdfs are removed separately through deleteDfsByDfsId.
        String sql = "delete from files_temp where file_name = ? and parent_register_id = ?";
        jdbcTemplate.update(sql, name, fileuploadBusinessId);
    }

    @Override
    public void deleteDfsByDfsId(String id) throws DaoException {
        // Removes all chunk records of one temp upload; deleteDfsByDfsIdAndNo removes a single
        // chunk by its ORDER_BY.
        String sql = "delete from files_fastdfs where temp_fast_id = ?";
        jdbcTemplate.update(sql, id);
    }

    @Override
    public void deleteDfsByDfsIdAndNo(String id, Integer no) throws DaoException {
        String sql = "delete from files_fastdfs where temp_fast_id = ? and order_by = ?";
        jdbcTemplate.update(sql, id, no);
    }

    /**
     * Maps each result row to an Object[] in select-column order. JDBC columns are 1-based, hence
     * i + 1. No matching rows gives an empty list.
     */
    private List<Object[]> findRows(String sql, Object... args) {
        return jdbcTemplate.query(sql, new RowMapper<Object[]>() {
            @Override
            public Object[] mapRow(ResultSet rs, int rowNum) throws SQLException {
                int count = rs.getMetaData().getColumnCount();
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                return row;
            }
        }, args);
    }


}
