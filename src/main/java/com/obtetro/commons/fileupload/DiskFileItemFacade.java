/*
 * Wraps a Commons FileUpload DiskFileItem behind the FileItemFacade interface so callers can
 * handle uploaded parts without using the library type directly. The facade keeps no state of its
 * own. Its methods read from or change the single wrapped item, which getFileItem also exposes.
 * Some methods turn the library's checked IOException into an unchecked RuntimeException, while
 * others still declare it, so callers must check each signature.
 */
package com.obtetro.commons.fileupload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;

import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.FileItemHeaders;

public class DiskFileItemFacade implements FileItemFacade<DiskFileItem> {

    /**
     * Set once at construction and never replaced. Setters, write and delete all act on this item,
     * so anyone else holding the same DiskFileItem sees those changes.
     */
    private final DiskFileItem diskFileItem;

    public DiskFileItemFacade(DiskFileItem diskFileItem) {
        this.diskFileItem = diskFileItem;
    }


    @Override
    public DiskFileItem getFileItem() {
        return diskFileItem;
    }

    public InputStream getInputStream() throws IOException {
        return diskFileItem.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return diskFileItem.getOutputStream();
    }

    public String getContentType() {
        return diskFileItem.getContentType();
    }

    public String getName() {
        return diskFileItem.getName();
    }

    public boolean isInMemory() {
        return diskFileItem.isInMemory();
    }

    public long getSize() {
        return diskFileItem.getSize();
    }

    /**
     * Returns the whole content as bytes. An IOException from the item is rethrown wrapped in
     * RuntimeException, so callers need no try block but can still see the failure.
     */
    public byte[] get() {
        try {
            return diskFileItem.get();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Charset.forName runs first, so an unknown or illegal charset name fails with an unchecked
     * charset exception before the item is read.
     */
    public String getString(String charset) {
        try {
            return diskFileItem.getString(Charset.forName(charset));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other getString overloads, this one lets IOException escape as a checked
     * exception.
     */
    public String getString(Charset charset) throws IOException {
        return diskFileItem.getString(charset);
    }

    public String getString() {
        try {
            return diskFileItem.getString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts the File to a Path so that both write overloads end in the same library call.
     */
    public void write(File file) throws Exception {
        diskFileItem.write(file.toPath());
    }

    public void write(Path path) throws Exception {
        diskFileItem.write(path);
    }

    /**
     * Deleting goes through the wrapped item, and an IOException it raises comes back as an
     * unchecked RuntimeException.
     */
    public void delete() {
        try {
            diskFileItem.delete();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getFieldName() {
        return diskFileItem.getFieldName();
    }

    public void setFieldName(String fieldName) {
        diskFileItem.setFieldName(fieldName);
    }

    public boolean isFormField() {
        return diskFileItem.isFormField();
    }

    public void setFormField(boolean isFormField) {
        diskFileItem.setFormField(isFormField);
    }

    public Charset getCharset() {
        return diskFileItem.getCharset();
    }

    /**
     * If the item reports no path, this returns null instead of calling toFile on it.
     */
    public File getStoreLocation() {
        Path path = diskFileItem.getPath();
        return path == null ? null : path.toFile();
    }

    public Path getPath() {
        return diskFileItem.getPath();
    }

    @Override
    public String toString() {
        return diskFileItem.toString();
    }

    public FileItemHeaders getHeaders() {
        return diskFileItem.getHeaders();
    }

    public void setHeaders(FileItemHeaders headers) {
        diskFileItem.setHeaders(headers);
    }

}
