package com.selnotix.kmss.sys.attachment.jg;

import java.io.File;

/**
 * Hand signatures written with the JG iWebRevision control. The control keeps each signature
 * as the file "&lt;recordId&gt;_&lt;userName&gt;.sig" in the JG file folders (JGFilePathUtil, partition
 * "webRevision").
 */
public class JGWebRevision {

	public static final String PATH_FIX = "webRevision";

	public File getSignatureFile(String recordId, String userName) {
		return JGFilePathUtil.getFile(recordId, PATH_FIX, recordId + "_" + userName + ".sig");
	}

	/** Whether the user has signed the record. */
	public boolean webRevisionIsExits(String recordId, String userName) {
		return getSignatureFile(recordId, userName).isFile();
	}
}
