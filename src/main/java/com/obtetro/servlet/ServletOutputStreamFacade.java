/*
 * Wraps a ServletOutputStream and sends every write, flush and close to it, adding no buffering.
 * The inherited single-array write reaches the wrapped stream through the three-argument overload.
 */
package com.obtetro.servlet;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;

import java.io.IOException;

/**
 * Facade over a {@link ServletOutputStream}, delegating every member to the wrapped stream.
 */
public class ServletOutputStreamFacade extends ServletOutputStream {

    /**
     * The sole state; closing or flushing the facade acts directly on this stream.
     */
    private final ServletOutputStream outputStream;

    public ServletOutputStreamFacade(ServletOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public static ServletOutputStreamFacade of(ServletOutputStream outputStream) {
        return new ServletOutputStreamFacade(outputStream);
    }

    /**
     * @return The wrapped ServletOutputStream
     */
    public ServletOutputStream getWrappedServletOutputStream() {
        return outputStream;
    }

    @Override
    public boolean isReady() {
        return outputStream.isReady();
    }

    @Override
    public void setWriteListener(WriteListener writeListener) {
        outputStream.setWriteListener(writeListener);
    }

    @Override
    public void write(int b) throws IOException {
        outputStream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The inherited write(byte[]) calls this overload with offset 0 and the full length, so it
        // also reaches the wrapped stream.
        outputStream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream itself; there is no separate lifecycle for the facade.
        outputStream.close();
    }
}
