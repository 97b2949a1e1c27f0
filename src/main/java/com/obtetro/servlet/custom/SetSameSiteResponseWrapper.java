/*
 * A response facade that calls the setSameSiteCookie hook before each shown action that obtains
 * the body stream or writer, sends an error, or redirects, and then delegates to the superclass.
 * The hook is empty here, and subclasses supply the cookie logic.
 */
package com.obtetro.servlet.custom;

import com.obtetro.servlet.ServletOutputStreamFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import jakarta.servlet.ServletOutputStream;

import java.io.IOException;
import java.io.PrintWriter;

public class SetSameSiteResponseWrapper extends HttpServletResponseFacade {

    public SetSameSiteResponseWrapper(HttpServletResponseFacade response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // The hook runs before the stream is handed out, while headers such as Set-Cookie can
        // still be added.
        setSameSiteCookie();
        return super.getOutputStream();
    }

    @Override
    public ServletOutputStreamFacade getOutputStreamFacade() throws IOException {
        setSameSiteCookie();
        return super.getOutputStreamFacade();
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        // The hook runs on every call, so calling getWriter twice runs it twice. Overrides must
        // tolerate repeated calls.
        setSameSiteCookie();
        return super.getWriter();
    }

    @Override
    public void sendError(int sc, String msg) throws IOException {
        // sendError commits the response, so cookies have to be adjusted before the superclass
        // call.
        setSameSiteCookie();
        super.sendError(sc, msg);
    }

    @Override
    public void sendError(int sc) throws IOException {
        setSameSiteCookie();
        super.sendError(sc);
    }

    @Override
    public void sendRedirect(String location) throws IOException {
        // sendRedirect also commits the response, so the hook runs first.
        setSameSiteCookie();
        super.sendRedirect(location);
    }

    /**
     * No-op by default. Subclasses override it.
     */
    protected void setSameSiteCookie() {
    }
}
