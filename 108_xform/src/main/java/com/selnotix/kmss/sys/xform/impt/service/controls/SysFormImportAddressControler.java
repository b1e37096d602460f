/*
 * Marker type for the address control that the address parser creates; its body adds nothing to
 * its base class.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

public class SysFormImportAddressControler extends AbstractSysFormImportControler {

}
