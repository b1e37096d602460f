package com.selnotix.kmss.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import com.selnotix.kmss.test.OwnProgram;
import com.sunbor.web.tag.Page;

/**
 * BaseDaoImp against the MariaDB at 127.0.0.1:3306 (root, no password, database test): query
 * building from the HQLInfo blocks and parameters, paging, and add / find / delete. Each test
 * runs in a transaction that is rolled back. Its session factory is built in a JVM without the program, whose factory
 * any other one built beside it would replace (KmssSessionFactoryBuilderImpl).
 */
@Category(OwnProgram.class)
public class BaseDaoImpTest {

	private static SessionFactory sessionFactory;

	private BaseDaoImp dao;

	private Session session;

	@BeforeClass
	public static void buildSessionFactory() {
		sessionFactory = new Configuration()
				.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
				.setProperty("hibernate.connection.url", "jdbc:mariadb://127.0.0.1:3306/test")
				.setProperty("hibernate.connection.username", "root")
				.setProperty("hibernate.connection.password", "")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.MariaDB103Dialect")
				.setProperty("hibernate.hbm2ddl.auto", "create-drop")
				.setProperty("hibernate.current_session_context_class", "thread")
				.addResource("com/selnotix/kmss/common/dao/DaoTestItem.hbm.xml")
				.buildSessionFactory();
	}

	@AfterClass
	public static void closeSessionFactory() {
		sessionFactory.close();
	}

	@Before
	public void setUp() throws Exception {
		dao = new BaseDaoImp();
		dao.setSessionFactory(sessionFactory);
		dao.setModelName(DaoTestItem.class.getName());
		session = sessionFactory.getCurrentSession();
		session.beginTransaction();
		// five items: a..e with order 5..1; a, b and d in group x
		String[] names = { "a", "b", "c", "d", "e" };
		String[] groups = { "x", "x", "y", "x", "y" };
		for (int i = 0; i < names.length; i++) {
			dao.add(new DaoTestItem(names[i], groups[i], 5 - i));
		}
	}

	@After
	public void tearDown() {
		session.getTransaction().rollback();
	}

	private static List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			names.add(((DaoTestItem) item).getFdName());
		}
		return names;
	}

	@Test
	public void findListBuildsWhereOrderAndBindsParameters() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("daoTestItem.fdGroup = :group and daoTestItem.fdOrder > :min");
		hqlInfo.setParameter("group", "x");
		hqlInfo.setParameter("min", 1);
		hqlInfo.setOrderBy("daoTestItem.fdOrder");
		assertEquals(Arrays.asList("d", "b", "a"), names(dao.findList(hqlInfo)));

		// a value that would break the HQL if it were pasted in stays a plain value
		HQLInfo quoted = new HQLInfo();
		quoted.setWhereBlock("daoTestItem.fdName = :name");
		quoted.setParameter("name", "x' or '1'='1");
		assertTrue(dao.findList(quoted).isEmpty());
	}

	@Test
	public void findValueSelectsColumnsAndBindsListParameters() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("daoTestItem.fdName");
		hqlInfo.setWhereBlock("daoTestItem.fdName in (:names)");
		hqlInfo.setParameter("names", Arrays.asList("e", "c", "zz"));
		hqlInfo.setOrderBy("daoTestItem.fdName desc");
		assertEquals(Arrays.asList("e", "c"), dao.findValue(hqlInfo));

		// a row size limits a list to one page of it
		HQLInfo limited = new HQLInfo();
		limited.setOrderBy("daoTestItem.fdName");
		limited.setRowSize(2);
		limited.setPageNo(2);
		assertEquals(Arrays.asList("c", "d"), names(dao.findList(limited)));
	}

	@Test
	public void findPageCountsAndPages() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("daoTestItem.fdName");
		hqlInfo.setRowSize(2);
		hqlInfo.setPageNo(2);
		Page page = dao.findPage(hqlInfo);
		assertEquals(5, page.getTotalrows());
		assertEquals(3, page.getTotal());
		assertEquals(2, page.getPageno());
		assertEquals(2, page.getStart());
		assertEquals(Arrays.asList("c", "d"), names(page.getList()));
		assertTrue(page.isHasNextPage());

		// the last page holds the rest; a page number past it gives the last page
		hqlInfo.setPageNo(9);
		page = dao.findPage(hqlInfo);
		assertEquals(3, page.getPageno());
		assertEquals(Arrays.asList("e"), names(page.getList()));
		assertFalse(page.isHasNextPage());

		// with a where block the count follows it
		HQLInfo group = new HQLInfo();
		group.setWhereBlock("daoTestItem.fdGroup = :group");
		group.setParameter("group", "y");
		group.setRowSize(10);
		page = dao.findPage(group);
		assertEquals(2, page.getTotalrows());
		assertEquals(1, page.getTotal());

		// without counting, one row more tells whether a next page exists
		HQLInfo simple = new HQLInfo();
		simple.setOrderBy("daoTestItem.fdName");
		simple.setGetCount(false);
		simple.setRowSize(2);
		page = dao.findPage(simple);
		assertEquals(Arrays.asList("a", "b"), names(page.getList()));
		assertTrue(page.isHasNextPage());
		simple.setPageNo(3);
		page = dao.findPage(simple);
		assertEquals(Arrays.asList("e"), names(page.getList()));
		assertFalse(page.isHasNextPage());
	}

	@Test
	public void findPageCountsTheRowsOfADistinctSelect() throws Exception {
		// the five items hold two groups: the count is of the rows the list gives
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("distinct daoTestItem.fdGroup");
		hqlInfo.setOrderBy("daoTestItem.fdGroup");
		hqlInfo.setRowSize(10);
		Page page = dao.findPage(hqlInfo);
		assertEquals(Arrays.asList("x", "y"), page.getList());
		assertEquals(2, page.getTotalrows());
	}

	@Test
	public void addFindAndDelete() throws Exception {
		DaoTestItem item = new DaoTestItem("f", "z", 0);
		String id = dao.add(item);
		assertEquals(item.getFdId(), id);
		assertTrue(dao.isExist(null, id));

		DaoTestItem first = (DaoTestItem) dao.findFirstOne("daoTestItem.fdGroup = 'x'",
				"daoTestItem.fdOrder");
		List<?> byIds = dao.findByPrimaryKeys(new String[] { id, "no-such-id", first.getFdId() });
		assertEquals(Arrays.asList("f", "d"), names(byIds));

		item.setFdName("g");
		dao.update(item);
		dao.flushHibernateSession();
		dao.clearHibernateSession();
		assertEquals("g", ((DaoTestItem) dao.findByPrimaryKey(id)).getFdName());

		dao.delete(dao.findByPrimaryKey(id));
		assertNull(dao.findByPrimaryKey(id));
		assertFalse(dao.isExist(DaoTestItem.class.getName(), id));
	}
}
