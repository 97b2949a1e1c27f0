/*
 * Covers three request-side facades. The first test runs a servlet with a SessionHandler and
 * checks that cookies and sessions come back as facades: cookie names and values are joined in
 * header order, no session exists before getSessionKsso creates one, and a later lookup finds the
 * same id. The second checks that CookieFacade reports each attribute of a servlet Cookie. The
 * third wraps a dynamic proxy in an HttpServletRequestWrapper and then in a
 * UserdetailsInCommentRequestWrapper and a facade. It checks that unpackWrappedRequestType finds
 * the wrapper by type and gives null for a type that is not in the chain.
 */
package com.obtetro.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.obtetro.JettyTestServer;
import com.obtetro.jetty.ContextHandlerFacade;
import com.obtetro.jetty.ServletHandlerFacade;
import com.obtetro.jetty.ServletHolderFacade;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.eclipse.jetty.ee10.servlet.SessionHandler;
import org.junit.jupiter.api.Test;

class HttpServletRequestFacadeTest {

    @Test
    void cookiesAndSessionComeAsFacades() throws Exception {
        ServletHandlerFacade handler = new ServletHandlerFacade();
        handler.addServletWithMapping(new ServletHolderFacade(new HttpServletFacade() {
            @Override
            protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                // With no Cookie header the test expects an empty array, which joins to "" and
                // shows as "[]".
                String cookies = Arrays.stream(req.getCookiesKsso())
                        .map(cookie -> cookie.getName() + "=" + cookie.getValue()).collect(Collectors.joining(","));
                // false only looks a session up; neither request sends a session cookie, so this
                // is null both times.
                HttpSessionFacade before = req.getSessionKsso(false);
                HttpSessionFacade created = req.getSessionKsso();
                // The body reads "[<cookies>] <no session before> <same session found after>".
                resp.write("[" + cookies + "] " + (before == null) + " "
                        + created.getId().equals(req.getSessionKsso(false).getId()));
            }
        }), "/request");
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler("/");
        // Gives the context a session handler, which getSessionKsso needs to create a session.
        context.getServletContextHandler().setSessionHandler(new SessionHandler());
        context.insertServletHandler(handler);

        try (JettyTestServer server = new JettyTestServer(context)) {
            assertEquals("[] true true", server.get("/request").body());
            // The header "a=1; b=2" becomes "a=1,b=2", in order; both flags stay true because the
            // header carries no session id.
            assertEquals("[a=1,b=2] true true", server.send(server.request("/request").header("Cookie", "a=1; b=2")).body());
        }
    }

    @Test
    void cookieFacadeKeepsTheCookieAttributes() {
        Cookie cookie = new Cookie("a", "1");
        cookie.setDomain("example.org");
        cookie.setPath("/app");
        cookie.setMaxAge(60);
        cookie.setSecure(true);
        cookie.setHttpOnly(true);
        CookieFacade facade = CookieFacade.of(cookie);
        // The expected string lists each attribute set above, in the same order.
        assertEquals("a=1 example.org /app 60 true true", facade.getName() + "=" + facade.getValue() + " "
                + facade.getDomain() + " " + facade.getPath() + " " + facade.getMaxAge() + " "
                + facade.getSecure() + " " + facade.isHttpOnly());
    }

    @Test
    void unpackFindsTheTypeBehindKeepWrappedFacadesOrNull() {
        // A proxy whose every method returns null gives the chain an innermost HttpServletRequest
        // without a running server.
        HttpServletRequest container = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> null);
        HttpServletRequestWrapper wrapper = new HttpServletRequestWrapper(container);
        HttpServletRequestFacade facade = HttpServletRequestFacade.of(
                new UserdetailsInCommentRequestWrapper(wrapper, "alice", false));

        // Fails the test instead of hanging if unpacking does not return within five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            assertSame(wrapper, HttpServletRequestFacade.unpackWrappedRequestType(facade, HttpServletRequestWrapper.class));
            // No MultiPartRequestWrapper is anywhere in the chain, so null is expected.
            assertNull(HttpServletRequestFacade.unpackWrappedRequestType(facade, MultiPartRequestWrapper.class));
        });
    }
}
