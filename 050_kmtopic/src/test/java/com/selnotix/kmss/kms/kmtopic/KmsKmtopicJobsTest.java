/*
 * Drives the knowledge-topic admin pages end to end against a started server. It adds a topic
 * category and three topics through the services and reads the portlet JSON for that category. It
 * then creates, lists and views catalogue entries under one topic and content rows under one
 * entry. Each page call goes through go as the admin user and checks the text of the response
 * body. Names carry a suffix made for each run, so the contains checks match only this run's data.
 */
package com.selnotix.kmss.kms.kmtopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicCategory;
import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/** The knowledge topics' jobs as the administrator: the portlet, a topic's catalogue and its documents. */
public class KmsKmtopicJobsTest {

	/**
	 * T is the module's URL prefix; OK is the text the save pages show on success.
	 */
	static final String T = "/kms/kmtopic/", OK = "操作成功";

	@Test
	public void topicsAndCatalogues() throws Exception {
		KmssServer.start();
		String run = "kt" + System.nanoTime();
		KmsKmtopicCategory cate = new KmsKmtopicCategory();
		cate.setFdName(run);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKmtopicCategoryService")).add(cate);
		// Each age is subtracted from now, so b (1000 ms ago) is newer than a (2000 ms ago); both
		// have status 30.
		String one = topic(run + "a", cate, "30", 2000), two = topic(run + "b", cate, "30", 1000);
		// c has the newest publish time but status 10, not 30.
		topic(run + "c", cate, "10", 0);
		String portlet = T + "kms_kmtopic_main/kmsKmtopicMainPortlet.do";
		String latest = go(portlet, "method", "getKmsKmtopicMain", "categoryId", cate.getFdId());
		// The portlet must list b before a, that is, the more recent publish time first.
		assertTrue(latest.indexOf("\"text\":\"" + run + "b\"") < latest.indexOf("\"text\":\"" + run + "a\""));
		// Each item carries the category name as catename, and the status-10 topic c is left out.
		assertTrue(latest.contains("\"catename\":\"" + run + "\"") && !latest.contains(run + "c"));
		// The run string is not the id of any category, so the portlet answers with an empty JSON
		// array.
		assertEquals("[]", go(portlet, "method", "getKmsKmtopicMain", "categoryId", run));
		// Ids are made in advance and sent as fdId, so the test can view, edit and delete the same
		// rows later.
		String c = T + "kms_kmtopic_catelog/kmsKmtopicCatelog.do", entry = IDGenerator.generateID();
		assertTrue(go(c, "method", "save", "fdId", entry, "fdName", run + "x", "fdOrder", "1", "kmsKmtopicMainId", one).contains(OK));
		String entry2 = IDGenerator.generateID(), d1 = IDGenerator.generateID(), d2 = IDGenerator.generateID();
		// The add page returns the blank form, recognised by its fdName input.
		assertTrue(go(c, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(c, "method", "save", "fdId", entry2, "fdName", run + "y", "fdOrder", "2", "kmsKmtopicMainId", one).contains(OK));
		// A rowsize of 1000 keeps both new entries on the first page of the list.
		String list = go(c, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run + "x") && list.contains(run + "y"));
		// The view of entry x shows the subject of topic a, the topic it was saved under through
		// kmsKmtopicMainId.
		assertTrue(go(c, "method", "view", "fdId", entry).contains("<span id=\"kmsKmtopicMainName\">" + run + "a</span>"));
		// two is a topic id, not a catalogue id, so the catalogue view reports the record as
		// missing.
		assertTrue(go(c, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
		String d = T + "kms_kmtopic_catelog_content/kmsKmtopicCatelogContent.do";
		assertTrue(go(d, "method", "add").contains("name=\"kmDocSubject\""));
		// Both contents sit under entry x through fdCatelogId, with orders 1 and 2.
		assertTrue(go(d, "method", "save", "fdId", d1, "kmDocSubject", run + "d1", "fdOrder", "1", "fdKmLink", "/d1", "fdCatelogId", entry).contains(OK));
		assertTrue(go(d, "method", "save", "fdId", d2, "kmDocSubject", run + "d2", "fdOrder", "2", "fdKmLink", "/d2", "fdCatelogId", entry).contains(OK));
		list = go(d, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run + "d1") && list.contains(run + "d2"));
		// The contents are edited and deleted before the catalogue entries they point to.
		com.selnotix.kmss.kms.common.KmsCommonJobsTest.editsAndDeletes(d, d1, d2, "kmDocSubject", run + "d3");
		com.selnotix.kmss.kms.common.KmsCommonJobsTest.editsAndDeletes(c, entry, entry2, "fdName", run + "z");
	}

	/** A topic added through the topic service, its extension fields read by the metadata dictionary loader. */
	static String topic(String subject, KmsKmtopicCategory cate, String status, long age) throws Exception {
		KmsKmtopicMain topic = new KmsKmtopicMain();
		topic.setDocSubject(subject);
		topic.setDocStatus(status);
		topic.setDocCategory(cate);
		// age is in milliseconds subtracted from now, so a larger age gives an older publish time.
		topic.setDocPublishTime(new Date(System.currentTimeMillis() - age));
		// The caller uses the id returned by the service's add as the topic id.
		return ((IBaseService) SpringBeanUtil.getBean("kmsKmtopicMainService")).add(topic);
	}

	static String go(String path, String... nameValues) throws Exception {
		// The arguments alternate name, value, name, value; the page is fetched as admin and only
		// its body is kept.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
