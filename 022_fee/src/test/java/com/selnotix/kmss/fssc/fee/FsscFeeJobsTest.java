/*
 * Starts a test server, saves a template and two mobile-field rows under a unique name, then reads
 * them back ordered by fdOrder to check the first row and the count. As the administrator, it then
 * requests the mobile-config data action and a path with an extra letter. Finally, it checks that
 * the cashier model-config pages answer and list FsscFeeMain.
 */
package com.selnotix.kmss.fssc.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMobileConfig;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.junit.Test;

/** The fee module as the administrator: a template's mobile fields, its data action, and the cashier finding the module. */
public class FsscFeeJobsTest {

	@Test
	public void keepsMobileFieldsOfTemplates() throws Exception {
		KmssServer.start();
		// nanoTime makes the template name differ per run, so the query below matches only this
		// run's rows even if earlier runs left data.
		String run = "fm" + System.nanoTime();
		IBaseService service = (IBaseService) SpringBeanUtil.getBean("fsscFeeMobileConfigService");
		FsscFeeTemplate template = new FsscFeeTemplate();
		template.setFdName(run);
		service.add(template);
		for (String field : new String[] { "fdMoney", "fdReason" }) {
			FsscFeeMobileConfig config = new FsscFeeMobileConfig();
			config.setDocMain(template);
			config.setFdFieldName(field);
			// The order comes from the name's length: fdMoney gives 7 and fdReason gives 8, so
			// fdMoney is first in the ordered list.
			config.setFdOrder(field.length());
			service.add(config);
		}
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fsscFeeMobileConfig.docMain.fdName=:name");
		hql.setParameter("name", run);
		hql.setOrderBy("fsscFeeMobileConfig.fdOrder");
		List<?> fields = service.findList(hql);
		// Checked before the size, so a wrong order is reported even when both rows are present.
		assertEquals("fdMoney", ((FsscFeeMobileConfig) fields.get(0)).getFdFieldName());
		assertEquals(2, fields.size());
		String data = "/fssc/fee/fssc_fee_mobile_config/fsscFeeMobileConfigData.do";
		KmssServer.Response none = KmssServer.page("admin", data, "method", "list");
		// the action names no method of its own: it answers each with the dispatcher's refusal, where an unmapped path is not found
		assertTrue(none.body.contains("NoSuchRequestHandlingMethodException: No handler for POST " + data));
		assertEquals(404, KmssServer.page("admin", data + "x", "method", "list").status);
		String cashier = "/fssc/cashier/fssc_cashier_model_config/fsscCashierModelConfig.do";
		assertTrue(KmssServer.page("admin", cashier, "method", "updateInit").body.contains("true"));
		// rowsize 1000 asks for one large page, so the FsscFeeMain row is not pushed onto a later
		// page.
		assertTrue(KmssServer.page("admin", cashier, "method", "list", "rowsize", "1000").body
				.contains("<td>com.selnotix.kmss.fssc.fee.model.FsscFeeMain</td>"));
	}
}
