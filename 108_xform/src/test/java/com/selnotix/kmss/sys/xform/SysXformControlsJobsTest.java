/*
 * Integration tests that start the application server, act as the user admin and check the form
 * module's controllers by the text of their pages and JSON answers. Each test builds a run prefix
 * from System.nanoTime and creates its data under that prefix, partly through controller saves and
 * partly through services fetched as Spring beans. It then finds its own records by name, so
 * repeated runs against the same database see only their own records. The helpers at the bottom
 * wrap the bean lookup and the two ways of requesting a page, and fragmentSet and mariaDb build
 * shared fixtures.
 */
package com.selnotix.kmss.sys.xform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetHistoryService;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The form module's data sets, columns, categories and the calls of its controls, as the administrator. */
public class SysXformControlsJobsTest {

	/**
	 * Controller paths under test, plus OK, the text the tests expect in a page after a save,
	 * update or delete goes through.
	 */
	static final String COL = "/sys/xform/sys_form_db_column/sysFormDbColumn.do",
			SET = "/sys/xform/maindata/jdbc_data_set/sysFormJdbcDataSet.do",
			SETCAT = "/sys/xform/maindata/jdbc_data_set_category/sysFormJdbcDataSetCategory.do",
			FRAGCAT = "/sys/xform/fragmentSet/xFormFragmentSetCategory.do", FRAG = "/sys/xform/fragmentSet/xFormFragmentSet.do",
			FRAG_H = "/sys/xform/fragmentSet/history/xFormFragmentSetHistory.do",
			INDEX = "/sys/xform/fragmentSet/xFormFragmentSetIndex.do",
			ADDR = "/sys/xform/controls/address/sysFormControlAddress.do",
			FORMULA = "/sys/xform/controls/formula_calculation/sysFormControlFormulaCalculation.do",
			REL = "/sys/xform/controls/relation/sysFormControlRelation.do",
			RELV = "/sys/xform/controls/relevance/sysFormControlRelevance.do", OK = "操作成功";

	/**
	 * Columns of a form table: the table is stored directly through the base service and two
	 * columns through the column service, then the column controller lists, shows, edits and
	 * deletes them.
	 */
	@Test
	public void tableColumns() throws Exception {
		KmssServer.start();
		// The nanoTime suffix keeps table and column names unique per run; the same prefix appears
		// in the stored names and in the expected page text.
		String run = "xc" + System.nanoTime();
		SysFormDbTable table = new SysFormDbTable();
		table.setFdName(run);
		table.setFdTable("ekp_" + run);
		table.setFdModelName(SysFormDbTable.class.getName());
		service("KmssBaseService").add(table);
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			SysFormDbColumn column = new SysFormDbColumn();
			column.setFdName(run + "c" + i);
			column.setFdColumn("fd_" + run + i);
			column.setFdType("String");
			column.setFdParent(table);
			ids[i] = service("sysFormDbColumnService").add(column);
		}
		// Sorting by fdId descending with 1000 rows per page keeps the new columns within the
		// single page the assertion reads.
		String list = get(COL, "method", "list", "rowsize", "1000", "orderby", "fdId", "ordertype", "down");
		assertTrue(list, list.contains(">fd_" + run + "0<") && list.contains(">fd_" + run + "1<"));
		assertTrue(get(COL, "method", "view", "fdId", ids[1]).contains("<span id=\"fdColumn\">fd_" + run + "1</span>"));
		// An id that matches no record gets the failure page rather than an exception.
		assertTrue(get(COL, "method", "view", "fdId", "none" + run).contains("操作失败"));
		assertTrue(get(COL, "method", "edit", "fdId", ids[0]).contains("name=\"fdColumn\" value=\"fd_" + run + "0\""));
		assertTrue(get(COL, "method", "delete", "fdId", ids[0]).contains(OK));
		// The deleted column 0 must no longer appear in the list.
		assertTrue(!get(COL, "method", "list", "rowsize", "1000", "orderby", "fdId", "ordertype", "down").contains(">fd_" + run + "0<"));
	}

	/**
	 * JDBC data sets and their categories through their two controllers, against a data source
	 * stored through compDbcpService.
	 */
	@Test
	public void jdbcDataSets() throws Exception {
		KmssServer.start();
		String run = "xj" + System.nanoTime();
		assertTrue(go(SETCAT, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		// The category is found by an HQL string built from run, which holds only letters and
		// digits, so the quoting stays intact.
		IBaseModel cate = (IBaseModel) service("xFormJdbcDataSetCategoryService").findFirstOne("fdName = '" + run + "'", null);
		assertTrue(get(SETCAT, "method", "list", "rowsize", "1000").contains(run));
		String dbId = service("compDbcpService").add(mariaDb(run));
		for (int i = 0; i < 2; i++) {
			// Two sets, s0 and s1, with keys k0 and k1 in the new category; k1 is used later to
			// test key uniqueness.
			String save = go(SET, "method", "save", "docSubject", run + "s" + i, "fdKey", run + "k" + i, "fdDataSource", dbId,
					"fdSqlExpression", "select fd_id, fd_name from sys_xform_jdbc_cate where fd_name = :name",
					"docCategoryId", cate.getFdId());
			assertTrue(save, save.contains(OK));
		}
		String list = get(SET, "method", "list", "categoryId", cate.getFdId(), "rowsize", "1000");
		assertTrue(list, list.contains(run + "s0") && list.contains(run + "s1"));
		// The add page opened from a category shows that category's name in a value attribute.
		assertTrue(get(SET, "method", "add", "categoryId", cate.getFdId()).contains("value=\"" + run + "\""));
		// isUnique answers false for a key already saved (k1) and true for an unused one (k2), and
		// the call with no key at all gets an empty body.
		assertEquals("{\"isUnique\":\"false\"}", go(SET, "method", "isUnique", "fdKey", run + "k1"));
		assertEquals("{\"isUnique\":\"true\"}", go(SET, "method", "isUnique", "fdKey", run + "k2"));
		assertEquals("", go(SET, "method", "isUnique"));
		// the columns of a table of the data source; a name that is no table name is refused
		String cols = go(SET, "method", "loadDbtableDatas", "fdDataSource", dbId, "fdDbtable", "sys_xform_jdbc_data_set");
		assertTrue(cols, cols.contains("\"status\":\"00\"") && cols.contains("\"columnName\":\"doc_subject\"")
				&& cols.contains("\"dbtype\":\"MySQL\""));
		// A name containing a space gets status 01 and the error text instead of a lookup.
		assertTrue(go(SET, "method", "loadDbtableDatas", "fdDataSource", dbId, "fdDbtable", "a b").contains("\"status\":\"01\",\"errlog\":\"请选择数据源并填写正确的表名\""));
		// a set and its category shown, edited, renamed and deleted
		String set = ((IBaseModel) service("xFormJdbcDataSetService").findFirstOne("fdKey = '" + run + "k0'", null)).getFdId();
		assertTrue(get(SET, "method", "view", "fdId", set).contains("<span id=\"docSubject\">" + run + "s0</span>"));
		assertTrue(get(SET, "method", "edit", "fdId", set).contains("name=\"fdKey\" value=\"" + run + "k0\""));
		// The update sends every field again with only the subject changed to r0, and the view
		// below must show the new subject.
		assertTrue(go(SET, "method", "update", "fdId", set, "docSubject", run + "r0", "fdKey", run + "k0", "fdDataSource", dbId,
				"fdSqlExpression", "select fd_id from sys_xform_jdbc_cate", "docCategoryId", cate.getFdId()).contains(OK));
		assertTrue(get(SET, "method", "view", "fdId", set).contains("<span id=\"docSubject\">" + run + "r0</span>"));
		assertTrue(get(SET, "method", "delete", "fdId", set).contains(OK));
		assertTrue(get(SETCAT, "method", "view", "fdId", cate.getFdId()).contains("<span id=\"fdName\">" + run + "</span>"));
		assertTrue(get(SETCAT, "method", "edit", "fdId", cate.getFdId()).contains("name=\"fdName\" value=\"" + run + "\""));
		assertTrue(go(SETCAT, "method", "update", "fdId", cate.getFdId(), "fdName", run + "r", "fdOrder", "1").contains(OK));
		assertTrue(get(SETCAT, "method", "add").contains("name=\"fdName\""));
		// spare is the renamed category; the third category x below is made only to be deleted,
		// and spare must still be viewable afterwards.
		String spare = ((IBaseModel) service("xFormJdbcDataSetCategoryService").findFirstOne("fdName = '" + run + "r'", null)).getFdId();
		assertTrue(go(SETCAT, "method", "save", "fdName", run + "x", "fdOrder", "2").contains(OK));
		String gone = ((IBaseModel) service("xFormJdbcDataSetCategoryService").findFirstOne("fdName = '" + run + "x'", null)).getFdId();
		assertTrue(get(SETCAT, "method", "delete", "fdId", gone).contains(OK));
		assertTrue(get(SETCAT, "method", "view", "fdId", spare).contains(run + "r"));
	}

	/**
	 * A two-level category tree: b is saved with a as its parent, then renamed to c while keeping
	 * that parent, then deleted, after which its view is the failure page.
	 */
	@Test
	public void fragmentSetCategories() throws Exception {
		KmssServer.start();
		String run = "xg" + System.nanoTime();
		assertTrue(go(FRAGCAT, "method", "save", "fdName", run + "a", "fdOrder", "1").contains(OK));
		IBaseModel a = (IBaseModel) service("xFormFragmentSetCategoryService").findFirstOne("fdName = '" + run + "a'", null);
		assertTrue(go(FRAGCAT, "method", "save", "fdName", run + "b", "fdOrder", "2", "fdParentId", a.getFdId()).contains(OK));
		String list = get(FRAGCAT, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(run + "a") && list.contains(run + "b"));
		assertTrue(get(FRAGCAT, "method", "view", "fdId", a.getFdId()).contains("<span id=\"fdName\">" + run + "a</span>"));
		assertTrue(get(FRAGCAT, "method", "view", "fdId", "none" + run).contains("操作失败"));
		assertTrue(get(FRAGCAT, "method", "add").contains("name=\"fdName\""));
		IBaseModel b = (IBaseModel) service("xFormFragmentSetCategoryService").findFirstOne("fdName = '" + run + "b'", null);
		assertTrue(get(FRAGCAT, "method", "edit", "fdId", b.getFdId()).contains("name=\"fdName\" value=\"" + run + "b\""));
		assertTrue(go(FRAGCAT, "method", "update", "fdId", b.getFdId(), "fdName", run + "c", "fdOrder", "2", "fdParentId", a.getFdId())
				.contains(OK));
		assertTrue(get(FRAGCAT, "method", "view", "fdId", b.getFdId()).contains("<span id=\"fdName\">" + run + "c</span>"));
		assertTrue(get(FRAGCAT, "method", "delete", "fdId", b.getFdId()).contains(OK));
		assertTrue(get(FRAGCAT, "method", "view", "fdId", b.getFdId()).contains("操作失败"));
	}

	/**
	 * The address control's organisation calls for persons; the test needs at least two available
	 * persons, since it reads the first two of the list ordered by fdId.
	 */
	@Test
	public void addressFields() throws Exception {
		KmssServer.start();
		List<?> people = service("sysOrgPersonService").findList("sysOrgPerson.fdIsAvailable = true", "sysOrgPerson.fdId");
		SysOrgPerson one = (SysOrgPerson) people.get(0), two = (SysOrgPerson) people.get(1);
		String fields = go(ADDR, "method", "getOrgType", "orgType", "ORG_TYPE_PERSON");
		// The field list for the person type names fdName but must not offer fdPassword.
		assertTrue(fields, fields.contains("\"name\":\"fdName\"") && !fields.contains("fdPassword"));
		// Several ids go in one parameter joined by ';', and fd names the field to return for each
		// of them.
		String info = go(ADDR, "method", "getInfo", "orgType", "ORG_TYPE_PERSON", "id", one.getFdId() + ";" + two.getFdId(),
				"fd", "fdLoginName");
		assertTrue(info, info.contains("\"fd\":\"" + one.getFdLoginName() + "\"") && info.contains(two.getFdLoginName()));
		// Asking for fdPassword is answered with an empty fd value rather than the stored one.
		assertTrue(go(ADDR, "method", "getInfo", "orgType", "ORG_TYPE_PERSON", "id", one.getFdId(), "fd", "fdPassword")
				.contains("\"fd\":\"\""));
	}

	/**
	 * The formula control evaluates a $field$ script against one record and returns the result as
	 * both fdId and fdName of a one-item list.
	 */
	@Test
	public void formulaCalculation() throws Exception {
		KmssServer.start();
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		String name = go(FORMULA, "method", "getDataJSON", "script", "$fdLoginName$", "modelName", SysOrgPerson.class.getName(),
				"fdId", admin.getFdId());
		assertEquals("[{\"fdId\":\"admin\",\"fdName\":\"admin\"}]", name);
		// changeData overrides the field's value before the script runs, so the result follows it:
		// admin becomes other.
		String changed = go(FORMULA, "method", "getDataJSON", "script", "$fdLoginName$", "modelName",
				SysOrgPerson.class.getName(), "fdId", admin.getFdId(), "changeData", "{\"fdLoginName\":\"other\"}");
		assertEquals("[{\"fdId\":\"other\",\"fdName\":\"other\"}]", changed);
		// Without a script or a record id the answer is an empty list.
		assertEquals("[]", go(FORMULA, "method", "getDataJSON", "modelName", SysOrgPerson.class.getName()));
	}

	/**
	 * The relation control's JDBC source end to end: a data set whose SQL takes a required name
	 * input and returns id and name columns, queried through source, template, run and runText.
	 */
	@Test
	public void relationSources() throws Exception {
		KmssServer.start();
		String run = "xr" + System.nanoTime();
		// Two categories a and b are saved so that the data set's SQL over sys_xform_jdbc_cate is
		// expected to return exactly these two names starting with run.
		for (String c : new String[] { "a", "b" }) {
			assertTrue(go(SETCAT, "method", "save", "fdName", run + c, "fdOrder", "1").contains(OK));
		}
		SysFormJdbcDataSet set = new SysFormJdbcDataSet();
		set.setDocSubject(run);
		set.setFdKey(run);
		set.setFdDataSource(service("compDbcpService").add(mariaDb(run)));
		set.setFdIsSafe(true);
		// fdData declares the inputs and outputs the template reports: name is the one required
		// input, and fd_id and fd_name are the outputs, each with its type and length.
		set.setFdData("{\"in\":[{\"tagName\":\"name\",\"ctype\":\"String\",\"required\":\"checked\",\"length\":\"200\"}],"
				+ "\"out\":[{\"tagName\":\"fd_id\",\"ctype\":\"String\",\"length\":\"36\"},"
				+ "{\"tagName\":\"fd_name\",\"ctype\":\"String\",\"length\":\"200\"}]}");
		// {name} in the SQL takes the value sent for the input of that tag name, so the LIKE
		// matches names that start with it.
		set.setFdSqlExpression("select fd_id, fd_name from sys_xform_jdbc_cate where fd_name like concat({name}, '%')");
		// The relation calls use a key made of the prefix sysFormJdbcControlTreeInfo_ followed by
		// the data set id.
		String id = service("xFormJdbcDataSetService").add(set), key = "sysFormJdbcControlTreeInfo_" + id;
		String sources = go(REL, "method", "source");
		assertTrue(sources, sources.contains("\"sourceUUID\":\"JDBCXFORM\"") && sources.contains("sysFormJdbcControlRelation"));
		String template = go(REL, "method", "template", "_source", "JDBCXFORM", "key", key);
		// The template lists both output columns as fieldIds and marks the required input with
		// _required 1.
		assertTrue(template, template.contains("\"fieldId\":\"fd_id\"") && template.contains("\"fieldId\":\"fd_name\"")
				&& template.contains("\"_required\":\"1\""));
		// a key without its bean part: the source has no template
		assertEquals("null", go(REL, "method", "template", "_source", "JDBCXFORM", "key", id));
		// the data set's SQL run with the page's value: both categories of the run
		String ins = "[{\"uuId\":\"" + java.util.Base64.getEncoder().encodeToString("name".getBytes()) + "\",\"fieldValueForm\":\""
				+ run + "\"}]";
		String rows = go(REL, "method", "run", "_source", "JDBCXFORM", "_key", key, "ins", ins);
		assertTrue(rows, rows.contains("\"fieldValue\":\"" + run + "a\"") && rows.contains("\"fieldValue\":\"" + run + "b\"")
				&& rows.contains("\"totalrows\":2"));
		// An unknown source name gets an empty body.
		assertEquals("", go(REL, "method", "run", "_source", "none", "_key", key, "ins", ins));
		// runText is only checked to answer with status 200.
		assertEquals(200, KmssServer.page("admin", REL, "method", "runText", "_source", "JDBCXFORM", "_key", key).status);
		// other values of a chosen record: a field of its own model is read too
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		// findParamsValues reads the named fields of one record of the given model, here the login
		// name of admin.
		assertEquals("{\"fdLoginName\":\"admin\"}", go(REL, "method", "findParamsValues", "fdId", admin.getFdId(), "modelName",
				SysOrgPerson.class.getName(), "params", "fdLoginName"));
	}

	/**
	 * Builds unsaved data source settings of type MySQL using the MariaDB driver, named after the
	 * run; callers store them through compDbcpService, whose add returns the new id.
	 */
	static CompDbcp mariaDb(String name) {
		CompDbcp db = new CompDbcp();
		db.setFdName(name);
		db.setFdType("MySQL");
		db.setFdDriver("org.mariadb.jdbc.Driver");
		db.setFdUrl("jdbc:mariadb://127.0.0.1:3306/test");
		db.setFdUsername("root");
		db.setFdPassword("");
		return db;
	}

	/**
	 * Fragment sets in a category: listing, a name search differing in case, view, history
	 * editions, the data listing, update, and rebuild of the shown page.
	 */
	@Test
	public void fragmentSets() throws Exception {
		KmssServer.start();
		String run = "xf" + System.nanoTime();
		assertTrue(go(FRAGCAT, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		String cate = ((IBaseModel) service("xFormFragmentSetCategoryService").findFirstOne("fdName = '" + run + "'", null)).getFdId();
		String[] ids = { fragmentSet(run, cate, 0), fragmentSet(run, cate, 1) };
		String list = get(INDEX, "method", "list", "categoryId", cate, "rowsize", "1000");
		assertTrue(list, list.contains(run + "s0") && list.contains(run + "s1"));
		// The search sends S1 in upper case and must still find s1 but not s0, so the name filter
		// is expected to ignore case.
		String one = get(INDEX, "method", "list", "categoryId", cate, "q.fdName", run + "S1");
		assertTrue(one, one.contains(run + "s1") && !one.contains(run + "s0"));
		String view = get(FRAG, "method", "view", "fdId", ids[0]);
		assertTrue(view, view.contains("<span id=\"fdName\">" + run + "s0</span>") && view.contains("通用表单模板"));
		// Saving a set produces a history edition; the latest one must be listed for the set and
		// be viewable through the history controller.
		SysFormFragmentSetHistory edition = ((ISysFormFragmentSetHistoryService) service("sysFormFragmentSetHistoryService"))
				.getLatestHistoryVersionById(ids[0]);
		assertTrue(get(FRAG, "method", "getFragmentSetHistory", "fdId", ids[0]).contains(edition.getFdId()));
		assertTrue(get(FRAG_H, "method", "viewHistory", "fdId", edition.getFdId()).contains(run + "s0"));
		assertTrue(get(FRAG, "method", "view", "fdId", "none" + run).contains("操作失败"));
		String data = get(FRAG, "method", "data", "categoryId", cate);
		assertTrue(data, data.contains(run + "s0") && data.contains(run + "s1"));
		// With fdSearchName s0 the data listing must drop s1, even though the keyword run matches
		// both names.
		String named = get(FRAG, "method", "data", "categoryId", cate, "fdSearchName", run + "s0", "q.keyword", run);
		assertTrue(named, named.contains(run + "s0") && !named.contains(run + "s1"));
		assertTrue(get(FRAG_H, "method", "editHistory", "fdId", edition.getFdId()).contains("value=\"" + run + "s0\""));
		assertTrue(go(FRAG, "method", "update", "fdId", ids[1], "fdName", run + "s1x", "fdCategoryId", cate).contains(OK));
		assertTrue(get(FRAG, "method", "view", "fdId", ids[1]).contains(run + "s1x</span>"));
		// The same update sent through get is expected to be refused with its own error text
		// rather than applied.
		assertTrue(get(FRAG, "method", "update", "fdId", ids[1], "fdName", run).contains("不支持的请求"));
		// rebuildJsp answers with the literal true.
		assertEquals("true", go(FRAG, "method", "rebuildJsp", "fdId", ids[0]));
	}

	/** The shown pages of several fragment sets made again at once ("a;b"), an unknown id among them adding nothing. */
	@Test
	public void fragmentSetsRebuilt() throws Exception {
		KmssServer.start();
		String run = "xj" + System.nanoTime();
		// Both sets have no category, so fragmentSet sends an empty fdCategoryId.
		String[] ids = { fragmentSet(run, null, 0), fragmentSet(run, null, 1) };
		IBaseService sets = service("xFormFragmentSetService");
		// their shown pages lost
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		for (String id : ids) {
			SysFormFragmentSet set = (SysFormFragmentSet) sets.findByPrimaryKey(id);
			set.setFdDisplayJsp(null);
			sets.getBaseDao().update(set);
		}
		TransactionUtils.getTransactionManager().commit(tx);
		// The ids are joined by ';' with an unknown one in the middle; the answer is still true
		// and both real sets are rebuilt.
		assertEquals("true", go(FRAG, "method", "rebuildJsp", "fdId", ids[0] + ";none" + run + ";" + ids[1]));
		for (String id : ids) {
			String jsp = ((SysFormFragmentSet) sets.findByPrimaryKey(id)).getFdDisplayJsp();
			// A rebuilt page is recognised by TagUtils in its text.
			assertTrue(jsp, jsp != null && jsp.contains("TagUtils"));
		}
	}

	/** The template editions taking a fragment set in: the one whose controls clash is left out of the synchronising. */
	@Test
	public void fragmentSetReferences() throws Exception {
		KmssServer.start();
		String run = "xq" + System.nanoTime();
		// set is the one the templates take in; other stays unused, so its delete can succeed.
		String set = fragmentSet(run, null, 0), other = fragmentSet(run, null, 1);
		ISysFormFragmentSetHistoryService histories = (ISysFormFragmentSetHistoryService) service("sysFormFragmentSetHistoryService");
		String edition = histories.getLatestHistoryVersionById(set).getFdId();
		// Template 0 declares fd_a, which the set does not have; template 1 declares fd_c, the
		// same control name the set declares.
		String[] templates = new String[2], xml = { "<model><extendSimpleProperty name=\"fd_a\" label=\"Amount\" type=\"Double\"/></model>",
				"<model><extendSimpleProperty name=\"fd_c\" label=\"Color\" type=\"String\"/></model>" };
		for (int i = 0; i < 2; i++) {
			// Each template needs an owning record, an RSS category here, whose id becomes the
			// template's model id and whose name the reference list links.
			SysRssCategory owner = new SysRssCategory();
			owner.setFdName(run + "owner" + i);
			owner.setFdOrder(i);
			service("sysRssCategoryService").add(owner);
			SysFormTemplate form = new SysFormTemplate();
			form.setFdName(run + "form" + i);
			form.setFdModelName(SysRssCategory.class.getName());
			form.setFdModelId(owner.getFdId());
			form.setFdKey("main");
			form.setFdDisplayType(1);
			service("sysFormTemplateService").add(form);
			SysFormTemplateHistory th = new SysFormTemplateHistory();
			th.setFdTemplate(form);
			th.setFdModelId(owner.getFdId());
			th.setFdTemplateEdition("1");
			th.setFdFormFileName(run + i + "_v1");
			th.setFdMetadataXml(xml[i]);
			th.setFdMultiLangContent("[]");
			// The designer HTML holds a fragmentSet span pointing at set with the text old, which
			// synchronising is expected to replace.
			th.setFdDesignerHtml("<p>" + run + "</p><span flagtype='fragmentSet' controlid='c1' fragmentsetid='" + set + "'>old</span>");
			templates[i] = service("sysFormTemplateHistoryService").add(th);
		}
		// The templates are tied to the set's latest edition through its collection and saved in
		// one committed transaction, so the requests below see the link.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		SysFormFragmentSetHistory taken = (SysFormFragmentSetHistory) histories.findByPrimaryKey(edition);
		for (String t : templates) {
			taken.getSysFormTemplateHistorys().add((SysFormTemplateHistory) service("sysFormTemplateHistoryService").findByPrimaryKey(t));
		}
		histories.update(taken);
		TransactionUtils.getTransactionManager().commit(tx);
		String refs = go(FRAG, "method", "getTemplateRefFragmentSet", "fdFragmentSetId", edition);
		// Both owners are listed as links, and each reference starts with status 1.
		assertTrue(refs, refs.contains(run + "owner0</a>") && refs.contains(run + "owner1</a>") && refs.contains("<td class=\"status\">1</td>"));
		// a used set is not deleted; an unused one is
		assertTrue(get(FRAG, "method", "delete", "fdId", set).contains("此片段集已被表单模板引用，不能删除"));
		assertTrue(get(FRAG, "method", "delete", "fdId", other).contains(OK));
		// synchronous goes through page with List_Selected repeated once per template id, and
		// fdRefId naming the edition.
		String sync = KmssServer.page("admin", FRAG, "method", "synchronous", "fdId", set, "isHistory", "false", "fdRefId", edition,
				"List_Selected", templates[0], "List_Selected", templates[1]).body;
		// the second template's own Color control clashes: the failure page, its edition left as it was
		assertTrue(sync, sync.contains("操作失败"));
		SysFormTemplateHistory merged = (SysFormTemplateHistory) service("sysFormTemplateHistoryService").findByPrimaryKey(templates[0]);
		// Template 0 now carries the set's HTML instead of old, and its metadata gains fd_c and
		// the set id.
		assertTrue(merged.getFdDesignerHtml(), merged.getFdDesignerHtml().contains("Color " + run + "0") && !merged.getFdDesignerHtml().contains("old"));
		assertTrue(merged.getFdMetadataXml(), merged.getFdMetadataXml().contains("fd_c") && merged.getFdMetadataXml().contains(set));
		assertTrue(((SysFormTemplateHistory) service("sysFormTemplateHistoryService").findByPrimaryKey(templates[1])).getFdDesignerHtml()
				.contains("old"));
		String states = go(FRAG, "method", "getTemplateRefFragmentSet", "fdFragmentSetId", edition);
		// After the run the two references show statuses 2 and 3.
		assertTrue(states, states.contains("<td class=\"status\">2</td>") && states.contains("<td class=\"status\">3</td>"));
	}

	/** The relevance control's dialog and lists, and the rights it passed on. */
	@Test
	public void relevance() throws Exception {
		KmssServer.start();
		String run = "xv" + System.nanoTime();
		// The dialog echoes the control id it was opened with.
		assertTrue(get(RELV, "method", "relevanceDialog", "fdControlId", run).contains("value=\"" + run + "\""));
		// getAllList answers an empty array, and isEnabled a JSON object with a status member.
		assertEquals("[]", go(RELV, "method", "getAllList"));
		assertTrue(go(RELV, "method", "isEnabled").contains("\"status\""));
		List<?> people = service("sysOrgPersonService").findList("sysOrgPerson.fdIsAvailable = true", "sysOrgPerson.fdId");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// Two rights logs that share run as the main document id and name the common template
			// model, created by the first available person and opened to the second.
			SysFormRelevanceLog log = new SysFormRelevanceLog();
			log.setDocSubject(run + "doc" + i);
			log.setMainSubject(run + "main" + i);
			log.setSysXformMainId(run);
			log.setSysXformMainModelName(SysFormCommonTemplate.class.getName());
			log.setDocCreator((SysOrgPerson) people.get(0));
			log.setSysXformAuthOpener((SysOrgPerson) people.get(1));
			log.setDocCreateTime(new java.util.Date());
			ids[i] = service("sysFormRelevanceService").add(log);
		}
		String logs = get(RELV, "method", "viewRightDiffusionLog", "rowsize", "1000");
		// The log page links each main document to a view page built from the model and the stored
		// main id.
		assertTrue(logs, logs.contains(run + "doc0") && logs.contains(run + "main1</a>")
				&& logs.contains("/sys/xform/sys_form_common_template/sysFormCommonTemplate.do?method=view&fdId=" + run));
		// Deleting one selected log leaves the other in place; deleting with none selected gives
		// the prompt text.
		assertTrue(go(RELV, "method", "deleteRightDiffusionLog", "List_Selected", ids[0]).contains(OK));
		String left = get(RELV, "method", "viewRightDiffusionLog", "rowsize", "1000");
		assertTrue(left, !left.contains(run + "doc0") && left.contains(run + "doc1"));
		assertTrue(go(RELV, "method", "deleteRightDiffusionLog").contains("请选择要删除的记录"));
		// no control's range and no module's model: its trees, searches and field lists are empty
		for (String method : new String[] {"portlet", "pathList", "searchCateList"}) {
			assertEquals(method, "[]", go(RELV, "method", method, "keyword", "a", "modelName", "none").trim());
		}
		assertEquals("[]", go(RELV, "method", "getMappingFileds", "modelRangeValue", "none").trim());
		assertTrue(get(RELV, "method", "updateList").contains("<p id=\"empty\">"));
		// a module's documents: a key no module registered, and the code's failure page answers
		assertTrue(go(RELV, "method", "getDocByCategory", "fdKey", "none" + run, "pageno", "1").contains("操作失败"));
		// selectModuleWithField without a template model name answers with its error text.
		assertTrue(go(RELV, "method", "selectModuleWithField").contains("模板模型名不能为空"));
		// viewDoc answers with a redirect whose location must end at the view page of the given
		// model and id.
		KmssServer.Response doc = KmssServer.pageGet("admin", RELV, "method", "viewDoc", "fdModelName",
				SysFormCommonTemplate.class.getName(), "fdDocId", run);
		assertTrue(doc.location, doc.location.endsWith("/sys/xform/sys_form_common_template/sysFormCommonTemplate.do?method=view&fdId=" + run));
	}

	/** The modeling module at the relevance point: a form of an application lists its two records, a keyword finds one. */
	@Test
	public void relevanceOfModelingRecords() throws Exception {
		KmssServer.start();
		// The application id is made up front and passed to its save, so the relevance key
		// modeling-<id>__simple can be built before the application exists.
		String run = "xm" + System.nanoTime(), app = IDGenerator.generateID(), key = "modeling-" + app + "__simple";
		go("/sys/modeling/base/modelingApplication.do", "method", "save", "fdId", app, "fdAppName", run);
		// saveBaseInfoByAjax answers with JSON whose fdId is the new model's id, used as the
		// template id in the relevance calls.
		String model = JSONObject.fromObject(go("/sys/modeling/base/modelingAppModel.do", "method", "saveBaseInfoByAjax",
				"fdAppId", app, "modelName", run)).getString("fdId");
		// Two simple records, a and b, are saved in that model.
		for (String r : new String[] {"a", "b"}) {
			assertTrue(go("/sys/modeling/main/modelingAppSimpleMain.do", "method", "save", "fdAppModelId", model,
					"docSubject", run + r).contains(OK));
		}
		// The document listing must return both records as labels, a RETURNNODE entry and a total
		// of 2.
		String docs = go(RELV, "method", "getDocByCategory", "fdKey", key, "fdTemplateId", model, "pageno", "1", "modelPath", run,
				"orderby", "docCreateTime");
		assertTrue(docs, docs.contains("\"label\":\"" + run + "a\"") && docs.contains("\"label\":\"" + run + "b\"")
				&& docs.contains("RETURNNODE") && docs.contains("\"totalSize\":2"));
		// no order and no page asked for: the first page, in the default order
		String plain = go(RELV, "method", "getDocByCategory", "fdKey", key, "fdTemplateId", model, "modelPath", run);
		assertTrue(plain, plain.contains("RETURNNODE") && plain.contains("\"totalSize\":2"));
		// The keyword run+b is not a prefix of run+a, so only record b may match.
		String found = go(RELV, "method", "searchDocList", "fdKey", key, "fdTemplateId", model, "keyword", run + "b");
		assertTrue(found, found.contains("\"label\":\"" + run + "b\"") && !found.contains(run + "a"));
		// an application the point does not list: no node, and the code's failure page
		assertTrue(go(RELV, "method", "getDocByCategory", "fdKey", "modeling-x" + run, "pageno", "1").contains("操作失败"));
	}

	/**
	 * Saves a fragment set through the controller and returns its id, found by name; a null
	 * category is sent as an empty fdCategoryId. Each set shows Color plus run and index in its
	 * HTML and declares an fd_c control labelled Color, which is what clashes with template 1 in
	 * fragmentSetReferences.
	 */
	static String fragmentSet(String run, String cate, int i) throws Exception {
		String saved = go(FRAG, "method", "save", "fdName", run + "s" + i, "fdCategoryId", cate == null ? "" : cate, "fdIsChanged", "true",
				"fdDisplayType", "2", "fdDesignerHtml", "<table><tr><td>Color " + run + i + "</td></tr></table>",
				"fdMetadataXml", "<model><extendSimpleProperty name=\"fd_c\" label=\"Color\" type=\"String\"/></model>",
				"fdMultiLangContent", "[]", "fdScopeId", SysFormCommonTemplate.class.getName());
		assertTrue(saved, saved.contains(OK));
		return ((IBaseModel) service("xFormFragmentSetService").findFirstOne("fdName = '" + run + "s" + i + "'", null)).getFdId();
	}

	/**
	 * Fetches a Spring bean by name and casts it to IBaseService; a bean of another type fails
	 * with ClassCastException.
	 */
	static IBaseService service(String bean) {
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

	/**
	 * Requests a page as admin through KmssServer.pageGet and returns its body.
	 */
	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}

	/**
	 * Same as get but through KmssServer.page; saves, updates and JSON calls go this way.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
