package com.selnotix.kmss.sys.bookmark;

import static com.selnotix.kmss.test.KmssServer.dispatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The bookmark jobs as the administrator: categories, personal and public, and bookmarks. */
public class SysBookmarkJobsTest {

	private static final String D = "/sys/bookmark/", M = D + "sys_bookmark_main/sysBookmarkMain.do",
			P = D + "sys_bookmark_person_category/sysBookmarkPersonCategory.do", OK = "/resource/jsp/success.jsp",
			JSON = D + "resource/lui_source.jsp";

	@Test
	public void keepsCategories() throws Exception {
		for (String kind : new String[] { "Person", "Public" }) {
			String p = D + "sys_bookmark_" + kind.toLowerCase() + "_category/sysBookmark" + kind + "Category.do",
					jsp = D + "sys_bookmark_category/sysBookmarkCategory_", top = id(), id = id();
			assertEquals(OK, go(p, "save", "fdId", top, "fdName", "top"));
			assertEquals(jsp + "edit.jsp", go(p, "add", "parentId", top));
			assertEquals(OK, go(p, "save", "fdId", id, "fdName", kind, "fdParentId", top));
			assertEquals(jsp + "list.jsp", go(p, "list"));
			assertEquals(jsp + "view.jsp", go(p, "view", "fdId", id));
			assertEquals(jsp + "edit.jsp", go(p, "edit", "fdId", id));
			assertEquals(OK, go(p, "update", "fdId", id, "fdName", kind + "e", "fdParentId", top));
			assertEquals("x" + top + "x" + id + "x", ((SysBookmarkCategory) find("Category", id)).getFdHierarchyId());
			String tree = text(p, "tree", "type", kind.toLowerCase(), "parentId", top);
			assertTrue(tree, tree.contains(kind + "e"));
			if (kind.equals("Public")) {
				assertEquals("true", text(p, "hasSubCategory", "selects", top));
			}
			assertEquals(OK, go(p, "deleteall", "List_Selected", id, "List_Selected", top));
			assertNull(find("Category", top));
		}
	}

	@Test
	public void keepsBookmarks() throws Exception {
		String cate = id(), other = id(), id = id(), url = "/" + id, jsp = D + "sys_bookmark_main/sysBookmarkMain_";
		go(P, "save", "fdId", cate, "fdName", "c");
		go(P, "save", "fdId", other, "fdName", "o");
		assertEquals(jsp + "edit.jsp", go(M, "add", "cateid", cate));
		assertEquals(OK, go(M, "save", "fdId", id, "docSubject", "s", "fdUrl", url, "docCategoryId", cate));
		// the same link once in a category
		assertEquals(jsp + "edit.jsp", go(M, "save", "docSubject", "s", "fdUrl", url, "docCategoryId", cate));
		assertEquals(jsp + "list.jsp", go(M, "list", "cateid", cate));
		assertEquals(jsp + "view.jsp", go(M, "view", "fdId", id));
		assertEquals(jsp + "edit.jsp", go(M, "edit", "fdId", id));
		assertEquals(OK, go(M, "update", "fdId", id, "docSubject", "e", "fdUrl", url, "docCategoryId", cate));
		assertEquals("e", ((SysBookmarkMain) find("Main", id)).getDocSubject());
		assertTrue(text(M, "CheckBooked", "bookUrl", url, "fdCateId", cate).contains("true"));
		assertTrue(text(M, "CheckBookedInAllCate", "url", url).contains("true"));
		assertEquals(JSON, go(M, "isBooked", "url", url));
		assertEquals(JSON, go(M, "portlet", "parentId", cate));
		assertEquals(JSON, go(M, "count", "fdModelName", SysBookmarkCategory.class.getName()));
		assertEquals(OK, go(M, "setCategory", "List_Selected", id, "docCategoryId", other));
		assertEquals(other, ((SysBookmarkMain) find("Main", id)).getDocCategory().getFdId());
		assertEquals(jsp + "editAll.jsp", go(M, "editAll"));
		assertTrue(text(M, "deleteBookmarkByUrl", "url", url).contains("true"));
		assertNull(find("Main", id));
	}

	@Test
	public void organizesBookmarks() throws Exception {
		String cate = id(), id = id();
		go(P, "save", "fdId", cate, "fdName", "c");
		assertEquals(JSON, go(M, "updateCatogory", "categoryId", cate, "categoryName", "r"));
		assertEquals(JSON, go(M, "updateCatogory", "categoryName", "n"));
		assertEquals("r", ((SysBookmarkCategory) find("Category", cate)).getFdName());
		go(M, "save", "fdId", id, "docSubject", "s", "fdUrl", "/" + id);
		assertEquals(JSON, go(M, "updateBookmark", "bookmarkId", id, "bookmarkName", "u", "bookmarkUrl",
				"/" + id, "parentId", cate));
		assertEquals(cate, ((SysBookmarkMain) find("Main", id)).getDocCategory().getFdId());
		assertEquals(JSON, go(M, "deleteBookmark", "fdId", id));
		assertNull(find("Main", id));
		assertEquals(JSON, go(M, "deleteCategory", "categoryId", cate));
		assertNull(find("Category", cate));
	}

	private static String id() {
		return IDGenerator.generateID();
	}

	private static Object find(String model, String id) throws Exception {
		return ((IBaseService) SpringBeanUtil.getBean("sysBookmark" + model + "Service")).findByPrimaryKey(id, null, true);
	}

	/** the page the action method forwards to */
	private static String go(String path, String method, String... nameValues) throws Exception {
		return call(path, method, nameValues).getForwardedUrl();
	}

	private static String text(String path, String method, String... nameValues) throws Exception {
		return call(path, method, nameValues).getContentAsString();
	}

	private static MockHttpServletResponse call(String path, String method, String... nameValues) throws Exception {
		String[] all = Arrays.copyOf(new String[] { "method", method }, nameValues.length + 2);
		System.arraycopy(nameValues, 0, all, 2, nameValues.length);
		return dispatch("admin", path, all);
	}
}
