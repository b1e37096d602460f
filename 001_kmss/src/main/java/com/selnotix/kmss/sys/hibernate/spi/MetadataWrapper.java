/*
 * Wraps a Hibernate boot Metadata and offers lookups over its entity, collection, table and filter
 * bindings. Each method reads straight from the delegate on every call and keeps no state of its
 * own.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.Iterator;
import java.util.Map;

import org.hibernate.boot.Metadata;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;

public class MetadataWrapper
{
	private Metadata delegate = null;

	public MetadataWrapper(Metadata delegate)
	{

		this.delegate = delegate;
	}

	public Metadata getMetadata()
	{
		return delegate;
	}
    /**
     * Scans every entity binding and compares entity names, with no index. If names repeat, the
     * last match wins; if nothing matches, including when entityName is null, the result is null.
     */
    public PersistentClass getClassMapping(String entityName) {
        Metadata metaData=	getMetadata();
        PersistentClass persistentClass = null;
        Iterator<PersistentClass> classMappings = metaData.getEntityBindings().iterator();
        while (classMappings.hasNext()) {
        	PersistentClass persistent =classMappings.next();
        	if(persistent.getEntityName().equals(entityName)) {
        		persistentClass = persistent;
        	}
        }
        return persistentClass;
    }
    
    
    public Iterator getClassMappings() {
    	 Metadata metaData=	getMetadata();
         PersistentClass persistentClass = null;
         Iterator<PersistentClass> classMappings = metaData.getEntityBindings().iterator();
    	return classMappings;
    }

    public Collection getCollectionMapping(String role) {
    	Metadata metaData=	getMetadata();
		return metaData.getCollectionBinding(role);
    }
    
    
    public Iterator getTableMappings() {
    	Metadata metaData=	getMetadata();
		return metaData.collectTableMappings().iterator();
    }
    
    public Iterator getCollectionMappings() {
    	Metadata metaData=	getMetadata();
    	return metaData.getCollectionBindings().iterator();
    }

    public Map getFilterDefinitions() {
    	Metadata metaData=	getMetadata();
    	return metaData.getFilterDefinitions();
    }
    
    public Mapping getMapping() {
    	// Metadata itself extends Mapping, so the delegate is returned as it is rather than
    	// adapted.
    	return getMetadata();
    }
}
