/*
 * Lets a DELETE request carry a body: the entity-enclosing base holds one, while getMethod reports
 * DELETE.
 */
package com.selnotix.kmss.sys.log.client;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

final class HttpDeleteWithEntity extends HttpEntityEnclosingRequestBase {
    static final String METHOD_NAME = "DELETE";

    HttpDeleteWithEntity(final URI uri) {
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
