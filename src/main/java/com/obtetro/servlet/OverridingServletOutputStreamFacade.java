/*
 * An output stream facade whose getWrappedServletOutputStream returns the facade itself rather
 * than the stream given to the constructor.
 */
package com.obtetro.servlet;

import jakarta.servlet.ServletOutputStream;

public class OverridingServletOutputStreamFacade extends ServletOutputStreamFacade {

    public OverridingServletOutputStreamFacade(ServletOutputStream outputStream) {
        super(outputStream);
    }

    @Override
    public ServletOutputStream getWrappedServletOutputStream() {
        // Callers asking for the wrapped stream get this object back, so its own overrides stay in
        // effect.
        return this;
    }
}
