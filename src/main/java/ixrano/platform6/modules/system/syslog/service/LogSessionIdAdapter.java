/*
 * Adapter that builds the record from its new and old objects and fills in user identity from the
 * session id captured when the adapter was constructed.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.core.properties.PlatformConstant;

/**
 * 类文件名 : LogSessionIdAdapter.java<br>
 * 该类功能描述：参考LogBaseAdapter,但这里的用户信息从当前会话的session中读取<br>
 */
public class LogSessionIdAdapter extends AbstractSessionLogAdapte
{

    protected final Object newObj;

    protected final Object oldObj;

    public LogSessionIdAdapter(Object newObj, Object oldObj, PlatformConstant.OpResult opRlt, PlatformConstant.OpType opType)
    {
        super(opRlt, opType);
        this.newObj = newObj;
        this.oldObj = oldObj;
    }

    @Override
    public IRecordLog doBuilder()
    {

        // The factory follows newObj's type, so a null newObj produces a no-log record; the Redis
        // lookup in getLogBase happens here, at build time, not at construction.
        Record r = getFactory(newObj).createRecord(newObj, oldObj);
        // sessionId是在AbstractSessionLogAdapte,统一取出，在这之后的先决条件
        r.setLogBase(getLogBase());
        r.setOpresult(opRlt);
        r.setOptype(opType);
        return r;
    }
}
