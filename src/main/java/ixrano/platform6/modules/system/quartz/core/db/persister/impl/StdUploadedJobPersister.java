/*
 * Stores uploaded job JARs: the row in sys_job_jar is written by StdSaveCommand, and the class
 * list is written afterwards. Lookup by id or by class name goes through the command objects,
 * which run on the JdbcTemplate. Delete removes the stored JAR by the key in jar_ and then the
 * row. Both setters must be called before use.
 */
package ixrano.platform6.modules.system.quartz.core.db.persister.impl;

import ixrano.platform6.modules.system.quartz.core.db.persister.UploadedJobPersister;
import ixrano.platform6.modules.system.quartz.core.service.LobStoreService;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JAR 包存于大对象存储, sys_job_jar 记录其键; program_ 为包中的类名, 以逗号分隔, 首尾也有逗号, 使每个类名都能整名匹配
 */
public class StdUploadedJobPersister implements UploadedJobPersister {

    /**
     * Set through setJdbcTemplate; the same goes for lobStoreService.
     */
    private JdbcTemplate jdbcTemplate;

    private LobStoreService lobStoreService;

    @Override
    public String save(byte[] jarBytes) {
        // Returns the id of the new row, which the class list update below then uses.
        String id = jdbcTemplate.execute(new StdSaveCommand(jarBytes));
        // The leading and trailing commas let each name be matched whole, for example classes a.B
        // and a.C are stored as ",a.B,a.C,"; a JAR with no classes stores ",,".
        jdbcTemplate.update("UPDATE sys_job_jar SET program_ = ? WHERE id_ = ?", "," + String.join(",", classNames(jarBytes)) + ",", id);
        return id;
    }

    @Override
    public Pair<String, byte[]> getById(String id) {
        return jdbcTemplate.execute(new StdGetByIdCommand(id));
    }

    @Override
    public Pair<String, byte[]> getByClass(String className) {
        // For example, a.B becomes the LIKE pattern "%,a.B,", which StdGetByClassCommand receives.
        return jdbcTemplate.execute(new StdGetByClassCommand("%," + className + ","));
    }

    @Override
    public void delete(String id) {
        // Gives null when no row exists and throws when more than one row has this id.
        String key = DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT jar_ FROM sys_job_jar WHERE id_ = ?", String.class, id));
        if (key != null) {
            lobStoreService.delete(key);
        }
        // Runs even when no stored object key was found.
        jdbcTemplate.update("DELETE FROM sys_job_jar WHERE id_ = ?", id);
    }

    /** JAR 包中的类名 */
    public static List<String> classNames(byte[] jarBytes) {
        List<String> names = new ArrayList<String>();
        try (JarInputStream jar = new JarInputStream(new ByteArrayInputStream(jarBytes))) {
            for (JarEntry entry = jar.getNextJarEntry(); entry != null; entry = jar.getNextJarEntry()) {
                if (entry.getName().endsWith(".class")) {
                    // Removes the six-character ".class" suffix and converts the path to a dotted
                    // name, so "com/x/A$B.class" becomes "com.x.A$B"; nested classes are listed as
                    // well.
                    names.add(entry.getName().substring(0, entry.getName().length() - 6).replace('/', '.'));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("不是有效的 JAR 包", e);
        }
        return names;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void setLobStoreService(LobStoreService lobStoreService) {
        this.lobStoreService = lobStoreService;
    }
}
