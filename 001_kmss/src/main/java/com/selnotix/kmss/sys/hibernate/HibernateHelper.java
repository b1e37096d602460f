/*
 * Builds a JDBC Blob from bytes, choosing the implementation by the dialect held in
 * HibernateContext.
 */
package com.selnotix.kmss.sys.hibernate;

import com.selnotix.kmss.sys.hibernate.lob.BlobImpl;
import com.selnotix.kmss.sys.hibernate.lob.SerializableBlob;

import java.sql.Blob;

import org.hibernate.engine.jdbc.BlobProxy;

public class HibernateHelper {

    public static Blob createBlob(byte[] bytes) {
        // The dialect must already be set in HibernateContext; its string form is compared
        // case-insensitively with a single class name to choose SerializableBlob over Hibernate's
        // BlobProxy.
        String dialectClassName = HibernateContext.getKmssDialect().toString();
        Blob createBlob = null;
        if ("com.selnotix.kmss.db.opengauss.dialect.KmssOpengauss101Dialect".equalsIgnoreCase(dialectClassName)) {
            createBlob = new SerializableBlob(new BlobImpl(bytes));
        } else {
            createBlob = BlobProxy.generateProxy(bytes);
        }

        return createBlob;
    }
}
