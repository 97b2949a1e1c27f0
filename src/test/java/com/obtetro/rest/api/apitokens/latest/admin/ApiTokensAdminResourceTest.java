/*
 * Runs a Jersey application on an embedded Jetty server with a subclass of ApiTokensAdminResource
 * whose two hooks return canned responses wrapped in KssoHttpResponse. It then calls the token
 * list path and the delete path over HTTP. The client must receive the status and body that the
 * hooks built.
 */
package com.obtetro.rest.api.apitokens.latest.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.ws.rs.core.KssoHttpResponse;

import jakarta.ws.rs.core.Response;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.Test;

class ApiTokensAdminResourceTest {

    /**
     * Static so Jersey can create it from the class registered in ResourceConfig without an
     * enclosing test instance.
     */
    public static class TokensResource extends ApiTokensAdminResource {
        @Override
        public KssoHttpResponse doGetKsso(HttpServletRequestFacade request) {
            // Echoes the X-Token header into a one-element JSON array, so a header of t1 yields
            // [{"id":"t1"}].
            return KssoHttpResponse.of(Response.ok("[{\"id\":\"" + request.getHeader("X-Token") + "\"}]").build());
        }

        @Override
        public KssoHttpResponse deleteKsso(HttpServletRequestFacade request, String id) {
            // The id is the last path segment, so /rest/admin/delete/t1 answers "deleted t1".
            return KssoHttpResponse.of(Response.ok("deleted " + id).build());
        }
    }

    @Test
    void answersWithTheResponseInsideKssoHttpResponse() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/rest/*",
                new ServletContainer(new ResourceConfig(TokensResource.class)))) {
            HttpResponse<String> tokens = server.send(server.request("/rest/admin/tokens").header("X-Token", "t1"));
            assertEquals(200, tokens.statusCode());
            // The hook sets no content type, so application/json here comes from the endpoint the
            // subclass inherits.
            assertEquals("application/json", tokens.headers().firstValue("Content-Type").orElse(null));
            assertEquals("[{\"id\":\"t1\"}]", tokens.body());

            HttpResponse<String> deleted = server.send(server.request("/rest/admin/delete/t1")
                    .header("Content-Type", "application/json").DELETE());
            assertEquals(200, deleted.statusCode());
            assertEquals("deleted t1", deleted.body());
        }
    }
}
