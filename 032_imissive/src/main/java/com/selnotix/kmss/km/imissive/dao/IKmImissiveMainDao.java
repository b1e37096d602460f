/*
 * Extends IBaseDao with updateAttsKey, which takes a list of key strings and may throw
 * HibernateException.
 */
package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.ArrayList;

import org.hibernate.HibernateException;

public interface IKmImissiveMainDao extends IBaseDao {
	/**
	 * 根据传入的key更新附件
	 * @param fdKeys
	 * @throws Exception
	 */
	public void updateAttsKey(ArrayList<String> fdKeys) throws HibernateException, Exception;
}
