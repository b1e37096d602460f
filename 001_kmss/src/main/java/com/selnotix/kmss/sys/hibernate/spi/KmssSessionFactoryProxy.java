/*
 * Presents a Hibernate session factory that can be swapped at run time without changing the object
 * other components hold. Every interface method reads the volatile wrappedObject and forwards the
 * call unchanged, so results come from whichever SessionFactoryImpl is current at that moment. The
 * constructor builds the first factory, and rebuildSessionFactory replaces it with one built from
 * new metadata and options. For Spring, getWrappedObject returns the proxy itself, so the proxy,
 * not the inner factory, identifies the resource.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import com.selnotix.kmss.sys.config.loader.SessionFactoryWraper;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;
import javax.persistence.SynchronizationType;
import javax.persistence.criteria.CriteriaBuilder;

import org.hibernate.CustomEntityDirtinessStrategy;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.SessionFactoryObserver;
import org.hibernate.StatelessSession;
import org.hibernate.StatelessSessionBuilder;
import org.hibernate.TypeHelper;
import org.hibernate.boot.spi.BootstrapContext;
import org.hibernate.boot.spi.MetadataImplementor;
import org.hibernate.boot.spi.SessionFactoryOptions;
import org.hibernate.cache.spi.CacheImplementor;
import org.hibernate.cfg.Settings;
import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.hibernate.dialect.function.SQLFunctionRegistry;
import org.hibernate.engine.jdbc.spi.JdbcServices;
import org.hibernate.engine.profile.FetchProfile;
import org.hibernate.engine.query.spi.HQLQueryPlan;
import org.hibernate.engine.query.spi.QueryPlanCache;
import org.hibernate.engine.spi.FilterDefinition;
import org.hibernate.engine.spi.SessionBuilderImplementor;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.graph.spi.RootGraphImplementor;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.factory.IdentifierGeneratorFactory;
import org.hibernate.internal.FastSessionServices;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.metadata.CollectionMetadata;
import org.hibernate.metamodel.spi.MetamodelImplementor;
import org.hibernate.proxy.EntityNotFoundDelegate;
import org.hibernate.query.spi.NamedQueryRepository;
import org.hibernate.service.spi.ServiceRegistryImplementor;
import org.hibernate.stat.spi.StatisticsImplementor;
import org.hibernate.type.Type;
import org.hibernate.type.TypeResolver;
import org.springframework.core.InfrastructureProxy;

/**
 * 
 * 用于重启sessionFactory 基于spring的proxy
 * 
 * 类似TransactionAwareDataSourceProxy作用
 *
 */
public  class KmssSessionFactoryProxy implements SessionFactoryWraper, InfrastructureProxy{

	/**
	 * The only state; it is volatile so that a factory installed by rebuildSessionFactory on one
	 * thread is seen by the next delegated call on any other thread. Each forwarding method reads
	 * it once, so a call that has already read it finishes against the old factory.
	 */
	private volatile SessionFactoryImplementor wrappedObject;


	/**
	 * Builds the initial factory from metadata and options, passing HQLQueryPlan::new as the query
	 * plan creator; bootstrapContext is accepted but not used.
	 */
	public KmssSessionFactoryProxy(BootstrapContext bootstrapContext, 
			MetadataImplementor metadata,
			SessionFactoryOptions options) {
		//构造
		this.wrappedObject=new SessionFactoryImpl(metadata,options,HQLQueryPlan::new);
	}
	
	
	
	/**
	 * 重新获取新的sessionFactory
	 * @param bootstrapContext
	 * @param metadata
	 * @param options
	 */
	public SessionFactoryImplementor rebuildSessionFactory(BootstrapContext bootstrapContext, 
		MetadataImplementor metadata,
		SessionFactoryOptions options) {
		// Assigning a new instance is the whole swap. Later calls through this proxy reach the new
		// factory, while sessions or other objects already obtained from the old one keep
		// referencing it. Nothing from the old factory, such as named queries or observers added
		// at run time, is copied across.
		this.wrappedObject=new SessionFactoryImpl(metadata,options,HQLQueryPlan::new);
		// Returns the field just written, so the caller gets the new inner instance directly, not
		// the proxy.
		return this.wrappedObject;
	}
	
	
	@Override
	public IdentifierGeneratorFactory getIdentifierGeneratorFactory() {
		return this.wrappedObject.getIdentifierGeneratorFactory();
	}
	@Override
	public Type getIdentifierType(String className) throws MappingException {
		return this.wrappedObject.getIdentifierType(className);
	}
	@Override
	public String getIdentifierPropertyName(String className)
			throws MappingException {
		return this.wrappedObject.getIdentifierPropertyName(className);
	}
	@Override
	public Type getReferencedPropertyType(String className, String propertyName)
			throws MappingException {
		return this.wrappedObject.getReferencedPropertyType(className,propertyName);
	}
	@Override
	public SessionFactoryOptions getSessionFactoryOptions() {
		return this.wrappedObject.getSessionFactoryOptions();
	}
	@Override
	public Session openSession() throws HibernateException {
		// New sessions are opened on the current factory, so a session opened before a rebuild
		// stays tied to the old factory for its whole life.
		return this.wrappedObject.openSession();
	}
	@Override
	public Session getCurrentSession() throws HibernateException {
		// The wrapped factory's own current-session context resolves the session, not this proxy.
		return this.wrappedObject.getCurrentSession();
	}
	@Override
	public StatelessSessionBuilder withStatelessOptions() {
		return this.wrappedObject.withStatelessOptions();
	}
	@Override
	public StatelessSession openStatelessSession() {
		return this.wrappedObject.openStatelessSession();
	}
	/**
	 * Forwards the caller's JDBC connection to the current factory, which opens a stateless
	 * session on it.
	 */
	public StatelessSession openStatelessSession(Connection connection) {
		return this.wrappedObject.openStatelessSession(connection);
	}
	@Override
	public void close() throws HibernateException {
		// Closes only the factory that is current at call time. isClosed and isOpen then report on
		// that same instance until a rebuild replaces it.
		this.wrappedObject.close();
	}
	@Override
	public boolean isClosed() {
		return this.wrappedObject.isClosed();
	}
	@Override
	public Set getDefinedFilterNames() {
		return this.wrappedObject.getDefinedFilterNames();
	}
	@Override
	public FilterDefinition getFilterDefinition(String filterName)
			throws HibernateException {
		return this.wrappedObject.getFilterDefinition(filterName);
	}
	@Override
	public boolean containsFetchProfileDefinition(String name) {
		return this.wrappedObject.containsFetchProfileDefinition(name);
	}
	@Override
	public TypeHelper getTypeHelper() {
		return this.wrappedObject.getTypeHelper();
	}
	@Override
	public ClassMetadata getClassMetadata(Class entityClass) {
		return this.wrappedObject.getClassMetadata(entityClass);
	}
	@Override
	public ClassMetadata getClassMetadata(String entityName) {
		return this.wrappedObject.getClassMetadata(entityName);
	}
	@Override
	public CollectionMetadata getCollectionMetadata(String roleName) {
		return this.wrappedObject.getCollectionMetadata(roleName);
	}
	@Override
	public Map<String, ClassMetadata> getAllClassMetadata() {
		return this.wrappedObject.getAllClassMetadata();
	}
	@Override
	public Map getAllCollectionMetadata() {
		return this.wrappedObject.getAllCollectionMetadata();
	}
	@Override
	public EntityManager createEntityManager() {
		return this.wrappedObject.createEntityManager();
	}
	@Override
	public EntityManager createEntityManager(Map map) {
		return this.wrappedObject.createEntityManager(map);
	}
	@Override
	public EntityManager createEntityManager(
			SynchronizationType synchronizationType) {
		return this.wrappedObject.createEntityManager(synchronizationType);
	}
	@Override
	public EntityManager createEntityManager(
			SynchronizationType synchronizationType, Map map) {
		return this.wrappedObject.createEntityManager(synchronizationType,map);
	}
	@Override
	public CriteriaBuilder getCriteriaBuilder() {
		return this.wrappedObject.getCriteriaBuilder();
	}
	@Override
	public boolean isOpen() {
		return this.wrappedObject.isOpen();
	}
	@Override
	public Map<String, Object> getProperties() {
		return this.wrappedObject.getProperties();
	}
	@Override
	public PersistenceUnitUtil getPersistenceUnitUtil() {
		return this.wrappedObject.getPersistenceUnitUtil();
	}
	@Override
	public void addNamedQuery(String name, Query query) {
		// Named queries, entity graphs and observers registered through this proxy go to the
		// current factory only. A factory created by a later rebuild starts without them.
		this.wrappedObject.addNamedQuery(name,query);
	}
	@Override
	public <T> T unwrap(Class<T> cls) {
		// The inner factory answers unwrap, so asking for SessionFactoryImpl or
		// SessionFactoryImplementor yields that inner instance rather than this proxy.
		return this.wrappedObject.unwrap(cls);
	}
	@Override
	public <T> void addNamedEntityGraph(String graphName,
			EntityGraph<T> entityGraph) {
		this.wrappedObject.addNamedEntityGraph(graphName, entityGraph);
	}
	@Override
	public <T> List<EntityGraph<? super T>> findEntityGraphsByType(
			Class<T> entityClass) {
		return this.wrappedObject.findEntityGraphsByType(entityClass);
	}
	@Override
	public Reference getReference() throws NamingException {
		return this.wrappedObject.getReference();
	}
	@Override
	public Type resolveParameterBindType(Object bindValue) {
		return this.wrappedObject.resolveParameterBindType(bindValue);
	}
	@Override
	public Type resolveParameterBindType(Class clazz) {
		return this.wrappedObject.resolveParameterBindType(clazz);
	}
	@Override
	public String getUuid() {
		// Reports the identifier of the current inner factory, so the value can differ before and
		// after a rebuild.
		return this.wrappedObject.getUuid();
	}
	@Override
	public String getName() {
		return this.wrappedObject.getName();
	}
	@Override
	public SessionBuilderImplementor withOptions() {
		return this.wrappedObject.withOptions();
	}
	@Override
	public Session openTemporarySession() throws HibernateException {
		return this.wrappedObject.openTemporarySession();
	}
	@Override
	public CacheImplementor getCache() {
		return this.wrappedObject.getCache();
	}
	@Override
	public StatisticsImplementor getStatistics() {
		// Statistics belong to the current factory. Counters gathered before a rebuild stay with
		// the old instance and are not carried over.
		return this.wrappedObject.getStatistics();
	}
	@Override
	public ServiceRegistryImplementor getServiceRegistry() {
		return this.wrappedObject.getServiceRegistry();
	}
	@Override
	public Interceptor getInterceptor() {
		return this.wrappedObject.getInterceptor();
	}
	@Override
	public QueryPlanCache getQueryPlanCache() {
		return this.wrappedObject.getQueryPlanCache();
	}
	@Override
	public NamedQueryRepository getNamedQueryRepository() {
		return this.wrappedObject.getNamedQueryRepository();
	}
	@Override
	public FetchProfile getFetchProfile(String name) {
		return this.wrappedObject.getFetchProfile(name);
	}
	@Override
	public TypeResolver getTypeResolver() {
		return this.wrappedObject.getTypeResolver();
	}
	@Override
	public IdentifierGenerator getIdentifierGenerator(String rootEntityName) {
		return this.wrappedObject.getIdentifierGenerator(rootEntityName);
	}
	@Override
	public EntityNotFoundDelegate getEntityNotFoundDelegate() {
		return this.wrappedObject.getEntityNotFoundDelegate();
	}
	@Override
	public SQLFunctionRegistry getSqlFunctionRegistry() {
		return this.wrappedObject.getSqlFunctionRegistry();
	}
	@Override
	public void addObserver(SessionFactoryObserver observer) {
		this.wrappedObject.addObserver(observer);
		
	}
	@Override
	public CustomEntityDirtinessStrategy getCustomEntityDirtinessStrategy() {
		return this.wrappedObject.getCustomEntityDirtinessStrategy();
	}
	@Override
	public CurrentTenantIdentifierResolver getCurrentTenantIdentifierResolver() {
		return this.wrappedObject.getCurrentTenantIdentifierResolver();
	}
	@Override
	public org.hibernate.engine.spi.SessionFactoryImplementor.DeserializationResolver getDeserializationResolver() {
		return this.wrappedObject.getDeserializationResolver();
	}
	@Override
	public JdbcServices getJdbcServices() {
		return this.wrappedObject.getJdbcServices();
	}
	@Override
	public Settings getSettings() {
		return this.wrappedObject.getSettings();
	}
	@Override
	public MetamodelImplementor getMetamodel() {
		return this.wrappedObject.getMetamodel();
	}
	@Override
	public RootGraphImplementor<?> findEntityGraphByName(String name) {
		return this.wrappedObject.findEntityGraphByName(name);
	}
	@Override
	public <T> List<RootGraphImplementor<? super T>> findEntityGraphsByJavaType(Class<T> entityClass) {
		return this.wrappedObject.findEntityGraphsByJavaType(entityClass);
	}
	@Override
	public FastSessionServices getFastSessionServices() {
		return this.wrappedObject.getFastSessionServices();
	}



	/**
	 * spring接口
	 */
	@Override
	public Object getWrappedObject() {
		// Spring unwraps resources that implement InfrastructureProxy through this method when it
		// binds and looks up transaction resources. Returning the proxy itself, not the inner
		// factory, keeps that key the same across rebuilds, so sessions bound to a transaction can
		// still be found after the inner factory is replaced.
		return this;
	}

	public Object getSessionFactoryImplementor() {
		// Exposes the current inner factory, typed as Object, for callers that need it instead of
		// the proxy. The value can change after any rebuild.
		return this.wrappedObject;
	}
}
