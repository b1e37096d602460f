/*
 * Integration tests of the travel module's administrator screens, synchronisation jobs, provider
 * callback and booking pages, run against a program started once for the class. openApi starts a
 * local HTTP server that answers as the provider's open API, with canned JSON built from RUN
 * chosen by request path. It passes that server's address through the ctrip.openapi.url property
 * before KmssServer.start. Tests drive the screens through go, which posts name/value pairs as the
 * admin user, and fdId reads a new record's id from an add page. Each test marks its records with
 * RUN or a fresh nanoTime so rows from earlier runs don't match its assertions. SENT collects what
 * the server received for employee synchronisation.
 */
package com.selnotix.kmss.fssc.ctrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.FsscBaseJobsTest;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCity;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripModelService;
import com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynCarSettleServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynFlightSettleServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynHotelSettleServiceImp;
import com.selnotix.kmss.fssc.ctrip.service.spring.FsscCtripSynPersonServiceImp;
import com.selnotix.kmss.fssc.ctrip.webservice.IFsscCtripBusinessWebService;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzJobContextImp;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The travel screens as the administrator: countries kept; hotel settlements synchronised from a local open API and listed.
 * The open API's address is read when the program starts (the services' URLs), so the class starts a program of its own.
 */
@Category(OwnProgram.class)
public class FsscCtripJobsTest {

	/**
	 * RUN is fixed for the whole class, so the fake API's answers and several tests' assertions
	 * share one marker. OK is the text every save and update page is checked for.
	 */
	static final String COUNTRY = "/fssc/ctrip/fssc_ctrip_country/fsscCtripCountry.do",
			SETTLE = "/fssc/ctrip/fssc_ctrip_hotel_settle_info/fsscCtripHotelSettleInfo.do", OK = "操作成功",
			RUN = "r" + System.nanoTime();

	/**
	 * The nanoTime remainder is below 1,000,000,000 in size, so the cast to int keeps it intact.
	 * The fake API also reports COUNTRY_ID + 1 for the second country.
	 */
	static final int COUNTRY_ID = (int) (System.nanoTime() % 1000000000);

	/** What the open API was sent to synchronise employees. */
	static final StringBuffer SENT = new StringBuffer();

	/** The open API on this machine: a ticket, and two hotel settlements of this run. */
	@BeforeClass
	public static void openApi() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address. The real port is read
		// back after start to build the property value.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only employee-sync bodies are recorded. They accumulate in SENT across every call,
			// so tests look for their own marker rather than the whole content.
			if (path.contains("/Employee/")) {
				SENT.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			// The first matching path wins: employee sync, country query, ticket, order search,
			// car settlement, flight settlement, and any other path gets the hotel settlements.
			// Each list holds two records, a and b. For example, with RUN r123 the hotel records
			// are r123a and r123b, with orders or123a and or123b.
			String body = path.contains("/Employee/") ? "{\"Result\":\"Success\"}" : path.endsWith("/queryCountry")
					? "{\"status\":{\"errorCode\":\"0\"},\"datas\":[{\"countryID\":" + COUNTRY_ID + ",\"name\":\"n" + RUN + "a\",\"name_En\":\"A\"},"
							+ "{\"countryID\":" + (COUNTRY_ID + 1) + ",\"name\":\"n" + RUN + "b\",\"name_En\":\"B\"}]}"
					: path.endsWith("/Ticket") ? "{\"Status\":{\"Success\":true},\"Ticket\":\"t-" + RUN + "\"}"
					: path.endsWith("/SearchOrder") ? "{\"Status\":{\"Success\":true,\"ErrorCode\":0},\"ItineraryList\":[{\"HotelOrderInfoList\":["
							+ "{\"OrderID\":\"h" + RUN + "a\",\"JourneyNo\":\"j" + RUN + "a\"},{\"OrderID\":\"h" + RUN + "b\",\"JourneyNo\":\"j" + RUN + "b\"}]}]}"
					: path.contains("CarOrderSettlement") ? "{\"Status\":{\"Success\":true},\"CarOrderAccountSettlementList\":[{\"CarSettlementDetailList\":["
							+ "{\"SettlementBaseInfo\":{\"RecordId\":\"c" + RUN + "a\",\"OrderID\":\"o" + RUN + "a\"}},"
							+ "{\"SettlementBaseInfo\":{\"RecordId\":\"c" + RUN + "b\",\"OrderID\":\"o" + RUN + "b\"}}]}]}"
					: path.contains("FlightOrderSettlement") ? "{\"Status\":{\"Success\":true},\"FlightOrderAccountSettlementList\":[{\"OrderSettlementList\":["
							+ "{\"OrderSettlementBaseInfo\":{\"RecordID\":\"f" + RUN + "a\",\"OrderID\":\"o" + RUN + "a\"}},"
							+ "{\"OrderSettlementBaseInfo\":{\"RecordID\":\"f" + RUN + "b\",\"OrderID\":\"o" + RUN + "b\"}}]}]}"
					: "{\"Status\":{\"Success\":true},\"LstHtlSettlement\":[{\"LstHotelSettlementDetail\":["
							+ "{\"SettlementDetail\":{\"RecordId\":\"" + RUN + "a\",\"OrderID\":\"o" + RUN + "a\"}},"
							+ "{\"SettlementDetail\":{\"RecordId\":\"" + RUN + "b\",\"OrderID\":\"o" + RUN + "b\"}}]}]}";
			// The header needs the encoded byte count, not the character count, because
			// sendResponseHeaders fixes the length before the body is written.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			// Closing the response stream completes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Set before KmssServer.start because the services read the open API address at start-up;
		// a later value would not reach them.
		System.setProperty("ctrip.openapi.url", "http://127.0.0.1:" + server.getAddress().getPort());
		KmssServer.start();
	}

	/**
	 * Two countries are added and saved. Both are then found in the list, one in its view, and an
	 * unknown id must give the not-found message. The second country then goes through the shared
	 * edit-and-delete check with a changed name.
	 */
	@Test
	public void keepsCountries() throws Exception {
		String run = "c" + System.nanoTime();
		// Each add page gives a fresh id, which the following save uses to create the record.
		String one = fdId(go(COUNTRY, "method", "add")), two = fdId(go(COUNTRY, "method", "add"));
		assertTrue(go(COUNTRY, "method", "save", "fdId", one, "fdName", run + "a", "fdNameEn", "A").contains(OK));
		assertTrue(go(COUNTRY, "method", "save", "fdId", two, "fdName", run + "b", "fdNameEn", "B").contains(OK));
		// rowsize 1000 puts this run's rows on the first page of a list that also holds rows from
		// earlier runs.
		String list = go(COUNTRY, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(COUNTRY, "method", "view", "fdId", one).contains("<span id=\"fdName\">" + run + "a</span>"));
		assertTrue(go(COUNTRY, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
		FsscBaseJobsTest.editsAndDeletes(COUNTRY, two, "fdName", run + "b", "fdName", run + "c", "fdNameEn", "B");
	}

	/** The countries the provider names are stored, and kept by their id when synchronised again. */
	@Test
	public void synchronisesCountries() throws Exception {
		String M = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do";
		assertTrue(go(M, "method", "save", "fdId", fdId(go(M, "method", "add")), "fdCorpId", "c" + RUN, "fdAppKey", "k" + RUN).contains(OK));
		// The import runs twice, so the second run must keep each country by its id instead of
		// adding it again.
		assertTrue(go(COUNTRY, "method", "initCountryData").contains(OK));
		assertTrue(go(COUNTRY, "method", "initCountryData").contains(OK));
		String list = go(COUNTRY, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">n" + RUN + "b</a>"));
		// Splitting with limit -1 keeps trailing empty parts, so the piece count minus one counts
		// the occurrences. For example, "x>na</a>y" gives two pieces, so one link, and one link
		// for country a means the second import added no copy.
		assertEquals(1, list.split(">n" + RUN + "a</a>", -1).length - 1);
	}

	/** The cities as a data bean's option list: each city's id as the value, its name as the text. */
	@Test
	public void listsCitiesAsOptions() throws Exception {
		// The city is stored straight through its service, then looked up in the data bean's JSON
		// output.
		FsscCtripCity city = new FsscCtripCity();
		city.setFdName("city" + RUN);
		((IBaseService) SpringBeanUtil.getBean("fsscCtripCityService")).add(city);
		// The body is a JSON object whose data array holds options with value and text keys.
		String data = KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "fsscCtripCityService").body;
		boolean listed = false;
		// The loop ORs over all options, so the city may sit anywhere among cities left by earlier
		// runs.
		for (Object option : net.sf.json.JSONObject.fromObject(data).getJSONArray("data")) {
			listed |= city.getFdId().equals(((net.sf.json.JSONObject) option).optString("value"))
					&& ("city" + RUN).equals(((net.sf.json.JSONObject) option).optString("text"));
		}
		// The whole data is the failure message, so a miss shows every option returned.
		assertTrue(data, listed);
	}

	/** The order, settlement, mapping and setting screens: two records kept and listed on each, one unknown. */
	@Test
	public void keepsOrdersSettlementsAndMappings() throws Exception {
		// run fills the text fields and num, a number below 1,000,000, fills the two amount
		// fields. The suffixes keep the amounts numeric: num 123456 gives 1234561.5, 1234562.5 and
		// 1234563.5.
		String run = "s" + System.nanoTime(), num = "" + System.nanoTime() % 1000000;
		// Each row holds the screen path after /fssc/ctrip/fssc_ctrip_, the field to fill, and the
		// value prefix the list is later searched for.
		String[][] screens = { { "air_settle_info/fsscCtripAirSettleInfo", "fdRecordId", run }, { "car_settle_info/fsscCtripCarSettleInfo", "fdRecordId", run },
				{ "train_settle_info/fsscCtripTrainSettleInfo", "fdUid", run }, { "order_flight_info/fsscCtripOrderFlightInfo", "fdUid", run },
				{ "order_hotel_info/fsscCtripOrderHotelInfo", "fdJourneyNo", run }, { "order_car/fsscCtripOrderCar", "fdOrderAmount", num },
				{ "order_train_info/fsscCtripOrderTrainInfo", "fdOrderAmount", num }, { "filed_mapping/fsscCtripFiledMapping", "fdModelName", run },
				{ "model/fsscCtripModel", "fdCateKey", run }, { "hotel_settle_info/fsscCtripHotelSettleInfo", "fdRecordId", run } };
		for (String[] screen : screens) {
			// id is reassigned by each save, so after the inner loop it holds the second record,
			// which the edit-and-delete check then uses.
			String path = "/fssc/ctrip/fssc_ctrip_" + screen[0] + ".do", id = null;
			for (String n : new String[] { "1.5", "2.5" }) {
				// The assignment inside the call keeps the add page's fresh id for both this save
				// and later steps.
				String page = go(path, "method", "save", "fdId", id = fdId(go(path, "method", "add")), screen[1], screen[2] + n);
				assertTrue(path + page, page.contains(OK));
			}
			String list = go(path, "method", "list", "rowsize", "1000");
			// The list links show the filled field, for example s91.5 when run is s9.
			assertTrue(path, list.contains(">" + screen[2] + "1.5</a>") && list.contains(">" + screen[2] + "2.5</a>"));
			assertTrue(path, go(path, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
			// The second record is changed to the 3.5 value and deleted; fdId is passed as an edit
			// field too.
			FsscBaseJobsTest.editsAndDeletes(path, id, "fdId", id, screen[1], screen[2] + "3.5");
		}
		// the generated data actions define no method of their own: each answers the dispatcher's refusal
		for (String data : new String[] { "car_quick_mapping/fsscCtripCarQuickMapping", "hotel_mapping/fsscCtripHotelMapping",
				"train_mapping/fsscCtripTrainMapping", "order_car_control/fsscCtripOrderCarControl", "order_car_passenger/fsscCtripOrderCarPassenger",
				"order_car_payment/fsscCtripOrderCarPayment", "order_flight_change/fsscCtripOrderFlightChange",
				"order_flight_endtity/fsscCtripOrderFlightEndtity", "order_flight_passenger/fsscCtripOrderFlightPassenger",
				"order_flight_refund_info/fsscCtripOrderFlightRefundInfo", "order_flight_segment/fsscCtripOrderFlightSegment",
				"order_hotel_client/fsscCtripOrderHotelClient", "order_hotel_room/fsscCtripOrderHotelRoom",
				"order_train_control/fsscCtripOrderTrainControl", "order_train_insurance/fsscCtripOrderTrainInsurance",
				"order_train_invoice_image/fsscCtripOrderTrainInvoiceImage", "order_train_passenger/fsscCtripOrderTrainPassenger",
				"order_train_payment/fsscCtripOrderTrainPayment", "order_train_ticket/fsscCtripOrderTrainTicket",
				"order_train_tinvoice/fsscCtripOrderTrainTinvoice" }) {
			// Data is appended to each name, for example
			// /fssc/ctrip/fssc_ctrip_hotel_mapping/fsscCtripHotelMappingData.do, and the refusal
			// text must name that same path.
			String path = "/fssc/ctrip/fssc_ctrip_" + data + "Data.do";
			assertTrue(path, go(path, "method", "list").contains("No handler for POST " + path));
		}
		// The sync setting is saved with dates only, so the list is searched for its view link
		// with its id.
		String S = "/fssc/ctrip/fssc_ctrip_syn_config/fsscCtripSynConfig.do", syn = fdId(go(S, "method", "add"));
		assertTrue(go(S, "method", "save", "fdId", syn, "fdSynStartTime", "2026-01-02", "fdSynEndTime", "2026-01-03").contains(OK));
		assertTrue(go(S, "method", "list", "rowsize", "1000").contains("?method=view&fdId=" + syn));
		FsscBaseJobsTest.editsAndDeletes(S, syn, "fdId", syn);
		// the travel documents of FsscCtripModel_init.json: the loan's is kept, the fee's skipped (its module is not here)
		String C = "/fssc/ctrip/fssc_ctrip_model/fsscCtripModel.do";
		// The updateInit answer is parsed as JSON, and fdIsBoolean is compared as the string
		// "true".
		assertEquals("true", net.sf.json.JSONObject.fromObject(go(C, "method", "updateInit")).getString("fdIsBoolean"));
		IFsscCtripModelService models = (IFsscCtripModelService) SpringBeanUtil.getBean("fsscCtripModelService");
		// The loan's travel model is looked up by the loan class name. Its name and key are then
		// checked together in one string.
		FsscCtripModel loans = models.findModelByModelName(FsscLoanMain.class.getName());
		assertEquals("借款 fsscLoanMain", loans.getFdName() + " " + loans.getFdKey());
		assertTrue(go(C, "method", "view", "fdId", loans.getFdId()).contains(">" + FsscLoanCategory.class.getName() + "</span>"));
		assertNull(models.findModelByModelName("com.selnotix.kmss.fssc.fee.model.FsscFeeMain"));
		String P = "/fssc/ctrip/fssc_ctrip_payment_mapping/fsscCtripPaymentMapping.do";
		String mapping = fdId(go(P, "method", "add"));
		assertTrue(go(P, "method", "save", "fdId", mapping).contains(OK));
		// configPaymentMapping answers with a redirect, so the location is checked instead of the
		// body.
		assertTrue(KmssServer.page("admin", P, "method", "configPaymentMapping").location.contains("fsscCtripPaymentMapping.do?method=edit&fdId="));
		FsscBaseJobsTest.editsAndDeletes(P, mapping, "fdId", mapping);
		// configAppkey likewise redirects into the app message screens.
		assertTrue(KmssServer.page("admin", "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do", "method", "configAppkey").location
				.contains("/fssc/ctrip/fssc_ctrip_app_message/"));
	}

	/** The travel provider tells of an order of a known company: its hotel orders are fetched and stored; an unknown company is refused. */
	@Test
	public void storesTheOrdersTheProviderTellsOf() throws Exception {
		// api is the REST form of the business bill call; the same call is made again through SOAP
		// below.
		String M = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do", api = "/api/fssc-ctrip/fsscCtripBusinessWebService/invokeBusinessBill";
		// The app message ties corp id and company id RUN to a key, so the callback with corpId
		// RUN matches it.
		assertTrue(go(M, "method", "save", "fdId", fdId(go(M, "method", "add")), "fdCorpId", RUN, "fdCompanyId", RUN, "fdAppKey", "k" + RUN,
				"fdAppSecurity", "s").contains(OK));
		// pageJson posts the JSON text as the body. An errno of 0 is the accepted answer, after
		// which the fake API's order search has supplied the hotel orders of journeys jRUNa and
		// jRUNb.
		String answer = KmssServer.pageJson("admin", api, "{\"corpId\":\"" + RUN + "\",\"orderId\":\"o" + RUN + "\"}").body;
		assertTrue(answer, answer.contains("\"errno\":\"0\""));
		String list = go("/fssc/ctrip/fssc_ctrip_order_hotel_info/fsscCtripOrderHotelInfo.do", "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">j" + RUN + "a</a>") && list.contains(">j" + RUN + "b</a>"));
		// A corpId prefixed with x matches no saved app message and must get the company-id error
		// text.
		assertTrue(KmssServer.pageJson("admin", api, "{\"corpId\":\"x" + RUN + "\",\"orderId\":\"o\"}").body.contains("公司ID输入有误"));
		// the same through the SOAP service
		String bean = "fsscCtripBusinessWebService";
		// The SOAP client is built with an account that SysWebserviceJobsTest makes for this bean.
		IFsscCtripBusinessWebService soap = SysWebserviceJobsTest.client(IFsscCtripBusinessWebService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		// A new order id is used; the fake API answers every order search with the same two hotel
		// orders.
		answer = soap.invokeBusinessBill("{\"corpId\":\"" + RUN + "\",\"orderId\":\"s" + RUN + "\"}");
		assertTrue(answer, answer.contains("\"errno\":\"0\""));
		assertTrue(soap.invokeBusinessBill("{\"corpId\":\"x" + RUN + "\",\"orderId\":\"o\"}").contains("公司ID输入有误"));
		SysWebserviceJobsTest.assertRefused(IFsscCtripBusinessWebService.class, bean,
				p -> p.invokeBusinessBill("{\"corpId\":\"" + RUN + "\",\"orderId\":\"f" + RUN + "\"}"));
	}

	/** With one app key for all, the persons altered since the last run go to the provider by their number. */
	@Test
	public void sendsAlteredPersons() throws Exception {
		String T = "/fssc/ctrip/fssc_ctrip_appkey_type/fsscCtripAppkeyType.do", M = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do";
		String type = fdId(go(T, "method", "add"));
		// The key type "all" is checked on each of its screens in turn: list, edit, update and
		// view.
		assertTrue(go(T, "method", "save", "fdId", type, "fdAppType", "all").contains(OK));
		assertTrue(go(T, "method", "list", "rowsize", "1000").contains(">all</a>"));
		assertTrue(go(T, "method", "edit", "fdId", type).contains("name=\"fdAppType\" value=\"all\""));
		assertTrue(go(T, "method", "update", "fdId", type, "fdAppType", "all").contains(OK));
		assertTrue(go(T, "method", "view", "fdId", type).contains("<span id=\"fdAppType\">all</span>"));
		// This key, saved under the "all" type, gives the person sync a key to send with.
		assertTrue(go(M, "method", "save", "fdId", fdId(go(M, "method", "add")), "fdCorpId", "p" + RUN, "fdAppKey", "k" + RUN).contains(OK));
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName("p" + RUN);
		person.setFdLoginName("p" + RUN);
		person.setFdNo("n" + RUN);
		// An alter time of now makes the person newer than the last run's kept time, so the sync
		// picks them up.
		person.setFdAlterTime(new Date());
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		((FsscCtripSynPersonServiceImp) SpringBeanUtil.getBean("fsscCtripSynPersonService")).addZlPersonToCtrip(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		// The person's number nRUN must appear among the employee bodies the fake API recorded.
		assertTrue(SENT.toString(), SENT.toString().contains("n" + RUN));
		// with one key for all, the key list opens the one key's edit page
		assertTrue(KmssServer.page("admin", M, "method", "list").location.contains("fsscCtripAppMessage.do?method=edit"));
	}

	/**
	 * With a key for each company ("only"), the keys are kept, opened, changed and deleted by their
	 * own id; the one key type is put back to a key for all. A key type of its own is deleted.
	 */
	@Test
	public void keepsAKeyForEachCompany() throws Exception {
		String T = "/fssc/ctrip/fssc_ctrip_appkey_type/fsscCtripAppkeyType.do", M = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do",
				run = "k" + System.nanoTime();
		assertTrue(go(T, "method", "save", "fdId", fdId(go(T, "method", "add")), "fdAppType", "all").contains(OK));
		// Edit with no fdId opens a key type page whose fdId is then read, and that type is
		// switched to "only".
		String type = fdId(go(T, "method", "edit"));
		assertTrue(go(T, "method", "update", "fdId", type, "fdAppType", "only").contains(OK));
		// The finally block puts the type back to "all" even when an assertion fails, because the
		// other tests assume one key for all.
		try {
			String one = fdId(go(M, "method", "add")), two = fdId(go(M, "method", "add"));
			assertTrue(go(M, "method", "save", "fdId", one, "fdCompanyName", run + "a", "fdAppKey", run + "a").contains(OK));
			assertTrue(go(M, "method", "save", "fdId", two, "fdCompanyName", run + "b", "fdAppKey", run + "b").contains(OK));
			String list = go(M, "method", "list", "rowsize", "1000");
			assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
			String index = "/fssc/ctrip/fssc_ctrip_app_message/index.jsp";
			// With the "only" type, configAppkey redirects to the index page that lists each
			// company's key.
			assertTrue(KmssServer.page("admin", M, "method", "configAppkey").location.endsWith(index));
			assertTrue(KmssServer.pageGet("admin", index, "rowsize", "1000").body.contains(">" + run + "b</a>"));
			assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"fdAppKey\">" + run + "a</span>"));
			assertTrue(go(M, "method", "view", "fdId", "nosuchid").contains("记录不存在或已被删除"));
			// keys of companies without persons send no one
			SysOrgPerson person = new SysOrgPerson();
			person.setFdName("q" + run);
			person.setFdLoginName("q" + run);
			// The q prefix keeps this number distinct from the nRUN number used by
			// sendsAlteredPersons.
			person.setFdNo("q" + run);
			person.setFdAlterTime(new Date());
			((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
			FsscCtripSynPersonServiceImp sync = (FsscCtripSynPersonServiceImp) SpringBeanUtil.getBean("fsscCtripSynPersonService");
			sync.addZlPersonToCtrip(new SysQuartzJobContextImp(new SysLogJob(), null) {
			});
			// SENT is shared, so only the absence of this person's number is checked.
			assertFalse(SENT.toString(), SENT.toString().contains("q" + run));
			// the run's time is kept to the minute: a minute back, so a person altered in this minute goes in the next run
			sync.updateSysAppConfig(new Date(person.getFdAlterTime().getTime() - 60000));
			// The second key is changed to the c value and deleted.
			FsscBaseJobsTest.editsAndDeletes(M, two, "fdAppKey", run + "b", "fdAppKey", run + "c");
		} finally {
			// The answer is not asserted here; the view after the finally checks that the type is
			// back to "all".
			go(T, "method", "update", "fdId", type, "fdAppType", "all");
		}
		assertTrue(go(T, "method", "view", "fdId", type).contains("<span id=\"fdAppType\">all</span>"));
		// A spare key type is added and then deleted through a GET, and its id must then be gone
		// from the list.
		String spare = fdId(go(T, "method", "add"));
		assertTrue(go(T, "method", "save", "fdId", spare, "fdAppType", "all").contains(OK));
		assertTrue(KmssServer.pageGet("admin", T, "method", "delete", "fdId", spare).body.contains(OK));
		assertFalse(go(T, "method", "list", "rowsize", "1000").contains(spare));
	}

	/** The job stores each settlement once: a second run finds the records it already has. */
	@Test
	public void synchronisesHotelSettlements() throws Exception {
		// The job runs twice and the fake API gives the same two records both times, so the second
		// run must recognise and skip them.
		FsscCtripSynHotelSettleServiceImp job = (FsscCtripSynHotelSettleServiceImp) SpringBeanUtil.getBean("fsscCtripSynHotelSettleService");
		job.saveHotelSettle(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		job.saveHotelSettle(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		String list = go(SETTLE, "method", "list", "rowsize", "1000");
		// Record a shows as a link, and record b is found by its order oRUNb in a plain cell.
		assertTrue(list, list.contains(">" + RUN + "a</a>") && list.contains("<td>o" + RUN + "b</td>"));
		// One occurrence rather than two shows that the second run stored no copy.
		assertEquals(1, list.split(">" + RUN + "a</a>", -1).length - 1);
	}

	/** The flight settlements the same way, keyed by RecordID. */
	@Test
	public void synchronisesFlightSettlements() throws Exception {
		// Both runs get records fRUNa and fRUNb from the fake API's flight settlement answer.
		FsscCtripSynFlightSettleServiceImp job = (FsscCtripSynFlightSettleServiceImp) SpringBeanUtil.getBean("fsscCtripSynFlightSettleService");
		job.saveFlightSettle(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		job.saveFlightSettle(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		String list = go("/fssc/ctrip/fssc_ctrip_air_settle_info/fsscCtripAirSettleInfo.do", "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(">f" + RUN + "a</a>") && list.contains(">f" + RUN + "b</a>"));
		// The same occurrence count as for hotels: exactly one link for fRUNa.
		assertEquals(1, list.split(">f" + RUN + "a</a>", -1).length - 1);
	}

	/** The car settlements the same way. */
	@Test
	public void synchronisesCarSettlements() throws Exception {
		// The car answer's records are cRUNa and cRUNb, each checked as a list link.
		FsscCtripSynCarSettleServiceImp job = (FsscCtripSynCarSettleServiceImp) SpringBeanUtil.getBean("fsscCtripSynCarSettleService");
		job.saveCarSettle(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		job.saveCarSettle(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		String list = go("/fssc/ctrip/fssc_ctrip_car_settle_info/fsscCtripCarSettleInfo.do", "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(">c" + RUN + "a</a>") && list.contains(">c" + RUN + "b</a>"));
		// Exactly one link for cRUNa after two runs.
		assertEquals(1, list.split(">c" + RUN + "a</a>", -1).length - 1);
	}

	/**
	 * The six bookings of a loan whose template has a field mapping: each answers the page that signs
	 * the user in to the provider with its ticket (the PC ones with the document number and detail);
	 * an unknown document answers nothing.
	 */
	@Test
	public void booksThroughTheProvider() throws Exception {
		String run = "b" + System.nanoTime(), M = "/fssc/ctrip/fssc_ctrip_app_message/fsscCtripAppMessage.do",
				C = "/fssc/ctrip/fssc_ctrip_model/fsscCtripModel.do", F = "/fssc/ctrip/fssc_ctrip_filed_mapping/fsscCtripFiledMapping.do";
		IBaseService loans = (IBaseService) SpringBeanUtil.getBean("fsscLoanMainService");
		FsscLoanCategory template = new FsscLoanCategory();
		template.setFdName(run);
		// the loan categories have no service of their own: any plain service keeps a model
		((IBaseService) SpringBeanUtil.getBean("fsscCtripCountryService")).add(template);
		// The loan carries document number D plus run and the template that the field mapping
		// below is keyed on.
		FsscLoanMain loan = new FsscLoanMain();
		loan.setDocSubject(run);
		loan.setDocNumber("D" + run);
		loan.setDocTemplate(template);
		loans.add(loan);
		// The travel model for the loan class has fdCateKey docTemplate, the loan property set
		// just above.
		assertTrue(go(C, "method", "save", "fdId", fdId(go(C, "method", "add")), "fdModelName", FsscLoanMain.class.getName(), "fdCateKey",
				"docTemplate").contains(OK));
		// Quoted values are literal constants, here company id RUN and detail number 7.
		// $docNumber$ takes the loan's number, which the PC pages then carry joined to the detail
		// as D<run>_07.
		assertTrue(go(F, "method", "save", "fdId", fdId(go(F, "method", "add")), "docTemplateId", template.getFdId(), "fdApprovalNumber",
				"$docNumber$", "fdCompanyId", "\"" + RUN + "\"", "fdDetailNo", "\"7\"").contains(OK));
		// Three PC and three Mobile bookings; every page must carry the ticket t-RUN from the fake
		// API.
		for (String m : new String[] { "bookPlaneTicketOfPlane", "bookTicketOfTrain", "bookTicketOfHotel", "bookPlaneTicketOfPlaneMobile",
				"bookTicketOfTrainMobile", "bookTicketOfHotelMobile" }) {
			String page = go(M, "method", m, "fdId", loan.getFdId(), "modelType", FsscLoanMain.class.getName());
			// Mobile pages need only the ticket, while the PC ones must also hold the approval
			// value, for example Db42_07 when run is b42.
			assertTrue(m + page, page.contains("value=\"t-" + RUN + "\"") && (m.endsWith("Mobile") || page.contains("value=\"D" + run + "_07\"")));
		}
		// An unknown document id must answer an empty body rather than a page.
		assertEquals("", go(M, "method", "bookTicketOfHotel", "fdId", "nosuchid", "modelType", FsscLoanMain.class.getName()));
	}


	/** The id the add page gives the new record. */
	static String fdId(String page) {
		// Takes the first input named fdId and returns the text after value=" up to the next
		// quote.
		String at = "name=\"fdId\" value=\"";
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	/**
	 * Every screen call is made as admin and returns only the body; redirect checks call
	 * KmssServer.page directly for the location.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
