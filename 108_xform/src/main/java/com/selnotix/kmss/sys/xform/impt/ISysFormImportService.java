/*
 * Turns an input stream into a list of import containers, using the doParser flag.
 */
package com.selnotix.kmss.sys.xform.impt;

import java.io.InputStream;
import java.util.List;

public interface ISysFormImportService {
	public List<ISysFormImportContainer> getImportInfo(InputStream is, boolean doParser)
			throws Exception;
}
