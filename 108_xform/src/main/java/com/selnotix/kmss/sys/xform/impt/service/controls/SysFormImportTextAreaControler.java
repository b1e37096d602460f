/*
 * Marker type for a text area control; its body adds nothing to its base class.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

public class SysFormImportTextAreaControler extends AbstractSysFormImportControler {
}
