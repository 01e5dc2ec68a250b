package ixrano.platform6.modules.system.sysfileupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.plupload.service.PlUploadService;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadService;
import ixrano.platform6.modules.system.sysfileupload.service.SysFileUploadService;
import ixrano.platform6.modules.system.sysfileupload.util.FileEncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class SwfUploadTest extends UploadTestBase {

    private static final String REST = "/rest/api/platform6/sysattachment/SysAttachment/";

    private static final byte[] CONTENT = "附件的内容, attachment body".getBytes(StandardCharsets.UTF_8);

    /** One-shot upload of a file named name.txt to a record; returns the new id. */
    private static String oneShot(String formId, String saveType, String secret, String name, String more) throws Exception {
        String answer = upload("/SwfUploadServlet?save_type=" + saveType + "&form_id=" + formId + "&form_code=T_DOC&secret=" + secret
                + "&category=C1&size=" + CONTENT.length + more, "Filedata", name + ".txt", CONTENT);
        assertTrue(answer, answer.startsWith("successed") && answer.contains("parent.afterUploadSuccess('"));
        return answer.substring("successed".length(), answer.indexOf('<'));
    }

    private static byte[] diskFile(String id) throws Exception {
        return Files.readAllBytes(new File((String) attachment(id).get("UPLOAD_PATH")).toPath());
    }

    private static byte[] stored(String saveType, String id) throws Exception {
        return saveType.equals("false") ? diskFile(id) : saveType.equals("fastdfs")
                ? Files.readAllBytes(fastDfsFile((String) attachment(id).get("FASTDFS_LOCATION")).toPath()) : blob(id);
    }

    /** A chat upload's answer, which is JSON. */
    private static JsonNode chat(String path, String name) throws Exception {
        HttpResponse<String> response = uploadResponse(path, "file", name, CONTENT);
        assertTrue(response.body(), response.headers().firstValue("Content-Type").get().startsWith("application/json"));
        return JSON.readTree(response.body());
    }

    private static SysUser userOfLevel(String level) {
        SysUser user = new SysUser();
        user.setSecretLevel(level);
        return user;
    }

    private static JsonNode rest(String op, String formId) throws Exception {
        HttpResponse<String> response = send(request(REST + op + "/v1").header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(formId)), HttpResponse.BodyHandlers.ofString());
        JsonNode answer = JSON.readTree(response.body());
        assertEquals(response.body(), "200", answer.get("retCode").asText());
        return answer.get("responseBody");
    }

    @Test
    public void aOneShotUploadStoresTheFileWhereSaveTypeSays() throws Exception {
        String formId = unique("F");
        for (String saveType : new String[] {"true", "false", "fastdfs", "other"}) {
            String name = unique(saveType);
            String id = oneShot(formId, saveType, "1", name, "");
            Map<String, Object> row = attachment(id);
            assertEquals(name + ".txt", row.get("ATTACH_NAME"));
            assertEquals("T_DOC", row.get("PARENT_TABLE_ID"));
            assertEquals("txt", row.get("ATTACH_TYPE"));
            assertEquals("C1", row.get("ATTACH_CATEGORY"));
            assertEquals(CONTENT.length, ((Number) row.get("ATTACH_SIZE")).intValue());
            assertArrayEquals(saveType, CONTENT, stored(saveType, id));
            awaitLog("insert", name);

            // a form that sends no size and no secret level: the file's own size
            String answer = upload("/SwfUploadServlet?save_type=" + saveType + "&form_id=" + formId + "&form_code=T_DOC", "Filedata", "unsized.txt", CONTENT);
            id = answer.substring("successed".length(), answer.indexOf('<'));
            assertEquals(answer, CONTENT.length, ((Number) attachment(id).get("ATTACH_SIZE")).intValue());
            assertArrayEquals(saveType, CONTENT, stored(saveType, id));
        }
    }

    @Test
    public void aFileOnDiskGoesUnderItsSecretLevelAndRecord() throws Exception {
        String formId = (unique("F") + "00000000000000000000000000000000").substring(0, 32);
        String name = "disk-file-with-a-longer-name-35";
        String path = (String) attachment(oneShot(formId, "false", "2", name, "")).get("UPLOAD_PATH");
        assertEquals(new File("target/doccenter/SECRETLEVEL_2/T_DOC/" + formId + "/" + name + ".txt").getAbsolutePath(), path);
        String longName = "a-file-name-of-fifty-five-characters-kept-in-a-row";
        assertEquals(longName + ".txt", attachment(oneShot(formId, "true", "1", longName, "")).get("ATTACH_NAME"));
    }

    @Test
    public void aSecretFileIsEncryptedInTheSameLengthAndAnOpenOneIsNot() throws Exception {
        String formId = unique("F");
        // the key is the deployment's setting; encrypting the stored bytes once more under it gives the file back
        System.setProperty("attach.aesKey", "a key of this deployment");
        try {
            byte[] inDatabase = blob(oneShot(formId, "true", "3", "secret", "&encryption=true"));
            assertEquals(CONTENT.length, inDatabase.length);
            assertFalse(Arrays.equals(CONTENT, inDatabase));
            assertArrayEquals(CONTENT, IOUtils.toByteArray(FileEncryptUtil.uploadAes128FileByStream(new ByteArrayInputStream(inDatabase), "a key of this deployment")));
            assertArrayEquals(inDatabase, diskFile(oneShot(formId, "false", "3", "secret", "&encryption=true")));
            assertArrayEquals(inDatabase, stored("fastdfs", oneShot(formId, "fastdfs", "3", "secret", "&encryption=true")));
        } finally {
            System.clearProperty("attach.aesKey");
        }
        assertArrayEquals(CONTENT, blob(oneShot(formId, "true", "1", "open", "&encryption=true")));
        assertArrayEquals(CONTENT, blob(oneShot(formId, "true", "3", "unasked", "")));
    }

    @Test
    public void anUploadThatFailsIsReportedAsFailed() throws Exception {
        String formId = unique("F");
        String answer = upload("/SwfUploadServlet?save_type=true&form_id=" + formId + "&form_code=T_DOC&secret=1&file_size_limit=10",
                "Filedata", "big.txt", CONTENT);
        assertTrue(answer, answer.contains("parent.doError();") && !answer.contains("afterUploadSuccess("));
        assertEquals(0, jdbc().queryForList("SELECT ID FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ?", formId).size());

        // the record cannot be saved: its id is longer than the column
        answer = upload("/SwfUploadServlet?save_type=true&form_id=" + formId + "0".repeat(50) + "&form_code=T_DOC&secret=1&size=" + CONTENT.length,
                "Filedata", "long.txt", CONTENT);
        assertTrue(answer, answer.contains("parent.doError();") && !answer.contains("afterUploadSuccess("));
        String query = "?save_type=true&form_id=" + formId + "0".repeat(50) + "&form_code=T_CHAT&secret=1";
        assertEquals("0", chat("/ImUploadServlet" + query, "long.png").get("code").asText());
        assertEquals(1, chat("/SwfImUploadServlet" + query, "long.png").get("code").asInt());

        // over the chat servlets' size limit
        for (String servlet : new String[] {"/ImUploadServlet", "/SwfImUploadServlet"}) {
            uploadResponse(servlet + "?save_type=true&form_id=" + formId + "&form_code=T_CHAT&secret=1&file_size_limit=10", "file", "big.png", CONTENT);
        }
        assertEquals(0, jdbc().queryForList("SELECT ID FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ?", formId).size());
    }

    @Test
    public void chatUploadsAnswerWithTheDownloadAddress() throws Exception {
        String formId = unique("F");
        String query = "save_type=true&form_id=" + formId + "&form_code=T_CHAT&secret=1";
        JsonNode swf = chat("/SwfUploadServlet?isIm=true&size=" + CONTENT.length + "&" + query, "a.png");
        assertEquals(0, swf.get("code").asInt());
        String src = swf.get("data").get("src").asText();
        assertTrue(src, src.startsWith(baseUrl + "/imUploadController/doDownload?fileuploadBusinessId=" + formId));
        assertArrayEquals(CONTENT, blob(src.replaceAll(".*fileId=(\\w+).*", "$1")));

        // without a size the chat servlets take the file's own
        JsonNode im = chat("/ImUploadServlet?" + query, "b.png");
        assertEquals("1", im.get("code").asText());
        assertEquals(String.valueOf(CONTENT.length), im.get("size").asText());
        assertArrayEquals(CONTENT, blob(im.get("path").asText().replaceAll(".*fileId=(\\w+).*", "$1")));

        JsonNode swfIm = chat("/SwfImUploadServlet?" + query.replace("save_type=true", "save_type=false"), "c.png");
        assertEquals(0, swfIm.get("code").asInt());
        String id = swfIm.get("data").get("src").asText().replaceAll(".*fileId=(\\w+).*", "$1");
        assertArrayEquals(CONTENT, diskFile(id));
        assertEquals("png", attachment(id).get("ATTACH_TYPE"));

        // a disk upload without a secret level
        String open = "save_type=false&form_id=" + formId + "&form_code=T_CHAT";
        assertArrayEquals(CONTENT, diskFile(chat("/ImUploadServlet?" + open, "d.png").get("path").asText().replaceAll(".*fileId=(\\w+).*", "$1")));
        assertArrayEquals(CONTENT, diskFile(chat("/SwfImUploadServlet?" + open, "e.png").get("data").get("src").asText().replaceAll(".*fileId=(\\w+).*", "$1")));
    }

    @Test
    public void theListsOfARecordShowWhatTheUserMaySee() throws Exception {
        String formId = unique("F");
        String open = oneShot(formId, "false", "1", "open", "");
        String secret = oneShot(formId, "true", "3", "secret", "");
        Map<String, String> para = new HashMap<String, String>();
        para.put("formId", formId);
        para.put("formCode", "T_DOC");
        para.put("allowDel", "true");
        para.put("secretLevel", "PLATFORM_USER_SECRET_LEVEL");
        SwfUploadService swf = SpringFactory.getBean(SwfUploadService.class);

        Map<String, String> edit = swf.getAttachHtml(para, userOfLevel("2"));
        assertTrue(edit.get("html"), edit.get("html").contains("downloadFile('" + open + "','" + formId + "','T_DOC','false')"));
        assertTrue(edit.get("html").contains("deleteFile(\"" + open + "\"") && edit.get("html").contains(">非密<"));
        assertFalse(edit.get("html").contains(secret));
        assertTrue(edit.get("fileSecret"), edit.get("fileSecret").contains("\"lookupName\":\"一般\"") && !edit.get("fileSecret").contains("重要"));
        String view = swf.getAttachViewHtml(para, userOfLevel("4")).get("html");
        assertTrue(view, view.contains("downloadFile('" + secret + "'") && view.contains(">下载</a>"));
        assertTrue(view.indexOf(open) < view.indexOf(secret));
        assertTrue(swf.getAttachHtml4Span(para, userOfLevel("4")).get("html").contains("<span id='" + secret + "' class='attch_unit'>"));
        assertFalse(swf.getAttachHtml4Span(para, userOfLevel("2")).get("html").contains(secret));

        PlUploadService pl = SpringFactory.getBean(PlUploadService.class);
        assertTrue(pl.getAttachHtml(para, userOfLevel("2")).get("html").contains("downloadFile('" + secret + "','" + formId + "','T_DOC','true')"));
        assertTrue(pl.getAttachViewHtml(para).get("html").contains("viewFile('" + open + "'"));

        assertEquals(2, swf.getFileListByFormId(formId).size());
        assertEquals(2, pl.getFileListByFormId(formId).size());
        assertEquals("open.txt", swf.getFileNameById(open));
        assertEquals("secret.txt", pl.getAttachById(secret).getFILE_NAME());
        assertEquals(1, swf.getAttachByAttIds(Arrays.asList(open, secret), userOfLevel("2")).size());

        // a name with markup characters is written as text
        para.put("formId", unique("F"));
        oneShot(para.get("formId"), "true", "1", "Tom & Jerry's", "");
        String named = swf.getAttachHtml(para, userOfLevel("2")).get("html");
        assertTrue(named, named.contains("value='Tom &amp; Jerry&#39;s.txt'") && named.contains(">Tom &amp; Jerry&#39;s.txt</a>")
                && named.contains("\"Tom &amp; Jerry\\&#39;s.txt\",this"));
    }

    @Test
    public void restListsARecordAndTheBytesStoredInTheDatabase() throws Exception {
        String formId = unique("F");
        String onDisk = oneShot(formId, "false", "1", "disk", "");
        String inDatabase = oneShot(formId, "true", "1", "db", "");
        JsonNode list = rest("getFileListByFormId", formId);
        assertEquals(2, list.size());
        assertEquals(onDisk, list.get(0).get("id").asText());
        assertEquals("db.txt", list.get(1).get("file_NAME").asText());
        assertTrue(list.get(1).get("blob").isNull());

        JsonNode all = rest("getAllFileListByFormId", formId);
        assertTrue(all.get(0).get("blob").isNull());
        assertEquals(inDatabase, all.get(1).get("id").asText());
        assertArrayEquals(CONTENT, Base64.getDecoder().decode(all.get(1).get("blob").asText()));
    }

    @Test
    public void deletingRemovesTheRowsAndTheirFilesAndIsLogged() throws Exception {
        String formId = unique("F");
        String one = unique("one");
        SpringFactory.getBean(SwfUploadService.class).deleteAttachById(oneShot(formId, "true", "1", one, ""));
        String other = unique("other");
        SpringFactory.getBean(PlUploadService.class).deleteAttachById(oneShot(formId, "true", "1", other, ""));
        String byId = unique("byid");
        SpringFactory.getBean(SysFileUploadService.class).deleteSysFileUploadById(oneShot(formId, "true", "1", byId, ""));
        assertEquals(0, jdbc().queryForList("SELECT ID FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID = ?", formId).size());

        String disk = unique("disk");
        File onDisk = new File((String) attachment(oneShot(formId, "false", "1", disk, "")).get("UPLOAD_PATH"));
        File inFastDfs = fastDfsFile((String) attachment(oneShot(formId, "fastdfs", "1", "dfs", "")).get("FASTDFS_LOCATION"));
        String otherForm = unique("F");
        String dfs = unique("dfs");
        File otherInFastDfs = fastDfsFile((String) attachment(oneShot(otherForm, "fastdfs", "1", dfs, "")).get("FASTDFS_LOCATION"));
        SpringFactory.getBean(SwfUploadService.class).deleteAttachByFormId(formId);
        SpringFactory.getBean(PlUploadService.class).deleteAttachByFormId(otherForm);
        assertEquals(0, jdbc().queryForList("SELECT ID FROM SYS_ATTACHMENT WHERE PARENT_REGISTER_ID IN (?, ?)", formId, otherForm).size());
        assertFalse(onDisk.exists() || onDisk.getParentFile().exists() || inFastDfs.exists() || otherInFastDfs.exists());
        for (String name : new String[] {one, other, byId, disk, dfs}) {
            awaitLog("delete", name);
        }
    }

    @Test
    public void theListsRoundSizesUp() throws Exception {
        String formId = unique("F");
        upload("/ImUploadServlet?save_type=false&form_id=" + formId + "&form_code=T_DOC&secret=1", "file", "k.txt", new byte[1536]);
        Map<String, String> para = new HashMap<String, String>();
        para.put("formId", formId);
        para.put("allowDel", "false");
        assertTrue(SpringFactory.getBean(SwfUploadService.class).getAttachHtml(para, userOfLevel("1")).get("html").contains(">2.0K<"));
        assertTrue(SpringFactory.getBean(PlUploadService.class).getAttachHtml(para, userOfLevel("1")).get("html").contains(">2.0K<"));
    }
}
