package ixrano.platform6.core.quartz;

/**
 * 业务任务: 实现它的 Spring bean 的 public void m() 或 m(Map) 方法可作为 spring 类型任务运行
 */
public interface IBusinessJob {
}
