/*
 * Marker type for the audit-show control that the audit-show parser creates; its body adds nothing
 * to its base class.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

public class SysFormImportAuditShowControler extends AbstractSysFormImportControler {

}
