/*
 * Stores and queries attachment records in the SYS_ATTACHMENT table. Hibernate DAO calls handle
 * save, update, delete and HQL lookups, and JdbcTemplate runs raw SQL built from caller-supplied
 * fragments or statements. Each DAO-based insert, update and delete writes a success audit entry
 * through SysLogUtil.log, passing the previous state where it was loaded. Binary content is read
 * back as a Blob through an HQL lookup and written by locking the row with select-for-update and
 * streaming into its blob. The class-level @Transactional puts each public method in a Spring
 * transaction, so the row lock in setBlob lasts until that method's transaction ends.
 */
package ixrano.platform6.modules.system.sysfileupload.service.impl;

import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.modules.system.sysfileupload.dao.SysFileuploadDao;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;
import ixrano.platform6.modules.system.sysfileupload.service.SysFileUploadEvent;
import ixrano.platform6.modules.system.sysfileupload.service.SysFileUploadService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.LobRetrievalFailureException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SysFileUploadServiceImpl implements SysFileUploadService
{
    Logger log = LoggerFactory.getLogger(SysFileUploadServiceImpl.class);
    /**
     * Optional injection: if no DAO bean exists the field stays null, and every method that
     * touches it throws NullPointerException.
     */
    @Autowired(required = false)
    private SysFileuploadDao sysFileuploadDao;
    
    /**
     * Stays null when no SysFileUploadEvent beans are registered; getAllAfterEvent hands it out
     * unchanged.
     */
    @Autowired(required = false)
    private List<SysFileUploadEvent> sysFULEList;
    
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    /**
     * 根据主键id获取SysFileUpload
     * @param id
     * @return SysFileUpload
     */
    @Override
    public SysFileUpload getSysFileUploadById(String id)
    {
        SysFileUpload sysFileUpload = sysFileuploadDao.get(id);
        return sysFileUpload;
    }
    

    /**
     * 添加SysFileUpload
     * @param sysFileUpload
     */
    @Override
    public void insertSysFileUpload(SysFileUpload sysFileUpload)
    {
        // Clearing detaches every entity the Hibernate session already holds, so the object being
        // saved is the only instance bound to its identifier.
        sysFileuploadDao.getSession().clear();
        sysFileuploadDao.save(sysFileUpload);
        // Old value is null because an insert has no prior state to compare against.
        SysLogUtil.log(sysFileUpload, null, PlatformConstant.OpType.insert, PlatformConstant.OpResult.success);
    }
    
    /**
     * 修改SysFileUpload
     * @param sysFileUpload
     */
    @Override
    public void updateSysFileUpload(SysFileUpload sysFileUpload)
    {
        sysFileuploadDao.getSession().clear();
        // The stored copy is loaded only so the audit entry can record the previous values.
        SysFileUpload old = getSysFileUploadById(sysFileUpload.getId());
        // Evicting the loaded copy lets update attach the incoming object with the same id;
        // Hibernate rejects two instances of one identifier in a single session.
        sysFileuploadDao.getSession().evict(old);
        sysFileuploadDao.update(sysFileUpload);
        SysLogUtil.log(sysFileUpload, old, PlatformConstant.OpType.update, PlatformConstant.OpResult.success);
    }

    /**
     * 根据ID删除SysFileUpload
     * @param id
     */
    @Override
    public void deleteSysFileUploadById(String id)
    {
        // Loaded before the delete so the audit entry can still describe the removed record.
        SysFileUpload old = getSysFileUploadById(id);
    	sysFileuploadDao.delete(id);
        SysLogUtil.log(old, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
    }

    /**
     *  删除SysFileUpload
     * @param sysFileUpload
     * 
     */
    @Override
    public void deleteSysFileUpload(SysFileUpload sysFileUpload)
    {
    	// A null argument is ignored: nothing is deleted and no audit entry is written.
    	if(sysFileUpload != null)
    	{
    		sysFileuploadDao.delete(sysFileUpload);
            SysLogUtil.log(sysFileUpload, null, PlatformConstant.OpType.delete, PlatformConstant.OpResult.success);
    	}
    }
    
    /**
     * 获得所有记录
     * @return List<SysFileUpload>
     */
    @Override
    public List<SysFileUpload> getAllList()
    {
        return sysFileuploadDao.getAll();
    }
    
    /**
     * 返回查询结果集合
     * @param condition 查询条件
     * @return List<Map<String, Object>>  查询结果集合
     */
    @Override
    public List<Map<String, Object>> getListByCondition(String condition)
    {
        // The condition is appended verbatim after the table name, so it must carry its own
        // keyword; for example "where ID='a'" gives "select * from SYS_ATTACHMENT where ID='a'",
        // and an empty condition selects every row.
        String sql = "select * from SYS_ATTACHMENT "+condition;
        return jdbcTemplate.queryForList(sql);
    }
    
    /**
     * 根据查询条件判断记录是否存在
     * @param condition 查询条件
     * @return boolean 记录是否存在
     */
    @Override
    public boolean existSysFileUploadBySqlCondition(String condition,Object[] args)
    {
        // Here condition is a complete SQL statement, not a fragment, and args are bound to its ?
        // placeholders; any returned row makes the result true.
        List<Map<String, Object>> result = jdbcTemplate.queryForList(condition,args);
        return result.size()>0;
    }
    
    /**
     *  根据SQL条件删除SysFileUpload对应的数据库内容
     * @param condition
     * 
     */
    @Override
    public void deleteFileByCondition(String condition)
    {
    	// Same fragment rule as getListByCondition; an empty condition produces "delete from
    	// SYS_ATTACHMENT " and removes every row.
    	String sql = "delete from SYS_ATTACHMENT "+ condition;
         jdbcTemplate.execute(sql);
    }
    
    /**
     *  根据条件获取文件内容
     * @param condition
     * 
     */
    @Override
    public Blob getFileBodyByCondition(Map<String, String> condition)
    {
    	// The map must supply the named parameters fileName, groupId and fileId; no match yields
    	// null rather than an exception.
    	String hql = "from SysFileUpload where ATTACH_NAME=:fileName and PARENT_REGISTER_ID=:groupId and PARENT_TABLE_ID=:fileId";
        SysFileUpload sysFileUpload = sysFileuploadDao.findUnique(hql,condition);
        if(sysFileUpload!=null)
            return sysFileUpload.getFILE_BODY();
        return null;
    }
    
    /************************************************hibernate事务方法****************************************************************/


    /**
     * 以hql为范式，以hql中的条件作为查询条件，删除SysFileUpload(数据库)
     * @param hql 查询语句
     */
    @Override
    public void deleteSysFileUploadHibernateTranction(String hql)
    {
        SysFileUpload sysFileUpload= sysFileuploadDao.findUnique(hql);
        sysFileuploadDao.delete(sysFileUpload);
    }
    
    /**
     * 以hql为范式，以hql中的条件作为查询条件，获取SysFileUpload(数据库)
     * @param hql 查询语句
     * @return SysFileUpload
     */
    @Override
    public SysFileUpload getSysFileUploadHibernateTranction(String hql)
    {
        SysFileUpload sysFileUpload= sysFileuploadDao.findUnique(hql);
        return sysFileUpload;
    }
    
    /**
     * 以hql为范式，以hql中的条件作为查询条件，查询SysFileUpload集合(数据库)
     * @param hql 查询语句
     * @return List<SysFileUpload>
     */
    @Override
    public List<SysFileUpload> getSysFileUploadList(String hql)
    {
        List<SysFileUpload> sysFileUploadList= sysFileuploadDao.find(hql);
        return sysFileUploadList;
    }
    
    /**
     * 根据业务ID删除对应的附件数据库记录
     * @param registerId 业务ID
     */
    @Override
    public void deleteSysAttachDBByRegisterId(String registerId)
    {
        // The query filters on FILE_BUSINESS_ID. Each record goes through deleteSysFileUpload so
        // every deletion gets its own audit entry; an empty result deletes nothing.
        List<SysFileUpload> sysFileUploadList = sysFileuploadDao.find("from SysFileUpload t where t.FILE_BUSINESS_ID=?",registerId);
        if(sysFileUploadList!=null && sysFileUploadList.size()>0){
            for(SysFileUpload sysFileUpload :sysFileUploadList){
                this.deleteSysFileUpload(sysFileUpload);
            }
        }
    }
    
    @Override
    public List<SysFileUploadEvent> getAllAfterEvent()
    {
        return sysFULEList;
    }

    
    /**
     * Copies the stream into memory in 100-byte chunks until read reports no more data; a 250-byte
     * stream is read as 100, 100 and 50 bytes. The stream is left open, so the caller keeps
     * ownership of it.
     */
    @Override
    public byte[] input2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] bytes = swapStream.toByteArray();
        return bytes;
    }

    @Override
    public void setBlob(final InputStream stream, final String fileId)
    {
        // FOR UPDATE locks the row so its existing blob can be overwritten in place; fileId is
        // bound as a parameter rather than concatenated.
        jdbcTemplate.query("select ATTACH_BLOB from SYS_ATTACHMENT WHERE ID=? for update", new String[]{fileId}, new AbstractLobStreamingResultSetExtractor() {
            
            @Override
            protected void handleNoRowFound() throws LobRetrievalFailureException {
                // No matching row is reported as a size mismatch: expected 1 row, found 0.
                throw new IncorrectResultSizeDataAccessException("Image with id '" + fileId + "' not found in database",
                        1, 0);
            }

            @Override
            public void streamData(ResultSet rs)
                    throws SQLException, IOException {
                Blob fileBody = rs.getBlob(1);
                // JDBC blob positions are 1-based, so writing starts at the first byte and
                // overwrites the existing content.
                OutputStream out = fileBody.setBinaryStream(1l);
                IOUtils.copy(stream, out);
                // Flush and close push the copied bytes into the blob; the source stream itself is
                // not closed here.
                out.flush();
                out.close();
            }
        });
    }
	
}
