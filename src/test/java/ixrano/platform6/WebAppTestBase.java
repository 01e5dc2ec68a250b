package ixrano.platform6;

import static org.junit.Assert.assertEquals;

import ixrano.platform6.core.spring.SpringFactory;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Starts the packaged web application once per test run in an embedded Jetty on a free local port,
 * with the REST hosts pointing at it; tests call its URLs over HTTP.
 */
public abstract class WebAppTestBase {

    protected static String baseUrl;

    protected static final ObjectMapper JSON = new ObjectMapper();

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .cookieHandler(new java.net.CookieManager()).build();

    @BeforeClass
    public static synchronized void startWebApp() throws Exception {
        if (baseUrl != null) {
            return;
        }
        // the scheduler polls job status changes every second
        System.setProperty("quartz.pollingCheckStatusCron", "0/1 * * * * ?");
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        Configuration.ClassList.setServerDefault(server)
                .addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
        WebAppContext webapp = new WebAppContext(System.getProperty("webapp.dir"), "/");
        webapp.setParentLoaderPriority(true);
        webapp.setAttribute("org.eclipse.jetty.server.webapp.WebInfIncludeJarPattern", "^$");
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
        baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
        for (String service : new String[] {"syslog", "consoleorg", "syslookup"}) {
            System.setProperty("rest.host." + service, baseUrl + "/rest");
        }
        // the seeded second application is this same server
        jdbc().update("UPDATE SYS_APPLICATION SET BASEPATH = ? WHERE ID = '2'", baseUrl);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.stop();
            } catch (Exception e) {
                // the JVM is ending anyway
            }
        }));
    }

    protected static JdbcTemplate jdbc() {
        return SpringFactory.getBean(JdbcTemplate.class);
    }

    /** A request to a path under the application, with the cookies of earlier calls. */
    protected static <T> HttpResponse<T> send(HttpRequest.Builder request, HttpResponse.BodyHandler<T> body)
            throws IOException, InterruptedException {
        return HTTP.send(request.build(), body);
    }

    protected static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create(baseUrl + path));
    }

    /** GET of a path under the application, with the cookies of earlier calls. */
    protected static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return send(request(path), HttpResponse.BodyHandlers.ofString());
    }

    /** POST of a path under the application, with no body. */
    protected static HttpResponse<String> post(String path) throws IOException, InterruptedException {
        return send(request(path).POST(HttpRequest.BodyPublishers.noBody()), HttpResponse.BodyHandlers.ofString());
    }

    protected static JsonNode getJson(String path) throws IOException, InterruptedException {
        HttpResponse<String> response = get(path);
        assertEquals(response.body(), 200, response.statusCode());
        return JSON.readTree(response.body());
    }

    /** Signs the following calls in as a seeded user, through the sign-in stand-in. */
    protected static void signIn(String loginName) throws IOException, InterruptedException {
        assertEquals("success", getJson("/platform/login?loginName=" + loginName).get("flag").asText());
    }
}
