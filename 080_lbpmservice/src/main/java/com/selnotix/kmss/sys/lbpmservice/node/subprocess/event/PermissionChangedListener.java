/*
 * Propagates readers added to one process's main document to the documents of related processes.
 * On an ADD_READER right change it first walks the descendant processes that PermissionUtils marks
 * for right synchronization. It then walks the parents that
 * PermissionUtils.findNeedSynchronizeRightParent returns, loading each one's main model and adding
 * the same readers. Other event types and change types are ignored.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmext.mainmodel.LbpmMainModelRightChangeEvent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限更改监听<br>
 * 新增读者时，同步到需要同步权限的子流程和上级流程<br>
 */
public class PermissionChangedListener implements IEventListener {

	public void handleEvent(
			EventExecutionContext execution, String parameter)
			throws Exception {
		if (!(execution.getEvent() instanceof LbpmMainModelRightChangeEvent)) {
			return;
		}
		LbpmMainModelRightChangeEvent event = (LbpmMainModelRightChangeEvent) execution
				.getEvent();

		// Only ADD_READER triggers work; every other change type falls through to the default and
		// returns.
		switch (event.getRightChangeType()) {
		case ADD_READER:
			handleReader(execution, event);
			break;
		default:
			break;
		}

	}

	/**
	 * Works depth-first: a child is added, and then searched, only when isSynchronizeRight
	 * approves it against its parent's process definition, so a rejected child hides its whole
	 * subtree. The definition is loaded once per process that has children; leaves return before
	 * loading.
	 */
	private void getAllChildren(EventExecutionContext execution,
			LbpmProcess process, List<LbpmProcess> children) {
		if(process.getFdChildren().isEmpty()) {
			return;
		}
		ProcessDefinition pd=execution.getServiceManager().getProcessInfoLoader().loadProcessDefinition(process);
		
		for (LbpmProcess child : process.getFdChildren()) {
			if (PermissionUtils.isSynchronizeRight(pd,child)) {
				children.add(child);
				getAllChildren(execution,child,children);
			}
		}
	}

	private void getParents(EventExecutionContext execution,
			LbpmProcess process, List<LbpmProcess> parents) {

		PermissionUtils.findNeedSynchronizeRightParent(execution, process, parents);
	}

	private IBaseModel getBaseModel(EventExecutionContext execution,
			LbpmProcess process) {
		return execution.getServiceManager().getMainModelPerstenceService()
				.findByPrimaryKey(process.getFdModelId(),
						process.getFdModelName(), false);
	}

	private void saveMainModel(EventExecutionContext execution,
			IBaseModel baseAuthModel) {
		execution.getAccessManager().update(baseAuthModel);

	}

	private void handleReader(EventExecutionContext execution,
			LbpmMainModelRightChangeEvent event) throws Exception {
		List<LbpmProcess> children = new ArrayList<LbpmProcess>();
		LbpmProcess process = execution.getProcessInstance();

		getAllChildren(execution, process, children);
		for (LbpmProcess child : children) {
			// 更新所有子权限
			List<SysOrgElement> readers = event.getElement();
			IBaseModel baseAuthModel = getBaseModel(execution, child);
				// The document is updated only when addReaders returns true; otherwise it is left
				// unsaved.
				if (PermissionUtils.addReaders(baseAuthModel, readers)) {
					saveMainModel(execution, baseAuthModel);
				}

		}

		// Parents are handled after all descendants, with the same readers list taken from the
		// event.
		List<LbpmProcess> parents = new ArrayList<LbpmProcess>();
		getParents(execution, process, parents);
		for (LbpmProcess parent : parents) {
			List<SysOrgElement> readers = event.getElement();
			IBaseModel baseAuthModel = getBaseModel(execution, parent);
				if (PermissionUtils.addReaders(baseAuthModel, readers)) {
					saveMainModel(execution, baseAuthModel);
				}
		}

	}

}
