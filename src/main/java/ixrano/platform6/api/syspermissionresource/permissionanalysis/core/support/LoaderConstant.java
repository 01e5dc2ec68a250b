package ixrano.platform6.api.syspermissionresource.permissionanalysis.core.support;

/**
 * 权限资源加载的常量
 */
public interface LoaderConstant {
}
