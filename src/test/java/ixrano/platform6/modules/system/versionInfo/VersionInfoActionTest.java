/*
 * Checks the system version controller through its pages and JSON endpoints. The tests confirm
 * that the info and alert pages reference the endpoints their scripts call, and that the jar info
 * lists the core jar with its manifest title, version and build time. The version page must show
 * that same version and build time. License info is read from Redis, so one test writes and
 * deletes the license key directly and checks what the page renders.
 */
package ixrano.platform6.modules.system.versionInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ixrano.platform6.WebAppTestBase;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class VersionInfoActionTest extends WebAppTestBase {

    @Test
    public void pagesOpen() throws Exception {
        HttpResponse<String> info = get("/platform/systemversion/info");
        assertEquals(200, info.statusCode());
        // The page must link to the endpoint that fills its jar table.
        assertTrue(info.body().contains("/platform/systemversion/getJarInfo"));
        HttpResponse<String> alert = get("/platform/systemversion/toVesionAlert");
        assertEquals(200, alert.statusCode());
        assertTrue(alert.body().contains("getLicenseInfo"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jarInfoListsThePlatformJar() throws Exception {
        Map<String, Object> model = JSON.readValue(get("/platform/systemversion/getJarInfo").body(), Map.class);
        assertEquals(Boolean.TRUE, model.get("success"));
        List<Map<String, String>> rows = (List<Map<String, String>>) model.get("rows");
        // Exactly one jar row is expected, titled after the core manifest, with a build time
        // starting with a date.
        assertEquals(1, rows.size());
        assertEquals("ixrano-platform6-core", rows.get(0).get("implementationTitle"));
        assertTrue(rows.get(0).get("builtAt").matches("\\d{4}-\\d{2}-\\d{2} .*"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void coreJarAndVersionInfoReportTheManifest() throws Exception {
        Map<String, Object> pv = (Map<String, Object>) JSON.readValue(
                get("/platform/systemversion/getCoreJarInfo").body(), Map.class).get("pv");
        assertEquals("ixrano-platform6-core", pv.get("implementationTitle"));
        String version = (String) pv.get("implementationVersion");
        assertTrue(version.matches("\\d+\\.\\d+.*"));
        // The HTML page must echo the version and build time that getCoreJarInfo reported.
        String html = get("/platform/systemversion/getVersionInfo").body();
        assertTrue(html.contains(version));
        assertTrue(html.contains((String) pv.get("builtAt")));
    }

    @Test
    public void licenseInfoShowsWhatRedisHolds() throws Exception {
        // Talks to Redis on the local default port directly, outside the application.
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            jedis.del("platform6.license.bean");
            // With the key deleted, the license fields render as the text "null".
            assertTrue(get("/platform/systemversion/getLicenseInfo").body().contains("&nbsp;null</td>"));
            jedis.set("platform6.license.bean", "{\"customName\":\"测试单位\"}");
            try {
                assertTrue(get("/platform/systemversion/getLicenseInfo").body().contains("&nbsp;测试单位</td>"));
            } finally {
                // The key is deleted in finally so that later tests see no license.
                jedis.del("platform6.license.bean");
            }
        }
    }
}
