package ixrano.platform6.msystem.sysdatapermissions.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/** An eform view: params tableName, bean.viewCode, queryCriteria. */
@Mapper
public interface ViewMapper {

    List<String> getViewData(Map<String, Object> params);
}
