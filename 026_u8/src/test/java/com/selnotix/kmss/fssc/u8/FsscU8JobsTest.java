/*
 * Tests the U8 voucher service end to end against a small HTTP endpoint on a free local port. The
 * test points the fdUEightUrl switch at that endpoint, asks whether a voucher exists, writes a
 * two-line voucher, and then asks again without a document number. The handler stores every
 * request body in arrival order, so the assertions can index them: the first is the existence
 * query and the second is the written voucher. setSwitch inserts or updates a single switch row,
 * matched by property name.
 */
package com.selnotix.kmss.fssc.u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.model.FsscBaseSwitch;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonU8Service;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Vouchers asked for and written through U8, here a small endpoint on 127.0.0.1 that the switch fdUEightUrl names. */
public class FsscU8JobsTest {

	@Test
	public void asksAndWritesVouchers() throws Exception {
		KmssServer.start();
		// The nanoTime tag is unique to this run, so the assertions can find this run's values in
		// the XML that was sent and answered.
		String run = "u8" + System.nanoTime();
		List<String> received = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back when the switch URL is
		// built.
		HttpServer u8 = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		u8.createContext("/", x -> {
			String xml = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(xml);
			// Any request containing proc='query' gets back a voucher whose memo1 is the run tag.
			// Every other request gets a succeed='0' item that carries the run tag as
			// u8voucher_id.
			String answer = xml.contains("proc='query'")
					? "<ufinterface><voucher><voucher_head><memo1>" + run + "</memo1></voucher_head></voucher></ufinterface>"
					: "<ufinterface><item succeed='0' u8voucher_id='" + run + "' dsc='ok'/></ufinterface>";
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		u8.start();
		try {
			setSwitch("fdUEightUrl", "http://127.0.0.1:" + u8.getAddress().getPort() + "/u8");
			IFsscCommonU8Service service = (IFsscCommonU8Service) SpringBeanUtil.getBean("fsscCommonU8Service");
			Map<String, Object> voucher = new HashMap<>();
			voucher.put("fdUeai", "999");
			voucher.put("docNumber", run);
			Map<String, String> exist = service.isExist(voucher);
			assertEquals("success", exist.get("result"));
			assertEquals("true", exist.get("fdIsExist"));
			// The existence query must carry the document number as a value attribute.
			assertTrue(received.get(0).contains("value='" + run + "'"));
			List<Map<String, String>> details = new ArrayList<>();
			for (String type : new String[] { "1", "2" }) {
				Map<String, String> detail = new HashMap<>();
				detail.put("fdBaseAccountsComCode", "6602" + type);
				detail.put("fdVoucherText", run + type);
				detail.put("fdType", type);
				detail.put("fdMoney", "12.5");
				details.add(detail);
			}
			voucher.put("fdVoucherType", "记");
			voucher.put("fdAccountingYear", "2026");
			voucher.put("fdPeriod", "3");
			voucher.put("detailMapList", details);
			List<?> written = service.synVoucher(voucher);
			assertEquals(run, ((Map<?, ?>) written.get(0)).get("u8voucher_id"));
			String sent = received.get(1);
			// The written voucher must hold the run tag as memo1 and both detail texts, and its
			// period "3" must arrive padded to two digits as "03".
			assertTrue(sent.contains("<memo1>" + run + "</memo1>") && sent.contains(run + "1") && sent.contains(run + "2")
					&& sent.contains("<accounting_period>03</accounting_period>"));
			voucher.remove("docNumber");
			// Without docNumber the service must report failure. The size check that follows shows
			// that it does so without sending a third request.
			assertEquals("failure", service.isExist(voucher).get("result"));
			assertEquals(2, received.size());
		} finally {
			// This runs in finally, so the port is released even when an assertion fails.
			u8.stop(0);
		}
	}

	public static void setSwitch(String property, String value) throws Exception {
		IBaseService switches = (IBaseService) SpringBeanUtil.getBean("fsscBaseSwitchService");
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fsscBaseSwitch.fdProperty=:property");
		hql.setParameter("property", property);
		List<?> found = switches.findList(hql);
		// The first matching row is reused, otherwise a new row is built. The same emptiness check
		// then chooses between add and update.
		FsscBaseSwitch setting = found.isEmpty() ? new FsscBaseSwitch() : (FsscBaseSwitch) found.get(0);
		setting.setFdProperty(property);
		setting.setFdValue(value);
		if (found.isEmpty()) {
			switches.add(setting);
		} else {
			switches.update(setting);
		}
	}
}
