package com.obtetro.servlet;

import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.ServletResponse;
import jakarta.servlet.ServletResponseWrapper;

/**
 * Base class for facading {@link ServletResponse} types. Every member is delegated to the
 * wrapped response; the wrapping policy tells subclasses whether they hand out themselves
 * or the wrapped response.
 *
 * @see FacadeWrappingPolicy
 */
public class ServletResponseFacade extends ServletResponseWrapper {

    /**
     * Fixed at construction; subclasses read it to decide what they hand out.
     */
    private final FacadeWrappingPolicy wrappingPolicy;

    public ServletResponseFacade(ServletResponse response) {
        // The one-argument form defaults to UNWRAP.
        this(response, FacadeWrappingPolicy.UNWRAP);
    }

    public ServletResponseFacade(ServletResponse response, FacadeWrappingPolicy wrappingPolicy) {
        // ServletResponseWrapper rejects a null response with IllegalArgumentException.
        super(response);
        this.wrappingPolicy = wrappingPolicy;
    }

    public static ServletResponseFacade of(ServletResponse response) {
        return new ServletResponseFacade(response);
    }

    public FacadeWrappingPolicy getWrappingPolicy() {
        return wrappingPolicy;
    }

    /**
     * @return The wrapped ServletResponse, regardless of wrapping policy level
     */
    protected ServletResponse _getWrappedResponse() {
        // Bypasses any getResponse override a subclass adds for its policy. It returns whatever
        // ServletResponseWrapper currently holds.
        return super.getResponse();
    }
}
