/*
 * Holds an area's hierarchy id together with a set of organization hierarchy ids, and derives the
 * area's own id from the hierarchy string.
 */
package com.selnotix.kmss.sys.authorization.model;

import java.util.Set;

import org.springframework.util.StringUtils;

/**
 * 作用域信息-包含路径
 */
public class SysAuthAreaInfo {

    private String areaHierarchyId;
    private Set<String> orgHierarchyIds;

    public String getAreaHierarchyId() {
        return areaHierarchyId;
    }

    public void setAreaHierarchyId(String areaHierarchyId) {
        this.areaHierarchyId = areaHierarchyId;
    }

    public Set<String> getOrgHierarchyIds() {
        return orgHierarchyIds;
    }

    public void setOrgHierarchyIds(Set<String> orgHierarchyIds) {
        this.orgHierarchyIds = orgHierarchyIds;
    }

    /**
     * Splits on the letter x and takes the last segment. Java's split drops trailing empty
     * strings, so "xa1xb2x" gives "b2". The method returns null when the hierarchy id is null,
     * empty or only whitespace.
     */
    public String getAreaId() {
        String areaId = null;
        if (StringUtils.hasText(areaHierarchyId)) {
            String[] arr = areaHierarchyId.split("x");
            areaId = arr[arr.length - 1];
        }
        return areaId;
    }
}
