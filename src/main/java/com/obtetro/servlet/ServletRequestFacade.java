package com.obtetro.servlet;

import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletRequestWrapper;

/**
 * Base class for facading {@link ServletRequest} types. Every member is delegated to the
 * wrapped request; the wrapping policy tells subclasses whether they hand out themselves
 * or the wrapped request.
 *
 * @see FacadeWrappingPolicy
 */
public class ServletRequestFacade extends ServletRequestWrapper {

    /**
     * Fixed at construction; subclasses read it to decide what they hand out.
     */
    private final FacadeWrappingPolicy wrappingPolicy;

    public ServletRequestFacade(ServletRequest request) {
        // The one-argument form defaults to UNWRAP.
        this(request, FacadeWrappingPolicy.UNWRAP);
    }

    public ServletRequestFacade(ServletRequest request, FacadeWrappingPolicy wrappingPolicy) {
        // ServletRequestWrapper rejects a null request with IllegalArgumentException.
        super(request);
        this.wrappingPolicy = wrappingPolicy;
    }

    public static ServletRequestFacade of(ServletRequest request) {
        return new ServletRequestFacade(request);
    }

    public FacadeWrappingPolicy getWrappingPolicy() {
        return wrappingPolicy;
    }

    /**
     * @return The wrapped ServletRequest, regardless of wrapping policy level
     */
    protected ServletRequest _getWrappedRequest() {
        // Bypasses any getRequest override a subclass adds for its policy. It returns whatever
        // ServletRequestWrapper currently holds.
        return super.getRequest();
    }
}
