/*
 * One container in a row, holding its list of parts and a relative proportion.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

import java.util.List;

public class FdContainers {
    private List<FdParts> fdParts;
    private Integer fdProportion;

    public List<FdParts> getFdParts() {
        return fdParts;
    }

    public void setFdParts(List<FdParts> fdParts) {
        this.fdParts = fdParts;
    }

    public Integer getFdProportion() {
        // Unset reads as 1, so callers never get null; the field itself stays null, and 0 passes
        // through unchanged.
        if(fdProportion == null){
            return 1;
        }
        return fdProportion;
    }

    public void setFdProportion(Integer fdProportion) {
        this.fdProportion = fdProportion;
    }

}
