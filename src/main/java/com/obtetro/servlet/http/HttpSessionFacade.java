/*
 * Wraps an HttpSession and forwards each call to it, storing nothing besides that reference.
 * Attributes, timeouts and invalidation all act on the wrapped session, so they are shared with
 * any code that holds it directly.
 */
package com.obtetro.servlet.http;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;

/**
 * Facade over an {@link HttpSession}, delegating every member to the wrapped session.
 */
public class HttpSessionFacade implements HttpSession {

    /**
     * The only state: reads and writes go straight to this session.
     */
    private final HttpSession session;

    /**
     * There is no null check here; use of to get null for a missing session instead of a facade
     * that fails on its first call.
     */
    public HttpSessionFacade(HttpSession session) {
        this.session = session;
    }

    /**
     * @return a facade of the session, or {@code null} if there is no session
     */
    public static HttpSessionFacade of(HttpSession session) {
        // A missing session stays null instead of becoming a facade whose every call would throw
        // NullPointerException.
        if (session == null) {
            return null;
        }
        return new HttpSessionFacade(session);
    }

    @Override
    public long getCreationTime() {
        return session.getCreationTime();
    }

    @Override
    public String getId() {
        return session.getId();
    }

    @Override
    public long getLastAccessedTime() {
        return session.getLastAccessedTime();
    }

    @Override
    public ServletContext getServletContext() {
        return session.getServletContext();
    }

    @Override
    public void setMaxInactiveInterval(int interval) {
        // The interval goes to the wrapped session unchanged, so its meaning for zero or negative
        // values is the container's.
        session.setMaxInactiveInterval(interval);
    }

    @Override
    public int getMaxInactiveInterval() {
        return session.getMaxInactiveInterval();
    }

    @Override
    public Object getAttribute(String name) {
        return session.getAttribute(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return session.getAttributeNames();
    }

    @Override
    public void setAttribute(String name, Object value) {
        session.setAttribute(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        session.removeAttribute(name);
    }

    @Override
    public void invalidate() {
        // Invalidates the wrapped session itself; later calls through this facade hit an
        // invalidated session.
        session.invalidate();
    }

    @Override
    public boolean isNew() {
        return session.isNew();
    }
}
