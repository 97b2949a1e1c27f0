/*
 * Jetty ServletHolder built around a servlet instance that already exists, so the servlet can be
 * registered under the project's holder type.
 */
package com.obtetro.jetty;

import jakarta.servlet.Servlet;

import org.eclipse.jetty.ee10.servlet.ServletHolder;

public class ServletHolderFacade extends ServletHolder {

    public ServletHolderFacade(Servlet servlet) {
        super(servlet);
    }
}
