/*
 * Drives the bookmark actions end to end as "admin" through the test server and checks the
 * rendered pages. Each request is built by go, which puts "method" first and then the name-value
 * pairs. find then reads the stored model through the module's service, either to check a value or
 * to confirm removal by a null result. Ids come from IDGenerator, and names carry System.nanoTime,
 * so repeated runs do not collide.
 */
package com.selnotix.kmss.sys.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Arrays;

import org.junit.Test;

/** The bookmark jobs as the administrator: categories, personal and public, and bookmarks. */
public class SysBookmarkJobsTest {

	/**
	 * M is the bookmark action and P the personal category action. OK is the text the result page
	 * carries after a successful change.
	 */
	private static final String D = "/sys/bookmark/", M = D + "sys_bookmark_main/sysBookmarkMain.do",
			P = D + "sys_bookmark_person_category/sysBookmarkPersonCategory.do", OK = "操作成功";

	@Test
	public void keepsCategories() throws Exception {
		// The same steps run against both category actions. For example, "Person" builds
		// "/sys/bookmark/sys_bookmark_person_category/sysBookmarkPersonCategory.do".
		for (String kind : new String[] { "Person", "Public" }) {
			String p = D + "sys_bookmark_" + kind.toLowerCase() + "_category/sysBookmark" + kind + "Category.do",
					top = id(), id = id(), run = kind + System.nanoTime();
			assertTrue(go(p, "save", "fdId", top, "fdName", run + "top").contains(OK));
			assertTrue(go(p, "add", "parentId", top).contains(">" + run + "top</span>"));
			assertTrue(go(p, "save", "fdId", id, "fdName", run, "fdParentId", top).contains(OK));
			String list = go(p, "list", "rowsize", "1000");
			// run + "<" matches only the child's name ending at a tag, not run + "top".
			assertTrue(list.contains(run + "top") && list.contains(run + "<"));
			assertTrue(go(p, "view", "fdId", id).contains("<span id=\"fdParentName\">" + run + "top</span>"));
			assertTrue(go(p, "edit", "fdId", id).contains("value=\"" + run + "\""));
			assertTrue(go(p, "update", "fdId", id, "fdName", run + "e", "fdParentId", top).contains(OK));
			// The child's hierarchy id lists the top id, then its own, each wrapped in "x".
			assertEquals("x" + top + "x" + id + "x", ((SysBookmarkCategory) find("Category", id)).getFdHierarchyId());
			String tree = go(p, "tree", "type", kind.toLowerCase(), "parentId", top);
			assertTrue(tree, tree.contains(run + "e"));
			// Only the public action is asked whether the top has subcategories.
			if (kind.equals("Public")) {
				assertEquals("true", go(p, "hasSubCategory", "selects", top));
			}
			// Both ids are sent as repeated List_Selected values in one request.
			assertTrue(go(p, "deleteall", "List_Selected", id, "List_Selected", top).contains(OK));
			assertNull(find("Category", top));
		}
	}

	@Test
	public void keepsBookmarks() throws Exception {
		// url is "/" + id, so the link is unique. The second bookmark's URL is url + "t", so later
		// URL checks tell the two apart.
		String cate = id(), other = id(), id = id(), two = id(), url = "/" + id, run = "b" + System.nanoTime();
		go(P, "save", "fdId", cate, "fdName", run + "c");
		go(P, "save", "fdId", other, "fdName", "o");
		assertTrue(go(M, "add", "cateid", cate).contains("<span id=\"docCategoryName\">" + run + "c</span>"));
		assertTrue(go(M, "save", "fdId", id, "docSubject", run + "s", "fdUrl", url, "docCategoryId", cate).contains(OK));
		assertTrue(go(M, "save", "fdId", two, "docSubject", run + "t", "fdUrl", url + "t", "docCategoryId", cate)
				.contains(OK));
		// the same link once in a category
		assertTrue(go(M, "save", "docSubject", "s", "fdUrl", url, "docCategoryId", cate).contains("该链接已在此分类中收藏"));
		// Both saved bookmarks must show in the category list.
		String list = go(M, "list", "cateid", cate);
		assertTrue(list.contains(run + "s<") && list.contains(run + "t<"));
		assertTrue(go(M, "view", "fdId", id).contains("<h1 id=\"docSubject\">" + run + "s</h1>"));
		assertTrue(go(M, "edit", "fdId", id).contains("value=\"" + url + "\""));
		assertTrue(go(M, "update", "fdId", id, "docSubject", "e", "fdUrl", url, "docCategoryId", cate).contains(OK));
		assertEquals("e", ((SysBookmarkMain) find("Main", id)).getDocSubject());
		assertTrue(go(M, "CheckBooked", "bookUrl", url, "fdCateId", cate).contains("true"));
		assertTrue(go(M, "CheckBookedInAllCate", "url", url).contains("true"));
		assertTrue(go(M, "isBooked", "url", url).contains("true"));
		// The portlet for the category shows the second bookmark's link.
		assertTrue(go(M, "portlet", "parentId", cate).contains(url + "t"));
		// The count answer is checked only as a JSON object.
		assertTrue(go(M, "count", "fdModelName", SysBookmarkCategory.class.getName()).startsWith("{"));
		// Moves the bookmark into other, which the next line confirms.
		assertTrue(go(M, "setCategory", "List_Selected", id, "docCategoryId", other).contains(OK));
		assertEquals(other, ((SysBookmarkMain) find("Main", id)).getDocCategory().getFdId());
		assertTrue(go(M, "editAll").contains(run + "c"));
		// Deleting by url removes the first bookmark, whose fdUrl is exactly url.
		assertTrue(go(M, "deleteBookmarkByUrl", "url", url).contains("true"));
		assertNull(find("Main", id));
	}

	@Test
	public void organizesBookmarks() throws Exception {
		String cate = id(), id = id();
		go(P, "save", "fdId", cate, "fdName", "c");
		// updateCatogory, spelled as the action expects, renames cate to "r". The call without
		// categoryId is checked only for a JSON answer, and the rename must still read "r".
		assertTrue(go(M, "updateCatogory", "categoryId", cate, "categoryName", "r").startsWith("{"));
		assertTrue(go(M, "updateCatogory", "categoryName", "n").startsWith("{"));
		assertEquals("r", ((SysBookmarkCategory) find("Category", cate)).getFdName());
		// Saved without a category; updateBookmark then files it into cate.
		go(M, "save", "fdId", id, "docSubject", "s", "fdUrl", "/" + id);
		assertTrue(go(M, "updateBookmark", "bookmarkId", id, "bookmarkName", "u", "bookmarkUrl",
				"/" + id, "parentId", cate).startsWith("{"));
		assertEquals(cate, ((SysBookmarkMain) find("Main", id)).getDocCategory().getFdId());
		assertTrue(go(M, "deleteBookmark", "fdId", id).startsWith("{"));
		assertNull(find("Main", id));
		assertTrue(go(M, "deleteCategory", "categoryId", cate).startsWith("{"));
		assertNull(find("Category", cate));
	}

	private static String id() {
		return IDGenerator.generateID();
	}

	/**
	 * The service bean name is built from the model. For example, "Main" gives
	 * "sysBookmarkMainService".
	 */
	private static Object find(String model, String id) throws Exception {
		return ((IBaseService) SpringBeanUtil.getBean("sysBookmark" + model + "Service")).findByPrimaryKey(id, null, true);
	}

	/** the page the action method forwards to, as rendered */
	private static String go(String path, String method, String... nameValues) throws Exception {
		// copyOf pads {"method", method} with nulls to the full length, and arraycopy fills the
		// pairs in behind it. For example, go(M, "view", "fdId", x) sends {"method", "view",
		// "fdId", x}.
		String[] all = Arrays.copyOf(new String[] { "method", method }, nameValues.length + 2);
		System.arraycopy(nameValues, 0, all, 2, nameValues.length);
		return KmssServer.page("admin", path, all).body;
	}
}
