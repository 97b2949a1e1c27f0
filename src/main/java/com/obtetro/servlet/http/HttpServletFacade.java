package com.obtetro.servlet.http;

import com.obtetro.servlet.ServletConfigFacade;
import com.obtetro.servlet.ServletContextFacade;
import com.obtetro.servlet.ServletRequestFacade;
import com.obtetro.servlet.ServletResponseFacade;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Routes each HttpServlet callback to a Ksso method taking facade types, which subclasses
 * override. Most Ksso methods rethrow ServletException as RuntimeException.
 */
public abstract class HttpServletFacade extends HttpServlet {

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public String getInitParameter(String name) {
        return super.getInitParameter(name);
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return super.getInitParameterNames();
    }

    @Override
    public ServletConfig getServletConfig() {
        return super.getServletConfig();
    }

    /**
     * Builds a new facade on every call, so two calls never return the same object.
     */
    public ServletConfigFacade getServletConfigKsso() {
        return new ServletConfigFacade(getServletConfig());
    }

    @Override
    public ServletContext getServletContext() {
        return super.getServletContext();
    }

    public ServletContextFacade getServletContextKsso() {
        return new ServletContextFacade(getServletContext());
    }

    @Override
    public String getServletInfo() {
        return super.getServletInfo();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * A ServletException from init escapes as an unchecked RuntimeException.
     */
    public void initKssoServlet(ServletConfigFacade config) {
        try {
            super.init(config);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void init() throws ServletException {
        super.init();
    }

    public void initKssoServlet() {
        try {
            super.init();
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void log(String msg) {
        super.log(msg);
    }

    @Override
    public void log(String message, Throwable t) {
        super.log(message, t);
    }

    @Override
    public String getServletName() {
        return super.getServletName();
    }

    /**
     * doGetKsso is empty by default. A GET to a subclass that does not override it gets no error
     * status from here, unlike HttpServlet.doGet.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doGetKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void doGetKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
    }

    @Override
    protected long getLastModified(HttpServletRequest req) {
        return getLastModifiedKsso(HttpServletRequestFacade.of(req));
    }

    /**
     * HttpServlet's default returns -1, meaning the modification time is unknown.
     */
    protected long getLastModifiedKsso(HttpServletRequestFacade req) {
        return super.getLastModified(req.getHttpServletRequest());
    }

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doHeadKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    /**
     * HttpServlet.doHead calls doGet, so HEAD requests also reach doGetKsso, with the body
     * discarded.
     */
    protected void doHeadKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws ServletException, IOException {
        super.doHead(req.getHttpServletRequest(), resp.getHttpServletResponse());
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPostKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
        try {
            super.doPost(req.getHttpServletRequest(), resp.getHttpServletResponse());
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doPutKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void doPutKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
        try {
            super.doPut(req.getHttpServletRequest(), resp.getHttpServletResponse());
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doDeleteKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void doDeleteKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
        try {
            // Passes the facades themselves, not getHttpServletRequest and getHttpServletResponse
            // as POST and PUT do.
            super.doDelete(req, resp);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doOptionsKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void doOptionsKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
        try {
            super.doOptions(req, resp);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doTraceKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void doTraceKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
        try {
            super.doTrace(req, resp);
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * super.service dispatches by HTTP method to the doX overrides, and each of those wraps the
     * request and response in new facades.
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        serviceKsso(HttpServletRequestFacade.of(req), HttpServletResponseFacade.of(resp));
    }

    protected void serviceKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
        try {
            super.service(req.getHttpServletRequest(), resp.getHttpServletResponse());
        } catch (ServletException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * HttpServlet.service rejects non-HTTP pairs with ServletException, which serviceKsso turns
     * into RuntimeException. HTTP pairs continue into the protected service above.
     */
    @Override
    public void service(ServletRequest req, ServletResponse resp) throws IOException, ServletException {
        serviceKsso(new ServletRequestFacade(req), new ServletResponseFacade(resp));
    }

    protected void serviceKsso(ServletRequestFacade request, ServletResponseFacade response) throws IOException {
        try {
            super.service(request.getRequest(), response.getResponse());
        } catch (ServletException | IOException e) {
            // IOException is also wrapped here, unlike in the other Ksso methods, so this path
            // surfaces every failure unchecked.
            throw new RuntimeException(e);
        }
    }
}
