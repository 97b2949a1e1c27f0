/*
 * Parses a real multipart POST with Struts' JakartaMultiPartRequest into a
 * MultiPartRequestWrapper, then hides it under a plain HttpServletRequestWrapper and a facade. The
 * test checks that unpackStrutsMultiPartRequest reaches the Struts request: file field names, file
 * name, size, content type, the text field, and no errors. After the server closes, the upload
 * directory must be empty, which shows that cleanUp removed the saved file.
 */
package com.obtetro.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;

import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.struts2.dispatcher.multipart.JakartaMultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.locale.DefaultLocaleProvider;
import org.junit.jupiter.api.Test;

class MultipartRequestWrapperFacadeTest {

    @Test
    void findsStrutsMultipartRequestBehindAFacade() throws Exception {
        // A fresh temporary directory is used as the save directory, so the emptiness check after
        // the try only sees this test's uploads.
        Path uploads = Files.createTempDirectory("struts");
        try (JettyTestServer server = JettyTestServer.serving("/struts", new HttpServletFacade() {
            @Override
            protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
                JakartaMultiPartRequest parser = new JakartaMultiPartRequest();
                parser.setDefaultEncoding("UTF-8");
                // The Struts wrapper gets the container's request from getHttpServletRequest, and
                // the raw body is read from that request.
                MultiPartRequestWrapper struts = new MultiPartRequestWrapper(parser, req.getHttpServletRequest(),
                        uploads.toString(), new DefaultLocaleProvider());
                MultipartRequestWrapperFacade multipart = MultipartRequestWrapperFacade.unpackStrutsMultiPartRequest(
                        HttpServletRequestFacade.of(new HttpServletRequestWrapper(struts)));
                resp.write(Collections.list(multipart.getFileParameterNames()) + " "
                        + multipart.getFileNames("file")[0] + " "
                        + multipart.getFiles("file")[0].length() + " "
                        + multipart.getContentTypes("file")[0] + " "
                        + multipart.getParameter("note") + " "
                        + multipart.hasErrors() + " " + multipart.getErrors().size());
                // Runs inside the request so the saved upload is deleted before the directory
                // check after the try.
                multipart.cleanUp();
            }
        })) {
            // The three arguments of multipartBody come back as the note value, the file name and
            // the five-byte file content.
            assertEquals("[file] a.txt 5 text/plain hi false 0",
                    server.post("/struts", JettyTestServer.MULTIPART_FORM_DATA,
                            JettyTestServer.multipartBody("hi", "a.txt", "hello")).body());
        }
        try (var left = Files.list(uploads)) {
            assertEquals(0, left.count());
        }
    }
}
