package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.syslog.dto.SysLogArchived;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;
import java.util.Map;

/**
 * Storage, paged queries and archiving of SysLog entries. Data-access failures surface as
 * DaoException on the methods that declare it. Time bounds and startId are passed as strings, and
 * the archive methods return a file name as a string.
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
     * @param appId
     * @param userId
     * @param model
     * @return
     * @throws DaoException
     */
    QueryRespBean<SysLog> getPageListForR(String appId, String userId, QueryReqBean<SysLog> model,
                                                              String starttime, String endtime, Boolean asc, String startId
    ) throws DaoException;


    /**
     * @param appId
     * @param model
     * @param userId
     * @return
     * @throws DaoException
     */
    QueryRespBean<SysLog> getPageListForW(
            String appId, QueryReqBean<SysLog> model,
            String userId, String starttime, String endtime, String startId
    ) throws DaoException;

    /**
     * Unlike most methods here, this one declares no DaoException.
     */
    Map<String, String> getLogTypeByLoginUserId(String appId, String userId);

    /**
     * 远程Ws接口调用，记录日志
     *
     * @param appId
     * @param model
     * @param userId
     * @param func
     * @throws DaoException
     */
    void insertLogForWs(String appId, ixrano.platform6.core.rest.msg.QueryReqBean<SysLog> model,
                                     String userId, Boolean func
    ) throws DaoException;

    void recordWSRequestLog(
            String appId, ixrano.platform6.core.rest.msg.QueryReqBean<SysLog> model,
            String userId, Boolean func
    ) throws DaoException;

    /**
     *  归档    获得zip文件
     *
     * @param appId
     * @return
     */
    String createArchiveLog(String appId);

     /**
      * 获得归档文件
      *
      * @param userId
      * @return
      */
    List<SysLogArchived> getArchiveList(String userId);

    /**
     * 获得日志总数
     *
     * @return
     */
    Integer sysLogCount();

    /**
     * 保存归档日志
     */
     int insertSysLogArchived(String sysLogArchivedFileName, String appId);

    /**
     *  归档    获得zip文件
     *
     * @param appId
     * @return
     */
    String createArchiveLogWS(String appId, String startyear,String startype,String endyear,String endtype
    );
}
