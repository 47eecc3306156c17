/*
 * Round-trips text through GwzTool's gwz encoding and decodes it from a stream, a file and a local
 * HTTP server. It also checks the message for a 404 and the failure when decoding to a blank path.
 */
package atlas.cloud.encrypt.util;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class GwzToolTest {

    private static final String TEXT = "{\"规则\":\"业务配置\"}";

    @Test
    void encodedTextDecodesFromStreamFileAndUrl(@TempDir Path dir) throws Exception {
        byte[] gwz = GwzTool.str2GwzByte(TEXT);
        assertEquals(TEXT, GwzTool.decode(new ByteArrayInputStream(gwz)));
        // Encoding UTF-16BE bytes with byte2GwzByte decodes to the same text as str2GwzByte's
        // output.
        assertEquals(TEXT, GwzTool.decode(new ByteArrayInputStream(GwzTool.byte2GwzByte(TEXT.getBytes(StandardCharsets.UTF_16BE)))));

        Path file = Files.write(dir.resolve("rule.gwz"), gwz);
        assertEquals(TEXT, GwzTool.decodeFile(file.toString()));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One root context answers every path: /rule.gwz gets the bytes, and anything else gets
        // 404 with no body, as set by the -1 length.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/rule.gwz");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? gwz.length : -1);
            if (found) {
                exchange.getResponseBody().write(gwz);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(TEXT, GwzTool.decodeUrl(base + "/rule.gwz"));
            // The HTTP status code appears in decodeUrl's message.
            assertEquals("文件获取失败：404", assertThrows(Exception.class, () -> GwzTool.decodeUrl(base + "/none.gwz")).getMessage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void decodeToABlankPathThrows() throws Exception {
        byte[] gwz = GwzTool.str2GwzByte(TEXT);
        // A blank path with a file name fails with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> GwzTool.decode(new ByteArrayInputStream(gwz), "", "rule.json"));
    }
}
