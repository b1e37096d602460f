/*
 * Service contract over IBaseService whose one added method takes and returns a raw List of
 * extension module entries.
 */
package com.selnotix.kmss.component.bklink.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ICompBklinkModuleService extends IBaseService {

	/**
	 * 更新指定的扩展模块中的属性信息
	 * @param extensionMapList
	 * @throws Exception
	 */
	List updateExtensionModuleInfo(List extensionMapList) throws Exception;
}
