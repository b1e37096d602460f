/*
 * Publisher whose pass action sends one PassEvent with the given model itself as the source; its
 * other actions keep the inherited behavior.
 */
package com.selnotix.kmss.kms.lservice.events;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.lservice.constant.IServiceConst;
import com.selnotix.kmss.kms.lservice.model.IProducer;

import net.sf.json.JSONObject;

/**
 * 源头触发(published)
 * 
 * 
 */

public class SourcePublisher extends AbstractPublisher implements IServiceConst {

	@Override
	public void publishPass(Class<? extends IProducer> clazz, IBaseModel model,
			JSONObject others) throws Exception {

		// The producer fields are filled only if the model is also an IProducer.
		PassEvent event = new PassEvent(model, others);
		applicationContext.publishEvent(event);

	}
}
