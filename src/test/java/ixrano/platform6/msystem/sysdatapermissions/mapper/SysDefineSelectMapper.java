package ixrano.platform6.msystem.sysdatapermissions.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/** The platform's stored selects: looked up by code, then run as params.sql. */
@Mapper
public interface SysDefineSelectMapper {

    String searchSysDefineSelectByCode(String code);

    List<String> selectBySql(Map<String, Object> params);
}
