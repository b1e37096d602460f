package com.selnotix.kmss.sys.introduce;

import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.introduce.forms.SysIntroduceMainForm;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceGoal;
import com.selnotix.kmss.sys.introduce.model.SysIntroduceMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Introductions of a document: whether the user introduced it to a person already (the data bean
 * the introduce pages of the documents ask through the data path).
 */
public class SysIntroduceJobsTest {

	static final String MODEL = "com.selnotix.kmss.km.doc.model.KmDocKnowledge";

	@Test
	public void knowsWhomADocumentWasIntroducedTo() throws Exception {
		KmssServer.start();
		String n = "" + System.nanoTime();
		SysOrgPerson p2 = new SysOrgPerson(), p3 = new SysOrgPerson();
		for (SysOrgPerson p : Arrays.asList(p2, p3)) {
			p.setFdName(p == p2 ? "p" + n : "q" + n);
			p.setFdLoginName(p.getFdName());
			((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(p);
		}
		String doc = "d" + n;
		IBaseService intros = (IBaseService) SpringBeanUtil.getBean("sysIntroduceMainService");
		SysIntroduceMain intro = new SysIntroduceMain();
		intro.setFdModelName(MODEL);
		intro.setFdModelId(doc);
		intro.setFdIntroduceToPerson(true);
		SysIntroduceGoal goal = new SysIntroduceGoal();
		goal.setSysIntroduceMain(intro);
		goal.setSysOrgElement(p2);
		intro.setHbmIntroduceGoalList(new ArrayList<SysIntroduceGoal>(Arrays.asList(goal)));
		intros.add(intro);
		// introduced by the administrator
		intro.setFdIntroducer(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin"));
		intros.update(intro);

		assertEquals("[{\"key0\":true}]", check(p2.getFdId() + ";" + p3.getFdId(), doc));
		assertEquals("[{\"key0\":false}]", check(p3.getFdId(), doc));
		assertEquals("[{\"key0\":false}]", check("", doc));
		assertEquals("[{\"key0\":false}]", check(p2.getFdId(), "e" + n));
	}

	/** The form of a new introduction: without a category model, or with a name that is no model, it has no category setting. */
	@Test
	public void newFormWithoutACategoryModel() throws Exception {
		KmssServer.start();
		IBaseService intros = (IBaseService) SpringBeanUtil.getBean("sysIntroduceMainService");
		assertTrue(intros.initFormSetting(null, new RequestContext()) instanceof SysIntroduceMainForm);
		RequestContext notAModel = new RequestContext();
		notAModel.setParameter("fdCateModelName", "java.lang.StringBuilder");
		assertTrue(intros.initFormSetting(null, notAModel) instanceof SysIntroduceMainForm);
	}

	/** the data of the data bean: whether the administrator introduced the document to one of the ids */
	static String check(String ids, String doc) throws Exception {
		String body = pageGet("admin", "/data/sys-common/datajson", "s_bean", "sysIntroduceGoalCheckService",
				"fdIntroduce", ids, "fdModelId", doc, "fdModelName", MODEL).body;
		return com.alibaba.fastjson.JSON.parseObject(body).getJSONArray("data").toJSONString();
	}
}
