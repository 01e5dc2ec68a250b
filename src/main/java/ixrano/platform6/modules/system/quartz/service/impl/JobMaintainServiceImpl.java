/*
 * Creates, updates and deletes job definitions together with their calendar links and their
 * variables, which are stored under module "quartz" with the job id as master id. Adding or
 * updating a job rewrites its links from a comma-separated id string, replaces its variables, then
 * schedules the job if its status is R. Each operation ends with an audit entry through
 * SysLogUtil. Deleting an uploaded job first removes the jar record found through the uploaded-job
 * class loader, then deletes the job like any other.
 */
package ixrano.platform6.modules.system.quartz.service.impl;

import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.core.service.ServiceBase;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarToJobDao;
import ixrano.platform6.modules.system.quartz.core.db.persister.UploadedJobPersister;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;
import ixrano.platform6.modules.system.quartz.core.job.classloader.UploadedJobClassLoader;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.VariableService;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;
import ixrano.platform6.modules.system.quartz.service.JobMaintainService;
import ixrano.platform6.modules.system.syslog.service.SysLogUtil;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

@Service
public class JobMaintainServiceImpl extends ServiceBase implements JobMaintainService {

    @Autowired(required = true)
    private JobService jobService;

    @Autowired(required = true)
    private JobCalendarToJobDao jobCalendarToJobDao;

    @Autowired(required = true)
    private VariableService variableService;

    @Override
    public void insert(BeanBase bean) throws DaoException {

    }

    @Override
    public void delete(BeanBase bean) throws DaoException {

    }

    @Override
    public void update(BeanBase bean) throws DaoException {

    }

    @Override
    public void addJob(Job job, String jobCalendarIds, List<Variable> variableList) throws Exception {
        // The job is saved first because the links and variables below are keyed by job.getId().
        jobService.save(job);
        if (StringUtils.hasText(jobCalendarIds)) {
            // Ids are split on commas without trimming: "c1,c2" makes two links, while " c1, c2"
            // keeps the spaces in the ids.
            String[] jobCalendarIdArray = jobCalendarIds.split(",");
            for (String jobCalendarId : jobCalendarIdArray) {
                JobCalendarToJob jobCalendarToJob = new JobCalendarToJob();
                jobCalendarToJob.setJobCalendarId(jobCalendarId);
                jobCalendarToJob.setJobId(job.getId());
                jobCalendarToJobDao.save(jobCalendarToJob);
            }
        }
        // 直接添加的自定义变量
        saveVariables(variableList, job.getId());
        if ("R".equals(job.getStatus())) {
            jobService.scheduleJob(job);
        }
        SysLogUtil.log4Insert(job);
    }

    /**
     * Replaces rather than merges: every existing quartz variable of the job is deleted, then each
     * given variable is stamped with the job id and module and saved. An empty list therefore
     * leaves the job with no variables.
     */
    private void saveVariables(List<Variable> variables, String jobId) {
        Collection<Variable> oldVars = variableService.findVariable(jobId, "quartz", null, null, null);
        for (Variable variable : oldVars) {
            variableService.deleteVariable(variable);
        }
        for (Variable variable : variables) {
            variable.setMasterId(jobId);
            variable.setModule("quartz");
            variableService.saveVariable(variable);
        }
    }

    @Override
    public void updateJob(Job job, String jobCalendarIds, List<Variable> variableList) throws Exception {
        // The stored job is read before the update so the audit entry can compare old and new
        // values. Links are dropped and rebuilt from jobCalendarIds, so a blank string removes all
        // of the job's calendars. A status other than R does not unschedule the job here.
        Job oldJob = jobService.createJobQueryService().id(job.getId()).unique();
        jobService.update(job);
        List<JobCalendarToJob> jobCalendarToJobs = jobCalendarToJobDao.getByJob(job.getId());
        for (JobCalendarToJob jobCalendarToJob : jobCalendarToJobs) {
            jobCalendarToJobDao.delete(jobCalendarToJob.getId());
        }
        if (StringUtils.hasText(jobCalendarIds)) {
            String[] jobCalendarIdArray = jobCalendarIds.split(",");
            for (String jobCalendarId : jobCalendarIdArray) {
                JobCalendarToJob jobCalendarToJob = new JobCalendarToJob();
                jobCalendarToJob.setJobCalendarId(jobCalendarId);
                jobCalendarToJob.setJobId(job.getId());
                jobCalendarToJobDao.save(jobCalendarToJob);
            }
        }
        // 变量
        saveVariables(variableList, job.getId());
        if ("R".equals(job.getStatus())) {
            jobService.scheduleJob(job);
        }
        SysLogUtil.log4Update(job,oldJob);
    }

    @Override
    public void deleteJob(Job job) throws Exception {
        // Links are removed before the job row they point to.
        List<JobCalendarToJob> jobCalendarToJobs = jobCalendarToJobDao.getByJob(job.getId());
        for (JobCalendarToJob jobCalendarToJob : jobCalendarToJobs) {
            jobCalendarToJobDao.delete(jobCalendarToJob.getId());
        }
        jobService.delete(job.getId());
        SysLogUtil.log4Delete(job);
    }

    @Override
    public void deleteUploadedJob(Job job) throws Exception {
        // The class name is taken from type and program joined by a colon. For example, type "jar"
        // and program "a.b.MyJob#run" give "jar:a.b.MyJob#run" and className "a.b.MyJob". find()
        // matches anywhere in the string; with no match className stays null and the assertion
        // fails before anything is deleted.
        String program = job.getType() + ":" + job.getProgram();
        Pattern pattern = Pattern.compile("jar:([a-zA-Z0-9\\.]*)#[a-zA-Z]+");
        Matcher matcher = pattern.matcher(program);
        String className = null;
        if (matcher.find()) {
            className = matcher.group(1);
        }
        Assert.hasText(className, String.format("无法从[%s]中解析出className", program));
        Class<?> clazz = UploadedJobClassLoader.INSTANCE.getDefinedClass(className);
        // The left object of the class info is handed to the uploaded-job persister's delete. This
        // happens before the job and its links are deleted.
        Pair<String, Class<?>> classInfo = UploadedJobClassLoader.INSTANCE.getClassInfo(clazz.getName());
        String jarRecordId = classInfo.getLeftObject();
        UploadedJobPersister jobPersister = (UploadedJobPersister) SpringFactory.getBean("ixrano.quartz.uploadedJobPersister");
        jobPersister.delete(jarRecordId);
        deleteJob(job);
    }

    @Override
    public List<JobCalendarToJob> findJobCalendarToJob(String jobId) {
        return this.jobCalendarToJobDao.getByJob(jobId);
    }
}
