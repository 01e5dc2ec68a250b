package ixrano.platform6.msystem.sysdatapermissions.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/** A business mapper over the test table T_DP_DOC. */
@Mapper
public interface DocMapper {

    List<String> listIds();

    /** A custom select: runs params.sql, a stored select named params.code. */
    List<String> selectByCode(Map<String, Object> params);
}
