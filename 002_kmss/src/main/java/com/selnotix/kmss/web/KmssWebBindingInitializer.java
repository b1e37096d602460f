/*
 * Extends Spring's configured binder setup so that each request binder refuses a field named
 * method and trims incoming strings.
 */
package com.selnotix.kmss.web;

import org.springframework.beans.propertyeditors.StringTrimmerEditor;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.support.ConfigurableWebBindingInitializer;
import org.springframework.web.context.request.WebRequest;

public class KmssWebBindingInitializer extends ConfigurableWebBindingInitializer {
    @Override
    public void initBinder(WebDataBinder binder, WebRequest request) {
        super.initBinder(binder, request);

        binder.setDisallowedFields("method");

        // The false argument keeps a blank input as an empty string after trimming instead of
        // turning it into null.
        binder.registerCustomEditor(String.class, new StringTrimmerEditor(false));
    }
}
