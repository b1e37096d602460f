/*
 * Groups extended properties under one entity name, together with a name-to-label map and a DAO
 * event bean name. The three typed add methods all pass through to the inherited addProperty, so
 * each kind of extended property ends up in the same property list.
 */
package com.selnotix.kmss.sys.metadata.dict;

import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扩展属性组
 */
public class SysDictExtendModel extends SysDictModel {

    /**
     * 所有属性名的Map
     */
    private Map<String, String> nameLabelMap = new ConcurrentHashMap<String, String>();

    public Map<String, String> getNameLabelMap() {
        return nameLabelMap;
    }

    public void setNameLabelMap(Map<String, String> nameLabelMap) {
        // Copies entries into the existing concurrent map instead of swapping the reference, so
        // holders of the map see the change. A null argument, key or value throws
        // NullPointerException after the map is already cleared.
        this.nameLabelMap.clear();
        this.nameLabelMap.putAll(nameLabelMap);
    }

    /**
     * 表名
     */
    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private String extendDaoEventBean;

    public String getExtendDaoEventBean() {
        return extendDaoEventBean;
    }

    public void setExtendDaoEventBean(String extendDaoEventBean) {
        this.extendDaoEventBean = extendDaoEventBean;
    }

    public void addExtendSimpleProperty(SysDictExtendSimpleProperty prop) {
        addProperty(prop);
    }


    public void addExtendElementProperty(SysDictExtendElementProperty prop) {
        addProperty(prop);
    }

    public void addExtendSubTableProperty(SysDictExtendSubTableProperty prop) {
        addProperty(prop);
    }
}
