/*
 * Adds UTF-8 JSON and XML content-type strings alongside Spring's MediaType constants; the class
 * is not instantiated from outside.
 */
package com.selnotix.kmss.web;

import org.springframework.http.MediaType;

public final class KmssMediaTypes extends MediaType {

    public static final String APPLICATION_JSON_UTF8 = "application/json;charset=UTF-8";

    public static final String APPLICATION_XML_UTF8 = "application/xml;charset=UTF-8";

    private KmssMediaTypes(String type) {
        super(type);
    }
}
