package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Storage, paged queries and archiving of SysLog entries. Data-access failures surface as
 * DaoException on the methods that declare it. Queries take the search conditions as JSON, and
 * archiving renames the log table and returns the new table name.
 */
public interface SysLogService {


    /**
     * 通过id动态查询日志
     * @param id
     * @return
     * @throws DaoException
     */
    SysLog getSysLogById(String id) throws DaoException;

    /**
     * @param arg
     * @throws DaoException
     */
    void priInsert(SysLog arg) throws DaoException ;

    /**
     * @param parameter 查询条件的 JSON, 为空时不按条件
     * @param logTable  日志表, "-1" 为当前日志表
     * @return
     * @throws DaoException
     */
    QueryRespBean<SysLog> getPageListForR(String parameter, String loginUserId, QueryReqBean<SysLog> queryReqBean,
                                          String appId, String logTable, Boolean isExport) throws DaoException;


    /**
     * @param parameter 查询条件的 JSON, 为空时不按条件
     * @param logTable  日志表, "-1" 为当前日志表
     * @return
     * @throws DaoException
     */
    QueryRespBean<SysLog> getPageListForW(String parameter, QueryReqBean<SysLog> queryReqBean, String userId,
                                          String logTable, String appid) throws DaoException;

    /**
     * Unlike most methods here, this one declares no DaoException.
     */
    Map<String, String> getLogTypeByLoginUserId(String loginUserId);

    /**
     * 远程Ws接口调用，记录日志
     *
     * @param parameter 查询条件的 JSON
     * @param appid
     * @param isExport
     * @throws DaoException
     */
    void insertLogForWs(String parameter, QueryReqBean<SysLog> queryReqBean, String appid, Boolean isExport) throws DaoException;

    /**
     *  归档, 返回归档后的日志表名
     *
     * @param appId
     * @return
     */
    String createArchiveLog(String appId);

     /**
      * 获得应用的日志归档: archiveTableName, archiveName
      *
      * @param appId
      * @return
      */
    List<Map<String, String>> getArchiveList(String appId);

    /**
     * 获得日志总数
     *
     * @return
     */
    Integer sysLogCount();

    /**
     * 保存归档日志
     */
     int insertSysLogArchived(String appId, String content);

    /**
     *  其他应用请求的归档, 返回归档后的日志表名
     *
     * @param appId
     * @return
     */
    String createArchiveLogWS(String appId, String userName, String userId, String ip);

    /** 角色可查看的日志类型的编码和名称 */
    Collection<Map<String, String>> getLogCodeNameMap(List<SysRole> roleList);
}
