/*
 * Wraps a ServletConfig and forwards each of its four calls to it, adding no state or checks of
 * its own.
 */
package com.obtetro.servlet;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;

import java.util.Enumeration;

/**
 * Facade over a {@link ServletConfig}, delegating every member to the wrapped config.
 */
public class ServletConfigFacade implements ServletConfig {

    /**
     * The only state: every answer comes from this config at call time.
     */
    private final ServletConfig servletConfig;

    /**
     * There is no null check here; a null config fails with a NullPointerException only when a
     * member is first called.
     */
    public ServletConfigFacade(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    public static ServletConfigFacade of(ServletConfig servletConfig) {
        return new ServletConfigFacade(servletConfig);
    }

    @Override
    public String getServletName() {
        return servletConfig.getServletName();
    }

    @Override
    public ServletContext getServletContext() {
        return servletConfig.getServletContext();
    }

    @Override
    public String getInitParameter(String name) {
        return servletConfig.getInitParameter(name);
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return servletConfig.getInitParameterNames();
    }
}
