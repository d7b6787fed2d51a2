/*
 * Checks JsonResponseHandler's parsing end to end through loopj, against a local JDK HttpServer.
 * The server answers every path with whatever status and body fields the current fetch set. fetch
 * stores them, sends a GET, and waits until a handler callback writes got[0]. CountHandler maps a
 * parsed success to onCount and any failure to onError, so each reply comes back as a number or an
 * "error <code>" string.
 */
package com.talsarix.meixin.agent.response;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.error.ApiException;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Replies of every shape reach a handler through loopj and JsonResponseHandler's parsing. */
@RunWith(RobolectricTestRunner.class)
public class JsonResponseHandlerTest {
    private HttpServer http;
    private int status;
    private String body;
    /**
     * A one-element array, so the anonymous handlers can write the result. It is cleared before
     * each request, so the wait sees only the current reply.
     */
    private final Object[] got = new Object[1];

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which fetch later reads back from getAddress.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // status and body are read when each request arrives, so one server serves every
            // fetch.
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes HttpServer use chunked encoding. For the empty body, that still
            // sends an empty reply.
            x.sendResponseHeaders(status, data.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(data);
            }
        });
        http.start();
    }

    @After
    public void stop() {
        // Stops at once, with no grace period for open exchanges.
        http.stop(0);
    }

    private Object fetch(int status, String body, JsonResponseHandler handler) {
        this.status = status;
        this.body = body;
        got[0] = null;
        new AsyncHttpClient().get("http://127.0.0.1:" + http.getAddress().getPort() + "/", handler);
        // Callbacks may run after get returns, so the result is taken only once a handler has set
        // it.
        ServerTest.waitFor(() -> got[0] != null);
        return got[0];
    }

    private CountHandler countHandler() {
        return new CountHandler() {
            @Override
            public void onCount(int count) {
                got[0] = count;
            }

            @Override
            public void onError(ApiException e) {
                got[0] = "error " + e.getCode();
            }
        };
    }

    @Test
    public void objectsWithOrWithoutByteOrderMarkReachSuccessAndErrorCodesReachError() {
        assertEquals(3, fetch(200, " {\"error\":0,\"count\":3}\n", countHandler()));
        assertEquals(4, fetch(200, "\uFEFF{\"error\":0,\"count\":4}", countHandler()));
        // A non-zero "error" field reaches onError with that code. An object with error 0 but no
        // count reaches onError with -1001.
        assertEquals("error -2001", fetch(200, "{\"error\":-2001,\"message\":\"x\"}", countHandler()));
        assertEquals("error -1001", fetch(200, "{\"error\":0}", countHandler()));
    }

    @Test
    public void httpFailuresReachErrorWhateverTheBody() {
        // Any non-2xx status reaches onError with the HTTP status as its code. Arrays, objects,
        // plain text and an empty body all count.
        assertEquals("error 500", fetch(500, "[1,2]", countHandler()));
        assertEquals("error 503", fetch(503, "{\"message\":\"busy\"}", countHandler()));
        assertEquals("error 404", fetch(404, "no endpoint", countHandler()));
        assertEquals("error 502", fetch(502, "", countHandler()));
        // loopj's default RFC 5179 mode takes a 200 reply that isn't JSON for a failure, too.
        assertEquals("error 200", fetch(200, "  ok done \n", countHandler()));
    }

    @Test
    public void arraysAreParsedAsSuch() {
        JsonResponseHandler raw = new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
                got[0] = "array " + response.length();
            }
        };
        // Passing a byte order mark before an array shows that the array overload of onSuccess
        // receives it, with length 2.
        assertEquals("array 2", fetch(200, "\uFEFF[1,2]", raw));
    }
}
