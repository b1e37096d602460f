package com.selnotix.kmss.sys.ui.service;

import java.util.Map;

/**
 * A module's merging of page scripts: execute writes each merged (and compressed) script under
 * the module's path in the web content; the file list mapping names the scripts of each merged
 * file.
 */
public interface ISysUiCompressExecutor {

	/** writes the merged scripts */
	public void execute();

	/** the module's path in the web content, e.g. "/km/imissive/" */
	public String getRelatePath();

	/** the merged file names, each with the scripts it holds */
	public Map<String, Object> getFileListMapping();

	public boolean disabled();

	public boolean enabled();

	public boolean isEnabled();
}
