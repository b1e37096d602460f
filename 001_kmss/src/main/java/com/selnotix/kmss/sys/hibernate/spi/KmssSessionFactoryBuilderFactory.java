/*
 * Hibernate calls getSessionFactoryBuilder with the finished metadata and its default builder.
 * This factory ignores the default builder and returns a KmssSessionFactoryBuilderImpl backed by a
 * newly created bootstrap context. As a side effect, it also stores the metadata in the static
 * HibernateWrapper.metadata field, which KmssMetadataImpl's fallback lookups read through
 * HibernateWrapper.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import org.hibernate.boot.SessionFactoryBuilder;
import org.hibernate.boot.internal.BootstrapContextImpl;
import org.hibernate.boot.internal.MetadataBuilderImpl;
import org.hibernate.boot.spi.MetadataBuildingOptions;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.boot.spi.SessionFactoryBuilderFactory;
import org.hibernate.boot.spi.SessionFactoryBuilderImplementor;

public class KmssSessionFactoryBuilderFactory implements SessionFactoryBuilderFactory {

    private final static String CLOBSTRINGTYPE = "com.selnotix.kmss.common.dao.ClobStringType";

    @Override
    public SessionFactoryBuilder getSessionFactoryBuilder(
            MetadataImplementor metadata, SessionFactoryBuilderImplementor defaultBuilder) {
        MetadataBuildingOptions metadataBuildingOptions = metadata.getMetadataBuildingOptions();
        // The metadata's building options must be a MetadataBuildingOptionsImpl, or this cast
        // throws ClassCastException.
        MetadataBuilderImpl.MetadataBuildingOptionsImpl options =  (MetadataBuilderImpl.MetadataBuildingOptionsImpl)metadataBuildingOptions;
        // A new bootstrap context is built from the options' service registry and the options
        // themselves.
        BootstrapContextImpl bootstrapContext = new BootstrapContextImpl(options.getServiceRegistry(), options);
        KmssSessionFactoryBuilderImpl customBuilder = new KmssSessionFactoryBuilderImpl(metadata,
                bootstrapContext);
        // Overwritten on every call, so the static field holds the metadata of the latest builder
        // request.
        HibernateWrapper.metadata = metadata;
        return customBuilder;
    }

}
