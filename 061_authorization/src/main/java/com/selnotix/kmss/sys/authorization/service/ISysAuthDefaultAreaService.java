/*
 * Declares lookup of a default-area record by a flag string, on top of the base service.
 */
package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;

/**
 * 缺省域
 * 
 *
 */
public interface ISysAuthDefaultAreaService extends IBaseService {

	public SysAuthDefaultArea findValue(String authReaderNoteFlag) throws Exception;
}
