package ixrano.platform6.core.rest.client;

import ixrano.platform6.core.properties.PlatformProperties;

/**
 * REST 服务地址配置
 */
public final class RestClientConfig {

    /** 本应用的应用id */
    public static String systemid = PlatformProperties.getProperty("rest.systemid");

    private RestClientConfig() {
    }

    /**
     * @param serviceKey 服务名, 如 syslog
     * @return 服务的基地址(不以 / 结尾), 配置键为 rest.host.&lt;serviceKey&gt;
     */
    public static String getRestHost(String serviceKey) {
        return PlatformProperties.getProperty("rest.host." + serviceKey);
    }
}
