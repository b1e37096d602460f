/*
 * Drives the meeting module end to end through its web actions as the administrator, using a
 * started KmssServer, Spring beans and the process engine's helpers. Each test builds its own
 * category, template, room and meetings under a unique run name, calls actions through go() or
 * KmssServer.page, and asserts on the returned HTML, JSON or redirect location. submit() is the
 * shared way to get a saved meeting with a chosen docStatus and the workflow fields its add page
 * carried; booking() then finds that meeting's room booking. Workflow steps run queued, so the
 * flow tests poll with short sleeps until a node, status or publish time shows up.
 */
package com.selnotix.kmss.km.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.model.KmMeetingMain;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingMainService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The meeting jobs as the administrator: a template in a category, two meetings made from it in a
 * meeting room, the answers of an attendee, a hastening, the forms of a summary and a change, and
 * the daily clean-up of ended meetings.
 */
public class KmMeetingJobsTest {

	/**
	 * T and M are the action paths of templates and meetings; OK is the success text a finished
	 * save, update or delete page contains.
	 */
	static final String T = "/km/meeting/km_meeting_template/kmMeetingTemplate.do",
			M = "/km/meeting/km_meeting_main/kmMeetingMain.do", OK = "操作成功";

	@Test
	public void keepsTemplatesAndMeetings() throws Exception {
		KmssServer.start();
		// The nanoTime suffix keeps every name unique to this run, so a contains() check never
		// matches a row left by an earlier run. The ids are made up front so later calls can
		// address the records they name.
		String run = "mt" + System.nanoTime(), template = id(), one = id(), two = id();
		// The administrator's person id serves as host and as the only attendee of each meeting
		// built by meeting().
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		SysCategoryMain cate = new SysCategoryMain();
		cate.setFdName(run);
		// The category's model name ties it to meeting templates, which the template pages then
		// list under it.
		cate.setFdModelName("com.selnotix.kmss.km.meeting.model.KmMeetingTemplate");
		service("sysCategoryMainService").add(cate);
		KmMeetingresInfo room = new KmMeetingresInfo();
		room.setFdName("room " + run);
		service("kmMeetingresInfoService").add(room);

		assertTrue(go(T, "method", "add", "parentId", cate.getFdId()).contains("name=\"docSubject\""));
		// Saving with the pre-made fdId lets the later view, edit and update calls reach this
		// template without reading its id back.
		assertTrue(go(T, "method", "save", "fdId", template, "fdName", run, "docSubject", "t" + run, "fdOrder", "1",
				"docCategoryId", cate.getFdId(), "fdHoldPlaceId", room.getFdId()).contains(OK));
		// A non-numeric fdOrder fails form validation, and the page names the field instead of
		// saving.
		assertTrue(go(T, "method", "save", "fdName", run, "fdOrder", "x").contains("表单字段“fdOrder”的值不正确"));
		assertTrue(go(T, "method", "view", "fdId", template).contains("<span id=\"docCategoryName\">" + run + "</span>"));
		assertTrue(go(T, "method", "list", "categoryId", cate.getFdId(), "type", "category").contains(">t" + run + "</a>"));

		// a meeting is a workflow document: its template names no process, so the module's default one starts
		LbpmDefaultTemplate.of(KmMeetingMain.class.getName(), KmMeetingTemplate.class.getName(), "mainMeeting");
		// The add page copies the template's subject and room into the new meeting's fields, as
		// the next two checks show.
		String add = go(M, "method", "add", "fdTemplateId", template);
		assertTrue(add.contains("name=\"docSubject\" value=\"t" + run + "\""));
		assertTrue(add.contains("name=\"fdHoldPlaceId\" value=\"" + room.getFdId() + "\""));
		assertTrue(go(M, meeting(one, run + "a", template, room.getFdId(), admin)).contains(OK));
		assertTrue(go(M, meeting(two, run + "b", template, room.getFdId(), admin)).contains(OK));
		String view = go(M, "method", "view", "fdId", one);
		assertTrue(view.contains("<span id=\"docSubject\">" + run + "a</span>"));
		assertTrue(view.contains("<span id=\"fdHoldPlaceName\">room " + run + "</span>"));
		assertTrue(view.contains("<span id=\"fdHoldDate\">2099-03-01</span>"));
		String list = go(M, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// A freshly generated id matches no meeting, so the view page shows its not-found text.
		assertTrue(go(M, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));

		// an attendee answers: attends, then declines with a reason; the answers are kept
		assertTrue(go(M, "method", "attend", "fdId", one).contains(OK));
		assertTrue(go(M, "method", "unAttend", "fdId", one, "fdReason", "busy " + run).contains(OK));
		assertTrue(go(M, "method", "feedbackMeeting", "fdId", two, "fdReason", "fb " + run).contains(OK));
		assertTrue(go(M, "method", "meetingRevertDetails", "fdId", one).contains("meetingRevertDetails"));
		// The decline is looked up by its unique reason to get the feedback record's id; get(0)
		// throws if no row matched, failing the test.
		String fb = ((com.selnotix.kmss.common.model.IBaseModel) service("kmMeetingMainFeedbackService")
				.findList("kmMeetingMainFeedback.fdReason='busy " + run + "'", null).get(0)).getFdId();
		assertTrue(go("/km/meeting/km_meeting_main_feedback/kmMeetingMainFeedback.do", "method", "view", "fdId", fb).contains("busy " + run));
		assertTrue(go("/km/meeting/km_meeting_main_feedback/kmMeetingMainFeedback.do", "method", "list", "rowsize", "1000")
				.contains("<table id=\"list\""));
		String hasten = "/km/meeting/km_meeting_main_hasten/kmMeetingMainHastenMeeting.do";
		assertTrue(go(hasten, "method", "showHastenMeeting", "fdId", one).contains("showHastenMeeting"));
		assertTrue(go(M, "method", "showHastenMeeting", "fdId", one).contains("showHastenMeeting"));
		assertTrue(go(hasten, "method", "saveHastenMeeting", "fdId", one, "fdMeetingId", one).contains(OK));
		assertTrue(go("/km/meeting/km_meeting_summary/kmMeetingSummary.do", "method", "add", "fdMeetingMainId", one)
				.contains("name=\"docSubject\""));
		assertTrue(go("/km/meeting/km_meeting_main_excute/kmMeetingMainExcute.do", "method", "add", "fdMeetingMainId", one)
				.contains("name=\"docSubject\""));

		// the answer forms, the day's meetings, the calendar and home pages, a change and the repair
		assertTrue(go(M, "method", "showFeedback", "fdId", one).contains("<span id=\"fdId\">" + one + "</span>"));
		assertTrue(go(M, "method", "showUnAttendMeeting", "fdId", one).contains("<span id=\"fdId\">" + one + "</span>"));
		String day = go(M, "method", "listCalendar", "date", "2099-03-01", "rowsize", "1000");
		assertTrue(day.contains(">" + run + "a</a>") && day.contains(">" + run + "b</a>"));
		assertTrue(go(M, "method", "meetingCalendar").contains("<h1 id=\"forward\">meetingCalendar</h1>"));
		assertTrue(go(M, "method", "showPortalHome").contains("<h1 id=\"forward\">showPortalHome</h1>"));
		// confirmAttending answers with exactly this fragment and nothing else.
		assertTrue(go(M, "method", "confirmAttending", "fdId", one).equals("&canClosePage=true"));
		String change = go(M, "method", "changeMeeting", "fdId", two);
		// The change form reopens meeting two as a draft (docStatus 10) though it was saved with
		// 30.
		assertTrue(change.contains("name=\"docSubject\" value=\"" + run + "b\"") && change.contains("name=\"docStatus\" value=\"10\""));
		assertTrue(go(M, "method", "updateMeetingRecord").contains(OK));
		assertTrue(go(M, "method", "edit", "fdId", one).contains("name=\"docSubject\" value=\"" + run + "a\""));
		// the room check: no booking of the room on another day
		assertEquals("{\"value\":\"'false'\"}", go(M, "method", "checkIfConflict", "fdHoldDate", "2099-04-01", "fdHoldTime",
				"09:00", "fdFinishDate", "2099-04-01", "fdFinishTime", "10:00", "fdHoldPlaceId", room.getFdId()));

		// the room pages: the room found free on another day and taken on the meetings' day, and the plain booking forms
		SysCategoryMain rooms = new SysCategoryMain();
		rooms.setFdName("rooms " + run);
		rooms.setFdModelName(KmMeetingresInfo.class.getName());
		service("sysCategoryMainService").add(rooms);
		// The room has to sit in a category bound to rooms and carry fdMeetingResource 1 before
		// the room search lists it.
		room.setDocCategory(rooms);
		room.setFdMeetingResource(1L);
		service("kmMeetingresInfoService").update(room);
		String R = "/km/meeting/km_meetingres_main/kmMeetingresMain.do";
		// Passing the page as the assertion message prints it when the room is missing.
		String free = go(R, "method", "listFilterResourceInfo", "categoryId", rooms.getFdId(), "startDate", "2099-04-01", "startTime",
				"09:00", "endDate", "2099-04-01", "endTime", "10:00", "isConflict", "true", "isMeetingResource", "true");
		assertTrue(free, free.contains("<td>room " + run + "</td>"));
		// a search of every category
		free = go(R, "method", "listFilterResourceInfo", "startDate", "2099-04-01", "startTime", "09:00", "endDate", "2099-04-01",
				"endTime", "10:00", "isConflict", "true", "isMeetingResource", "true");
		assertTrue(free, free.contains("<td>room " + run + "</td>"));
		// Each of these actions only forwards to a page whose heading is its own name; the
		// meeting's id is sent as fdId to all of them.
		for (String m : new String[] { "showDrawTime", "showReturnTime", "listResourceInfo", "listMeetingResourceInfos",
				"showResource", "showHoldPlace", "showRefuce", "showResourceDetail" }) {
			assertTrue(m, go(R, "method", m, "fdId", one).contains("<h1 id=\"forward\">" + m + "</h1>"));
		}
		// A conflict check for an unknown booking id ends on the failure page.
		assertTrue(go(R, "method", "checkConflict", "fdId", id()).contains("操作失败"));
		// queryResourceInfo forwards to the listResourceInfo page rather than a page of its own.
		assertTrue(go(R, "method", "queryResourceInfo").contains("<h1 id=\"forward\">listResourceInfo</h1>"));

		// a summary kept as a draft and then opened from its meeting; the decision document of a meeting that has none is started
		String S = "/km/meeting/km_meeting_summary/kmMeetingSummary.do";
		assertTrue(go(S, "method", "saveDraft", "fdMainId", one, "docSubject", "sum " + run).contains(OK));
		// KmssServer.page also exposes the redirect target; with a summary already kept,
		// operateSummary redirects to that summary's view.
		String to = KmssServer.page("admin", S, "method", "operateSummary", "fdMeetingId", one).location;
		assertTrue(to, to.contains(S + "?method=view&fdId="));
		// The regex drops everything up to the last "fdId=", leaving the summary's id.
		assertTrue(go(S, "method", "view", "fdId", to.replaceAll(".*fdId=", "")).contains("sum " + run));
		assertTrue(go(S, "method", "saveAppend", "fdMainId", two, "docSubject", "sum2 " + run).contains(OK));
		to = KmssServer.page("admin", "/km/meeting/km_meeting_main_excute/kmMeetingMainExcute.do", "method",
				"operateExcuteDetail", "fdMeetingId", two).location;
		// Meeting two has no decision document, so the redirect goes to the add page for it.
		assertTrue(to, to.endsWith("kmMeetingMainExcute.do?method=add&fdMeetingId=" + two));
		// reload rebuilds the form from the request and echoes the fdName it was sent.
		assertTrue(go(T, "method", "reload", "fdName", "re" + run).contains("name=\"fdName\" value=\"re" + run + "\""));
		assertTrue(go(T, "method", "treeview").contains("<h1 id=\"forward\">treeview</h1>"));
		assertTrue(go(T, "method", "edit", "fdId", template).contains("name=\"docSubject\" value=\"t" + run + "\""));
		assertTrue(go(T, "method", "update", "fdId", template, "fdName", run, "docSubject", "t2" + run, "fdOrder", "1",
				"docCategoryId", cate.getFdId(), "fdHoldPlaceId", room.getFdId()).contains(OK));
		assertTrue(go(T, "method", "view", "fdId", template).contains("t2" + run));

		// the daily task: meetings that ended lose their to-dos once
		((IKmMeetingMainService) SpringBeanUtil.getBean("kmMeetingMainService")).deleteExpiredTodo();
		// The delete goes through KmssServer.pageGet; the view afterwards must show the not-found
		// text.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(go(M, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	/** A meeting runs through the module's own flow (design.xml): drafted on its screen and submitted, passed at its review node, ended (30) and published. */
	@Test
	public void meetsThroughItsFlow() throws Exception {
		// Status "20" saves the meeting as submitted, so its flow starts straight away.
		String run = "mf" + System.nanoTime(), id = submit(run, "", "20");
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		// In the mainMeeting flow the review node is N3.
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		assertTrue(go(M, "method", "view", "fdId", id).contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, KmMeetingMain.class.getName(), nodes, run);
		String view = null;
		// the module's listener of the flow's end publishes the meeting
		for (int i = 0; i < 200 && !(view = go(M, "method", "view", "fdId", id)).contains("<span id=\"docPublishTime\">"); i++) {
			Thread.sleep(100);
		}
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>") && view.contains("<span id=\"docPublishTime\">"));
	}

	/**
	 * A meeting kept as a draft (10) is published from its edit page with the process panel's submit of its draft
	 * workitem (drafter_submit): it reaches the review node (20).
	 */
	@Test
	public void publishesADraft() throws Exception {
		// Status "10" keeps the meeting as a draft, which leaves its flow waiting at the drafter's
		// node.
		String run = "md" + System.nanoTime(), id = submit(run, "", "10");
		ILbpmProcessOperationService processes = (ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService");
		JSONArray nodes = null;
		// Retries until the first current node has a workitem: the null and empty checks come
		// first, since the first pass has no nodes yet and the flow may not have made its task.
		for (int i = 0; i < 200 && (nodes == null || nodes.isEmpty() || nodes.getJSONObject(0).getJSONArray("workitems").isEmpty()); i++) {
			Thread.sleep(100);
			nodes = processes.getCurrentNodesInfo(id);
		}
		// A draft waits at node N2, ahead of the review node N3.
		assertEquals(String.valueOf(nodes), "N2", nodes.getJSONObject(0).getString("nodeId"));
		assertTrue(go(M, "method", "view", "fdId", id).contains("<span id=\"docStatus\">10</span>"));
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin")
				.getPerson().getFdId(), edit = go(M, "method", "edit", "fdId", id);
		assertTrue(edit.contains("name=\"oldDocStatus\" value=\"10\""));
		// The template id is read back from the edit page, and the room is left empty.
		String[] publish = meeting(id, run + "p", field(edit, "fdTemplateId"), "", admin);
		// Index 1 is the value of "method", so the same field list is sent to publishDraft instead
		// of save.
		publish[1] = "publishDraft";
		// copyOf adds 6 empty slots, which the arraycopy fills with three name/value pairs; the
		// parameter JSON names the process, the draft workitem's taskId, the activity type and the
		// drafter_submit operation.
		String[] all = java.util.Arrays.copyOf(publish, publish.length + 6);
		System.arraycopy(new String[] { "oldDocStatus", field(edit, "oldDocStatus"), "sysWfBusinessForm.fdProcessId", id,
				"sysWfBusinessForm.fdParameterJson", new JSONObject()
				.element("processId", id).element("taskId", nodes.getJSONObject(0).getJSONArray("workitems").getJSONObject(0)
				.getString("taskId")).element("activityType", "draftWorkitem").element("operationType", "drafter_submit")
				.element("param", new JSONObject()).toString() }, 0, all, publish.length, 6);
		String done = go(M, all);
		assertTrue(done, done.contains(OK));
		nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		String view = go(M, "method", "view", "fdId", id);
		assertTrue(view, view.contains("<span id=\"docSubject\">" + run + "p</span>") && view.contains("<span id=\"docStatus\">20</span>"));
	}

	/**
	 * A submitted meeting books its room as a sub-process of its flow (key meetingRes): the booking is passed, ended (30)
	 * and published; a second meeting's booking of the room at that time conflicts with it and is deleted; the first is drawn
	 * and returned.
	 */
	@Test
	public void booksARoomThroughItsFlow() throws Exception {
		KmssServer.start();
		String run = "rb" + System.nanoTime(), R = "/km/meeting/km_meetingres_main/kmMeetingresMain.do";
		// Room bookings get their own default flow under the key meetingRes.
		LbpmDefaultTemplate.of(KmMeetingresMain.class.getName(), KmMeetingresInfo.class.getName(), "meetingRes");
		SysCategoryMain rooms = new SysCategoryMain();
		rooms.setFdName("rooms " + run);
		rooms.setFdModelName(KmMeetingresInfo.class.getName());
		service("sysCategoryMainService").add(rooms);
		KmMeetingresInfo room = new KmMeetingresInfo();
		room.setFdName(run);
		room.setDocCategory(rooms);
		// The room is given docStatus "1" and flagged as a meeting resource before the two
		// meetings book it.
		room.setDocStatus("1");
		room.setFdMeetingResource(1L);
		service("kmMeetingresInfoService").add(room);
		// Both meetings are saved by meeting() for 2099-03-01 09:00–10:00 in the same room, so the
		// second booking overlaps the first.
		String id = booking(submit(run, room.getFdId(), "20")), second = booking(submit(run + "b", room.getFdId(), "20"));
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		assertTrue(go(R, "method", "view", "fdId", id).contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, KmMeetingresMain.class.getName(), nodes, run);
		// the module's listener of the flow's end publishes the booking
		String published = null;
		// Publishing is read straight from the km_meetingres_main column; up to 200 polls with a
		// 100 ms sleep before each, stopping once the row has a doc_publish_time.
		for (int i = 0; i < 200 && published == null; i++) {
			Thread.sleep(100);
			// The connection and statement are closed after every poll by try-with-resources.
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select doc_publish_time from km_meetingres_main where fd_id = ?")) {
				q.setString(1, id);
				ResultSet r = q.executeQuery();
				published = r.next() ? r.getString(1) : null;
			}
		}
		String view = go(R, "method", "view", "fdId", id);
		assertTrue(view, published != null && view.contains("<span id=\"docStatus\">30</span>")
				&& view.contains("<span id=\"fdResourceNames\">rooms " + run + "/" + run + "</span>"));
		// The second booking's conflict page lists the first booking's id.
		assertTrue(go(R, "method", "checkConflict", "fdId", second).contains("<td>" + id + "</td>"));
		assertTrue(KmssServer.pageGet("admin", R, "method", "delete", "fdId", second).body.contains(OK));
		assertTrue(go(R, "method", "view", "fdId", second).contains("记录不存在或已被删除"));
		// Drawing moves the booking to status 31, and returning it afterwards to 32.
		assertTrue(go(R, "method", "drawAll", "valueIds", id, "drawTime", "2099-03-01", "drawTimes", "09:00").contains(OK));
		assertTrue(go(R, "method", "view", "fdId", id).contains("<span id=\"docStatus\">31</span>"));
		assertTrue(go(R, "method", "returnAll", "valueIds", id, "returnTime", "2099-03-01", "returnTimes", "10:00").contains(OK));
		assertTrue(go(R, "method", "view", "fdId", id).contains("<span id=\"docStatus\">32</span>"));
		// the booking form of a room, with the room's process
		String add = go(R, "method", "addFlow", "fdResourceIds", room.getFdId());
		// The add page's new fdId doubles as the id of its process.
		assertTrue(add, add.contains("name=\"sysWfBusinessForm.fdProcessId\" value=\"" + field(add, "fdId") + "\""));
	}

	/** A room booked on its own screen (no meeting above it): kept as a draft (10), then another submitted into its flow (20); a meeting at that hour conflicts. */
	@Test
	public void booksARoomOnItsScreen() throws Exception {
		KmssServer.start();
		String run = "rs" + System.nanoTime(), R = "/km/meeting/km_meetingres_main/kmMeetingresMain.do";
		LbpmDefaultTemplate.of(KmMeetingresMain.class.getName(), KmMeetingresInfo.class.getName(), "meetingRes");
		SysCategoryMain rooms = new SysCategoryMain();
		rooms.setFdName("rooms " + run);
		rooms.setFdModelName(KmMeetingresInfo.class.getName());
		service("sysCategoryMainService").add(rooms);
		KmMeetingresInfo room = new KmMeetingresInfo();
		room.setFdName(run);
		room.setDocCategory(rooms);
		// This room is added without docStatus or fdMeetingResource.
		service("kmMeetingresInfoService").add(room);
		String[] ids = new String[2];
		// Two passes: pass 0 keeps its booking as a draft, pass 1 submits its booking into the
		// flow; both take 09:00–10:00 on 2099-05-01.
		for (int i = 0; i < 2; i++) {
			String add = go(R, "method", "addFlow", "fdResourceIds", room.getFdId());
			ids[i] = field(add, "fdId");
			// The process id and parameter JSON are copied from the add page; field() returns the
			// raw attribute, so &quot; is turned back into quotes before the JSON is sent.
			String saved = go(R, "method", i == 0 ? "saveDraf" : "saveAppend", "fdId", ids[i], "docSubject", run + i,
					"fdResourceIds", room.getFdId(), "fdStartDate", "2099-05-01", "fdStartTime", "09:00", "fdFinishDate",
					"2099-05-01", "fdFinishTime", "10:00", "sysWfBusinessForm.fdProcessId", field(add,
					"sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson", field(add,
					"sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
			assertTrue(saved, saved.contains(OK));
		}
		assertTrue(go(R, "method", "view", "fdId", ids[0]).contains("<span id=\"docStatus\">10</span>"));
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(ids[1]);
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		String view = go(R, "method", "view", "fdId", ids[1]);
		assertTrue(view, view.contains("<span id=\"docSubject\">" + run + "1</span>") && view.contains("<span id=\"docStatus\">20</span>"));
		// a meeting's room check: the bookings' hour conflicts, the hour after it is free
		assertEquals("{\"value\":\"'true'\"}", go(M, "method", "checkIfConflict", "fdHoldDate", "2099-05-01", "fdHoldTime",
				"09:30", "fdFinishDate", "2099-05-01", "fdFinishTime", "10:30", "fdHoldPlaceId", room.getFdId()));
		assertEquals("{\"value\":\"'false'\"}", go(M, "method", "checkIfConflict", "fdHoldDate", "2099-05-01", "fdHoldTime",
				"10:00", "fdFinishDate", "2099-05-01", "fdFinishTime", "11:00", "fdHoldPlaceId", room.getFdId()));
	}

	/** A meeting of a new template (the meetings' default flow set up), in the given room, saved on its screen with the given status. */
	static String submit(String run, String room, String status) throws Exception {
		KmssServer.start();
		LbpmDefaultTemplate.of(KmMeetingMain.class.getName(), KmMeetingTemplate.class.getName(), "mainMeeting");
		// An Event_ClusterReady is published into the Spring context before the meeting is saved.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		SysCategoryMain cate = new SysCategoryMain();
		cate.setFdName(run);
		cate.setFdModelName(KmMeetingTemplate.class.getName());
		service("sysCategoryMainService").add(cate);
		String template = id();
		// This template names no room, so the meeting's room is only the one passed in.
		assertTrue(go(T, "method", "save", "fdId", template, "fdName", run, "docSubject", run, "fdOrder", "1", "docCategoryId",
				cate.getFdId()).contains(OK));
		// The new meeting's fdId comes from the hidden field of the add page.
		String add = go(M, "method", "add", "fdTemplateId", template), id = field(add, "fdId");
		String[] save = meeting(id, run, template, room, admin);
		// save has 26 entries, and the status value sits at index 21 (26 − 5), right after the
		// "docStatus" name, so it replaces the default "30".
		save[save.length - 5] = status;
		// Four more slots hold the two workflow fields, with their JSON unescaped the same way as
		// on the room screen.
		String[] all = java.util.Arrays.copyOf(save, save.length + 4);
		System.arraycopy(new String[] { "sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\"") },
				0, all, save.length, 4);
		assertTrue(go(M, all).contains(OK));
		return id;
	}

	/** The room booking of a meeting. */
	static String booking(String meeting) throws Exception {
		// The query picks the booking whose meeting has the given id and returns that booking's
		// own id.
		return ((KmMeetingresMain) service("kmMeetingresMainService").findFirstOne("kmMeetingresMain.kmMeetingMain.fdId = '"
				+ meeting + "'", null)).getFdId();
	}

	/**
	 * The (?s) flag lets .* cross lines, and the greedy prefix makes the last input with that name
	 * win; Pattern.quote keeps the dots in names such as sysWfBusinessForm.fdProcessId literal. If
	 * no input matches, the whole page comes back unchanged.
	 */
	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	/**
	 * Always 2099-03-01 09:00–10:00 with docStatus 30; the template id is sent under both field
	 * names, and the person is both host and sole attendee. Index 1 holds the method value and
	 * index 21 the status value, which callers overwrite.
	 */
	static String[] meeting(String fdId, String subject, String template, String room, String person) {
		return new String[] { "method", "save", "fdId", fdId, "fdTemplateId", template, "fdMeetingTemplateId", template,
				"docSubject", subject, "fdHoldDate", "2099-03-01", "fdHoldTime", "09:00", "fdFinishDate", "2099-03-01",
				"fdFinishTime", "10:00", "fdHoldPlaceId", room, "docStatus", "30", "fdHostId", person,
				"fdKmMeetingMainAttendPersonIds", person };
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String id() {
		return IDGenerator.generateID();
	}

	/**
	 * Every request is made as admin, and only the response body is returned.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
