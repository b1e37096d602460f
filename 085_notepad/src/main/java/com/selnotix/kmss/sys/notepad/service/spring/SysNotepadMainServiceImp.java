/*
 * Provides the notepad service entirely through the inherited base implementation and declares no
 * members of its own.
 */
package com.selnotix.kmss.sys.notepad.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notepad.service.ISysNotepadMainService;

public class SysNotepadMainServiceImp extends BaseServiceImp implements
		ISysNotepadMainService {

	
}
