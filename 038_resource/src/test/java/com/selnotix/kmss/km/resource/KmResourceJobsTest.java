package com.selnotix.kmss.km.resource;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The resource jobs as the administrator: two resources of a category, a meeting item, the choice of resources. */
public class KmResourceJobsTest {

	static final String I = "/km/resource/km_resource_info/kmResourceInfo.do",
			T = "/km/resource/km_resource_meeting_item/kmResourceMeetingItem.do", OK = "操作成功";

	@Test
	public void keepsResources() throws Exception {
		String run = "res" + System.nanoTime();
		KmssServer.start();
		SysCategoryMain cate = new SysCategoryMain();
		cate.setFdName(run);
		cate.setFdModelName("com.selnotix.kmss.km.resource.model.KmResourceInfo");
		service("sysCategoryMainService").add(cate);
		assertTrue(go(I, "method", "add", "parentId", cate.getFdId()).contains("value=\"" + run + "\""));
		for (String n : new String[] { "1", "2" }) {
			String save = go(I, "method", "save", "fdName", run + n, "docCategoryId", cate.getFdId(), "fdOrder", n,
					"docStatus", "1", "fdMeetingResource", "0", "fdResourceNo", run + n, "fdTelephoNumber", "555" + n);
			assertTrue(save, save.contains(OK));
		}
		String list = go(I, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(run + "1") && list.contains(run + "2"));
		IBaseModel one = (IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + run + "1'", null);
		String view = go(I, "method", "view", "fdId", one.getFdId());
		assertTrue(view, view.contains("<span id=\"fdTelephoNumber\">5551</span>") && view.contains(run));
		assertTrue(go(I, "method", "view", "fdId", run).contains("记录不存在或已被删除"));
		assertTrue(go(T, "method", "save", "fdName", run + "item", "fdCategory", "1").contains(OK));
		assertTrue(go(T, "method", "list", "rowsize", "1000").contains(run + "item"));
		String select = go("/km/resource/km_resource_sel_resource/kmResourceSelResource.do", "method", "listResource", "docCategoryId", cate.getFdId(), "fdIsConflict", "false",
				"rowsize", "1000");
		assertTrue(select, select.contains(run + "2"));
		assertTrue(go(I, "method", "edit", "fdId", one.getFdId()).contains("value=\"" + run + "1\""));
		assertTrue(KmssServer.page("admin", I, "method", "listSelect").status == 200);
		assertTrue(go("/km/resource/km_resource_sel_resource/kmResourceSelResource.do", "method", "showResource", "resourceType",
				"holdPlace", "fdHoldDate", "2030-01-02", "fdHoldTime", "09:00", "fdFinishDate", "2030-01-02", "fdFinishTime", "10:00")
				.contains("<span id=\"fdStartDate\">2030-01-02</span>"));
		assertTrue(go(I, "method", "save", "fdName", run + "3", "docCategoryId", cate.getFdId(), "fdOrder", "3", "docStatus", "0",
				"fdMeetingResource", "0", "fdResourceNo", run + "3").contains(OK));
		String three = ((IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + run + "3'", null)).getFdId();
		String refused = KmssServer.pageGet("admin", I, "method", "delete", "fdId", three).body;
		assertTrue(refused, refused.contains("此资源已被使用，不能被删除"));
		assertTrue(KmssServer.pageGet("admin", I, "method", "delete", "fdId", one.getFdId()).body.contains(OK));
		assertTrue(go(I, "method", "view", "fdId", one.getFdId()).contains("记录不存在或已被删除"));
		String two = ((IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + run + "2'", null)).getFdId();
		assertTrue(go(I, "method", "deleteall", "List_Selected", two).contains(OK));
		assertTrue(service("kmResourceInfoService").findFirstOne("fdName = '" + run + "2'", null) == null);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
