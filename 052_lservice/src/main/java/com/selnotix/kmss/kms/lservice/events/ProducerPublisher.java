/*
 * Fans a source model's change out to producer records. Each method looks up the producer rows of
 * the given class that point at the model, then publishes one event per row through the inherited
 * per-producer publish methods. A null class does nothing, and an empty lookup publishes nothing.
 * Only updateProcess and done use the wider train lookup.
 */
package com.selnotix.kmss.kms.lservice.events;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.lservice.model.IProducer;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * 从生产者方触发的动作(published)
 * 
 * 
 */
public class ProducerPublisher extends AbstractPublisher {

	@Override
	public void publishUpdateProcess(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception {

		if (clazz == null) {
			return;
		}
		List<IProducer> models = null;
		// Class names containing "train" after their first character use findTrainProducers. It
		// also matches rows whose fdMainCateId contains the fdProducerCate value in others and
		// whose fdMainType is "1"; for example, cate "c1" gives the pattern "%c1%". Other classes
		// match on fdMainId only.
		if (StringUtil.isNotNull(clazz.getName())
				&& clazz.getName().indexOf("train") > 0) {
			models = findTrainProducers(clazz.getName(), model, others);
		} else {
			models = findProducers(clazz.getName(), model);
		}

		// Each row becomes its own event, so listeners see the producer and customer fields per
		// row.
		for (IProducer m : models) {
			publishUpdateProcessEvent(m, others);
		}
	}

	@Override
	public void publishDone(Class<? extends IProducer> clazz, IBaseModel model,
			JSONObject others) throws Exception {

		if (clazz == null) {
			return;
		}
		List<IProducer> models = null;
		if (StringUtil.isNotNull(clazz.getName())
				&& clazz.getName().indexOf("train") > 0) {
			models = findTrainProducers(clazz.getName(), model, others);
		} else {
			models = findProducers(clazz.getName(), model);
		}

		for (IProducer m : models) {
			publishDoneEvent(m, others);
		}
	}

	@Override
	public void publishDoing(Class<? extends IProducer> clazz, IBaseModel model,
			JSONObject others) throws Exception {
		if (clazz == null) {
			return;
		}
		List<IProducer> models = findProducers(clazz.getName(), model);
		for (IProducer m : models) {
			publishDoingEvent(m, others);
		}
	}

	@Override
	public void publishTodo(Class<? extends IProducer> clazz, IBaseModel model,
			JSONObject others) throws Exception {
		if (clazz == null) {
			return;
		}
		List<IProducer> models = findProducers(clazz.getName(), model);
		for (IProducer m : models) {
			publishTodoEvent(m, others);
		}
	}

	@Override
	public void publishAlmostDone(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception {

		if (clazz == null) {
			return;
		}
		List<IProducer> models = findProducers(clazz.getName(), model);
		for (IProducer m : models) {
			publishAlmostDoneEvent(m, others);
		}
	}

	@Override
	public void publishNewEdition(Class<? extends IProducer> clazz,
			IBaseModel model, JSONObject others) throws Exception {
		if (clazz == null) {
			return;
		}
		List<IProducer> models = findProducers(clazz.getName(), model);
		for (IProducer m : models) {
			publishNewEditionEvent(m, others);
		}
	}

	@Override
	public void publishPass(Class<? extends IProducer> clazz, IBaseModel model,
			JSONObject others) throws Exception {
		if (clazz == null) {
			return;
		}
		List<IProducer> models = findProducers(clazz.getName(), model);
		for (IProducer m : models) {
			// Resolves to the two-argument IProducer overload inherited from AbstractPublisher,
			// which publishes a PassEvent, not back to this method.
			publishPass(m, others);
		}
	}
}
