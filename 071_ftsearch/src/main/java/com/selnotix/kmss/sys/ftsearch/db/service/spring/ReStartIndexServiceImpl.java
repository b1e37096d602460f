/*
 * Removes stored full-text search configuration rows from sys_app_config with native SQL run
 * inside a HibernateTemplate callback. The no-argument form deletes every row under the search
 * config key. The other form deletes only the rows whose fd_field is in a given list.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.db.service.IReStartIndexService;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.HibernateCallback;

public class ReStartIndexServiceImpl extends BaseServiceImp implements
		IReStartIndexService {

	private static final String DELETE_SEARCH_CONFIG =
			"delete from sys_app_config where fd_key = 'com.selnotix.kmss.sys.ftsearch.db.SearchConfig'";

	@Override
	public void deleteSearchConfig() throws Exception {
		getBaseDao().getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
				SQLQuery query = session.createSQLQuery(DELETE_SEARCH_CONFIG);
				return query.executeUpdate();
			}
		});
	}

	@Override
	public void deleteSearchConfig(String param) throws Exception {
		final String temp = param;
		getBaseDao().getHibernateTemplate().execute(new HibernateCallback() {
			@Override
			public Object doInHibernate(Session session) throws HibernateException {
				// 参数以逗号分隔且末尾多一个字符，去掉末尾后拆分
				String[] params = temp.substring(0, temp.length() - 1).split(",");
				// Example: param "title,content," gives ["title","content"]. An empty param makes
				// substring throw before any delete runs.
				String whereBlock = " and fd_field in (:fields)";
				SQLQuery query = session.createSQLQuery(
						DELETE_SEARCH_CONFIG + whereBlock);
				// Each array element is bound as one value of the IN list.
				query.setParameterList("fields", params);
				return query.executeUpdate();
			}
		});

	}

}
