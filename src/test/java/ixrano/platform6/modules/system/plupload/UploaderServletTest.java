/*
 * Exercises chunked uploads. Files are sent in pieces to UploaderServlet and saved either to disk
 * or to FastDFS, then checked byte for byte against CONTENT through the attachment row, the chunk
 * folder, the FILES_FASTDFS rows and FILES_TEMP. CkeckFileServlet reports how far an interrupted
 * upload got so that later chunks can resume. PlUploadService renders unfinished uploads in the
 * edit list. All helpers share one content and one chunk size, so every test splits the file the
 * same way.
 */
package ixrano.platform6.modules.system.plupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.plupload.service.PlUploadService;
import ixrano.platform6.modules.system.sysfileupload.UploadTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;

public class UploaderServletTest extends UploadTestBase {

    /**
     * Chunk size in bytes; with the 32-byte CONTENT it yields four chunks.
     */
    private static final int CHUNK = 10;

    /**
     * Twenty ASCII bytes followed by four three-byte UTF-8 characters make 32 bytes. The chunk
     * covering bytes 20 to 29 ends inside a character, so joining must be byte-exact.
     */
    private static final byte[] CONTENT = "0123456789abcdefghij天地玄黄".getBytes(StandardCharsets.UTF_8);

    /**
     * Ceiling division: (32 + 9) / 10 = 4, and the last chunk holds only bytes 30 and 31.
     */
    private static final int CHUNKS = (CONTENT.length + CHUNK - 1) / CHUNK;

    /** Sends chunk i of the file as plupload does; returns the answer. */
    private static JsonNode chunk(String name, int i, int chunks, String saveType, String formId, String secret) throws Exception {
        // Takes bytes i*10 up to the content end, so the final chunk is short. With a single chunk
        // the whole content goes in one request instead.
        byte[] part = Arrays.copyOfRange(CONTENT, i * CHUNK, Math.min(CONTENT.length, (i + 1) * CHUNK));
        if (chunks == 1) {
            part = CONTENT;
        }
        // filesize always gives the full length, not the chunk's length. form_code T_PL names the
        // folder that chunkDir looks in.
        JsonNode answer = JSON.readTree(upload("/UploaderServlet", "file", "blob", part, "name", name, "chunk", String.valueOf(i),
                "chunks", String.valueOf(chunks), "save_type", saveType, "form_id", formId, "form_code", "T_PL", "secret", secret,
                "category", "C1", "filesize", String.valueOf(CONTENT.length)));
        assertTrue(answer.toString(), answer.get("status").asBoolean());
        // The servlet must echo the original name, including its quotes and non-ASCII text.
        assertEquals(name, answer.get("newName").asText());
        return answer;
    }

    /** Sends chunks from..to-1 of all; returns the id the last one answers. */
    private static String chunks(String name, int from, int to, String saveType, String formId, String secret) throws Exception {
        String id = null;
        for (int i = from; i < to; i++) {
            // Non-final chunks answer with an empty fileId, so only the last request's id is
            // usable. An empty range returns null.
            id = chunk(name, i, CHUNKS, saveType, formId, secret).get("fileId").asText();
        }
        return id;
    }

    private static long resumeOffset(String name, String formId) throws Exception {
        // Asks how many bytes of the named file are already stored for this form; this is the
        // offset a client would resume from.
        return getJson("/CkeckFileServlet?filename=" + URLEncoder.encode(name, "UTF-8") + "&chunk_size=" + CHUNK
                + "&parentRegisterId=" + formId + "&parentTableCode=T_PL").get("off").asLong();
    }

    /** The FastDFS files of a chunked upload's chunks, joined in order. */
    private static byte[] joinedChunks(String tempId) throws Exception {
        List<Map<String, Object>> rows = jdbc().queryForList("SELECT * FROM FILES_FASTDFS WHERE TEMP_FAST_ID = ? ORDER BY ORDER_BY", tempId);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < rows.size(); i++) {
            // ORDER_BY must run 0, 1, 2 without gaps, or the join would scramble or drop chunks.
            assertEquals(i, ((Number) rows.get(i).get("ORDER_BY")).intValue());
            joined.write(Files.readAllBytes(fastDfsFile((String) rows.get(i).get("FASTDFS_LOCATION")).toPath()));
        }
        return joined.toByteArray();
    }

    private static File chunkDir(String formId) {
        return new File("target/doccenter/T_PL/" + formId);
    }

    @Test
    public void aChunkedUploadToDiskJoinsTheChunksInOneFile() throws Exception {
        String formId = unique("P");
        // The first three chunks give no file id yet. The fourth completes the file and returns
        // the attachment id.
        assertEquals("", chunks("report.txt", 0, CHUNKS - 1, "disk", formId, "1"));
        String id = chunks("report.txt", CHUNKS - 1, CHUNKS, "disk", formId, "1");
        Map<String, Object> row = attachment(id);
        assertEquals(new File(chunkDir(formId), "report.txt").getAbsolutePath(), row.get("UPLOAD_PATH"));
        assertArrayEquals(CONTENT, Files.readAllBytes(new File((String) row.get("UPLOAD_PATH")).toPath()));
        assertEquals(CONTENT.length, ((Number) row.get("ATTACH_SIZE")).intValue());
        // Only the joined file remains in the form's folder, so the chunk part files were removed,
        // and FILES_TEMP holds no rows for the form.
        assertEquals(Collections.singletonList("report.txt"), Arrays.asList(chunkDir(formId).list()));
        assertEquals(0, jdbc().queryForList("SELECT ID FROM FILES_TEMP WHERE PARENT_REGISTER_ID = ?", formId).size());
        awaitLog("insert", "report.txt");

        String single = unique("P");
        // A one-chunk upload with quotes in its name goes through the chunks == 1 path.
        id = chunk("single \"1\".txt", 0, 1, "disk", single, "1").get("fileId").asText();
        assertArrayEquals(CONTENT, Files.readAllBytes(new File((String) attachment(id).get("UPLOAD_PATH")).toPath()));
    }

    @Test
    public void aChunkedUploadToFastDfsKeepsEachChunkInOrder() throws Exception {
        String formId = unique("P");
        String id = chunks("dfs.txt", 0, CHUNKS, "fastdfs", formId, "1");
        Map<String, Object> row = attachment(id);
        assertEquals(CONTENT.length, ((Number) row.get("ATTACH_SIZE")).intValue());
        // The attachment's FASTDFS_LOCATION serves as the TEMP_FAST_ID of its chunk rows.
        assertArrayEquals(CONTENT, joinedChunks((String) row.get("FASTDFS_LOCATION")));
        assertEquals(0, jdbc().queryForList("SELECT ID FROM FILES_TEMP WHERE PARENT_REGISTER_ID = ?", formId).size());

        // in one chunk, secret: encrypted in the same length
        id = chunk("secret.txt", 0, 1, "fastdfs", unique("P"), "3").get("fileId").asText();
        byte[] stored = joinedChunks((String) attachment(id).get("FASTDFS_LOCATION"));
        assertEquals(CONTENT.length, stored.length);
        assertFalse(Arrays.equals(CONTENT, stored));

        // a form that sends its secret level empty
        id = chunk("open.txt", 0, 1, "fastdfs", unique("P"), "").get("fileId").asText();
        assertArrayEquals(CONTENT, joinedChunks((String) attachment(id).get("FASTDFS_LOCATION")));
    }

    @Test
    public void anInterruptedUploadResumesFromTheOffsetGiven() throws Exception {
        String formId = unique("P");
        chunks("中文名.txt", 0, 1, "disk", formId, "1");
        // After only chunk 0, the offset is still 0.
        assertEquals(0, resumeOffset("中文名.txt", formId));
        chunks("中文名.txt", 0, 3, "disk", formId, "1");
        // After chunk 0 is sent again, followed by chunks 1 and 2, the offset is one chunk and no
        // 2_-prefixed part file exists.
        assertEquals(CHUNK, resumeOffset("中文名.txt", formId));
        assertFalse(new File(chunkDir(formId), "2_中文名.txt").exists());
        // Resuming from chunk 1, as the offset says, still ends with the exact content.
        chunks("中文名.txt", 1, CHUNKS, "disk", formId, "1");
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(chunkDir(formId), "中文名.txt").toPath()));

        String dfsForm = unique("P");
        chunks("dfs.txt", 0, 1, "fastdfs", dfsForm, "1");
        // FastDFS uploads report the same offsets as disk uploads.
        assertEquals(0, resumeOffset("dfs.txt", dfsForm));
        chunks("dfs.txt", 0, 2, "fastdfs", dfsForm, "1");
        assertEquals(CHUNK, resumeOffset("dfs.txt", dfsForm));
        String id = chunks("dfs.txt", 1, CHUNKS, "fastdfs", dfsForm, "1");
        assertArrayEquals(CONTENT, joinedChunks((String) attachment(id).get("FASTDFS_LOCATION")));
    }

    @Test
    public void theEditListShowsAnUnfinishedUploadWithItsProgress() throws Exception {
        String formId = unique("P");
        // Both uploads stop after two of their four chunks, which leaves them unfinished.
        chunks("half.txt", 0, 2, "disk", formId, "1");
        chunks("it's \"ok\".txt", 0, 2, "disk", formId, "1");
        Map<String, String> para = new HashMap<String, String>();
        para.put("formId", formId);
        para.put("allowDel", "true");
        String html = SpringFactory.getBean(PlUploadService.class).getAttachHtml(para, new SysUser()).get("html");
        // The entry shows the full 32 bytes taken from filesize, its progress figure and a resume
        // link.
        assertTrue(html, html.contains(">half.txt</a>") && html.contains(">32B<") && html.contains("25%") && html.contains("续传"));
        // The apostrophe and quotes must appear as HTML entities in the value attribute and the
        // link text, and be backslash-escaped as well inside the script call.
        assertTrue(html, html.contains("value='it&#39;s &quot;ok&quot;.txt'") && html.contains(">it&#39;s &quot;ok&quot;.txt</a>")
                && html.contains("\"it\\&#39;s \\&quot;ok\\&quot;.txt\",this"));
    }
}
