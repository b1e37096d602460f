/*
 * Each doRun call prints Hibernate session counts to standard output and then sleeps 30 seconds.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.stat.Statistics;

public class HibernateStatThread extends AbstractThread {
	
	private KmssHibernateLocalSessionFactoryBean sessionFactory;
	
	public HibernateStatThread() {
		super("hibernate_stat_thread");
		// The leading "&" makes Spring return the factory bean itself, not the object it produces,
		// which is what exposes getHibernateSessionFactory.
		sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil.getBean("&sessionFactory");
	}

	@Override
	public void doRun() throws InterruptedException {
		Statistics statistics = sessionFactory.getHibernateSessionFactory().getStatistics();
		long open = statistics.getSessionOpenCount();
		long close = statistics.getSessionCloseCount();
		// Running sessions are opened minus closed: 120 opened and 115 closed prints 5.
		String info = new StringBuilder("session 打开：").append(open).append(", 关闭：").append(close).append(", 运行：").append(open - close).toString();
		System.out.println(info);
		Thread.sleep(30000);
	}

}
