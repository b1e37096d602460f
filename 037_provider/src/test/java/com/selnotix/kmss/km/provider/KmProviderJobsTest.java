package com.selnotix.kmss.km.provider;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The provider jobs as the administrator: a category with two providers, voided and restored, and the choice of valid ones. */
public class KmProviderJobsTest {

	static final String C = "/km/provider/km_provider_category/kmProviderCategory.do",
			M = "/km/provider/km_provider_main/kmProviderMain.do", S = "/km/provider/km_provider_main/kmProviderMainSelect.do",
			OK = "操作成功";

	@Test
	public void keepsProviders() throws Exception {
		String run = "prov" + System.nanoTime();
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(">" + run + "<"));
		String cate = find("kmProviderCategoryService", "kmProviderCategory.fdName = '" + run + "'").getFdId();
		assertTrue(go(M, "method", "add", "categoryId", cate).contains("name=\"docCategoryName\" value=\"" + run + "\""));
		for (String n : new String[] { "1", "2" }) {
			assertTrue(go(M, "method", "save", "fdName", run + n, "fdCode", run + n, "docCategoryId", cate, "fdIsvalidate",
					"true", "fdCreateDate", "2020-01-02").contains(OK));
		}
		String list = go(M, "method", "list", "rowsize", "1000", "categoryId", cate);
		assertTrue(list.contains(">" + run + "1<") && list.contains(">" + run + "2<"));
		String one = find("kmProviderMainService", "kmProviderMain.fdCode = '" + run + "1'").getFdId();
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"fdCreateDate\">2020-01-02</span>"));
		assertTrue(go(M, "method", "invalidateAll", "List_Selected", one).contains(OK));
		String valid = go(S, "method", "list", "rowsize", "1000", "categoryIds", cate);
		assertTrue(!valid.contains(">" + run + "1<") && valid.contains(">" + run + "2<"));
		assertTrue(go(M, "method", "validateAll", "List_Selected", one).contains(OK));
		assertTrue(go(S, "method", "list", "rowsize", "1000", "fdName", run).contains(">" + run + "1<"));
		assertTrue(KmssServer.pageGet("admin", M, "method", "validateAll", "List_Selected", one).body.contains("操作失败"));
	}

	/** the reader filter of design.xml: each person lists only the providers he may read, the administrator all */
	@Test
	public void listsOnlyWhatTheUserMayRead() throws Exception {
		String run = "provr" + System.nanoTime();
		KmssServer.start();
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		for (String n : new String[] { "1", "2" }) {
			SysOrgPerson person = new SysOrgPerson();
			person.setFdName(run + "p" + n);
			person.setFdLoginName(run + "p" + n);
			persons.add(person);
			assertTrue(go(M, "method", "save", "fdName", run + n, "fdCode", run + n, "fdIsvalidate", "true",
					"authReaderIds", person.getFdId()).contains(OK));
		}
		String all = go(M, "method", "list", "rowsize", "1000"),
				one = KmssServer.page(run + "p1", M, "method", "list", "rowsize", "1000").body,
				two = KmssServer.page(run + "p2", M, "method", "list", "rowsize", "1000").body;
		assertTrue(all.contains(">" + run + "1<") && all.contains(">" + run + "2<"));
		assertTrue(one, one.contains(">" + run + "1<") && !one.contains(">" + run + "2<"));
		assertTrue(two, !two.contains(">" + run + "1<") && two.contains(">" + run + "2<"));
	}

	static IBaseModel find(String service, String where) throws Exception {
		KmssServer.start();
		return (IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
