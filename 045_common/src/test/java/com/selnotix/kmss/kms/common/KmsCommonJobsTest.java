/*
 * Drives the knowledge modules' common pages through KmssServer, starting the server once before
 * the tests and checking fragments of the returned HTML or JSON. Each test builds a unique prefix
 * from two letters and System.nanoTime, so the names it saves cannot match rows left by earlier
 * runs. Records are created either by posting save requests with IDs generated in the test or by
 * calling Spring services directly. editsAndDeletes is the shared round trip run after a module's
 * saves: it edits one record from its own edit form and deletes a second. go sends each request as
 * admin and keeps only the body.
 */
package com.selnotix.kmss.kms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntroCategory;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindInfo;
import com.selnotix.kmss.kms.common.service.IKmsCommonRecycleLogService;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** The knowledge modules' common jobs as the administrator. */
public class KmsCommonJobsTest {

	/**
	 * OK and GONE are the success and missing-record messages matched in bodies; K is the path
	 * prefix of every action URL here.
	 */
	static final String OK = "操作成功", GONE = "记录不存在或已被删除", K = "/kms/common/";

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
	}

	@Test
	public void keepsRecords() throws Exception {
		// Both IDs are generated here so save stores the records under them and later view, edit
		// and delete requests can name them.
		String run = "kc" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		String at = K + "kms_common_at_user/kmsCommonAtUser.do";
		assertTrue(go(at, "method", "add").contains("name=\"fdMessageId\""));
		assertTrue(go(at, "method", "save", "fdId", one, "fdMessageId", run + "a").contains(OK));
		assertTrue(go(at, "method", "save", "fdId", two, "fdMessageId", run + "b").contains(OK));
		// A page size of 1000 keeps both new rows on the one page requested.
		String list = go(at, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run + "a") && list.contains(run + "b"));
		assertTrue(go(at, "method", "view", "fdId", one).contains("<span id=\"fdMessageId\">" + run + "a</span>"));
		editsAndDeletes(at, one, two, "fdMessageId", run + "c");
		// A freshly generated ID names no record, so view reports it as gone.
		assertTrue(go(at, "method", "view", "fdId", IDGenerator.generateID()).contains(GONE));
	}

	@Test
	public void homeEntries() throws Exception {
		String run = "kh" + System.nanoTime(), cate = IDGenerator.generateID(), one = IDGenerator.generateID(),
				two = IDGenerator.generateID(), cate2 = IDGenerator.generateID(), m1 = IDGenerator.generateID(), m2 = IDGenerator.generateID();
		SysOrgPerson editor = new SysOrgPerson();
		editor.setFdName(run + "p");
		editor.setFdLoginName(run + "p");
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(editor);
		String c = K + "kms_home_knowledge_intro_category/kmsHomeKnowledgeIntroCategory.do",
				i = K + "kms_home_knowledge_intro/kmsHomeKnowledgeIntro.do",
				m = K + "kms_home_knowledge_mapping/kmsHomeKnowledgeMapping.do";
		assertTrue(go(c, "method", "add").contains("name=\"fdName\""));
		// cate gets the new person as maintainer; the next save leaves cate2 without one.
		assertTrue(go(c, "method", "save", "fdId", cate, "fdName", run, "fdOrder", "1", "fdIsinheritMaintainer", "true",
				"authEditorIds", editor.getFdId()).contains(OK));
		assertTrue(go(c, "method", "save", "fdId", cate2, "fdName", run + "2", "fdOrder", "2").contains(OK));
		assertTrue(go(c, "method", "list", "rowsize", "1000").contains(run + "2"));
		// The body is exactly the person's name: asking for the maintainer with parentId cate
		// returns the editor saved on cate.
		assertEquals(run + "p", go(c, "method", "getParentMaintainer", "parentId", cate));
		// valiName answers the text false for a name already taken and true for an unused one.
		assertTrue(go(c, "method", "valiName", "fdName", run).equals("false"));
		assertTrue(go(c, "method", "valiName", "fdName", run + "x").equals("true"));
		// An add page opened with docCategoryId fills in that category's name.
		assertTrue(go(i, "method", "add", "docCategoryId", cate).contains("value=\"" + run + "\""));
		assertTrue(go(i, "method", "save", "fdId", one, "fdName", run + "a", "fdTopName", "top", "fdTopUrl", "/a",
				"docCategoryId", cate).contains(OK));
		assertTrue(go(i, "method", "save", "fdId", two, "fdName", run + "b", "fdTopUrl", "/b", "docCategoryId", cate).contains(OK));
		String list = go(i, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run + "a") && list.contains(run + "b"));
		assertTrue(go(i, "method", "view", "fdId", one).contains("<span id=\"fdTopUrl\">/a</span>"));
		assertTrue(go(m, "method", "add").contains("name=\"fdUrl\""));
		assertTrue(go(m, "method", "save", "fdId", m1, "docSubject", run + "m", "fdUrl", "/m", "fdMappingId", one).contains(OK));
		assertTrue(go(m, "method", "save", "fdId", m2, "docSubject", run + "n", "fdUrl", "/n", "fdMappingId", one).contains(OK));
		assertTrue(go(m, "method", "list", "rowsize", "1000").contains(run + "m"));
		editsAndDeletes(m, m1, m2, "fdUrl", "/o");
		// The portlet checks run before the intro entries are edited: editsAndDeletes below
		// changes one's fdTopUrl from /a to /c and deletes two, whose name the list check expects.
		String rest = "/data/kms-common/kmsHomeKnowledgeIntroPortlet/";
		assertTrue(KmssServer.pageGet("admin", rest + "getHomeKnowledgeIntro", "rowsize", "1000").body
				.contains("\"fdName\":\"" + run + "a\",\"fdTopName\":\"top\",\"fdTopUrl\":\"/a\""));
		assertTrue(KmssServer.pageGet("admin", rest + "list", "rowsize", "1000").body
				.contains("{\"col\":\"fdName\",\"value\":\"" + run + "b\""));
		// A category's ID is not an intro record, so the intro action reports it as gone.
		assertTrue(go(i, "method", "view", "fdId", cate).contains(GONE));
		editsAndDeletes(i, one, two, "fdTopUrl", "/c");
		editsAndDeletes(c, cate, cate2, "fdName", run + "n");
	}

	@Test
	public void settingsLogsAndMenus() throws Exception {
		String run = "ks" + System.nanoTime(), one = IDGenerator.generateID();
		String cfg = K + "kms_app_config/kmsAppConfig.do";
		assertTrue(go(cfg, "method", "save", "fdId", one, "fdModel", run, "fdKey", "k", "fdValue", "v1").contains(OK));
		String two = IDGenerator.generateID();
		assertTrue(go(cfg, "method", "add").contains("name=\"fdKey\""));
		assertTrue(go(cfg, "method", "save", "fdId", two, "fdModel", run, "fdKey", "k2", "fdValue", "v2").contains(OK));
		assertTrue(go(cfg, "method", "view", "fdId", one).contains("<span id=\"fdModel\">" + run + "</span>"));
		String list = go(cfg, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run) && list.contains("v2"));
		editsAndDeletes(cfg, one, two, "fdValue", "v3");
		// The logs are written through the service, not a page, and then found by filtering the
		// list on the unique run.
		IKmsCommonRecycleLogService logs = (IKmsCommonRecycleLogService) SpringBeanUtil.getBean("kmsCommonRecycleLogService");
		logs.addLog("delete", run);
		logs.addLog("recover", run);
		String log = K + "kms_common_recycle_log/kmsCommonRecycleLog.do";
		list = go(log, "method", "list", "fdModelName", run, "rowsize", "1000");
		assertTrue(list.contains("delete") && list.contains("recover"));
		// Captures IDs from the list's fdId cells; with the filter on run only the two logs just
		// added are listed, so the first two matches are theirs.
		java.util.regex.Matcher ids = java.util.regex.Pattern.compile("<td class=\"fdId\">(\\w+)</td>").matcher(list);
		assertTrue(ids.find());
		String logId = ids.group(1);
		assertTrue(ids.find());
		// This renames one log's fdModelName to run + x and deletes the other, so no log is left
		// under run and the next list shows the empty marker.
		editsAndDeletes(log, logId, ids.group(1), "fdModelName", run + "x");
		assertTrue(go(log, "method", "list", "fdModelName", run).contains("<p id=\"empty\">"));
		assertTrue(go(log, "method", "list", "fdModelName", run, "q.fdOperateName", "x").contains("<p id=\"empty\">"));
		String menus = K + "kms_common_sys_profile/kmsCommonSysProfile.do";
		assertTrue(go(menus, "method", "data", "subType", "kms-knowledge-operation").contains("\"key\":\"kms/medal\""));
		// An unknown subType gives an empty JSON array.
		assertTrue(go(menus, "method", "data", "subType", "none").equals("[]"));
		// For a model name nothing uses, the push models come back as this exact JSON.
		assertTrue(go(K + "kms_common_data_push/kmsCommonDataPush.do", "method", "getPushModels", "modelName", run)
				.equals("{\"unsolveAskList\":[],\"datapush\":\"推送到\"}"));
	}

	@Test
	public void reminders() throws Exception {
		String run = "kr" + System.nanoTime(), rc = K + "kms_knowledge_remind/kmsKnowledgeRemindConfig.do";
		// Two rules are saved; the second has the non-numeric fdBeforeTime x, and the response is
		// the form again with the posted status.
		assertTrue(go(rc, "method", "update", "fdRemindStatus0", "01", "knowledgeRemindConfigForms[0].fdModuleKey", "10",
				"knowledgeRemindConfigForms[0].fdNoteCategory", "1", "knowledgeRemindConfigForms[0].fdBeforeTime", "3",
				"knowledgeRemindConfigForms[1].fdModuleKey", "20", "knowledgeRemindConfigForms[1].fdNoteCategory", "1",
				"knowledgeRemindConfigForms[1].fdBeforeTime", "x").contains("name=\"fdRemindStatus0\" value=\"01\""));
		String edit = go(rc, "method", "edit");
		// Edit shows the first rule's 3 and an empty value for the second, so the non-numeric time
		// is not kept.
		assertTrue(edit.contains("name=\"knowledgeRemindConfigForms[0].fdBeforeTime\" value=\"3\"")
				&& edit.contains("name=\"knowledgeRemindConfigForms[1].fdBeforeTime\" value=\"\""));
		assertTrue(go(rc, "method", "queryRemindDocList", "fdRemindType", "00").equals("{\"title\":\"批量提醒\"}"));
		IBaseService infos = (IBaseService) SpringBeanUtil.getBean("kmsKnowledgeRemindInfoService");
		// After the loop info holds the last record added, subject run + b, used for the view and
		// delete below.
		KmsKnowledgeRemindInfo info = null;
		for (String subject : new String[] { run + "a", run + "b" }) {
			info = new KmsKnowledgeRemindInfo();
			info.setDocSubject(subject);
			info.setBatchId(run);
			info.setModuleKey("10");
			infos.add(info);
		}
		// Filtering on batch ID run lists just these two records.
		String list = go(K + "kms_knowledge_remind/kmsKnowledgeRemindInfo.do", "method", "list", "batchId", run,
				"orderby", "docSubject", "rowsize", "1000");
		assertTrue(list.contains(run + "a") && list.contains(run + "b") && list.contains("知识仓库"));
		// A batch ID nobody used lists nothing.
		assertTrue(go(K + "kms_knowledge_remind/kmsKnowledgeRemindInfo.do", "method", "list", "batchId", run + "x")
				.contains("<p id=\"empty\">"));
		String ri = K + "kms_knowledge_remind/kmsKnowledgeRemindInfo.do";
		assertTrue(go(ri, "method", "view", "fdId", info.getFdId()).contains("<span id=\"docSubject\">" + run + "b</span>"));
		assertTrue(KmssServer.pageGet("admin", ri, "method", "delete", "fdId", info.getFdId()).body.contains(OK));
		assertTrue(!go(ri, "method", "list", "batchId", run).contains(run + "b"));
	}

	/** The page after saving the reminder rules lists each stored rule once, as edit does. */
	@Test
	public void savedRemindersShowEachRuleOnce() throws Exception {
		String rc = K + "kms_knowledge_remind/kmsKnowledgeRemindConfig.do";
		String saved = go(rc, "method", "update", "fdRemindStatus0", "01", "knowledgeRemindConfigForms[0].fdModuleKey", "10",
				"knowledgeRemindConfigForms[0].fdNoteCategory", "1", "knowledgeRemindConfigForms[0].fdBeforeTime", "3");
		String edit = go(rc, "method", "edit");
		// split with limit -1 keeps trailing empty strings, so n occurrences of .fdModuleKey" give
		// n + 1 pieces; equal lengths mean both pages hold the same number of rule fields.
		assertEquals(edit.split("\\.fdModuleKey\"", -1).length, saved.split("\\.fdModuleKey\"", -1).length);
	}

	@Test
	public void signedJumpsAndMobile() throws Exception {
		String sso = K + "kms_sso/kmsSSO.do";
		// getSSOSign returns JSON whose sign field is redeemed by redirect below.
		String sign = net.sf.json.JSONObject.fromObject(go(sso, "method", "getSSOSign", "target", "/sys/x.jsp")).getString("sign");
		KmssServer.Response jump = KmssServer.page("admin", sso, "method", "redirect", "sign", sign);
		assertTrue(jump.status == 302 && jump.location.endsWith("/sys/x.jsp"));
		// Reusing the same sign no longer redirects.
		assertTrue(KmssServer.page("admin", sso, "method", "redirect", "sign", sign).status != 302);
		String run = "km" + System.nanoTime(), c = K + "kms_home_knowledge_intro_category/kmsHomeKnowledgeIntroCategory.do";
		String parent = IDGenerator.generateID();
		assertTrue(go(c, "method", "save", "fdId", parent, "fdName", run, "fdOrder", "1").contains(OK));
		// These saves send no fdId, so the server assigns the child IDs; fdParentId puts both
		// under parent.
		assertTrue(go(c, "method", "save", "fdName", run + "a", "fdOrder", "1", "fdParentId", parent).contains(OK));
		assertTrue(go(c, "method", "save", "fdName", run + "b", "fdOrder", "2", "fdParentId", parent).contains(OK));
		// type 1 returns the children as filter data, type 2 as selectable items with text and
		// value, at least one carrying editFlag 1.
		String cates = go(K + "pda/kmsCommonSimpleCategory.do", "method", "list", "type", "1", "modelName",
				KmsHomeKnowledgeIntroCategory.class.getName(), "parentId", parent);
		assertTrue(cates.contains(run + "a") && cates.contains(run + "b") && cates.contains("\"filter\":false"));
		String select = go(K + "pda/kmsCommonSimpleCategory.do", "method", "list", "type", "2", "modelName",
				KmsHomeKnowledgeIntroCategory.class.getName(), "parentId", parent);
		assertTrue(select.contains("{\"text\":\"" + run + "b\",\"value\":") && select.contains("\"editFlag\":\"1\""));
		// A modelName that names no model gives the error text checked here.
		assertTrue(go(K + "pda/kmsCommonSimpleCategory.do", "method", "list", "type", "1", "modelName", "no.Such")
				.contains("操作失败"));
		String mark = go(K + "pda/kmsCommonBookmarkMain.do", "method", "save", "docSubject", run, "fdUrl", "/kms/" + run);
		assertTrue(mark.contains("\"flag\":true"));
		// Empty content yields an empty statistics array.
		assertTrue(go(K + "kms_common_portlet/kmsCommonPortlet.do", "method", "getKnowledgeStatistics", "content", "")
				.equals("[]"));
	}

	@Test
	public void searchServices() throws Exception {
		String run = "kf" + System.nanoTime(), f = K + "kms_ftsearch_config/kmsFtsearchConfig.do", one = IDGenerator.generateID();
		String add = go(f, "method", "add");
		assertTrue(add.contains("<p id=\"ftSearchPropertyRange\">[]</p>"));
		// the saved content names every module the add page offers (here none checked)
		String range = add.replaceAll("(?s).*<p id=\"ftSearchModuleRange\">(.*?)</p>.*", "$1").replace("&quot;", "\"");
		net.sf.json.JSONObject content = new net.sf.json.JSONObject();
		for (Object module : net.sf.json.JSONArray.fromObject(range)) {
			content.put(((net.sf.json.JSONObject) module).getString("value"), new net.sf.json.JSONObject());
		}
		// sort names one property, docSubject, under the title run + t, which the edit page shows
		// back as its text.
		String modules = content.toString(), sort = "{\"a\":{\"id\":\"docSubject\",\"title\":\"" + run + "t\",\"type\":\"String\"}}";
		assertTrue(go(f, "method", "save", "fdId", one, "docSubject", run + "a", "moduleContent", modules, "propertyContent", sort, "fdIsDefault", "false").contains(OK));
		String two = IDGenerator.generateID();
		assertTrue(go(f, "method", "save", "fdId", two, "docSubject", run + "b", "moduleContent", modules, "propertyContent", sort, "fdIsDefault", "false").contains(OK));
		String edit = go(f, "method", "edit", "fdId", one);
		assertTrue(edit.contains("name=\"docSubject\" value=\"" + run + "a\"") && edit.contains("&quot;text&quot;:&quot;" + run + "t&quot;"));
		// setDefault on two redirects to a location naming two; the views below show one is no
		// longer the default.
		KmssServer.Response moved = KmssServer.page("admin", f, "method", "setDefault", "fdId", two, "fdIsSetDefault", "true");
		assertTrue(moved.status == 302 && moved.location.contains(two));
		assertTrue(go(f, "method", "view", "fdId", two).contains("<span id=\"fdIsDefault\">true</span>"));
		assertTrue(go(f, "method", "view", "fdId", one).contains("<span id=\"fdIsDefault\">false</span>"));
		// run is not a record ID, so edit reports it as gone.
		assertTrue(go(f, "method", "edit", "fdId", run).contains(GONE));
		assertTrue(go(f, "method", "list", "rowsize", "1000").contains(run + "a"));
		String index = go(f, "method", "index");
		// Two, now the default, supplies run + b as the index page's search text.
		assertTrue(index.contains("&quot;searchText&quot;:&quot;" + run + "b&quot;") && index.contains("<p id=\"configId\">"));
		assertTrue(go(f, "method", "index", "ftSearchId", one).contains("<p id=\"configId\">" + one + "</p>"));
		editsAndDeletes(f, one, two, "docSubject", run + "c");
		// An unknown model name gives an empty module list.
		assertEquals("[]", go(K + "kms_share/kmsShareMain.do", "method", "listShareModules", "fdModelName", run, "fdModelId", one));
		// sharing to the SNS answers the document's address and the call-back that records the sharing; an unknown id fails
		com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge doc = knowledge(run, run + "d");
		String p = doc.getClass().getName();
		String sns = go(K + "kms_share/kmsShareMain.do", "method", "shareToSNS", "fdId", doc.getFdId(), "fdModelName", p);
		assertTrue(sns, sns.contains("\"title\": \"" + run + "d\"")
				&& sns.contains("kmsMultidocKnowledge.do?method=view&fdId=" + doc.getFdId() + "\",")
				&& sns.contains("method=saveSNSRecord&fdModelId=" + doc.getFdId() + "&fdModelName=" + p));
		// An fdId that names no document answers status 500.
		assertEquals(500, KmssServer.page("admin", K + "kms_share/kmsShareMain.do", "method", "shareToSNS", "fdId", run, "fdModelName", p).status);
	}

	/** A published knowledge document under a new category. */
	private static com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge knowledge(String category, String subject) throws Exception {
		// Each call adds a new knowledge category named by its first argument, so callers pass
		// unique names.
		com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory cate = new com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory();
		cate.setFdName(category);
		cate.setFdOrder(1);
		((IBaseService) SpringBeanUtil.getBean("kmsKnowledgeCategoryService")).add(cate);
		com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge doc = new com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge();
		doc.setDocSubject(subject);
		doc.setDocCategory(cate);
		doc.setDocStatus("30");
		doc.setDocCreateTime(new java.util.Date());
		doc.setDocDeleteFlag(0);
		((com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService")).addSubsideDocToDB(doc);
		return doc;
	}

	/** A share records the document under its title, also when the page names another property as the title. */
	@Test
	public void sharesADocumentUnderItsTitle() throws Exception {
		String run = "kt" + System.nanoTime();
		com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge doc = knowledge(run + "c", run + "d");
		String p = doc.getClass().getName();
		IBaseService shares = (IBaseService) SpringBeanUtil.getBean("kmsShareMainService");
		// The two shares differ only in fdTitleName; goalPersonIds is empty.
		for (String title : new String[] { "docSubject", "docCategory.fdName" }) {
			assertTrue(go(K + "kms_share/kmsShareMain.do", "method", "shareToPerson", "fdModelId", doc.getFdId(), "fdModelName", p,
					"fdShareMode", "1", "goalPersonIds", "", "fdTitleName", title).contains("\"flag\":true"));
		}
		// The document is new, so exactly the two shares just made refer to its ID.
		java.util.List<?> records = shares.findList("kmsShareMain.fdModelId = '" + doc.getFdId() + "'", null);
		assertEquals(2, records.size());
		for (Object record : records) {
			// Both keep the document subject run + d, not the category name run + c.
			assertEquals(run + "d", ((com.selnotix.kmss.kms.common.model.KmsShareMain) record).getDocSubject());
		}
	}

	@Test
	public void thirdPartyEndpointsAskForTheirHeaders() throws Exception {
		// The exact error each endpoint gives when the appId header is absent; none of the
		// requests below sends it.
		String missing = "错误：请求头缺少应用ID appId";
		assertTrue(KmssServer.pageGet("admin", "/api/kms-common-hiezbase/kmsHiezKnowledgeController/getKnowledgeDocInfo",
				"startDateTime", "2020-01-01", "endDateTime", "2020-01-02", "type", "1").body.contains(missing));
		assertTrue(KmssServer.pageGet("admin", "/api/third-hiez/thirdHiezAttachmentDownloadController/download", "fdId", "x")
				.body.contains(missing));
		assertTrue(KmssServer.pageJson("admin", "/api/third-hiez/kmsHiezKnowledgeBehaviorController/getStatByUser", "{}")
				.body.contains(missing));
		// The token endpoint answers 400 without its headers.
		assertEquals(400, KmssServer.page("admin", "/api/third-hiez/thirdHiezTokenController/getToken").status);
	}

	@Test
	public void followsAndMobileHome() throws Exception {
		String run = "kp" + System.nanoTime();
		SysOrgPerson p = new SysOrgPerson();
		p.setFdName(run);
		p.setFdLoginName(run);
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		persons.add(p);
		for (String tag : new String[] { "a", "b" }) {
			SysFollowPersonConfig config = new SysFollowPersonConfig();
			config.setFollower(p);
			config.setFdType("tag");
			config.setFdStatus("1");
			config.setFdFollowId(run + tag);
			config.setFdFollowName(run + tag);
			((IBaseService) SpringBeanUtil.getBean("sysFollowPersonConfigService")).add(config);
		}
		// The person's own view, fetched under login name run, lists both followed tags joined by
		// a comma; the check accepts the quotes HTML-escaped or plain.
		String view = KmssServer.page(run, K + "kms_person_follow/kmsPersonFollow.do", "method", "view").body;
		assertTrue(view.contains("&#39;fdFollowName&#39;:&#39;" + run + "a," + run + "b&#39;")
				|| view.contains("'fdFollowName':'" + run + "a," + run + "b'"));
		assertTrue(go(K + "kms_person_follow/kmsPersonFollow.do", "method", "view").contains("fdFollowId"));
		String home = K + "kms_knowledge_mobile_home/kmsKnowledgeMobileHome.do";
		// With no data the card info is an empty array and the month chart has empty name and
		// value arrays.
		assertEquals("[]", go(home, "method", "cardInfo"));
		assertEquals("{\"name\":[],\"value\":[]}", go(home, "method", "chartInfo", "dateType", "month").trim());
	}

	@Test
	public void importsAListOfPersons() throws Exception {
		String run = "ki" + System.nanoTime();
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			SysOrgPerson p = new SysOrgPerson();
			p.setFdName(run + i);
			p.setFdLoginName(run + "l" + i);
			// add returns the new ID, kept to compare with the import's success IDs.
			ids[i] = persons.add(p);
		}
		// excelImportPath below names the file relative to this directory.
		java.io.File dir = new java.io.File(ResourceUtil.getKmssConfigString("kmss.resource.path"));
		dir.mkdirs();
		try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
				java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, run + ".xlsx"))) {
			org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet();
			// Row 1 is the header; rows 2 and 3 match the two persons; row 4 pairs the name x with
			// the second login name, a mismatch.
			String[][] rows = { { "姓名", "登录名" }, { run + "0", run + "l0" }, { run + "1", run + "l1" }, { "x", run + "l1" } };
			for (int i = 0; i < rows.length; i++) {
				sheet.createRow(i).createCell(0).setCellValue(rows[i][0]);
				sheet.getRow(i).createCell(1).setCellValue(rows[i][1]);
			}
			wb.write(out);
		}
		net.sf.json.JSONObject result = net.sf.json.JSONObject.fromObject(go(K + "kms_person_import/kmsPersonImport.do",
				"method", "importData", "excelImportPath", "/" + run + ".xlsx"));
		// Success lists the matched persons' IDs in sheet order, joined by ;.
		assertEquals(ids[0] + ";" + ids[1], result.getJSONObject("success").getString("ids"));
		// The error names sheet row 4, counted from 1 with the header as row 1, then the login
		// name and the mismatch message.
		assertEquals("[4;" + run + "l1:姓名与登录名不匹配]", result.getJSONObject("error").getString("errorInfo"));
		// A path that climbs out of the directory with .. gives an empty JSON object.
		assertEquals("{}", go(K + "kms_person_import/kmsPersonImport.do", "method", "importData", "excelImportPath", "/../x.xlsx").trim());
		// downErrExcel turns the errorInfo text back into a sheet, with the row number in the
		// first cell and the login name and message in the second.
		byte[] sheet = KmssServer.page("admin", K + "kms_person_import/kmsPersonImport.do", "method", "downErrExcel",
				"errorInfo", result.getJSONObject("error").getString("errorInfo")).bytes;
		String cells = "";
		try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(sheet))) {
			for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
				cells += row.getCell(0) + "|" + row.getCell(1) + ";";
			}
		}
		assertTrue(cells, cells.contains("4|" + run + "l1:姓名与登录名不匹配;"));
		// uploadFile without its key answers status -1.
		assertEquals("{\"msg\":\"附件上传密钥为空！\",\"status\":\"-1\"}", go(K + "kms_person_upload/kmsPersonUpload.do", "method", "uploadFile").trim());
		byte[] template = KmssServer.pageGet("admin", K + "kms_person_upload/kmsPersonUpload.do", "method", "downLoadTemplate").bytes;
		try (org.apache.poi.ss.usermodel.Workbook wb = org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(template))) {
			// The template's header row has the login-name column second.
			assertEquals("登录名", wb.getSheetAt(0).getRow(0).getCell(1).getStringCellValue());
		}
	}

	@Test
	public void editionFilterLetsTheKnowledgePagesThrough() throws Exception {
		KmssServer.start();
		javax.servlet.FilterRegistration edition = ((org.springframework.web.context.WebApplicationContext) SpringBeanUtil
				.getApplicationContext()).getServletContext().getFilterRegistration("kmsEditionFilter");
		// The filter is registered for every path under /kms/.
		assertTrue(edition.getUrlPatternMappings().contains("/kms/*"));
		// no licence names the standard edition, so the filter marks the request professional and passes it on
		String run = "ke" + System.nanoTime();
		// The same add page that keepsRecords checks still loads with the filter in place.
		assertTrue(go(K + "kms_common_at_user/kmsCommonAtUser.do", "method", "add").contains("name=\"fdMessageId\""));
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest(
				"GET", "/kms/common/" + run + ".jsp");
		org.springframework.mock.web.MockFilterChain chain = new org.springframework.mock.web.MockFilterChain();
		((javax.servlet.Filter) SpringBeanUtil.getBean("kmsEditionFilter")).doFilter(request,
				new org.springframework.mock.web.MockHttpServletResponse(), chain);
		assertEquals(Boolean.TRUE, request.getAttribute("kms_professional"));
		// The chain received the same request, so the filter passed it on.
		assertEquals(request, chain.getRequest());
	}

	/** The outside search of the knowledge modules: its page (its result, through the Lucene engine, in SysFtsearchJobsTest). */
	@Test
	public void searchesAttachmentsOutside() throws Exception {
		String s = K + "kms_attachment_outer_search/kmsAttachmentOuterSearch.do";
		assertTrue(go(s, "method", "condition").contains("name=\"queryString\""));
		KmssServer.Response bad = KmssServer.page("admin", s, "method", "result", "pageno", "x");
		// A non-numeric pageno fails with status 500 and NumberFormatException in the body.
		assertTrue(bad.status == 500 && bad.body.contains("NumberFormatException"));
	}

	/** As a user: edit shows one record, update posts its fields back with one changed (view shows it), delete removes the other. */
	public static void editsAndDeletes(String path, String one, String two, String field, String value) throws Exception {
		String edit = go(path, "method", "edit", "fdId", one);
		java.util.List<String> post = new java.util.ArrayList<>(java.util.Arrays.asList("method", "update"));
		// Takes each name and value attribute pair in page order; an input whose value precedes
		// its name, or a textarea or select, is not captured and so not posted.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(\\w[^\"]*)\" value=\"([^\"]*)\"").matcher(edit);
		while (m.find()) {
			// Names starting with method are skipped so the form's own method field cannot replace
			// update.
			if (!m.group(1).startsWith("method")) {
				post.add(m.group(1));
				// Values are HTML-unescaped because the page escapes them inside attributes; the
				// named field gets the new value instead.
				post.add(m.group(1).equals(field) ? value : org.apache.commons.text.StringEscapeUtils.unescapeHtml4(m.group(2)));
			}
		}
		// Fails with the edit page as message when the form has no such field.
		assertTrue(edit, post.contains(field));
		assertTrue(go(path, post.toArray(new String[0])).contains(OK));
		assertTrue(go(path, "method", "view", "fdId", one).contains("<span id=\"" + field + "\">" + value + "</span>"));
		assertTrue(KmssServer.pageGet("admin", path, "method", "delete", "fdId", two).body.contains(OK));
		// After the delete, viewing two no longer shows its fdId.
		assertTrue(!go(path, "method", "view", "fdId", two).contains("<span id=\"fdId\">" + two + "</span>"));
	}

	static String go(String path, String... nameValues) throws Exception {
		// Each request goes as admin; the status and headers are dropped.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
