/*
 * Builds RecordDto log records from a new BeanDTO and an optional old BeanDTO, both passed in as
 * plain Objects through the RecordFactory contract. A null new value yields a record with both
 * sides null, even if an old value is passed. Any non-BeanDTO argument is rejected with
 * IllegalArgumentException.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.modules.system.syslog.service.Record;

/**
 * 说明：负责创建携带Dto内容的日志记录
 */
public class RecordDtoFactory implements RecordFactory {
    /**
     * @param obj1 newDto
     * @param obj2 oldDto
     */
    @Override
    public Record createRecord(Object obj1, Object obj2) {
        BeanDTO newDto = null;
        BeanDTO oldDto = null;
        BeanDTO cloneDto = null;
        if (null == obj1) {
            return new RecordDto(newDto, oldDto);
        } else {
            if (obj1 instanceof BeanDTO) {
                newDto = (BeanDTO) obj1;
                if (obj2 != null) {
                    if (!(obj2 instanceof BeanDTO)) {
                        throw new IllegalArgumentException(getClass().getSimpleName() + "参数obj1仅支持BeanDTO");
                    }
                    oldDto = (BeanDTO) obj2;
                    // The record keeps whatever clone() returns for the old DTO rather than the
                    // argument itself.
                    cloneDto = (BeanDTO) oldDto.clone();
                }
                return new RecordDto(newDto, cloneDto);
            } else {
                throw new IllegalArgumentException(getClass().getSimpleName() + "参数obj1仅支持BeanDTO");
            }
        }
    }


}
