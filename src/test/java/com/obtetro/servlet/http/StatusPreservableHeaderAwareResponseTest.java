/*
 * Checks StatusPreservableHeaderAwareResponse. With a first status of 202, later setStatus calls
 * with 200, 400, 401, 403 and 404 and both sendError calls leave 202 in place. The
 * WWW-Authenticate header is dropped, X-Kept passes, and the body still arrives. A first status of
 * 401 is not kept.
 */
package com.obtetro.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtetro.JettyTestServer;

import java.io.IOException;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class StatusPreservableHeaderAwareResponseTest {

    @Test
    void keepsTheRestStatusAndDropsTheNegotiateHeader() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/rest", new HttpServletFacade() {
            @Override
            protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                StatusPreservableHeaderAwareResponse response = new StatusPreservableHeaderAwareResponse(resp);
                // The status parameter must be present, or parseInt throws NumberFormatException.
                response.setStatus(Integer.parseInt(req.getParameter("status")));
                // Each code is set both with and without a message, so both setStatus overloads
                // are covered.
                for (int ignored : new int[]{200, 400, 401, 403, 404}) {
                    response.setStatus(ignored);
                    response.setStatus(ignored, "ignored");
                }
                response.addHeader("WWW-Authenticate", "Basic");
                response.addHeader("X-Kept", "kept");
                // Both error forms are sent after the headers so that neither may replace the
                // status or commit the response before the body is written.
                response.sendError(500);
                response.sendError(500, "not sent");
                response.getWriter().write("body");
            }
        })) {
            HttpResponse<String> accepted = server.get("/rest?status=202");
            assertEquals(202, accepted.statusCode());
            assertEquals("body", accepted.body());
            assertEquals("kept", accepted.headers().firstValue("X-Kept").orElse(null));
            assertTrue(accepted.headers().firstValue("WWW-Authenticate").isEmpty());

            // With 401 as the first status the client sees 200 instead.
            assertEquals(200, server.get("/rest?status=401").statusCode());
        }
    }
}
