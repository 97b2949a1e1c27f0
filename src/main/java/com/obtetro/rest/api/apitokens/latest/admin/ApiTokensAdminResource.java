/*
 * Deprecated JAX-RS resource under the admin path with two endpoints, one that lists tokens and
 * one that deletes a token. Each endpoint wraps the raw servlet request in
 * HttpServletRequestFacade and calls an abstract Ksso method that subclasses implement. It then
 * converts the returned KssoHttpResponse into a JAX-RS Response.
 */
package com.obtetro.rest.api.apitokens.latest.admin;

import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.ws.rs.core.KssoHttpResponse;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
@Path("admin")
public abstract class ApiTokensAdminResource {

    private final Logger log = LoggerFactory.getLogger(ApiTokensAdminResource.class);

    @Path("/tokens")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response doGet(@Context HttpServletRequest request) {

        // try-with-resources closes the KssoHttpResponse once getJavaEEResponse has returned, so
        // the returned Response must not rely on anything that closing releases.
        try (KssoHttpResponse response = doGetKsso(HttpServletRequestFacade.of(request))) {
            return response.getJavaEEResponse();
        }
    }

    /**
     * Subclasses build the token listing, and the returned wrapper is closed by doGet after
     * conversion.
     */
    public abstract KssoHttpResponse doGetKsso(HttpServletRequestFacade request);

    @Path("/delete/{id}")
    @DELETE
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.TEXT_PLAIN)
    public Response delete(@Context HttpServletRequest request, @PathParam("id") String id) {
        try (KssoHttpResponse response = deleteKsso(HttpServletRequestFacade.of(request), id)) {
            return response.getJavaEEResponse();
        }
    }

    /**
     * Subclasses perform the deletion for the given id, and delete closes the returned wrapper
     * after conversion.
     */
    public abstract KssoHttpResponse deleteKsso(HttpServletRequestFacade request, String id);

}
