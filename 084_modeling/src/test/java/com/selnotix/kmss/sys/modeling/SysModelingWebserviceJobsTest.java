package com.selnotix.kmss.sys.modeling;

import static org.junit.Assert.assertEquals;

import com.selnotix.kmss.sys.modeling.webservice.IModelingAppModelWSService;
import com.selnotix.kmss.sys.modeling.webservice.ModelingAppModelParameterAddForm;
import com.selnotix.kmss.sys.modeling.webservice.ModelingAppModelParameterForm;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;

import org.junit.Test;

/** The application model SOAP service of 084, called by a CXF client at the started program's address. */
public class SysModelingWebserviceJobsTest {

	/** A form without a flow, and an update without its creator, get the code's own answers; an address outside the caller's list is refused. */
	@Test
	public void appModelSoapService() throws Exception {
		String run = "ms" + System.nanoTime(), bean = "modelingAppModelWSService";
		IModelingAppModelWSService models = SysWebserviceJobsTest.client(IModelingAppModelWSService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		ModelingAppModelParameterAddForm add = new ModelingAppModelParameterAddForm();
		add.setDocCreator("{\"LoginName\":\"admin\"}");
		add.setFdModelId(SysModelingAuthJobsTest.form(run));
		add.setFdFlowId(run);
		assertEquals("error:model no process defined", models.addModel(add));
		ModelingAppModelParameterForm update = new ModelingAppModelParameterForm();
		update.setFdId(run);
		assertEquals("error:DocCreator is not exist", models.updateModel(update));
		SysWebserviceJobsTest.assertRefused(IModelingAppModelWSService.class, bean, p -> p.addModel(add));
	}
}
