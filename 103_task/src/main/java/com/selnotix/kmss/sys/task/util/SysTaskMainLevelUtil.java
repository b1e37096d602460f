/*
 * Returns the fdLevel entry of a fresh SysTaskMainLevel's data map, or "3" when StringUtil.isNull
 * holds for it.
 */
package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.sys.task.model.SysTaskMainLevel;
import com.selnotix.kmss.util.StringUtil;

public class SysTaskMainLevelUtil {

	public static String getfdLevel() throws Exception {
		SysTaskMainLevel sysTaskMainLevelg=new  SysTaskMainLevel();
		
		String fdLevel=sysTaskMainLevelg.getDataMap().get("fdLevel");
		if(StringUtil.isNull(fdLevel)){
			fdLevel="3";
		}

		return fdLevel;
	}

}
