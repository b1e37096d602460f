/*
 * Builds Hibernate metadata after letting a pluggable IDynamicMetadataBuilder, found through
 * ServiceLoader, supply or replace the mappings listed in the cfg.xml configuration. Each mapping
 * reference is offered to that builder, which either returns a stream that is added to the sources
 * or adds to the sources itself. An invalid mapping gets one retry through the builder's exception
 * hook. The standard building process then runs over the augmented sources.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import com.selnotix.kmss.sys.hibernate.IDynamicMetadataBuilder;

import java.io.InputStream;
import java.util.Iterator;
import java.util.ServiceLoader;

import org.hibernate.boot.InvalidMappingException;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.cfgxml.spi.CfgXmlAccessService;
import org.hibernate.boot.cfgxml.spi.MappingReference;
import org.hibernate.boot.internal.BootstrapContextImpl;
import org.hibernate.boot.internal.MetadataBuilderImpl;
import org.hibernate.boot.model.process.spi.MetadataBuildingProcess;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.spi.MetadataImplementor;

public class KmssMetadataBuilderImpl extends MetadataBuilderImpl {
	/**
	 * Set only by the two-argument constructor; build() reads both this field and sources.
	 */
	private StandardServiceRegistry serviceRegistry;
	private MetadataSources sources;
	/**
	 * The first implementation that ServiceLoader finds; it stays null when none is registered.
	 */
	private IDynamicMetadataBuilder dynamicMetadataBuilder;

	public KmssMetadataBuilderImpl(final MetadataSources sources) {
		super(sources);
		final ServiceLoader<IDynamicMetadataBuilder> loaders = ServiceLoader
				.load(IDynamicMetadataBuilder.class);
		final Iterator iterator = loaders.iterator();
		if (iterator.hasNext()) {
			final IDynamicMetadataBuilder builder = (IDynamicMetadataBuilder) iterator.next();
			this.dynamicMetadataBuilder = builder;
		}
	}

	public KmssMetadataBuilderImpl(final MetadataSources sources,
			final StandardServiceRegistry serviceRegistry) {
		super(sources, serviceRegistry);
		this.serviceRegistry = serviceRegistry;
		this.sources = sources;
		final ServiceLoader<IDynamicMetadataBuilder> loaders = ServiceLoader
				.load(IDynamicMetadataBuilder.class);

		final Iterator iterator = loaders.iterator();
		if (iterator.hasNext()) {
			final IDynamicMetadataBuilder builder = (IDynamicMetadataBuilder) iterator.next();
			this.dynamicMetadataBuilder = builder;
		}
	}

	@Override
	public MetadataImplementor build() {
		// Casts to the superclass's concrete option and bootstrap types so that the bootstrap
		// context can be attached to the options before building.
		final MetadataBuildingOptionsImpl options = (MetadataBuildingOptionsImpl) super
				.getMetadataBuildingOptions();
		final BootstrapContextImpl bootstrapContext = (BootstrapContextImpl) super
				.getBootstrapContext();
		options.setBootstrapContext(bootstrapContext);
		final CfgXmlAccessService cfgXmlAccessService = this.serviceRegistry
				.getService(CfgXmlAccessService.class);
		// With no aggregated config, or no mapping references, the sources are built as they are.
		if (cfgXmlAccessService.getAggregatedConfig() != null) {
			if (cfgXmlAccessService.getAggregatedConfig().getMappingReferences() != null) {
				InputStream xmlInputStream = null;
				for (final MappingReference mappingReference : cfgXmlAccessService
						.getAggregatedConfig().getMappingReferences()) {
					try {
						xmlInputStream = this.dynamicMetadataBuilder
								.additionalMetadata(mappingReference.getReference());
						if (null != xmlInputStream) {
							sources.addInputStream(xmlInputStream);
						} else {
							this.dynamicMetadataBuilder.additionalMetadata(this.sources,
									mappingReference.getReference());
						}
					} catch (final InvalidMappingException e) {
						// The stream passed here is whatever xmlInputStream last held. That is
						// this reference's stream when adding it failed, or an earlier reference's
						// stream (null for the first) when additionalMetadata itself threw.
						xmlInputStream = this.dynamicMetadataBuilder.additionalMetadataException(
								mappingReference.getReference(), xmlInputStream);
						if (null != xmlInputStream) {
							sources.addInputStream(xmlInputStream);
						}
					}
				}
			}
		}
		return MetadataBuildingProcess.build(this.sources, bootstrapContext, options);
	}
}
