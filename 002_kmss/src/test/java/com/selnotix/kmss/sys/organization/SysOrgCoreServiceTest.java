package com.selnotix.kmss.sys.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.organization.dao.hibernate.SysOrgElementDaoImp;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.spring.SysOrgCoreServiceImp;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.support.TransactionTemplate;

import java.util.Arrays;
import java.util.UUID;

/**
 * Finds a person and his dept through ISysOrgCoreService on MariaDB (test.db.url, by default
 * the local database test), on a session factory built from the org mappings.
 */
public class SysOrgCoreServiceTest {

	private static SessionFactory sessionFactory;

	private static TransactionTemplate tx;

	private static SysOrgElementDaoImp dao;

	private static SysOrgCoreServiceImp coreService;

	@BeforeClass
	public static void setUp() {
		DriverManagerDataSource dataSource = new DriverManagerDataSource(
				System.getProperty("test.db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
				System.getProperty("test.db.user", "root"),
				System.getProperty("test.db.password", ""));
		LocalSessionFactoryBuilder builder = new LocalSessionFactoryBuilder(dataSource);
		for (String model : new String[] { "SysOrgElement", "SysOrgPerson",
				"SysOrgRoleConf", "SysOrganizationStaffingLevel", "SysOrgPersonPrivilege" }) {
			builder.addResource("com/selnotix/kmss/sys/organization/model/" + model
					+ ".hbm.xml");
		}
		builder.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect");
		builder.setProperty("hibernate.hbm2ddl.auto", "update");
		sessionFactory = builder.buildSessionFactory();
		tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
		dao = new SysOrgElementDaoImp();
		dao.setSessionFactory(sessionFactory);
		dao.setModelName(SysOrgElement.class.getName());
		coreService = new SysOrgCoreServiceImp();
		coreService.setSysOrgElementDao(dao);
	}

	@AfterClass
	public static void tearDown() {
		if (sessionFactory != null) {
			sessionFactory.close();
		}
	}

	@Test
	public void findsPersonAndHisDept() throws Exception {
		final String loginName = "t" + UUID.randomUUID().toString().substring(0, 8);
		final SysOrgDept dept = new SysOrgDept();
		dept.setFdName("Sales " + loginName);
		final SysOrgPerson person = new SysOrgPerson();
		person.setFdName("Person " + loginName);
		person.setFdLoginName(loginName);
		person.setFdParent(dept);
		run(() -> {
			dao.add(dept);
			dao.add(person);
		});
		try {
			run(() -> {
				SysOrgPerson found = coreService.findByLoginName(loginName.toUpperCase());
				assertNotNull(found);
				assertEquals(person.getFdId(), found.getFdId());
				SysOrgElement parent = coreService.format(found.getFdParent());
				assertTrue(parent instanceof SysOrgDept);
				assertEquals(dept.getFdId(), parent.getFdId());
				assertEquals("x" + dept.getFdId() + "x" + person.getFdId() + "x",
						found.getFdHierarchyId());
				assertEquals(Arrays.asList(person.getFdId()),
						coreService.expandToPersonIds(Arrays.asList(dept)));
				assertTrue(coreService.getOrgsUserAuthInfo(found).getAuthOrgIds()
						.contains(dept.getFdId()));
			});
		} finally {
			run(() -> {
				dao.delete(dao.findByPrimaryKey(person.getFdId()));
				dao.delete(dao.findByPrimaryKey(dept.getFdId()));
			});
		}
	}

	private interface Work {
		void run() throws Exception;
	}

	private static void run(Work work) {
		tx.execute(status -> {
			try {
				work.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return null;
		});
	}
}
