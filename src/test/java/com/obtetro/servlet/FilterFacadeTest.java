/*
 * Puts PassingFilter in front of a servlet on an embedded Jetty server and sends three requests,
 * each choosing through the pass parameter how the filter hands the request down the chain. The
 * servlet answers with the simple class name of the request it receives when that request is a
 * ServletRequestWrapper, or "container" otherwise. The body therefore shows whether the chain
 * passed on the container's request, the facade itself or the HttpServletRequestWrapper found
 * inside it. Every response must also carry the X-Filter header taken from the filter's init
 * parameter, which shows that initKssoFilter ran before any filtering.
 */
package com.obtetro.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;
import com.obtetro.jetty.ContextHandlerFacade;
import com.obtetro.jetty.ServletHandlerFacade;
import com.obtetro.jetty.ServletHolderFacade;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.ServletRequestWrapper;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.junit.jupiter.api.Test;

class FilterFacadeTest {

    /**
     * Passes the request on in the way the {@code pass} parameter names, tagged with its init parameter.
     */
    static class PassingFilter extends FilterFacade {
        /**
         * Set from the init parameter in initKssoFilter and read on each request; it stays null if
         * the parameter is absent.
         */
        private String tag;

        @Override
        protected void initKssoFilter(FilterConfigFacade filterConfig) {
            tag = filterConfig.getInitParameter("tag");
        }

        @Override
        protected void doFilterKsso(HttpServletRequestFacade request, HttpServletResponseFacade response,
                                    FilterChainFacade chain) throws IOException {
            // Set before the request is passed on, so it is on the response whichever branch
            // follows.
            response.setHeader("X-Filter", tag);
            // getParameter gives null when pass is missing, and a switch on a null String throws
            // NullPointerException, so every request in the test sends pass.
            switch (request.getParameter("pass")) {
                case "raw" -> chain.doFilterKsso(request, response);
                case "facades" -> chain.doFilterKssoKeepWrapped(request, response);
                // Any other value, here "unwrap", wraps the facade in a plain
                // HttpServletRequestWrapper and then in a new facade, and asks the chain to pass
                // on the HttpServletRequestWrapper found inside.
                default -> chain.doFilterKssoLegacyUnwrap(
                        HttpServletRequestFacade.of(new HttpServletRequestWrapper(request)), response,
                        HttpServletRequestWrapper.class);
            }
        }
    }

    @Test
    void filterGetsItsConfigAndPassesTheRequestOnRawAsFacadesOrUnwrapped() throws Exception {
        ServletHandlerFacade handler = new ServletHandlerFacade();
        handler.addServletWithMapping(new ServletHolderFacade(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // A request that is no ServletRequestWrapper answers "container", so the raw case
                // can be told apart from both wrapped cases.
                resp.getWriter().write(req instanceof ServletRequestWrapper ? req.getClass().getSimpleName() : "container");
            }
        }), "/target");
        FilterHolder filter = new FilterHolder(new PassingFilter());
        filter.setInitParameter("tag", "filtered");
        // REQUEST only, so the filter runs for direct client requests.
        handler.addFilterWithMapping(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler("/");
        context.insertServletHandler(handler);

        try (JettyTestServer server = new JettyTestServer(context)) {
            // Each row pairs a pass value with the body the servlet must return for it.
            String[][] passedAs = {
                    {"raw", "container"},
                    {"facades", "HttpServletRequestFacade"},
                    {"unwrap", "HttpServletRequestWrapper"}
            };
            for (String[] pass : passedAs) {
                HttpResponse<String> response = server.get("/target?pass=" + pass[0]);
                assertEquals("filtered", response.headers().firstValue("X-Filter").orElse(null));
                // pass[0] is the failure message, naming the mode that failed.
                assertEquals(pass[1], response.body(), pass[0]);
            }
        }
    }
}
