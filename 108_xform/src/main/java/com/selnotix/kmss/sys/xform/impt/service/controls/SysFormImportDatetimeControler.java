/*
 * Marker type for the datetime control that the datetime parser creates; its body adds nothing to
 * its base class.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

public class SysFormImportDatetimeControler extends AbstractSysFormImportControler {

}
