/*
 * Builds a compression task from its configured task information.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;

public interface CompressTaskCreator {
	
	CompressTask create(CompressTaskInfo info);

}
