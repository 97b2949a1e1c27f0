/*
 * Wraps a FilterConfig and forwards each of its four calls to it, adding no state or checks of its
 * own.
 */
package com.obtetro.servlet;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletContext;

import java.util.Enumeration;

/**
 * Facade over a {@link FilterConfig}, delegating every member to the wrapped config.
 */
public class FilterConfigFacade implements FilterConfig {

    /**
     * The only state: every call reads from this config, so the facade shows whatever the wrapped
     * config holds at call time.
     */
    private final FilterConfig filterConfig;

    /**
     * There is no null check; a null config only fails, with a NullPointerException, on the first
     * forwarded call.
     */
    public FilterConfigFacade(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

    public static FilterConfigFacade of(FilterConfig filterConfig) {
        return new FilterConfigFacade(filterConfig);
    }

    @Override
    public String getFilterName() {
        return filterConfig.getFilterName();
    }

    @Override
    public ServletContext getServletContext() {
        return filterConfig.getServletContext();
    }

    @Override
    public String getInitParameter(String name) {
        return filterConfig.getInitParameter(name);
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return filterConfig.getInitParameterNames();
    }
}
