package com.obtetro;

import com.obtetro.jetty.ContextHandlerCollectionFacade;
import com.obtetro.jetty.ContextHandlerFacade;
import com.obtetro.jetty.ServletHandlerFacade;
import com.obtetro.jetty.ServletHolderFacade;

import jakarta.servlet.Servlet;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Test helper: a Jetty server on 127.0.0.1 and a free port, wired with the library's facades,
 * and an HTTP client that talks to it.
 */
public final class JettyTestServer implements AutoCloseable {

    /**
     * Shared by MULTIPART_FORM_DATA and multipartBody; the header and the body parse together only
     * because both use this one value.
     */
    private static final String BOUNDARY = "obtetro-boundary";

    /**
     * The content type of {@link #multipartBody}.
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data; boundary=" + BOUNDARY;

    private final Server server;
    /**
     * A 10-second connect timeout keeps a test from hanging if the server is not reachable.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public JettyTestServer(ContextHandlerFacade... contexts) throws Exception {
        // Port 0 lets the system pick a free port, which is only known after start and is read
        // back in request.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Each facade gives up its underlying ServletContextHandler, and all of them are combined
        // into one handler for the server.
        server.setHandler(ContextHandlerCollectionFacade.ofHandlers(Arrays.stream(contexts)
                .map(ContextHandlerFacade::getServletContextHandler).toArray(ServletContextHandler[]::new)));
        server.start();
    }

    /**
     * A server with one context at {@code /} that maps the servlet to the path spec.
     */
    public static JettyTestServer serving(String pathSpec, Servlet servlet) throws Exception {
        // Builds a single-servlet setup: holder, mapping, then a root context that receives the
        // handler.
        ServletHandlerFacade handler = new ServletHandlerFacade();
        handler.addServletWithMapping(new ServletHolderFacade(servlet), pathSpec);
        ContextHandlerFacade context = ContextHandlerFacade.ofServletContextHandler("/");
        context.insertServletHandler(handler);
        return new JettyTestServer(context);
    }

    public HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // The builder is given a 10-second timeout here, so a stuck response fails the test
        // instead of blocking it.
        return client.send(request.timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<String> get(String path) throws Exception {
        return send(request(path));
    }

    public HttpResponse<String> post(String path, String contentType, String body) throws Exception {
        return send(request(path).header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    public HttpRequest.Builder request(String path) {
        // The server built with an InetSocketAddress has one ServerConnector, which the cast
        // relies on; its local port is the one the system picked.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
    }

    /**
     * A multipart/form-data body with a form field {@code note} and a file field {@code file}.
     */
    public static String multipartBody(String note, String fileName, String fileContent) {
        // Parts are framed by CRLF lines of "--" plus the boundary, and the final boundary ends
        // with "--". For example, ("hi", "a.txt", "hello") gives a note part with value hi and a
        // file part a.txt holding hello.
        return "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"note\"\r\n\r\n" + note + "\r\n"
                + "--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + fileContent + "\r\n"
                + "--" + BOUNDARY + "--\r\n";
    }

    @Override
    public void close() throws Exception {
        // Stops Jetty; the HTTP client is left as is.
        server.stop();
    }
}
