package com.obtetro.example;

import com.obtetro.commons.fileupload.DiskFileItemFacade;
import com.obtetro.commons.fileupload.FileItemFacade;
import com.obtetro.commons.fileupload.ServletFileUploadFacade;
import com.obtetro.jetty.ContextHandlerCollectionFacade;
import com.obtetro.jetty.ContextHandlerFacade;
import com.obtetro.jetty.ServletHandlerFacade;
import com.obtetro.jetty.ServletHolderFacade;
import com.obtetro.prometheus.MetricsServletFacade;
import com.obtetro.servlet.http.HttpServletFacade;
import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import io.prometheus.client.Counter;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;

/**
 * The README's example: a Jetty server made with the library's facades, serving an upload
 * servlet at {@code /upload} and Prometheus metrics at {@code /metrics}.
 * Run it with the port as its argument.
 */
public class ExampleServer {

    /**
     * Registered in the default registry when the class loads, so the metrics servlet can report
     * it.
     */
    private static final Counter UPLOADED_ITEMS = Counter.build("uploaded_items_total",
            "Items uploaded through /upload.").register();

    /**
     * Answers one line per uploaded item: field name, file name and size.
     */
    static class UploadServlet extends HttpServletFacade {
        @Override
        protected void doPostKsso(HttpServletRequestFacade req, HttpServletResponseFacade resp) throws IOException {
            ServletFileUploadFacade upload = new ServletFileUploadFacade();
            // Non-multipart bodies get a plain message and are not parsed.
            if (!upload.isMultipartHttpContent(req)) {
                resp.write("not a multipart request\n");
                return;
            }
            // Unlike the test servlet, parse failures are not caught here; they propagate out of
            // doPostKsso.
            for (FileItemFacade<?> fileItem : upload.parseRequest(req)) {
                DiskFileItemFacade item = (DiskFileItemFacade) fileItem;
                // Only file parts get the file name. For example, field note with "hi" prints
                // "field note, 2 bytes", and file a.txt with "hello" prints "field file, file
                // a.txt, 5 bytes".
                resp.write("field " + item.getFieldName()
                        + (item.isFormField() ? "" : ", file " + item.getName())
                        + ", " + item.getSize() + " bytes\n");
                // Counts every item, form fields as well as files.
                UPLOADED_ITEMS.inc();
                item.delete();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // A missing argument throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException, before any server is built.
        int port = Integer.parseInt(args[0]);

        ServletHandlerFacade handler = new ServletHandlerFacade();
        handler.addServletWithMapping(new ServletHolderFacade(new UploadServlet()), "/upload");
        handler.addServletWithMapping(new ServletHolderFacade(new MetricsServletFacade().getMetricsServlet()), "/metrics");
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler("/");
        context.insertServletHandler(handler);

        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(ContextHandlerCollectionFacade.ofHandlers(context.getServletContextHandler()));
        server.start();
        System.out.println("Serving http://127.0.0.1:" + port + "/upload and /metrics");
        // Blocks main until the server stops, so the process keeps serving.
        server.join();
    }
}
