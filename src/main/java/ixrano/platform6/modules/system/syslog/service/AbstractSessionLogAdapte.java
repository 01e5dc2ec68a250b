/*
 * Adds user identity to the base adapter, taken from the session map stored in Redis. The session
 * id is captured in the constructor on the caller's thread, because AccessLogUtils builds records
 * later on its own pool thread. getLogBase tries three sources in order: the Redis session map,
 * the mobile thread-local info, then fixed default values.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.SerializeUtil;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.redis.JedisSentinelPool;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;
import ixrano.platform6.core.shiroSecurity.contextThread.MobileContextHoder;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.Map;

import org.springframework.util.StringUtils;

import redis.clients.jedis.ShardedJedis;

/**
 * 类文件名 : AbstractSessionLogAdapte.java<br>
 * 该类功能描述：参考LogSessionIdAdapter<br>
 */
public abstract class AbstractSessionLogAdapte extends AbstractLogAdapte
{

    /**
     * Captured once at construction; may be null or empty when the request has no session cookie.
     */
    protected String sessionId;

    public AbstractSessionLogAdapte(PlatformConstant.OpResult opRlt, PlatformConstant.OpType opType)
    {
        super(opRlt, opType);
        sessionId = ContextCommonHolder.getCookeMid();
    }

    protected Map getSession(String key)
    {
        // Looks up the pool bean on each call. The key is encoded with the platform default
        // charset, and the stored bytes are deserialized into a Map. The connection goes back to
        // the pool in finally, even if the read fails.
        JedisSentinelPool pool = (JedisSentinelPool) SpringFactory.getBean("jedisSentinelPool");
        ShardedJedis jedis = null;
        try
        {
            jedis = pool.getResource();
            return (Map) SerializeUtil.unserialize(jedis.get(key.getBytes()));
        }
        finally
        {
            if (pool != null)
            {
                pool.returnResource(jedis);
            }
        }
    }

    /**
     * 获取基本的session数据
     * 
     * @return
     */
    protected LogBase getLogBase()
    {
        // An empty session id skips the Redis lookup entirely.
        Map session = StringUtils.isEmpty(sessionId) ? null : getSession(sessionId);
        if (session != null)
        {
            SysUser sysuser = (SysUser) session.get("CURRENT_LOGINUSER");
            // Defaults used when the session lacks a value; each field falls back on its own, so a
            // session with only CURRENT_IP still reports the default user.
            String userId = "1";
            String userName = "平台管理员";
            String ip = "127.0.0.1";
            if (sysuser != null)
            {
                userId = sysuser.getId();
                userName = sysuser.getName();
            }
            Object obj = session.get("CURRENT_IP");
            if (obj != null)
            {
                ip = obj.toString();
            }
            String orgIdentity = "ORG_ROOT";
            obj = session.get("CURRENT_ORG_IDENTITY");
            if (obj != null)
            {
                orgIdentity = obj.toString();
            }
            String appid = "1";
            obj = session.get("CURRENT_APPLICATIONIDR");
            if (obj != null)
            {
                appid = obj.toString();
            }
            return new LogBase(appid, userId, userName, orgIdentity, ip);
        }
        // Used only when the MOBILE thread-local is set to true; the device id fills the slot that
        // otherwise holds the IP address.
        if (MobileContextHoder.MOBILE.get() != null && MobileContextHoder.MOBILE.get())
        {
            MobileContextHoder.MobileLogInfo info = MobileContextHoder.MOBILE_LOGINFO.get();
            return new LogBase(info.getAppId(), info.getUserId(), info.getUserName(), info.getOrgIdentity(), info.getDevId());
        }
        // With neither a session nor a mobile context, the same fixed defaults as above are
        // returned.
        return new LogBase("1", "1", "平台管理员", "ORG_ROOT", "127.0.0.1");
    }
}
