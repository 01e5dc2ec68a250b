/*
 * Two POST endpoints that insert lookup data directly through JdbcTemplate. saveMain adds a type
 * row to SYS_LOOKUP_TYPE, and insertSub adds a code row to SYS_LOOKUP under a type id. Each
 * endpoint replaces any id sent in the request with a new one from ComUtil.getId. It returns that
 * id in the ResponseMsg body, so a client can pass a new type's id as sysLookupTypeId for its
 * codes.
 */
package ixrano.platform6.api.syslookup.rest;

import ixrano.platform6.api.syslookup.dto.LookupDTO;
import ixrano.platform6.api.syslookup.dto.LookupTypeDTO;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 通用代码服务(syslookup)的 REST 接口
 */
@RestEasyController
@Path("/api/platform6/lookup")
public class SysLookupRest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 新增代码类型
     *
     * @return 应答体为代码类型id
     */
    @POST
    @Path("/saveMain/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<String> saveMain(LookupTypeDTO lookupType) {
        // The id is set before the insert, so the same value goes into the row and into the
        // response.
        lookupType.setId(ComUtil.getId());
        // The order of the arguments must match the column list. A null field is stored as SQL
        // NULL.
        jdbcTemplate.update("INSERT INTO SYS_LOOKUP_TYPE (ID, LOOKUP_TYPE, LOOKUP_TYPE_NAME, SYS_APPLICATION_ID, VALID_FLAG, USAGE_MODIFIER, REMARK)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", lookupType.getId(), lookupType.getLookupType(), lookupType.getLookupTypeName(),
                lookupType.getSysApplicationId(), lookupType.getValidFlag(), lookupType.getUsageModifier(), lookupType.getRemark());
        ResponseMsg<String> responseMsg = new ResponseMsg<String>();
        responseMsg.setResponseBody(lookupType.getId());
        return responseMsg;
    }

    /**
     * 新增代码类型 sysLookupTypeId 的一个代码
     *
     * @return 应答体为代码id
     */
    @POST
    @Path("/insertSub/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<String> insertSub(LookupDTO lookup) {
        lookup.setId(ComUtil.getId());
        // The type is linked by its row id, not by the lookupType code.
        jdbcTemplate.update("INSERT INTO SYS_LOOKUP (ID, SYS_LOOKUP_TYPE_ID, LOOKUP_CODE, LOOKUP_NAME, DISPLAY_ORDER, VALID_FLAG, SYS_LANGUAGE_CODE)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", lookup.getId(), lookup.getSysLookupTypeId(), lookup.getLookupCode(), lookup.getLookupName(),
                lookup.getDisplayOrder(), lookup.getValidFlag(), lookup.getSysLanguageCode());
        ResponseMsg<String> responseMsg = new ResponseMsg<String>();
        responseMsg.setResponseBody(lookup.getId());
        return responseMsg;
    }
}
