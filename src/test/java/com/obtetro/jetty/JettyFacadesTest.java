/*
 * Checks the Jetty facades end to end. Servlets mapped in separate contexts answer only under
 * their own context path. A JettyServletHandler subclass, inserted in place of a
 * ServletHandlerFacade, gets the request and response as facades plus Jetty's callback.
 */
package com.obtetro.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;
import com.obtetro.servlet.http.HttpServletFacade;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.Callback;
import org.junit.jupiter.api.Test;

class JettyFacadesTest {

    /**
     * Builds a context at contextPath with one servlet at pathSpec that answers with its name, the
     * context path and the servlet path, so routing can be read from the body.
     */
    static ContextHandlerFacade context(String contextPath, String pathSpec, String name) {
        ServletHandlerFacade handler = new ServletHandlerFacade();
        handler.addServletWithMapping(new ServletHolderFacade(new HttpServletFacade() {
            @Override
            protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                resp.write(name + " " + req.getContextPath() + " " + req.getServletPath());
            }
        }), pathSpec);
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler(contextPath);
        context.insertServletHandler(handler);
        return context;
    }

    @Test
    void servesTheMappedServletsUnderEachContextPath() throws Exception {
        try (JettyTestServer server = new JettyTestServer(context("/one", "/a", "first"), context("/two", "/b", "second"))) {
            // "/one/a" splits into context "/one" and servlet path "/a".
            assertEquals("first /one /a", server.get("/one/a").body());
            assertEquals("second /two /b", server.get("/two/b").body());
            // "/b" is mapped only in the "/two" context, so under "/one" nothing matches and Jetty
            // answers 404.
            assertEquals(404, server.get("/one/b").statusCode());
        }
    }

    @Test
    void coreHandlerReachesHandleKssoWithFacades() throws Exception {
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler("/core");
        context.insertServletHandler(new JettyServletHandler() {
            @Override
            protected void handleKsso(String target, Request request, HttpServletRequestFacade req,
                                      HttpServletResponseFacade resp, Callback callback) throws IOException {
                // The request URI includes the context path, so "/core/any" is seen whole.
                resp.getOutputStream().write(("handled " + req.getMethod() + " " + req.getRequestURI())
                        .getBytes(StandardCharsets.UTF_8));
                // The stream is closed and the callback completed by the handler itself, since it
                // writes the response directly rather than through a servlet.
                resp.getOutputStream().close();
                callback.succeeded();
            }
        });
        try (JettyTestServer server = new JettyTestServer(context)) {
            assertEquals("handled GET /core/any", server.get("/core/any").body());
        }
    }
}
