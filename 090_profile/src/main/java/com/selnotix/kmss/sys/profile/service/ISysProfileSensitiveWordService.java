/*
 * Base service for the sensitive-word store; findOne returns its SysProfileSensitiveWord object.
 */
package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.profile.model.SysProfileSensitiveWord;

public interface ISysProfileSensitiveWordService extends IBaseService {
	/**
	 * 获取敏感词库对象
	 * @return 敏感词库对象
	 * @throws Exception
	 */
	public SysProfileSensitiveWord findOne() throws Exception;
}
