package ixrano.platform6.modules.system.quartz.core.service;

/**
 * 大对象存储: 存入字节, 以返回的键取出或删除
 */
public interface LobStoreService {

    String storeBytes(byte[] bytes);

    /** @return 键对应的字节, 没有时为 null */
    byte[] getBytes(String key);

    void delete(String key);
}
