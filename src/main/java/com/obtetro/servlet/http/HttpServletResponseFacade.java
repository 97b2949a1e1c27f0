package com.obtetro.servlet.http;

import com.obtetro.servlet.ServletOutputStreamFacade;
import com.obtetro.servlet.ServletResponseFacade;
import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpServletResponseWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

/**
 * Base class for facading {@link HttpServletResponse} types.
 * Facaded implementations allow for easy integration between servlet API
 * assets with each other and with frameworks that use their own (and often not compatible)
 * wrapper mechanism.
 * Facading is implemented by these building blocks:
 *
 * <ul>
 *     <li>Wrapping policy</li>
 *     <li>Instance wrapping method</li>
 *     <li>Unwrapping method</li>
 * </ul>
 *
 * <p>Wrapping policy is implemented via {@link FacadeWrappingPolicy}:
 *
 * <ul>
 *     <li>KEEP_WRAPPED: This policy ensures the wrapping API object is used as a
 *     facade to its delegate (wrapped) object. It is particularly
 *     helpful when dealing with complex frameworks such as Struts2 with their
 *     custom invocation context wrapper and delegate (wrapped MultiPartRequestWrapper) interfaces.
 *     Sometimes you simply want a single instance of your request or response
 *     object (i.e wrapper), and the delegate request objects are referenced from
 *     within it. This class provides this form of convenience.
 *     <em>There is a downside to this policy: If the wrapped delegate (or
 *     part of the delegate wrapping chain) have code that is reliant on use of
 *     {@code instanceof} check, then, the original type will be lost and that might
 *     cause faults in the application code.</em>
 *     </li>
 *     <li>Any other policy relinquishes the wrapping/facading object. This is useful
 *     when chaining wrapped objects, when a real-deal object is required.
 *     </li>
 * </ul>
 * </p>
 *
 * @see ServletResponseFacade
 */
public class HttpServletResponseFacade extends ServletResponseFacade implements HttpServletResponse {
    protected HttpServletResponseFacade(HttpServletResponse response) {
        super(response);
    }

    protected HttpServletResponseFacade(HttpServletResponse response, FacadeWrappingPolicy facadeWrappingPolicy) {
        super(response, facadeWrappingPolicy);
    }

    public static HttpServletResponseFacade of(HttpServletResponse response) {
        return new HttpServletResponseFacade(response);
    }

    /**
     * Under KEEP_WRAPPED the new facade wraps the old one. Otherwise it wraps whatever
     * getHttpServletResponse returns.
     */
    public static HttpServletResponseFacade fromFacadeUnwrap(HttpServletResponseFacade responseFacade) {
        return of(responseFacade.getHttpServletResponse());
    }

    public static HttpServletResponseFacade fromFacade(HttpServletResponseFacade responseFacade) {
        return of(responseFacade);
    }

    /**
     * A response that is not an HttpServletResponse fails here with ClassCastException.
     */
    public static HttpServletResponseFacade fromServletResponse(ServletResponse response) {
        return new HttpServletResponseFacade((HttpServletResponse) response);
    }

    public static Class<?> getHttpServletResponseClass() {
        return HttpServletResponse.class;
    }

    /**
     * <p>Attempts to locate a possibly wrapped {@code HttpServletResponse} of a type that
     * matches {@code typeToUnwrap}. This request follows the wrapped response chain till
     * it exhausts all possible wraps and either returns a response object of the desired
     * type or {@code null}</p>
     *
     * <p>Wrapping mechanisms that are tolerated:
     * <ol>
     *     <li>The standard Servlet API {@code HttpServletResponseWrapper}</li>
     *     <li>The facading class {@code HttpServletResponseFacade} </li>
     * </ol>
     * </p>
     *
     * @param response
     * @param typeToUnwrap
     * @param <T>          The matching type if found wrapped
     * @return A response object of matching type. Otherwise {@code null}
     * if no matching type found
     */
    public static <T> T unpackWrappedResponseType(HttpServletResponseFacade response, Class<T> typeToUnwrap) {
        // Starts from getHttpServletResponse, so under KEEP_WRAPPED the first candidate is this
        // facade itself.
        HttpServletResponse resp = response.getHttpServletResponse();

        while (resp != null) {
            // The match is tested before unwrapping, so the outermost layer assignable to the
            // requested type wins.
            if (typeToUnwrap.isAssignableFrom(resp.getClass())) {
                return typeToUnwrap.cast(resp);
            } else if (resp instanceof HttpServletResponseWrapper) {
                resp = (HttpServletResponse) ((HttpServletResponseWrapper) resp).getResponse();
            } else if (resp instanceof HttpServletResponseFacade) {
                // The private accessor ignores the nested facade's policy. Going through
                // getHttpServletResponse would return the same facade under KEEP_WRAPPED, and the
                // loop would never advance.
                resp = ((HttpServletResponseFacade) resp)._getWrappedHttpServletResponse();
            } else {
                resp = null;
            }
        }

        return null;
    }

    /**
     * Returns the same object if the wrapping policy is {@code KEEP_WRAPPED}
     * Returns the unwrapped {@code HttpServletResponse} for any other wrapping policy
     *
     * @return The instance object implementation if KEEP_WRAPPED or the wrapped object otherwise
     */
    public HttpServletResponse getHttpServletResponse() {
        if (getWrappingPolicy() == FacadeWrappingPolicy.KEEP_WRAPPED) {
            return this;
        }

        return (HttpServletResponse) super.getResponse();
    }

    /**
     * Exposes the underlying wrapped the {@code HttpServletResponse} implementing
     * interface
     *
     * @return The wrapped HttpServletResponse, regardless of wrapping policy level
     */
    private HttpServletResponse _getWrappedHttpServletResponse() {
        return (HttpServletResponse) super._getWrappedResponse();
    }

    /**
     * Each response method forwards to the wrapped response directly, bypassing the wrapping
     * policy, so a KEEP_WRAPPED facade never calls itself.
     */
    @Override
    public void addCookie(Cookie cookie) {
        _getWrappedHttpServletResponse().addCookie(cookie);
    }

    @Override
    public boolean containsHeader(String name) {
        return _getWrappedHttpServletResponse().containsHeader(name);
    }

    @Override
    public String encodeURL(String url) {
        return _getWrappedHttpServletResponse().encodeURL(url);
    }

    @Override
    public String encodeRedirectURL(String url) {
        return _getWrappedHttpServletResponse().encodeRedirectURL(url);
    }

    /**
     * These are not part of the interface. They are lower-case aliases that forward to encodeURL
     * and encodeRedirectURL.
     */
    public String encodeUrl(String url) {
        return _getWrappedHttpServletResponse().encodeURL(url);
    }

    public String encodeRedirectUrl(String url) {
        return _getWrappedHttpServletResponse().encodeRedirectURL(url);
    }

    @Override
    public void sendError(int statusCode, String message) throws IOException {
        _getWrappedHttpServletResponse().sendError(statusCode, message);
    }

    @Override
    public void sendError(int statusCode) throws IOException {
        _getWrappedHttpServletResponse().sendError(statusCode);
    }

    @Override
    public void sendRedirect(String location) throws IOException {
        _getWrappedHttpServletResponse().sendRedirect(location);
    }

    @Override
    public void setDateHeader(String name, long value) {
        _getWrappedHttpServletResponse().setDateHeader(name, value);
    }

    @Override
    public void addDateHeader(String name, long value) {
        _getWrappedHttpServletResponse().addDateHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) {
        _getWrappedHttpServletResponse().setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        _getWrappedHttpServletResponse().addHeader(name, value);
    }

    @Override
    public void setIntHeader(String name, int value) {
        _getWrappedHttpServletResponse().setIntHeader(name, value);
    }

    @Override
    public void addIntHeader(String name, int value) {
        _getWrappedHttpServletResponse().addIntHeader(name, value);
    }

    @Override
    public void setStatus(int statusCode) {
        _getWrappedHttpServletResponse().setStatus(statusCode);
    }

    public void setStatus(int statusCode, String message) {
        _getWrappedHttpServletResponse().setStatus(statusCode);
    }

    @Override
    public int getStatus() {
        return _getWrappedHttpServletResponse().getStatus();
    }

    @Override
    public String getHeader(String name) {
        return _getWrappedHttpServletResponse().getHeader(name);
    }

    @Override
    public Collection<String> getHeaders(String name) {
        return _getWrappedHttpServletResponse().getHeaders(name);
    }

    @Override
    public Collection<String> getHeaderNames() {
        return _getWrappedHttpServletResponse().getHeaderNames();
    }

    @Override
    public String getCharacterEncoding() {
        return _getWrappedHttpServletResponse().getCharacterEncoding();
    }

    @Override
    public String getContentType() {
        return _getWrappedHttpServletResponse().getContentType();
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Every call builds a new ServletOutputStreamFacade around the container stream. The
        // servlet API throws IllegalStateException here once getWriter has been used on this
        // response, and the write methods below use it.
        return getOutputStreamFacade().getWrappedServletOutputStream();
    }

    public ServletOutputStreamFacade getOutputStreamFacade() throws IOException {
        return new ServletOutputStreamFacade(_getWrappedHttpServletResponse().getOutputStream());
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        return _getWrappedHttpServletResponse().getWriter();
    }

    @Override
    public void setCharacterEncoding(String charset) {
        _getWrappedHttpServletResponse().setCharacterEncoding(charset);
    }

    @Override
    public void setContentLength(int length) {
        _getWrappedHttpServletResponse().setContentLength(length);
    }

    @Override
    public void setContentLengthLong(long length) {
        _getWrappedHttpServletResponse().setContentLengthLong(length);
    }

    @Override
    public void setContentType(String type) {
        _getWrappedHttpServletResponse().setContentType(type);
    }

    @Override
    public void setBufferSize(int size) {
        _getWrappedHttpServletResponse().setBufferSize(size);
    }

    @Override
    public int getBufferSize() {
        return _getWrappedHttpServletResponse().getBufferSize();
    }

    @Override
    public void flushBuffer() throws IOException {
        _getWrappedHttpServletResponse().flushBuffer();
    }

    public void write(boolean last, ByteBuffer body, Runnable callback) throws IOException {
        // Takes the writer, so getOutputStream on the same response fails afterwards.
        PrintWriter writer = _getWrappedHttpServletResponse().getWriter();
        // Charset.decode reads from position to limit and leaves the position at the limit, so the
        // buffer is consumed. Malformed bytes become replacement characters. Example: the 6 bytes
        // of "héllo" decode to 5 characters. The writer then encodes with the response's own
        // character encoding, which need not be UTF-8.
        writer.write(StandardCharsets.UTF_8.decode(body).toString());
        if (last) {
            // The writer is closed only on the last chunk, so earlier chunks can be followed by
            // more writes.
            writer.close();
        }
        // The callback runs after the write and, on the last chunk, after the close. If getWriter
        // throws, it does not run.
        callback.run();
    }

    public void write(String body) throws IOException {
        _getWrappedHttpServletResponse().getWriter().write(body);
    }

    @Override
    public void resetBuffer() {
        _getWrappedHttpServletResponse().resetBuffer();
    }

    @Override
    public boolean isCommitted() {
        return _getWrappedHttpServletResponse().isCommitted();
    }

    @Override
    public void reset() {
        _getWrappedHttpServletResponse().reset();
    }

    @Override
    public void setLocale(Locale locale) {
        _getWrappedHttpServletResponse().setLocale(locale);
    }

    @Override
    public Locale getLocale() {
        return _getWrappedHttpServletResponse().getLocale();
    }
}
