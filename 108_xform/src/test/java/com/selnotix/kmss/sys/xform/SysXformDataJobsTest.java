/*
 * Drives the form module's controllers end to end as the administrator login, checking fragments
 * of the HTML, JSON, script or Excel each one answers. Each test first saves its rows through
 * Spring service beans fetched with SpringBeanUtil, then calls the controller paths held in the
 * short constants, with the action picked by the "method" parameter. Every run tags its names and
 * ids with a prefix plus System.nanoTime, so rows left by earlier runs cannot satisfy or break the
 * assertions. The helpers at the end send requests two ways: through KmssServer's page, pageGet
 * and dispatch calls, or as HttpURLConnection posts (form, JSON, multipart) to the base address
 * KmssServer.start returns, with a header naming the user. Direct saves that run under a user set
 * the Spring Security context with asAdmin first and clear it in a finally block.
 */
package com.selnotix.kmss.sys.xform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormMainDataCited;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.SpringBeanUtil;

import com.selnotix.kmss.sys.xform.base.model.controls.massdata.SysFormMassData;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShow;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataShowRelate;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataShowService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The form data jobs as the administrator: main data, mass data, previews, records and table mappings. */
public class SysXformDataJobsTest {

	/**
	 * Controller paths, each serving several actions chosen by the "method" parameter; REST is the
	 * one JSON service path. COLS describes two columns, c1 a String titled Name and c2 a Double
	 * titled Amount; the mass data template, export and upload calls share it, so Amount is always
	 * the second column.
	 */
	static final String X = "/sys/xform/xForm.do", R = "/sys/xform/sys_form_update_record/sysFormUpdateRecord.do",
			P = "/sys/xform/sys_form_template/sysFormTemplatePreview.do",
			A = "/sys/xform/base/controls/templateAttachment/sysFormTemplateAttachment.do",
			C = "/sys/xform/maindata/main_data_cited/sysFormMainDataCited.do",
			M = "/sys/xform/base/controls/massdata/sysFormMassData.do",
			I = "/sys/xform/maindata/main_data_insystem/sysFormMainDataInsystem.do", MY = "/sys/xform/maindata/my_data/sysFormMyData.do",
			S = "/sys/xform/maindata/main_data_show/sysFormMainDataShow.do",
			SR = "/sys/xform/maindata/main_data_show_relate/sysFormMainDataShowRelate.do",
			REST = "/api/sys-xform-maindata/sysFormMainDataInsystemRestservice/getData",
			IM = "/sys/xform/impt/sysFormMainImport.do",
			COLS = "{\"c1\":{\"title\":\"Name\",\"type\":\"String\"},\"c2\":{\"title\":\"Amount\",\"type\":\"Double\"}}";

	@Test
	public void tableMappings() throws Exception {
		// The config page must carry a form field named hbm, the mapping text that updateTable
		// accepts.
		assertTrue(get(X, "method", "config").contains("name=\"hbm\""));
		// A fresh entity name per run, so the mapping file it maps to has a name no other run
		// used; only the part after the last dot is used for the file name.
		String entity = "com.selnotix.kmss.sys.xform.HxbProbe" + System.nanoTime();
		// With both entityName and hbm the call answers its success message.
		assertEquals("更新表结构成功", go(X, "method", "updateTable", "entityName", entity, "hbm", "<hibernate-mapping/>"));
		// The mapping file for this entity: the form module's hbm root plus the simple name and
		// ".hbm.xml", e.g. HxbProbe42.hbm.xml for an entity ending in HxbProbe42.
		File written = new File(com.selnotix.kmss.sys.xform.service.SysFormFileMannager.getInstance().getXFormHbmRoot(),
				entity.substring(entity.lastIndexOf('.') + 1) + ".hbm.xml");
		written.delete(); // a form table's rebuild in a test program run beside this one may have emptied the folder first
		// The same call without entityName answers the other message.
		assertEquals("更新表结构失败", go(X, "method", "updateTable", "hbm", "<hibernate-mapping/>"));
		// findConfig answers one message for a model class the server knows and another for a
		// made-up class name.
		assertEquals("成功", go(X, "method", "findConfig", "entityName", SysFormTemplate.class.getName()));
		assertEquals("失败", go(X, "method", "findConfig", "entityName", "x.None"));
	}

	@Test
	public void updateRecords() throws Exception {
		KmssServer.start();
		// Prefix for this run's values, so the assertions below can only match what this test
		// wrote.
		String run = "ur" + System.nanoTime();
		// Extended data as a map from "<control>_record" to a list of records, each with data and
		// time keys; the datas call below reads these lists back for the controls it is asked
		// about.
		Map<String, Object> data = new HashMap<>();
		for (String field : new String[] { "fd_a", "fd_b" }) {
			List<Map<String, Object>> records = new ArrayList<>();
			// Two records per control gives the values <run>fd_a0, <run>fd_a1, <run>fd_b0 and
			// <run>fd_b1.
			for (int i = 0; i < 2; i++) {
				Map<String, Object> record = new HashMap<>();
				record.put("data", run + field + i);
				// Time 0, the epoch, which the assertion below expects to find formatted as
				// 1970-01-01.
				record.put("time", new Date(0));
				records.add(record);
			}
			data.put(field + "_record", records);
		}
		KmsExpertInfo expert = new KmsExpertInfo();
		expert.setFdName(run);
		// The map goes in as XML through ObjectXML, in the expert's extended data field.
		expert.setExtendDataXML(ObjectXML.objectXmlEncoder(data));
		// The id add returns is the document the datas call looks up.
		String id = service("KmssBaseService").add(expert);
		// controls names, as a JSON list, the control ids whose records are wanted.
		String datas = go(R, "method", "datas", "fdId", id, "modelName", KmsExpertInfo.class.getName(), "controls",
				"[{\"controlId\":\"fd_a\"},{\"controlId\":\"fd_b\"}]");
		// The answer must have status 1, values from both controls, recordStatus 1 and the
		// formatted epoch date.
		assertTrue(datas, datas.contains("\"status\":1") && datas.contains(run + "fd_a1") && datas.contains(run + "fd_b0")
				&& datas.contains("\"recordStatus\":1") && datas.contains("1970-01-01"));
		// An id that matches no document still answers status 1, with an empty datas object.
		assertEquals("{\"datas\":{},\"status\":1}", go(R, "method", "datas", "fdId", "none" + run, "modelName",
				KmsExpertInfo.class.getName(), "controls", "[{\"controlId\":\"fd_a\"}]"));
	}

	@Test
	public void preview() throws Exception {
		// The preview page gets the main model class, a key, an app model id and a model name, and
		// must render the form name kmsExpertInfoForm, carry tpl1 as the hidden fdTemplateId and
		// show the edit right.
		String page = get(P, "method", "preview", "fdMainModelName", KmsExpertInfo.class.getName(), "fdKey", "main",
				"fdAppModelId", "tpl1", "fdModelName", SysRssCategory.class.getName());
		assertTrue(page, page.contains("<p id=\"formName\">kmsExpertInfoForm</p>")
				&& page.contains("name=\"fdTemplateId\" value=\"tpl1\"") && page.contains("<p id=\"right\">edit</p>"));
		// An unknown class name gives the failure page.
		assertTrue(get(P, "method", "preview", "fdMainModelName", "x.None").contains("操作失败"));
		// a class that is no model is refused without being made
		assertTrue(get(P, "method", "preview", "fdMainModelName", NotAModel.class.getName()).contains("操作失败"));
		// made still 0 shows the endpoint refused NotAModel without ever calling its constructor.
		assertEquals(0, NotAModel.made);
	}

	/** A class that is no model; it counts how often it is made. */
	public static class NotAModel {
		/**
		 * Static and never reset, so it counts constructor calls across the whole JVM; the check
		 * of 0 holds only while nothing else in the run makes one.
		 */
		static int made;

		/**
		 * The constructor's only job is to bump the counter, making any instance the endpoint
		 * creates visible.
		 */
		public NotAModel() {
			made++;
		}
	}

	@Test
	public void templateAttachments() throws Exception {
		// The start call comes before any bean lookup, since SpringBeanUtil is used directly
		// below.
		KmssServer.start();
		String run = "ta" + System.nanoTime(), model = SysFormTemplate.class.getName();
		// The attachment adds run with the administrator in the security context; the finally
		// clears it so the user never stays on this thread for the later calls.
		asAdmin();
		try {
			// Two attachments under the template model, model id equal to the run and key tplAtt,
			// named <run>f0.txt and <run>f1.txt.
			for (int i = 0; i < 2; i++) {
				SysAttMain att = new SysAttMain();
				att.setFdModelName(model);
				att.setFdModelId(run);
				att.setFdKey("tplAtt");
				att.setFdFileName(run + "f" + i + ".txt");
				att.setInputStream(new ByteArrayInputStream(("text " + i).getBytes()));
				((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).add(att);
			}
		} finally {
			SecurityContextHolder.clearContext();
		}
		// getAttMain finds the attachments by model name, model id and key, and lists them as JSON
		// with their fdFileName.
		String atts = go(A, "method", "getAttMain", "fdModelName", model, "fdModelId", run, "fdKey", "tplAtt");
		assertTrue(atts, atts.contains("\"fdFileName\":\"" + run + "f0.txt\"") && atts.contains(run + "f1.txt"));
		// Without fdModelId and fdKey the answer is an empty body.
		assertEquals("", go(A, "method", "getAttMain", "fdModelName", model));
		// The upload config must carry fileLimitType and beforeSendFile set to true.
		String config = go(A, "method", "getAttMainConfig");
		assertTrue(config, config.contains("\"fileLimitType\":") && config.contains("\"beforeSendFile\":true"));
		// a new document copied from one the user may read takes that document's attachments
		SysFormCommonTemplate source = new SysFormCommonTemplate();
		source.setFdName(run + "source");
		service("KmssBaseService").add(source);
		// Fetched once here because it is used both to add the source's attachment and to look up
		// what was copied.
		ISysAttMainCoreInnerService attService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		com.selnotix.kmss.sys.xform.base.forms.SysFormCommonTemplateForm copy = new com.selnotix.kmss.sys.xform.base.forms.SysFormCommonTemplateForm();
		// The tag and the add run as the administrator, cleared again in the finally.
		asAdmin();
		try {
			// One attachment, <run>copied.txt, under the source document and the same tplAtt key.
			SysAttMain att = new SysAttMain();
			att.setFdModelName(SysFormCommonTemplate.class.getName());
			att.setFdModelId(source.getFdId());
			att.setFdKey("tplAtt");
			att.setFdFileName(run + "copied.txt");
			att.setInputStream(new ByteArrayInputStream("copied".getBytes()));
			attService.add(att);
			// The mock request carries the source's id as fdReviewId and the new form as the
			// page's form bean, which the tag reads through the page context built on it.
			org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
			request.setParameter("fdReviewId", source.getFdId());
			request.setAttribute(com.selnotix.kmss.web.taglib.xform.TagUtils.FORM_BEAN, copy);
			com.selnotix.kmss.sys.xform.taglib.TemplateAttachmentTag tag = new com.selnotix.kmss.sys.xform.taglib.TemplateAttachmentTag();
			tag.setJspContext(new org.springframework.mock.web.MockPageContext(null, request));
			tag.setFdKey("tplAtt");
			tag.setFdModelName(model);
			// The template id is the run, which holds the two attachments added earlier; the check
			// below proves the copy takes the source's attachment instead.
			tag.setFdTemplateId(run);
			tag.doTag();
		} finally {
			SecurityContextHolder.clearContext();
		}
		// Looked up after the context is cleared, by the copy's id and the same key.
		List<?> copied = attService.findByModelKey(SysFormCommonTemplate.class.getName(), copy.getFdId(), "tplAtt");
		// Exactly one attachment, the source's, lands under the copy; neither of the two template
		// attachments does.
		assertEquals(1, copied.size());
		assertEquals(run + "copied.txt", ((SysAttMain) copied.get(0)).getFdFileName());
	}

	@Test
	public void citedTemplates() throws Exception {
		KmssServer.start();
		String run = "ct" + System.nanoTime();
		// The administrator's person record, set as each form template's creator.
		com.selnotix.kmss.sys.organization.model.SysOrgPerson admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		// Two owners, each with a main form template and a cited row that links main data id
		// <run>, model x.MainData, to that form template and owner.
		for (int i = 0; i < 2; i++) {
			SysFormCommonTemplate owner = new SysFormCommonTemplate();
			owner.setFdName(run + "owner" + i);
			service("KmssBaseService").add(owner);
			SysFormTemplate form = new SysFormTemplate();
			form.setFdName(run + "form" + i);
			form.setFdModelName(SysFormCommonTemplate.class.getName());
			form.setFdModelId(owner.getFdId());
			form.setFdKey("main");
			form.setFdMode(1);
			form.setFdCreator(admin);
			// Epoch creation time, which the listing below shows as 1970-01-01.
			form.setFdCreateTime(new Date(0));
			service("KmssBaseService").add(form);
			SysFormMainDataCited cited = new SysFormMainDataCited();
			// The cited row gets its id from IDGenerator before the add.
			cited.setFdId(com.selnotix.kmss.util.IDGenerator.generateID());
			cited.setFdMainDataId(run);
			cited.setFdMainDataModelName("x.MainData");
			cited.setFdFormTemplateId(form.getFdId());
			cited.setFdFormTemplateModelName(SysFormTemplate.class.getName());
			cited.setFdModelId(owner.getFdId());
			cited.setFdModelName(SysFormCommonTemplate.class.getName());
			cited.setFdMainModelName(SysRssCategory.class.getName());
			cited.setDocCreateTime(new Date());
			service("sysFormMainDataCitedService").add(cited);
		}
		// getTemplateRef lists the templates that cite this main data: each owner's name as a link
		// text, the count in brackets, and the creation date in a cell.
		String refs = go(C, "method", "getTemplateRef", "fdId", run, "fdModelName", "x.MainData");
		assertTrue(refs, refs.contains(">" + run + "owner0</a>") && refs.contains(">" + run + "owner1</a>") && refs.contains("(2)")
				&& refs.contains("<td>1970-01-01</td>"));
		// An unknown main data id gives a count of (0).
		String none = go(C, "method", "getTemplateRef", "fdId", "none" + run, "fdModelName", "x.MainData");
		assertTrue(none, none.contains("(0)"));
	}

	/** A form edition opens for editing only under its own template's id and its template model's path. */
	@Test
	public void templateHistoryEdit() throws Exception {
		KmssServer.start();
		String run = "th" + System.nanoTime();
		// owners[i] and editions[i] belong together: edition i is of the form under owner i.
		String[] owners = new String[2], editions = new String[2];
		for (int i = 0; i < 2; i++) {
			SysFormCommonTemplate owner = new SysFormCommonTemplate();
			owner.setFdName(run + "owner" + i);
			owners[i] = service("KmssBaseService").add(owner);
			SysFormTemplate form = new SysFormTemplate();
			form.setFdName(run + "form" + i);
			form.setFdModelName(SysFormCommonTemplate.class.getName());
			form.setFdModelId(owners[i]);
			form.setFdKey("main");
			form.setFdMode(1);
			service("KmssBaseService").add(form);
			// Edition "1" of each form, with form file name <run>_v0 or <run>_v1.
			SysFormTemplateHistory edition = new SysFormTemplateHistory();
			edition.setFdTemplate(form);
			edition.setFdTemplateEdition("1");
			edition.setFdFormFileName(run + "_v" + i);
			editions[i] = service("KmssBaseService").add(edition);
		}
		// The right is checked against this edit path of the common template module, together with
		// fdModelTemplateId.
		String authUrl = "/sys/xform/sys_form_common_template/sysFormCommonTemplate.do?method=edit";
		String H = "/sys/xform/base/sys_form_template_history/sysFormTemplateHistory.do";
		// The first edition under its own owner's id and its own model's path opens, showing its
		// file name.
		String own = get(H, "method", "edit", "fdId", editions[0], "authUrl", authUrl, "fdModelTemplateId", owners[0]);
		assertTrue(own, own.contains("<span id=\"fdFormFileName\">" + run + "_v0</span>"));
		// the edition of the first template, under the id of the second, or under another model's path
		assertTrue(get(H, "method", "edit", "fdId", editions[0], "authUrl", authUrl, "fdModelTemplateId", owners[1])
				.contains("没有编辑此表单模板历史版本的权限"));
		assertTrue(get(H, "method", "edit", "fdId", editions[0], "authUrl", S + "?method=edit", "fdModelTemplateId", owners[0])
				.contains("没有编辑此表单模板历史版本的权限"));
	}

	@Test
	public void massData() throws Exception {
		KmssServer.start();
		String run = "md" + System.nanoTime();
		// A mass data row keyed by main model name, main id <run> and control id fd_mass, holding
		// a JSON text.
		SysFormMassData rows = new SysFormMassData();
		rows.setFdMainModelName(KmsExpertInfo.class.getName());
		rows.setFdMainModelId(run);
		rows.setFdControlId("fd_mass");
		rows.setFdMassData("{\"rows\":[\"" + run + "a\",\"" + run + "b\"]}");
		service("sysFormMassDataService").add(rows);
		// getMassData answers the stored text exactly as saved.
		assertEquals("{\"rows\":[\"" + run + "a\",\"" + run + "b\"]}", go(M, "method", "getMassData", "mainModelName",
				KmsExpertInfo.class.getName(), "mainFormId", run, "controlId", "fd_mass"));
		// An unknown main id answers "{}".
		assertEquals("{}", go(M, "method", "getMassData", "mainModelName", KmsExpertInfo.class.getName(), "mainFormId",
				"none" + run, "controlId", "fd_mass"));
		// The template's first row holds its title; the second holds the column titles in COLS
		// order, so Amount sits in column 1.
		Sheet template = excel(M, "method", "downloadTemplate", "columnInfos", COLS);
		assertEquals("明细数据模板", template.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Amount", template.getRow(1).getCell(1).getStringCellValue());
		// The export's first row holds the label; data starts at row 2, one row per entry in
		// order, so <run>x is at row 2 and <run>y at row 3; the second entry has no c2 value.
		Sheet exported = excel(M, "method", "excelExport", "cfg", "{\"columns\":" + COLS + ",\"label\":\"" + run
				+ "\",\"data\":[{\"c1\":{\"value\":\"" + run + "x\"},\"c2\":{\"value\":\"7\"}},{\"c1\":{\"value\":\"" + run + "y\"}}]}");
		assertEquals(run, exported.getRow(0).getCell(0).getStringCellValue());
		assertEquals(run + "x", exported.getRow(2).getCell(0).getStringCellValue());
		assertEquals(run + "y", exported.getRow(3).getCell(0).getStringCellValue());
		// A header row and two data rows; the answer gives status "1" and each row as values keyed
		// by column id, e.g. c1 <run>p and c2 12.
		String up = upload(M, "uploadExcel", new String[][] { { "Name", "Amount" }, { run + "p", "12" }, { run + "q", "3" } },
				"columnInfos", COLS);
		assertTrue(up, up.contains("\"status\":\"1\"") && up.contains("{\"c1\":{\"value\":\"" + run + "p\"},\"c2\":{\"value\":\"12\"}}")
				&& up.contains(run + "q"));
		// A file with the header row only gets status "0" and the empty-file message.
		String empty = upload(M, "uploadExcel", new String[][] { { "Name", "Amount" } }, "columnInfos", COLS);
		assertTrue(empty, empty.contains("\"status\":\"0\"") && empty.contains("上传的文件没有数据"));
	}

	/** Two common templates, and a main data query on them (their names containing the run), saved through the screen. */
	static String[] insystems(String run, String... category) throws Exception {
		// Two common templates, <run>common0 and <run>common1, which the saved query's where block
		// matches.
		for (int i = 0; i < 2; i++) {
			SysFormCommonTemplate common = new SysFormCommonTemplate();
			common.setFdName(run + "common" + i);
			service("KmssBaseService").add(common);
		}
		// The where block keeps rows whose fdName contains the fixed text <run>common; the select
		// block returns fdName alone.
		String where = "[{\"field\":\"fdName\",\"fieldType\":\"String\",\"fieldOperator\":\"!{contain}\",\"fieldValue\":\"!{fix}\",\"fieldInputValue\":\""
				+ run + "common\"}]", select = "[{\"field\":\"fdName\",\"fieldType\":\"String\"}]";
		// ids[i] is the query saved with subject <run>q<i> and key <run>k<i>.
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// The fixed fields of each save: subject, target model, a per-run key, both blocks, an
			// empty right filter and an empty search.
			List<String> fields = new ArrayList<>(List.of("method", "save", "docSubject", run + "q" + i, "fdModelName",
					SysFormCommonTemplate.class.getName(), "fdKey", run + "k" + i, "fdWhereBlock", where, "fdSelectBlock", select,
					"fdWhereAuth", "{}", "fdSearch", ""));
			// Extra name and value pairs go after the fixed ones, e.g. docCategoryId and its id;
			// with none the query has no category.
			fields.addAll(List.of(category));
			// The save answers page text only, so the saved row's id has to be looked up.
			assertTrue(go(I, fields.toArray(new String[0])).contains("操作成功"));
			// The key is unique per query, so the first row with it is the one just saved.
			HQLInfo byKey = new HQLInfo();
			byKey.setWhereBlock("fdKey = :fdKey");
			byKey.setParameter("fdKey", run + "k" + i);
			ids[i] = ((IBaseModel) service("sysFormMainDataInsystemService").findFirstOne(byKey)).getFdId();
		}
		return ids;
	}

	@Test
	public void mainDataInSystem() throws Exception {
		KmssServer.start();
		String run = "in" + System.nanoTime();
		// A category saved through its screen, named by the run so it can be found again by name.
		assertTrue(go("/sys/xform/maindata/jdbc_data_set_category/sysFormJdbcDataSetCategory.do", "method", "save", "fdName", run,
				"fdOrder", "1").contains("操作成功"));
		HQLInfo byName = new HQLInfo();
		byName.setWhereBlock("fdName = :fdName");
		byName.setParameter("fdName", run);
		String category = ((IBaseModel) service("xFormJdbcDataSetCategoryService").findFirstOne(byName)).getFdId();
		// Both queries are saved into this category.
		String[] ids = insystems(run, "docCategoryId", category);
		// rowsize 1000 so both queries land in the one page the check reads.
		String list = go(I, "method", "list", "categoryId", category, "rowsize", "1000");
		assertTrue(list, list.contains(run + "q0") && list.contains(run + "q1"));
		// listChildren shows both queries and the count (2).
		String children = go(I, "method", "listChildren", "categoryId", category);
		assertTrue(children, children.contains(run + "q0") && children.contains(run + "q1") && children.contains("(2)"));
		// The add page, opened for the category, carries its name as a value.
		assertTrue(get(I, "method", "add", "categoryId", category).contains("value=\"" + run + "\""));
		assertTrue(get(I, "method", "view", "fdId", ids[0]).contains("<span id=\"docSubject\">" + run + "q0</span>"));
		// Key <run>k1 is taken by ids[1]: without fdId it is not unique, but under that same
		// record's own fdId it is.
		assertEquals("{\"isUnique\":\"false\"}", go(I, "method", "isUnique", "fdKey", run + "k1"));
		assertEquals("{\"isUnique\":\"true\"}", go(I, "method", "isUnique", "fdKey", run + "k1", "fdId", ids[1]));
		// findModelByKey resolves the simple class name to the full model name.
		String models = go(I, "method", "findModelByKey", "key", "SysFormCommonTemplate");
		assertTrue(models, models.contains("\"modelName\":\"" + SysFormCommonTemplate.class.getName() + "\""));
		// The dictionary lists the model's attributes, fdId among them with text ID and type
		// String; without modelName the answer is empty.
		String attrs = go(I, "method", "getDictAttrByModelName", "modelName", SysFormCommonTemplate.class.getName());
		assertTrue(attrs, attrs.contains("{\"field\":\"fdId\",\"fieldText\":\"ID\",\"fieldType\":\"String\""));
		assertEquals("", go(I, "method", "getDictAttrByModelName"));
		// executeQueryPreview runs a query given inline, with the same contains filter, and must
		// return both common rows.
		String preview = go(I, "method", "executeQueryPreview", "pageno", "1", "rowsize", "10", "data", "{\"modelName\":\""
				+ SysFormCommonTemplate.class.getName() + "\",\"whereAuth\":{},\"select\":[{\"field\":\"fdName\",\"fieldType\":\"String\",\"fieldValue\":\"!{fix}\",\"fieldOperator\":\"!{contain}\",\"fieldInputValue\":\""
				+ run + "common\"}],\"returnValue\":[{\"field\":\"fdName\",\"fieldType\":\"String\",\"dictType\":\"String\"}]}");
		assertTrue(preview, preview.contains(run + "common0") && preview.contains(run + "common1"));
		// The edit page carries the saved subject and the update action.
		String edit = get(I, "method", "edit", "fdId", ids[1]);
		assertTrue(edit, edit.contains("name=\"docSubject\" value=\"" + run + "q1\"") && edit.contains("value=\"update\""));
		// The update renames ids[1] to <run>q1b with empty blocks, and its view shows the new
		// subject.
		assertTrue(go(I, "method", "update", "fdId", ids[1], "docSubject", run + "q1b", "fdModelName", SysFormCommonTemplate.class.getName(),
				"fdKey", run + "k1", "fdWhereBlock", "[]", "fdSelectBlock", "[]", "fdWhereAuth", "{}").contains("操作成功"));
		assertTrue(get(I, "method", "view", "fdId", ids[1]).contains("<span id=\"docSubject\">" + run + "q1b</span>"));
		// The field dictionary of a model carries authJSON with isAuth false.
		String fields = go(I, "method", "findFieldDictByModelName", "modelName", SysFormCommonTemplate.class.getName());
		assertTrue(fields, fields.contains("\"authJSON\":{\"isAuth\":\"false\"}"));
		get(I, "method", "delete", "fdId", ids[0]);
		assertEquals(null, service("sysFormMainDataInsystemService").findByPrimaryKey(ids[0], null, true));
		// downloadFile with a bad Signature and Expires answers the signature message.
		assertTrue(get(I, "method", "downloadFile", "fdId", ids[0], "Signature", "x", "Expires", "1").contains("Signature is invailid"));
	}

	@Test
	public void myDataAndRest() throws Exception {
		KmssServer.start();
		String run = "my" + System.nanoTime();
		// No extra pairs, so the two queries are saved without a category.
		String[] ids = insystems(run);
		// getMydatas runs the query ids[0] and returns both common rows.
		String datas = go(MY, "method", "getMydatas", "id", ids[0], "pageno", "1", "rowsize", "10");
		assertTrue(datas, datas.contains(run + "common0") && datas.contains(run + "common1"));
		// select matches queries by subject text, listing each as a text entry; a text matching
		// none answers [[]].
		String found = go(MY, "method", "select", "searchText", run + "q");
		assertTrue(found, found.contains("\"text\":\"" + run + "q0\"") && found.contains(run + "q1"));
		assertEquals("[[]]", go(MY, "method", "select", "searchText", "none" + run));
		// getTemplateData answers the query's subject as path and the shown field fdName as
		// displayName.
		String path = go(MY, "method", "getTemplateData", "id", ids[1]);
		assertTrue(path, path.contains("\"path\":\"" + run + "q1\"") && path.contains("\"displayName\":\"fdName\""));
		// The REST call names the user by login name and the query by maindataKey, with paging; it
		// answers state 1 and one object per row holding fdName.
		String rest = json(REST, "{\"loginName\":\"admin\",\"maindataKey\":\"" + ids[0] + "\",\"pageNo\":1,\"pageSize\":10}");
		assertTrue(rest, rest.contains("\"state\":1") && rest.contains("{\"fdName\":\"" + run + "common0\"}") && rest.contains(run + "common1"));
		// An unknown key answers the not-found message ending in that key.
		String none = json(REST, "{\"loginName\":\"admin\",\"maindataKey\":\"none" + run + "\"}");
		assertTrue(none, none.contains("找不到主数据配置，ID:none" + run));
		// An unknown login name answers the user-not-found message before any query is looked up.
		assertTrue(json(REST, "{\"loginName\":\"none" + run + "\"}").contains("找不到用户"));
	}

	@Test
	public void mainDataShow() throws Exception {
		KmssServer.start();
		String run = "sh" + System.nanoTime(), model = SysFormCommonTemplate.class.getName();
		// Show configurations are found by model name below, so the service is kept for those
		// lookups and for the clean-up.
		IBaseService shows = service("sysFormMainDataShowService");
		HQLInfo byModel = new HQLInfo();
		byModel.setWhereBlock("fdModelName = :fdModelName");
		byModel.setParameter("fdModelName", model);
		// Every existing show configuration for the model is deleted, since the show pages below
		// look one up by model name rather than by its id.
		for (Object old : shows.findList(byModel)) {
			shows.delete((IBaseModel) old);
		}
		// The record whose title the show pages render, <run>common.
		SysFormCommonTemplate data = new SysFormCommonTemplate();
		data.setFdName(run + "common");
		service("KmssBaseService").add(data);
		// One configuration for the model, with fdName as subject field and as the only shown
		// field.
		SysFormMainDataShow show = new SysFormMainDataShow();
		show.setDocSubject(run + "show");
		show.setFdModelName(model);
		show.setFdMainDataSubjectField("{\"field\":\"fdName\",\"fieldType\":\"String\"}");
		show.setFdShowFields("[{\"field\":\"fdName\",\"fieldType\":\"String\"}]");
		// Two relates with orders 0 and 1, each listing rows whose fdName contains <run>item; the
		// items <run>item0 and <run>item1 are saved alongside.
		for (int i = 0; i < 2; i++) {
			SysFormCommonTemplate item = new SysFormCommonTemplate();
			item.setFdName(run + "item" + i);
			service("KmssBaseService").add(item);
			SysFormMainDataShowRelate relate = new SysFormMainDataShowRelate();
			relate.setDocSubject(run + "rel" + i);
			relate.setFdOrder(i);
			relate.setFdModelName(model);
			relate.setFdRelatePageType("data");
			relate.setFdSubjectField("{\"field\":\"fdName\",\"fieldType\":\"String\"}");
			relate.setFdShowColumn("[{\"field\":\"fdName\",\"fieldType\":\"String\"}]");
			relate.setFdWhereBlock("[{\"field\":\"fdName\",\"fieldOperator\":\"!{contain}\",\"fieldValue\":\"!{fix}\",\"fieldInputValue\":\""
					+ run + "item\"}]");
			// Both sides of the link are set before the add, and the relates are saved with the
			// show, since their ids are read below.
			relate.setSysFormMainDataShow(show);
			show.getSysFormMainDataShowRelates().add(relate);
		}
		shows.add(show);
		// The show page renders the record's title, the configuration's subject as its type, and
		// the field tuple for fdName.
		String page = get(S, "method", "show", "fdId", data.getFdId(), "modelName", model);
		assertTrue(page, page.contains("<p id=\"title\">" + run + "common</p>") && page.contains("<p id=\"mainDataType\">" + run + "show</p>")
				&& page.contains("[fdName, " + run + "common, String, , fdName]"));
		// A model outside this module is not shown here: pageGet exposes status and location, and
		// the answer is a 302 to that module's view page for the same id.
		KmssServer.Response other = KmssServer.pageGet("admin", S, "method", "show", "fdId", "x" + run, "modelName",
				"com.selnotix.kmss.km.provider.model.KmProviderMain");
		assertTrue(other.location, other.status == 302 && other.location.endsWith("/km/provider/km_provider_main/kmProviderMain.do?method=view&fdId=x" + run));
		// getMainDataInfo answers the record's title and the configuration's subject as JSON.
		String info = go(S, "method", "getMainDataInfo", "fdId", data.getFdId(), "modelName", model);
		assertTrue(info, info.contains("\"title\":\"" + run + "common\"") && info.contains("\"subject\":\"" + run + "show\""));
		String relates = go(S, "method", "getMainDataShowRelates", "fdId", data.getFdId(), "modelName", model);
		// The relates come back in fdOrder order: rel0 is found, and rel1 after it.
		assertTrue(relates, relates.indexOf(run + "rel0") > 0 && relates.indexOf(run + "rel1") > relates.indexOf(run + "rel0"));
		// With fdId the existing configuration's own id, the check answers "true"; without fdId it
		// answers "noUnique" because one exists for the model.
		assertEquals("true", go(S, "method", "checkUniqueAndLastModifyTime", "modelName", model, "fdId", show.getFdId()));
		assertEquals("noUnique", go(S, "method", "checkUniqueAndLastModifyTime", "modelName", model));
		// rowsize 10000 so the run's row is on the single page returned.
		String datas = go(S, "method", "queryMainDatas", "fdId", show.getFdId(), "rowsize", "10000");
		assertTrue(datas, datas.contains("{\"col\":\"fdName\",\"value\":\"" + run + "common\"}"));
		String list = get(S, "method", "listMainDatas", "fdId", show.getFdId());
		assertTrue(list, list.contains("<p id=\"searchField\">fdName</p>") && list.contains("<p id=\"modelName\">" + model));
		// showContent renders one property of the record; without modelName and prop it answers
		// the parameter error page.
		assertTrue(get(S, "method", "showContent", "fdId", data.getFdId(), "modelName", model, "prop", "fdName")
				.contains("<p id=\"content\">" + run + "common</p>"));
		assertTrue(get(S, "method", "showContent", "fdId", data.getFdId()).contains("参数不正确"));
		// showFields and cardInfo both render the record's title.
		String fields = get(S, "method", "showFields", "fdId", data.getFdId(), "modelName", model);
		assertTrue(fields, fields.contains("<p id=\"title\">" + run + "common</p>"));
		String card = get(S, "method", "cardInfo", "fdId", data.getFdId(), "modelName", model);
		assertTrue(card, card.contains("<p id=\"title\">" + run + "common</p>"));
		// selectIcon lists exactly one icon path.
		assertTrue(get(S, "method", "selectIcon").contains("<p id=\"iconUrls\">[/sys/xform/maindata/main_data_show/images/icon/card-img-01.png]</p>"));
		String models = go(S, "method", "findModelByKey", "key", "SysFormCommonTemplate");
		assertTrue(models, models.contains("\"modelName\":\"" + model + "\""));
		// The first relate's id, assigned when the show was added.
		String relateId = show.getSysFormMainDataShowRelates().get(0).getFdId();
		// The relate page carries the search field, a listChildren link with the relate and main
		// data ids (ampersands escaped), and a row link with the !{fdId} placeholder.
		String relatePage = get(SR, "method", "show", "fdId", relateId, "mainDataId", data.getFdId());
		assertTrue(relatePage, relatePage.contains("<p id=\"searchField\">fdName</p>")
				&& relatePage.contains("method=listChildren&amp;relateId=" + relateId + "&amp;mainDataId=" + data.getFdId())
				&& relatePage.contains("<p id=\"rowHref\">/sys/xform/sys_form_common_template/sysFormCommonTemplate.do?method=view&amp;fdId=!{fdId}</p>"));
		// An unknown relate id gives the failure page.
		assertTrue(get(SR, "method", "show", "fdId", "none" + run).contains("操作失败"));
		// listChildren lists the rows the relate's where block matches: both items, totalSize 2.
		String children = go(SR, "method", "listChildren", "relateId", relateId, "mainDataId", data.getFdId());
		assertTrue(children, children.contains("{\"col\":\"fdName\",\"value\":\"" + run + "item0\",") && children.contains(run + "item1")
				&& children.contains("\"totalSize\":2"));
		// The same call with the given mobile user-agent token answers a different shape: the
		// value under column subject, and a view link per row.
		String mobile = send(SR, "micromessenger", "method", "listChildren", "relateId", relateId, "mainDataId", data.getFdId());
		assertTrue(mobile, mobile.contains("{\"col\":\"subject\",\"value\":\"" + run + "item1\"}") && mobile.contains("\"totalSize\":2")
				&& mobile.contains("sysFormCommonTemplate.do?method=view"));
		// The field dictionary names fdName as display property and starts its field array with
		// fdId; getDictAttrByModelName also lists fdId, and without modelName answers empty.
		String dict = go(S, "method", "findFieldDictByModelName", "modelName", model);
		assertTrue(dict, dict.contains("\"displayProp\":\"fdName\",\"fieldArray\":[{\"field\":\"fdId\""));
		assertTrue(go(S, "method", "getDictAttrByModelName", "modelName", model).contains("\"fieldArray\":[{\"field\":\"fdId\""));
		assertEquals("", go(S, "method", "getDictAttrByModelName"));
		// A second model, used for a configuration made through the screens and removed again.
		String summary = "com.selnotix.kmss.km.summary.model.KmSummaryMain";
		assertTrue(go(S, "method", "save", "docSubject", run + "saved", "fdModelName", summary, "fdMainDataSubjectField",
				"{\"field\":\"docSubject\"}", "fdShowFields", "[]").contains("操作成功"));
		// findByModelName finds the configuration the save made, by model.
		SysFormMainDataShow saved = ((ISysFormMainDataShowService) shows).findByModelName(summary, null);
		assertEquals(run + "saved", saved.getDocSubject());
		assertTrue(get(S, "method", "edit", "fdId", saved.getFdId()).contains("name=\"docSubject\" value=\"" + run + "saved\""));
		assertTrue(go(S, "method", "update", "fdId", saved.getFdId(), "docSubject", run + "renamed", "fdModelName", summary,
				"fdMainDataSubjectField", "{\"field\":\"docSubject\"}", "fdShowFields", "[]").contains("操作成功"));
		assertTrue(get(S, "method", "view", "fdId", saved.getFdId()).contains(run + "renamed"));
		get(S, "method", "delete", "fdId", saved.getFdId());
		assertEquals(null, ((ISysFormMainDataShowService) shows).findByModelName(summary, null));
		// saveadd saves and answers a fresh add form, which carries the fdModelName field.
		String again = go(S, "method", "saveadd", "docSubject", run + "again", "fdModelName", summary, "fdMainDataSubjectField",
				"{\"field\":\"docSubject\"}", "fdShowFields", "[]");
		assertTrue(again, again.contains("name=\"fdModelName\""));
		get(S, "method", "delete", "fdId", ((ISysFormMainDataShowService) shows).findByModelName(summary, null).getFdId());
		// isUnique with no parameters answers an empty body.
		assertEquals("", go(S, "method", "isUnique"));
		assertTrue(get(S, "method", "add").contains("name=\"fdModelName\""));
		// The first configuration, made through the service, still views with its subject.
		String viewed = get(S, "method", "view", "fdId", show.getFdId());
		assertTrue(viewed, viewed.contains("<span id=\"docSubject\">" + run + "show</span>"));
	}

	/** A form post as the administrator from a browser that names itself by the given user agent. */
	static String send(String path, String userAgent, String... nameValues) throws Exception {
		// Pairs become an urlencoded body; only values are encoded, and an odd last name is
		// dropped by the i + 1 bound.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(java.net.URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		}
		// KmssServer.start answers the base address, to which the path is appended.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		// The header names the user the request runs as.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Statuses of 400 and above are read from the error stream, so a failure's body is
		// returned instead of an exception.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A JSON post to a REST path, as the administrator. */
	static String json(String path, String body) throws Exception {
		// Same address and user header as send, but the body is the JSON text as given.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A flow form's Excel import: its templates (plain and by the form's layout), and an upload of each read into the form's data. */
	@Test
	public void mainImport() throws Exception {
		KmssServer.start();
		String run = "mi" + System.nanoTime();
		// Format patterns for the designer HTML: label takes a control suffix, its text and its
		// shown text; input takes a control suffix, its label and the suffix of the label it is
		// bound to.
		String label = "<label formdesign=\"selnotix\" fd_type=\"textLabel\" style=\"font-weight:bold\" fd_values=\"{&quot;id&quot;:&quot;lab_%s&quot;,&quot;content&quot;:&quot;%s&quot;}\">%s</label>",
				input = "<input formdesign=\"selnotix\" fd_type=\"inputText\" fd_values=\"{&quot;id&quot;:&quot;fd_%s&quot;,&quot;label&quot;:&quot;%s&quot;,&quot;_label_bind_id&quot;:&quot;lab_%s&quot;}\">";
		// Two rows of a standard table, Amount bound to fd_a and Buyer to fd_b, then a detail
		// table fd_rows labelled Rows.
		String html = "<table formdesign=\"selnotix\" fd_type=\"standardTable\"><tr><td row=\"0\" column=\"0\">"
				+ String.format(label, "a", "Amount", "Amount") + "</td><td row=\"0\" column=\"1\">" + String.format(input, "a", "Amount", "a")
				+ "</td></tr><tr><td row=\"1\" column=\"0\">" + String.format(label, "b", "Buyer", "Buyer") + "</td><td row=\"1\" column=\"1\">"
				+ String.format(input, "b", "Buyer", "b") + "</td></tr></table>"
				+ "<table formdesign=\"selnotix\" fd_type=\"detailsTable\" id=\"fd_rows\" label=\"Rows\"></table>";
		// The common template the form is built on, with the same HTML.
		SysFormCommonTemplate common = new SysFormCommonTemplate();
		common.setFdName(run);
		common.setFdModelName(SysFormCommonTemplate.class.getName());
		common.setFdKey("main");
		common.setFdMode(2);
		common.setFdDisplayType(2);
		common.setFdDesignerHtml(html);
		// fd_a is a required Double, fd_b a String with choices written label|value, so North
		// means n; the sub-table fd_rows holds fd_c, Item.
		common.setFdMetadataXml("<model><extendSimpleProperty name=\"fd_a\" label=\"Amount\" type=\"Double\" notNull=\"true\"/>"
				+ "<extendSimpleProperty name=\"fd_b\" label=\"Buyer\" type=\"String\" enumValues=\"North|n;South|s\"/>"
				+ "<extendSubTableProperty name=\"fd_rows\" label=\"Rows\"><extendSimpleProperty name=\"fd_c\" label=\"Item\" type=\"String\"/>"
				+ "</extendSubTableProperty></model>");
		service("sysFormCommonTemplateService").add(common);
		KmAssetCategory owner = new KmAssetCategory(); // a module's template that has forms
		owner.setFdName(run);
		owner.setFdOrder(1);
		service("kmAssetCategoryService").add(owner);
		// The module template's form, linked to the common template, with display type 1.
		SysFormTemplate form = new SysFormTemplate();
		form.setFdName(run + "form");
		form.setFdModelName(KmAssetCategory.class.getName());
		form.setFdModelId(owner.getFdId());
		form.setFdKey("main");
		form.setFdMode(2);
		form.setFdCommonTemplate(common);
		form.setFdDisplayType(1);
		form.setFdDesignerHtml(html);
		// The form file name is read from the common template after its add, so the form and the
		// import use the same name.
		form.setFdFormFileName(common.getFdFormFileName());
		service("sysFormTemplateService").add(form);
		// Three pairs; the calls below pass either all three or only the first two.
		String[] params = { "fdTemplateModelId", owner.getFdId(), "fdTemplateModelName", KmAssetCategory.class.getName(), "modelName",
				common.getFdFormFileName() };
		// The import page carries the template model id and posts to uploadFormData.
		String page = get(IM, "method", "importFormData", params[0], params[1], params[2], params[3], params[4], params[5]);
		assertTrue(page, page.contains("name=\"fdTemplateModelId\" value=\"" + owner.getFdId() + "\"") && page.contains("method=uploadFormData"));
		// With no setting saved for this template the answer is "{}".
		assertEquals("{}", go(IM, "method", "getImportSetting", params[0], params[1], params[2], params[3]));
		// The plain template: the main sheet's first row is its title, the second the labels in
		// order, so Buyer is at column 1; the Rows sheet has Item in its second row.
		org.apache.poi.ss.usermodel.Workbook plain = workbook(IM, "method", "exportTemplate", params[0], params[1], params[2], params[3],
				params[4], params[5]);
		assertEquals("主表", plain.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		assertEquals("Buyer", plain.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
		assertEquals("Item", plain.getSheet("Rows").getRow(1).getCell(0).getStringCellValue());
		// The layout template lists labels down column 0 in the form's order, with "(*)" on the
		// required Amount.
		org.apache.poi.ss.usermodel.Workbook layout = workbook(IM, "method", "exportFormLayoutExcelTemplate", params[0], params[1], params[2],
				params[3], params[4], params[5]);
		assertEquals("主表", layout.getSheetName(0));
		assertEquals("Amount(*)", layout.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		assertEquals("Buyer", layout.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
		assertEquals("Item", layout.getSheet("Rows").getRow(1).getCell(0).getStringCellValue());
		// the plain template filled: the main table's row, two rows of the detail table, a choice's label sent as its value
		HSSFWorkbook book = new HSSFWorkbook();
		sheet(book, "主表", new String[][] { { "主表" }, { "Amount", "Buyer" }, { "12", "North" } });
		sheet(book, "Rows", new String[][] { { "Rows" }, { "Item" }, { run + "x" }, { run + "y" } });
		// The answer is a script: setImportDataAndXform gets fd_a 12, fd_b n, mapped from the
		// label North, and the two detail rows in order; callback gets an empty error list.
		String read = upload(IM, "uploadFormData", book, params);
		assertTrue(read, read.contains("parent.setImportDataAndXform({") && read.contains("\"fd_a\":\"12\"") && read.contains("\"fd_b\":\"n\"")
				&& read.contains("\"fd_rows\":[{\"fd_c\":\"" + run + "x\"},{\"fd_c\":\"" + run + "y\"}]") && read.contains("parent.callback('[]')"));
		// a blank row under the filled one, as a sheet keeps for formatted rows, is skipped
		book = new HSSFWorkbook();
		// The trailing row of empty cells adds no error and leaves fd_a as read.
		sheet(book, "主表", new String[][] { { "主表" }, { "Amount", "Buyer" }, { "12", "North" }, { "", "" } });
		read = upload(IM, "uploadFormData", book, params);
		assertTrue(read, read.contains("\"fd_a\":\"12\"") && read.contains("parent.callback('[]')"));
		// the layout template filled: each value beside its label
		book = new HSSFWorkbook();
		// Label beside value, as in the layout template; South is read as s.
		sheet(book, "主表", new String[][] { { "Amount(*)", "7" }, { "Buyer", "South" } });
		read = upload(IM, "uploadFormData", book, params);
		assertTrue(read, read.contains("\"fd_a\":\"7\"") && read.contains("\"fd_b\":\"s\""));
		// the mistakes the import checks: a required value left empty, a number that is not one
		book = new HSSFWorkbook();
		// Amount empty on the third row, counting title and label rows, gives uploadFailure and an
		// error naming row 3 and Amount.
		sheet(book, "主表", new String[][] { { "主表" }, { "Amount", "Buyer" }, { "", "North" } });
		read = upload(IM, "uploadFormData", book, params);
		assertTrue(read, read.contains("changeImportStatus(\"uploadFailure\")") && read.contains("第3行“Amount”不能为空"));
		book = new HSSFWorkbook();
		// In the layout shape, "seven" on the first row gives an error naming row 1 and Amount as
		// not a number.
		sheet(book, "主表", new String[][] { { "Amount(*)", "seven" } });
		assertTrue(upload(IM, "uploadFormData", book, params).contains("第1行“Amount”不是数字"));
	}

	/** The workbook a download answers. */
	static org.apache.poi.ss.usermodel.Workbook workbook(String path, String... nameValues) throws Exception {
		// The response bytes are read by WorkbookFactory, which accepts both the older and the
		// newer Excel formats.
		return WorkbookFactory.create(new ByteArrayInputStream(KmssServer.dispatch("admin", path, nameValues).getContentAsByteArray()));
	}

	/** The Excel file a download answers, its first sheet. */
	static Sheet excel(String path, String... nameValues) throws Exception {
		// Same read as workbook, keeping the first sheet only.
		return WorkbookFactory.create(new ByteArrayInputStream(KmssServer.dispatch("admin", path, nameValues)
				.getContentAsByteArray())).getSheetAt(0);
	}

	/** A multipart post of an Excel file (field "file") made of the given rows, with the other name, value pairs. */
	static String upload(String path, String method, String[][] rows, String... nameValues) throws Exception {
		// A one-sheet workbook, left with its default sheet name.
		HSSFWorkbook book = new HSSFWorkbook();
		sheet(book, null, rows);
		return upload(path, method, book, nameValues);
	}

	/** A sheet of the given rows added to the workbook (named when a name is given). */
	static void sheet(HSSFWorkbook book, String name, String[][] rows) {
		// Every cell is written as a string, so a number such as 12 reaches the server as text.
		Sheet sheet = name == null ? book.createSheet() : book.createSheet(name);
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
	}

	/**
	 * Multipart body: method first, then the pairs, then the workbook as file rows.xls; an odd
	 * last name is dropped and values go in as given, unescaped.
	 */
	static String upload(String path, String method, HSSFWorkbook book, String... nameValues) throws Exception {
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		// The boundary comes from nanoTime, so it cannot appear in the small text parts.
		String boundary = "----" + System.nanoTime();
		StringBuilder fields = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"method\"\r\n\r\n" + method);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			fields.append("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n"
					+ nameValues[i + 1]);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write((fields + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"rows.xls\"\r\n"
				+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		// The workbook bytes go between the file part's headers and the closing boundary.
		xls.writeTo(body);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		// As in send, a failure status reads the error stream.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Loads the administrator's user details and puts a token with its authorities in the security
	 * context; the caller must clear it afterwards.
	 */
	static void asAdmin() {
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
	}

	/**
	 * Looks up a bean by name and treats it as the base service, for add, find and delete.
	 */
	static IBaseService service(String bean) {
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

	/**
	 * GET through KmssServer.pageGet as the administrator, answering the body only.
	 */
	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}

	/**
	 * Through KmssServer.page instead of pageGet, also as the administrator, answering the body
	 * only.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
