/*
 * Converts between the single string stored as a queue parameter and the operation parameters and
 * external-module parameters it carries. The conversion goes both ways: getParameter builds the
 * string and resolveParameter splits it back into a map.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

import java.util.Map;

public interface ProcessQueueParamResolver {
	/**
	 * 将操作参数和外部模块参数构造成队列参数.
	 */
	String getParameter(OperationParameters operationParam, ExternalModel externalModel);

	/**
	 * 根据队列参数解析出原始的操作参数和外部模块参数.
	 */
	Map<ParamKey, Object> resolveParameter(String parameter);

	/**
	 * Keys of the map returned by resolveParameter; getName returns each key's string name.
	 */
	enum ParamKey {
		OPERAIONPARAM("operationParam"),
		EXTERNALMODEL("externalModel");

		private final String name;

		private ParamKey(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}
}
