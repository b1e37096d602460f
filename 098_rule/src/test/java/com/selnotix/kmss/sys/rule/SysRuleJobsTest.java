/*
 * Exercises the rule pages as the admin user through KmssServer, mixing page requests with direct
 * service calls looked up from Spring by bean name. categories builds a parent and a child
 * category, renames the child, and checks that a category holding a rule set is refused on delete
 * while an empty one is removed. templatesQuotingARuleSet stores two templates whose quote info
 * refers to one rule set and checks both lookup directions. ruleSetTreeWithoutParent asks the
 * common tree data page for rule sets.
 */
package com.selnotix.kmss.sys.rule;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Collections;

import org.junit.Test;

/** The business rule jobs as the administrator: categories of rule sets, and the templates that quote rule sets. */
public class SysRuleJobsTest {

	/**
	 * RUN is a nanoTime suffix fixed once when the class loads, so every test in one run shares it
	 * and finds only its own names.
	 */
	static final String CATE = "/sys/rule/sys_rule_set_cate/sysRuleSetCate.do",
			TEMPLATE = "/sys/rule/sys_rule_template/sysRuleTemplate.do", RUN = String.valueOf(System.nanoTime());

	@Test
	public void categories() throws Exception {
		String parent = IDGenerator.generateID(), child = IDGenerator.generateID();
		page("admin", CATE, "method", "save", "fdId", parent, "fdName", "p" + RUN, "fdOrder", "1");
		// The add page opened with parentId must show the parent's name, so the page looks the
		// parent up by that id.
		Response add = pageGet("admin", CATE, "method", "add", "parentId", parent);
		assertTrue(add.body, add.body.contains("<span id=\"fdParentName\">p" + RUN + "</span>"));
		page("admin", CATE, "method", "save", "fdId", child, "fdName", "c" + RUN, "fdOrder", "2", "fdParentId", parent);
		// The q.fdName filter is given only RUN, so it has to match both the p and the c names
		// that contain it.
		Response list = page("admin", CATE, "method", "list", "q.fdName", RUN);
		assertTrue(list.body, list.body.contains(">p" + RUN + "</a>") && list.body.contains(">c" + RUN + "</a>"));
		page("admin", CATE, "method", "update", "fdId", child, "fdName", "e" + RUN, "fdOrder", "2", "fdParentId", parent);
		Response view = pageGet("admin", CATE, "method", "view", "fdId", child);
		assertTrue(view.body, view.body.contains("<h1 id=\"fdName\">e" + RUN + "</h1>")
				&& view.body.contains("<span id=\"fdParentName\">p" + RUN + "</span>"));
		// a category that holds a rule set stays
		ruleSet(child);
		Response refused = pageGet("admin", CATE, "method", "delete", "fdId", child);
		// The refusal is recognised by an h3 element in the reply, and the category must still be
		// found afterwards.
		assertTrue(refused.body, refused.body.contains("<h3>"));
		assertTrue(find("sysRuleSetCateService", child) != null);
		// an empty one goes
		String empty = IDGenerator.generateID();
		page("admin", CATE, "method", "save", "fdId", empty, "fdName", "x" + RUN, "fdOrder", "3");
		// Removed through deleteall with the id in List_Selected; afterwards the service must no
		// longer find it.
		page("admin", CATE, "method", "deleteall", "List_Selected", empty);
		assertNull(find("sysRuleSetCateService", empty));
	}

	@Test
	public void templatesQuotingARuleSet() throws Exception {
		// Started up front, because the first calls here go to services rather than to pages.
		KmssServer.start();
		SysRuleSetDoc doc = ruleSet(null);
		// The template maps this parameter id to the form field fdName in its quote info.
		String param = doc.getSysRuleSetParams().get(0).getFdId();
		String[] business = { IDGenerator.generateID(), IDGenerator.generateID() };
		for (String id : business) {
			// the business template is a model of the program: here a category of rule sets
			SysRuleSetCate cate = new SysRuleSetCate();
			cate.setFdId(id);
			cate.setFdName("t" + RUN);
			service("sysRuleSetCateService").add(cate);
			SysRuleTemplate template = new SysRuleTemplate();
			template.setFdModelName(SysRuleSetCate.class.getName());
			template.setFdModelId(id);
			// Quote info is JSON text holding one formula quote of the rule set at version 1. Its
			// desc is itself an escaped JSON string with id f+RUN and line L, and its single map
			// links the parameter to field fdName labelled n+RUN.
			template.setQuoteInfo("[{\"id\":\"" + IDGenerator.generateID() + "\",\"desc\":\"{\\\"id\\\":\\\"f" + RUN
					+ "\\\",\\\"line\\\":\\\"L\\\"}\",\"type\":\"formula\",\"mode\":\"doc\",\"docId\":\"" + doc.getFdId()
					+ "\",\"docVersion\":\"1\",\"maps\":[{\"id\":\"" + IDGenerator.generateID() + "\",\"paramId\":\""
					+ param + "\",\"fieldId\":\"fdName\",\"fieldName\":\"n" + RUN + "\"}]}]");
			service("sysRuleTemplateService").add(template);
		}
		// Looking up by rule set must list both business ids that quote it.
		Response rel = page("admin", TEMPLATE, "method", "getRelationData", "sysRuleSetDocId", doc.getFdId());
		assertTrue(rel.body, rel.body.contains(business[0]) && rel.body.contains(business[1]));
		Response ref = page("admin", TEMPLATE, "method", "getReferenceInfo", "modelId", business[1]);
		// The reference page for one business model shows the rule set's name, then the desc parts
		// joined as f+RUN and L. It shows the mapping as parameter name = field label, followed by
		// the field id in brackets.
		assertTrue(ref.body, ref.body.contains("<td class=\"sysRuleSetDocName\">d" + RUN + "</td>")
				&& ref.body.contains("f" + RUN + " L") && ref.body.contains("a" + RUN + " = n" + RUN + " (fdName)"));
		// a template without rules quotes nothing; a rule set nobody uses has no templates
		assertTrue(page("admin", TEMPLATE, "method", "getReferenceInfo", "modelId", "x" + RUN).body.contains("id=\"empty\""));
		// A model id and a rule set id that nothing refers to both give the page element whose id
		// is empty.
		assertTrue(page("admin", TEMPLATE, "method", "getRelationData", "sysRuleSetDocId", "x" + RUN).body
				.contains("id=\"empty\""));
	}

	/** The tree of rule sets opened at its top, with no parentId, answers. */
	@Test
	public void ruleSetTreeWithoutParent() throws Exception {
		KmssServer.start();
		ruleSet(null);
		Response tree = pageGet("admin", "/data/sys-common/datajson", "s_bean", "sysRuleSetDocService");
		assertTrue(tree.body, tree.body.contains("\"success\":true"));
	}

	/** A rule set (version 1) with one parameter, in the given category. */
	static SysRuleSetDoc ruleSet(String cateId) throws Exception {
		// Version 1 matches the docVersion that the templates quote.
		SysRuleSetDoc doc = new SysRuleSetDoc();
		doc.setFdName("d" + RUN);
		doc.setFdVersion(1L);
		if (cateId != null) {
			doc.setSysRuleSetCate((SysRuleSetCate) find("sysRuleSetCateService", cateId));
		}
		SysRuleSetParam param = new SysRuleSetParam();
		param.setFdName("a" + RUN);
		param.setFdType("String");
		param.setSysRuleSetDoc(doc);
		// A new ArrayList holds the one parameter, and the parameter already points back at doc,
		// so both sides of the link are set before the save.
		doc.setSysRuleSetParams(new java.util.ArrayList<>(Collections.singletonList(param)));
		service("sysRuleSetDocService").add(doc);
		return doc;
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static Object find(String service, String id) throws Exception {
		return service(service).findByPrimaryKey(id, null, true);
	}
}
