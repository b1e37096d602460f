/*
 * Wraps another MetadataImplementor and forwards every interface method to it, so the wrapped
 * metadata can be set or replaced later through setMetadata. setMetadata must run before any other
 * call, because each method reads the delegate field directly. getIdentifierType,
 * getIdentifierPropertyName and getReferencedPropertyType differ from plain forwarding. When the
 * delegate throws MappingException, they look the entity up again in the metadata reached through
 * HibernateWrapper, whose metadata field KmssSessionFactoryBuilderFactory assigns each time it
 * creates a session factory builder. They throw a new MappingException only when that second
 * lookup also fails.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.hibernate.MappingException;
import org.hibernate.SessionFactory;
import org.hibernate.boot.SessionFactoryBuilder;
import org.hibernate.boot.model.IdentifierGeneratorDefinition;
import org.hibernate.boot.model.TypeDefinition;
import org.hibernate.boot.model.relational.Database;
import org.hibernate.boot.spi.MetadataBuildingOptions;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.cfg.annotations.NamedEntityGraphDefinition;
import org.hibernate.cfg.annotations.NamedProcedureCallDefinition;
import org.hibernate.dialect.function.SQLFunction;
import org.hibernate.engine.ResultSetMappingDefinition;
import org.hibernate.engine.spi.FilterDefinition;
import org.hibernate.engine.spi.NamedQueryDefinition;
import org.hibernate.engine.spi.NamedSQLQueryDefinition;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.id.factory.IdentifierGeneratorFactory;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.mapping.FetchProfile;
import org.hibernate.mapping.MappedSuperclass;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Table;
import org.hibernate.query.spi.NamedQueryRepository;
import org.hibernate.type.Type;
import org.hibernate.type.TypeResolver;
import org.hibernate.type.spi.TypeConfiguration;

public class KmssMetadataImpl
        implements MetadataImplementor, Serializable {

    /**
     * Target of all forwarding; it stays null until setMetadata, so a call before then fails with
     * NullPointerException.
     */
    private MetadataImplementor metadataImpl;

    @Override
    public SessionFactoryBuilder getSessionFactoryBuilder() {
        // Returns the delegate's builder, so a session factory built from it is configured from
        // the wrapped metadata, not from this wrapper.
        return metadataImpl.getSessionFactoryBuilder();
    }

    @Override
    public SessionFactory buildSessionFactory() {
        // Building goes through the delegate, so any fallback lookups in this class are not part
        // of that build path.
        return metadataImpl.buildSessionFactory();
    }

    @Override
    public void initSessionFactory(SessionFactoryImplementor sessionFactory) {
        // Passes the created session factory to the delegate, which is the object that holds the
        // mapping state.
        metadataImpl.initSessionFactory(sessionFactory);
    }

    @Override
    public UUID getUUID() {
        return metadataImpl.getUUID();
    }

    @Override
    public Database getDatabase() {
        return metadataImpl.getDatabase();
    }

    @Override
    public Collection<PersistentClass> getEntityBindings() {
        // Returns whatever collection the delegate returns, with no filtering or copying here.
        return metadataImpl.getEntityBindings();
    }

    @Override
    public PersistentClass getEntityBinding(
            String entityName) {
        return metadataImpl.getEntityBinding(entityName);
    }

    @Override
    public Collection<org.hibernate.mapping.Collection> getCollectionBindings() {
        return metadataImpl.getCollectionBindings();
    }

    @Override
    public org.hibernate.mapping.Collection getCollectionBinding(
            String role) {
        return metadataImpl.getCollectionBinding(role);
    }

    @Override
    public Map<String, String> getImports() {
        return metadataImpl.getImports();
    }

    @Override
    public NamedQueryDefinition getNamedQueryDefinition(
            String name) {
        return metadataImpl.getNamedQueryDefinition(name);
    }

    @Override
    public Collection<NamedQueryDefinition> getNamedQueryDefinitions() {
        return metadataImpl.getNamedQueryDefinitions();
    }

    @Override
    public NamedSQLQueryDefinition getNamedNativeQueryDefinition(
            String name) {
        return metadataImpl.getNamedNativeQueryDefinition(name);
    }

    @Override
    public Collection<NamedSQLQueryDefinition> getNamedNativeQueryDefinitions() {
        return metadataImpl.getNamedNativeQueryDefinitions();
    }

    @Override
    public Collection<NamedProcedureCallDefinition> getNamedProcedureCallDefinitions() {
        return metadataImpl.getNamedProcedureCallDefinitions();
    }

    @Override
    public ResultSetMappingDefinition getResultSetMapping(
            String name) {
        return metadataImpl.getResultSetMapping(name);
    }

    @Override
    public Map<String, ResultSetMappingDefinition> getResultSetMappingDefinitions() {
        return metadataImpl.getResultSetMappingDefinitions();
    }

    @Override
    public TypeDefinition getTypeDefinition(
            String typeName) {
        return metadataImpl.getTypeDefinition(typeName);
    }

    @Override
    public Map<String, FilterDefinition> getFilterDefinitions() {
        return metadataImpl.getFilterDefinitions();
    }

    @Override
    public FilterDefinition getFilterDefinition(
            String name) {
        return metadataImpl.getFilterDefinition(name);
    }

    @Override
    public FetchProfile getFetchProfile(String name) {
        return metadataImpl.getFetchProfile(name);
    }

    @Override
    public Collection<FetchProfile> getFetchProfiles() {
        return metadataImpl.getFetchProfiles();
    }

    @Override
    public NamedEntityGraphDefinition getNamedEntityGraph(
            String name) {
        return metadataImpl.getNamedEntityGraph(name);
    }

    @Override
    public Map<String, NamedEntityGraphDefinition> getNamedEntityGraphs() {
        return metadataImpl.getNamedEntityGraphs();
    }

    @Override
    public IdentifierGeneratorDefinition getIdentifierGenerator(
            String name) {
        return metadataImpl.getIdentifierGenerator(name);
    }

    @Override
    public Collection<Table> collectTableMappings() {
        return metadataImpl.collectTableMappings();
    }

    @Override
    public Map<String, SQLFunction> getSqlFunctionMap() {
        return metadataImpl.getSqlFunctionMap();
    }

    @Override
    public IdentifierGeneratorFactory getIdentifierGeneratorFactory() {
        return metadataImpl.getIdentifierGeneratorFactory();
    }

    /**
     * Resolves the identifier type in two steps. First it asks the delegate; if the delegate
     * throws MappingException, it looks up the binding by the same name in the HibernateWrapper
     * metadata. For example, an entity unknown to the delegate but bound in the wrapper metadata
     * yields that binding's identifier type. The original exception is discarded in both the
     * success and the failure path.
     */
    @Override
    public Type getIdentifierType(
            String className) throws MappingException {
        try {
            return metadataImpl.getIdentifierType(className);
        } catch (MappingException e) {
            // The className is used as the entity name for the lookup, matching how the delegate
            // was queried.
            PersistentClass pc = HibernateWrapper.getMetadata().getEntityBinding(
                    className);
            if (pc == null) {
                // Fails only when neither metadata knows the name; the message names the class but
                // carries no cause.
                throw new MappingException(
                        "persistent class not known: " + className);
            }
            // The type comes from the binding's identifier value, not from an identifier property,
            // so this also works when there is no named identifier property.
            return pc.getIdentifier().getType();
        }
    }

    /**
     * Uses the same two-step lookup as getIdentifierType, but it can also return null, so callers
     * must handle a null name.
     */
    @Override
    public String getIdentifierPropertyName(
            String className) throws MappingException {
        try {
            return metadataImpl.getIdentifierPropertyName(className);
        } catch (MappingException e) {
            PersistentClass pc = HibernateWrapper.getMetadata().getEntityBinding(
                    className);
            if (pc == null) {
                throw new MappingException(
                        "persistent class not known: " + className);
            }
            // An entity that is known but has no identifier property gives null rather than an
            // exception.
            if (!pc.hasIdentifierProperty()) {
                return null;
            }
            return pc.getIdentifierProperty().getName();
        }
    }

    /**
     * Falls back in two levels: first the entity, then the referenced property. Each level has its
     * own MappingException message, so the message shows which of the two was missing.
     */
    @Override
    public Type getReferencedPropertyType(
            String className, String propertyName) throws MappingException {
        try {
            return metadataImpl.getReferencedPropertyType(className, propertyName);
        } catch (MappingException e) {
            PersistentClass pc = HibernateWrapper.getMetadata().getEntityBinding(
                    className);
            if (pc == null) {
                throw new MappingException(
                        "persistent class not known: " + className);
            }
            // The property is looked up on the fallback binding; the delegate is not consulted
            // again after its failure.
            Property prop = pc.getReferencedProperty(propertyName);
            if (prop == null) {
                throw new MappingException(
                        "property not known: " + className + '.' + propertyName);
            }
            // Returns the property's mapped Hibernate type, the same kind of value the delegate
            // returns on success.
            return prop.getType();
        }
    }

    @Override
    public MetadataBuildingOptions getMetadataBuildingOptions() {
        return metadataImpl.getMetadataBuildingOptions();
    }

    @Override
    public TypeConfiguration getTypeConfiguration() {
        return metadataImpl.getTypeConfiguration();
    }

    @Override
    public TypeResolver getTypeResolver() {
        return metadataImpl.getTypeResolver();
    }

    @Override
    public NamedQueryRepository buildNamedQueryRepository(
            SessionFactoryImpl sessionFactory) {
        return metadataImpl.buildNamedQueryRepository(sessionFactory);
    }

    @Override
    public void validate() throws MappingException {
        // Validation runs only on the delegate; the fallback metadata is not validated here.
        metadataImpl.validate();
    }

    @Override
    public Set<MappedSuperclass> getMappedSuperclassMappingsCopy() {
        // Whether the returned set is a copy is decided by the delegate.
        return metadataImpl.getMappedSuperclassMappingsCopy();
    }

    /**
     * Swaps the delegate at any time. The three fallback lookups keep reading HibernateWrapper
     * independently of this value.
     */
    public void setMetadata(
            MetadataImplementor metadataImpl) {
        this.metadataImpl = metadataImpl;
    }

}
