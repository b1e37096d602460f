/*
 * Drives the notes action as admin on a running KmssServer; `go` sends name/value pairs to A and
 * returns the page body. `save` posts a note under a freshly generated id and checks the stored
 * content through the service. `find` reads through the service and yields null once a note is
 * deleted. Subjects carry RUN, so list checks only match this run's notes.
 */
package com.selnotix.kmss.sys.notepad.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.notepad.model.SysNotepadMain;
import com.selnotix.kmss.sys.notepad.service.ISysNotepadMainService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;

import org.junit.Test;

/** The administrator's notes: write, view, edit, list (by year and month), delete; pages as rendered. */
public class SysNotepadMainActionTest {

	/**
	 * Every request goes to this action; the "method" parameter picks the operation.
	 */
	private static final String A = "/sys/notepad/sys_notepad_main/sysNotepadMain.do";

	/**
	 * OK is the success text in rendered pages; NOT_GET is the message fragment shown when a
	 * request is refused.
	 */
	private static final String OK = "操作成功", NOT_GET = "<p class=\"message\">不支持的请求</p>";

	/**
	 * Differs per run, so notes left by earlier runs never satisfy the assertions.
	 */
	private static final String RUN = "note" + System.nanoTime();

	@Test
	public void writeViewEdit() throws Exception {
		assertTrue(go("method", "add").contains("name=\"docContent\""));
		String id = save("save", "write", OK);
		SysNotepadMain note = find(id);
		// The creator is filled in on save, not posted by the test.
		assertNotNull(note.getDocCreator());
		String view = go("method", "view", "fdId", id);
		assertTrue(view.contains("<h1 id=\"docSubject\">" + RUN + " write</h1>"));
		assertTrue(view.contains("<pre id=\"docContent\">write</pre>"));
		assertTrue(go("method", "edit", "fdId", id).contains("value=\"" + RUN + " write\""));
		// Changes the subject to "s" and the content to "changed".
		assertTrue(go("method", "update", "fdId", id, "docSubject", "s", "docContent", "changed").contains(OK));
		assertTrue(go("method", "view", "fdId", id).contains("<pre id=\"docContent\">changed</pre>"));
		// `note` was loaded before the update, so equal times show the edit kept the creation
		// time.
		assertEquals(note.getDocCreateTime(), find(id).getDocCreateTime());
	}

	@Test
	public void listByYearAndMonth() throws Exception {
		save("save", "one", OK);
		save("save", "two", OK);
		Calendar now = Calendar.getInstance();
		String year = Integer.toString(now.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so +1 gives the month as shown, unpadded: MONTH 2 gives
		// "year-3".
		for (String list : new String[] { go("method", "list"), go("method", "list", "year", year),
				go("method", "list", "month", year + "-" + (now.get(Calendar.MONTH) + 1)) }) {
			assertTrue(list.contains(RUN + " one") && list.contains(RUN + " two"));
		}
		String data = go("method", "data", "year", year);
		assertTrue(data.contains("\"docSubject\":\"" + RUN + " two\""));
	}

	@Test
	public void monthsOfAYearNewestFirst() throws Exception {
		// Zero-based months: SEPTEMBER is 8 and DECEMBER is 11, giving links 2001-9 and 2001-12
		// after +1 in the page.
		for (int month : new int[] { Calendar.SEPTEMBER, Calendar.DECEMBER }) {
			SysNotepadMain note = find(save("save", "month" + month, OK));
			Calendar at = Calendar.getInstance();
			// Moves the creation date to 2001-09-01 or 2001-12-01, keeping the current time of
			// day.
			at.set(2001, month, 1);
			note.setDocCreateTime(at.getTime());
			((ISysNotepadMainService) SpringBeanUtil.getBean("sysNotepadMainService")).update(note);
		}
		String tree = go("method", "list", "year", "2001");
		// December's link must come before September's, so months are listed newest first.
		assertTrue(tree, tree.contains("month=2001-9") && tree.indexOf("month=2001-12") < tree.indexOf("month=2001-9"));
	}

	@Test
	public void saveaddDeleteall() throws Exception {
		// "saveadd" answers with a fresh add page, so success is judged by the docContent field.
		String one = save("saveadd", "a", "name=\"docContent\""), two = save("saveadd", "b", "name=\"docContent\"");
		assertTrue(go("method", "delete", "fdId", one).contains(NOT_GET)); // a delete is a GET
		// The refused request left the note in place.
		assertNotNull(find(one));
		// Several ids go as repeated List_Selected parameters.
		assertTrue(go("method", "deleteall", "List_Selected", one, "List_Selected", two).contains(OK));
		assertNull(find(one));
		assertNull(find(two));
	}

	/**
	 * The id is generated here and sent as fdId, so the test knows the key to look up.
	 */
	private static String save(String method, String text, String shown) throws Exception {
		String id = IDGenerator.generateID();
		assertTrue(go("method", method, "fdId", id, "docSubject", RUN + " " + text, "docContent", text).contains(shown));
		assertEquals(text, find(id).getDocContent());
		return id;
	}

	private static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}

	private static SysNotepadMain find(String id) throws Exception {
		return (SysNotepadMain) ((ISysNotepadMainService) SpringBeanUtil.getBean("sysNotepadMainService"))
				.findByPrimaryKey(id, null, true);
	}
}
