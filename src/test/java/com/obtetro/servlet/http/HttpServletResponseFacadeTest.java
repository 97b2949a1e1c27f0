/*
 * Tests the response facade's write paths and wrapper unpacking. The servlet chooses by query
 * parameter between a plain string write, the output stream, and two ByteBuffer writes with
 * callbacks, the second marked as last. The client checks each body. The buffer case also checks
 * that the first callback ran once and that the response was committed when the last write's
 * callback ran. The second test does for responses what the request-side unpack test does for
 * requests.
 */
package com.obtetro.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtetro.JettyTestServer;
import com.obtetro.servlet.custom.SetSameSiteResponseWrapper;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class HttpServletResponseFacadeTest {

    @Test
    void writeAndOutputStreamReachTheClient() throws Exception {
        // Counts completions of the first, non-last buffer write; it is atomic because the server
        // thread updates it and the test thread reads it.
        AtomicInteger callbacks = new AtomicInteger();
        // Completed from the last write's callback with isCommitted at that moment; the test waits
        // up to five seconds for it.
        CompletableFuture<Boolean> committedOnLast = new CompletableFuture<>();
        try (JettyTestServer server = JettyTestServer.serving("/response", new HttpServletFacade() {
            @Override
            protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                // A parameter with no value, as in ?buffer, reads as an empty string rather than
                // null, so its presence alone picks the branch.
                if (req.getParameter("buffer") != null) {
                    // Offset 1 and length 5 over "<hello>" expose only "hello", leaving out the
                    // angle brackets.
                    resp.write(false, ByteBuffer.wrap("<hello>".getBytes(StandardCharsets.UTF_8), 1, 5),
                            callbacks::incrementAndGet);
                    // put leaves the position at 6; flip then sets the limit to 6 and the position
                    // to 0, so the write sends " world".
                    ByteBuffer direct = ByteBuffer.allocateDirect(6).put(" world".getBytes(StandardCharsets.UTF_8));
                    resp.write(true, direct.flip(), () -> committedOnLast.complete(resp.isCommitted()));
                } else if (req.getParameter("stream") != null) {
                    resp.getOutputStream().write("streamed".getBytes(StandardCharsets.UTF_8));
                } else {
                    resp.write("written");
                }
            }
        })) {
            assertEquals("written", server.get("/response").body());
            assertEquals("streamed", server.get("/response?stream").body());
            // The two buffer writes join to "hello" + " world".
            assertEquals("hello world", server.get("/response?buffer").body());
            assertEquals(1, callbacks.get());
            assertTrue(committedOnLast.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void unpackFindsTheTypeBehindKeepWrappedFacadesOrNull() {
        HttpServletResponse container = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) -> null);
        HttpServletResponseWrapper wrapper = new HttpServletResponseWrapper(container);
        // The facade's outermost layer is StatusPreservableHeaderAwareResponse, with the
        // HttpServletResponseWrapper beneath it.
        HttpServletResponseFacade facade = HttpServletResponseFacade.of(new StatusPreservableHeaderAwareResponse(wrapper));

        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            assertSame(wrapper, HttpServletResponseFacade.unpackWrappedResponseType(facade, HttpServletResponseWrapper.class));
            // SetSameSiteResponseWrapper is not in the chain, so null is expected.
            assertNull(HttpServletResponseFacade.unpackWrappedResponseType(facade, SetSameSiteResponseWrapper.class));
        });
    }
}
