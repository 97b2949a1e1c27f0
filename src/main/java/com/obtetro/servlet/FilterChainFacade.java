/*
 * Adapts a servlet FilterChain so filter code written against the request and response facades can
 * continue the chain. Each doFilterKsso variant picks which object goes downstream: an unwrapped
 * request of a requested type, whatever the facades' getRequest/getResponse return, or the facades
 * themselves. All of them funnel into the single raw doFilter, which forwards to the wrapped
 * chain. A checked ServletException becomes an unchecked RuntimeException, while IOException still
 * propagates.
 */
package com.obtetro.servlet;

import com.google.errorprone.annotations.DoNotCall;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

/**
 * Subclassable FilterChain adapter. FilterFacade builds one of these for each HTTP request.
 */
public class FilterChainFacade implements FilterChain {

    /**
     * The container's chain for the current request. It is set only by the constructor, and every
     * call forwards to it.
     */
    private FilterChain filterChain;

    /**
     * No null check is made here. A null chain only fails, with a NullPointerException, on the
     * first doFilter call.
     */
    public FilterChainFacade(FilterChain filterChain) {
        this.filterChain = filterChain;
    }

    /**
     * The raw entry point is annotated so Error Prone flags direct callers, steering them to the
     * facade-typed variants below, which route through it.
     */
    @Override
    @DoNotCall
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse) throws IOException, ServletException {
        filterChain.doFilter(servletRequest, servletResponse);
    }

    /**
     * Passes the request down the chain after unpacking it to the given wrapped request type.
     */
    public <T extends ServletRequest> void doFilterKssoLegacyUnwrap(
            HttpServletRequestFacade requestFacade, HttpServletResponseFacade responseFacade, Class<T> typeToUnwrap
    ) throws IOException {
        // The caller chooses the request type to expose downstream. The unpacking is delegated to
        // HttpServletRequestFacade, and the response always goes down as whatever
        // responseFacade.getResponse() returns.
        try {
            doFilter(
                    HttpServletRequestFacade.unpackWrappedRequestType(requestFacade, typeToUnwrap)
                    , responseFacade.getResponse()
            );
        } catch (ServletException e) {
            // The cause is kept inside the RuntimeException, so callers only have to declare
            // IOException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the chain whatever the facades' getRequest() and getResponse() return, rather than the
     * facades themselves.
     */
    public void doFilterKsso(
            HttpServletRequestFacade requestFacade, HttpServletResponseFacade responseFacade
    ) throws IOException {
        try {
            doFilter(requestFacade.getRequest(), responseFacade.getResponse());
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes the facade objects as they are, so downstream filters and servlets see the facades
     * and any overrides they carry.
     */
    public void doFilterKssoKeepWrapped(
            HttpServletRequestFacade requestFacade, HttpServletResponseFacade responseFacade
    ) throws IOException {
        try {
            doFilter(requestFacade, responseFacade);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }
}
