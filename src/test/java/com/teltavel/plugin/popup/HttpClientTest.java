/*
 * Runs the plug-in's HTTP client against a JDK HttpServer on a free loopback port, with a new
 * server for each test. Each test builds a Request and gets a Call from the shared client. It then
 * either executes the call on the calling thread or enqueues it with a callback, and checks the
 * status, the decoded body or the echoed request. The handlers registered in start() serve fixed
 * bodies whose bytes differ from their declared charsets, so the client's body decoding can be
 * seen. /echo sends back the method, Content-Type header and body it received.
 */
package com.teltavel.plugin.popup;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Shared by all tests. The two-second connect and read timeouts keep a hung request from
     * stalling a test for longer than that.
     */
    private final HttpClient client = new HttpClient(new HttpClient.HttpClientBuilder())
            .newBuilder().connectTimeout(2, TimeUnit.SECONDS).readTimeout(2, TimeUnit.SECONDS).build();

    @Before
    public void start() throws IOException {
        // Port 0 lets the OS pick a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latin", ex -> respond(ex, 200, "text/plain; charset=ISO-8859-1",
                "café".getBytes(StandardCharsets.ISO_8859_1)));
        // The header claims ISO-8859-1, but the bytes are UTF-16BE with a byte order mark. The
        // test expects the mark to win and to be dropped from the text.
        server.createContext("/bom", ex -> respond(ex, 200, "text/plain; charset=ISO-8859-1",
                "\uFEFFok€".getBytes(StandardCharsets.UTF_16BE)));
        server.createContext("/bad", ex -> respond(ex, 400, "application/json", "{\"error\":\"id\"}".getBytes()));
        server.createContext("/echo", ex -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A null type means this reply carries no Content-Type header of its own.
            respond(ex, 200, null, (ex.getRequestMethod() + "|" + type + "|" + body).getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 closes the listener at once, so the next test's server starts fresh.
        server.stop(0);
    }

    private static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        // Every body here is non-empty, so the exact length sends a fixed-length reply rather than
        // a chunked one.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Response get(String path) throws IOException {
        return client.newCall(new Request.HttpRequestBuilder().get().url(base + path).build()).execute();
    }

    @Test
    public void executeReadsStatusAndBodyByCharsetAndByteOrderMark() throws IOException {
        try (Response response = get("/latin")) {
            assertTrue(response.isSuccessful());
            // café is 4 bytes in ISO-8859-1, so the text only comes back whole if the declared
            // charset is used to decode it.
            assertEquals("200 café", response.code + " " + response.body.string());
        }
        try (Response response = get("/latin")) {
            // The raw byte stream is not decoded: index 3 holds é as the single byte 0xE9.
            assertEquals(0xe9, response.body.byteStream().readAllBytes()[3] & 0xff);
        }
        try (Response response = get("/bom")) {
            assertEquals("ok€", response.body.string());
        }
        try (Response response = get("/bad")) {
            // A 400 is not successful, but its body is still read as usual.
            assertFalse(response.isSuccessful());
            assertEquals("400 {\"error\":\"id\"}", response.code + " " + response.body.string());
        }
    }

    @Test
    public void postSendsBodyWithItsMediaTypeAndGetSendsTheContentTypeHeader() throws IOException {
        MediaType type = MediaType.Companion.get("application/json; charset=utf-8");
        byte[] json = "x{\"id\":\"1\"}x".getBytes(StandardCharsets.UTF_8);
        Request post = new Request.HttpRequestBuilder().protocol(Protocol.HTTP_1_1).url(base + "/echo")
                .method("POST", RequestBody.Companion.create(json, type, 1, json.length - 2)).build();
        try (Response response = client.newCall(post).execute()) {
            assertEquals("POST|application/json; charset=utf-8|{\"id\":\"1\"}", response.body.string());
        }
        Request get = new Request.HttpRequestBuilder().contentType(ContentType.JSON).get().url(base + "/echo").build();
        try (Response response = client.newCall(get).execute()) {
            // The GET has no body, yet the content type set on the builder still goes out as a
            // header.
            assertEquals("GET|application/json; charset=utf-8|", response.body.string());
        }
    }

    @Test
    public void enqueueDeliversTheResponseOnABackgroundThread() throws InterruptedException {
        AtomicReference<String> seen = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Thread caller = Thread.currentThread();
        client.newCall(new Request.HttpRequestBuilder().url(base + "/latin").build()).enqueue((call, response) -> {
            // The thread check is made inside the callback, where it runs. true means the callback
            // ran off the test thread.
            seen.set(response.code + " " + response.body.string() + " " + (Thread.currentThread() != caller));
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("200 café true", seen.get());
    }

    @Test
    public void refusedConnectionThrowsNetworkExceptionAndEnqueueDeliversNothing() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Call call = client.newCall(new Request.HttpRequestBuilder().url("http://127.0.0.1:" + port + "/").build());
        assertThrows(NetworkException.class, call::execute);
        CountDownLatch delivered = new CountDownLatch(1);
        call.enqueue((c, response) -> delivered.countDown());
        // After a refused connect, the callback is not invoked within half a second.
        assertFalse(delivered.await(500, TimeUnit.MILLISECONDS));
    }
}
