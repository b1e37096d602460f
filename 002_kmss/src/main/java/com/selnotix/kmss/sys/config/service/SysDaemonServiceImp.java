/*
 * Makes sure the SysDaemon table holds a row: init reads all rows through a query locked on
 * sys_daemon and adds a new SysDaemon when none is found.
 */
package com.selnotix.kmss.sys.config.service;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.model.SysDaemon;

import java.util.List;

import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 系统守护进程控制类
 */
public class SysDaemonServiceImp extends BaseServiceImp implements
		ISysDaemonService {

	public void init() throws Exception {
		String hql = "from SysDaemon sd";

		Query query = getBaseDao().getHibernateSession().createQuery(hql);
        try {
            getBaseDao().setLock("sys_daemon", "sd", query);
        } catch (Exception e) {
            // A failed lock request is only printed, so the query below still runs without the
            // lock.
            e.printStackTrace();
        }
        List<?> list = query.list();
		if (list.size() == 0) {
			add(new SysDaemon());
		}
	}

	public HibernateTemplate getHibernateTemplate() {
		return getBaseDao().getHibernateTemplate();
	}
}
