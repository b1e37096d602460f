package com.selnotix.kmss.sys.notepad.actions;

import static com.selnotix.kmss.test.KmssServer.dispatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selnotix.kmss.sys.notepad.model.SysNotepadMain;
import com.selnotix.kmss.sys.notepad.service.ISysNotepadMainService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;

import org.junit.Test;

/** The administrator's notes: write, view, edit, list (by year and month), delete. */
public class SysNotepadMainActionTest {

	private static final String A = "/sys/notepad/sys_notepad_main/sysNotepadMain.do";

	private static final String JSP = "/sys/notepad/sys_notepad_main/sysNotepadMain_";

	private static final String OK = "/resource/jsp/success.jsp", FAIL = "/resource/jsp/error.jsp";

	@Test
	public void writeViewEdit() throws Exception {
		assertEquals(JSP + "edit.jsp", go("method", "add"));
		String id = save("save", "write", OK);
		SysNotepadMain note = find(id);
		assertNotNull(note.getDocCreator());
		assertNotNull(note.getDocCreateTime());
		assertEquals(JSP + "view.jsp", go("method", "view", "fdId", id));
		assertEquals(JSP + "edit.jsp", go("method", "edit", "fdId", id));
		assertEquals(OK, go("method", "update", "fdId", id, "docSubject", "s", "docContent", "changed"));
		assertEquals("changed", find(id).getDocContent());
		assertEquals(note.getDocCreateTime(), find(id).getDocCreateTime());
	}

	@Test
	public void listByYearAndMonth() throws Exception {
		save("save", "list", OK);
		Calendar now = Calendar.getInstance();
		String year = Integer.toString(now.get(Calendar.YEAR));
		assertEquals(JSP + "list.jsp", go("method", "list"));
		assertEquals(JSP + "list.jsp", go("method", "list", "year", year));
		assertEquals(JSP + "list.jsp", go("method", "list", "month", year + "-" + (now.get(Calendar.MONTH) + 1)));
		assertEquals(JSP + "data.jsp", go("method", "data", "year", year));
	}

	@Test
	public void saveaddDeleteall() throws Exception {
		String one = save("saveadd", "a", JSP + "edit.jsp"), two = save("saveadd", "b", JSP + "edit.jsp");
		assertEquals(FAIL, go("method", "delete", "fdId", one)); // a delete is a GET
		assertNotNull(find(one));
		assertEquals(OK, go("method", "deleteall", "List_Selected", one, "List_Selected", two));
		assertNull(find(one));
		assertNull(find(two));
	}

	private static String save(String method, String text, String page) throws Exception {
		String id = IDGenerator.generateID();
		assertEquals(page, go("method", method, "fdId", id, "docSubject", "note " + text, "docContent", text));
		assertEquals(text, find(id).getDocContent());
		return id;
	}

	private static String go(String... nameValues) throws Exception {
		return dispatch("admin", A, nameValues).getForwardedUrl();
	}

	private static SysNotepadMain find(String id) throws Exception {
		return (SysNotepadMain) ((ISysNotepadMainService) SpringBeanUtil.getBean("sysNotepadMainService"))
				.findByPrimaryKey(id, null, true);
	}
}
