/*
 * Turns the untyped new and old objects of a log call into an EformRecord, accepting only maps. A
 * null new object still yields a record with both maps null, which later builds no log. A non-map
 * new object, or a non-map old object next to a map new one, raises IllegalArgumentException.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.modules.system.syslog.service.Record;

import java.util.Map;

/**
 * 保存日志的时候对表单数据转换一下
 */
public class EformRecordDtoFactory implements RecordFactory {
    /**
     * @MethodName createRecord
     * @Description 这个类用来获取dto的值
     * @Param [newObj, oldObj] newObj 是修改之后的值，oldObj是修改之前的值
     * @Return ixrano.platform6.modules.system.syslog.service.Record
     */
    @Override
    public Record createRecord(Object newObj, Object oldObj) {
        Map<String, Object> newDto = null;
        Map<String, Object> oldDto = null;
        if (newObj == null){
            return new EformRecord(newDto,oldDto);
        }else if (newObj instanceof Map){
            // Unchecked cast; the map's keys and values are not inspected here.
            newDto = (Map<String, Object>) newObj;
            if (oldObj == null){
                // 没有修改前的值
            }else if (oldObj instanceof Map){
                 oldDto = (Map<String, Object>) oldObj;
            }else {
                throw new IllegalArgumentException(getClass().getSimpleName()+"参数obj1仅支持BeanDTO");
            }
        }else {
            throw new IllegalArgumentException(getClass().getSimpleName()+"参数obj1仅支持BeanDTO");
        }
        return new EformRecord(newDto,oldDto);
    }
}
