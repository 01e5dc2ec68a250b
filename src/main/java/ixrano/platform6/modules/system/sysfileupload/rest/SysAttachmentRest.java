/*
 * Serves an entity's attachments over REST, keyed by a business id sent as the raw request body.
 * Both endpoints load the domain records through SwfUploadService.getFileListByFormId and copy
 * them into API DTOs by serialising to JSON and reading back. One also reads each stored file body
 * into bytes with SysFileUploadService.input2byte; the other returns only what the JSON mapping
 * carries.
 */
package ixrano.platform6.modules.system.sysfileupload.rest;

import ixrano.platform6.api.sysattachment.dto.SysFileUpload;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadService;
import ixrano.platform6.modules.system.sysfileupload.service.SysFileUploadService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@RestEasyController
@Path("/api/platform6/sysattachment/SysAttachment")
public class SysAttachmentRest {

    @Autowired
    private SysFileUploadService sysFileUploadService;

    @Autowired
    private SwfUploadService swfUploadService;


    /**
     * 根据业务id获取文件包含文件内容
     *
     * @param fileuploadBusinessId 业务id
     * @return 文件列表
     * @throws Exception 异常
     */
    @POST
    @Path("/getAllFileListByFormId/v1")
    @Produces(value = "application/json;charset=UTF-8")
    @Consumes(value = "application/json;charset=UTF-8")
    @Transactional(readOnly = true)
    public ResponseMsg<List<SysFileUpload>> getAllFileListByFormId(String fileuploadBusinessId) throws Exception {
        // The method runs in a read-only transaction, so the loading call and the reads of each
        // FILE_BODY stream below happen within it.
        ResponseMsg<List<SysFileUpload>> responseMsg = new ResponseMsg<List<SysFileUpload>>();
        List<ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload> files = swfUploadService.getFileListByFormId(fileuploadBusinessId);
        List<SysFileUpload> dto = new ArrayList<SysFileUpload>();
        // Converts one record at a time so the body bytes can be attached per file; a record whose
        // FILE_BODY is null is still returned, just with no blob set.
        for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
            ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload attach = (ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload) iterator.next();

            // Copying through JSON maps the domain record onto the DTO by matching property names;
            // the body is not taken from this copy but filled in separately from the stream.
            String jsons = JsonHelper.getInstance().writeValueAsString(attach);
            SysFileUpload fileUpload = JsonHelper.getInstance().readValue(jsons, SysFileUpload.class);

            if (attach.getFILE_BODY() != null) {
                fileUpload.setBlob(sysFileUploadService.input2byte(attach.getFILE_BODY().getBinaryStream()));
            }
            dto.add(fileUpload);
        }

        responseMsg.setResponseBody(dto);
        return responseMsg;
    }


    /**
     * 根据业务id获取文件
     *
     * @param fileuploadBusinessId 业务id
     * @return 文件列表
     * @throws Exception 异常
     */
    @POST
    @Path("/getFileListByFormId/v1")
    @Produces(value = "application/json;charset=UTF-8")
    @Consumes(value = "application/json;charset=UTF-8")
    public ResponseMsg<List<SysFileUpload>> getFileListByFormId(String fileuploadBusinessId) throws Exception {
        ResponseMsg<List<SysFileUpload>> responseMsg = new ResponseMsg<List<SysFileUpload>>();
        List<ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload> files = swfUploadService.getFileListByFormId(fileuploadBusinessId);
        // Converts the whole list in one JSON pass into a List of the DTO type; unlike the
        // endpoint above, no body stream is read here.
        String json = JsonHelper.getInstance().writeValueAsString(files);
        List<SysFileUpload> dto = JsonHelper.getInstance().
                readValue(json, JsonHelper.getInstance().getTypeFactory().constructCollectionType(List.class, SysFileUpload.class));
        responseMsg.setResponseBody(dto);
        return responseMsg;
    }


}
