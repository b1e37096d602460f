package com.selnotix.kmss.common.dao;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Query;
import org.springframework.orm.hibernate5.HibernateTemplate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.sunbor.web.tag.Page;

/**
 * Reads and writes the models of one class (getModelName()) through Hibernate. The queries take
 * an HQLInfo, whose model name defaults to the DAO's.
 */
public interface IBaseDao {

	public String getModelName();

	/** Saves the new model and returns its id. */
	public String add(IBaseModel modelObj) throws Exception;

	public void update(IBaseModel modelObj) throws Exception;

	public void delete(IBaseModel modelObj) throws Exception;

	/** Saves or updates each model of the collection. */
	public void saveOrUpdateAll(Collection<?> models) throws Exception;

	/** The model of the id, null when there is none. */
	public IBaseModel findByPrimaryKey(String id) throws Exception;

	/**
	 * The model of the id. modelInfo names its class (a Class or a class name; null: the DAO's
	 * model). noLazy true reads it at once and gives null when there is none; false gives a lazy
	 * reference.
	 */
	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy)
			throws Exception;

	/** The models of the ids, in the order of the ids; ids with no model are left out. */
	public List findByPrimaryKeys(String[] ids) throws Exception;

	public List findList(HQLInfo hqlInfo) throws Exception;

	public List findList(String whereBlock, String orderBy) throws Exception;

	public List findValue(HQLInfo hqlInfo) throws Exception;

	public List findValue(String selectBlock, String whereBlock, String orderBy)
			throws Exception;

	/** The first row of the query, null when there is none. */
	public Object findFirstOne(HQLInfo hqlInfo) throws Exception;

	public Object findFirstOne(String whereBlock, String orderBy) throws Exception;

	public Page findPage(HQLInfo hqlInfo) throws Exception;

	/** The rows of the query, read as they are iterated. */
	public Iterator findValueIterator(HQLInfo hqlInfo) throws Exception;

	/**
	 * Reads the rows of the query one by one and hands each to the callback; with evict each
	 * model is dropped from the session after its callback.
	 */
	public void findValueIterator(HQLInfo hqlInfo, boolean evict, IteratorCallBack callBack)
			throws Exception;

	/** Whether a model of the class has the id. */
	public boolean isExist(String modelName, String id) throws Exception;

	/** The session of the current transaction. */
	public Session getHibernateSession();

	public Session getSession();

	/** A new session, which the caller closes. */
	public Session openSession();

	public HibernateTemplate getHibernateTemplate();

	public void flushHibernateSession();

	public void clearHibernateSession();

	/** Locks the rows the query reads until the transaction ends. */
	public void setLock(String tableName, String alias, Query query);
}
