/*
 * Builds a SysLog entry from e-form data held in maps rather than beans. The new map carries field
 * values under "data" as a FieldDataEntity per column name and column definitions under "columns";
 * the old map holds raw prior values keyed by column name. doBuilderSysLog picks an insert, update
 * or delete text from the inherited operation type and returns null when there is nothing to
 * record, so callers must accept a null log. Form id, secret level and table are set empty, and
 * the module comes from the "syslogModule" key of the new map.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.api.eform.dto.EformDomAttr;
import ixrano.platform6.api.eform.dto.FieldDataEntity;
import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.core.properties.PlatformConstant.OpType;
import ixrano.platform6.modules.system.syslog.service.Record;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * 表单数据（Map）版本的 Record
 */
public class EformRecord extends Record {

    /**
     * Must hold "data" and "columns" entries of the cast types. A missing "columns" list makes the
     * column loops throw NullPointerException.
     */
    private Map<String,Object> newDto;

    /**
     * Prior values keyed directly by column name; read only for update and delete, so it may be
     * null for insert.
     */
    private Map<String,Object> oldDto;
    /**
     * 表单数据版本生成日志
     */
    @Override
    public SysLog doBuilderSysLog() {
        // A factory given a null new object still creates a record, and it stops here without a
        // log.
        if (this.newDto == null){
            return null;
        }
        SysLog syslog = new SysLog();
        String logTitle = getEformLogContent(this.newDto, oldDto,getOptype());
        // 修改记录没有变化时不记录空日志
        if (logTitle == null || logTitle.equals("")){
            return null;
        }
        syslog.setSyslogTitle(logTitle);
        // Map data carries no annotated id, secret level or table, so these fields are set to
        // empty strings.
        syslog.setSyslogFormid("");
        syslog.setSyslogSecretlevel("");
        syslog.setSyslogTable("");
        syslog.setSyslogModule((String) this.newDto.get("syslogModule"));
        syslog.setSyslogContent(logTitle);
        // No bean is passed to the shared enhancement step, since map data has none.
        enhanceSysLog(syslog, null);
        return syslog;
    }

    /**
     * 构造函数
     * @param newDto
     * @param oldDto
     */
    public EformRecord(Map<String,Object> newDto,Map<String,Object> oldDto) {
        this.newDto = newDto;
        this.oldDto = oldDto;
    }
    public Map<String, Object> getNewDto() {
        return newDto;
    }
    public void setNewDto(Map<String, Object> newDto) {
        this.newDto = newDto;
    }
    public Map<String, Object> getOldDto() {
        return oldDto;
    }
    public void setOldDto(Map<String, Object> oldDto) {
        this.oldDto = oldDto;
    }

    /**
    * @Description: 获取日志内容
    */

    public String getEformLogContent(Map<String, Object> newEntity, Map<String, Object> oldEntity, OpType type){
        //新增、修改、删除的日志内容
        String content = "";
        // Unchecked casts: the map values are not verified here, so a wrong type shows up later as
        // a ClassCastException while iterating.
        Map<String, FieldDataEntity> entity = (Map<String, FieldDataEntity>) newEntity.get("data");
        List<EformDomAttr> columns = (List<EformDomAttr>) newEntity.get("columns");
        switch (type){
            case insert:
                content = getInsertLogByColumns(columns, entity);
                break;
            case update:
                content = getUpdateLogByColumns(columns, entity, oldEntity);
                break;
            case delete:
                // Deletion reads values from the old map only; the "data" entry of the new map is
                // not used.
                content = getDelLogByColumns(columns, oldEntity);
                break;
            default:break;
        }
        return content;
    }

    /**
     * Writes each column that is present in the data and not rendered as "rtf-box" as a
     * label:‘value’ pair. A DATE column is written only when attribute03 is "1" (date and time) or
     * "2" (date only); any other attribute03 drops it, and a null date prints the current time.
     * For example, columns Name and Age holding Tom and 30 give 新增记录：{Name:‘Tom’  ;Age:‘30’  ;}.
     */
    private String getInsertLogByColumns(List<EformDomAttr> columns, Map<String, FieldDataEntity> entity){
        // The formatters are local to each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between concurrent log builds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sb = new StringBuffer();
        sb.append("新增记录：{");
        for(EformDomAttr item: columns){

            if(entity.containsKey(item.getColName()) && !"rtf-box".equals(item.getDomType())){
                if("DATE".equals(item.getColType()) && "1".equals(item.getAttribute03())){
                    sb.append(item.getColLabel() + ":‘" + sdf.format((entity.get(item.getColName()).getData() == null ? new Date():entity.get(item.getColName()).getData()))+"’  ;");
                }
                if("DATE".equals(item.getColType()) && "2".equals(item.getAttribute03())){
                    sb.append(item.getColLabel() + ":‘" + sdfdate.format((entity.get(item.getColName()).getData() == null ? new Date():entity.get(item.getColName()).getData()))+"’  ;");
                }
                // Non-date values go through string concatenation, so a null data value prints as
                // the text null.
                if(!"DATE".equals(item.getColType())){
                    sb.append(item.getColLabel() + ":‘" + entity.get(item.getColName()).getData() +"’  ;");
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }
    /**
     * Same layout as the insert text, but values come straight from the old map. DATE values go to
     * DateFormat.format(Object), which accepts a Date or a Number of milliseconds and throws
     * IllegalArgumentException for anything else.
     */
    private String getDelLogByColumns(List<EformDomAttr> columns, Map<String, Object> oldEntity){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sb = new StringBuffer();
        sb.append("删除记录：{");
        for(EformDomAttr item: columns){

            if((oldEntity.containsKey(item.getColName())) && !"rtf-box".equals(item.getDomType())){
                if("DATE".equals(item.getColType()) && "1".equals(item.getAttribute03())){
                    sb.append(item.getColLabel()+ ": " + "‘" + sdf.format((oldEntity.get(item.getColName()) == null ? new Date():oldEntity.get(item.getColName()))) +"’ ;");
                }
                if("DATE".equals(item.getColType()) && "2".equals(item.getAttribute03())){
                    sb.append(item.getColLabel()+ ": " + "‘" + sdfdate.format((oldEntity.get(item.getColName()) == null ? new Date():oldEntity.get(item.getColName()))) +"’ ;");
                }
                if(!"DATE".equals(item.getColType())){
                    // Clob values are read out as text so the log shows their content rather than
                    // the Clob object.
                    if(oldEntity.get(item.getColName()) instanceof Clob){
                        sb.append(item.getColLabel()+ ": " + "‘" + ClobToString((Clob) oldEntity.get(item.getColName())) +"’;");
                    }else{
                        sb.append(item.getColLabel()+ ": " + "‘" + oldEntity.get(item.getColName())+"’;");
                    }
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }
    /**
     * Here result is the new FieldDataEntity map and entity the old raw map. Only columns whose
     * new value differs are written, as the old value then the new one. If no column differs it
     * returns null, so no empty log is saved.
     */
    private String getUpdateLogByColumns(List<EformDomAttr> columns, Map<String, FieldDataEntity> result, Map<String, Object> entity){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy-MM-dd");
        StringBuffer sb = new StringBuffer();
        StringBuffer content = new StringBuffer("");
        sb.append("修改记录：{");
        for(EformDomAttr item: columns){
            if((result.containsKey(item.getColName())) && !"rtf-box".equals(item.getDomType())){
                // Null-safe inequality: when the new value is null the column counts as changed
                // only if the old value is non-null, and otherwise equals decides. Types must
                // match for equals, so a new String "30" against an old Integer 30 counts as a
                // change.
                if(result.get(item.getColName()).getData() == null ? result.get(item.getColName()).getData() != entity.get(item.getColName()):!result.get(item.getColName()).getData().equals(entity.get(item.getColName()))){
                    if("DATE".equals(item.getColType()) && "1".equals(item.getAttribute03())){
                        // Only the old date is formatted; the new value is appended through its
                        // toString as it stands.
                        content.append(item.getColLabel()+ ": " + "‘" + sdf.format((entity.get(item.getColName()) == null ? new Date():entity.get(item.getColName())))+"’修改为   " + "‘" + result.get(item.getColName()).getData() +"’ ;");
                    }
                    if("DATE".equals(item.getColType()) && "2".equals(item.getAttribute03())){
                        content.append(item.getColLabel()+ ": " + "‘" + sdfdate.format((entity.get(item.getColName()) == null ? new Date():entity.get(item.getColName())))+"’修改为   " + "‘" + result.get(item.getColName()).getData() +"’ ;");
                    }
                    if(!"DATE".equals(item.getColType())){
                        if(entity.get(item.getColName()) instanceof Clob){
                            content.append(item.getColLabel()+ ": " + "‘" + ClobToString((Clob) entity.get(item.getColName())) + "’"+" 修改为   " + "‘" + result.get(item.getColName()).getData() +"’;");
                        }else{
                            content.append(item.getColLabel()+ ": " + "‘" + entity.get(item.getColName()) + "’"+" 修改为   " + "‘" + result.get(item.getColName()).getData() +"’;");
                        }
                    }
                }
            }
        }
        // content holds only the per-column pieces, so an empty content means nothing changed,
        // whatever header sb already holds.
        if(StringUtils.isEmpty(content.toString())){
            return null;
        }
        sb.append(content);
        sb.append("}");
        return sb.toString();
    }
    /**
     * Reads the whole Clob line by line and joins the lines with no separator, since readLine
     * drops line terminators; "a\nb" becomes "ab". An IOException during the read ends the loop
     * and returns the text gathered so far.
     */
    public String ClobToString(Clob clob) {
        String reString = "";
        Reader is = null;
        try {
            is = clob.getCharacterStream();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(is);
        String s = null;
        try {
            s = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        while (s != null) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STRING
            sb.append(s);
            try {
                s = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                s = null;
            }
        }
        reString = sb.toString();
        return reString;
    }
}
