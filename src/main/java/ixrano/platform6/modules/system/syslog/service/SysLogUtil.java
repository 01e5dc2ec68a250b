/*
 * Static entry points that turn a business bean, a field map, a DTO or plain titles into a
 * LogAdapte and hand it to AccessLogUtils.instance for recording. Overloads that take a LogBase
 * wrap it in a LogBaseAdapter, and the others use a LogSessionIdAdapter. Each call is gated by a
 * property named "log." plus the operation name, read through PlatformProperties, so one switch
 * per operation type turns that kind of record on or off.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.properties.PlatformConstant.LogType;
import ixrano.platform6.core.properties.PlatformConstant.OpResult;
import ixrano.platform6.core.properties.PlatformConstant.OpType;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.rest.msg.LogBase;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysLogUtil {

    /**
     * Used only to report calls that arrived without the LogBase they require.
     */
    private static Logger log = LoggerFactory.getLogger(SysLogUtil.class);

    /**
     * Records a change to a domain bean together with caller-supplied context. A null logBase is
     * written to the error log and nothing is recorded, so a missing context never throws from
     * here.
     */
    public static void log(final BeanBase newBo, final BeanBase oldBo, final OpType optype, final OpResult opresult, final LogBase logBase){
        if(logBase==null){
            log.error("========["+newBo+"]没有传递LogBase，记录日志失败");
            return;
        }
        LogAdapte logAdapte=new LogBaseAdapter(logBase,newBo,oldBo,opresult,optype);
        // Boolean.valueOf is true only for the text "true" in any letter case. A missing property
        // gives null and so false, which leaves the operation unlogged; for optype update the key
        // read is "log.update". The adapter is built before this test, so its construction runs
        // even when logging is off.
        if(Boolean.valueOf(PlatformProperties.getProperty("log."+optype.name()))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    public static void log(final BeanBase newBo, final BeanBase oldBo, final OpType optype, final OpResult opresult){
        // Same flow as the LogBase overload but with a LogSessionIdAdapter; neither bean is
        // checked for null before the adapter is built.
        LogAdapte logAdapte=new LogSessionIdAdapter(newBo,oldBo,opresult,optype);
        if(Boolean.valueOf(PlatformProperties.getProperty("log."+optype.name()))){
            AccessLogUtils.instance.log(logAdapte);
        }

    }

    /**
     * Map form of the bean overload, for callers holding raw field maps rather than beans; the
     * same per-operation switch applies.
     */
    public static void log(final Map newBo, final Map oldBo, final OpType optype, final OpResult opresult){
        LogAdapte logAdapte=new LogSessionIdAdapter(newBo,oldBo,opresult,optype);
        if(Boolean.valueOf(PlatformProperties.getProperty("log."+optype.name()))){
            AccessLogUtils.instance.log(logAdapte);
        }

    }

    public static void log(final String logModelTitle, final String logTitle, final OpType optype, final OpResult opresult, final LogBase logBase){
        // Passes a null LogType to the deprecated six-argument overload, which never reads that
        // argument.
        log(logModelTitle,logTitle,optype,opresult,null,logBase);
    }

    public static void log(final String logModelTitle, final String logTitle, final OpType optype, final OpResult opresult){
        // Logs a free-form module title and entry title with no bean attached.
        LogAdapte logAdapte=new LogSessionIdAdapter(logModelTitle,logTitle,opresult,optype);
        if(Boolean.valueOf(PlatformProperties.getProperty("log."+optype.name()))){
            AccessLogUtils.instance.log(logAdapte);
        }

    }

    public static void log(final String logModelTitle, final String logTitle, final OpType optype){
        // Defaults the result to OpResult.success.
        log(logModelTitle,logTitle,optype,OpResult.success);
    }

    @Deprecated
    public static void log(final String logModelTitle, final String logTitle, final OpType optype, final OpResult opresult, final LogType logType, final LogBase logBase){
        // Despite the deprecation this is the working body behind the five-argument String
        // overload; a null logBase is logged as an error and the call returns without recording.
        if(logBase==null){
            log.error("========["+logTitle+"]没有传递LogBase，记录日志失败");
            return;
        }
        LogAdapte logAdapte=new LogBaseAdapter(logBase,logModelTitle,logTitle,opresult,optype);
        if(Boolean.valueOf(PlatformProperties.getProperty("log."+optype.name()))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    public static void log4Login(final BeanDTO dto,final LogBase logBase){
        if(logBase==null){
            log.error("========["+dto+"]没有传递LogBase，记录日志失败");
            return;
        }
        LogAdapte logAdapte=new LogBaseAdapter(logBase,dto,null,OpResult.success,OpType.login);
        // Login records read the literal key "log.login" and always report success with no old
        // value.
        if(Boolean.valueOf(PlatformProperties.getProperty("log.login"))){
            AccessLogUtils.instance.log(logAdapte);
        }

    }

    public static void log4Query(final BeanDTO dto){
        // A null dto ends the call before any property is read.
        if(dto==null){
            return;
        }
        LogAdapte logAdapte=new LogSessionIdAdapter(dto,null,OpResult.success,OpType.select);
        if(Boolean.valueOf(PlatformProperties.getProperty("log.select"))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    public static void log4Query(final BeanDTO dto, final LogBase lb){
        if(dto==null){
            return;
        }
        LogAdapte logAdapte=new LogBaseAdapter(lb,dto,null,OpResult.success,OpType.select);
        if(Boolean.valueOf(PlatformProperties.getProperty("log.select"))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    public static void log4Insert(final BeanDTO dto){
        // The adapter is created only once the switch is on, so a disabled insert log costs just
        // the property lookup.
        if(Boolean.valueOf(PlatformProperties.getProperty("log.insert"))){
            AccessLogUtils.instance.log(new LogSessionIdAdapter(dto,null,OpResult.success,OpType.insert));
        }
    }

    public static void log4Insert(final BeanDTO dto, final LogBase lb){
        if(Boolean.valueOf(PlatformProperties.getProperty("log.insert"))){
            AccessLogUtils.instance.log(new LogBaseAdapter(lb,dto,null,OpResult.success,OpType.insert));
        }
    }

    public static void log4Update(final BeanDTO newDto, final BeanDTO oldDto){
        // newDto is the state after the update and oldDto the state before; both are passed on to
        // the adapter as given.
        LogAdapte logAdapte=new LogSessionIdAdapter(newDto,oldDto,OpResult.success,OpType.update);
        if(Boolean.valueOf(PlatformProperties.getProperty("log.update"))){
            AccessLogUtils.instance.log(logAdapte);
        }

    }

    public static void log4Update(final BeanDTO newDto, final BeanDTO oldDto ,final LogBase lb){
        LogAdapte logAdapte=new LogBaseAdapter(lb,newDto,oldDto,OpResult.success,OpType.update);
        if(Boolean.valueOf(PlatformProperties.getProperty("log.update"))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    public static void log4Delete(final BeanDTO dto){
        LogAdapte logAdapte=new LogSessionIdAdapter(dto,null,OpResult.success,OpType.delete);
        if(Boolean.valueOf(PlatformProperties.getProperty("log.delete"))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    public static void log4Delete(final BeanDTO dto,final LogBase lb){
        LogAdapte logAdapte=new LogBaseAdapter(lb,dto,null,OpResult.success,OpType.delete);
        if(Boolean.valueOf(PlatformProperties.getProperty("log.delete"))){
            AccessLogUtils.instance.log(logAdapte);
        }
    }

    @Deprecated
    public static void log(final String logModelTitle, final String logTitle, final OpType optype, final OpResult opresult, final LogType logType){
        // Every call throws a RuntimeException wrapping NoSuchMethodException. A titled entry with
        // context goes through the five-argument LogBase overload instead.
        throw new RuntimeException(new NoSuchMethodException("该方法没实现，不能使用！"));
    }
}
