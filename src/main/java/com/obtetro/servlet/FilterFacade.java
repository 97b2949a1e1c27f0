/*
 * Base Filter that moves HTTP traffic onto facade types before handing it to overridable hooks.
 * init wraps the container's config and passes it to initKssoFilter. doFilter wraps the request,
 * the response and the chain, then calls doFilterKsso. Requests that are not HTTP bypass the hooks
 * and go straight down the chain.
 */
package com.obtetro.servlet;

import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Jakarta.servlet version of the Filter.
 */
public class FilterFacade implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
        // The container's config is wrapped before subclasses see it, so they only deal with
        // FilterConfigFacade.
        initKssoFilter(new FilterConfigFacade(filterConfig));
    }

    /**
     * No-op by default. Subclasses override it to read their configuration.
     */
    protected void initKssoFilter(FilterConfigFacade filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Both objects must be HTTP types before either is cast. If only one matches, the pair
        // skips doFilterKsso entirely.
        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            doFilterKsso(
                    HttpServletRequestFacade.of((HttpServletRequest) servletRequest),
                    HttpServletResponseFacade.of((HttpServletResponse) servletResponse),
                    new FilterChainFacade(filterChain)
            );
        } else {
            // The raw chain is used here, with no FilterChainFacade created.
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * The default body does nothing and never calls the chain, so a subclass that does not
     * override it ends processing of the request at this filter.
     */
    protected void doFilterKsso(
            HttpServletRequestFacade requestFacade, HttpServletResponseFacade responseFacade, FilterChainFacade filterChainFacade
    ) throws IOException {
    }

    @Override
    public void destroy() {
    }
}
