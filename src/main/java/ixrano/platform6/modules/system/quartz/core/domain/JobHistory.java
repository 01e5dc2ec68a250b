/*
 * Record of a single run of a task, tied to its task by id, with start and end times, the end
 * status and, for a failure, a message. JobHistoryService lists these newest end time first, so
 * endDate drives that order.
 */
package ixrano.platform6.modules.system.quartz.core.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务的一次运行: endStatus 为 S 成功、F 失败, message 为失败原因
 */
public class JobHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Id of the Job this run belongs to.
     */
    private String jobId;

    private Date startDate;

    private Date endDate;

    private String endStatus;

    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEndStatus() {
        return endStatus;
    }

    public void setEndStatus(String endStatus) {
        this.endStatus = endStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
