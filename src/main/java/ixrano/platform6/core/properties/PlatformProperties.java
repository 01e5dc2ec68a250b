/*
 * Loads platform.properties once when the class is first used and answers lookups from it. A JVM
 * system property with the same key takes priority over the file.
 */
package ixrano.platform6.core.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 平台配置: classpath 下的 platform.properties, 同名的系统属性优先
 */
public final class PlatformProperties {

    /**
     * Stays empty if the file is not on the classpath, so every lookup then falls back to system
     * properties only.
     */
    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = PlatformProperties.class.getResourceAsStream("/platform.properties")) {
            if (in != null) {
                PROPERTIES.load(in);
            }
        } catch (IOException e) {
            // A read failure stops class initialisation, so the first use of this class fails
            // instead of running without configuration.
            throw new IllegalStateException("platform.properties 读取失败", e);
        }
    }

    private PlatformProperties() {
    }

    /**
     * @return 配置值, 没有配置时为 null
     */
    public static String getProperty(String key) {
        // The file value is only the default for System.getProperty, so a -D setting wins; the
        // result is null when neither source has the key.
        return System.getProperty(key, PROPERTIES.getProperty(key));
    }
}
