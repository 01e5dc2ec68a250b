package ixrano.platform6.modules.system.syslog.service;

/**
 * 类文件名 : LogAdapte.java<br>
 * 该类功能描述：适配器接口，主要用于为，记录日志时,将不同的对象，交给系统处理成Map<String,String>等结构
 * 注意：对会记录日志对象，最好都是在一个线程间进行传递<br>
 */
public interface LogAdapte
{
    /**
     * 创建建造者，用于记录日志的构建
     * 
     * @return
     */
    IRecordLog builder();
}
