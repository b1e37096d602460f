/*
 * Adapts a data-dictionary property to the ISearchCondition contract so it can be offered as a
 * relation search condition. Most getters pass straight through to the wrapped property. The type
 * category is derived once and cached in a field. Several getters answer only for particular
 * property subclasses and return null, false or an empty string for the rest.
 */
package com.selnotix.kmss.sys.relation.web;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.plugins.interfaces.ISearchCondition;
import com.selnotix.kmss.sys.config.dict.SysDataDictUtil;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

public class RelationCondition implements ISearchCondition, Serializable {

    private static final long serialVersionUID = -8435041081023195194L;

    public RelationCondition(SysDictCommonProperty property) {
        this.property = property;
    }

    public String getConditionClassName() {
        // Simple class name of the property. For example, "a.b.SysDictSimpleProperty" gives
        // "SysDictSimpleProperty"; a name without a dot gives lastIndexOf -1 plus 1, which is 0,
        // so the whole name is returned.
        return property.getClass().getName().substring(property.getClass().getName().lastIndexOf(".")+1);
    }

    /**
     * 条件的类型（number/string/date/enum/foreign）
     */
    private String type;

    /**
     * Computed on first call; getTypeString never returns null, so the cached value is reused
     * afterwards.
     */
    public String getType() {
        if (type == null) {
            type = getTypeString();
        }
        return type;
    }

    private SysDictCommonProperty property = null;

    /**
     * An enum setting wins over the declared type, so an Integer property with an enumType is
     * "enum". Matching is case-sensitive, and any type name not listed, such as a model class
     * name, becomes "foreign".
     */
    private String getTypeString() {
        if (!StringUtil.isNull(property.getEnumType())) {
            return "enum";
        }

        String type = property.getType();
        if (type.equals("String") || type.equals("RTF")) {
            return "string";
        } else if (type.equals("Integer") || type.equals("Long")
                || type.equals("Double")) {
            return "number";
        } else if (type.equals("Date") || type.equals("Time")
                || type.equals("DateTime")) {
            return "date";
        } else {
            return "foreign";
        }
    }

    public String getMessageKey() {
        return property.getMessageKey();
    }

    public String getName() {
        return property.getName();
    }

    public String getDialogJS(RequestContext requestContext,
                              String idField, String nameField) {
        return SysDataDictUtil.getDialogJs(property, requestContext, idField,
                nameField, true);
    }

    /**
     * Only model and complex properties can report a tree; every other property kind gives false.
     */
    public boolean isTreeModel() {
        if (property instanceof SysDictModelProperty) {
            return ((SysDictModelProperty) property).isTreeModel();
        }
        if (property instanceof SysDictComplexProperty) {
            return ((SysDictComplexProperty) property).isTreeModel();
        }
        return false;
    }

    @Override
    public SysDictCommonProperty getProperty() {
        return property;
    }

    /**
     * Only simple properties carry a default value; other kinds give null.
     */
    public String getDefaultValue() {
        if (!(property instanceof SysDictSimpleProperty)) {
            return null;
        }
        return ((SysDictSimpleProperty) property).getDefaultValue();
    }

    public String getEnumsType() {
        return property.getEnumType();
    }

    /**
     * Only extend properties carry a label; other kinds give an empty string rather than null.
     */
    public String getLabel() {
        if (property instanceof SysDictExtendProperty) {
            return ((SysDictExtendProperty) property).getLabel();
        }
        return "";
    }

    /**
     * True when the property's dialogJS is non-empty by StringUtil's test.
     */
    public boolean isHasDialogJS(){
        return StringUtil.isNotNull(property.getDialogJS());
    }
}
