/*
 * Drives the resource module's screens on a started test server as the administrator and checks
 * the HTML they return. Records are read back through Spring services and, for the publish time,
 * straight from the database. One test covers resources, meeting items and the resource-choice
 * screens. The other two create a resource by resource() and post bookings built by booking(): one
 * sends its booking through a review flow whose steps are awaited by polling, the other saves
 * drafts that are refused, listed and deleted. Booking ids are generated by the test and sent with
 * the save, so later calls can name them without a lookup.
 */
package com.selnotix.kmss.km.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import net.sf.json.JSONArray;

import org.junit.Test;

/**
 * The resource jobs as the administrator: two resources of a category, a meeting item, the choice of resources; the
 * bookings of a resource, which run through the module's flow, are drawn, returned, refused and checked for conflicts.
 */
public class KmResourceJobsTest {

	/**
	 * I, B and T are the resource, booking and meeting-item screens; OK is the success message.
	 */
	static final String I = "/km/resource/km_resource_info/kmResourceInfo.do", B = "/km/resource/km_resource_main/kmResourceMain.do",
			T = "/km/resource/km_resource_meeting_item/kmResourceMeetingItem.do", OK = "操作成功";

	/**
	 * Creates a category and three resources, checks their screens and the choice screens, then
	 * deletes them in a fixed order, with one delete expected to be refused.
	 */
	@Test
	public void keepsResources() throws Exception {
		String run = "res" + System.nanoTime();
		KmssServer.start();
		// The category is added through the service, not a screen, and is bound to the resource
		// model by its fdModelName.
		SysCategoryMain cate = new SysCategoryMain();
		cate.setFdName(run);
		cate.setFdModelName("com.selnotix.kmss.km.resource.model.KmResourceInfo");
		service("sysCategoryMainService").add(cate);
		// The add page opened under the category must show the category's name.
		assertTrue(go(I, "method", "add", "parentId", cate.getFdId()).contains("value=\"" + run + "\""));
		for (String n : new String[] { "1", "2" }) {
			// Two resources are saved with order 1 and 2, status 1, and phones 5551 and 5552.
			String save = go(I, "method", "save", "fdName", run + n, "docCategoryId", cate.getFdId(), "fdOrder", n,
					"docStatus", "1", "fdMeetingResource", "0", "fdResourceNo", run + n, "fdTelephoNumber", "555" + n);
			assertTrue(save, save.contains(OK));
		}
		String list = go(I, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(run + "1") && list.contains(run + "2"));
		IBaseModel one = (IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + run + "1'", null);
		String view = go(I, "method", "view", "fdId", one.getFdId());
		// The view of resource 1 must show its phone, 5551.
		assertTrue(view, view.contains("<span id=\"fdTelephoNumber\">5551</span>") && view.contains(run));
		// An id that matches no record, here the bare run string, answers the not-found message.
		assertTrue(go(I, "method", "view", "fdId", run).contains("记录不存在或已被删除"));
		// A meeting item saved with fdCategory 1 must then appear in the item list.
		assertTrue(go(T, "method", "save", "fdName", run + "item", "fdCategory", "1").contains(OK));
		assertTrue(go(T, "method", "list", "rowsize", "1000").contains(run + "item"));
		// Choosing resources of the category with fdIsConflict false must offer resource 2.
		String select = go("/km/resource/km_resource_sel_resource/kmResourceSelResource.do", "method", "listResource", "docCategoryId", cate.getFdId(), "fdIsConflict", "false",
				"rowsize", "1000");
		assertTrue(select, select.contains(run + "2"));
		assertTrue(go(I, "method", "edit", "fdId", one.getFdId()).contains("value=\"" + run + "1\""));
		// listSelect is checked only for a 200 status, which is why page is used instead of go.
		assertTrue(KmssServer.page("admin", I, "method", "listSelect").status == 200);
		// showResource for holdPlace must carry the hold date into fdStartDate.
		assertTrue(go("/km/resource/km_resource_sel_resource/kmResourceSelResource.do", "method", "showResource", "resourceType",
				"holdPlace", "fdHoldDate", "2030-01-02", "fdHoldTime", "09:00", "fdFinishDate", "2030-01-02", "fdFinishTime", "10:00")
				.contains("<span id=\"fdStartDate\">2030-01-02</span>"));
		// Resource 3 is saved with docStatus 0 instead of 1. Its delete below is expected to be
		// refused with the message that the resource is in use, while resource 1's delete
		// succeeds.
		assertTrue(go(I, "method", "save", "fdName", run + "3", "docCategoryId", cate.getFdId(), "fdOrder", "3", "docStatus", "0",
				"fdMeetingResource", "0", "fdResourceNo", run + "3").contains(OK));
		String three = ((IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + run + "3'", null)).getFdId();
		String refused = KmssServer.pageGet("admin", I, "method", "delete", "fdId", three).body;
		assertTrue(refused, refused.contains("此资源已被使用，不能被删除"));
		assertTrue(KmssServer.pageGet("admin", I, "method", "delete", "fdId", one.getFdId()).body.contains(OK));
		// After the delete, the view answers not found.
		assertTrue(go(I, "method", "view", "fdId", one.getFdId()).contains("记录不存在或已被删除"));
		String two = ((IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + run + "2'", null)).getFdId();
		// Resource 2 goes through deleteall, after which the service finds no row by its name.
		assertTrue(go(I, "method", "deleteall", "List_Selected", two).contains(OK));
		assertTrue(service("kmResourceInfoService").findFirstOne("fdName = '" + run + "2'", null) == null);
	}

	/** A booking runs through the module's own flow (design.xml): drafted on its screen, submitted, passed, ended (30), then drawn and returned. */
	@Test
	public void booksThroughItsFlow() throws Exception {
		KmssServer.start();
		// info is the id of a new resource in a new category.
		String run = "bk" + System.nanoTime(), model = KmResourceMain.class.getName(), info = resource(run);
		// LbpmDefaultTemplate.of is given the booking model, the resource model and mainResource
		// before any booking page is opened.
		LbpmDefaultTemplate.of(model, KmResourceInfo.class.getName(), "mainResource");
		// Event_ClusterReady is published on the Spring context only in this test, the one whose
		// booking is submitted into the flow; refusesAndListsBookings saves only drafts and does
		// without it.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// addFlow opens a new booking's screen for the resource, and its hidden fdId becomes the
		// booking's id.
		String add = go(B, "method", "addFlow", "fdResourceIds", info), id = field(add, "fdId");
		assertTrue(add, add.contains("name=\"fdResourceNames\" value=\"" + run + "\""));
		// saveAppend posts the booking with the process id and parameter JSON read from the page.
		// The page shows the JSON HTML-escaped, so each &quot; is turned back into a quote before
		// it is sent.
		String save = go(B, booking(id, run, info, "saveAppend", "sysWfBusinessForm.fdProcessId", field(add,
				"sysWfBusinessForm.fdProcessId"), "sysWfBusinessForm.fdParameterJson", field(add,
						"sysWfBusinessForm.fdParameterJson").replace("&quot;", "\"")));
		assertTrue(save, save.contains(OK));
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		// The first pending node must be N3; the whole array is the failure message.
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		// While the review waits, the booking's status is 20.
		assertTrue(go(B, "method", "view", "fdId", id).contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, model, nodes, run);
		String view = null;
		// The view is fetched up to 200 times, 100 ms apart, about 20 seconds in all, until status
		// 30 shows. view keeps the last page for the assertion message.
		for (int i = 0; i < 200 && !(view = go(B, "method", "view", "fdId", id)).contains("<span id=\"docStatus\">30</span>"); i++) {
			Thread.sleep(100);
		}
		// the module's listener of the flow's end publishes the booking
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>"));
		String published = null;
		// The publish time is polled the same way, straight from km_resource_main. A missing row
		// and a null column both leave published null and the loop going. Closing the statement
		// also closes its ResultSet.
		for (int i = 0; i < 200 && published == null; i++) {
			Thread.sleep(100);
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select doc_publish_time from km_resource_main where fd_id = ?")) {
				q.setString(1, id);
				ResultSet r = q.executeQuery();
				published = r.next() ? r.getString(1) : null;
			}
		}
		assertTrue(published != null);
		// a draft of the same resource at the same time conflicts with the passed booking
		String other = IDGenerator.generateID();
		// A second booking for the same resource and the same hour, 2099-03-01 from 09:00 to 10:00
		// as booking() fixes, is drafted with saveDraf.
		assertTrue(go(B, booking(other, run + "b", info, "saveDraf")).contains(OK));
		// checkConflict on the draft must link to the passed booking by its id.
		assertTrue(go(B, "method", "checkConflict", "fdId", other).contains(">" + id + "</a>"));
		// the time check: the passed booking's hour conflicts, but not with the booking itself
		String[] hour = { "method", "checkIfConflict", "fdId", info, "fdStartDate", "2099-03-01", "fdStartTime", "09:30",
				"fdFinishDate", "2099-03-01", "fdFinishTime", "10:30" };
		assertTrue(go(B, hour).contains("'true'"));
		// copyOf widens the pairs by two null slots. They are filled with fdMainId and the
		// booking's own id, and the same hour then answers 'false'.
		String[] own = java.util.Arrays.copyOf(hour, hour.length + 2);
		own[hour.length] = "fdMainId";
		own[hour.length + 1] = id;
		assertTrue(go(B, own).contains("'false'"));
		// the keeper hands the resource out and takes it back
		assertTrue(go(B, "method", "drawAll", "valueIds", id, "drawTime", "2099-03-01", "drawTimes", "09:00").contains(OK));
		assertTrue(go(B, "method", "view", "fdId", id).contains("<span id=\"docStatus\">31</span>"));
		assertTrue(go(B, "method", "returnAll", "valueIds", id, "returnTime", "2099-03-01", "returnTimes", "10:00").contains(OK));
		assertTrue(go(B, "method", "view", "fdId", id).contains("<span id=\"docStatus\">32</span>"));
	}

	/** Two drafts of one resource: one is refused with a reason; the resource's requests are listed, all and by status; one is deleted. */
	@Test
	public void refusesAndListsBookings() throws Exception {
		KmssServer.start();
		// Both draft ids come from IDGenerator and are sent as fdId, so they can be named later.
		String run = "bd" + System.nanoTime(), info = resource(run), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		LbpmDefaultTemplate.of(KmResourceMain.class.getName(), KmResourceInfo.class.getName(), "mainResource");
		assertTrue(go(B, booking(one, run + "a", info, "saveDraf")).contains(OK));
		assertTrue(go(B, booking(two, run + "b", info, "saveDraf")).contains(OK));
		// R is the refusal screen, with its path spelled refuce.
		String R = "/km/resource/km_resource_main_refuce/kmResourceMainRefuce.do";
		// Draft two is refused with a reason holding run and with fdNotify false; its view must
		// then show status 33 and the reason.
		assertTrue(go(R, "method", "refuceDraw", "fdId", two, "fdReason", "taken " + run, "fdNotify", "false").contains(OK));
		String refused = go(B, "method", "view", "fdId", two);
		assertTrue(refused, refused.contains("<span id=\"docStatus\">33</span>") && refused.contains("taken " + run));
		// The index list is filtered by categoryId set to the resource's id and must link to both
		// drafts.
		String X = "/km/resource/km_resource_index/kmResourceIndex.do", list = go(X, "method", "list", "categoryId", info, "rowsize", "1000");
		assertTrue(list, list.contains(">" + one + "</a>") && list.contains(">" + two + "</a>"));
		// With status 33 only the refused draft remains. !list.contains(one) checks that draft
		// one's id appears nowhere on the page.
		list = go(X, "method", "list", "categoryId", info, "status", "33");
		assertTrue(list, list.contains(">" + two + "</a>") && !list.contains(one));
		// checkConflict for an id that is no booking answers the failure message.
		assertTrue(go(B, "method", "checkConflict", "fdId", run).contains("操作失败"));
		// the time check answers "no conflict" without times, and for an hour with no booking (the drafts and the refused one do not count)
		assertTrue(go(B, "method", "checkIfConflict", "fdId", info).contains("'false'"));
		assertTrue(go(B, "method", "checkIfConflict", "fdId", info, "fdStartDate", "2099-03-01", "fdStartTime", "09:00",
				"fdFinishDate", "2099-03-01", "fdFinishTime", "10:00").contains("'false'"));
		// The delete goes through pageGet; the view afterwards must answer not found.
		assertTrue(KmssServer.pageGet("admin", B, "method", "delete", "fdId", one).body.contains(OK));
		assertTrue(go(B, "method", "view", "fdId", one).contains("记录不存在或已被删除"));
	}

	/** A resource of a new category, by its screen. */
	static String resource(String name) throws Exception {
		// Adds a category named c followed by name, bound to the resource model, then saves a
		// resource named name in it through the screen with status 1 and order 1.
		SysCategoryMain cate = new SysCategoryMain();
		cate.setFdName("c" + name);
		cate.setFdModelName(KmResourceInfo.class.getName());
		service("sysCategoryMainService").add(cate);
		assertTrue(go(I, "method", "save", "fdName", name, "docCategoryId", cate.getFdId(), "fdOrder", "1", "docStatus", "1",
				"fdMeetingResource", "0", "fdResourceNo", name).contains(OK));
		// The id is looked up by name, so name must be unique, or findFirstOne may pick an older
		// resource.
		return ((IBaseModel) service("kmResourceInfoService").findFirstOne("fdName = '" + name + "'", null)).getFdId();
	}

	/**
	 * Builds 20 entries for a booking of the resource info from 2099-03-01 09:00 to 10:00. subject
	 * serves as both subject and resource name, and the admin's person id is the proposer. more is
	 * appended at the end, so with the four extra entries of saveAppend the array holds 24.
	 */
	static String[] booking(String fdId, String subject, String info, String method, String... more) {
		String[] fields = { "method", method, "fdId", fdId, "docSubject", subject, "fdResourceIds", info, "fdResourceNames", subject,
				"fdStartDate", "2099-03-01", "fdStartTime", "09:00", "fdFinishDate", "2099-03-01", "fdFinishTime", "10:00",
				"fdProposerIds", ((com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService) SpringBeanUtil
						.getBean("kmssUserDetailsService")).loadUserByUsername("admin").getPerson().getFdId() };
		String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
		System.arraycopy(more, 0, all, fields.length, more.length);
		return all;
	}

	/**
	 * Returns the value attribute that follows name="name" in page. (?s) lets the match span
	 * lines, and the leading greedy .* makes it take the last such field. Pattern.quote keeps the
	 * dots in names such as sysWfBusinessForm.fdProcessId literal. For example, name="fdId"
	 * value="abc" gives abc. With no match, replaceAll returns the whole page unchanged.
	 */
	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	/**
	 * Casts the Spring bean of that name to IBaseService; callers start the server first.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Sends the pairs to path as admin and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
