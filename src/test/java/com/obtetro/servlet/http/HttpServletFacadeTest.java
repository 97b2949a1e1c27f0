/*
 * Deploys HookServlet under context path /app with a greeting init parameter, then sends each of
 * the seven standard HTTP methods to it. The X-Hook header on each response shows that
 * HttpServletFacade routes the method to its matching Ksso hook. Each hook reports its own name
 * together with the init parameter and context path it reads through getServletConfigKsso and
 * getServletContextKsso. A wrong route, or a config or context that did not reach the servlet,
 * therefore changes the header.
 */
package com.obtetro.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;
import com.obtetro.jetty.ContextHandlerFacade;
import com.obtetro.jetty.ServletHandlerFacade;
import com.obtetro.jetty.ServletHolderFacade;
import com.obtetro.servlet.ServletConfigFacade;

import jakarta.servlet.ServletConfig;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class HttpServletFacadeTest {

    /**
     * Answers each method from its own hook, with the servlet's own init parameter and context path.
     */
    static class HookServlet extends HttpServletFacade {

        /**
         * Hands the container's config to initKssoServlet as a facade in place of the default
         * init.
         */
        @Override
        public void init(ServletConfig config) {
            initKssoServlet(ServletConfigFacade.of(config));
        }

        /**
         * Builds "<hook> <greeting> <context path>", for example "doGetKsso hello /app".
         */
        private void answer(String hook, HttpServletResponseFacade resp) {
            resp.setHeader("X-Hook", hook + " " + getServletConfigKsso().getInitParameter("greeting")
                    + " " + getServletContextKsso().getContextPath());
        }

        @Override
        protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doGetKsso", resp);
        }

        @Override
        protected void doHeadKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doHeadKsso", resp);
        }

        @Override
        protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doPostKsso", resp);
        }

        @Override
        protected void doPutKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doPutKsso", resp);
        }

        @Override
        protected void doDeleteKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doDeleteKsso", resp);
        }

        @Override
        protected void doOptionsKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doOptionsKsso", resp);
        }

        @Override
        protected void doTraceKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) {
            answer("doTraceKsso", resp);
        }
    }

    @Test
    void eachMethodReachesItsKssoHookWithTheServletsConfigAndContext() throws Exception {
        ServletHolderFacade holder = new ServletHolderFacade(new HookServlet());
        holder.setInitParameter("greeting", "hello");
        ServletHandlerFacade handler = new ServletHandlerFacade();
        handler.addServletWithMapping(holder, "/hooks");
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler("/app");
        context.insertServletHandler(handler);

        try (JettyTestServer server = new JettyTestServer(context)) {
            for (String method : new String[]{"GET", "HEAD", "POST", "PUT", "DELETE", "OPTIONS", "TRACE"}) {
                // noBody lets any method name be sent, including ones HttpRequest.Builder has no
                // shortcut for.
                HttpResponse<String> response = server.send(server.request("/app/hooks")
                        .method(method, HttpRequest.BodyPublishers.noBody()));
                // Derives the hook name from the method: "DELETE" gives "do" + 'D' + "elete" +
                // "Ksso" = "doDeleteKsso".
                String hook = "do" + method.charAt(0) + method.substring(1).toLowerCase() + "Ksso";
                // The hooks set no status, so 200 is expected for every method.
                assertEquals(200, response.statusCode(), method);
                // Only the header is compared, since HEAD responses carry no body.
                assertEquals(hook + " hello /app", response.headers().firstValue("X-Hook").orElse(null));
            }
        }
    }
}
