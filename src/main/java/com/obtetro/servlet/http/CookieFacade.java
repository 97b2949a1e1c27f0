/*
 * A Cookie subclass that can be built from any existing Cookie by copying its name, value and
 * attribute map. Every other method is overridden only to delegate to Cookie unchanged.
 */
package com.obtetro.servlet.http;

import jakarta.servlet.http.Cookie;

public class CookieFacade extends Cookie {

    public CookieFacade(String name, String value) {
        super(name, value);
    }

    /**
     * Returns null for a null cookie rather than throwing. Otherwise it builds a new CookieFacade
     * from the name and value, then copies every entry of getAttributes() through setAttribute, so
     * the source cookie itself is not modified.
     */
    public static CookieFacade of(Cookie cookie) {
        if (cookie == null) {
            return null;
        }
        CookieFacade cookieFacade = new CookieFacade(cookie.getName(), cookie.getValue());
        cookie.getAttributes().forEach(cookieFacade::setAttribute);
        return cookieFacade;
    }

    /**
     * This and the following overrides add no behaviour. Each one calls the Cookie implementation
     * directly.
     */
    @Override
    public void setComment(String purpose) {
        super.setComment(purpose);
    }

    @Override
    public String getComment() {
        return super.getComment();
    }

    @Override
    public void setDomain(String domain) {
        super.setDomain(domain);
    }

    @Override
    public String getDomain() {
        return super.getDomain();
    }

    @Override
    public void setMaxAge(int expiry) {
        super.setMaxAge(expiry);
    }

    @Override
    public int getMaxAge() {
        return super.getMaxAge();
    }

    @Override
    public void setPath(String uri) {
        super.setPath(uri);
    }

    @Override
    public String getPath() {
        return super.getPath();
    }

    @Override
    public void setSecure(boolean flag) {
        super.setSecure(flag);
    }

    @Override
    public boolean getSecure() {
        return super.getSecure();
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public void setValue(String newValue) {
        super.setValue(newValue);
    }

    @Override
    public String getValue() {
        return super.getValue();
    }

    @Override
    public int getVersion() {
        return super.getVersion();
    }

    @Override
    public void setVersion(int v) {
        super.setVersion(v);
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    @Override
    public void setHttpOnly(boolean isHttpOnly) {
        super.setHttpOnly(isHttpOnly);
    }

    @Override
    public boolean isHttpOnly() {
        return super.isHttpOnly();
    }
}
