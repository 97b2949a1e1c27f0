package com.obtetro.commons.fileupload;

import java.util.List;

/**
 * Facade over a file upload of type {@code U} that parses multipart requests of type {@code R}.
 */
public interface ServletFileUploadFacadeApi<U, R> {

    U getFileUpload();

    boolean isMultipartHttpContent(R request);

    /**
     * Gives one facade per parsed item; callers check isMultipartHttpContent first, as the test
     * servlets do.
     */
    List<FileItemFacade> parseRequest(R request);
}
