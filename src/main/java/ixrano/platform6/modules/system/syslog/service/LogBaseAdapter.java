/*
 * Adapter whose audit identity comes from a LogBase supplied by the caller rather than from any
 * session. doBuilder picks the factory from the new object's type, then stamps the record with
 * that LogBase, the result and the operation type.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.LogBase;

/**
 * 类文件名 : LogBaseAdapter.java<br>
 * 该类功能描述：使用调用方传入的LogBase记录日志的适配器<br>
 */
public class LogBaseAdapter extends AbstractLogAdapte
{

    protected final Object newObj;

    protected final Object oldObj;
    
    private final LogBase logBase;
    
    @Override
    public IRecordLog doBuilder()
    {
        
        // The factory is chosen from newObj alone, so a null newObj yields a no-log record even
        // when oldObj is set.
        Record r = getFactory(newObj).createRecord(newObj, oldObj);
        r.setLogBase(logBase);
        r.setOpresult(opRlt);
        r.setOptype(opType);
        return r;
    }
    
    public LogBaseAdapter(LogBase logBase,Object newObj, Object oldObj, PlatformConstant.OpResult opRlt, PlatformConstant.OpType opType)
    {
        super(opRlt, opType);
        this.logBase = logBase;
        this.newObj = newObj;
        this.oldObj = oldObj;
    }
}
