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
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
