/*
 * Carries four text fields of platform version information, each with a getter and setter.
 */
package ixrano.platform6.modules.system.versionInfo.domain;

/**
 * 平台版本信息
 */
public class PlatformVersion {

    /**
     * These fields are public as well as having accessors, so other code can read or set them
     * directly without going through the setters.
     */
    public String implementationTitle;

    public String implementationVersion;

    /**
     * Held as plain text; no date type or format is imposed on it.
     */
    public String builtAt;

    public String auth;

    public String getImplementationTitle() {
        return implementationTitle;
    }

    public void setImplementationTitle(String implementationTitle) {
        this.implementationTitle = implementationTitle;
    }

    public String getImplementationVersion() {
        return implementationVersion;
    }

    public void setImplementationVersion(String implementationVersion) {
        this.implementationVersion = implementationVersion;
    }

    public String getBuiltAt() {
        return builtAt;
    }

    public void setBuiltAt(String builtAt) {
        this.builtAt = builtAt;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }
}
