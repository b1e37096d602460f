package com.selnotix.kmss.sys.recycle;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.recycle.model.SysRecycleLog;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.junit.Test;

/** The recycle bin settings and its log, as the administrator. */
public class SysRecycleJobsTest {

	static final String CONFIG = "/sys/recycle/soft_delete_config/softDeleteConfig.do",
			LOG = "/sys/recycle/sys_recycle_log/sysRecycleLog.do", RUN = String.valueOf(System.nanoTime());

	@Test
	public void settings() throws Exception {
		Response saved = page("admin", CONFIG, "method", "save", "value(softDeleteConfigEnable)", "true",
				"value(softDeleteConfigEnableModules)", "a" + RUN + ";b" + RUN, "value(clearRecycleByDay)", "30");
		assertEquals(200, saved.status);
		Response edit = pageGet("admin", CONFIG, "method", "edit");
		assertTrue(edit.body, edit.body.contains("<li>a" + RUN + "</li>") && edit.body.contains("<li>b" + RUN + "</li>"));
		assertTrue(edit.body.contains("value=\"30\""));
		// no module given: nothing to move; the moving itself runs over every soft-delete model
		assertEquals("{\"isTransfer\":false}", page("admin", CONFIG, "method", "checkTransfer").body.trim());
		assertEquals("{\"state\":true}", page("admin", CONFIG, "method", "doTransfer").body.trim());
	}

	@Test
	public void log() throws Exception {
		String model = "com.selnotix.kmss.sys.rss.model.SysRssMain" + RUN;
		String one = log(model, "one" + RUN, 1), two = log(model, "two" + RUN, 2);
		// the list shows only the models of the softDelete extensions (none is among the joined parts)
		Response list = page("admin", LOG, "method", "list", "modelName", model);
		assertTrue(list.body, list.body.contains("id=\"empty\"") && !list.body.contains("one" + RUN));
		for (String id : new String[] { one, two }) {
			Response view = pageGet("admin", LOG, "method", "view", "fdId", id);
			assertTrue(view.body, view.body.contains("<span id=\"fdModelId\">" + id + "</span>"));
		}
		// the document of the hard delete (2) is gone, that of the soft delete (1) still exists
		assertEquals("{\"exist\":false,\"fdId\":\"x\"}", page("admin", LOG, "method", "checkRecordExist",
				"modelName", model, "modelId", two, "fdId", "x").body.trim());
		assertEquals("{\"exist\":true,\"fdId\":\"y\"}", page("admin", LOG, "method", "checkRecordExist",
				"modelName", model, "modelId", one, "fdId", "y").body.trim());
		// a model without data dictionary has no module name to offer
		assertTrue(page("admin", LOG, "method", "getModules").body.trim().startsWith("["));
		// an unknown record
		Response unknown = pageGet("admin", LOG, "method", "view", "fdId", "x" + RUN);
		assertTrue(unknown.body, unknown.body.contains("<h3>") && !unknown.body.contains("docSubject"));
	}

	/** A log entry of the given operation on a new document id; answers that id. */
	static String log(String model, String subject, int type) throws Exception {
		KmssServer.start();
		SysRecycleLog log = new SysRecycleLog();
		log.setDocSubject(subject);
		log.setFdModelName(model);
		log.setFdModelId(log.getFdId());
		log.setFdOptType(type);
		log.setFdOptDate(new Date());
		log.setFdOperator(UserUtil.getUser(((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getUserId()));
		((IBaseService) SpringBeanUtil.getBean("sysRecycleLogService")).add(log);
		return log.getFdId();
	}
}
