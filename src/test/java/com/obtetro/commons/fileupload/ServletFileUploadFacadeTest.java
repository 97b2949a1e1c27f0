/*
 * Runs a real multipart upload through a servlet built on the upload facade and checks the text
 * the servlet writes back. The servlet parses the request, copies each item to a temporary file,
 * and writes one line per item: field name, form-field flag, file name, size, string value, copied
 * contents and store location. It then deletes the item and the copy. A query string sets the file
 * size limit, and any parse failure is reported by the class name of its cause.
 */
package com.obtetro.commons.fileupload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtetro.JettyTestServer;
import com.obtetro.servlet.http.HttpServletFacade;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ServletFileUploadFacadeTest {

    /**
     * Parses the upload and answers a line per item; a {@code max} parameter limits the file size.
     */
    static class UploadServlet extends HttpServletFacade {
        @Override
        protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
            ServletFileUploadFacade upload = new ServletFileUploadFacade();
            // The whole query string is taken as the number, so "/upload?4" sets a 4-byte limit
            // per file.
            if (req.getQueryString() != null) {
                upload.setFileSizeMax(Long.parseLong(req.getQueryString()));
            }
            // Checked before parsing, so a text/plain body is answered without being read as
            // multipart.
            if (!upload.isMultipartHttpContent(req)) {
                resp.write("not multipart");
                return;
            }
            try {
                // Items come back in the order of the body, so note is reported before file.
                for (FileItemFacade<?> fileItem : upload.parseRequest(req)) {
                    DiskFileItemFacade item = (DiskFileItemFacade) fileItem;
                    Path copy = Files.createTempFile("upload", ".txt");
                    // Writing to the copy, then reading it back, shows that write stores the
                    // item's contents, and the result appears as the sixth word.
                    item.write(copy);
                    resp.write(item.getFieldName() + " " + item.isFormField() + " " + item.getName() + " "
                            + item.getSize() + " " + item.getString() + " " + Files.readString(copy) + " "
                            + item.getStoreLocation() + "\n");
                    // Both the item's storage and the temporary copy are removed before the next
                    // item.
                    item.delete();
                    Files.delete(copy);
                }
            } catch (Exception e) {
                // The test expects the size-limit exception as the cause of what parseRequest
                // throws, so the cause's class is reported.
                resp.write("rejected: " + e.getCause().getClass().getSimpleName());
            }
        }
    }

    @Test
    void parsesFieldsAndFilesIntoDiskFileItemFacades() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/upload", new UploadServlet())) {
            // Note: form field, no file name, 2 bytes "hi". File: a.txt, 5 bytes "hello". Both
            // report a null store location.
            assertEquals("note true null 2 hi hi null\nfile false a.txt 5 hello hello null\n",
                    server.post("/upload", JettyTestServer.MULTIPART_FORM_DATA,
                            JettyTestServer.multipartBody("hi", "a.txt", "hello")).body());
            // A non-multipart content type takes the early return.
            assertEquals("not multipart", server.post("/upload", "text/plain", "hello").body());
        }
    }

    @Test
    void fileOverTheSizeLimitIsRejected() throws Exception {
        try (JettyTestServer server = JettyTestServer.serving("/upload", new UploadServlet())) {
            // The query "4" sets a 4-byte limit, and "hello" is 5 bytes, so parsing fails with the
            // byte-count limit exception.
            assertEquals("rejected: FileUploadByteCountLimitException",
                    server.post("/upload?4", JettyTestServer.MULTIPART_FORM_DATA,
                            JettyTestServer.multipartBody("hi", "a.txt", "hello")).body());
        }
    }
}
