/*
 * Declares a persistence facade offering the same query, lookup, save, update, delete, paging and
 * session operations as DBManager, with each query method in two forms: positional varargs or a
 * map of named parameters. Callers see only these signatures, so any entity, list, count or Page
 * comes back through this contract.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface AccessManager {

	 @SuppressWarnings("unchecked")
	public <T extends IBaseModel> T get(final Class<T> entityClass, final String fdId);

	/**
	 * The noLazy flag lets a caller pick between an immediately loaded entity and a possibly lazy
	 * reference; the two-argument get leaves that choice to the implementation.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IBaseModel> T get(final Class<T> entityClass,
			final String fdId, boolean noLazy);

	public void save(final IBaseModel model);

	public void update(final IBaseModel model);

	public void delete(final IBaseModel model);

	@SuppressWarnings("unchecked")
	public <T extends IBaseModel> void delete(Class<T> entityClass, String fdId);

	public <T extends IBaseModel> List<T> find(final String hql,
			final Object... values);

	public <T extends IBaseModel> Iterator<T> findIterator(final String hql,
			final Object... values);

	public <T extends IBaseModel> List<T> find(final String hql,
			final Map<String, ?> values);

	public <T extends IBaseModel> Iterator<T> findIterator(final String hql,
			final Map<String, ?> values);

	/**
	 * The type parameter has no IBaseModel bound, so the results may be scalar columns or
	 * projections rather than entities.
	 */
	public <T> List<T> findValue(final String hql, final Object... values);

	public <T> List<T> findValue(final String hql, final Map<String, ?> values);

	public <T extends IBaseModel> T findFirst(final String hql,
			final Object... values);

	public <T extends IBaseModel> T findFirst(final String hql,
			final Map<String, ?> values);

	public int findCount(final String hql, final Object... values);

	public int findCount(final String hql, final Map<String, ?> values);

	/**
	 * Returns an int from running a data-changing statement instead of a result list.
	 */
	public int execute(final String hql, final Object... values);

	public int execute(final String hql, final Map<String, ?> values);

	public Page findPage(final Page page, final String hql,
			final Object... values);

	public Page findPage(final Page page, final String hql,
			final Map<String, ?> values);

	public void flush();

	/**
	 * Stands in for DBManager's separate clear; DBManager has no combined operation like this one.
	 */
	public void flushAndClear();

	public void evict(IBaseModel baseModel) ;

}
