/*
 * Static formula functions that count the sub-processes of the recover context currently running
 * in RecoverSubProcessNodeBehaviour. Each returns 0 when no such context exists. The three status
 * counts classify each sub model by the first character of its document status, while the total
 * count uses the context's sub-process list instead.
 */
package com.selnotix.kmss.sys.lbpmservice.formula;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.RecoverSubProcessNodeBehaviour;

import java.util.List;

/**
 * 子流程节点自定义表单公式
 */
public class LbpmSubProcessFunction {
	/**
	 * 获取子流程通过的数量
	 */
	public static Integer getSubprocessPassedCount() throws Exception {
		RecoverSubProcessNodeBehaviour.RecoverContext context = RecoverSubProcessNodeBehaviour.getRunningRecoverContext();
		if (context == null) {
			return 0;
		}
		int counter = 0;
		for (IDocStatusModel model : context.getSubModels()) {
			// Characters are compared by code. Statuses "30", "00" and "20" give passed 1,
			// abandoned 1 and ended 2, and a first character of '1' or '2' counts as neither. Each
			// status must be non-empty, because charAt(0) is read.
			if (model.getDocStatus().charAt(0) >= '3') {// 按文档状态首位判断
				counter++;
			}
		}
		return Integer.valueOf(counter);
	}

	/**
	 * 获取子流程废弃的数量
	 */
	public static Integer getSubprocessAbandonedCount() throws Exception {
		RecoverSubProcessNodeBehaviour.RecoverContext context = RecoverSubProcessNodeBehaviour.getRunningRecoverContext();
		if (context == null) {
			return 0;
		}
		int counter = 0;
		for (IDocStatusModel model : context.getSubModels()) {
			if (model.getDocStatus().charAt(0) <= '0') {// 按文档状态首位判断
				counter++;
			}
		}
		return Integer.valueOf(counter);
	}

	/**
	 * 获取子流程结束的数量
	 */
	public static Integer getSubprocessEndCount() throws Exception {
		RecoverSubProcessNodeBehaviour.RecoverContext context = RecoverSubProcessNodeBehaviour.getRunningRecoverContext();
		if (context == null) {
			return 0;
		}
		int counter = 0;
		for (IDocStatusModel model : context.getSubModels()) {
			char statChar = model.getDocStatus().charAt(0);// 按文档状态首位判断
			// Ended is the union of the passed and abandoned tests.
			if (statChar >= '3' || statChar <= '0') {
				counter++;
			}
		}
		return Integer.valueOf(counter);
	}

	/**
	 * 获取子流程总数量
	 */
	public static Integer getSubprocessCount() throws Exception {
		RecoverSubProcessNodeBehaviour.RecoverContext context = RecoverSubProcessNodeBehaviour.getRunningRecoverContext();
		if (context == null) {
			return 0;
		}
		List<LbpmProcess> items = context.getSubs();
		// A null list counts as 0.
		return items == null ? 0 : items.size();
	}
}
