/*
 * Holds what the detail table parser reads from a sheet: one list for the cells of its first row
 * and one for the cells of its second row.
 */
package com.selnotix.kmss.sys.xform.impt.service.controls;

import com.selnotix.kmss.sys.xform.impt.ISysFormImportControler;

import java.util.List;

public class SysFormImportDetailTableControler extends AbstractSysFormImportControler {

    /**
     * Controls parsed from row 0 of the detail sheet; this stays null unless a sheet with the
     * given name was found.
     */
    private List<SysFormImportLabelControler> header = null;

    /**
     * Controls parsed from row 1 of the detail sheet; like header, this stays null when no such
     * sheet exists.
     */
    private List<ISysFormImportControler> controls = null;

    public List<SysFormImportLabelControler> getHeader() {
        return header;
    }

    public void setHeader(List<SysFormImportLabelControler> header) {
        this.header = header;
    }

    public List<ISysFormImportControler> getControls() {
        return controls;
    }

    public void setControls(List<ISysFormImportControler> controls) {
        this.controls = controls;
    }
}
