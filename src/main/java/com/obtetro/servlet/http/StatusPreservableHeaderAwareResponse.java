package com.obtetro.servlet.http;

import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class which hinders in response to change status code and overwrite WWW-Authenticate headers
 */
public class StatusPreservableHeaderAwareResponse extends HttpServletResponseFacade {

    /**
     * Statuses in this set are never forwarded to the delegate. Any other code, such as 302 or
     * 500, is passed through.
     */
    private final HashSet<Integer> ignoreSetStatusCodes = new HashSet<>(Arrays.asList(
            HttpServletResponse.SC_OK,
            HttpServletResponse.SC_BAD_REQUEST,
            HttpServletResponse.SC_UNAUTHORIZED,
            HttpServletResponse.SC_FORBIDDEN,
            HttpServletResponse.SC_NOT_FOUND
    ));

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Creates a new HttpServletResponseFacade that encapsulates the specified HttpServletResponse
     *
     * @param resp The HttpServletResponse that is to be wrapped
     */
    public StatusPreservableHeaderAwareResponse(HttpServletResponse resp) {
        super(resp, FacadeWrappingPolicy.KEEP_WRAPPED);
    }

    /**
     * Returns this rather than the wrapped response, so code that unwraps through getResponse
     * still goes through these overrides.
     */
    @Override
    public  ServletResponse getResponse() {
        return this;
    }

    @Override
    public HttpServletResponse getHttpServletResponse() {
        return this;
    }

    /**
     * return the {@link HttpServletResponse} to which this class delegates
     * @return HttpServletResponse which this class delegates to
     */
    public HttpServletResponse getDelegatedHttpServletResponse() {
        // The only accessor here that returns the underlying response, bypassing the status and
        // header filtering.
        return (HttpServletResponse) super._getWrappedResponse();
    }

    /**
     * Conditionally adds header to delegated response instance based on name matching.
     *
     * @param name  the name of the field to set
     * @param value the new value of the field
     */
    public void addHeader(String name, String value) {
        // The header name is matched case-insensitively. Only addHeader filters: setHeader passes
        // WWW-Authenticate through and can still replace it.
        if ("WWW-Authenticate".equalsIgnoreCase(name)) {
            log.debug("resp.addHeader('{}', '{}') dropped: Negotiate already requested (Kerberos for REST).", name, value);
        } else {
            super.addHeader(name, value);
        }
    }

    public void setHeader(String name, String value) {
            super.setHeader(name, value);
    }

    /**
     * Ignores attempts to set the status to 200, 400, 401, 403 or 404. Any other status is set
     * on the delegated response without the message.
     *
     * @param sc the status code
     * @param sm the status message
     */
    public void setStatus(int sc, String sm) {
        // The header is read only for the trace log below and does not affect the outcome.
        String header = getHeader("WWW-Authenticate");

        if (ignoreSetStatusCodes.contains(sc)) {
            log.debug("Ignoring set status: {} {}",sc,sm);
        } else {
            log.trace("Status have changed: {} {}; WWW-Authenticate: {}", sc, sm, header);
            // The status message sm is dropped; only the code reaches the delegate.
            super.setStatus(sc);
        }
    }

    public PrintWriter getWriter() throws IOException {
        return super.getWriter();
    }

    /**
     * Ignores attempts to set the status to 200, 400, 401, 403 or 404. Any other status is set
     * on the delegated response.
     *
     * @param sc the status code
     */
    public void setStatus(int sc) {
        String header = getHeader("WWW-Authenticate");

        if(ignoreSetStatusCodes.contains(sc)) {
            log.debug("Ignoring set status: {}",sc);
        } else {
            log.trace("Status have changed: {}; WWW-Authenticate: {}", sc, header);
            super.setStatus(sc);
        }
    }

    /**
     * Errors are never forwarded, so the status and headers already set on the delegate stay as
     * they are.
     */
    public void sendError(int sc, String msg) throws IOException {
        // do nothing
    }

    public void sendError(int sc) throws IOException {
        // do nothing
    }
}
