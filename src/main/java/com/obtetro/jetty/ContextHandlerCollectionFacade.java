/*
 * Subclasses Jetty's ContextHandlerCollection only to offer convenient construction, either with
 * no contexts or from given context handlers. ofHandlers takes servlet context handlers and passes
 * them to the varargs constructor.
 */
package com.obtetro.jetty;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

public class ContextHandlerCollectionFacade extends ContextHandlerCollection {

    public ContextHandlerCollectionFacade() {
        // An explicit empty array starts the collection with no contexts.
        super(new ContextHandler[0]);
    }

    public ContextHandlerCollectionFacade(ContextHandler... contexts) {
        super(contexts);
    }

    public static ContextHandlerCollectionFacade ofHandlers(ServletContextHandler... contexts) {
        return new ContextHandlerCollectionFacade(contexts);
    }

}
