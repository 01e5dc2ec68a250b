/*
 * Exposes organisation creation as a JSON POST endpoint that delegates to SysOrgAPI.
 */
package ixrano.platform6.api.sysuser.rest;

import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysOrgVo;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 组织服务(consoleorg)的 REST 接口
 */
@RestEasyController
@Path("/api/org/consoleorg/OrgRest")
public class OrgRest {

    @Autowired
    private SysOrgAPI sysOrgAPI;

    /**
     * 新增组织
     *
     * @return 应答体为组织id
     */
    @POST
    @Path("/save/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<String> save(SysOrgVo org) {
        sysOrgAPI.insertSysOrg(org);
        ResponseMsg<String> responseMsg = new ResponseMsg<String>();
        // insertSysOrg generates an id when the request has none and sets it on this same object,
        // so this returns the stored id.
        responseMsg.setResponseBody(org.getId());
        return responseMsg;
    }
}
