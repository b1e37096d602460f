package com.selnotix.kmss.sys.agenda;

import static com.selnotix.kmss.test.KmssServer.dispatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

	private static final String JSP = "/sys/agenda/sys_agenda_main/sysAgendaMain_";

	private static final String OK = "/resource/jsp/success.jsp", FAIL = "/resource/jsp/error.jsp";

	@Test
	public void addSaveListViewEditUpdate() throws Exception {
		assertEquals(JSP + "edit.jsp", go("method", "add"));
		String id = save("save", "docSubject", OK);
		assertEquals(JSP + "list.jsp", go("method", "list"));
		assertEquals(JSP + "view.jsp", go("method", "view", "fdId", id));
		assertEquals(JSP + "edit.jsp", go("method", "edit", "fdId", id));
		assertEquals(OK, go("method", "update", "fdId", id, "fdModelName", "com.example.Doc", "fdModelId", id,
				"fdSubjectFieldName", "title", "fdSubjectFieldFormula", "$title$"));
		assertEquals("$title$", find(id).getFdSubjectFieldId());
		assertEquals(FAIL, go("method", "delete", "fdId", id)); // a delete is a GET
		assertEquals(OK, go("method", "deleteall", "List_Selected", id));
		assertEquals(FAIL, go("method", "view", "fdId", id));
	}

	@Test
	public void saveaddDeleteall() throws Exception {
		String one = save("saveadd", "a", JSP + "edit.jsp"), two = save("saveadd", "b", JSP + "edit.jsp");
		assertEquals(OK, go("method", "deleteall", "List_Selected", one, "List_Selected", two));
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
		core.convertFormToModel(form, task, new RequestContext());
		core.add(task);
		SysTaskMainForm loaded = new SysTaskMainForm();
		core.convertModelToForm(loaded, task, new RequestContext());
		assertEquals(task.getFdId(), loaded.getSysAgendaMainForm().getFdModelId());
		assertEquals("docSubject", loaded.getSysAgendaMainForm().getFdSubjectFieldName());
		core.delete(task);
		assertEquals(0, core.exportData(task.getFdId(), SysTaskMain.class.getName()).size());
	}

	/** a new record, saved by the method given, kept with its subject field */
	private static String save(String method, String field, String page) throws Exception {
		String id = IDGenerator.generateID();
		assertEquals(page, go("method", method, "fdId", id, "fdModelName", "com.example.Doc", "fdModelId", id,
				"fdSubjectFieldName", field, "fdSubjectFieldFormula", "$" + field + "$"));
		assertEquals(field, find(id).getFdSubjectFieldName());
		return id;
	}

	private static String go(String... nameValues) throws Exception {
		return dispatch("admin", A, nameValues).getForwardedUrl();
	}

	private static SysAgendaMain find(String id) throws Exception {
		return (SysAgendaMain) ((ISysAgendaMainService) SpringBeanUtil.getBean("sysAgendaMainService"))
				.findByPrimaryKey(id, null, true);
	}
}
