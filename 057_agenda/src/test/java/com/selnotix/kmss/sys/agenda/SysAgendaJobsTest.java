/*
 * Drives the agenda settings pages as admin through KmssServer and checks each step twice: in the
 * returned HTML and in the stored record read back through the service. save creates a record with
 * a new id and checks both the page and the stored subject field. go sends one request. find loads
 * a record by id and is expected to give null once the record is deleted. documentAgenda skips the
 * pages and calls the core service directly for a task document.
 */
package com.selnotix.kmss.sys.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainCoreService;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.agenda.service.ISysAgendaMainService;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The agenda settings as the administrator, and the agenda of a host document. */
public class SysAgendaJobsTest {

	private static final String A = "/sys/agenda/sys_agenda_main/sysAgendaMain.do";

	/**
	 * The texts the pages are checked against: the success message, the unsupported-request
	 * message, the missing-record message, and a field that only the edit form contains.
	 */
	private static final String OK = "操作成功", NOT_GET = "不支持的请求", GONE = "记录不存在或已被删除", EDIT = "name=\"fdSubjectFieldFormula\"";

	@Test
	public void addSaveListViewEditUpdate() throws Exception {
		assertTrue(go("method", "add").contains(EDIT));
		String id = save("save", "docSubject", OK), two = save("save", "docCreator", OK);
		// Sorted by fdId in descending order; the check only needs both new ids to be on the page,
		// in any position.
		String list = go("method", "list", "orderby", "sysAgendaMain.fdId", "ordertype", "down");
		assertTrue(list.contains("<td>" + id + "</td>") && list.contains("<td>" + two + "</td>"));
		assertTrue(go("method", "view", "fdId", id).contains("$docSubject$"));
		assertTrue(go("method", "edit", "fdId", id).contains("value=\"$docSubject$\""));
		assertTrue(go("method", "update", "fdId", id, "fdModelName", "com.example.Doc", "fdModelId", id,
				"fdSubjectFieldName", "title", "fdSubjectFieldFormula", "$title$").contains(OK));
		// The update sent fdSubjectFieldFormula, yet the model returns it through
		// getFdSubjectFieldId, so the form field and the model property have different names.
		assertEquals("$title$", find(id).getFdSubjectFieldId());
		assertTrue(go("method", "delete", "fdId", id).contains(NOT_GET)); // a delete is a GET
		assertTrue(go("method", "deleteall", "List_Selected", id, "List_Selected", two).contains(OK));
		assertTrue(go("method", "view", "fdId", id).contains(GONE));
	}

	@Test
	public void saveaddDeleteall() throws Exception {
		// saveadd answers with a new edit form, so the edit-form marker, not the success text,
		// shows that the save went through.
		String one = save("saveadd", "a", EDIT), two = save("saveadd", "b", EDIT);
		assertTrue(go("method", "deleteall", "List_Selected", one, "List_Selected", two).contains(OK));
		assertNull(find(one));
		assertNull(find(two));
	}

	/** the settings of a host document: kept with it, read back onto its form, deleted with it */
	@Test
	public void documentAgenda() throws Exception {
		KmssServer.start();
		ISysAgendaMainCoreService core = (ISysAgendaMainCoreService) SpringBeanUtil.getBean("sysAgendaMainCoreService");
		SysTaskMain task = new SysTaskMain();
		task.setFdId(IDGenerator.generateID());
		SysTaskMainForm form = new SysTaskMainForm();
		form.getSysAgendaMainForm().setFdSubjectFieldName("docSubject");
		form.getSysAgendaMainForm().setFdSubjectFieldFormula("$docSubject$");
		// The agenda settings travel on the task form and are copied onto the task model before
		// add, so they are stored with the document.
		core.convertFormToModel(form, task, new RequestContext());
		core.add(task);
		SysTaskMainForm loaded = new SysTaskMainForm();
		core.convertModelToForm(loaded, task, new RequestContext());
		assertEquals(task.getFdId(), loaded.getSysAgendaMainForm().getFdModelId());
		assertEquals("docSubject", loaded.getSysAgendaMainForm().getFdSubjectFieldName());
		core.delete(task);
		// Once the task is deleted, exportData for its id and class returns nothing, which shows
		// the settings went with it.
		assertEquals(0, core.exportData(task.getFdId(), SysTaskMain.class.getName()).size());
	}

	/** a new record, saved by the method given, kept with its subject field */
	private static String save(String method, String field, String shown) throws Exception {
		String id = IDGenerator.generateID();
		// The record uses its own id as fdModelId, so every saved record is its own host document.
		assertTrue(go("method", method, "fdId", id, "fdModelName", "com.example.Doc", "fdModelId", id,
				"fdSubjectFieldName", field, "fdSubjectFieldFormula", "$" + field + "$").contains(shown));
		assertEquals(field, find(id).getFdSubjectFieldName());
		return id;
	}

	private static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}

	private static SysAgendaMain find(String id) throws Exception {
		return (SysAgendaMain) ((ISysAgendaMainService) SpringBeanUtil.getBean("sysAgendaMainService"))
				.findByPrimaryKey(id, null, true);
	}
}
