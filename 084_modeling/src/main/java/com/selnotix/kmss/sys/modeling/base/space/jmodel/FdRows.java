/*
 * One layout row holding its list of containers, stored and returned as given, null until set.
 */
package com.selnotix.kmss.sys.modeling.base.space.jmodel;

import java.util.List;

public class FdRows {
    private List<FdContainers> fdContainers;

    public List<FdContainers> getFdContainers() {
        return fdContainers;
    }

    public void setFdContainers(List<FdContainers> fdContainers) {
        this.fdContainers = fdContainers;
    }

}
