/*
 * Parses multipart servlet requests with the Commons FileUpload Jakarta servlet 6 disk uploader
 * and returns each parsed part wrapped in a DiskFileItemFacade. Each facade instance builds one
 * uploader with a default disk item factory. setFileSizeMax changes that same uploader, so the new
 * limit applies to every later parseRequest call on this instance.
 */
package com.obtetro.commons.fileupload;

import com.obtetro.servlet.http.HttpServletRequestFacade;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileUploadException;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletFileUpload;

public class ServletFileUploadFacade
        implements ServletFileUploadFacadeApi<JakartaServletFileUpload<DiskFileItem, DiskFileItemFactory>, HttpServletRequestFacade> {

    private final JakartaServletFileUpload<DiskFileItem, DiskFileItemFactory> fileUpload;

    {
        // The instance initializer runs on every construction, so each facade gets its own
        // uploader built from the factory builder's default settings.
        fileUpload = new JakartaServletDiskFileUpload(DiskFileItemFactory.builder().get());
    }

    @Override
    public JakartaServletFileUpload<DiskFileItem, DiskFileItemFactory> getFileUpload() {
        return fileUpload;
    }

    @Override
    public boolean isMultipartHttpContent(HttpServletRequestFacade requestFacade) {
        // The multipart check looks at the underlying Jakarta request held by the facade.
        return JakartaServletFileUpload.isMultipartContent(requestFacade.getHttpServletRequest());
    }

    public void setFileSizeMax(long max) {
        fileUpload.setMaxFileSize(max);
    }

    @Override
    public List<FileItemFacade> parseRequest(HttpServletRequestFacade request) {
        try {
            // Items are wrapped in the order the parser returns them. A FileUploadException from
            // parsing surfaces as an unchecked RuntimeException.
            return fileUpload.parseRequest(request.getHttpServletRequest()).stream()
                    .map(DiskFileItemFacade::new).collect(Collectors.toList());
        } catch (FileUploadException e) {
            throw new RuntimeException(e);
        }
    }

}
