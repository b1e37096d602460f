/*
 * Keeps a supervision item's dynamic record in step with reader changes from the workflow engine.
 * Only a LbpmMainModelRightChangeEvent of type ADD_READER reaches handleDynamic; every other event
 * or change type returns with no effect. handleDynamic finds the dynamic record by the main
 * model's id and class name, merges the model's other readers into that record's all-readers list
 * and saves it through the injected service, which must be set before any event arrives.
 */
package com.selnotix.kmss.km.supervise.listener;

import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpmext.mainmodel.LbpmMainModelRightChangeEvent;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;

import java.util.List;

/**
 * 督办发生变化时的监听事件处理类
 */
public class SuperviseChangedListener implements IEventListener {

	private IKmSuperviseDynamicService kmSuperviseDynamicService;

	public void setKmSuperviseDynamicService(
			IKmSuperviseDynamicService kmSuperviseDynamicService) {
		this.kmSuperviseDynamicService = kmSuperviseDynamicService;
	}

	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		if(!(execution.getEvent() instanceof LbpmMainModelRightChangeEvent))
			return;
		LbpmMainModelRightChangeEvent event = (LbpmMainModelRightChangeEvent)execution.getEvent();
		switch (event.getRightChangeType()) {
		case ADD_READER:
			handleDynamic(execution, event);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理督办动态信息
	 * @param execution 流程执行上下文
	 * @throws Exception
	 */
	private void handleDynamic(EventExecutionContext execution, LbpmMainModelRightChangeEvent event) throws Exception{
		ExtendAuthModel mainModel = (ExtendAuthModel)execution.getMainModel();
		String fdModelId = mainModel.getFdId();
		String fdModelName = ModelUtil.getModelClassName(mainModel);
		KmSuperviseDynamic dynamic = kmSuperviseDynamicService.findByModelIdAndModelName(fdModelId, fdModelName);
		List authOtherReaders = mainModel.getAuthOtherReaders();
		List allReaders = dynamic.getAuthAllReaders();
		// allReaders is stored back after this call, so the saved list is whatever concatTwoList
		// leaves in it; dynamic is used without a null check, so a record must exist for this id
		// and class name.
		ArrayUtil.concatTwoList(authOtherReaders, allReaders);
		dynamic.setAuthAllReaders(allReaders);
		kmSuperviseDynamicService.update(dynamic);
	}
}
