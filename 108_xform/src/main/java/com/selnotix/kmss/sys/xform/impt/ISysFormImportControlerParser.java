/*
 * Import parser type whose parse result is a single control.
 */
package com.selnotix.kmss.sys.xform.impt;

public interface ISysFormImportControlerParser extends
		ISysFormImportParser<ISysFormImportControler> {

}
