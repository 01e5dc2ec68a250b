package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.Job;

/**
 * 任务定义
 */
public interface JobDao extends GenericDao<Job> {
}
