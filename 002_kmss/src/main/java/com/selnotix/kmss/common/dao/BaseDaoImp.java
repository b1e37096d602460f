package com.selnotix.kmss.common.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.LockMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.hibernate.spi.HibernateTemplateWrapper;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

/**
 * Reads and writes the models of one class through the Hibernate session of the current
 * transaction. Spring sets sessionFactory and modelName (the model's class name), and may set
 * hqlBuilder; without it the bean "kmssAuthHQLBuilder" builds the queries when there is one, else
 * the blocks are joined with no permission filter. Every value reaches the query as a parameter.
 */
public class BaseDaoImp extends HibernateDaoSupport implements IBaseDao {

	/** ids per "in" list of findByPrimaryKeys */
	private static final int IN_SIZE = 500;

	protected String modelName;

	private IHQLBuilder hqlBuilder;

	@Override
	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setHqlBuilder(IHQLBuilder hqlBuilder) {
		this.hqlBuilder = hqlBuilder;
	}

	public IHQLBuilder getHqlBuilder() {
		if (hqlBuilder == null) {
			Object bean = null;
			if (SpringBeanUtil.getApplicationContext() != null
					&& SpringBeanUtil.getApplicationContext().containsBean("kmssAuthHQLBuilder")) {
				bean = SpringBeanUtil.getBean("kmssAuthHQLBuilder");
			}
			hqlBuilder = bean instanceof IHQLBuilder ? (IHQLBuilder) bean : new HQLCombiner();
		}
		return hqlBuilder;
	}

	/** the template of the DAO can also save or update many models at once (saveOrUpdateAll) */
	@Override
	protected HibernateTemplate createHibernateTemplate(SessionFactory sessionFactory) {
		return new HibernateTemplateWrapper(sessionFactory);
	}

	@Override
	public Session getHibernateSession() {
		return getSessionFactory().getCurrentSession();
	}

	@Override
	public Session getSession() {
		return getHibernateSession();
	}

	@Override
	public Session openSession() {
		return getSessionFactory().openSession();
	}

	@Override
	public void flushHibernateSession() {
		getHibernateSession().flush();
	}

	@Override
	public void clearHibernateSession() {
		getHibernateSession().clear();
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		modelObj.recalculateFields();
		getHibernateSession().save(modelObj);
		return modelObj.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		modelObj.recalculateFields();
		getHibernateSession().saveOrUpdate(modelObj);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		getHibernateSession().delete(modelObj);
	}

	@Override
	public void saveOrUpdateAll(Collection<?> models) throws Exception {
		if (models == null) {
			return;
		}
		Session session = getHibernateSession();
		for (Object model : models) {
			session.saveOrUpdate(model);
		}
	}

	@Override
	public IBaseModel findByPrimaryKey(String id) throws Exception {
		return findByPrimaryKey(id, null, true);
	}

	@Override
	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy)
			throws Exception {
		if (id == null || id.length() == 0) {
			return null;
		}
		String entityName = getEntityName(modelInfo);
		if (!getSessionFactory().unwrap(org.hibernate.engine.spi.SessionFactoryImplementor.class).getMetamodel().entityPersisters()
				.containsKey(entityName) && entityName.matches("[\\w.]+")) {
			// a class (a plain class name) that is not mapped itself, each of its kinds having its own table: the kinds are searched
			List<?> found = getHibernateSession().createQuery("from " + entityName + " where fdId = :id")
					.setParameter("id", id).list();
			return found.isEmpty() ? null : (IBaseModel) found.get(0);
		}
		if (noLazy) {
			return (IBaseModel) getHibernateSession().get(entityName, id);
		}
		return (IBaseModel) getHibernateSession().load(entityName, id);
	}

	private String getEntityName(Object modelInfo) {
		if (modelInfo == null) {
			return getModelName();
		}
		if (modelInfo instanceof Class) {
			return ((Class<?>) modelInfo).getName();
		}
		String name = modelInfo.toString();
		return name.length() == 0 ? getModelName() : name;
	}

	@Override
	public List findByPrimaryKeys(String[] ids) throws Exception {
		List<Object> rtn = new ArrayList<Object>();
		if (ids == null || ids.length == 0) {
			return rtn;
		}
		Map<String, Object> byId = new HashMap<String, Object>();
		List<String> idList = Arrays.asList(ids);
		for (int i = 0; i < idList.size(); i += IN_SIZE) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(getModelName());
			hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdId in (:kmss_ids)");
			hqlInfo.setParameter("kmss_ids",
					new ArrayList<String>(idList.subList(i, Math.min(i + IN_SIZE, idList.size()))));
			for (Object model : findList(hqlInfo)) {
				byId.put(((IBaseModel) model).getFdId(), model);
			}
		}
		for (String id : ids) {
			Object model = byId.get(id);
			if (model != null && !rtn.contains(model)) {
				rtn.add(model);
			}
		}
		return rtn;
	}

	@Override
	public List findList(HQLInfo hqlInfo) throws Exception {
		TimeCounter.logCurrentTime("Dao-findList", true, getClass());
		Query query = createHbmQuery(hqlInfo);
		if (hqlInfo.getRowSize() > 0) {
			query.setFirstResult((Math.max(hqlInfo.getPageNo(), 1) - 1) * hqlInfo.getRowSize());
			query.setMaxResults(hqlInfo.getRowSize());
		}
		List rtn = query.list();
		TimeCounter.logCurrentTime("Dao-findList", false, getClass());
		return rtn;
	}

	@Override
	public List findList(String whereBlock, String orderBy) throws Exception {
		return findValue(null, whereBlock, orderBy);
	}

	@Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		return findList(hqlInfo);
	}

	@Override
	public List findValue(String selectBlock, String whereBlock, String orderBy)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock(selectBlock);
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		return findList(hqlInfo);
	}

	@Override
	public Object findFirstOne(HQLInfo hqlInfo) throws Exception {
		Query query = createHbmQuery(hqlInfo);
		query.setMaxResults(1);
		List list = query.list();
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public Object findFirstOne(String whereBlock, String orderBy) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		return findFirstOne(hqlInfo);
	}

	/**
	 * One page of the query. With no permission check set, the full default check applies. The
	 * row size defaults to the configured one and is capped by the configured maximum. Without
	 * counting (getCount false or paging type "simple") one row more than the page is read to
	 * tell whether a next page exists.
	 */
	@Override
	public Page findPage(HQLInfo hqlInfo) throws Exception {
		if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
					SysAuthConstant.AllCheck.DEFAULT);
		}
		int rowSize = hqlInfo.getRowSize();
		if (rowSize <= 0) {
			rowSize = SysConfigParameters.getRowSize();
		}
		if (rowSize <= 0) {
			rowSize = Page.DEFAULT_ROWSIZE;
		}
		int maxRowSize = SysConfigParameters.getMaxRowSize();
		if (maxRowSize > 0 && rowSize > maxRowSize) {
			rowSize = maxRowSize;
		}
		int pageNo = Math.max(hqlInfo.getPageNo(), 1);
		Page page = new Page();
		page.setRowsize(rowSize);
		page.setPageno(pageNo);
		page.setOrderby(hqlInfo.getOrderBy());
		if (hqlInfo.isGetCount() && !"simple".equals(hqlInfo.getPagingType())) {
			TimeCounter.logCurrentTime("Dao-findPage-count", true, getClass());
			int total = countRows(hqlInfo);
			TimeCounter.logCurrentTime("Dao-findPage-count", false, getClass());
			page.setTotalrows(total);
			page.excecute();
			if (total > 0) {
				Query query = createHbmQuery(hqlInfo);
				query.setFirstResult(page.getStart());
				query.setMaxResults(page.getRowsize());
				page.setList(query.list());
			}
		} else {
			int start = (pageNo - 1) * rowSize;
			Query query = createHbmQuery(hqlInfo);
			query.setFirstResult(start);
			query.setMaxResults(rowSize + 1);
			List list = query.list();
			boolean hasNext = list.size() > rowSize;
			if (hasNext) {
				list = new ArrayList(list.subList(0, rowSize));
			}
			page.setTotalrows(start + list.size() + (hasNext ? 1 : 0));
			page.excecute();
			page.setList(list);
		}
		return page;
	}

	/** The number of rows of the query: of a where block that groups, the number of groups. */
	private int countRows(HQLInfo hqlInfo) throws Exception {
		HQLInfo countInfo = (HQLInfo) hqlInfo.clone();
		countInfo.setGettingCount(true);
		Query query = createHbmQuery(countInfo);
		String where = hqlInfo.getWhereBlock();
		if (where != null && where.toLowerCase().contains("group by")) {
			return query.list().size();
		}
		Object count = query.uniqueResult();
		return count == null ? 0 : ((Number) count).intValue();
	}

	@Override
	public Iterator findValueIterator(HQLInfo hqlInfo) throws Exception {
		return createHbmQuery(hqlInfo).iterate();
	}

	@Override
	public void findValueIterator(HQLInfo hqlInfo, boolean evict, IteratorCallBack callBack)
			throws Exception {
		Session session = getHibernateSession();
		ScrollableResults results = createHbmQuery(hqlInfo).scroll(ScrollMode.FORWARD_ONLY);
		try {
			while (results.next()) {
				Object[] row = results.get();
				Object value = row.length == 1 ? row[0] : row;
				callBack.exec(value);
				if (evict && value instanceof IBaseModel) {
					session.evict(value);
				}
			}
		} finally {
			results.close();
		}
	}

	@Override
	public boolean isExist(String modelName, String id) throws Exception {
		if (id == null || id.length() == 0) {
			return false;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(modelName == null ? getModelName() : modelName);
		hqlInfo.setGettingCount(true);
		hqlInfo.setWhereBlock(hqlInfo.getModelTable() + ".fdId = :kmss_id");
		hqlInfo.setParameter("kmss_id", id);
		Object count = createHbmQuery(hqlInfo).uniqueResult();
		return count != null && ((Number) count).intValue() > 0;
	}

	/**
	 * Locks the rows the query reads (the alias's) until the transaction ends; the dialect turns
	 * it into its own locking clause, so the table name is not needed.
	 */
	@Override
	public void setLock(String tableName, String alias, org.hibernate.Query query) {
		query.setLockMode(alias, LockMode.PESSIMISTIC_WRITE);
	}

	/**
	 * The Hibernate query of the HQLInfo, its parameters bound; the model name defaults to the
	 * DAO's.
	 */
	protected Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		if (hqlInfo.getModelName() == null || hqlInfo.getModelName().length() == 0) {
			hqlInfo.setModelName(getModelName());
		}
		HQLWrapper wrapper = getHqlBuilder().buildQueryHQL(withoutDeleted(hqlInfo));
		if (logger.isDebugEnabled()) {
			logger.debug("HQL: " + wrapper.getHql());
		}
		Query query = getHibernateSession().createQuery(wrapper.getHql());
		setParameters(query, wrapper.getParameterList());
		if (hqlInfo.isCacheable()) {
			query.setCacheable(true);
			if (hqlInfo.getCacheRegion() != null) {
				query.setCacheRegion(hqlInfo.getCacheRegion());
			}
			if (hqlInfo.getCacheMode() != null) {
				query.setCacheMode(hqlInfo.getCacheMode());
			}
		}
		return query;
	}

	/**
	 * The query without the models in the recycle bin (docDeleteFlag 1), unless it asks for them
	 * (docDeleteFlag 1 or the soft delete check YES) or reads from other blocks than its model.
	 */
	private HQLInfo withoutDeleted(HQLInfo hqlInfo) {
		if (Integer.valueOf(1).equals(hqlInfo.getDocDeleteFlag())
				|| SysAuthConstant.SoftDeleteCheck.YES.equals(
						hqlInfo.getCheckParam(SysAuthConstant.CheckType.SoftDeleteCheck))
				|| hqlInfo.getFromBlock() != null || !isRecycleModel(hqlInfo.getModelName())) {
			return hqlInfo;
		}
		HQLInfo info = (HQLInfo) hqlInfo.clone();
		String table = info.getModelTable();
		String notDeleted = "(" + table + ".docDeleteFlag is null or " + table
				+ ".docDeleteFlag = 0)";
		String where = info.getWhereBlock();
		info.setWhereBlock(where == null || where.trim().length() == 0 ? notDeleted
				: "(" + where + ") and " + notDeleted);
		return info;
	}

	private static final Map<String, Boolean> RECYCLE_MODELS = new ConcurrentHashMap<String, Boolean>();

	private static boolean isRecycleModel(String modelName) {
		if (modelName == null) {
			return false;
		}
		Boolean rtn = RECYCLE_MODELS.get(modelName);
		if (rtn == null) {
			try {
				rtn = ISysRecycleModel.class.isAssignableFrom(Class.forName(modelName, false,
						BaseDaoImp.class.getClassLoader()));
			} catch (ClassNotFoundException e) {
				rtn = Boolean.FALSE;
			}
			RECYCLE_MODELS.put(modelName, rtn);
		}
		return rtn;
	}

	/**
	 * Binds the parameters that the query names (marker parameters that only steer the building
	 * of the HQL are left out); a collection or array value binds as a list.
	 */
	public static void setParameters(Query query, List<HQLParameter> parameters) {
		if (parameters == null) {
			return;
		}
		Set<String> names = query.getParameterMetadata().getNamedParameterNames();
		for (HQLParameter parameter : parameters) {
			if (!names.contains(parameter.getName())) {
				continue;
			}
			Object value = parameter.getValue();
			if (value instanceof Collection) {
				if (parameter.getType() == null) {
					query.setParameterList(parameter.getName(), (Collection) value);
				} else {
					query.setParameterList(parameter.getName(), (Collection) value,
							parameter.getType());
				}
			} else if (value instanceof Object[]) {
				if (parameter.getType() == null) {
					query.setParameterList(parameter.getName(), (Object[]) value);
				} else {
					query.setParameterList(parameter.getName(), (Object[]) value,
							parameter.getType());
				}
			} else if (parameter.getType() == null) {
				query.setParameter(parameter.getName(), value);
			} else {
				query.setParameter(parameter.getName(), value, parameter.getType());
			}
		}
	}
}
