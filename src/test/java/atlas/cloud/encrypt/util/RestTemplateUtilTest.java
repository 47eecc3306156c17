/*
 * Starts one loopback HttpServer for the whole class; its echo handler reflects each request's
 * method, token header, content type and body back as JSON. Each test calls a RestTemplateUtil
 * method and asserts on that echo. The path steers the handler: /custom reads X-Token instead of
 * loginToken, /plain answers as text/plain and /fail answers with status 500. The HTTPS test
 * instead builds its own short-lived server with a self-signed key made by keytool.
 */
package atlas.cloud.encrypt.util;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The HTTP helpers against loopback servers that echo each request as JSON.
 */
class RestTemplateUtilTest {

    /**
     * Both fields are set once in start before any test runs and are shared by all tests.
     */
    private static HttpServer server;
    private static String base;

    /** Answers {method, token, contentType, body}; /plain as text/plain, /fail with 500. */
    private static void echo(HttpExchange exchange) throws IOException {
        JSONObject echo = new JSONObject();
        echo.put("method", exchange.getRequestMethod());
        // Which header is echoed depends on the path, so a matching token proves the header name
        // the client used.
        echo.put("token", exchange.getRequestHeaders().getFirst(exchange.getRequestURI().getPath().equals("/custom") ? "X-Token" : "loginToken"));
        echo.put("contentType", exchange.getRequestHeaders().getFirst("Content-Type"));
        // The body is read whole and decoded as UTF-8, so non-ASCII JSON keys come back unchanged.
        echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] out = echo.toJSONString().getBytes(StandardCharsets.UTF_8);
        boolean plain = exchange.getRequestURI().getPath().equals("/plain");
        exchange.getResponseHeaders().set("Content-Type", (plain ? "text/plain" : "application/json") + ";charset=UTF-8");
        // The length is exact, and /fail still sends the echo body along with its 500 status.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
        exchange.getResponseBody().write(out);
        // Closing ends the exchange, so the client is not left waiting for more data.
        exchange.close();
    }

    @BeforeAll
    static void start() throws IOException {
        // Port 0 lets the system pick a free port, and base below reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, including /custom, /plain and /fail.
        server.createContext("/", RestTemplateUtilTest::echo);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void requestsCarryTheirMethodHeadersAndBody() throws Exception {
        // The echo reads loginToken on this path, so getting tk back shows the two-argument get
        // sends the token under that header.
        JSONObject got = RestTemplateUtil.get(base + "/a", "tk");
        assertEquals("GET", got.getString("method"));
        assertEquals("tk", got.getString("token"));
        assertEquals("tk2", RestTemplateUtil.get(base + "/custom", "tk2", "X-Token").getString("token"));
        assertEquals("PUT", RestTemplateUtil.put(base + "/a", "tk").getString("method"));
        JSONObject deleted = RestTemplateUtil.delete(base + "/a", "tk");
        assertEquals("DELETE", deleted.getString("method"));
        assertEquals("tk", deleted.getString("token"));

        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("a", "1");
        form.add("b", "x y");
        // LinkedMultiValueMap keeps insertion order, so the encoded body lists a before b, and the
        // space in x y becomes a plus sign.
        JSONObject posted = RestTemplateUtil.post(base + "/a", form, Map.of("loginToken", "tk"));
        assertEquals("POST", posted.getString("method"));
        assertEquals("a=1&b=x+y", posted.getString("body"));
        assertTrue(posted.getString("contentType").startsWith("application/x-www-form-urlencoded"));

        JSONObject params = new JSONObject();
        params.put("名称", "值");
        JSONObject json = RestTemplateUtil.postJson(base + "/a", params);
        // The body is parsed back and compared with the sent object, which covers the Chinese key
        // and value.
        assertEquals(params, JSONObject.parseObject(json.getString("body")));
        assertTrue(json.getString("contentType").startsWith("application/json"));

        // get2 returns the raw body as a String and getInputStream returns a stream, so both are
        // parsed here by hand.
        assertEquals("GET", JSONObject.parseObject(RestTemplateUtil.get2(base + "/a")).getString("method"));
        assertEquals("GET", JSONObject.parseObject(new String(RestTemplateUtil.getInputStream(base + "/a").readAllBytes(), StandardCharsets.UTF_8)).getString("method"));
    }

    @Test
    void jsonAnsweredAsTextPlainIsRead() {
        // The server labels the body text/plain, so reading the method out of it shows the JSON is
        // still parsed.
        assertEquals("GET", RestTemplateUtil.get(base + "/plain").getString("method"));
    }

    @Test
    void aFailingRequestNamesItsUrl() {
        // The 500 status makes the call throw, and the message leads with the URL in brackets.
        Exception e = assertThrows(Exception.class, () -> RestTemplateUtil.get(base + "/fail", "tk"));
        assertTrue(e.getMessage().startsWith("发送rest请求出错；url地址【" + base + "/fail】"), e.getMessage());
    }

    @Test
    void httpsWithASelfSignedCertificateIsReached(@TempDir Path dir) throws Exception {
        Path keystore = dir.resolve("ks.p12");
        // keytool is taken from the running JDK's java.home, so it does not depend on PATH. The
        // key is valid for one day.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=test", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", "changeit")
                .inheritIO().start();
        // A non-zero exit means no keystore, and everything below would fail.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server only presents its own key, so no trust managers are given.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", RestTemplateUtilTest::echo);
        // The more specific /slow context takes precedence over the root one. Its 2-second sleep
        // outlasts the 1-second read limit used below.
        https.createContext("/slow", exchange -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            echo(exchange);
        });
        https.start();
        try {
            String url = "https://127.0.0.1:" + https.getAddress().getPort();
            // The certificate is self-signed and in no trust store, so this call succeeding shows
            // RestTemplateUtil reaches such a server.
            assertEquals("tk", RestTemplateUtil.get(url + "/a", "tk").getString("token"));
            // The read timeout given in seconds holds for https too.
            Exception e = assertThrows(Exception.class, () -> RestTemplateUtil.postWithHeader(url + "/slow", Map.of(), 5, 1));
            // The JDK's socket timeout carries the text Read timed out, which must surface in the
            // thrown exception's message.
            assertTrue(e.getMessage().contains("Read timed out"), e.getMessage());
        } finally {
            // Stopping in finally frees the port and the server thread even when an assertion
            // fails.
            https.stop(0);
        }
    }
}
