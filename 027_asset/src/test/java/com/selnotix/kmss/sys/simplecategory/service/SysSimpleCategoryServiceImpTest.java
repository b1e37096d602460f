/*
 * Tests the tree data of the simple category service by replacing its query with an in-memory
 * filter. TreeService holds a list of TestCategory nodes. Its findList answers with the nodes
 * whose parent id matches the parentId parameter of the HQLInfo, or with the top-level nodes when
 * no such parameter is given. The test fills the list with two roots and two children of "1". It
 * then calls getDataList once without and once with parentId, and checks the text, value and
 * isShowCheckBox entries of the returned maps.
 */
package com.selnotix.kmss.sys.simplecategory.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 分类树：按parentId逐级取出的节点（text、value、isShowCheckBox）
 */
public class SysSimpleCategoryServiceImpTest {

	/**
	 * Subclass that only supplies getFormClass, returning null; the test uses it as the category
	 * model type.
	 */
	public static class TestCategory extends SysSimpleCategoryAuthTmpModel {
		@Override
		public Class getFormClass() {
			return null;
		}
	}

	/** 分类取自内存中的列表，按查询条件（顶级或parentId的下级）筛选 */
	static class TreeService extends SysSimpleCategoryServiceImp {
		/**
		 * Data that findList serves; the test adds every category here before it calls
		 * getDataList.
		 */
		final List<TestCategory> categories = new ArrayList<TestCategory>();

		@Override
		public String getModelName() {
			return TestCategory.class.getName();
		}

		@Override
		public List findList(HQLInfo hqlInfo) {
			// parentId stays null when the query carries no parameter named parentId.
			String parentId = null;
			for (HQLParameter parameter : hqlInfo.getParameterList()) {
				if ("parentId".equals(parameter.getName())) {
					parentId = (String) parameter.getValue();
				}
			}
			// Checks the query in both directions: without parentId the where block must end with
			// ".hbmParent is null", and with parentId it must not.
			assertEquals(parentId == null, hqlInfo.getWhereBlock().endsWith(".hbmParent is null"));
			List<TestCategory> found = new ArrayList<TestCategory>();
			for (TestCategory category : categories) {
				// Parent id of the stored category, null for a root.
				String id = category.getFdParent() == null ? null : category.getFdParent().getFdId();
				// With no parentId only roots match, otherwise children of that id; for example,
				// "1" matches "11" and "12" but neither root.
				if (parentId == null ? id == null : parentId.equals(id)) {
					found.add(category);
				}
			}
			return found;
		}

		/**
		 * Reports the current user as not a category admin.
		 */
		@Override
		protected boolean isCategoryAdmin() {
			return false;
		}
	}

	/**
	 * Builds a category with the given id and name; parent null makes it a root.
	 */
	private static TestCategory category(String id, String name, TestCategory parent) {
		TestCategory category = new TestCategory();
		category.setFdId(id);
		category.setFdName(name);
		category.setFdParent(parent);
		return category;
	}

	@Test
	public void buildsTheTreeLevelByLevel() throws Exception {
		TreeService service = new TreeService();
		TestCategory root = category("1", "Finance", null);
		service.categories.addAll(Arrays.asList(root, category("2", "Legal", null),
				category("11", "Tax", root), category("12", "Audit", root)));

		RequestContext top = new RequestContext();
		List<Map<String, Object>> roots = service.getDataList(top);
		// Finance and Legal are the two roots; the asserts expect the maps in the order findList
		// returned the categories.
		assertEquals(2, roots.size());
		assertEquals("Finance", roots.get(0).get("text"));
		assertEquals("1", roots.get(0).get("value"));
		// 没有可使用者限制的分类人人可选
		assertEquals(Boolean.TRUE, roots.get(0).get("isShowCheckBox"));

		RequestContext children = new RequestContext();
		// With parentId "1" findList gets that parameter and returns Tax ("11") and Audit ("12"),
		// so the second map has value "12".
		children.setParameter("parentId", "1");
		List<Map<String, Object>> level2 = service.getDataList(children);
		assertEquals(2, level2.size());
		assertEquals("Tax", level2.get(0).get("text"));
		assertEquals("12", level2.get(1).get("value"));
	}
}
