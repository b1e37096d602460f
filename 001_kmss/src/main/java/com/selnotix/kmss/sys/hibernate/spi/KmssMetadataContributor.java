/*
 * Runs during each metadata build and copies entity bindings from the previously built shared
 * metadata in HibernateWrapper into the collector now being filled, so entities known to the
 * earlier build stay mapped. Both maps are reached by reflection on the private entityBindingMap
 * fields of Hibernate's implementation classes.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.lang.reflect.Field;
import java.util.Map;

import org.hibernate.boot.internal.InFlightMetadataCollectorImpl;
import org.hibernate.boot.internal.MetadataImpl;
import org.hibernate.boot.spi.InFlightMetadataCollector;
import org.hibernate.boot.spi.MetadataContributor;
import org.hibernate.mapping.PersistentClass;
import org.jboss.jandex.IndexView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

public class KmssMetadataContributor implements MetadataContributor {

    private static final Logger log = LoggerFactory.getLogger(KmssMetadataContributor.class);


    @Override
    public void contribute(InFlightMetadataCollector metadataCollector, IndexView jandexIndex) {
        // The first build of a start has no shared metadata yet, so there is nothing to copy.
        if (HibernateWrapper.getMetadata() == null) {
            return;
        }
        try {
            // If a field lookup or read fails, the exception is caught and logged, and the build
            // goes on without the copied bindings.
            Field field = ReflectionUtils.findField(MetadataImpl.class, "entityBindingMap");
            field.setAccessible(true);
            Object value = field.get(HibernateWrapper.getMetadata());
            Map<String, PersistentClass> entityBindingMap = (Map<String, PersistentClass>) value;


            Field fieldx = ReflectionUtils.findField(InFlightMetadataCollectorImpl.class, "entityBindingMap");
            fieldx.setAccessible(true);
            Object newValue = fieldx.get(metadataCollector);
            Map<String, PersistentClass> newEntityBindingMap = (Map<String, PersistentClass>) newValue;

            // Entries are added only for names the new build lacks, so a binding from the current
            // build wins over an old one with the same entity name.
            entityBindingMap.forEach((key, entityValue) -> {
                if (!newEntityBindingMap.containsKey(key)) {
                    newEntityBindingMap.put(key, entityValue);
                }
            });
        } catch (Exception e) {
            log.error("Failed to contribute entity bindings from shared metadata", e);
        }
    }
}
