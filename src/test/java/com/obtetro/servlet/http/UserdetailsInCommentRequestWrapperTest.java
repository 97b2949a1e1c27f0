/*
 * Exercises UserdetailsInCommentRequestWrapper, which takes the request, a user name read from
 * X-User and a flag for JSON bodies. For form posts it appends a "Posted by" line to the comment
 * parameter. For JSON it appends that line inside the body field of the JSON read through
 * getReader and leaves the other fields and their escaping intact. The second test shows that the
 * body reads as empty when no user is given, or when the content type is neither form nor JSON.
 */
package com.obtetro.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;

import java.io.IOException;
import java.net.http.HttpRequest;

import org.junit.jupiter.api.Test;

class UserdetailsInCommentRequestWrapperTest {

    @Test
    void signsTheCommentParameterAndTheJsonBody() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/comment", new HttpServletFacade() {
            @Override
            protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                // getContentType gives null when the header is absent; every request here sends
                // one.
                boolean json = req.getContentType().startsWith("application/json");
                UserdetailsInCommentRequestWrapper wrapper =
                        new UserdetailsInCommentRequestWrapper(req, req.getHeader("X-User"), json);
                // String.valueOf turns a missing comment into "null". readLine is enough for JSON
                // because the appended line breaks stay escaped inside the JSON string.
                resp.write(json ? wrapper.getReader().readLine() : String.valueOf(wrapper.getParameter("comment")));
            }
        })) {
            // The comment "hi" becomes "hi", two CRLF pairs, and "Posted by: bob".
            assertEquals("hi\r\n\r\nPosted by: bob",
                    server.send(server.request("/comment").header("X-User", "bob")
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(HttpRequest.BodyPublishers.ofString("comment=hi"))).body());
            // Without X-User the comment parameter is missing, so the body is "null".
            assertEquals("null", server.post("/comment", "application/x-www-form-urlencoded", "comment=hi").body());
            // The suffix is added as escaped \r\n inside the body string, the escaped quotes
            // already there survive, and the author field is unchanged.
            assertEquals("{\"body\":\"say \\\"hi\\\"\\r\\n\\r\\nPosted by: bob\",\"author\":\"x\"}",
                    server.send(server.request("/comment").header("X-User", "bob")
                            .header("Content-Type", "application/json")
                            .POST(HttpRequest.BodyPublishers.ofString("{\"body\":\"say \\\"hi\\\"\",\"author\":\"x\"}"))).body());
        }
    }

    @Test
    void emptiesTheBodyWithoutUserOrForAnUnknownFormat() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/comment", new HttpServletFacade() {
            @Override
            protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                // The JSON flag is true for both requests; only the user and the content type
                // differ.
                String body = new String(new UserdetailsInCommentRequestWrapper(req, req.getHeader("X-User"), true)
                        .getInputStream().readAllBytes());
                resp.write("[" + body + "]");
            }
        })) {
            // No X-User header, so the user is null and the body reads as empty.
            assertEquals("[]", server.post("/comment", "application/json", "{\"body\":\"hi\"}").body());
            // A user is given, but text/plain is neither form nor JSON, so the body still reads as
            // empty.
            assertEquals("[]", server.send(server.request("/comment").header("X-User", "bob")
                    .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.ofString("hi"))).body());
        }
    }
}
