package com.obtetro.servlet.http;

import com.obtetro.servlet.http.util.FacadeWrappingPolicy;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import org.apache.struts2.dispatcher.LocalizedMessage;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.UploadedFile;

/**
 * Facading class that wraps all methods of the Struts2 {@code MultiPartRequestWrapper}
 * interface.
 * A caller can choose to have access to the previous interface, without having
 * to create a wrapper/facade for the wrapper per se.
 * <p>
 * See {@code HttpServletRequestFacade} for interfacing with Servlet request API
 *
 * @see HttpServletRequestFacade
 */
public class MultipartRequestWrapperFacade extends HttpServletRequestFacade {
    /**
     * This is the same object the superclass holds as its wrapped request. It is kept with its
     * Struts type so the multipart methods need no cast.
     */
    private MultiPartRequestWrapper delegate;

    /**
     * KEEP_WRAPPED is fixed here, so getHttpServletRequest and getRequest both hand out this
     * facade rather than the Struts wrapper.
     */
    private MultipartRequestWrapperFacade(MultiPartRequestWrapper delegate) {
        // Keeps wrapping policy in tact at the super level

        super(delegate, FacadeWrappingPolicy.KEEP_WRAPPED);
        this.delegate = delegate;
    }

    public static MultipartRequestWrapperFacade of(MultiPartRequestWrapper delegate) {
        return new MultipartRequestWrapperFacade(delegate);
    }

    /**
     * Always returns this facade
     */
    public ServletRequest getRequest() {
        // Code that unwraps through getRequest stops at this facade. Use
        // getDelegatedHttpServletRequest or getStrutsMultipartRequestWrapper to reach the Struts
        // object.
        return this;
    }

    /**
     * Always returns this facade
     */
    public HttpServletRequest getHttpServletRequest() {
        return this;
    }

    public HttpServletRequest getDelegatedHttpServletRequest() {
        return (HttpServletRequest) super._getWrappedRequest();
    }

    public static Class<?> getStrutsMultipartRequestClass() {
        return MultiPartRequestWrapper.class;
    }

    public MultiPartRequestWrapper getStrutsMultipartRequestWrapper() {
        return delegate;
    }
    /**
     * <p>Attempts to locate a possibly wrapped {@code HttpServletRequest} of a type that
     * matches {@code MultiPartRequestWrapper}. This result follows the wrapped request chain till
     * it exhausts all possible wraps and wraps the found request object in a facade</p>
     *
     * <p>Wrapping mechanisms that are tolerated:
     * <ol>
     *     <li>The standard Servlet API {@code HttpServletRequestWrapper}</li>
     *     <li>The facading class {@code HttpServletRequestFacade} </li>
     * </ol>
     * </p>
     */
    public static MultipartRequestWrapperFacade unpackStrutsMultiPartRequest(HttpServletRequestFacade request) {
        // The lookup walks servlet wrappers and facades, and the match it finds becomes the
        // delegate of a new facade.
        return of(HttpServletRequestFacade
                .unpackWrappedRequestType(request, MultiPartRequestWrapper.class));
    }

    public Enumeration<String> getFileParameterNames() {
        return delegate.getFileParameterNames();
    }

    public String[] getContentTypes(String name) {
        return delegate.getContentTypes(name);
    }

    public UploadedFile[] getFiles(String fieldName) {
        return delegate.getFiles(fieldName);
    }

    public String[] getFileNames(String fieldName) {
        return delegate.getFileNames(fieldName);
    }

    public String[] getFileSystemNames(String fieldName) {
        return delegate.getFileSystemNames(fieldName);
    }

    public String getParameter(String name) {
        return delegate.getParameter(name);
    }

    public Map getParameterMap() {
        return delegate.getParameterMap();
    }

    public Enumeration getParameterNames() {
        return delegate.getParameterNames();
    }

    public String[] getParameterValues(String name) {
        return delegate.getParameterValues(name);
    }

    public boolean hasErrors() {
        return delegate.hasErrors();
    }

    public Collection<LocalizedMessage> getErrors() {
        return delegate.getErrors();
    }

    /**
     * cleanUp is forwarded as is; this facade holds no state of its own to release.
     */
    public void cleanUp() {
        delegate.cleanUp();
    }
}
