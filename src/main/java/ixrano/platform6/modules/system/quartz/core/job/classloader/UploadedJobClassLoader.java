/*
 * Defines classes from uploaded JAR files kept by UploadedJobPersister, through one shared loader
 * whose parent is the loader of this class. A request for an unknown class name fetches the JAR
 * that holds it, reads all its .class entries into a pending map, then loads each name; findClass
 * defines a class from those pending bytes and records the JAR record id it came from. Classes in
 * one JAR that refer to each other resolve from the same pending map during that pass.
 */
package ixrano.platform6.modules.system.quartz.core.job.classloader;

import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.quartz.core.db.persister.UploadedJobPersister;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.io.IOUtils;

/**
 * 定义上传的 JAR 包中的类: 按类名找到保存的 JAR 包, 定义包中所有的类, 并记住各类来自哪个记录
 */
public class UploadedJobClassLoader extends ClassLoader {

    /**
     * The constructor is private, so all uploaded classes are defined by this one loader and each
     * class name can be defined only once.
     */
    public static final UploadedJobClassLoader INSTANCE = new UploadedJobClassLoader();

    /** 类名 -> (JAR 记录id, 类) */
    private final Map<String, Pair<String, Class<?>>> classInfos = new ConcurrentHashMap<String, Pair<String, Class<?>>>();

    /** 正在定义的 JAR 包中的类的字节码 */
    private final Map<String, byte[]> definingBytes = new HashMap<String, byte[]>();

    /**
     * JAR record id attached to each class findClass defines; it is set just before a loading
     * pass.
     */
    private String definingJarId;

    private UploadedJobClassLoader() {
        super(UploadedJobClassLoader.class.getClassLoader());
    }

    /**
     * Example: a call for a.B with nothing loaded fetches the JAR record holding a.B, defines
     * every class in it and returns a.B from classInfos; a later call for a.C from the same JAR
     * finds it recorded and does not touch storage.
     */
    public synchronized Class<?> getDefinedClass(String className) throws ClassNotFoundException {
        if (!classInfos.containsKey(className)) {
            // The loader is a static instance built outside Spring, so the persister is fetched
            // from the container on each miss.
            UploadedJobPersister persister = (UploadedJobPersister) SpringFactory.getBean("ixrano.quartz.uploadedJobPersister");
            Pair<String, byte[]> jar = persister.getByClass(className);
            if (jar == null) {
                throw new ClassNotFoundException(className);
            }
            defineJar(jar.getLeftObject(), jar.getRightObject());
        }
        // Checked again because loading the JAR may not record this name, for example when the
        // parent loader already supplies a class of that name, so findClass never runs for it.
        Pair<String, Class<?>> classInfo = classInfos.get(className);
        if (classInfo == null) {
            throw new ClassNotFoundException(className);
        }
        return classInfo.getRightObject();
    }

    /** @return (JAR 记录id, 类), 类还未定义时为 null */
    public Pair<String, Class<?>> getClassInfo(String className) {
        return classInfos.get(className);
    }

    private void defineJar(String jarId, byte[] jarBytes) throws ClassNotFoundException {
        // Pass one: each .class entry goes into definingBytes under its binary name, so
        // a/b/C.class becomes a.b.C by dropping the six-character suffix and turning slashes into
        // dots; other entries are skipped.
        try (JarInputStream jar = new JarInputStream(new ByteArrayInputStream(jarBytes))) {
            for (JarEntry entry = jar.getNextJarEntry(); entry != null; entry = jar.getNextJarEntry()) {
                if (entry.getName().endsWith(".class")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    IOUtils.copy(jar, bytes);
                    definingBytes.put(entry.getName().substring(0, entry.getName().length() - 6).replace('/', '.'), bytes.toByteArray());
                }
            }
        } catch (IOException e) {
            // Any read error, including a corrupt archive, is reported as class-not-found, with
            // the record id in the message and the IOException as cause.
            throw new ClassNotFoundException("不是有效的 JAR 包: " + jarId, e);
        }
        definingJarId = jarId;
        try {
            // Pass two iterates over a copy of the names because findClass removes entries while
            // loading, and one class can pull in others it refers to; a name defined that way is
            // returned by loadClass from the loaded-class cache without reaching findClass again.
            for (String className : new HashMap<String, byte[]>(definingBytes).keySet()) {
                loadClass(className);
            }
        } finally {
            // Clearing even on failure means no bytes are left over for the next JAR.
            definingBytes.clear();
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Removing the bytes means each pending class is defined at most once; outside a loading
        // pass the map is empty, so any name the parent cannot supply fails here.
        byte[] bytes = definingBytes.remove(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        Class<?> clazz = defineClass(name, bytes, 0, bytes.length);
        classInfos.put(name, new Pair<String, Class<?>>(definingJarId, clazz));
        return clazz;
    }
}
