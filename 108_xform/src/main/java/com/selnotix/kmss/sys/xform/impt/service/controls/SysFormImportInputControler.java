package com.selnotix.kmss.sys.xform.impt.service.controls;

/**
 * Marker type for an input cell; doParser fills in its id, name and type.
 */
public class SysFormImportInputControler extends AbstractSysFormImportControler {

}
