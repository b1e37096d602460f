/*
 * Implements DBManager on Hibernate, taking the current session from
 * HibernateWrapper.getSession(this) for every operation. Query methods go through createQuery,
 * which first checks whether the string names a registered named HQL or SQL query and otherwise
 * compiles it as HQL. It binds either positional values by array index or named values from a map.
 * Paging methods compute a total count before applying first and max results, then store the list
 * back into the same Page. Save and update recompute the model's fields before handing it to the
 * session.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.lbpm.engine.persistence.Page;
import com.selnotix.kmss.sys.lbpm.engine.persistence.dao.DBManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;
import org.springframework.util.Assert;

public class HDBManager extends HibernateDaoSupport implements DBManager {

	protected final Logger logger = LoggerFactory.getLogger(HDBManager.class);

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> List<T> find(final String hql,
			final Object... values) {
		return createQuery(hql, values).list();
	}

	/**
	 * Query.iterate selects identifiers first and initializes each entity as the iterator
	 * advances.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> Iterator<T> findIterator(final String hql,
			final Object... values) {
		return createQuery(hql, values).iterate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> List<T> find(final String hql,
			final Map<String, ?> values) {
		return createQuery(hql, values).list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> Iterator<T> findIterator(final String hql,
			final Map<String, ?> values) {
		return createQuery(hql, values).iterate();
	}
	
	/**
	 * Same as find but without the IBaseModel bound, so it fits projections such as scalar
	 * columns.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> findValue(final String hql, final Object... values) {
		return createQuery(hql, values).list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> findValue(final String hql, final Map<String, ?> values) {
		return createQuery(hql, values).list();
	}
	
	/**
	 * Returns the first element, or null when there are no rows; no max-results limit is set, so
	 * the query itself is not limited to one row.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> T findFirst(final String hql,
			final Object... values) {
		Iterator<T> iter = createQuery(hql, values).iterate();
		if (iter.hasNext()) {
			return iter.next();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> T findFirst(final String hql,
			final Map<String, ?> values) {
		Iterator<T> iter = createQuery(hql, values).iterate();
		if (iter.hasNext()) {
			return iter.next();
		}
		return null;
	}

	/**
	 * Fills the given Page in place and returns it. The total comes from countHqlResult when auto
	 * count is on; otherwise it comes from the Page's custom count HQL bound with these same
	 * values, so that HQL must accept the same parameters as the main query.
	 */
	@Override
	public Page findPage(final Page page, final String hql,
			final Object... values) {
		Assert.notNull(page, "page不能为空");

		Query q = createQuery(hql, values);

		if (page.isAutoCount()) {
			long totalCount = countHqlResult(hql, values);
			page.setTotalCount(totalCount);
		} else {
			long totalCount = findCount(page.getCustomCountHql(), values);
			page.setTotalCount(totalCount);
		}

		// 设置分页参数
		setPageParameter(q, page);
		// 获取结果集
		page.setResult(q.list());
		return page;
	}

	@Override
	public Page findPage(final Page page, final String hql,
			final Map<String, ?> values) {
		Assert.notNull(page, "page不能为空");

		Query q = createQuery(hql, values);

		if (page.isAutoCount()) {
			long totalCount = countHqlResult(hql, values);
			page.setTotalCount(totalCount);
		} else {
			long totalCount = this.findCount(page.getCustomCountHql(), values);
			page.setTotalCount(totalCount);
		}

		// 设置分页参数
		setPageParameter(q, page);
		// 获取结果集
		page.setResult(q.list());
		return page;
	}

	/**
	 * 设置分页参数到Query对象,辅助函数.
	 */
	protected Query setPageParameter(final Query q, final Page page) {
		// Hibernate的Query接口从0开始计算
		q.setFirstResult(page.getFirst() - 1);
		// Combined with the 1-based first index above, a Page with first 21 and size 10 gives
		// offset 20 and at most 10 rows, which are rows 21 to 30.
		q.setMaxResults(page.getPageSize());
		return q;
	}

	/**
	 * 通过自动生成的count语句计算查询结果总数.
	 */
	@SuppressWarnings("unchecked")
	protected long countHqlResult(final String hql, final Object... values) {
		// Builds the count query from the text. It keeps what follows the first case-sensitive
		// "from" and drops everything from "order by" on. For example, "select t from Doc t where
		// t.a=? order by t.b" becomes "select count(*) from  Doc t where t.a=? ".
		String fromHql = hql;

		// select子句与order by子句会影响count查询,进行简单的排除.
		fromHql = "from " + StringUtils.substringAfter(fromHql, "from");
		fromHql = StringUtils.substringBefore(fromHql, "order by");

		String countHql = "select count(*) " + fromHql;

		// Any failure, whether from parsing or from findCount, is rethrown unchecked with the
		// generated count HQL in the message; the int count widens to long.
		try {
			int count = findCount(countHql, values);
			return count;
		} catch (final Exception e) {
			throw new RuntimeException("hql can't be auto count, hql is:"
					+ countHql, e);
		}
	}

	@SuppressWarnings("unchecked")
	protected long countHqlResult(final String hql, final Map<String, ?> values) {
		String fromHql = hql;

		// select子句与order by子句会影响count查询,进行简单的排除.
		fromHql = "from " + StringUtils.substringAfter(fromHql, "from");
		fromHql = StringUtils.substringBefore(fromHql, "order by");

		String countHql = "select count(*) " + fromHql;

		try {
			int count = this.findCount(countHql, values);
			return count;
		} catch (final Exception e) {
			throw new RuntimeException("hql can't be auto count, hql is:"
					+ countHql, e);
		}
	}

	/**
	 * Defaults to lazy loading, so it may return a proxy without touching the database.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> T get(final Class<T> entityClass,
			final String fdId) {
		return get(entityClass, fdId, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> T get(final Class<T> entityClass, final String fdId,
			boolean noLazy) {
		Assert.notNull(fdId, "id不能为空");
		// Session.get queries at once and returns null for a missing id. Session.load may return
		// an uninitialized proxy, and a missing row then surfaces only when that proxy is first
		// accessed.
		if (noLazy){
			return HibernateWrapper.getSession(this).get(entityClass, fdId);
		}else{
			return HibernateWrapper.getSession(this).load(entityClass, fdId);
		}
	}

	@Override
	public void save(final IBaseModel model) {
		Assert.notNull(model, "model不能为空");
		// Runs recalculateFields before the session sees the model, so derived values are part of
		// what gets persisted.
		model.recalculateFields();
		HibernateWrapper.getSession(this).save(model);
	}

	@Override
	public void update(final IBaseModel model) {
		Assert.notNull(model, "model不能为空");
		model.recalculateFields();
		// saveOrUpdate also inserts a model that is not yet persistent, so update works for new
		// objects too.
		HibernateWrapper.getSession(this).saveOrUpdate(model);
	}

	@Override
	public void delete(final IBaseModel model) {
		Assert.notNull(model, "model不能为空");
		HibernateWrapper.getSession(this).delete(model);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IBaseModel> void delete(Class<T> entityClass, String fdId) {
		Assert.notNull(fdId, "id不能为空");
		// Loads eagerly with get; if no row has this id, get yields null and the assertion in
		// delete(IBaseModel) throws IllegalArgumentException.
		delete(get(entityClass, fdId, true));
	}

	// ~ NamedQuery处理 ====================

	protected Query createNamedQuery(final String name, final Object... values) {
		Assert.hasText(name, "name不能为空");
		Query query = HibernateWrapper.getSession(this).getNamedQuery(name);
		// Binds positional values by array index starting at 0; a null varargs array leaves the
		// query unbound.
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
			return query;
		} else {
			return query;
		}
	}

	protected Query createNamedQuery(final String name,
			final Map<String, ?> values) {
		Assert.hasText(name, "name不能为空");
		Query query = HibernateWrapper.getSession(this).getNamedQuery(name);
		// setProperties binds each map entry to the named parameter with the same key.
		if (values != null) {
			// 按参数名字设置
			query.setProperties(values);
		}
		return query;
	}

	/**
	 * Looks the string up among the session factory's named HQL and named native SQL queries; if
	 * the factory is not a SessionFactoryImplementor, every string is treated as plain HQL.
	 */
	private boolean isNamedQuery(String queryString) {
		if (HibernateWrapper.getSession(this)
				.getSessionFactory() instanceof SessionFactoryImplementor) {
			SessionFactoryImplementor sfr = (SessionFactoryImplementor) HibernateWrapper.getSession(this)
					.getSessionFactory();
			if (sfr.getNamedQuery(queryString) != null
					|| sfr.getNamedSQLQuery(queryString) != null) {
				return true;
			}
		}
		return false;
	}

	public Query createQuery(final String queryString, final Object... values) {
		// The name lookup runs before the text check, so a string equal to a registered query name
		// runs that named query instead of being parsed as HQL.
		if (isNamedQuery(queryString)) {
			return createNamedQuery(queryString, values);
		}
		Assert.hasText(queryString, "queryString不能为空");
		Query query = HibernateWrapper.getSession(this).createQuery(queryString);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
			return query;
		} else {
			return query;
		}
	}

	public Query createQuery(final String queryString, final Map<String, ?> values) {
		if (isNamedQuery(queryString)) {
			return createNamedQuery(queryString, values);
		}
		Assert.hasText(queryString, "queryString不能为空");
		Query query = HibernateWrapper.getSession(this).createQuery(queryString);

		if (values != null) {
			query.setProperties(values);
		}
		return query;
	}

	/**
	 * Reads the first column of the first row as a Long, which is what count(*) yields in HQL. An
	 * empty result gives 0, and intValue keeps only the low 32 bits, so counts above
	 * Integer.MAX_VALUE do not survive.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public int findCount(final String queryString, final Object... values) {
		List<Object> list = createQuery(queryString, values).list();

		if (!list.isEmpty()) {
			return ((Long) list.get(0)).intValue();
		} else {
			return 0;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public int findCount(final String queryString, final Map<String, ?> values) {
		List<Object> list = createQuery(queryString, values).list();

		if (!list.isEmpty()) {
			return ((Long) list.get(0)).intValue();
		} else {
			return 0;
		}
	}

	/**
	 * The string may be bulk-update or delete HQL, or a named query; executeUpdate returns the
	 * number of affected rows.
	 */
	@Override
	public int execute(final String qname, final Object... values) {
		return createQuery(qname, values).executeUpdate();
	}

	@Override
	public int execute(final String qname, final Map<String, ?> values) {
		return createQuery(qname, values).executeUpdate();
	}
	
	/**
	 *  flush the current Hibernate session
	 */
	@Override
	public void flush(){
		// Pushes pending inserts, updates and deletes to the database without ending the
		// transaction.
		HibernateWrapper.getSession(this).flush();
	}
	
	/**
	 * 立即清理缓存
	 */
	@Override
	public void clear(){
		// Detaches every entity the session holds and discards changes not yet flushed; call flush
		// first to keep them.
		HibernateWrapper.getSession(this).clear();
	}
	
	@Override
	public void evict(IBaseModel baseModel) {
		// Detaches only this model, so later changes to it are no longer tracked or written.
		HibernateWrapper.getSession(this).evict(baseModel);
	}

	
}
