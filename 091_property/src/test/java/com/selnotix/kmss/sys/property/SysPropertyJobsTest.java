/*
 * Integration tests that drive the property module's web actions as the admin user through
 * KmssServer, and call its Spring services directly, against a running server and a local MariaDB
 * schema named test. Every test tags what it creates with a prefix plus System.nanoTime, so
 * repeated runs do not clash with old data. Page bodies from get and go are checked by substring.
 * The service-level tests first make a request to start the program, then put the admin into the
 * Spring security context and clear it in finally. Tables and mappings are rebuilt in the
 * background after commit, so some tests poll the database or the session factory until the change
 * shows.
 */
package com.selnotix.kmss.sys.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.hibernate.spi.KmssSessionFactoryProxy;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDbTable;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The property jobs as the administrator. */
public class SysPropertyJobsTest {

	/**
	 * C and T are the category and tree action paths. OK is the success text that save and update
	 * pages show, matched anywhere in the body.
	 */
	static final String C = "/sys/property/sys_property_category/sysPropertyCategory.do",
			T = "/sys/property/sys_property_tree/sysPropertyTree.do", OK = "操作成功";

	@Test
	public void keepsATree() throws Exception {
		// Fixed IDs for root, one and two let later steps view, edit and delete those exact nodes.
		String run = "pt" + System.nanoTime(), root = IDGenerator.generateID(), one = IDGenerator.generateID(),
				two = IDGenerator.generateID();
		// The root is saved with no parent. Node one names it through treeRootId, and node two
		// hangs under one through fdParentId.
		assertTrue(go(T, "method", "save", "fdId", root, "fdName", run, "fdOrder", "1").contains(OK));
		// The add form opened with treeRootId shows the root's name as the parent.
		assertTrue(get(T, "method", "add", "treeRootId", root).contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(go(T, "method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "treeRootId", root).contains(OK));
		assertTrue(go(T, "method", "save", "fdId", two, "fdName", run + "b", "fdOrder", "2", "fdParentId", one).contains(OK));
		// A non-numeric order fails validation, and the returned page mentions the fdOrder field.
		assertTrue(go(T, "method", "save", "fdName", run + "c", "fdOrder", "x").contains("fdOrder"));
		String roots = go(T, "method", "list", "isRoot", "true", "rowsize", "1000");
		// isRoot=true lists only top nodes, so the root's child run+"a" must not appear.
		assertTrue(roots, roots.contains(">" + run + "</a>") && !roots.contains(run + "a<"));
		String all = go(T, "method", "list", "rowsize", "1000");
		// Each list row has the node's name in a link, then its parent's name in the next cell.
		// The exact newline and tabs of the page's markup sit between them.
		assertTrue(all, all.contains(">" + run + "a</a></td>\n\t\t\t<td>" + run + "</td>")
				&& all.contains(">" + run + "b</a></td>\n\t\t\t<td>" + run + "a</td>"));
		assertTrue(get(T, "method", "view", "fdId", two).contains("<span id=\"fdParentName\">" + run + "a</span>"));
		// The update sends treeRootId but no fdParentId, and renames two to run+"e".
		assertTrue(go(T, "method", "update", "fdId", two, "fdName", run + "e", "fdOrder", "2", "treeRootId", root).contains(OK));
		String moved = get(T, "method", "view", "fdId", two); // a blank parent falls back to the root
		assertTrue(moved, moved.contains("<h1 id=\"fdName\">" + run + "e</h1>") && moved.contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(get(T, "method", "view", "fdId", "none" + run).contains("记录不存在或已被删除"));
		// saveadd saves node f, then returns a fresh form whose name field is empty.
		assertTrue(go(T, "method", "saveadd", "fdName", run + "f", "fdOrder", "3", "treeRootId", root).contains("name=\"fdName\" value=\"\""));
		assertTrue(get(T, "method", "edit", "fdId", two).contains("value=\"" + run + "e\""));
		get(T, "method", "delete", "fdId", two);
		String left = go(T, "method", "list", "rowsize", "1000");
		// f, saved through saveadd, is listed, while e (node two after its rename) is gone.
		assertTrue(left, left.contains(">" + run + "f</a>") && !left.contains(">" + run + "e</a>"));
	}

	@Test
	public void keepsCategories() throws Exception {
		// Two fixed IDs: category two is saved under one and later updated and deleted.
		String run = "pc" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(get(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "fdDesc", run + " first")
				.contains(OK));
		assertTrue(go(C, "method", "save", "fdId", two, "fdName", run + "b", "fdOrder", "2", "fdParentId", one)
				.contains(OK));
		// As with the tree, a non-numeric order brings back a page naming fdOrder.
		assertTrue(go(C, "method", "save", "fdName", run + "c", "fdOrder", "x").contains("fdOrder"));
		String list = go(C, "method", "list", "rowsize", "1000");
		// The list row for b shows its parent a in the next cell.
		assertTrue(list, list.contains(">" + run + "b</a></td>\n\t\t\t<td>" + run + "a</td>"));
		String view = get(C, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<h1 id=\"fdName\">" + run + "a</h1>") && view.contains(run + " first"));
		String other = IDGenerator.generateID();
		// checkUnique answers with the bare word true or false. The four calls cover an unused ID
		// with b's name under parent one, b's own ID under parent one, an unused ID with no
		// parent, and an unused name.
		assertEquals("true", go(C, "method", "checkUnique", "fdId", other, "fdName", run + "b", "fdParentId", one));
		assertEquals("false", go(C, "method", "checkUnique", "fdId", two, "fdName", run + "b", "fdParentId", one));
		assertEquals("false", go(C, "method", "checkUnique", "fdId", other, "fdName", run + "b"));
		assertEquals("true", go(C, "method", "checkUnique", "fdName", run + "z"));
		assertTrue(get(C, "method", "view", "fdId", "none" + run).contains("记录不存在或已被删除"));
		assertTrue(get(C, "method", "edit", "fdId", two).contains("value=\"" + run + "b\""));
		// The update keeps parent one and only renames two to run+"u".
		assertTrue(go(C, "method", "update", "fdId", two, "fdName", run + "u", "fdOrder", "2", "fdParentId", one).contains(OK));
		assertTrue(get(C, "method", "view", "fdId", two).contains("<h1 id=\"fdName\">" + run + "u</h1>"));
		get(C, "method", "delete", "fdId", two);
		// Viewing a deleted record shows the same not-found text as an ID that never existed.
		assertTrue(get(C, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	/**
	 * F, R and P are the custom field, criteria and mobile filter action paths.
	 */
	static final String F = "/sys/property/custom_field/customField.do",
			R = "/sys/property/sys_property_criteria/sysPropertyCriteria.do",
			P = "/sys/property/sys_property_filter/sysPropertyFilterPda.do";

	/** The person model's custom fields (a model of the dictionary, as updateMapping reads every configured one). */
	static final String PERSON = "com.selnotix.kmss.sys.organization.model.SysOrgPerson";

	@Test
	public void keepsCustomFields() throws Exception {
		// All fields go to the person model, and the finally block deletes them by name.
		String run = "cf" + System.nanoTime(), m = PERSON;
		try {
			// Field a is saved switched on with a length of 20. fieldTexts(def) carries the text
			// that the list later shows in its own cell.
			assertTrue(go(F, "method", "save", "modelName", m, "fieldName", run + "a", "columnName", "fd_" + run + "a",
					"fieldType", "String", "fieldLength", "20", "status", "true", "fieldTexts(def)", "first").contains(OK));
			String next = go(F, "method", "saveadd", "modelName", m, "fieldName", run + "b", "columnName", "fd_" + run + "b",
					"fieldType", "String", "status", "false", "fieldTexts(def)", "second");
			// saveadd saves field b switched off and returns an empty form for the next field.
			assertTrue(next, next.contains("<input name=\"fieldName\" value=\"\" />"));
			// The add form carries the model name as a hidden input.
			assertTrue(get(F, "method", "add", "modelName", m).contains("<input type=\"hidden\" name=\"modelName\" value=\"" + m + "\" />"));
			// An empty field name brings back the page's errors block.
			assertTrue(go(F, "method", "save", "modelName", m, "fieldName", "").contains("id=\"errors\""));
			// orderby fieldName with ordertype down sorts descending, so b comes before a.
			// q.fdSearchName keeps only this run's fields.
			String list = go(F, "method", "list", "modelName", m, "rowsize", "1000", "orderby", "fieldName", "ordertype", "down",
					"q.fdSearchName", run);
			assertTrue(list, list.indexOf(run + "b</a>") < list.indexOf(run + "a</a>") && list.contains("<td>second</td>"));
			// Only a has status true, so the filtered list shows a count of (1).
			assertTrue(go(F, "method", "list", "modelName", m, "rowsize", "1000", "q.fdSearchName", run, "q.status", "true").contains("(1)"));
			String edit = get(F, "method", "edit", "modelName", m, "fieldName", run + "a");
			assertTrue(edit, edit.contains("value=\"fd_" + run + "a\"") && edit.contains("value=\"first\""));
		} finally {
			// The deletes run even when an assertion failed, and their results are not checked.
			go(F, "method", "delete", "modelName", m, "fieldName", run + "a");
			go(F, "method", "delete", "modelName", m, "fieldName", run + "b");
		}
	}

	/** Fields of the person model switched on and off, then deleted; updateMapping hands the change on. */
	@Test
	public void switchesAndDeletesCustomFields() throws Exception {
		String run = "cs" + System.nanoTime(), m = PERSON;
		// Both fields are saved switched off before the switching starts.
		for (String f : new String[] { "a", "b" }) {
			go(F, "method", "save", "modelName", m, "fieldName", run + f, "columnName", "fd_" + run + f, "fieldType",
					"String", "status", "false", "fieldTexts(def)", run);
		}
		try {
			// fieldNames takes a comma-separated list: both fields are switched on, then b alone
			// is switched off again.
			assertTrue(go(F, "method", "changeStatus", "modelName", m, "fieldNames", run + "a," + run + "b", "status", "true").contains(OK));
			assertTrue(go(F, "method", "changeStatus", "modelName", m, "fieldNames", run + "b", "status", "false").contains(OK));
			String on = go(F, "method", "list", "modelName", m, "rowsize", "1000", "q.status", "true");
			assertTrue(on, on.contains(run + "a</a>") && !on.contains(run + "b</a>"));
			assertTrue(go(F, "method", "changeStatus", "modelName", m, "fieldNames", run + "a", "status", "false").contains(OK));
		} finally {
			for (String f : new String[] { "a", "b" }) {
				// The deletes are asserted here, so a failed delete fails the test even after an
				// earlier failure.
				assertTrue(go(F, "method", "delete", "modelName", m, "fieldName", run + f).contains(OK));
			}
		}
		assertTrue(!go(F, "method", "list", "modelName", m, "rowsize", "1000").contains(run));
		// Once the fields are deleted, switching one of them reports the failure text.
		assertTrue(get(F, "method", "changeStatus", "modelName", m, "fieldNames", run + "a", "status", "true").contains("操作失败"));
		ClusterBehindLicence.start(); // the message center, which hands updateMapping's message on, starts behind the licence
		// The current implementor object is kept so that a rebuild can be seen by identity.
		KmssSessionFactoryProxy factory = (KmssSessionFactoryProxy) SpringBeanUtil.getBean("sessionFactory");
		Object built = factory.getSessionFactoryImplementor();
		// updateMapping only starts the change; the rebuild happens later, outside this request.
		String mapped = go(F, "method", "updateMapping");
		assertTrue(mapped, mapped.contains(OK));
		// the cluster's message reaches its receiver 2 s later, which drops the fields read by the action, then rebuilds the
		// session factory (on a busy machine, minutes): the test ends once the rebuilt one is in place, as one put in later would
		// drop later tests' mappings
		Object read = DynamicAttributeUtil.dynamicAttributeConfigs;
		// 2400 waits of 250 ms allow up to 10 minutes. The loop stops only once both the configs
		// reference and the factory implementor differ from what they were before updateMapping.
		for (int i = 0; i < 2400 && (DynamicAttributeUtil.dynamicAttributeConfigs == read || factory.getSessionFactoryImplementor() == built); i++) {
			Thread.sleep(250);
		}
		// read must not be null, or a config map that merely appeared would pass as changed.
		assertTrue(read != null && DynamicAttributeUtil.dynamicAttributeConfigs != read);
		assertTrue(factory.getSessionFactoryImplementor() != built);
	}

	@Test
	public void cascadesTreeAndOrg() throws Exception {
		String run = "pr" + System.nanoTime(), root = IDGenerator.generateID(), one = IDGenerator.generateID();
		// Root and child one get fixed IDs; b is saved with a generated one.
		go(T, "method", "save", "fdId", root, "fdName", run, "fdOrder", "1");
		go(T, "method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "treeRootId", root);
		go(T, "method", "save", "fdName", run + "b", "fdOrder", "2", "treeRootId", root);
		// With treeRootId, treeCriteria returns the root's children as JSON entries whose text is
		// the node name.
		String kids = go(R, "method", "treeCriteria", "treeRootId", root);
		assertTrue(kids, kids.contains("\"text\":\"" + run + "a\"") && kids.contains("\"text\":\"" + run + "b\""));
		// With parentId and _all, the answer carries the current node as value and text, and its
		// chain of parents, which starts with the root.
		String all = go(R, "method", "treeCriteria", "parentId", one, "_all", "true");
		assertTrue(all, all.contains("\"current\":{\"value\":\"" + one + "\",\"text\":\"" + run + "a\"}")
				&& all.contains("\"parents\":[{\"value\":\"" + root + "\""));
		// An unknown parent gives a body with no datas key.
		assertTrue(go(R, "method", "treeCriteria", "parentId", "none" + run, "_all", "true").indexOf("\"datas\"") < 0);
		// subCriteria with a criterion for a setting ID that does not exist returns an empty JSON
		// array.
		assertEquals("[]", go(R, "method", "subCriteria", "q._prop_.none" + run, "v").trim()); // no such filter setting
		assertTrue(go(R, "method", "orgCriteria").startsWith("["));
		// orgCriteria gives a JSON array by default, but with orgType x the body does not start
		// with one.
		assertTrue(go(R, "method", "orgCriteria", "orgType", "x").indexOf('[') != 0);
	}

	@Test
	public void givesPdaFilters() throws Exception {
		// An unknown model with no category gives an empty JSON object.
		assertEquals("{}", go(P, "method", "getPropertyFilter", "modelName", "x").trim());
		// With a category, the answer mentions the model name even though the model does not
		// exist.
		assertTrue(go(P, "method", "getPropertyFilter", "fdCategoryId", "c1", "modelName", "none.Model").contains("none.Model"));
	}

	/** A template (no screen of its own) made through its service; its filters cascade in subCriteria. */
	@Test
	public void buildsATemplateWhoseFiltersCascade() throws Exception {
		String run = "tf" + System.nanoTime();
		get(R, "method", "orgCriteria"); // starts the program
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		// The service calls below need a logged-in user, so the admin is put into the security
		// context directly.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			// Options are label|value lines. The JSON text holds a literal backslash r and n,
			// which JSON parsing turns into a line break. Each town value carries @ and the area
			// value it belongs under.
			SysPropertyDefine area = define(run + "area", null, "50", "east|e\\r\\nwest|w"),
					town = define(run + "town", area, "50", "up|u@e\\r\\ndown|d@w");
			// Saving a define creates its filter setting, which setting finds by the define's ID.
			SysPropertyFilterSetting areaBy = setting(area), townBy = setting(town);
			// A String select define gets the string enum filter bean.
			assertEquals("sysPropertyStringEnumFilter", townBy.getFdFilterBean());
			SysPropertyTemplate t = template(run, area, town);
			// The area filter is given order 0 and the town filter order 1, so town is the lower
			// level.
			t.setFdFilters(new ArrayList<>(Arrays.asList(filter(t, areaBy, run + "A", 0), filter(t, townBy, run + "T", 1))));
			IBaseService templates = (IBaseService) SpringBeanUtil.getBean("sysPropertyTemplateService");
			templates.add(t);
			SysPropertyTemplate saved = (SysPropertyTemplate) templates.findByPrimaryKey(t.getFdId());
			// Saving the template writes metadata naming town's column and JSP content naming its
			// define.
			assertTrue(saved.getFdMetadata(), saved.getFdMetadata().contains(town.getFdStructureName()));
			assertTrue(saved.getFdJspContent(), saved.getFdJspContent().contains(run + "town"));
			// Picking area e asks for the next level. Only town u carries @e, so d must not be
			// offered.
			String sub = go(R, "method", "subCriteria", "templateId", t.getFdId(), "q._prop_." + areaBy.getFdId(), "e");
			assertTrue(sub, sub.contains("\"title\":\"" + run + "T\"") && sub.contains("\"value\":\"u\"") && !sub.contains("\"d\""));
			// The bare define has an empty length, and adding a template that uses it throws.
			SysPropertyDefine bare = define(run + "bare", null, "", "x");
			try {
				templates.add(template(run + "b", bare));
				fail("a String property without a length");
			} catch (RuntimeException e) {
				// The message must say that the length is not set.
				assertTrue(e.getMessage(), e.getMessage().contains("长度没有设置"));
			}
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** A cascade level whose options have lower options in one or the other of its two lower levels. */
	@Test
	public void marksOptionsWithLowerOptions() throws Exception {
		String run = "tl" + System.nanoTime();
		get(R, "method", "orgCriteria"); // starts the program
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			SysPropertyDefine area = define(run + "area", null, "50", "east|e"),
					town = define(run + "town", area, "50", "up|u@e\\r\\nmid|m@e");
			define(run + "lane", town, "50", "x|x@u");
			define(run + "yard", town, "50", "y|y@m");
			SysPropertyFilterSetting areaBy = setting(area), townBy = setting(town);
			SysPropertyTemplate t = template(run, area, town);
			t.setFdFilters(new ArrayList<>(Arrays.asList(filter(t, areaBy, run + "A", 0), filter(t, townBy, run + "T", 1))));
			((IBaseService) SpringBeanUtil.getBean("sysPropertyTemplateService")).add(t);
			String sub = go(R, "method", "subCriteria", "templateId", t.getFdId(), "q._prop_." + areaBy.getFdId(), "e");
			// Both u and m are flagged hasChild, though their lower options sit in different
			// levels.
			assertTrue(sub, sub.contains("\"value\":\"u\",\"hasChild\":true") && sub.contains("\"value\":\"m\",\"hasChild\":true"));
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** A saved template's dictionary is mapped (builder/hbm/hbm.xml.ftl) and its table made by the background rebuild. */
	@Test
	public void savedTemplateGetsItsTable() throws Exception {
		String run = "tt" + System.nanoTime();
		get(R, "method", "orgCriteria"); // starts the program
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			// Lengths 40 and 70 should turn up as varchar(40) and varchar(70) columns.
			SysPropertyDefine size = define(run + "size", null, "40", "s|s"), kind = define(run + "kind", null, "70", "k|k");
			SysPropertyTemplate t = template(run, size, kind);
			((IBaseService) SpringBeanUtil.getBean("sysPropertyTemplateService")).add(t);
			SysPropertyDbTable table = (SysPropertyDbTable) ((IBaseService) SpringBeanUtil.getBean("sysPropertyDbTableService"))
					.findFirstOne("fdModelId='" + t.getFdId() + "'", null);
			// The stored mapping text names _prop_ followed by the template ID.
			assertTrue(table.getFdHbm(), table.getFdHbm().contains("_prop_" + t.getFdId() + "\""));
			String columns = "";
			// 60 tries 500 ms apart wait up to 30 s for the table to appear.
			for (int i = 0; i < 60 && columns.isEmpty(); i++) { // the rebuild runs after the save's commit
				Thread.sleep(500);
				try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
						PreparedStatement q = db.prepareStatement("select group_concat(lower(column_name), ' ', column_type order by"
								+ " lower(column_name)) from information_schema.columns where table_schema = 'test' and table_name = ?")) {
					q.setString(1, table.getFdTable());
					ResultSet rs = q.executeQuery();
					rs.next();
					columns = rs.getString(1) == null ? "" : rs.getString(1);
				}
			}
			// Besides the two define columns, the table has a 36-character fd_id key.
			assertTrue(columns, columns.contains(size.getFdStructureName().toLowerCase() + " varchar(40)")
					&& columns.contains(kind.getFdStructureName().toLowerCase() + " varchar(70)") && columns.contains("fd_id varchar(36)"));
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** Search fragments: ranges picked with an open upper bound, and a department no longer there. */
	@Test
	public void filtersKeepOpenRangesAndUnknownDepartments() throws Exception {
		String run = "pn" + System.nanoTime();
		// Three tree nodes get orders 1, 2 and 3, for the range filter to pick from.
		for (int i = 1; i <= 3; i++) {
			go(T, "method", "save", "fdName", run + i, "fdOrder", String.valueOf(i));
		}
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			// the options "5-6" and "more than 2" picked together
			HQLFragment range = ((ISysPropertyFilter) SpringBeanUtil.getBean("sysPropertyNumberTextFilter"))
					.doResultFilter(null, "sysPropertyTree.fdOrder", "5;6;2;");
			HQLInfo hql = new HQLInfo();
			// The fragment is wrapped in parentheses, so its own operators stay grouped and do not
			// mix with the name condition.
			hql.setWhereBlock("sysPropertyTree.fdName like :n and (" + range.getWhereBlock() + ")");
			hql.setParameter("n", run + "%");
			hql.setOrderBy("sysPropertyTree.fdOrder");
			String names = "";
			for (Object t : ((IBaseService) SpringBeanUtil.getBean("sysPropertyTreeService")).findList(hql)) {
				names += ((SysPropertyTree) t).getFdName() + ";";
			}
			// Of orders 1 to 3, only 2 and 3 pass, and they come back in fdOrder order.
			assertEquals(run + "2;" + run + "3;", names);
			HQLFragment dept = ((ISysPropertyFilter) SpringBeanUtil.getBean("sysPropertyDeptFilter"))
					.doResultFilter(null, "sysOrgElement.fdId", "none" + run);
			hql = new HQLInfo();
			hql.setWhereBlock(dept.getWhereBlock());
			assertEquals(null, ((IBaseService) SpringBeanUtil.getBean("sysOrgElementService")).findFirstOne(hql));
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** A list of persons filtered by a field of a person template: the picked option, one with a quote in it, finds the person that has it. */
	@Test
	public void filtersByAnOptionWithAQuote() throws Exception {
		String run = "tq" + System.nanoTime();
		get(R, "method", "orgCriteria"); // starts the program
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			// The helper publishes the template and fills its table, giving the admin "o'c".
			SysPropertyTemplate t = personTemplateWithAQuote(run, admin.getUserId());
			SysPropertyFilterSetting hourBy = t.getFdFilters().get(0).getFdFilterSetting();
			org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
			// filterIds is a JSON array of picked values, each with the setting it belongs to.
			request.setAttribute("filterIds", "[{\"selectVal\":\"o'c\",\"settingId\":\"" + hourBy.getFdId() + "\"}]");
			HQLInfo hql = new HQLInfo();
			hql.setModelName(t.getFdModelName());
			((com.selnotix.kmss.sys.property.service.ISysPropertyFilterService) SpringBeanUtil.getBean("sysPropertyFilterService"))
					.filterHQLInfo(t, new com.selnotix.kmss.common.actions.RequestContext(request), hql, null);
			// Only the admin's row holds "o'c", so the admin is the one person found.
			assertEquals(admin.getUserId() + ";", personIds(hql));
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** The same, with the option picked as a list criterion (q._prop_.settingId), as the expert list passes it to SysPropertyCriteriaUtil. */
	@Test
	public void criteriaByAnOptionWithAQuote() throws Exception {
		String run = "tc" + System.nanoTime();
		get(R, "method", "orgCriteria"); // starts the program
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			SysPropertyTemplate t = personTemplateWithAQuote(run, admin.getUserId());
			HQLInfo hql = new HQLInfo();
			hql.setModelName(t.getFdModelName());
			// The criterion key is q._prop_. followed by the filter setting's ID.
			String criterion = "q._prop_." + t.getFdFilters().get(0).getFdFilterSetting().getFdId();
			com.selnotix.kmss.sys.property.util.SysPropertyCriteriaUtil.buildHql(
					new com.selnotix.kmss.util.CriteriaValue(java.util.Collections.singletonMap(criterion, "o'c")), hql, t, new ArrayList<>());
			// The quote in the value must match the stored "o'c" exactly, leaving only the admin.
			assertEquals(admin.getUserId() + ";", personIds(hql));
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** A value that ends in a backslash ("n\"), picked as a list criterion and through the filter, finds the person that has it. */
	@Test
	public void criteriaAndFilterByAValueWithABackslash() throws Exception {
		String run = "tb" + System.nanoTime();
		get(R, "method", "orgCriteria"); // starts the program
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			SysPropertyTemplate t = personTemplateWithAQuote(run, admin.getUserId());
			SysPropertyFilterSetting hourBy = t.getFdFilters().get(0).getFdFilterSetting();
			String table = ((SysPropertyDbTable) ((IBaseService) SpringBeanUtil.getBean("sysPropertyDbTableService"))
					.findFirstOne("fdModelId='" + t.getFdId() + "'", null)).getFdTable();
			String other;
			try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
					PreparedStatement q = db.prepareStatement("select fd_id from " + table + " where fd_id <> ?")) {
				q.setString(1, admin.getUserId());
				ResultSet rs = q.executeQuery();
				assertTrue(rs.next());
				other = rs.getString(1);
				// The Java literal puts two backslashes into the SQL. MariaDB's default string
				// escaping stores them as one, so the stored value becomes n followed by a
				// backslash.
				db.createStatement().executeUpdate("update " + table + " set " + hourBy.getFdDefine().getFdStructureName()
						+ " = 'n\\\\' where fd_id = '" + other + "'");
			}
			HQLInfo hql = new HQLInfo();
			hql.setModelName(t.getFdModelName());
			com.selnotix.kmss.sys.property.util.SysPropertyCriteriaUtil.buildHql(new com.selnotix.kmss.util.CriteriaValue(
					java.util.Collections.singletonMap("q._prop_." + hourBy.getFdId(), "n\\")), hql, t, new ArrayList<>());
			// Only the changed row matches. The admin's "o'c" and a plain "n" must both be missed.
			assertEquals(other + ";", personIds(hql));
			org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
			// The JSON text holds two backslashes, which JSON parsing turns into one, so the
			// filter receives the same value as the criterion.
			request.setAttribute("filterIds", "[{\"selectVal\":\"n\\\\\",\"settingId\":\"" + hourBy.getFdId() + "\"}]");
			hql = new HQLInfo();
			hql.setModelName(t.getFdModelName());
			((com.selnotix.kmss.sys.property.service.ISysPropertyFilterService) SpringBeanUtil.getBean("sysPropertyFilterService"))
					.filterHQLInfo(t, new com.selnotix.kmss.common.actions.RequestContext(request), hql, null);
			assertEquals(other + ";", personIds(hql));
		} finally {
			SecurityContextHolder.clearContext();
		}
	}

	/** A published person template with one select field, whose options are "o'c" and "n"; the admin's row has "o'c", another person's "n". */
	static SysPropertyTemplate personTemplateWithAQuote(String run, String adminId) throws Exception {
		SysPropertyDefine hour = define(run + "hour", null, "40", "o'clock|o'c\\r\\nnoon|n");
		SysPropertyFilterSetting hourBy = setting(hour);
		SysPropertyTemplate t = template(run, hour);
		// With the person model, the template's table rows are keyed by person IDs, which
		// personIds reads back.
		t.setFdModelName(PERSON);
		t.setFdFilters(new ArrayList<>(Arrays.asList(filter(t, hourBy, run + "H", 0))));
		((IBaseService) SpringBeanUtil.getBean("sysPropertyTemplateService")).add(t);
		SysPropertyDbTable table = (SysPropertyDbTable) ((IBaseService) SpringBeanUtil.getBean("sysPropertyDbTableService"))
				.findFirstOne("fdModelId='" + t.getFdId() + "'", null);
		boolean made = false;
		// Up to 60 tries 500 ms apart. Each failed insert means the background rebuild has not
		// made the table yet.
		for (int i = 0; i < 60 && !made; i++) { // the rebuild runs after the save's commit
			Thread.sleep(500);
			try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
					PreparedStatement q = db.prepareStatement("insert into " + table.getFdTable() + " (fd_id, "
							+ hour.getFdStructureName() + ") select ?, ? union all select max(fd_id), ? from sys_org_person where fd_id <> ?")) {
				q.setString(1, adminId);
				q.setString(2, "o'c");
				q.setString(3, "n");
				q.setString(4, adminId);
				made = q.executeUpdate() == 2;
			} catch (java.sql.SQLException e) {
				// the table is not there yet
			}
		}
		assertTrue(made);
		return t;
	}

	/**
	 * Returns each found person's ID followed by a semicolon, or an empty string when there are
	 * none.
	 */
	static String personIds(HQLInfo hql) throws Exception {
		String found = "";
		for (Object o : ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).findList(hql)) {
			found += ((com.selnotix.kmss.sys.organization.model.SysOrgPerson) o).getFdId() + ";";
		}
		return found;
	}

	/**
	 * Saves a String select define whose options come from typed-in text. A non-null parent makes
	 * it a lower level of that define.
	 */
	static SysPropertyDefine define(String name, SysPropertyDefine parent, String length, String options) throws Exception {
		SysPropertyDefine d = new SysPropertyDefine();
		d.setFdId(IDGenerator.generateID());
		d.setFdName(name);
		d.setFdType("String");
		d.setFdDisplayType("select");
		d.setHbmParent(parent);
		// length and options are put into the JSON text as they are, so callers pass options
		// already escaped for JSON.
		d.setFdParamMap(net.sf.json.JSONObject.fromObject("{\"fd_options_source\":\"input\",\"fd_field_length\":\"" + length + "\",\"fd_options\":\""
				+ options + "\"}"));
		((IBaseService) SpringBeanUtil.getBean("sysPropertyDefineService")).add(d);
		return d;
	}

	static SysPropertyFilterSetting setting(SysPropertyDefine d) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysPropertyFilterSetting.fdDefine.fdId=:d");
		hql.setParameter("d", d.getFdId());
		return (SysPropertyFilterSetting) ((IBaseService) SpringBeanUtil.getBean("sysPropertyFilterSettingService")).findFirstOne(hql);
	}

	/**
	 * Builds a published template without saving it, with one reference per define in argument
	 * order. Its model name is the template class unless the caller changes it, as
	 * personTemplateWithAQuote does.
	 */
	static SysPropertyTemplate template(String name, SysPropertyDefine... defines) {
		SysPropertyTemplate t = new SysPropertyTemplate();
		t.setFdId(IDGenerator.generateID());
		t.setFdName(name);
		t.setFdModelName("com.selnotix.kmss.sys.property.model.SysPropertyTemplate");
		t.setFdIsPublish(true);
		t.setFdReferences(new ArrayList<>());
		t.setFdFilters(new ArrayList<>());
		for (int i = 0; i < defines.length; i++) {
			SysPropertyReference r = new SysPropertyReference();
			r.setFdId(IDGenerator.generateID());
			r.setFdDefine(defines[i]);
			r.setFdDisplayName(defines[i].getFdName());
			r.setFdOrder(i);
			r.setFdTemplate(t);
			t.getFdReferences().add(r);
		}
		return t;
	}

	/**
	 * Builds an unsaved filter that ties a filter setting to the template, under the given name
	 * and order.
	 */
	static SysPropertyFilter filter(SysPropertyTemplate t, SysPropertyFilterSetting s, String name, int order) {
		SysPropertyFilter f = new SysPropertyFilter();
		f.setFdId(IDGenerator.generateID());
		f.setFdFilterSetting(s);
		f.setFdName(name);
		f.setFdOrder(order);
		f.setFdTemplate(t);
		return f;
	}

	/**
	 * get calls KmssServer.pageGet as admin and returns only the response body.
	 */
	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}

	/**
	 * go calls KmssServer.page as admin and returns only the response body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
