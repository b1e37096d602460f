/*
 * Builds the MetadataBuilder the way MetadataSources does, but by calling the private
 * getCustomBuilderOrDefault through reflection. If a custom builder replaces the default one, the
 * default builder's TypeConfiguration is deregistered from the global TypeConfigurationRegistry.
 * The chosen builder's TypeConfiguration is then kept for getTypeConfiguration, which returns null
 * until getMetadataBuilder has run.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.hibernate.boot.MetadataBuilder;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.internal.MetadataBuilderImpl;
import org.hibernate.boot.registry.internal.StandardServiceRegistryImpl;
import org.hibernate.type.internal.TypeConfigurationRegistry;
import org.hibernate.type.spi.TypeConfiguration;
import org.springframework.util.ReflectionUtils;

/**
 * 记录Hibernate内部注册的TypeConfiguration
 */
public class KmssMetadataSources extends MetadataSources {

    /**
     * Set only inside getMetadataBuilder, so it reflects the most recent builder this instance
     * produced.
     */
    private TypeConfiguration typeConfiguration;

    public KmssMetadataSources() {
    }

    /**
     * Passes the service registry to MetadataSources, which the default builder created in
     * getMetadataBuilder then draws on.
     */
    public KmssMetadataSources(StandardServiceRegistryImpl newServiceRegistry) {
        super(newServiceRegistry);
    }

    @Override
    public MetadataBuilder getMetadataBuilder() {
        // Creating the default builder creates a TypeConfiguration, which is why it must be
        // removed from the registry when this builder is not used.
        MetadataBuilderImpl defaultBuilder = new MetadataBuilderImpl(this);
        // Depends on MetadataSources declaring a method with exactly this name and a single
        // MetadataBuilderImpl parameter.
        Method customBuilderOrDefault = ReflectionUtils.findMethod(MetadataSources.class,
                "getCustomBuilderOrDefault", new Class[] {MetadataBuilderImpl.class});
        MetadataBuilderImpl metadataBuilder = null;
        try {
            // The method is private in MetadataSources, so access checks must be turned off before
            // invoking it.
            customBuilderOrDefault.setAccessible(true);
            metadataBuilder= (MetadataBuilderImpl) customBuilderOrDefault.invoke(this,
                    defaultBuilder);
            // If the call returned a different builder, the default's TypeConfiguration would
            // otherwise stay in the global registry.
            if(!metadataBuilder.equals(defaultBuilder)) {
                TypeConfiguration typeConfiguration = defaultBuilder.getTypeConfiguration();
                TypeConfigurationRegistry.INSTANCE.deregisterTypeConfiguration(typeConfiguration);
                typeConfiguration = null;
                defaultBuilder = null;
            }
            // The configuration is taken from whichever builder is returned, whether custom or
            // default.
            this.typeConfiguration = metadataBuilder.getTypeConfiguration();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return metadataBuilder;
    }

    /**
     * 获取配置的typeConfiguration
     */
    public TypeConfiguration getTypeConfiguration() {
        return this.typeConfiguration;
    }
}
