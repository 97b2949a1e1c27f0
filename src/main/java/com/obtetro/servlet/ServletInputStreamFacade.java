/*
 * An abstract ServletInputStream base with no added members.
 */
package com.obtetro.servlet;

import jakarta.servlet.ServletInputStream;

/**
 * Concrete subclasses must implement ServletInputStream's abstract methods themselves.
 */
public abstract class ServletInputStreamFacade extends ServletInputStream {
}
