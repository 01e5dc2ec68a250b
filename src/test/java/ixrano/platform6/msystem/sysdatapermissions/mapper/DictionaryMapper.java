package ixrano.platform6.msystem.sysdatapermissions.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/** An eform dictionary: runs bean.sql, the dictionary named bean.code. */
@Mapper
public interface DictionaryMapper {

    List<String> getDictionaryData(Map<String, Object> params);
}
