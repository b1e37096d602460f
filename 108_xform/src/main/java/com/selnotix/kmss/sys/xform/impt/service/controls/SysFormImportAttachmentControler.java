/*
 * Marker type for the attachment control that the attachment parser creates; its body adds nothing
 * to its base class.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

public class SysFormImportAttachmentControler extends AbstractSysFormImportControler {

}
