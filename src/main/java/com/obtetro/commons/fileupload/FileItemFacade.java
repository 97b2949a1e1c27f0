package com.obtetro.commons.fileupload;

/**
 * Facade over an uploaded file item of type {@code T}.
 */
public interface FileItemFacade<T> {

    /**
     * Returns the underlying item this facade stands for, typed as T.
     */
    T getFileItem();
}
