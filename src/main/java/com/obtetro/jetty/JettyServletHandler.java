/*
 * Takes Jetty requests at the servlet-handler level and passes them to the overridable handleKsso
 * hook, using the project's request and response facades. handle takes over only requests whose
 * request and response are servlet-context types. Anything else is declined by returning false.
 * Subclasses supply the behaviour by overriding handleKsso, which does nothing here.
 */
package com.obtetro.jetty;

import com.obtetro.servlet.http.HttpServletRequestFacade;
import com.obtetro.servlet.http.HttpServletResponseFacade;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.eclipse.jetty.ee10.servlet.HttpOutput;
import org.eclipse.jetty.ee10.servlet.ServletContextRequest;
import org.eclipse.jetty.ee10.servlet.ServletContextResponse;
import org.eclipse.jetty.ee10.servlet.ServletHandler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;

public class JettyServletHandler extends ServletHandler {

    public void handle(String target, Request request, HttpServletRequest req, HttpServletResponse resp) throws IOException {

    }

    public boolean handle(Request request, Response response, Callback callback) throws Exception {

        // Both objects must be servlet-context types, because the servlet API request and response
        // can only be reached through them. Otherwise false tells Jetty this handler did not take
        // the request.
        if(request instanceof ServletContextRequest && response instanceof ServletContextResponse) {

            ServletContextRequest servletContextRequest = (ServletContextRequest) request;
            ServletContextResponse servletContextResponse = (ServletContextResponse) response;

            HttpServletResponseFacade res = HttpServletResponseFacade.of(servletContextResponse.getServletApiResponse());
            // The cast expects the servlet response's output stream to be Jetty's HttpOutput.
            // reopen runs before the hook so the hook can write to the stream.
            HttpOutput httpOutput = (HttpOutput) res.getOutputStream();
            httpOutput.reopen();
            HttpServletRequestFacade req = HttpServletRequestFacade.of(servletContextRequest.getServletApiRequest());
            // The target is passed as null and the callback is handed on unchanged. The callback
            // is not completed here, so completing it is left to the hook.
            handleKsso(null, request, req, res, callback);

            // Reports the request as handled whatever the hook did.
            return true;
        } else {
            return false;
        }
    }

    protected void handleKsso(String target, Request request, HttpServletRequestFacade req,
                              HttpServletResponseFacade resp, Callback callback) throws IOException {

    }

    /**
     * Accepts the project's holder type and forwards it to ServletHandler's ServletHolder
     * overload.
     */
    public void addServletWithMapping(ServletHolderFacade holder, String pathSpec) {
        super.addServletWithMapping(holder, pathSpec);
    }
}
