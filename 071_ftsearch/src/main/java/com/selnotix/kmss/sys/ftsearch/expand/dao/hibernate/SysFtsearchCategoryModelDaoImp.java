/*
 * Hibernate implementation of the category-model DAO. Most lookups query the database each call,
 * but findAllCategoryByKeys reads a static map keyed by category info key, which findAllCategory
 * rebuilds from the whole table whenever the last-load time stored in app config changes. The map
 * and the timestamp are shared by all instances and guarded by one lock.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.appconfig.dao.ISysAppConfigDao;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchCategoryModelDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.transaction.TransactionStatus;

public class SysFtsearchCategoryModelDaoImp extends BaseDaoImp implements
		ISysFtsearchCategoryModelDao {

	private ISysAppConfigDao sysAppConfigDao;
	
	/**
	 * SysFtsearchCategoryModel的本地Map缓存，以fdCategoryInfoKey为键
	 */
	private static Map<String,SysFtsearchCategoryModel> categoryInfomap = new HashMap();
	
	/**
	 * Config value the cache was built from; because it starts at "0", a stored value of "0" never
	 * triggers the first load.
	 */
	private static String lastLoadTime = "0";
	
	/**
	 * Guards both categoryInfomap and lastLoadTime, including reads, so no caller sees a
	 * half-rebuilt map.
	 */
	private static Object lastLoadLock = new Object();

	public ISysAppConfigDao getSysAppConfigDao() {
		if (sysAppConfigDao == null) {
			sysAppConfigDao = (ISysAppConfigDao) SpringBeanUtil
					.getBean("sysAppConfigDao");
		}
		return sysAppConfigDao;
	}

	/**
	 * Saves every item in one new transaction committed at the end; any exception rolls it back
	 * and is rethrown.
	 */
	@Override
	public boolean saveAll(
			List<SysFtsearchCategoryModel> sysFtsearchCategoryModelList)
			throws Exception {
		Session session = getSession();
		TransactionStatus status = null;
		try {
			status = TransactionUtils.beginNewTransaction();
			for (SysFtsearchCategoryModel sysFtsearchCategoryModel : sysFtsearchCategoryModelList) {
				session.save(sysFtsearchCategoryModel);
			}
			TransactionUtils.getTransactionManager().commit(status);
			return true;
		} catch (Exception e) {
			TransactionUtils.getTransactionManager().rollback(status);
			throw e;
		}
	}
  	@Override
	public SysFtsearchCategoryModel findFtsearchCategoryModelByModelName(
			String modelName,String parentId) throws Exception {
	    String hql ="from SysFtsearchCategoryModel s where s.fdModuleName = :moduleName and s.fdCategoryInfoKey = :categoryInfoKey";
		Session session = getSession();
		Query query = session.createQuery(hql).setParameter("moduleName", modelName).setParameter("categoryInfoKey", parentId);
		List list = query.list();
		if (list.size() > 0) {
			return (SysFtsearchCategoryModel) list.get(0);
		}
		return null;
	}
	
	/**
	 * Same filter as findFtsearchCategoryModelByModelName, parameters swapped; first match or
	 * null.
	 */
	@Override
	public SysFtsearchCategoryModel findFtsearchCategoryModelById(
			String parentId,String modelName) throws Exception {
		String hql ="from SysFtsearchCategoryModel s where s.fdCategoryInfoKey = :categoryInfoKey and s.fdModuleName = :modulName";
		Session session = getSession();
		Query query = session.createQuery(hql).setParameter("categoryInfoKey", parentId).setParameter("modulName", modelName);
		List list = query.list();
		if (list.size() > 0) {
			return (SysFtsearchCategoryModel) list.get(0);
		}
		return null;		
	}
	
	/**
	 * Native SQL delete of all rows; it bypasses the session and the static cache, which keeps old
	 * entries until the config timestamp changes.
	 */
	@Override
	public boolean truncate() throws Exception{
		Session session = getSession();
		Query query=session.createSQLQuery("delete from sys_ftsearch_category_model");
		query.executeUpdate();
		return true;
	}
	
	@Override
	public SysFtsearchCategoryModel findFtsearchCategoryModelByKey(String fdId)
			throws Exception {
		String hql ="from SysFtsearchCategoryModel s where s.fdId = :fdId";
		Session session = getSession();
		Query query = session.createQuery(hql).setParameter("fdId", fdId);
		List list = query.list();
		if (list.size() > 0) {
			return (SysFtsearchCategoryModel) list.get(0);
		}
		return null;
	}
	
	/**
	 * Matches fdId, not the category info key; null or empty input returns an empty list without
	 * building an empty IN clause.
	 */
	@Override
	public List<SysFtsearchCategoryModel> findFtsearchCategoryModelByKeys(List<String> ids) throws Exception{
		if(ids==null||ids.size()==0){
			return new ArrayList<SysFtsearchCategoryModel>();
		}
		String hql ="from SysFtsearchCategoryModel s where s.fdId in(:ids)";
		Session session = getSession();
		Query query = session.createQuery(hql);
		query.setParameterList("ids", ids);
		return query.list();
	}
	
	/**
	 * Matches category info keys against the cache, keeping keyList order, skipping misses and
	 * repeating repeats: keys [a, x, a] with only a cached give [A, A].
	 */
	@Override
	public List<SysFtsearchCategoryModel> findAllCategoryByKeys(List<String> keyList) throws Exception {
        if (keyList == null || keyList.size() == 0) {
            return new ArrayList<SysFtsearchCategoryModel>();
        }
        this.findAllCategory();
        List<SysFtsearchCategoryModel> list = new ArrayList<SysFtsearchCategoryModel>();
        synchronized (lastLoadLock) {
            for(String key : keyList){
            	SysFtsearchCategoryModel cm = categoryInfomap.get(key);
            	if(cm != null){
            		list.add(cm);
            	}
            }
        }
        return list;
    }

	/**
	 * Reloads only when config holds a non-null time that differs from lastLoadTime; with a null
	 * value the map is never filled.
	 */
	public void findAllCategory() throws Exception{

		Map<String, String> map = this.getSysAppConfigDao().findByKey(
				LAST_LOAD_TIME_KEY);
		String curLastLoadTime = map.get(LAST_LOAD_TIME_FIELD);
		synchronized (lastLoadLock) {
			// 配置中的加载时间变化后才重新加载缓存
			if(curLastLoadTime != null && !lastLoadTime.equals(curLastLoadTime)){
				// Rows sharing a category info key overwrite each other, so the last one returned
				// wins.
				categoryInfomap.clear();
				String qlString="from SysFtsearchCategoryModel";
				Session session = getSession();
				Query query = session.createQuery(qlString);
				List<SysFtsearchCategoryModel> list = query.list();
				if(list != null){
					for(SysFtsearchCategoryModel cm : list){
						categoryInfomap.put(cm.getFdCategoryInfoKey(), cm);
					}
				}
				// Set only after the refill, so a failed query leaves the old time and the next
				// call retries.
				lastLoadTime = curLastLoadTime;
			}
		}
	}
}
