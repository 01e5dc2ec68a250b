/*
 * Base class for log adapters. It decides per operation type whether logging is on and picks a
 * RecordFactory from the runtime type of the logged object. builder() reads the property
 * "log.<OpType name>" on a cache miss and stores the answer in a static map shared by all
 * instances. It then either calls the subclass's doBuilder() or returns a record from the no-log
 * factory. Subclasses call getFactory to turn their new and old objects into a Record.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.modules.system.syslog.service.factory.EformRecordDtoFactory;
import ixrano.platform6.modules.system.syslog.service.factory.RecordDomainFactory;
import ixrano.platform6.modules.system.syslog.service.factory.RecordDtoFactory;
import ixrano.platform6.modules.system.syslog.service.factory.RecordFactory;
import ixrano.platform6.modules.system.syslog.service.factory.RecordNoneFactory;
import ixrano.platform6.modules.system.syslog.service.factory.UnNeedLogFactory;

import com.google.common.collect.MapMaker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 类文件名 : AbstractLogAdapte.java<br>
 * 该类功能描述：日志记录工作的抽象类,该类会从属性文件中读取是否需要记录日志，因此整改记录日志时，都在这里修改<br>
 */

public abstract class AbstractLogAdapte implements LogAdapte
{
    /**
     * 缓存是否需要记录日志
     */
    private static Map<PlatformConstant.OpType, Boolean> cacheLog = new MapMaker().makeMap();
    /**
     * 读写锁
     */
    private final ReadWriteLock logTypeByLock = new ReentrantReadWriteLock();
    /**
     * 记录日志的工厂
     */
    private static final Map<Class<?>, RecordFactory> clazzFactory = new HashMap<Class<?>, RecordFactory>();

    /**
     * 操作结果
     */
    protected final PlatformConstant.OpResult opRlt;

    /**
     * 当前操作的类型
     */
    protected final PlatformConstant.OpType opType;

    /**
     * 获取记录日志业务的处理类
     * 
     * @param obj
     * @return
     */
    protected RecordFactory getFactory(Object obj)
    {
        // A null object maps to the no-log factory.
        if (obj == null)
        {
            return clazzFactory.get(unNeedLog.class);
        }
        // BeanDTO is tested before BeanBase, so an object that is both goes to the DTO factory;
        // anything that matches none of the checks, String included, falls through to the String
        // key and RecordNoneFactory.
        if (obj instanceof BeanDTO)
        {
            return clazzFactory.get(BeanDTO.class);
        }
        else if (obj instanceof BeanBase)
        {
            return clazzFactory.get(BeanBase.class);
        }
        else if (obj instanceof Map)
        {
            return clazzFactory.get(Map.class);
        }
        else
        {
            return clazzFactory.get(String.class);
        }
    }

    /**
     * Never instantiated; serves only as the map key for the no-log factory.
     */
    private class unNeedLog
    {
    }

    /**
     * Every construction puts all five factories back into the static shared map, replacing the
     * instances that the previous adapter stored.
     */
    public AbstractLogAdapte(PlatformConstant.OpResult opRlt, PlatformConstant.OpType opType)
    {
        // 绑定处理类
        clazzFactory.put(String.class, new RecordNoneFactory());
        clazzFactory.put(BeanBase.class, new RecordDomainFactory());
        clazzFactory.put(BeanDTO.class, new RecordDtoFactory());
        clazzFactory.put(unNeedLog.class, new UnNeedLogFactory());
        clazzFactory.put(Map.class, new EformRecordDtoFactory());
        this.opRlt = opRlt;
        this.opType = opType;
    }

    @Override
    public final IRecordLog builder()
    {
        // The cache is consulted first; the property is only read when this operation type has no
        // entry yet.
        Boolean cached = cacheLog.get(opType);
        if (cached == null)
        {
            logTypeByLock.writeLock().lock();
            try
            {
                Boolean flag;
                // For OpType insert the key is "log.insert". A missing property means logging is
                // on; otherwise Boolean.valueOf accepts only "true" in any letter case, so a value
                // such as "yes" turns logging off.
                String value = PlatformProperties.getProperty("log." + opType.name());
                if (value == null)
                {
                    // 缺省的情况下，都需要进行日志记录
                    flag = true;
                }
                else
                {
                    flag = Boolean.valueOf(value);
                }
                cacheLog.put(opType, flag);
                cached = flag;
            }
            finally
            {
                logTypeByLock.writeLock().unlock();
            }
        }
        // 如果需要记录日志
        if (cached)
        {
            return doBuilder();
        }
        else
        {
            // When logging is off, the no-log factory is asked for a record with null new and old
            // objects.
            return clazzFactory.get(unNeedLog.class).createRecord(null, null);
        }
    }

    /**
     * 具体的业务处理地方
     * 
     * @return
     */
    protected abstract IRecordLog doBuilder();
}
