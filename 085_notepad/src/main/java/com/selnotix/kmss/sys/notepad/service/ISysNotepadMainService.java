/*
 * Declares the notepad service type, which adds no operations beyond the base service.
 */
package com.selnotix.kmss.sys.notepad.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysNotepadMainService extends IBaseService {
	
}
