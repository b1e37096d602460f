/*
 * Interface for main-form import parse contexts; it declares no methods.
 */
package com.selnotix.kmss.sys.xform.impt;

public interface ISysFormMainImportParseContext {

}
