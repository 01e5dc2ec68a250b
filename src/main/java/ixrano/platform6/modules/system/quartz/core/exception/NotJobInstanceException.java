/*
 * Checked error for a task definition that is not valid, declared by the JobService scheduling
 * methods.
 */
package ixrano.platform6.modules.system.quartz.core.exception;

/**
 * 不是有效的任务定义
 */
public class NotJobInstanceException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotJobInstanceException(String message) {
        super(message);
    }
}
