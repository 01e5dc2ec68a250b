package ixrano.platform6.modules.system.quartz.core.db.persister;

import ixrano.platform6.modules.system.quartz.core.utils.Pair;

/**
 * 上传的任务 JAR 包
 */
public interface UploadedJobPersister {

    /**
     * 保存 JAR 包, 记下其中的类名以便按类查找
     *
     * @return 记录id
     */
    String save(byte[] jarBytes);

    /** @return (类名, JAR 包), 没有时为 null */
    Pair<String, byte[]> getById(String id);

    /** @return (记录id, JAR 包): 第一个以 className 开头的记录, 没有时为 null */
    Pair<String, byte[]> getByClass(String className);

    void delete(String id);
}
