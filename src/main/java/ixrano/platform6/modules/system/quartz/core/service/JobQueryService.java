/*
 * Fluent task query: each condition setter returns the service so calls chain, then count, unique
 * or list runs it; group and status take arrays of accepted values.
 */
package ixrano.platform6.modules.system.quartz.core.service;

import ixrano.platform6.modules.system.quartz.core.domain.Job;

import java.util.List;

/**
 * 按条件查询任务, 条件为空时不限; 结果按页, 默认第 1 页 10 条
 */
public interface JobQueryService {

    JobQueryService id(String id);

    JobQueryService name(String name);

    JobQueryService group(String[] group);

    JobQueryService status(String[] status);

    JobQueryService type(String type);

    JobQueryService pageNo(int pageNo);

    JobQueryService pageSize(int pageSize);

    int count();

    /** 当前页的第一个任务, 没有时为 null */
    Job unique();

    List<Job> list();
}
