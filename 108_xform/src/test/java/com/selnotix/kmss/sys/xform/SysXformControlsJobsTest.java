package com.selnotix.kmss.sys.xform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormJdbcDataSet;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.junit.Test;

/** The form module's data sets, columns, categories and the calls of its controls, as the administrator. */
public class SysXformControlsJobsTest {

	static final String COL = "/sys/xform/sys_form_db_column/sysFormDbColumn.do",
			SET = "/sys/xform/maindata/jdbc_data_set/sysFormJdbcDataSet.do",
			SETCAT = "/sys/xform/maindata/jdbc_data_set_category/sysFormJdbcDataSetCategory.do",
			FRAGCAT = "/sys/xform/fragmentSet/xFormFragmentSetCategory.do",
			ADDR = "/sys/xform/controls/address/sysFormControlAddress.do",
			FORMULA = "/sys/xform/controls/formula_calculation/sysFormControlFormulaCalculation.do",
			REL = "/sys/xform/controls/relation/sysFormControlRelation.do", OK = "操作成功";

	@Test
	public void tableColumns() throws Exception {
		KmssServer.start();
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
		String list = get(COL, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(">fd_" + run + "0<") && list.contains(">fd_" + run + "1<"));
		assertTrue(get(COL, "method", "view", "fdId", ids[1]).contains("<span id=\"fdColumn\">fd_" + run + "1</span>"));
		assertTrue(get(COL, "method", "view", "fdId", "none" + run).contains("操作失败"));
	}

	@Test
	public void jdbcDataSets() throws Exception {
		KmssServer.start();
		String run = "xj" + System.nanoTime();
		assertTrue(go(SETCAT, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		IBaseModel cate = (IBaseModel) service("xFormJdbcDataSetCategoryService").findFirstOne("fdName = '" + run + "'", null);
		assertTrue(get(SETCAT, "method", "list", "rowsize", "1000").contains(run));
		CompDbcp db = new CompDbcp();
		db.setFdName(run);
		db.setFdType("MySQL");
		db.setFdDriver("org.mariadb.jdbc.Driver");
		db.setFdUrl("jdbc:mariadb://127.0.0.1:3306/test");
		db.setFdUsername("root");
		db.setFdPassword("");
		String dbId = service("compDbcpService").add(db);
		for (int i = 0; i < 2; i++) {
			String save = go(SET, "method", "save", "docSubject", run + "s" + i, "fdKey", run + "k" + i, "fdDataSource", dbId,
					"fdSqlExpression", "select fd_id, fd_name from sys_xform_jdbc_cate where fd_name = :name",
					"docCategoryId", cate.getFdId());
			assertTrue(save, save.contains(OK));
		}
		String list = get(SET, "method", "list", "categoryId", cate.getFdId(), "rowsize", "1000");
		assertTrue(list, list.contains(run + "s0") && list.contains(run + "s1"));
		assertTrue(get(SET, "method", "add", "categoryId", cate.getFdId()).contains("value=\"" + run + "\""));
		assertEquals("{\"isUnique\":\"false\"}", go(SET, "method", "isUnique", "fdKey", run + "k1"));
		assertEquals("{\"isUnique\":\"true\"}", go(SET, "method", "isUnique", "fdKey", run + "k2"));
		assertEquals("", go(SET, "method", "isUnique"));
		// the columns of a table of the data source; a name that is no table name is refused
		String cols = go(SET, "method", "loadDbtableDatas", "fdDataSource", dbId, "fdDbtable", "sys_xform_jdbc_data_set");
		assertTrue(cols, cols.contains("\"status\":\"00\"") && cols.contains("\"columnName\":\"doc_subject\"")
				&& cols.contains("\"dbtype\":\"MySQL\""));
		assertTrue(go(SET, "method", "loadDbtableDatas", "fdDataSource", dbId, "fdDbtable", "a b").contains("\"status\":\"01\""));
	}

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
	}

	@Test
	public void addressFields() throws Exception {
		KmssServer.start();
		List<?> people = service("sysOrgPersonService").findList("sysOrgPerson.fdIsAvailable = true", "sysOrgPerson.fdId");
		SysOrgPerson one = (SysOrgPerson) people.get(0), two = (SysOrgPerson) people.get(1);
		String fields = go(ADDR, "method", "getOrgType", "orgType", "ORG_TYPE_PERSON");
		assertTrue(fields, fields.contains("\"name\":\"fdName\"") && !fields.contains("fdPassword"));
		String info = go(ADDR, "method", "getInfo", "orgType", "ORG_TYPE_PERSON", "id", one.getFdId() + ";" + two.getFdId(),
				"fd", "fdLoginName");
		assertTrue(info, info.contains("\"fd\":\"" + one.getFdLoginName() + "\"") && info.contains(two.getFdLoginName()));
		assertTrue(go(ADDR, "method", "getInfo", "orgType", "ORG_TYPE_PERSON", "id", one.getFdId(), "fd", "fdPassword")
				.contains("\"fd\":\"\""));
	}

	@Test
	public void formulaCalculation() throws Exception {
		KmssServer.start();
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		String name = go(FORMULA, "method", "getDataJSON", "script", "$fdLoginName$", "modelName", SysOrgPerson.class.getName(),
				"fdId", admin.getFdId());
		assertEquals("[{\"fdId\":\"admin\",\"fdName\":\"admin\"}]", name);
		String changed = go(FORMULA, "method", "getDataJSON", "script", "$fdLoginName$", "modelName",
				SysOrgPerson.class.getName(), "fdId", admin.getFdId(), "changeData", "{\"fdLoginName\":\"other\"}");
		assertEquals("[{\"fdId\":\"other\",\"fdName\":\"other\"}]", changed);
		assertEquals("[]", go(FORMULA, "method", "getDataJSON", "modelName", SysOrgPerson.class.getName()));
	}

	@Test
	public void relationSources() throws Exception {
		KmssServer.start();
		String run = "xr" + System.nanoTime();
		SysFormJdbcDataSet set = new SysFormJdbcDataSet();
		set.setDocSubject(run);
		set.setFdKey(run);
		set.setFdData("{\"in\":[{\"tagName\":\"name\",\"ctype\":\"String\",\"required\":\"checked\",\"length\":\"200\"}],"
				+ "\"out\":[{\"tagName\":\"fd_id\",\"ctype\":\"String\",\"length\":\"36\"},"
				+ "{\"tagName\":\"fd_name\",\"ctype\":\"String\",\"length\":\"200\"}]}");
		set.setFdSqlExpression("select fd_id, fd_name from sys_xform_jdbc_cate");
		String id = service("xFormJdbcDataSetService").add(set);
		String sources = go(REL, "method", "source");
		assertTrue(sources, sources.contains("\"sourceUUID\":\"JDBCXFORM\"") && sources.contains("sysFormJdbcControlRelation"));
		String template = go(REL, "method", "template", "_source", "JDBCXFORM", "key", "sysFormJdbcControlTreeInfo_" + id);
		assertTrue(template, template.contains("\"fieldId\":\"fd_id\"") && template.contains("\"fieldId\":\"fd_name\"")
				&& template.contains("\"_required\":\"1\""));
		// a key without its bean part: the source has no template
		assertEquals("null", go(REL, "method", "template", "_source", "JDBCXFORM", "key", id));
	}

	static IBaseService service(String bean) {
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
