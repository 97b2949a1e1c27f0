/*
 * Jetty ServletHandler whose only addition is an overload that maps the project's
 * ServletHolderFacade to a path spec.
 */
package com.obtetro.jetty;

import org.eclipse.jetty.ee10.servlet.ServletHandler;

public class ServletHandlerFacade extends ServletHandler {

    public void addServletWithMapping(ServletHolderFacade holder, String pathSpec) {
        super.addServletWithMapping(holder, pathSpec);
    }
}
