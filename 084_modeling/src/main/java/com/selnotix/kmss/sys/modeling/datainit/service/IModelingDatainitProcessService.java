/*
 * Declares one entry point that runs the import conversion over the given process runtime.
 */
package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;

public interface IModelingDatainitProcessService {

	/**
	 * 执行转换操作
	 */
	void importDatas(ProcessRuntime processRuntime) throws Exception;
}
