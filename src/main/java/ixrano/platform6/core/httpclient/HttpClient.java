/*
 * Sends a form-encoded POST through one shared JDK HTTP client and turns the body into the
 * requested type with the project's JSON helper. Any status other than 200 becomes an exception
 * that carries the URL and the code.
 */
package ixrano.platform6.core.httpclient;

import ixrano.platform6.commons.utils.JsonHelper;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * 以表单 POST 调用其他应用, 把 JSON 应答读为 type
 */
public final class HttpClient {

    private static final java.net.http.HttpClient CLIENT = java.net.http.HttpClient.newHttpClient();

    private HttpClient() {
    }

    public static <T> T doPost(String url, Map<String, String> formParams, TypeReference<T> type) throws Exception {
        List<String> form = new ArrayList<String>();
        for (Map.Entry<String, String> param : formParams.entrySet()) {
            // Names and values are both UTF-8 URL-encoded, and a null value is sent as an empty
            // one, in the map's iteration order. For example, {a: "x y", b: null} becomes
            // a=x+y&b=.
            form.add(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "="
                    + URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), StandardCharsets.UTF_8));
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(String.join("&", form))).build();
        // Blocks until the whole body has arrived; I/O failures and interruption come out of send
        // as checked exceptions.
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException(url + " 应答 " + response.statusCode());
        }
        return JsonHelper.getInstance().readValue(response.body(), type);
    }
}
