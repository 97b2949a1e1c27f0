package com.obtetro.ws.rs.core;

import jakarta.ws.rs.core.Response;

/**
 * Holds the JAX-RS {@link Response} that a resource hands back to the JAX-RS runtime.
 * Closing it leaves the Response open: the runtime still writes and closes it.
 */
public class KssoHttpResponse implements AutoCloseable {

    private final Response response;

    public KssoHttpResponse(Response response) {
        this.response = response;
    }

    public static KssoHttpResponse of(Response response) {
        return new KssoHttpResponse(response);
    }

    /**
     * The same Response given at construction, still open after close().
     */
    public Response getJavaEEResponse() {
        return response;
    }

    @Override
    public void close() {
    }
}
