package com.selnotix.kmss.sys.xform.impt.service.controls;

/**
 * Marker type for a rich-text cell; doParser fills in its id, name and type.
 */
public class SysFormImportRtfControler extends AbstractSysFormImportControler {

}
