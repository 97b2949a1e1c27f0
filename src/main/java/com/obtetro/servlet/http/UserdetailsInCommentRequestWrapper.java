package com.obtetro.servlet.http;

import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Appends user details to the comment parameter and to the comment in the request body.
 *
 */
public class UserdetailsInCommentRequestWrapper extends HttpServletRequestFacade {
    /**
     * The parameter name is compared case-sensitively; "Comment" is returned unchanged.
     */
    private static final String COMMENT_PARAMETER = "comment";

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final HttpServletRequest request;
    private final String userdetails;
    private final String postedUserDetails;
    private final boolean overrideInputstream;

    /**
     * If userdetails is null, the comment parameter reads as null, and when overrideInputstream is
     * true the body is replaced by an empty one.
     */
    public UserdetailsInCommentRequestWrapper(HttpServletRequest request, String userdetails, boolean overrideInputstream) {
        super(request, FacadeWrappingPolicy.KEEP_WRAPPED);
        this.userdetails = userdetails;
        this.overrideInputstream = overrideInputstream;
        this.postedUserDetails = "Posted by: " + userdetails;
        this.request = request;
    }

    @Override
    public  ServletRequest getRequest() {
        return this;
    }
    public ServletRequest getDelegatedServletRequest() {
        return super.getRequest();
    }

    @Override
    public HttpServletRequest getHttpServletRequest() {
        return this;
    }
    public HttpServletRequest getDelegatedHttpServletRequest() {
        return (HttpServletRequest) super._getWrappedRequest();
    }

    /**
     * Find comment parameter and append user details to comment
     *
     * @param name a <code>String</code> specifying the name of the
     *             parameter
     * @return Appended comment to user details if handling comments parameter
     */
    @Override
    public String[] getParameterValues(String name) {
        // Reads from the wrapped request, so the user details are appended on every call rather
        // than accumulating across calls.
        String[] values = request.getParameterValues(name);

        if(COMMENT_PARAMETER.equals(name) && values != null && values.length > 0) {
            if (userdetails != null) {
                // Only the first value is changed. With userdetails "u1", ["hi", "x"] becomes
                // ["hi\r\n\r\nPosted by: u1", "x"].
                values[0] += "\r\n\r\n" + postedUserDetails;
            } else {
                values[0] = null;
            }
        }

        return values;
    }


    /**
     * Appends user details to the comment parameter, or drops it if there are no user details.
     *
     * @param name the name of the parameter
     * @return the parameter value, with user details appended for the comment parameter
     */
    @Override
    public String getParameter(String name) {
        String parameter = request.getParameter(name);

        if (COMMENT_PARAMETER.equals(name) && parameter != null) {
            // With userdetails "u1", "hi" becomes "hi\r\n\r\nPosted by: u1". A missing comment
            // stays null either way.
            return userdetails != null ? parameter + "\r\n\r\n" + postedUserDetails : null;
        }

        return parameter;
    }

    /**
     * User details are inserted into the body's comment using regex. The body is emptied if
     * there are no user details or the comment format is unknown.
     *
     * @return modified inputstream with modified comment parameter if found.
     * @throws IOException if the request body cannot be read
     */
    @Override
    public ServletInputStream getInputStream() throws IOException {

        // When false, the body is returned untouched, but the comment parameter accessors above
        // still rewrite the value.
        if (overrideInputstream) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;
            String body;

            try {
                InputStream inputStream = request.getInputStream();
                if (inputStream != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    char[] charBuffer = new char[128];
                    int charsRead;
                    while ((charsRead = bufferedReader.read(charBuffer)) > 0) {
                        stringBuilder.append(charBuffer, 0, charsRead);
                    }
                }
            } finally {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                body = stringBuilder.toString();
            }

            // String.matches must match the whole body, and '.' does not cross line breaks. A body
            // containing newlines therefore fails this test and is emptied.
            if (userdetails != null && body.matches(".*\"body\".*:.*\".*\".*")) {
                log.debug("Adding user details to anonymous comment: " + userdetails);
                // insert user details:
                body = body.replaceFirst("(.*\"body\"\\s*:\\s*\")((?:[^\"\\\\]|\\\\.)*)(\".*)",
                        "$1$2\\\\r\\\\n\\\\r\\\\n" + Matcher.quoteReplacement(postedUserDetails) + "$3");
            } else if (userdetails == null) {
                body = "";
                log.debug("Storing empty anonymous comment (which is not saved) since userdetails are null which indicates no identity was found using Kerberos");
            } else {
                log.warn("Storing empty anonymous comment since comment format was of unknown type: " + body);
                body = "";
            }

            // The body is re-encoded as UTF-8, matching the charset used to read it.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            return new ServletInputStream() {

                @Override
                public boolean isFinished() {
                    return false;
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setReadListener(ReadListener readListener) {

                }

                public int read() {
                    // Returns -1 once the buffered body is exhausted.
                    return byteArrayInputStream.read();
                }
            };
        }

        return request.getInputStream();
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // Goes through getInputStream, so readers see the same rewritten body as stream readers.
        return new BufferedReader(new InputStreamReader(this.getInputStream(), StandardCharsets.UTF_8));
    }

}
