/*
 * Implements AccessManager by forwarding every query, load, write and session call unchanged to a
 * single DBManager, adding no logic of its own. setManager must run before any other method,
 * because each one dereferences the stored manager. Results, paging and exceptions are whatever
 * DBManager produces.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.Page;
import com.selnotix.kmss.sys.lbpm.engine.persistence.dao.DBManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库访问访问接口
 * 
 */
public class DBAccessManager implements AccessManager {
	
	/**
	 * Null until setManager is called, so any call made before that throws a NullPointerException.
	 */
	private DBManager dbManger ;

	public void setManager(DBManager dbManger) {
		this.dbManger = dbManger;
	}

	@Override
	public <T extends IBaseModel> List<T> find(String dbql, Object... values) {
		// values is handed on as the same array, so the argument list reaches DBManager exactly as
		// the caller passed it.
		return dbManger.find(dbql, values);
	}

	@Override
	public <T extends IBaseModel> Iterator<T> findIterator(String dbql, Object... values) {
		return dbManger.findIterator(dbql, values);
	}
	
	@Override
	public <T extends IBaseModel> List<T> find(String dbql, Map<String, ?> values) {
		return dbManger.find(dbql, values);
	}

	@Override
	public <T extends IBaseModel> Iterator<T> findIterator(String dbql, Map<String, ?> values) {
		return dbManger.findIterator(dbql, values);
	}
	
	@Override
	public <T> List<T> findValue(String dbql, Object... values) {
		return dbManger.findValue(dbql, values);
	}

	@Override
	public <T> List<T> findValue(String dbql, Map<String, ?> values) {
		return dbManger.findValue(dbql, values);
	}

	@Override
	public <T extends IBaseModel> T findFirst(String dbql, Object... values) {
		return dbManger.findFirst(dbql, values);
	}

	@Override
	public <T extends IBaseModel> T findFirst(String dbql, Map<String, ?> values) {
		return dbManger.findFirst(dbql, values);
	}

	@Override
	public <T extends IBaseModel> T get(Class<T> entityClass, String fdId) {
		return dbManger.get(entityClass, fdId);
	}

	@Override
	public <T extends IBaseModel> T get(Class<T> entityClass, String fdId, boolean noLazy) {
		// noLazy is passed straight through, and its effect is decided by DBManager.
		return dbManger.get(entityClass, fdId, noLazy);
	}

	@Override
	public void save(IBaseModel model) {
		dbManger.save(model);
	}

	@Override
	public void update(IBaseModel model) {
		dbManger.update(model);
	}

	@Override
	public void delete(IBaseModel model) {
		dbManger.delete(model);
	}

	@Override
	public <T extends IBaseModel> void delete(Class<T> entityClass, String fdId) {
		dbManger.delete(entityClass, fdId);
	}

	@Override
	public int findCount(String hql, Object... values) {
		return dbManger.findCount(hql, values);
	}

	@Override
	public int findCount(String hql, Map<String, ?> values) {
		return dbManger.findCount(hql, values);
	}

	@Override
	public int execute(String qname, Object... values) {
		// qname is forwarded unchanged, and the int result is DBManager's own return value.
		return dbManger.execute(qname, values);
	}

	@Override
	public int execute(String qname, Map<String, ?> values) {
		return dbManger.execute(qname, values);
	}

	@Override
	public Page findPage(Page page, String hql, Object... values) {
		// The given page object is passed on, and the Page returned comes from DBManager.
		return dbManger.findPage(page,hql, values);
	}

	@Override
	public Page findPage(Page page, String hql, Map<String, ?> values) {
		return dbManger.findPage(page, hql, values);
	}

	@Override
	public void flush() {
		dbManger.flush();
	}
	
	/**
	 * Calls flush and then clear, in that order, so whatever flush writes goes out before clear
	 * runs; calling clear first would let it act before the pending work is flushed.
	 */
	@Override
	public void flushAndClear() {
		dbManger.flush();
		dbManger.clear();
		
	}

	@Override
	public void evict(IBaseModel baseModel) {
		// Only the given model is passed to DBManager.evict; other loaded models are not touched
		// by this call.
		dbManger.evict(baseModel);
	}

}
