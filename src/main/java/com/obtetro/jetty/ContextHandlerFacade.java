/*
 * Pairs a Jetty ServletContextHandler with the context path it was created for. Instances are made
 * only through ofServletContextHandler. insertServletHandler nests a servlet handler inside that
 * context, and getServletContextHandler exposes the context so it can be placed in a server or
 * handler collection.
 */
package com.obtetro.jetty;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHandler;

public class ContextHandlerFacade {

    private final String contextPath;
    private final ServletContextHandler contextHandler;

    private ContextHandlerFacade(String contextPath, ServletContextHandler servletContextHandler) {
        this.contextPath = contextPath;
        this.contextHandler = servletContextHandler;
    }

    public static ContextHandlerFacade ofServletContextHandler(String contextPath) {
        // The same path string is stored here and given to the new ServletContextHandler.
        return new ContextHandlerFacade(contextPath, new ServletContextHandler(contextPath));
    }

    public void insertServletHandler(ServletHandler handler) {
        // insertHandler nests the given handler in the context's handler chain rather than
        // replacing the chain.
        contextHandler.insertHandler(handler);
    }

    public ServletContextHandler getServletContextHandler() {
        return contextHandler;
    }

}
