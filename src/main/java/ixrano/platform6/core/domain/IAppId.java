/*
 * Lets an object that is being logged supply its own application id through returnLogAppId.
 */
package ixrano.platform6.core.domain;

/**
 * 记录日志的对象自带应用id时实现
 */
public interface IAppId {

    String returnLogAppId();
}
