/*
 * Wraps an HttpServletRequest so that it can be passed around as one, and forwards nearly every
 * interface method to the wrapped request through _getWrappedHttpRequest, which ignores the
 * wrapping policy. The policy matters only when callers ask for the request back:
 * getHttpServletRequest returns the facade itself under KEEP_WRAPPED and the wrapped request
 * otherwise. Both fromFacadeUnwrap and unpackWrappedRequestType start from that answer.
 * unpackWrappedRequestType walks a chain of standard wrappers and nested facades until it finds an
 * instance of the wanted type. A few extra methods hand back facades instead of raw servlet types,
 * and a few members answer locally or through the superclass.
 */
package com.obtetro.servlet.http;

import com.google.errorprone.annotations.DoNotCall;
import com.obtetro.servlet.ServletRequestFacade;
import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.AsyncContext;
import jakarta.servlet.DispatcherType;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConnection;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletMapping;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpUpgradeHandler;
import jakarta.servlet.http.Part;
import jakarta.servlet.http.PushBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class HttpServletRequestFacade extends ServletRequestFacade implements HttpServletRequest {
    /**
     * Leaves the wrapping policy to the one-argument superclass constructor, while the
     * two-argument form below sets it explicitly.
     */
    protected HttpServletRequestFacade(HttpServletRequest request) {
        super(request);
    }

    protected HttpServletRequestFacade(HttpServletRequest request, FacadeWrappingPolicy wrappingPolicy) {
        super(request, wrappingPolicy);
    }

    /**
     * Always builds a new facade with the one-argument constructor, so the policy is whatever that
     * constructor sets; passing an existing facade nests it rather than reusing it.
     */
    public static HttpServletRequestFacade of(HttpServletRequest request) {
        return new HttpServletRequestFacade(request);
    }

    /**
     * Wraps whatever getHttpServletRequest returns. Under KEEP_WRAPPED that is the given facade
     * itself, so the result nests it; under any other policy the new facade wraps the given
     * facade's delegate directly, skipping one layer.
     */
    public static HttpServletRequestFacade fromFacadeUnwrap(HttpServletRequestFacade request) {
        return of(request.getHttpServletRequest());
    }

    /**
     * Wraps the given facade itself, so every forwarded call passes through two facades before it
     * reaches the underlying request.
     */
    public static HttpServletRequestFacade fromFacade(HttpServletRequestFacade request) {
        return of(request);
    }

    public static HttpServletRequestFacade fromServletRequest(ServletRequest request) {
        // The cast throws ClassCastException when the request is not an HttpServletRequest; a null
        // request passes the cast and reaches the constructor.
        return new HttpServletRequestFacade((HttpServletRequest) request);
    }

    /**
     * Delegated to the wrapped request
     */
    public Class<?> getClassOfDelegate() {
        // Reports the delegate's runtime class rather than the facade's, whatever the wrapping
        // policy is.
        return _getWrappedHttpRequest().getClass();
    }

    public static Class<?> getHttpServletRequestClass() {
        return HttpServletRequest.class;
    }

    /**
     * <p>Attempts to locate a possibly wrapped {@code HttpServletRequest} of a type that
     * matches {@code typeToUnwrap}. This requests follows the wrapped request chain till
     * it exhausts all possible wraps and either returns a request object of the desired
     * type or {@code null}</p>
     *
     * <p>Wrapping mechanisms that are tolerated:
     * <ol>
     *     <li>The standard Servlet API {@code HttpServletRequestWrapper}</li>
     *     <li>The facading class {@code HttpServletRequestFacade} </li>
     * </ol>
     * </p>
     *
     * @param request
     * @param typeToUnwrap
     * @param <T>           The matching type if found wrapped
     * @return A request object of matching type. Otherwise {@code null} if no matching type found
     */
    @SuppressWarnings("unchecked")
    public static <T> T unpackWrappedRequestType(HttpServletRequestFacade request, Class<T> typeToUnwrap) {
        // The walk starts from getHttpServletRequest, so under KEEP_WRAPPED the facade itself is
        // the first candidate. A type it satisfies, such as HttpServletRequest, then returns the
        // facade rather than anything inside it.
        HttpServletRequest req = request.getHttpServletRequest();

        while (req != null) {
            // The type test comes before unwrapping, so the outermost matching object wins.
            // Example: facade -> wrapper W -> request R of the wanted type; W fails the test but
            // is an HttpServletRequestWrapper, its getRequest yields R, and R is returned on the
            // next pass.
            if (typeToUnwrap.isAssignableFrom(req.getClass())) {
                return typeToUnwrap.cast(req);
            } else if (req instanceof HttpServletRequestWrapper) {
                // getRequest returns a ServletRequest; the cast assumes the wrapped object is an
                // HTTP request and throws ClassCastException if it is not.
                req = (HttpServletRequest) ((HttpServletRequestWrapper) req).getRequest();
            } else if (req instanceof HttpServletRequestFacade) {
                // Steps past a nested facade to its delegate whatever that facade's policy is.
                // Under KEEP_WRAPPED, getHttpServletRequest would return the same facade and the
                // loop would not advance.
                req = ((HttpServletRequestFacade) req)._getWrappedHttpRequest();
            } else {
                // Any other request type ends the chain. Leaving the loop with null also covers a
                // wrapper whose getRequest returns null.
                req = null;
            }
        }

        return null;
    }

    public static Class<?> getJakartaOrJavaxHttpServletRequestWrapperClass() {
        // Returns the jakarta.servlet.http wrapper type that this file imports.
        return HttpServletRequestWrapper.class;
    }

    /**
     * Returns the same object if the wrapping policy is {@code KEEP_WRAPPED}
     * Returns the unwrapped {@code HttpServletRequest} for any other wrapping policy
     *
     * @return The instance object implementation if KEEP_WRAPPED or the wrapped object otherwise
     */
    public HttpServletRequest getHttpServletRequest() {
        // Under KEEP_WRAPPED callers get the facade back, so facade-only methods such as
        // getCookiesKsso stay reachable from the object they hold, but an instanceof test against
        // the delegate's type fails on it.
        if (getWrappingPolicy() == FacadeWrappingPolicy.KEEP_WRAPPED) {
            return this;
        }

        return _getWrappedHttpRequest();
    }

    /**
     * Exposes the underlying wrapped the {@code HttpServletRequest} implementing
     * interface
     *
     * @return The wrapped HttpServletRequest, regardless of wrapping policy level
     */
    private HttpServletRequest _getWrappedHttpRequest() {
        // Every forwarding method uses this rather than getHttpServletRequest, so under
        // KEEP_WRAPPED a call never loops back into the facade. The cast relies on both
        // constructors here receiving an HttpServletRequest.
        return (HttpServletRequest) super._getWrappedRequest();
    }

    /*
     * Required by ServletRequest interface
     */

    @Override
    public String getProtocolRequestId() {
        // Answered by the superclass implementation rather than through _getWrappedHttpRequest,
        // like the HTTP methods below; getRequest, getRequestId and getServletConnection do the
        // same.
        return super.getProtocolRequestId();
    }

    @Override
    public ServletRequest getRequest() {
        return super.getRequest();
    }

    @Override
    public String getRequestId() {
        return super.getRequestId();
    }

    @Override
    public ServletConnection getServletConnection() {
        return super.getServletConnection();
    }

    /*
     * Required by HttpServletRequest interface
     */

    @Override
    public HttpServletMapping getHttpServletMapping() {
        return _getWrappedHttpRequest().getHttpServletMapping();
    }

    @Override
    public Map<String, String> getTrailerFields() {
        return _getWrappedHttpRequest().getTrailerFields();
    }

    @Override
    public boolean isTrailerFieldsReady() {
        return _getWrappedHttpRequest().isTrailerFieldsReady();
    }

    @Override
    public PushBuilder newPushBuilder() {
        return _getWrappedHttpRequest().newPushBuilder();
    }

    @Override
    public String getAuthType() {
        return _getWrappedHttpRequest().getAuthType();
    }

    @Override
    public Cookie[] getCookies() {
        // Returns the delegate's array as is, which may be null; getCookiesKsso below handles both
        // null cases.
        return _getWrappedHttpRequest().getCookies();
    }

    /**
     * Returns an array of {@code CookieFacade}
     * representing the cookies of this request.
     *
     * @return an array of all the {@code CookieFacade}
     * stored with this request
     * or empty array if no cookies
     */
    public CookieFacade[] getCookiesKsso() {
        // No cookies gives an empty array rather than null, so callers can iterate without a
        // check.
        if (_getWrappedHttpRequest().getCookies() == null) {
            return new CookieFacade[0];
        }

        // The delegate is asked a second time. Null entries are dropped before CookieFacade.of
        // runs; for example, cookies [a, null, b] yield two facades, one for a and one for b.
        return Arrays.stream(_getWrappedHttpRequest().getCookies())
                .filter(Objects::nonNull)
                .map(CookieFacade::of)
                .toArray(CookieFacade[]::new);
    }

    @Override
    public long getDateHeader(String headerName) {
        return _getWrappedHttpRequest().getDateHeader(headerName);
    }

    @Override
    public String getHeader(String headerName) {
        return _getWrappedHttpRequest().getHeader(headerName);
    }

    @Override
    public Enumeration<String> getHeaders(String headerName) {
        return _getWrappedHttpRequest().getHeaders(headerName);
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return _getWrappedHttpRequest().getHeaderNames();
    }

    @Override
    public int getIntHeader(String headerName) {
        return _getWrappedHttpRequest().getIntHeader(headerName);
    }

    @Override
    public String getMethod() {
        return _getWrappedHttpRequest().getMethod();
    }

    @Override
    public String getPathInfo() {
        return _getWrappedHttpRequest().getPathInfo();
    }

    @Override
    public String getPathTranslated() {
        return _getWrappedHttpRequest().getPathTranslated();
    }

    @Override
    public String getContextPath() {
        return _getWrappedHttpRequest().getContextPath();
    }

    @Override
    public String getQueryString() {
        return _getWrappedHttpRequest().getQueryString();
    }

    @Override
    public String getRemoteUser() {
        return _getWrappedHttpRequest().getRemoteUser();
    }

    @Override
    public boolean isUserInRole(String role) {
        return _getWrappedHttpRequest().isUserInRole(role);
    }

    @Override
    public Principal getUserPrincipal() {
        return _getWrappedHttpRequest().getUserPrincipal();
    }

    @Override
    public String getRequestedSessionId() {
        return _getWrappedHttpRequest().getRequestedSessionId();
    }

    @Override
    public String getRequestURI() {
        return _getWrappedHttpRequest().getRequestURI();
    }

    @Override
    public StringBuffer getRequestURL() {
        return _getWrappedHttpRequest().getRequestURL();
    }

    @Override
    public String getServletPath() {
        return _getWrappedHttpRequest().getServletPath();
    }

    @Override
    public HttpSession getSession(boolean create) {
        return _getWrappedHttpRequest().getSession(create);
    }

    @Override
    public HttpSession getSession() {
        return _getWrappedHttpRequest().getSession();
    }

    /**
     * Returns a facade of the current session associated with this request,
     * or, if the request does not have a session, creates one.
     *
     * @param create true to create a new session for this request if necessary; false to
     *               not create one if there's no current session
     * @return the <code>HttpSessionFacade</code> associated with this request
     */
    public HttpSessionFacade getSessionKsso(boolean create) {
        // With create false and no current session, getSession returns null, and that null is what
        // HttpSessionFacade.of receives.
        return HttpSessionFacade.of(getSession(create));
    }

    /**
     * Returns a facade of the current session associated with this request,
     * or, if the request does not have a session, creates one.
     *
     * @return the <code>HttpSessionFacade</code> associated
     * with this request
     */
    public HttpSessionFacade getSessionKsso() {
        // Goes through this class's getSession(), so the session comes from the wrapped request
        // and one is created if none exists.
        return HttpSessionFacade.of(getSession());
    }

    @Override
    public String changeSessionId() {
        return _getWrappedHttpRequest().changeSessionId();
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        return _getWrappedHttpRequest().isRequestedSessionIdValid();
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
        return _getWrappedHttpRequest().isRequestedSessionIdFromCookie();
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
        return _getWrappedHttpRequest().isRequestedSessionIdFromURL();
    }

    public boolean isRequestedSessionIdFromUrl() {
        // Not an interface override: it answers false for every request without consulting the
        // wrapped request, unlike isRequestedSessionIdFromURL above.
        return false;
    }

    @Override
    public boolean authenticate(HttpServletResponse httpServletResponse) throws IOException, ServletException {
        return _getWrappedHttpRequest().authenticate(httpServletResponse);
    }

    @Override
    public void login(String username, String password) throws ServletException {
        // Login and logout change the delegate's authentication state. getUserPrincipal,
        // getRemoteUser and isUserInRole on this facade read the same object, so they reflect the
        // change at once.
        _getWrappedHttpRequest().login(username, password);
    }

    @Override
    public void logout() throws ServletException {
        _getWrappedHttpRequest().logout();
    }

    @Override
    public Collection<Part> getParts() throws IOException, ServletException {
        return _getWrappedHttpRequest().getParts();
    }

    @Override
    public Part getPart(String name) throws IOException, ServletException {
        return _getWrappedHttpRequest().getPart(name);
    }

    @Override
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws IOException, ServletException {
        return _getWrappedHttpRequest().upgrade(handlerClass);
    }

    @Override
    public Object getAttribute(String name) {
        return _getWrappedHttpRequest().getAttribute(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        return _getWrappedHttpRequest().getAttributeNames();
    }

    @Override
    public String getCharacterEncoding() {
        return _getWrappedHttpRequest().getCharacterEncoding();
    }

    @Override
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        // As the servlet API requires, this has to run before the body is read through
        // getParameter or getReader to take effect; the facade adds no ordering of its own.
        _getWrappedHttpRequest().setCharacterEncoding(encoding);
    }

    @Override
    public int getContentLength() {
        return _getWrappedHttpRequest().getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return _getWrappedHttpRequest().getContentLengthLong();
    }

    @Override
    public String getContentType() {
        return _getWrappedHttpRequest().getContentType();
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Stream and reader come from the same wrapped request, so the servlet rule that allows
        // only one of getInputStream and getReader per request holds across the facade too.
        return _getWrappedHttpRequest().getInputStream();
    }

    @Override
    public String getParameter(String name) {
        return _getWrappedHttpRequest().getParameter(name);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return _getWrappedHttpRequest().getParameterNames();
    }

    @Override
    public String[] getParameterValues(String name) {
        return _getWrappedHttpRequest().getParameterValues(name);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return _getWrappedHttpRequest().getParameterMap();
    }

    @Override
    public String getProtocol() {
        return _getWrappedHttpRequest().getProtocol();
    }

    @Override
    public String getScheme() {
        return _getWrappedHttpRequest().getScheme();
    }

    @Override
    public String getServerName() {
        return _getWrappedHttpRequest().getServerName();
    }

    @Override
    public int getServerPort() {
        return _getWrappedHttpRequest().getServerPort();
    }

    @Override
    public BufferedReader getReader() throws IOException {
        return _getWrappedHttpRequest().getReader();
    }

    @Override
    public String getRemoteAddr() {
        return _getWrappedHttpRequest().getRemoteAddr();
    }

    @Override
    public String getRemoteHost() {
        return _getWrappedHttpRequest().getRemoteHost();
    }

    @Override
    public void setAttribute(String name, Object value) {
        // Attributes live on the wrapped request, so values set through the facade are visible to
        // anything else holding the delegate, and the reverse.
        _getWrappedHttpRequest().setAttribute(name, value);
    }

    @Override
    public void removeAttribute(String name) {
        _getWrappedHttpRequest().removeAttribute(name);
    }

    @Override
    public Locale getLocale() {
        return _getWrappedHttpRequest().getLocale();
    }

    @Override
    public Enumeration<Locale> getLocales() {
        return _getWrappedHttpRequest().getLocales();
    }

    @Override
    public boolean isSecure() {
        return _getWrappedHttpRequest().isSecure();
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        return _getWrappedHttpRequest().getRequestDispatcher(path);
    }


    @SuppressWarnings("dep-ann")
    @Deprecated
    @DoNotCall
    public String getRealPath(String path) {
        // Answers an empty string for every path without consulting the wrapped request or the
        // servlet context; Error Prone's DoNotCall check rejects call sites at compile time.
        return "";
    }

    @Override
    public int getRemotePort() {
        return _getWrappedHttpRequest().getRemotePort();
    }

    @Override
    public String getLocalName() {
        return _getWrappedHttpRequest().getLocalName();
    }

    @Override
    public String getLocalAddr() {
        return _getWrappedHttpRequest().getLocalAddr();
    }

    @Override
    public int getLocalPort() {
        return _getWrappedHttpRequest().getLocalPort();
    }

    @Override
    public ServletContext getServletContext() {
        return _getWrappedHttpRequest().getServletContext();
    }

    @Override
    public AsyncContext startAsync() throws IllegalStateException {
        return _getWrappedHttpRequest().startAsync();
    }

    @Override
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) throws IllegalStateException {
        // The given request and response reach the delegate unchanged. Passing this facade makes
        // it what AsyncContext.getRequest later returns, while passing the delegate leaves the
        // facade out.
        return _getWrappedHttpRequest().startAsync(servletRequest, servletResponse);
    }

    @Override
    public boolean isAsyncStarted() {
        // Reads the same delegate that startAsync used, so async processing started through the
        // facade shows here and in getAsyncContext below.
        return _getWrappedHttpRequest().isAsyncStarted();
    }

    @Override
    public boolean isAsyncSupported() {
        return _getWrappedHttpRequest().isAsyncSupported();
    }

    @Override
    public AsyncContext getAsyncContext() {
        return _getWrappedHttpRequest().getAsyncContext();
    }

    @Override
    public DispatcherType getDispatcherType() {
        return _getWrappedHttpRequest().getDispatcherType();
    }
}
