/*
 * Supplies Hibernate with a KmssMetadataBuilderImpl in place of its default metadata builder.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.spi.MetadataBuilderFactory;
import org.hibernate.boot.spi.MetadataBuilderImplementor;

public class KmssMetadataBuilderFactory implements MetadataBuilderFactory {

    public MetadataBuilderImplementor getMetadataBuilder(final MetadataSources metadatasources,
                                                         final MetadataBuilderImplementor defaultBuilder) {

        // Only the default builder's service registry is reused; the new builder starts from the
        // same metadata sources with its own options.
        KmssMetadataBuilderImpl kmssMetadataBuilderImpl = new KmssMetadataBuilderImpl(metadatasources,
                defaultBuilder.getMetadataBuildingOptions().getServiceRegistry());
        return kmssMetadataBuilderImpl;
    }
}
