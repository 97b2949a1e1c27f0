package com.obtetro.servlet.http;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Enrich original {@link HttpServletRequestFacade} class to support multi-part requests
 * Expose two additional {@link MultipartHttpRequest#getFile(String)}
 * and {@link MultipartHttpRequest#getFilename(String)} methods
 */
public abstract class MultipartHttpRequest extends HttpServletRequestFacade {

    public MultipartHttpRequest(HttpServletRequest request) {
        super(request);
    }

    /**
     * The facade is itself an HttpServletRequest, so it becomes this facade's delegate and is
     * nested, not unwrapped.
     */
    public MultipartHttpRequest(MultipartRequestWrapperFacade request) {
        super(request);
    }

    public abstract byte[] getFile(String id);

    public abstract String getFilename(String id);
}
