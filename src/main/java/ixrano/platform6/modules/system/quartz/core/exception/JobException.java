/*
 * Unchecked error for a failure in task scheduling; the two-argument constructor keeps the
 * underlying cause.
 */
package ixrano.platform6.modules.system.quartz.core.exception;

/**
 * 任务调度出错
 */
public class JobException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JobException(String message) {
        super(message);
    }

    public JobException(String message, Throwable cause) {
        super(message, cause);
    }
}
