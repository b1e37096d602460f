/*
 * Empty base class that container parsers extend so that they implement the container-parser
 * interface.
 */
package com.selnotix.kmss.sys.xform.impt.service.parsers;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportContainerParser;

public abstract class AbstractSysFormImportContainerParser
		implements
			ISysFormImportContainerParser {

}
