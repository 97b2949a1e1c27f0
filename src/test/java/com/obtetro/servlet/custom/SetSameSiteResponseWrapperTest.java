/*
 * Checks that SetSameSiteResponseWrapper runs its setSameSiteCookie hook before the response goes
 * out on each of six paths: getting the output stream, the stream facade or the writer, sending an
 * error with or without a message, and redirecting. The anonymous subclass's hook adds a fixed
 * Set-Cookie header. A header added after the response is committed does not reach the client, so
 * finding it there for each via value shows that the hook ran first.
 */
package com.obtetro.servlet.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;
import com.obtetro.servlet.http.HttpServletFacade;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SetSameSiteResponseWrapperTest {

    @Test
    void setsSameSiteBeforeTheResponseIsWrittenOrSent() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/samesite", new HttpServletFacade() {
            @Override
            protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                // The hook adds the header through the wrapper itself, so the header takes the
                // same route to the response as any other header.
                SetSameSiteResponseWrapper response = new SetSameSiteResponseWrapper(resp) {
                    @Override
                    protected void setSameSiteCookie() {
                        addHeader("Set-Cookie", "id=1; SameSite=Strict");
                    }
                };
                // A missing via would make this switch throw NullPointerException; every request
                // in the test sends one.
                switch (req.getParameter("via")) {
                    case "getOutputStream" -> response.getOutputStream().print("sent");
                    case "getOutputStreamFacade" -> response.getOutputStreamFacade().print("sent");
                    case "getWriter" -> response.getWriter().print("sent");
                    case "sendError" -> response.sendError(418);
                    case "sendErrorWithMessage" -> response.sendError(418, "teapot");
                    // Any unmatched via, here "sendRedirect", ends in a redirect.
                    default -> response.sendRedirect("/elsewhere");
                }
            }
        })) {
            for (String via : new String[]{"getOutputStream", "getOutputStreamFacade", "getWriter",
                    "sendError", "sendErrorWithMessage", "sendRedirect"}) {
                // via is the failure message, naming the path that lost the header.
                assertEquals("id=1; SameSite=Strict",
                        server.get("/samesite?via=" + via).headers().firstValue("Set-Cookie").orElse(null), via);
            }
        }
    }
}
