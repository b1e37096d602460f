package com.selnotix.kmss.km.imissive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignKeyService;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;
import com.selnotix.kmss.sys.attachment.model.SysAttConfig;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.WpsUtil;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.km.imissive.model.KmImissiveConfig;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveRedHeadTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The official documents that run through the module's own flows (design.xml), as the administrator. */
public class KmImissiveFlowJobsTest {

	static final String S = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do", OK = "操作成功";

	/** A signed document drafted from its template on its screen, submitted, passed at its review node and ended (30). */
	@Test
	public void signsThroughItsFlow() throws Exception {
		String run = "sg" + System.nanoTime(), model = flow(), id = sign(template(run, model), run, "20");
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		String view = go(S, "method", "view", "fdId", id);
		assertTrue(view, view.contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, model, nodes, run);
		// the signer and number come a moment after the status (30)
		for (int i = 0; i < 200 && (!(view = go(S, "method", "view", "fdId", id)).contains("<span id=\"fdSignatureName\">管理员</span>")
				|| view.contains("<span id=\"fdDocNum\"></span>")); i++) {
			Thread.sleep(100);
		}
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>") && view.contains(">" + run + "</h1>"));
		// the listener finds the flow's audit notes: the document gets its signer and its number
		assertTrue(view, view.contains("<span id=\"fdSignatureName\">管理员</span>") && view.matches("(?s).*<span id=\"fdDocNum\">\\d{3}</span>.*"));
	}

	/** Signed documents kept as drafts: edited and printed, listed by the portlet, their numbers checked for uniqueness, the published ones counted. */
	@Test
	public void keepsSignedDocuments() throws Exception {
		String run = "sk" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model);
		String one = sign(template, run + "a", "10"), two = sign(template, run + "b", "10");
		String edit = go(S, "method", "edit", "fdId", one);
		assertTrue(edit, edit.contains("name=\"docSubject\" value=\"" + run + "a\""));
		assertTrue(go(S, "method", "print", "fdId", one).contains(">" + run + "a</h1>"));
		// the portlet lists the documents of the template's category, in its classic rows or as a table
		String portlet = KmssServer.pageGet("admin", "/data/km-imissive/kmImissiveSignMainPortlet/listPortlet", "fdCategoryId",
				template.getDocCategory().getFdId(), "dataview", "classic").body;
		assertTrue(portlet, portlet.contains("\"text\":\"" + run + "a\"") && portlet.contains("\"text\":\"" + run + "b\""));
		assertTrue(KmssServer.pageGet("admin", "/data/km-imissive/kmImissiveSignMainPortlet/listPortlet", "fdCategoryId",
				template.getDocCategory().getFdId()).body.contains(run + "b"));
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		KmImissiveSignMain doc = (KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(one);
		doc.setFdDocNum("N" + run);
		service("kmImissiveSignMainService").update(doc);
		TransactionUtils.getTransactionManager().commit(status);
		// a number another document holds is not unique; its own is
		assertEquals("{\"unique\":\"false\"}", go(S, "method", "checkUniqueNum", "fdNo", "N" + run, "fdId", two).trim());
		assertEquals("{\"unique\":\"true\"}", go(S, "method", "checkUniqueNum", "fdNo", "N" + run, "fdId", one).trim());
		int published = service("kmImissiveSignMainService").findList("kmImissiveSignMain.docStatus = '30'", null).size();
		assertEquals("{\"count\":\"" + published + "\"}", go(S, "method", "getCount").trim());
	}

	/** Signed documents numbered by their template's rule, filed (a published one only) and moved to another template. */
	@Test
	public void numbersFilesAndMovesSignedDocuments() throws Exception {
		String run = "sn" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model), other = template(run + "o", model);
		String one = sign(template, run + "a", "10"), two = sign(template, run + "b", "10");
		String num = go(S, "method", "generateNum", "fdId", one);
		// the number as the rule's flow gives it before it is taken: its place, the three digits and the flow
		assertTrue(num, num.matches("\\{\"docNum\":\"@flow@#\\d{3}#\\w+\"\\}"));
		assertEquals("", go(S, "method", "generateNum"));
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		KmImissiveSignMain doc = (KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(one);
		doc.setDocStatus("30");
		service("kmImissiveSignMainService").update(doc);
		TransactionUtils.getTransactionManager().commit(status);
		for (String id : new String[] { one, two }) {
			assertTrue(go(S, "method", "filing", "fdId", id).contains(OK));
		}
		assertEquals(Boolean.TRUE, ((KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(one, null, true)).getFdIsFiling());
		assertTrue(!Boolean.TRUE.equals(((KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(two, null, true)).getFdIsFiling()));
		assertTrue(go(S, "method", "changeTemplate", "values", one + "," + two, "fdTemplateId", other.getFdId()).contains(OK));
		assertEquals(other.getFdId(), field(go(S, "method", "edit", "fdId", two), "fdTemplateId"));
		assertTrue(go(S, "method", "filing", "fdId", IDGenerator.generateID()).contains("<h3>操作失败</h3>"));
		// a signed document's content (its main file: it needs no edited one) checked before outside signing
		String O = "/km/imissive/km_imissive_out_sign/kmImissiveOutSign.do";
		assertEquals("false", go(O, "method", "queryCfcaNeedContent", "taskName", "sign", "taskId", two).trim());
		((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).addAttachment(two, model, "mainonline", run.getBytes(),
				run + ".wps", "office");
		assertEquals("true", go(O, "method", "validateSignFileType", "signId", two).trim());
		assertEquals("true", go(O, "method", "queryCfcaNeedContent", "taskName", "sign", "taskId", two).trim());
	}

	/** Outside signing through the hosts that are not here (stand-ins in stubs/): a document under review sent to the e-signature
	 *  channel, its handler's link asked for and shown; and a signing request handed to the signature provider's page. */
	@Test
	public void signsOutsideThroughTheChannels() throws Exception {
		String run = "os" + System.nanoTime(), model = flow(), id = sign(template(run, model), run, "20");
		LbpmDefaultTemplate.awaitReviewNode(id);
		String O = "/km/imissive/km_imissive_out_sign/kmImissiveOutSign.do", E = O + "?method=sendEqb";
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String body = "{\"signId\":\"" + id + "\",\"applyId\":\"" + id + "\",\"contractNo\":\"c" + run + "\",\"contractName\":\"" + run
				+ "\",\"missiveName\":\"" + model + "\",\"signType\":\"pdf\",\"ourInfo\":{\"bindSignerName\":\"admin\",\"enterpriseId\":\"e\"}}";
		String link = "http://127.0.0.1/eqb/sign?contractNo=c" + run + "&user=admin";
		KmImissiveConfig config = new KmImissiveConfig();
		java.util.Map<String, String> before = new java.util.HashMap<String, String>(config.getDataMap());
		try {
			config.getDataMap().put("eqbSignatureChoice", "1");
			config.save();
			// nothing to sign yet: the channel refuses and no signing is under way
			String refused = KmssServer.pageJson("admin", E, body).body;
			assertTrue(refused, refused.contains("\"code\":\"1001\""));
			assertEquals("{\"isSign\":\"false\"}", go(O, "method", "validateSignOnce", "signId", id, "getSignUrl", "true", "signatoryType", "eqb"));
			atts.addAttachment(id, model, "eqbSign", run.getBytes(), run + ".pdf", "byte");
			String sent = KmssServer.pageJson("admin", E, body).body;
			assertTrue(sent, sent.contains("\"code\":\"0\""));
			String once = go(O, "method", "validateSignOnce", "signId", id, "getSignUrl", "true", "signatoryType", "eqb");
			assertTrue(once, once.contains("\"isSign\":\"true\"") && once.contains("\"signUrl\":\"" + link + "\""));
			// the review node's handler gets the link on the signing page; an unknown document gets none
			String page = go(O, "method", "getEqbSignUrl", "signId", id);
			assertTrue(page, page.contains("<a id=\"eqbSignUrl\" href=\"" + link.replace("&", "&amp;") + "\">"));
			assertTrue(go(O, "method", "getEqbSignUrl", "signId", "x" + run).contains("<a id=\"eqbSignUrl\" href=\"\">"));
		} finally {
			config.getDataMap().clear();
			config.getDataMap().putAll(before);
			config.save();
		}
		// the details asked before sending it out to sign: the document and its signer, for either signing client
		String details = go(S, "method", "openYqqExtendInfo", "signId", id);
		assertTrue(details, details.contains(">" + run + "</h1>") && details.contains("<span id=\"fdSigner\">管理员</span>"));
		assertTrue(go(S, "method", "openYqqExtendInfo", "signId", id, "signFlag", "cfca").contains(">" + run + "</h1>"));
		assertTrue(!go(S, "method", "openYqqExtendInfo", "signId", "x" + run).contains("<h1"));
		// the signature provider's page gets the request: the document's content to sign and the seal's picture
		String seal = IDGenerator.generateID();
		atts.addAttachment(seal, "com.selnotix.kmss.km.signature.model.KmSignatureMain", "sigPic", run.getBytes(), "s.png", "pic");
		String signing = go(O, "method", "sign", "signKey", "sign", "fdMainId", id, "fdSignatureId", seal);
		assertTrue(signing, signing.contains("method=pdfFile&amp;taskId=" + id + "&amp;signKey=sign")
				&& signing.contains(java.util.Base64.getEncoder().encodeToString(run.getBytes())));
		assertTrue(go(O, "method", "sign", "signKey", "sign", "fdMainId", id, "fdSignatureId", "x" + run).contains("<h3>操作失败</h3>"));
	}

	/** The documents' own screen (KmImissiveMainAction, through the signed documents' path): ids, counts, the approved share, dictionary
	 *  conditions, a page behind a signed link, batch print, tracked versions, converted content and its download. */
	@Test
	public void answersOnTheDocumentsScreen() throws Exception {
		String run = "ms" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model);
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		assertTrue(go(S, "method", "generate2Id").matches("\\{\"id\\d\":\"\\w{32}\",\"id\\d\":\"\\w{32}\"\\}"));
		long library = count("getImissiveLibraryCount"), approval = count("getImissiveApprovalCount");
		String one = sign(template, run + "a", "10"), two = sign(template, run + "b", "20");
		LbpmDefaultTemplate.awaitReviewNode(two);
		assertEquals(library + 2, count("getImissiveLibraryCount"));
		assertEquals(approval + 1, count("getImissiveApprovalCount"));
		assertTrue(count("getImissiveApprovaledCount") >= 0);
		// the documents of all kinds the user is to approve: the signed one under review, counted as the list shows them
		String mine = go(S, "method", "listDoc", "mydoc", "approval", "q.fd_main_type", "sign", "q.doc_subject", run, "rowsize", "100");
		assertTrue(mine, mine.contains("<tr id=\"" + two + "\">\n\t\t\t<td>" + run + "b</td>") && !mine.contains(one));
		assertEquals("{\"count\":\"1\"}", go(S, "method", "listDoc", "mydoc", "approval", "q.doc_subject", run, "getCount", "true"));
		assertTrue(go(S, "method", "listDoc", "mydoc", "approved", "q.doc_subject", run).contains("<p id=\"empty\">"));
		String chart = go(S, "method", "approvedImissiveChart", "dateType", "year");
		assertTrue(chart, chart.matches("(?s).*<td>发文</td>\\s*<td>[\\d.]+</td>.*<td>收文</td>.*<td>签报</td>.*"));
		String conditions = go(S, "method", "loadDictProperties", "className", model, "fdLimits", "docSubject;fdDocNum;x" + run);
		assertTrue(conditions, conditions.contains("<td>docSubject</td>") && conditions.contains("<td>fdDocNum</td>") && !conditions.contains(run));
		assertTrue(go(S, "method", "loadDictProperties", "className", model).contains("<h3>操作失败</h3>"));
		// a page behind a signed link: the key made for the document, checked for real; a wrong signature is refused
		IKmImissiveSignKeyService keys = (IKmImissiveSignKeyService) service("kmImissiveSignKeyService");
		String signature = keys.generateSign(one, model), expires = keys.getSignByModel(one, model).get(0).getFdSignInfo();
		String A = "/km/imissive/km_imissive_sign_main/kmImissiveSignMainArchives.do";
		String page = KmssServer.pageGet("admin", A, "method", "viewXformInfo", "fdId", one, "fdModelName", model, "Signature", signature,
				"Expires", expires).body;
		assertTrue(page, page.contains(">" + run + "a</h1>"));
		assertTrue(!KmssServer.pageGet("admin", A, "method", "viewXformInfo", "fdId", one, "fdModelName", model, "Signature", signature + "x",
				"Expires", expires).body.contains(run));
		String printed = go(S, "method", "printBatch", "fdIds", one + "," + two + ",x" + run);
		assertTrue(printed, printed.matches("(?s).*<ul id=\"kmSignFormList\">\\s*<li>" + run + "a</li>.*") && printed.contains("<li>" + run + "b</li>"));
		// no supervising module offers its provider: nothing to confirm, and no failure
		assertEquals("{\"flag\":\"true\"}", go(S, "method", "updateConfirmSupervise", "fdModelId", one, "fdModelName", model));
		assertEquals("true", go(S, "method", "existSuperviseTemplate"));
		assertEquals("false", go(S, "method", "existSuperviseTemplate", "curTemplateId", "x" + run));
		// a tracked version of the content, and the content put back to it
		String content = atts.addAttachment(one, model, "editonline", "v2".getBytes(), run + ".doc", "office").getFdId();
		String copy = atts.addAttachment(run, KmImissiveAttTrack.class.getName(), "track", "v1".getBytes(), run + ".doc", "office").getFdId();
		KmImissiveAttTrack track = new KmImissiveAttTrack();
		track.setFdMainId(one);
		track.setFileId(copy);
		track.setFileName(run + ".doc");
		track.setFileType("4");
		track.setDocCreateTime(new java.util.Date());
		String trackId = service("kmImissiveAttTrackService").add(track);
		assertEquals("true", go(S, "method", "existAttTrack", "entityId", one, "fileType", "4"));
		assertEquals("false", go(S, "method", "existAttTrack", "entityId", one, "fileType", "1"));
		assertEquals("{\"success\":true}", go(S, "method", "revokeContentChange", "fdModelName", model, "fdKey", "editonline", "fdTrackId", trackId));
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		atts.findData(content, data);
		assertEquals("v1", data.toString());
		assertEquals("{\"success\":false}", go(S, "method", "revokeContentChange", "fdModelName", model, "fdKey", "editonline", "fdTrackId", "x" + run));
		// the content's views and conversion, and the OFD file for the signature client
		assertEquals("{\"existViewPath\":\"false\"}", go(S, "method", "queryIsExistViewPath", "fdAttMainId", content));
		assertEquals("", go(S, "method", "queryIsExistViewPath"));
		String convert = go(S, "method", "convertTypeInfo", "fdMainId", one, "converterKey", "pdf", "modelKey", model, "fdKey", "editonline");
		assertTrue(convert, convert.contains("\"convertStatus\":\"500\""));
		assertEquals("", go(S, "method", "convertTypeInfo", "fdMainId", one));
		String ofd = go(S, "method", "existSursenSignFile", "fdId", one, "modelName", model, "contentKey", "editonline");
		assertTrue(ofd, ofd.contains("\"result\":\"false\""));
		String signed = atts.addAttachment(one, model, "ofdSursenSign", "ofd".getBytes(), run + ".ofd", "byte").getFdId();
		ofd = go(S, "method", "existSursenSignFile", "fdId", one, "modelName", model, "contentKey", "editonline");
		assertTrue(ofd, ofd.contains("\"result\":\"true\"") && ofd.contains(signed));
		// the converted PDF of the content, downloaded directly and behind a signed link
		ISysAttUploadService uploads = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
		SysAttMain att = (SysAttMain) atts.findByPrimaryKey(content);
		java.io.File pdf = new java.io.File(uploads.getAbsouluteFilePath(uploads.getFileById(att.getFdFileId()), true) + "_convert",
				KmImissiveConfigUtil.getPdfFileServiceName());
		pdf.getParentFile().mkdirs();
		java.nio.file.Files.write(pdf.toPath(), ("pdf" + run).getBytes());
		assertEquals("pdf" + run, go(S, "method", "download", "fdId", content));
		String url = atts.getRestDownloadUrl(content);
		String expiry = url.replaceAll(".*Expires=(\\d+).*", "$1"), sig = url.replaceAll(".*Signature=([^&]+).*", "$1");
		assertEquals("pdf" + run, go(S, "method", "downloadFile", "fdId", content, "reqType", "rest", "Expires", expiry, "Signature", sig));
		assertTrue(go(S, "method", "downloadFile", "fdId", content, "reqType", "rest", "Expires", expiry, "Signature", "x" + sig).contains("<h3>操作失败</h3>"));
	}

	static long count(String method) throws Exception {
		String json = go(S, "method", method);
		assertTrue(json, json.matches("\\{\"count\":\\d+\\}"));
		return Long.parseLong(json.replaceAll("\\D", ""));
	}

	/** A signed document's number on its own screen: the rule's state, the virtual and real numbers it gives, the number kept (a
	 *  number another document holds refused), its signer and date, its readers, a batch filed, the lattice print. */
	@Test
	public void keepsNumbersSignersAndReaders() throws Exception {
		String run = "nr" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model);
		String one = sign(template, run + "a", "10"), two = sign(template, run + "b", "10");
		com.selnotix.kmss.common.dao.HQLInfo mapped = new com.selnotix.kmss.common.dao.HQLInfo();
		mapped.setWhereBlock("sysNumberMainMapp.fdModelId = :id");
		mapped.setParameter("id", template.getFdId());
		String rule = ((SysNumberMainMapp) service("sysNumberMainMappService").findFirstOne(mapped)).getFdNumber().getFdId();
		String number = go(S, "method", "getNumber", "tempId", template.getFdId());
		assertTrue(number, number.contains("\"fdName\":\"" + run + "\"") && number.contains("\"fdNumberId\":\"" + rule + "\""));
		assertEquals("", go(S, "method", "getNumber", "tempId", "x" + run));
		// a document registered offline: the form comes from the template, to be numbered by its rule
		String offline = go(S, "method", "addOffLine", "fdTemplateId", template.getFdId());
		assertEquals(offline, template.getFdId(), field(offline, "fdTemplateId"));
		assertTrue(offline, "1".equals(field(offline, "fdIsOffLine")) && rule.equals(field(offline, "fdNoId")));
		assertTrue(go(S, "method", "addOffLine", "fdTemplateId", "x" + run).contains("<h3>操作失败</h3>"));
		String virtual = go(S, "method", "generateVirtualNumByNumberId", "fdId", one, "fdNumberId", rule);
		// the virtual number keeps the place of the rule's flow, which is filled when the number is taken
		assertEquals("{\"fdVirtualNum\":\"@flow@\"}", virtual);
		assertEquals("{}", go(S, "method", "generateVirtualNumByNumberId", "fdNumberId", rule));
		String generated = go(S, "method", "generateNumByNumberId", "fdId", one, "fdNumberId", rule, "fdModelName", model);
		assertTrue(generated, generated.contains("\"docNum\":\"") && generated.contains("\"fdVirtualNum\":\""));
		assertEquals("{}", go(S, "method", "generateNumByNumberId", "fdId", one));
		// the number kept: once, then refused to the other document as repeated
		String kept = go(S, "method", "saveDocNum", "fdId", one, "fdDocNum", "A" + run);
		assertTrue(kept, kept.contains("\"isRepeat\":\"false\"") && kept.contains("\"flag\":\"true\""));
		assertTrue(go(S, "method", "saveDocNum", "fdId", two, "fdDocNum", "A" + run).contains("\"isRepeat\":\"true\""));
		assertTrue(go(S, "method", "editDocNum", "fdId", one).contains("name=\"fdDocNum\" value=\"A" + run + "\""));
		assertTrue(go(S, "method", "updateDocNum", "fdId", two, "fdDocNum", "B" + run).contains(OK));
		String repeated = go(S, "method", "updateDocNum", "fdId", one, "fdDocNum", "B" + run);
		assertTrue(repeated, repeated.contains("<p id=\"repeatMsg\">文号重复</p>"));
		assertEquals("B" + run, ((KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(two, null, true)).getFdDocNum());
		// its signer and publish date, its readers, and its lattice print
		String signer = go(S, "method", "saveSignatureAndTime", "fdId", one, "docPublishTime", "2026-03-04");
		assertTrue(signer, signer.contains("\"flag\":\"true\"") && signer.contains("\"fdSignatureName\":\"管理员\""));
		assertTrue(go(S, "method", "view", "fdId", one).contains("<span id=\"fdSignatureName\">管理员</span>"));
		String readers = go(S, "method", "viewReadLog", "modelId", one, "modelName", model);
		assertTrue(readers, readers.contains("<span id=\"fdReadNameCount\">"));
		assertTrue(go(S, "method", "viewReadLog").contains("<h3>操作失败</h3>"));
		assertTrue(go(S, "method", "printLattice", "fdId", one).contains(">" + run + "a</h1>"));
		String filed = go(S, "method", "printFileDoc", "fdId", one, "saveApproval", "1");
		assertTrue(filed, filed.contains(">" + run + "a</h1>") && filed.contains("<p id=\"saveApproval\">true</p>"));
		assertTrue(go(S, "method", "printFileDoc", "fdId", "x" + run).contains("<h3>操作失败</h3>"));
		// a selection filed: the published one only
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		KmImissiveSignMain doc = (KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(one);
		doc.setDocStatus("30");
		service("kmImissiveSignMainService").update(doc);
		TransactionUtils.getTransactionManager().commit(status);
		assertTrue(go(S, "method", "filingall", "List_Selected", one, "List_Selected", two).contains(OK));
		assertEquals(Boolean.TRUE, ((KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(one, null, true)).getFdIsFiling());
		assertTrue(!Boolean.TRUE.equals(((KmImissiveSignMain) service("kmImissiveSignMainService").findByPrimaryKey(two, null, true)).getFdIsFiling()));
	}

	/** A draft saved from the red-head screen opens its edit page; a signed document printed with its filing setting's approval choice. */
	@Test
	public void savesRedHeadDraftsAndPrintsForFiling() throws Exception {
		String run = "rh" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model);
		String add = go(S, "method", "add", "fdTemplateId", template.getFdId()), id = field(add, "fdId");
		KmssServer.Response saved = KmssServer.page("admin", S, "method", "saveDraft4RedHead", "fdId", id, "fdTemplateId", template.getFdId(),
				"docSubject", run, "docStatus", "10", "fdDrafterId", field(add, "fdDrafterId"), "fdDraftTime", field(add, "fdDraftTime"),
				"sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson",
				field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(saved.location, saved.location.endsWith(S + "?method=edit&fdId=" + id));
		assertTrue(go(S, "method", "edit", "fdId", id).contains("name=\"docSubject\" value=\"" + run + "\""));
		// the filing setting of the document's template: without a category the posted choice decides; with none, no approval
		String none = go(S, "method", "printSubsideDoc", "fdId", id, "fdSaveApproval", "true");
		assertTrue(none, none.contains("<p id=\"saveApproval\">false</p>"));
		KmsMultidocSubside subside = new KmsMultidocSubside();
		subside.setFdModelName(KmImissiveSignTemplate.class.getName());
		subside.setFdModelId(template.getFdId());
		subside.setFdName(run);
		service("kmsMultidocSubsideService").add(subside);
		String printed = go(S, "method", "printSubsideDoc", "fdId", id, "fdSaveApproval", "true");
		assertTrue(printed, printed.contains(">" + run + "</h1>") && printed.contains("<p id=\"saveApproval\">true</p>"));
		assertTrue(go(S, "method", "printSubsideDoc", "fdId", id, "fdSaveApproval", "false").contains("<p id=\"saveApproval\">false</p>"));
		assertTrue(go(S, "method", "printSubsideDoc", "fdId", "x" + run).contains("<h3>操作失败</h3>"));
	}

	/** A submitted signed document approved at its review node with the process panel's parameters (approveSign) and ended (30);
	 *  without them it is refused. */
	@Test
	public void approvesSigning() throws Exception {
		String run = "ua" + System.nanoTime(), model = flow();
		KmImissiveSignTemplate template = template(run, model);
		String sent = sign(template, run + "b", "20");
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(sent);
		String view = "", edit = go(S, "method", "edit", "fdId", sent);
		String[] posted = { "method", "approveSign", "fdId", sent, "fdTemplateId", template.getFdId(), "docSubject", run + "d", "fdDrafterId",
				field(edit, "fdDrafterId"), "fdDraftTime", field(edit, "fdDraftTime"), "sysWfBusinessForm.fdProcessId", sent };
		assertTrue(!go(S, posted).contains(OK));
		String[] all = java.util.Arrays.copyOf(posted, posted.length + 2);
		all[posted.length] = "sysWfBusinessForm.fdParameterJson";
		all[posted.length + 1] = new JSONObject().element("taskId", nodes.getJSONObject(0).getJSONArray("workitems").getJSONObject(0)
				.getString("taskId")).element("processId", sent).element("activityType", "reviewWorkitem").element("operationType", "handler_pass")
				.element("param", new JSONObject().element("auditNote", run)).toString();
		String approved = go(S, all);
		assertTrue(approved, approved.contains(OK));
		for (int i = 0; i < 200 && !(view = go(S, "method", "view", "fdId", sent)).contains("<span id=\"docStatus\">30</span>"); i++) {
			Thread.sleep(100);
		}
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>") && view.contains(">" + run + "d</h1>"));
	}

	/** A draft's content proofread by the WPS center (not here: a server of the test on 127.0.0.1, named by -Dwps.center.url): the task
	 *  is asked for with the preset template, its result replaces the content, an unknown task changes nothing; and the center's
	 *  red-head result taken into the edited content once its task is finished. */
	@Test
	public void proofreadsContentThroughTheWpsCenter() throws Exception {
		String run = "so" + System.nanoTime(), model = flow(), id = sign(template(run, model), run, "10");
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		SysAttMain att = atts.addAttachment(id, model, "mainonline", run.getBytes(), run + ".docx", "office");
		java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<String>();
		byte[] task = ("{\"taskId\":\"t" + run + "\"}").getBytes("UTF-8"), proofread = ("proofread " + run).getBytes("UTF-8");
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/wpscenter/smart", x -> {
			asked.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			x.sendResponseHeaders(200, task.length);
			x.getResponseBody().write(task);
			x.close();
		});
		java.util.Map<String, byte[]> tasks = new java.util.HashMap<String, byte[]>();
		tasks.put("/wpscenter/tasks/t" + run + "/file", proofread);
		tasks.put("/wpscenter/tasks/r" + run, ("{\"fdStatus\":\"1\",\"fdDownloadUrl\":\"http://127.0.0.1:%d/wpscenter/tasks/t" + run + "/file\"}")
				.getBytes("UTF-8"));
		tasks.put("/wpscenter/tasks/f" + run, "{\"fdStatus\":\"2\"}".getBytes("UTF-8"));
		server.createContext("/wpscenter/tasks/", x -> {
			byte[] known = tasks.get(x.getRequestURI().getPath());
			if (known != null && x.getRequestURI().getPath().contains("/r")) {
				known = new String(known, "UTF-8").replace("%d", "" + x.getLocalAddress().getPort()).getBytes("UTF-8");
			}
			x.sendResponseHeaders(known != null ? 200 : 404, known != null ? known.length : -1);
			if (known != null) {
				x.getResponseBody().write(known);
			}
			x.close();
		});
		server.start();
		System.setProperty("wps.center.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/wpscenter");
		try {
			String asking = go(S, "method", "smartOfficial", "fdModelId", id, "fdModelName", model, "fdKey", "mainonline", "preInstallTemplate",
					"gov" + run, "nodeName", "N2");
			assertEquals("{\"success\":true,\"taskId\":\"t" + run + "\"}", asking.trim());
			assertEquals("[fileId=" + att.getFdId() + "&template=gov" + run + "]", asked.toString());
			assertEquals("{\"success\":false}", go(S, "method", "getSmartOfficialRes", "fdModelId", id, "fdModelName", model, "fdKey",
					"mainonline", "taskId", "x" + run).trim());
			assertEquals(run, new String(atts.getInputStream(att.getFdId()).readAllBytes(), "UTF-8"));
			assertEquals("{\"success\":true,\"taskId\":\"t" + run + "\"}", go(S, "method", "getSmartOfficialRes", "fdModelId", id,
					"fdModelName", model, "fdKey", "mainonline", "taskId", "t" + run).trim());
			assertEquals("proofread " + run, new String(atts.getInputStream(att.getFdId()).readAllBytes(), "UTF-8"));
			// the red head set by the center (switched on: the online tool "4" and the center's setting): a finished task's file
			// replaces the edited content, an unfinished one answers false
			SysAttMain edited = atts.addAttachment(id, model, "editonline", run.getBytes(), run + ".docx", "office");
			try (java.sql.Connection lock = KmssServer.settingsLock(SysAttConfig.class)) {
				SysAttConfig tool = new SysAttConfig();
				String oldTool = tool.getDataMap().get("onlineToolType");
				tool.getDataMap().put("onlineToolType", "4");
				tool.save();
				new KmssCache(BaseAppConfig.class).put(WpsUtil.CONFIG_CLASS, new java.util.HashMap<String, String>(java.util.Map.of("thirdWpsCenterEnabled", "true")));
				try {
					assertEquals("false", go(S, "method", "getSetRedResult", "fdId", id, "fdTaskId", "f" + run));
					assertEquals(run, new String(atts.getInputStream(edited.getFdId()).readAllBytes(), "UTF-8"));
					assertEquals("true", go(S, "method", "getSetRedResult", "fdId", id, "fdTaskId", "r" + run));
					assertEquals("proofread " + run, new String(atts.getInputStream(edited.getFdId()).readAllBytes(), "UTF-8"));
				} finally {
					tool.getDataMap().put("onlineToolType", oldTool == null ? "" : oldTool);
					tool.save();
					BaseAppconfigCache.update(WpsUtil.CONFIG_CLASS);
				}
			}
		} finally {
			System.clearProperty("wps.center.url");
			server.stop(0);
		}
	}

	/** A document under review sent to the yqq signing channel (not here: a server of the test on 127.0.0.1, named by -Delec.yqq.url):
	 *  the host gets its main content (it needs no edited one) and the signer's phone, and the document is marked as out for signing; a sender the host does not know is
	 *  answered false and marks nothing more. */
	@Test
	public void sendsToTheYqqChannel() throws Exception {
		String run = "yq" + System.nanoTime(), model = flow(), id = sign(template(run, model), run, "20");
		LbpmDefaultTemplate.awaitReviewNode(id);
		SysAttMain att = ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).addAttachment(id, model, "mainonline",
				run.getBytes(), run + ".docx", "office");
		java.util.List<String> contracts = new java.util.concurrent.CopyOnWriteArrayList<String>();
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/yqq/contracts", x -> {
			String form = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			contracts.add(form);
			byte[] answer = (form.contains("phone=13900000000") ? "{\"code\":\"100550174\",\"msg\":\"no sender\"}" : "{\"code\":\"0\"}")
					.getBytes("UTF-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		System.setProperty("elec.yqq.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/yqq");
		try {
			assertEquals("{\"signId\":\"" + id + "\",\"sendStatus\":\"true\"}", go(S, "method", "sendYqq", "signId", id, "phone", " 13800000000 ").trim());
			assertEquals(contracts.toString(), 1, contracts.size());
			assertTrue(contracts.get(0), contracts.get(0).startsWith("contractNo=" + id + "&contractName=" + run + "&phone=13800000000")
					&& contracts.get(0).endsWith("&fileId=" + att.getFdId()));
			assertEquals(1, service("kmImissiveOutSignService").findList("kmImissiveOutSign.fdMainId = '" + id + "' and kmImissiveOutSign.fdType = 'yqq'", null).size());
			assertEquals("{\"signId\":\"" + id + "\",\"sendStatus\":\"false\"}", go(S, "method", "sendYqq", "signId", id, "phone", "13900000000").trim());
			assertEquals(1, service("kmImissiveOutSignService").findList("kmImissiveOutSign.fdMainId = '" + id + "'", null).size());
		} finally {
			System.clearProperty("elec.yqq.url");
			server.stop(0);
		}
	}

	/** Sent and received documents of a template's category, listed by their portlets, with their distribution and report pages (no screen of this build drafts them: their services add them). */
	@Test
	public void listsSentAndReceivedDocuments() throws Exception {
		KmssServer.start();
		String run = "sd" + System.nanoTime(), P = "/data/km-imissive/km%sMainPortlet/listPortlet", one = null;
		for (KmImissiveTemplate template : new KmImissiveTemplate[] { new KmImissiveSendTemplate(), new KmImissiveReceiveTemplate() }) {
			String kind = template instanceof KmImissiveSendTemplate ? "ImissiveSend" : "ImissiveReceive";
			SysCategoryMain category = new SysCategoryMain();
			category.setFdName(run);
			category.setFdModelName(template.getClass().getName());
			service("sysCategoryMainService").add(category);
			template.setFdName(run);
			template.setFdIsAvailable(true);
			template.setDocCategory(category);
			service("km" + kind + "TemplateService").add(template);
			for (String subject : new String[] { run + kind + "b", run + kind + "a" }) {
				KmImissiveMain doc = template instanceof KmImissiveSendTemplate ? new KmImissiveSendMain() : new KmImissiveReceiveMain();
				doc.setDocSubject(subject);
				doc.setDocStatus("30");
				PropertyUtils.setProperty(doc, "fdTemplate", template);
				doc.setDocPublishTime(new java.util.Date());
				one = service("km" + kind + "MainService").add(doc);
			}
			String portlet = KmssServer.pageGet("admin", String.format(P, kind), "fdCategoryId", category.getFdId(), "dataview", "classic").body;
			assertTrue(portlet, portlet.contains("\"text\":\"" + run + kind + "a\"") && portlet.contains("\"text\":\"" + run + kind + "b\""));
			assertTrue(KmssServer.pageGet("admin", String.format(P, kind), "fdCategoryId", category.getFdId()).body.contains(run + kind + "b"));
			portlet = KmssServer.pageGet("admin", String.format(P, kind), "fdCategoryId", IDGenerator.generateID(), "dataview", "classic").body;
			assertTrue(portlet, !portlet.contains(run));
			// its distribution and report pages; an unknown document gets the failure page
			String dr = "/km/imissive/km_" + kind.replace("Imissive", "imissive_").toLowerCase() + "_main/km" + kind + "DR.do";
			for (String method : new String[] { "distribute", "report" }) {
				String page = go(dr, "method", method, "fdMainId", one);
				assertTrue(page, page.contains("<span id=\"fdMainId\">" + one + "</span>") && page.contains("value=\"update"));
			}
			String failure = go(dr, "method", "distribute", "fdMainId", IDGenerator.generateID());
			assertTrue(failure, failure.contains("<h3>操作失败</h3>"));
		}
		// the service of all documents finds a received one by its model name: its content is not converted to OFD
		assertEquals("false", go("/km/imissive/km_imissive_out_sign/kmImissiveOutSign.do", "method", "queryContentAttOfdDone",
				"fdModelId", one, "fdModelName", KmImissiveReceiveMain.class.getName()).trim());
	}

	/** A sent document distributed to two units: a record of the sending with a line a unit, listed by the document; an unknown document is refused. */
	@Test
	public void distributesASentDocument() throws Exception {
		String run = "dr" + System.nanoTime(), atts = "[{\"attKey\":\"attachment\",\"attIds\":\"" + run + "\"}]",
				list = distributed(run, "fdAttStr", atts);
		assertTrue(list, list.contains(run + "u1") && list.contains(run + "u2") && list.contains("<td>" + run + "</td>")
				&& list.contains("<p id=\"total\">2</p>"));
		// the attachments posted with it are kept on the record of the sending
		com.selnotix.kmss.common.dao.HQLInfo reg = new com.selnotix.kmss.common.dao.HQLInfo();
		reg.setWhereBlock("kmImissiveReg.fdName=:name");
		reg.setParameter("name", run);
		assertEquals(atts, ((com.selnotix.kmss.km.imissive.model.KmImissiveReg) service("kmImissiveRegService").findFirstOne(reg)).getFdAttStr());
		String failure = go(D, "method", "updateDistribute", "fdMainId", IDGenerator.generateID(), "fdMissiveMaintoIds", "x");
		assertTrue(failure, failure.contains("class=\"message\"") && !failure.contains(OK));
	}

	/** A sent and a received document reported to two units: a record of the report (deliver type 2) with a line a unit; an unknown document is refused on the report page. */
	@Test
	public void reportsSentAndReceivedDocuments() throws Exception {
		KmssServer.start();
		String run = "rp" + System.nanoTime(), units = "";
		for (String name : new String[] { run + "u1", run + "u2" }) {
			KmImissiveUnit unit = new KmImissiveUnit();
			unit.setFdName(name);
			unit.setFdCode(name);
			unit.setFdNature(0);
			unit.setFdIsAvailable(true);
			units += service("kmImissiveUnitService").add(unit) + ";";
		}
		for (KmImissiveTemplate template : new KmImissiveTemplate[] { new KmImissiveSendTemplate(), new KmImissiveReceiveTemplate() }) {
			String kind = template instanceof KmImissiveSendTemplate ? "Send" : "Receive";
			template.setFdName(run + kind);
			template.setFdIsAvailable(true);
			service("kmImissive" + kind + "TemplateService").add(template);
			KmImissiveMain doc = template instanceof KmImissiveSendTemplate ? new KmImissiveSendMain() : new KmImissiveReceiveMain();
			doc.setDocSubject(run + kind);
			doc.setDocStatus("30");
			PropertyUtils.setProperty(doc, "fdTemplate", template);
			String id = service("kmImissive" + kind + "MainService").add(doc);
			String dr = "/km/imissive/km_imissive_" + kind.toLowerCase() + "_main/kmImissive" + kind + "DR.do";
			String done = go(dr, "method", "updateReport", "fdMainId", id, "fdMissiveReporttoIds", units, "fdPrescription", "1");
			assertTrue(done, done.contains(OK));
			String list = go("/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do", "method", "list", "deliver", "2",
					"fdMainId", id, "fdRegType", kind.toLowerCase(), "type", "2");
			assertTrue(list, list.contains("<td>" + run + kind + "</td>\n\t\t\t<td>" + run + "u1</td>\n\t\t\t<td>report</td>")
					&& list.contains(run + "u2") && list.contains("<p id=\"total\">2</p>"));
			String failure = go(dr, "method", "updateReport", "fdMainId", IDGenerator.generateID(), "fdMissiveReporttoIds", units);
			assertTrue(failure, failure.contains("class=\"message\"") && failure.contains("value=\"updateReport\"") && !failure.contains(OK));
		}
	}

	/** A sent document's content kept as drafts (red head, before and after clearing: tracks of the document), its bookmarks and a
	 *  red-head template's file offered for filling; the content's file type checked before outside signing. */
	@Test
	public void keepsContentDrafts() throws Exception {
		KmssServer.start();
		String run = "rh" + System.nanoTime(), H = "/km/imissive/km_imissive_redhead_template/kmImissiveRedHeadTemplate.do",
				O = "/km/imissive/km_imissive_out_sign/kmImissiveOutSign.do", model = KmImissiveSendMain.class.getName();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		KmImissiveSendTemplate template = new KmImissiveSendTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		service("kmImissiveSendTemplateService").add(template);
		KmImissiveSendMain doc = new KmImissiveSendMain();
		doc.setDocSubject(run);
		doc.setDocStatus("20");
		doc.setFdNeedContent("1");
		doc.setFdTemplate(template);
		doc.setFdDraftTime(new java.util.Date());
		String id = service("kmImissiveSendMainService").add(doc);
		// the unit's identification of the document names the draft's year
		assertTrue(doc.getFdIdentification(), doc.getFdIdentification().contains("--" + java.time.Year.now() + "-"));
		atts.addAttachment(id, model, "editonline", run.getBytes(), run + ".doc", "office");
		String[][] drafts = { { "saveRedAttTrac", "4", "套红稿" }, { "saveClearDraftInit", "1", "修订稿" }, { "saveClearDraftAtt", "2", "清稿" } };
		for (String[] draft : drafts) {
			assertEquals("{\"msg\":\"true\"}", go(H, "method", draft[0], "modelId", id, "fdKey", "editonline", "nodevalue", run + draft[1],
					"fdModelName", model));
		}
		String tracks = go("/km/imissive/km_imissive_att_track/kmImissiveAttTrack.do", "method", "list", "fdMainId", id);
		for (String[] draft : drafts) {
			assertTrue(tracks, tracks.matches("(?s).*<td>" + draft[2] + "_管理员_[^<]*" + run + "[^<]*\\.doc</td>\\s*<td>" + draft[1] + "</td>\\s*<td>"
					+ run + draft[1] + "</td>.*"));
		}
		assertTrue(tracks, tracks.contains("<p id=\"total\">3</p>"));
		assertEquals("", go(H, "method", "saveRedAttTrac", "fdKey", "editonline"));
		// the bookmarks to fill, and a red-head template's file to fill them into
		String books = "{\"title\":\"" + run + "\"}";
		assertEquals("[{\"bookmark\":\"redhead\"},{\"bookmark\":\"title\"}]", go(H, "method", "queryBooksMsg", "modelId", id,
				"fdKey", "editonline", "bookMarks", books, "fdModelName", model));
		String red = IDGenerator.generateID();
		assertTrue(go(H, "method", "save", "fdId", red, "fdName", run, "fdType", "1", "fdOrder", "1").contains(OK));
		String file = atts.addAttachment(red, KmImissiveRedHeadTemplate.class.getName(), "editonline", run.getBytes(), "r.doc", "office").getFdId();
		String url = go(H, "method", "queryRedHeadUrl", "redId", red, "modelId", id, "fdKey", "editonline", "bookMarks", books, "fdModelName", model);
		assertTrue(url, url.matches("\\[\\{\"tempUrl\":\"[^\"]*" + file + "[^\"]*&from=wpsOAasisst\"\\},\\{\"bookmark\":\"redhead\"\\},\\{\"bookmark\":\"title\"\\}\\]"));
		String wps = go(H, "method", "saveSetRedWps", "redId", red, "modelId", id, "fdKey", "editonline", "bookMarks", books, "fdModelName", model);
		assertTrue(wps, wps.startsWith("[{\"tempUrl\":\"") && wps.contains(file) && wps.endsWith(",{\"bookmark\":\"title\"}]"));
		assertEquals("[]", go(H, "method", "queryRedHeadUrl", "redId", IDGenerator.generateID(), "modelId", id, "fdModelName", model));
		// the content's type before outside signing: a received document's text file is named by its suffix
		assertEquals("true", go(O, "method", "validateFileType", "signId", id).trim());
		assertEquals("true", go(O, "method", "queryCfcaNeedContent", "taskName", "send", "taskId", id).trim());
		// its content is no PDF and no PDF was made of it: not ready for the e-signature
		assertEquals("false", go(O, "method", "queryCfcaStatusPdf", "fdId", id, "fdName", "send", "signFalg", "eqb").trim());
		// the content shown for signing, and a signing with the PDF signature client marked done
		assertEquals(run, KmssServer.pageGet("admin", O, "method", "pdfFile", "signKey", "send", "taskId", id).body);
		assertTrue(go(O, "method", "pdfFile", "signKey", "send", "taskId", IDGenerator.generateID()).contains("<h3>操作失败</h3>"));
		assertEquals("false", go(O, "method", "queryFinish", "signId", id).trim());
		go(O, "method", "jgPdfSaveSign", "fdModelId", id);
		assertEquals("true", go(O, "method", "queryFinish", "signId", id).trim());
		KmImissiveReceiveTemplate receiving = new KmImissiveReceiveTemplate();
		receiving.setFdName(run);
		receiving.setFdIsAvailable(true);
		service("kmImissiveReceiveTemplateService").add(receiving);
		KmImissiveReceiveMain received = new KmImissiveReceiveMain();
		received.setDocSubject(run + "r");
		received.setDocStatus("20");
		received.setFdNeedContent("0");
		received.setFdTemplate(receiving);
		String rid = service("kmImissiveReceiveMainService").add(received);
		assertEquals("false", go(O, "method", "queryCfcaNeedContent", "taskName", "receive", "taskId", rid).trim());
		atts.addAttachment(rid, KmImissiveReceiveMain.class.getName(), "mainonline", run.getBytes(), run + ".txt", "byte");
		assertEquals(".txt", go(O, "method", "validateReceiveFileType", "signId", rid).trim());
		assertEquals("true", go(O, "method", "queryCfcaNeedContent", "taskName", "receive", "taskId", rid).trim());
	}

	/** A sent document's request for advice at its deadline (the one-time task the advice robot node schedules, run through the
	 *  scheduler): each unit that has not answered gets "no opinion" back and its line is marked returned (7); other sendings stay. */
	@Test
	public void endsAdviceAtItsDeadline() throws Exception {
		String run = "ad" + System.nanoTime(), list = distributed(run);
		String main = list.replaceAll("(?s).*<span id=\"main\">([^<]*)<.*", "$1");
		KmImissiveSendMain doc = (KmImissiveSendMain) service("kmImissiveSendMainService").findByPrimaryKey(main);
		// the sendings the advice node makes (deliver type 4), one line a unit
		KmImissiveReg reg = new KmImissiveReg();
		reg.setFdName(run);
		reg.setFdDeliverType("4");
		reg.setFdRegType("1");
		reg.setFdSendMain(doc);
		service("kmImissiveRegService").add(reg);
		for (String sent : list.replaceAll("(?s).*?<tr id=\"([^\"]+)\">.*?<tr id=\"([^\"]+)\">.*", "$1 $2").split(" ")) {
			KmImissiveRegDetailList line = new KmImissiveRegDetailList();
			line.setFdReg(reg);
			line.setFdUnit(((KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(sent, null, true)).getFdUnit());
			line.setFdType("main");
			line.setFdStatus("1");
			service("kmImissiveRegDetailListService").add(line);
		}
		SysQuartzJob job = new SysQuartzJob();
		job.setFdSubject(run);
		job.setFdJobService("kmImissiveSendMainService");
		job.setFdJobMethod("updateDeadTimeAdvice");
		job.setFdParameter("{\"fdMainId\":\"" + main + "\"}");
		job.setFdCronExpression("0 0 0 1 1 ? 2099");
		job.setFdModelName(KmImissiveSendMain.class.getName());
		job.setFdModelId(main);
		service("sysQuartzJobService").add(job);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		String L = "/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do", advice = "";
		String u1 = "(?s).*<td>" + run + "u1</td>\\s*<td>main</td>\\s*<td>7</td>.*", u2 = "(?s).*<td>" + run + "u2</td>\\s*<td>main</td>\\s*<td>7</td>.*";
		// the job ends the two lines one after the other: wait until both are ended
		for (int i = 0; i < 100 && !((advice = go(L, "method", "list", "deliver", "4", "fdMainId", main, "type", "4")).matches(u1) && advice.matches(u2)); i++) {
			Thread.sleep(100);
		}
		assertTrue(advice, advice.matches(u1) && advice.matches(u2));
		String opinions = go("/km/imissive/km_imissive_return_opinion/kmImissiveReturnOpinion.do", "method", "listOpinionByType", "fdMainId", main,
				"fdRegType", "1", "fdDeliverType", "4");
		assertTrue(opinions, opinions.contains("无意见") && opinions.contains("<p id=\"total\">2</p>"));
		assertTrue(go(L, "method", "list", "deliver", "1", "fdMainId", main, "type", "1").matches("(?s).*<td>" + run + "u1</td>\\s*<td>main</td>\\s*<td>[^7]+</td>.*"));
	}

	/** Sent documents listed by their templates' category, by their template and by status (KmImissiveSendMainDataOtherAction, path chosen here). */
	@Test
	public void listsSentDocumentsByCategory() throws Exception {
		KmssServer.start();
		String run = "lo" + System.nanoTime(), L = "/km/imissive/km_imissive_send_main/kmImissiveSendMainDataOther.do";
		SysCategoryMain category = new SysCategoryMain();
		category.setFdName(run);
		category.setFdModelName(KmImissiveSendTemplate.class.getName());
		service("sysCategoryMainService").add(category);
		KmImissiveSendTemplate template = new KmImissiveSendTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		template.setDocCategory(category);
		service("kmImissiveSendTemplateService").add(template);
		for (String status : new String[] { "30", "10", "00" }) {
			KmImissiveSendMain doc = new KmImissiveSendMain();
			doc.setDocSubject(run + status);
			doc.setDocStatus(status);
			doc.setFdTemplate(template);
			service("kmImissiveSendMainService").add(doc);
		}
		// a discarded one (00) is left out
		String all = go(L, "method", "listChildren", "categoryId", category.getFdId(), "nodeType", "CATEGORY", "rowsize", "1000");
		assertTrue(all, all.contains("<td>" + run + "30</td>") && all.contains("<td>" + run + "10</td>") && all.contains("<p id=\"total\">2</p>"));
		String listed = go(L, "method", "list", "q.fdTemplate", template.getFdId(), "rowsize", "1000");
		assertTrue(listed, listed.contains("<td>" + run + "30</td>") && listed.contains("<td>" + run + "10</td>") && !listed.contains(run + "00"));
		assertTrue(go(L, "method", "list", "q.fdTemplate", IDGenerator.generateID()).contains("<p id=\"empty\">"));
		// by status: the published one; none in review
		listed = go(L, "method", "list", "q.fdTemplate", template.getFdId(), "q.docStatus", "30", "rowsize", "1000");
		assertTrue(listed, listed.contains("<td>" + run + "30</td>") && !listed.contains(run + "10"));
		assertTrue(go(L, "method", "list", "q.fdTemplate", template.getFdId(), "q.docStatus", "20").contains("<p id=\"empty\">"));
	}

	/** The mobile screen's new draft paper of a template: a copy of the blank Word document; none without a template. */
	@Test
	public void makesOnlineDraftPapers() throws Exception {
		KmssServer.start();
		String run = "of" + System.nanoTime();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			String template = template(run + i, KmImissiveSignMain.class.getName()).getFdId();
			ids[i] = JSONObject.fromObject(go(S, "method", "addOnlineFile", "fdTemplateId", template)).getString("mobileEditAttId");
			try (java.io.InputStream in = atts.getInputStream(ids[i])) {
				assertEquals("", new org.apache.poi.hwpf.HWPFDocument(in).getRange().text().trim());
			}
		}
		assertTrue(!ids[0].equals(ids[1]));
		assertEquals("{\"mobileEditAttId\":\"\"}", go(S, "method", "addOnlineFile"));
	}

	/** A sent document circulated to the administrator as its reader: saved in the background, the administrator then reads it
	 *  as a receiver; a request not posted is refused on the form. */
	@Test
	public void circulatesADocument() throws Exception {
		KmssServer.start();
		String run = "ci" + System.nanoTime(), C = "/km/imissive/km_imissive_circulation/kmImissiveCirculation.do";
		String admin = ((com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService"))
				.findByLoginName("admin").getFdId();
		KmImissiveSendTemplate template = new KmImissiveSendTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		service("kmImissiveSendTemplateService").add(template);
		KmImissiveSendMain doc = new KmImissiveSendMain();
		doc.setDocSubject(run);
		doc.setDocStatus("30");
		doc.setFdTemplate(template);
		String id = service("kmImissiveSendMainService").add(doc);
		String done = go(C, "method", "save", "fdModelId", id, "fdModelName", KmImissiveSendMain.class.getName(), "receivedCirCulatorIds", admin,
				"fdIsBusiness", "1", "fdRemark", run, "fdRegular", "0", "fdOpinionRequired", "false");
		assertTrue(done, done.contains(OK));
		com.selnotix.kmss.common.dao.HQLInfo hql = new com.selnotix.kmss.common.dao.HQLInfo();
		hql.setWhereBlock("sysCirculationMain.fdModelId = :id");
		hql.setParameter("id", id);
		for (int i = 0; i < 100 && service("sysCirculationMainService").findFirstOne(hql) == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(run, ((com.selnotix.kmss.sys.circulation.model.SysCirculationMain) service("sysCirculationMainService").findFirstOne(hql)).getFdRemark());
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			KmImissiveSendMain back = (KmImissiveSendMain) service("kmImissiveSendMainService").findByPrimaryKey(id, null, true);
			assertTrue(String.valueOf(back.getAuthAppRecReaders()), back.getAuthAppRecReaders().stream()
					.anyMatch(o -> admin.equals(((com.selnotix.kmss.common.model.IBaseModel) o).getFdId())));
		} finally {
			TransactionUtils.getTransactionManager().commit(status);
		}
		// the circulated document waits for the receiver to read it (the receiver's part, added through sys-circulation's
		// service: this build's circulation keeps none for a background save)
		com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion part = new com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion();
		part.setSysCirculationMain((com.selnotix.kmss.sys.circulation.model.SysCirculationMain) service("sysCirculationMainService").findFirstOne(hql));
		part.setFdBelongPerson((com.selnotix.kmss.sys.organization.model.SysOrgPerson) service("sysOrgPersonService").findByPrimaryKey(admin));
		part.setDocStatus("10");
		service("sysCirculationOpinionService").add(part);
		String read = go(S, "method", "listRead", "mydoc", "approval", "q.fd_main_type", "send", "q.doc_subject", run);
		assertTrue(read, read.contains("<tr id=\"" + id + "\">\n\t\t\t<td>" + run + "</td>"));
		assertEquals("{\"count\":\"0\"}", go(S, "method", "listRead", "mydoc", "approved", "q.doc_subject", run, "getCount", "true"));
		String refused = KmssServer.pageGet("admin", C, "method", "save", "fdModelId", id).body;
		assertTrue(refused, refused.contains("class=\"message\"") && refused.contains("value=\"save\"") && !refused.contains(OK));
	}

	/** The lines of a sent document's distribution: a unit urged, one line withdrawn alone and one from the list's selection (5);
	 *  the list found not empty, an unknown document's empty; an unknown line refused. */
	@Test
	public void urgesAndWithdrawsSendings() throws Exception {
		String run = "ur" + System.nanoTime(), list = distributed(run), L = "/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do";
		String main = list.replaceAll("(?s).*<span id=\"main\">([^<]*)<.*", "$1");
		String[] lines = list.replaceAll("(?s).*?<tr id=\"([^\"]+)\">.*?<tr id=\"([^\"]+)\">.*", "$1 $2").split(" ");
		assertEquals("{\"flag\":\"true\"}", go(L, "method", "addUrgeSign", "List_Selected", lines[0]));
		assertEquals(Integer.valueOf(1), ((KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(lines[0], null, true))
				.getFdRemindeCount());
		assertEquals("{\"result\":\"false\"}", go(L, "method", "checkListIsEmpty", "deliver", "1", "fdMainId", main, "type", "1"));
		assertEquals("{\"result\":\"true\"}", go(L, "method", "checkListIsEmpty", "deliver", "1", "fdMainId", IDGenerator.generateID(), "type", "1"));
		assertEquals("{\"flag\":\"true\"}", go(L, "method", "cancelDR", "fdId", lines[0]));
		assertEquals("{\"flag\":\"true\"}", go(L, "method", "cancelListDR", "fdIds", lines[1]));
		String after = go(L, "method", "list", "deliver", "1", "fdMainId", main, "type", "1");
		assertTrue(after, after.matches("(?s).*<td>" + run + "u1</td>\\s*<td>main</td>\\s*<td>5</td>.*")
				&& after.matches("(?s).*<td>" + run + "u2</td>\\s*<td>main</td>\\s*<td>5</td>.*"));
		String unknown = go(L, "method", "cancelDR", "fdId", "x" + run);
		assertTrue(unknown, unknown.endsWith("\"flag\":\"false\"}") && unknown.contains("x" + run));
	}

	/** A data center's answers on the lines of a sent document's distribution: signed (2), signed only, returned with its opinion (3), its
	 *  counter-sign opinion queued (6) and fetched by the queue's task (7); a call naming no line refused. */
	@Test
	public void takesCentersAnswersOnSendings() throws Exception {
		String run = "ca" + System.nanoTime(), list = distributed(run), key = run + "k";
		String main = list.replaceAll("(?s).*<span id=\"main\">([^<]*)<.*", "$1"), N = "/api/km-imissive/kmImissiveRestService/notify?centerCode=" + key;
		String[] lines = list.replaceAll("(?s).*?<tr id=\"([^\"]+)\">.*?<tr id=\"([^\"]+)\">.*", "$1 $2").split(" ");
		// the center, on this machine, gives the counter-sign opinion of a line
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/sys-dec/sysDecRestService/opinion", x -> {
			byte[] answer = ("{\"status\":\"0\",\"data\":{\"bizData\":{\"fdDeliverType\":\"3\",\"fdDesc\":\"agreed "
					+ x.getRequestURI().getQuery().replaceAll(".*fdBizId=([^&]*).*", "$1") + "\"}}}").getBytes("UTF-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		KmImissiveJobsTest.subscribe(run + "u1", KmImissiveJobsTest.center(run, "http://127.0.0.1:" + server.getAddress().getPort()));
		String call = "{\"fdReqType\":\"%s\",\"fdBizId\":\"%s\",\"docSubject\":\"" + run + "\",\"fdCenterCode\":\"" + key + "\",\"bizData\":%s}";
		// the unit settings are one row for the test JVMs run side by side: one test changes them at a time
		java.sql.Connection lock = KmssServer.settingsLock(com.selnotix.kmss.sys.unit.model.SysUnitConfig.class);
		com.selnotix.kmss.sys.unit.model.SysUnitConfig config = new com.selnotix.kmss.sys.unit.model.SysUnitConfig();
		java.util.Map<String, String> before = new java.util.HashMap<String, String>(config.getDataMap());
		try {
			config.getDataMap().put("exchange", "1");
			config.save();
			assertEquals("success", KmImissiveJobsTest.post(N, "Basic dTpw", String.format(call, "Sign", lines[0], "{\"fdSignType\":\"1\",\"fdReceiveId\":\"r" + run + "\"}")));
			assertEquals("success", KmImissiveJobsTest.post(N, "Basic dTpw", String.format(call, "SignOnly", lines[1], "{}")));
			assertEquals("2", ((KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(lines[1], null, true)).getFdStatus());
			assertEquals("success", KmImissiveJobsTest.post(N, "Basic dTpw", String.format(call, "Return", lines[1], "{\"fdDeliverType\":\"1\",\"fdDesc\":\"no " + run + "\"}")));
			assertEquals("签收失败，fdBizId不能为空", KmImissiveJobsTest.post(N, "Basic dTpw", "{\"fdReqType\":\"Sign\",\"fdCenterCode\":\"" + key + "\"}"));
			assertEquals("r" + run, ((KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(lines[0], null, true)).getFdReceiveId());
			String after = go("/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do", "method", "list", "deliver", "1", "fdMainId", main, "type", "1");
			assertTrue(after, after.matches("(?s).*<td>" + run + "u1</td>\\s*<td>main</td>\\s*<td>2</td>.*")
					&& after.matches("(?s).*<td>" + run + "u2</td>\\s*<td>main</td>\\s*<td>3</td>.*"));
			String opinions = go("/km/imissive/km_imissive_return_opinion/kmImissiveReturnOpinion.do", "method", "listOpinionByType", "fdMainId", main,
					"fdRegType", "1", "fdDeliverType", "1");
			assertTrue(opinions, opinions.contains("no " + run) && opinions.contains("<p id=\"total\">1</p>"));
			assertEquals("success", KmImissiveJobsTest.post(N, "Basic dTpw", String.format(call, "CounterSignOpinion", lines[0], "{\"fdDeliverType\":\"3\"}")));
			com.selnotix.kmss.common.dao.HQLInfo queued = new com.selnotix.kmss.common.dao.HQLInfo();
			queued.setWhereBlock("kmImissiveOpinionInQu.fdBizId = :id");
			queued.setParameter("id", lines[0]);
			com.selnotix.kmss.km.imissive.model.KmImissiveOpinionInQu q = (com.selnotix.kmss.km.imissive.model.KmImissiveOpinionInQu) service(
					"kmImissiveOpinionInQuService").findFirstOne(queued);
			assertEquals("CounterSignOpinion 3 -1 " + run, q.getFdReqType() + " " + q.getFdDeliverType() + " " + q.getFdStatus() + " " + q.getDocSubject());
			assertEquals("6", ((KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(lines[0], null, true)).getFdStatus());
			// the opinions' queue task of design.xml, run by the scheduler, fetches both lines' opinions from the center (7)
			assertEquals("success", KmImissiveJobsTest.post(N, "Basic dTpw", String.format(call, "CounterSignOpinion", lines[1], "{\"fdDeliverType\":\"3\"}")));
			IBaseService details = service("kmImissiveRegDetailListService");
			KmImissiveJobsTest.runTask("kmImissiveOpinionInQuService", "updateReceiveFromDec", () -> "7".equals(((KmImissiveRegDetailList) details
					.findByPrimaryKey(lines[0], null, true)).getFdStatus()) && "7".equals(((KmImissiveRegDetailList) details.findByPrimaryKey(lines[1], null, true)).getFdStatus()));
			opinions = go("/km/imissive/km_imissive_return_opinion/kmImissiveReturnOpinion.do", "method", "listOpinionByType", "fdMainId", main,
					"fdRegType", "1", "fdDeliverType", "1");
			assertTrue(opinions, opinions.contains("agreed " + lines[0]) && opinions.contains("agreed " + lines[1]));
		} finally {
			server.stop(0);
			config.getDataMap().clear();
			config.getDataMap().putAll(before);
			config.save();
			lock.close();
		}
	}

	/** Opinions written on the lines of a distribution (plain, signing, advice) and listed by the document and its deliver type; an unknown line is refused. */
	@Test
	public void writesOpinionsOnADistribution() throws Exception {
		String run = "ro" + System.nanoTime(), list = distributed(run), R = "/km/imissive/km_imissive_return_opinion/kmImissiveReturnOpinion.do";
		String[] lines = list.replaceAll("(?s).*?<tr id=\"([^\"]+)\">.*?<tr id=\"([^\"]+)\">.*", "$1 $2").split(" ");
		// advice is given on the received document a line became (added through its service: no screen of this build drafts one)
		KmImissiveReceiveTemplate receiving = new KmImissiveReceiveTemplate();
		receiving.setFdName(run);
		receiving.setFdIsAvailable(true);
		service("kmImissiveReceiveTemplateService").add(receiving);
		KmImissiveReceiveMain received = new KmImissiveReceiveMain();
		received.setFdTemplate(receiving);
		received.setDocSubject(run + "r");
		received.setDocStatus("30");
		service("kmImissiveReceiveMainService").add(received);
		KmImissiveRegDetailList line = (KmImissiveRegDetailList) service("kmImissiveRegDetailListService").findByPrimaryKey(lines[0]);
		line.setFdReceiveId(received.getFdId());
		service("kmImissiveRegDetailListService").update(line);
		String[][] kinds = { { "add", "" }, { "addSignOpinion", "6" }, { "addAdviceOpinion", "7" } };
		for (int i = 0; i < kinds.length; i++) {
			String add = go(R, "method", kinds[i][0], "fddetaiId", lines[i % 2]);
			assertTrue(add, add.contains(run + "u") && (kinds[i][1].isEmpty() || kinds[i][1].equals(field(add, "fdDeliverType"))));
			String save = go(R, "method", "save", "fdId", field(add, "fdId"), "fdDetailId", lines[i % 2], "fdImissiveId", field(add, "fdImissiveId"),
					"fdUnitId", field(add, "fdUnitId"), "fdRegType", field(add, "fdRegType"), "fdDeliverType", field(add, "fdDeliverType"),
					"docContent", run + kinds[i][0]);
			assertTrue(save, save.contains(OK));
		}
		String opinions = go(R, "method", "listOpinionByType", "fdMainId", list.replaceAll("(?s).*<span id=\"main\">([^<]*)<.*", "$1"),
				"fdRegType", "1", "fdDeliverType", "1");
		assertTrue(opinions, opinions.contains(run + "addSignOpinion") && opinions.contains(run + "addAdviceOpinion")
				&& opinions.contains("<p id=\"total\">3</p>"));
		assertTrue(go(R, "method", "addSignOpinion", "fddetaiId", IDGenerator.generateID()).contains("<h3>操作失败</h3>"));
	}

	static final String D = "/km/imissive/km_imissive_send_main/kmImissiveSendDR.do";

	/** A sent document distributed to two units of its own (run + "u1", "u2"): the list of its lines, with the document's id after it. */
	static String distributed(String run, String... posted) throws Exception {
		KmssServer.start();
		String units = "";
		KmImissiveSendTemplate template = new KmImissiveSendTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		service("kmImissiveSendTemplateService").add(template);
		java.util.List<KmImissiveUnit> mainto = new java.util.ArrayList<KmImissiveUnit>();
		for (String name : new String[] { run + "u1", run + "u2" }) {
			KmImissiveUnit unit = new KmImissiveUnit();
			unit.setFdName(name);
			unit.setFdCode(name);
			unit.setFdNature(0);
			unit.setFdIsAvailable(true);
			units += service("kmImissiveUnitService").add(unit) + ";";
			mainto.add(unit);
		}
		KmImissiveSendMain doc = new KmImissiveSendMain();
		doc.setDocSubject(run);
		doc.setDocStatus("30");
		doc.setFdTemplate(template);
		doc.setFdMissiveMainto(mainto);
		service("kmImissiveSendMainService").add(doc);
		java.util.List<String> params = new java.util.ArrayList<String>(java.util.Arrays.asList("method", "updateDistribute", "fdMainId", doc.getFdId(),
				"fdMissiveMaintoIds", units, "fdPrescription", "1"));
		params.addAll(java.util.Arrays.asList(posted));
		String done = go(D, params.toArray(new String[0]));
		assertTrue(done, done.contains(OK));
		return go("/km/imissive/km_imissive_regdetail_list/kmImissiveRegDetailList.do", "method", "list", "deliver", "1",
				"fdMainId", doc.getFdId(), "type", "1") + "<span id=\"main\">" + doc.getFdId() + "</span>";
	}

	/** The module's default process; the helper declares a bare flow of the key, so the module's own is put back. */
	static String flow() throws Exception {
		KmssServer.start();
		String model = KmImissiveSignMain.class.getName();
		SysCfgFlowDef flow = SysConfigs.getInstance().getFlowDefByMain(model);
		assertEquals("signMainDoc", flow.getKey());
		assertEquals(2, flow.getVariants().size());
		LbpmDefaultTemplate.of(model, KmImissiveSignTemplate.class.getName(), "signMainDoc");
		SysConfigs.getInstance().addFlowDef(flow);
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		return model;
	}

	/** A signed document drafted from the template on its screen and saved: a draft (10) or submitted (20). */
	static String sign(KmImissiveSignTemplate template, String subject, String status) throws Exception {
		String add = go(S, "method", "add", "fdTemplateId", template.getFdId()), id = field(add, "fdId");
		assertEquals(add, template.getFdId(), field(add, "fdTemplateId"));
		String save = go(S, "method", "save", "fdId", id, "fdTemplateId", template.getFdId(), "docSubject", subject, "docStatus", status,
				"fdDrafterId", field(add, "fdDrafterId"), "fdDraftTime", field(add, "fdDraftTime"), "sysWfBusinessForm.fdProcessId",
				field(add, "sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson",
				field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(save, save.contains(OK));
		return id;
	}

	/** A template of a category, its documents numbered by a rule of their own. */
	static KmImissiveSignTemplate template(String run, String model) throws Exception {
		SysCategoryMain category = new SysCategoryMain();
		category.setFdName(run);
		category.setFdModelName(KmImissiveSignTemplate.class.getName());
		service("sysCategoryMainService").add(category);
		KmImissiveSignTemplate template = new KmImissiveSignTemplate();
		template.setFdName(run);
		template.setFdIsAvailable(true);
		template.setDocCategory(category);
		service("kmImissiveSignTemplateService").add(template);
		String rule = IDGenerator.generateID();
		assertTrue(go("/sys/number/sys_number_main/sysNumberMain.do", "method", "save", "fdId", rule, "fdName", run, "fdModelName",
				model, "fdOrder", "1", "fdDefaultFlag", "0", "fdTemplateFlag", "0", "fdContent", "[{\"type\":\"flow\",\"id\":\"101\",\"name\":\"001\","
				+ "\"ruleData\":{\"len\":\"3\",\"period\":\"2\",\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]").contains(OK));
		SysNumberMainMapp mapp = new SysNumberMainMapp();
		mapp.setFdMainModelName(model);
		mapp.setFdModelName(KmImissiveSignTemplate.class.getName());
		mapp.setFdModelId(template.getFdId());
		mapp.setFdNumber((SysNumberMain) service("sysNumberMainService").findByPrimaryKey(rule));
		service("sysNumberMainMappService").add(mapp);
		return template;
	}

	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
