/*
 * Gives subclasses the entity DAO operations by passing each call to Spring's HibernateTemplate,
 * with the entity class read once from the subclass's type arguments. The cascade variants call
 * the same template method as their plain pairs. The session factory must be set on the
 * HibernateDaoSupport base before any method runs, since getHibernateTemplate depends on it.
 */
package com.selnotix.kmss.third.ftsearch.core.dao.impl.hibernate;

import com.selnotix.kmss.third.ftsearch.core.dao.GenericORMEntityDAO;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.hibernate.Hibernate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * The entity DAO over Hibernate: the entity class is the first type argument of the subclass, and
 * every operation goes through the HibernateTemplate of the session factory Spring sets.
 */
public abstract class GenericEntityDaoHibernateImpl<T, PK extends Serializable> extends
		HibernateDaoSupport implements GenericORMEntityDAO<T, PK> {

	private final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public GenericEntityDaoHibernateImpl() {
		// For class FooDao extends GenericEntityDaoHibernateImpl<Foo, String>, the first type
		// argument is Foo. A raw subclass leaves entityClass null, and get and load by id then
		// pass a null class.
		Type type = getClass().getGenericSuperclass();
		entityClass = type instanceof ParameterizedType ? (Class<T>) ((ParameterizedType) type)
				.getActualTypeArguments()[0] : null;
	}

	@Override
	public T get(PK id) {
		return getHibernateTemplate().get(entityClass, id);
	}

	/** The first stored entity equal to the example in its set properties, or null. */
	@Override
	public T get(T entity) {
		List<T> found = find(entity);
		// Only the first match counts, and null is returned when none is found.
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public T load(PK id) {
		// load may return an uninitialized proxy, so a missing row shows only when the proxy is
		// first used.
		return getHibernateTemplate().load(entityClass, id);
	}

	@Override
	public T insert(T entity) {
		getHibernateTemplate().save(entity);
		return entity;
	}

	@Override
	public void insertCascade(T entity) {
		getHibernateTemplate().save(entity);
	}

	@Override
	public void update(T entity) {
		getHibernateTemplate().update(entity);
	}

	@Override
	public void updateCascade(T entity) {
		getHibernateTemplate().update(entity);
	}

	@Override
	public void saveOrUpdate(T entity) {
		getHibernateTemplate().saveOrUpdate(entity);
	}

	@Override
	public void saveOrUpdateCascade(T entity) {
		getHibernateTemplate().saveOrUpdate(entity);
	}

	@Override
	public void delete(T entity) {
		getHibernateTemplate().delete(entity);
	}

	@Override
	public void deleteCascade(T entity) {
		getHibernateTemplate().delete(entity);
	}

	@Override
	public List<T> find(T example) {
		return getHibernateTemplate().findByExample(example);
	}

	@Override
	public void batchInsert(List<T> entitys) {
		// Each entity is saved by its own call, in list order; a null list throws
		// NullPointerException.
		for (T entity : entitys) {
			getHibernateTemplate().save(entity);
		}
	}

	@Override
	public void batchUpdate(List<T> entitys) {
		for (T entity : entitys) {
			getHibernateTemplate().update(entity);
		}
	}

	@Override
	public void batchDelete(List<T> entitys) {
		// Unlike the other batch methods, the whole list goes to deleteAll in one call.
		getHibernateTemplate().deleteAll(entitys);
	}

	@Override
	public void flush() {
		getHibernateTemplate().flush();
	}

	@Override
	public void initialize(Object proxy) {
		Hibernate.initialize(proxy);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T merge(Object entity) {
		return (T) getHibernateTemplate().merge(entity);
	}

	@Override
	public boolean contains(Object entity) {
		return getHibernateTemplate().contains(entity);
	}
}
