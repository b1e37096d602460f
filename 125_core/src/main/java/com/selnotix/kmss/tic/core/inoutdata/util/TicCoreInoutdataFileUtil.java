package com.selnotix.kmss.tic.core.inoutdata.util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * File helpers for data import and export.
 */
public class TicCoreInoutdataFileUtil {

	/**
	 * Deletes the file or the directory with everything in it; a missing file is ignored.
	 */
	public static void deleteDir(File dir) {
		FileUtils.deleteQuietly(dir);
	}
}
