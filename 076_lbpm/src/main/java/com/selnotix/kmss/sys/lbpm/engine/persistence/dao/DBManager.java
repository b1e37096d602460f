/*
 * Declares the data-access contract for the engine's persistence layer: HQL queries bound by
 * positional varargs or by a name-to-value map, returning lists, iterators, single results, scalar
 * values, counts or a filled Page. It also covers entity lookup by class and id, save, update and
 * delete, and session control through flush, clear and evict.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.dao;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.Page;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface DBManager {

	public <T extends IBaseModel> List<T> find(String hql, Object... values);

	public <T extends IBaseModel> Iterator<T> findIterator(String hql,
			Object... values);

	public int findCount(String hql, Object... values);

	public <T extends IBaseModel> List<T> find(String hql, Map<String, ?> values);

	public <T extends IBaseModel> Iterator<T> findIterator(String hql,
			Map<String, ?> values);

	public int findCount(String hql, Map<String, ?> values);

	@SuppressWarnings("unchecked")
	public <T extends IBaseModel> T findFirst(String hql, Object... values);

	@SuppressWarnings("unchecked")
	public <T extends IBaseModel> T findFirst(String hql, Map<String, ?> values);

	/**
	 * Unlike find, T has no bound here, which allows scalar or projected rows.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findValue(String hql, Object... values);

	@SuppressWarnings("unchecked")
	public <T> List<T> findValue(String hql, Map<String, ?> values);

	/**
	 * In HDBManager, noLazy set to true goes through Session.get and false goes through
	 * Session.load.
	 */
	public <T extends IBaseModel> T get(Class<T> entityClass, String fdId,
			boolean noLazy);

	public <T extends IBaseModel> T get(Class<T> entityClass, String fdId);

	public void save(final IBaseModel model);

	public void update(final IBaseModel model);

	public void delete(final IBaseModel model);

	@SuppressWarnings("unchecked")
	public <T extends IBaseModel> void delete(Class<T> entityClass, String fdId);

	public int execute(String hql, Object... values);

	public int execute(String hql, Map<String, ?> values);

	public Page findPage(Page page, String hql, Object... values);

	public Page findPage(Page page, String hql, Map<String, ?> values);

	public void flush();

	/**
	 * Unlike AccessManager's flushAndClear, this does not flush first.
	 */
	public void clear();

	public void evict(IBaseModel baseModel);
}
