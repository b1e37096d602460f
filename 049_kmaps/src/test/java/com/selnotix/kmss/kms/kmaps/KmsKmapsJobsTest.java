/*
 * Drives the maps module through its web actions as the admin user and checks the pages that come
 * back. The first test creates a category tree, reads it back through view, edit, list and the
 * portlet JSON, then hands it to a shared edit-and-delete check. The second test uploads and
 * downloads editor files and saves attachments against a map id. It then adds a template and a map
 * through their services and exports both as zip packs. Each run tags its names with the current
 * nanosecond time, so repeated runs do not clash.
 */
package com.selnotix.kmss.kms.kmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

/** The knowledge maps' jobs as the administrator: categories, the editor's files, map packs. */
public class KmsKmapsJobsTest {

	static final String K = "/kms/kmaps/", OK = "操作成功";

	@Test
	public void categories() throws Exception {
		// The parent gets a generated id up front, so the two children can point at it through
		// fdParentId when they are saved.
		String run = "kk" + System.nanoTime(), c = K + "kms_kmaps_category/kmsKmapsCategory.do", parent = IDGenerator.generateID();
		assertTrue(go(c, "method", "save", "fdId", parent, "fdName", run, "fdOrder", "1").contains(OK));
		assertTrue(go(c, "method", "save", "fdName", run + "a", "fdOrder", "2", "fdParentId", parent).contains(OK));
		assertTrue(go(c, "method", "save", "fdName", run + "b", "fdOrder", "1", "fdParentId", parent).contains(OK));
		assertTrue(go(c, "method", "view", "fdId", parent).contains("<span id=\"fdName\">" + run + "</span>"));
		assertTrue(go(c, "method", "edit", "fdId", parent).contains("name=\"fdName\" value=\"" + run + "\""));
		String list = go(c, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run + "a") && list.contains(run + "b"));
		// Uses the run tag as fdId, which is not a generated id, so the view must answer with the
		// failure message.
		assertTrue(go(c, "method", "view", "fdId", run).contains("操作失败"));
		String portlet = go(K + "kms_kmaps_category/kmsKmapsCategoryPortlet.do", "method", "portlet", "categoryId", parent);
		// The child saved with fdOrder 1 must come before the one saved with fdOrder 2 in the
		// portlet output, even though it was saved second.
		assertTrue(portlet.indexOf("\"text\":\"" + run + "b\"") < portlet.indexOf("\"text\":\"" + run + "a\""));
		assertTrue(portlet.contains("\"href\":\"/kms/kmaps/?categoryId="));
		String leaf = IDGenerator.generateID();
		assertTrue(go(c, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(c, "method", "save", "fdId", leaf, "fdName", run + "c", "fdOrder", "3").contains(OK));
		// Hands the category URL, the parent and leaf ids, the name field and a new name to the
		// shared check in the common jobs test.
		com.selnotix.kmss.kms.common.KmsCommonJobsTest.editsAndDeletes(c, parent, leaf, "fdName", run + "n");
	}

	@Test
	public void editorFilesAndPacks() throws Exception {
		String att = K + "kms_kmaps_att_main/kmsKmapsAttMain.do", run = "km" + System.nanoTime();
		// Uploading answers with a download URL for the stored content as its body; one upload
		// keys the content by templateId and the other by fdModelId.
		String one = KmssServer.pageJson("admin", att + "?method=uploading&templateId=" + IDGenerator.generateID(), run + "1").body;
		String two = KmssServer.pageJson("admin", att + "?method=uploading&fdModelId=" + IDGenerator.generateID(), run + "2").body;
		assertTrue(one.startsWith(att + "?method=download&fdModelId="));
		assertEquals(run + "1", KmssServer.pageGet("admin", one).body);
		assertEquals(run + "2", KmssServer.pageGet("admin", two).body);
		// A download for an id with nothing stored answers with an empty body.
		assertEquals("", KmssServer.pageGet("admin", att, "method", "download", "fdModelId", run).body);
		String map = IDGenerator.generateID();
		// Saves two contents in turn under the same map id. Each time, the first attachment found
		// for that id must download as the content just saved, for example run + "4" on the second
		// pass.
		for (String n : new String[] { "3", "4" }) {
			KmssServer.pageJson("admin", att + "?method=saveAtt&fdModelId=" + map, run + n);
			String file = ((com.selnotix.kmss.common.model.IBaseModel) ((IBaseService) SpringBeanUtil
					.getBean("sysAttMainService")).findFirstOne("sysAttMain.fdModelId = '" + map + "'", null)).getFdId();
			assertEquals(run + n, KmssServer.pageGet("admin", att, "method", "download", "fdModelId", file).body);
		}
		// For updateAtt, the test only checks that the map's request answers with HTTP 200.
		assertEquals(200, KmssServer.page("admin", att, "method", "updateAtt", "fdModelId", map).status);
		String pack = K + "kms_kmaps_data_import/kmsKmapsDataImport.do";
		// Starting an import of type 0 with no file must report failure.
		assertTrue(go(pack, "method", "startImport", "type", "0").contains("操作失败"));
		KmsKmapsTemplate t = new KmsKmapsTemplate();
		t.setFdName(run);
		t.setDocSubject(run);
		// The template body is stored Base64-encoded, and the map added later reuses this exact
		// string so that its download can be compared with it.
		t.setDocContent(Base64.getEncoder().encodeToString("<map><main/></map>".getBytes(StandardCharsets.UTF_8)));
		IBaseService templates = (IBaseService) SpringBeanUtil.getBean("kmsKmapsTemplateService");
		templates.add(t);
		// a template read back converts to its own form
		Object[] form = new Object[1];
		// A one-slot array carries the form out of the lambda, which can only capture effectively
		// final locals. The read and the conversion run in a new transaction. Checked exceptions
		// are rethrown as unchecked ones because the lambda cannot throw them.
		com.selnotix.kmss.util.TransactionUtils.doInNewTransaction(() -> {
			try {
				form[0] = templates.convertModelToForm(null, templates.findByPrimaryKey(t.getFdId()),
						new com.selnotix.kmss.common.actions.RequestContext());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(run, ((com.selnotix.kmss.kms.kmaps.forms.KmsKmapsTemplateForm) form[0]).getFdName());
		// A zip archive begins with the bytes PK, so this checks that the template export is a
		// zip.
		assertTrue(KmssServer.pageGet("admin", pack, "method", "exportTemplate").body.startsWith("PK"));
		com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain main = new com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain();
		main.setDocSubject(run + "m");
		main.setDocContent(t.getDocContent());
		// The map shares the template's content, so the download by the map's id below can be
		// compared with that content.
		main.setDocAlterTime(new java.util.Date());
		((IBaseService) SpringBeanUtil.getBean("kmsKmapsMainService")).add(main);
		// an id with no attachment but a map: the map's own content is sent
		assertEquals(t.getDocContent(), KmssServer.pageGet("admin", att, "method", "download", "fdModelId", main.getFdId()).body);
		// The document export must be a zip and must include the new map's subject.
		String maps = KmssServer.pageGet("admin", pack, "method", "exportDoc").body;
		assertTrue(maps.startsWith("PK") && maps.contains(run + "m"));
	}

	/**
	 * Fetches a page as admin with parameters given as name, value pairs and returns only its
	 * body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
