/*
 * Import parser type whose parse result is a container.
 */
package com.selnotix.kmss.sys.xform.impt;

public interface ISysFormImportContainerParser extends
		ISysFormImportParser<ISysFormImportContainer> {

}
