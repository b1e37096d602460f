/*
 * Carries one database column definition of a form for conversion to the SysFormDbColumn model. It
 * records which physical table and column the definition maps to, its data type, length and scale,
 * and text flags such as primary key, enabled, editable and user column. Every field is a String
 * except fdScale, an Integer. SysFormDbTableForm holds a list of these forms. Conversion uses the
 * inherited property map with nothing added.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form表单定义：数据库列
 */
public class SysFormDbColumnForm extends ExtendForm {

    /**
     * 是否为表单控件级column: 1 表单，0 控件
     */
    private String fdIsForm;

    public String getFdIsForm() {
        return fdIsForm;
    }

    public void setFdIsForm(String fdIsForm) {
        this.fdIsForm = fdIsForm;
    }

    /**
     * 模型名称，例：表单实例名称，“|”字符分隔控件ID
     */
    private String fdModelName;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }
    /**
     * 模型名称，例：控件标题
     */
    private String fdModelText;

    public String getFdModelText() {
        return fdModelText;
    }

    public void setFdModelText(String fdModelText) {
        this.fdModelText = fdModelText;
    }

    /**
     * 类型: 1 本身列，2 字典表列
     */
    private String fdType;

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    /**
     * 数据类型，用于生成建表语句
     */
    private String fdDataType;

    public String getFdDataType() {
        return fdDataType;
    }

    public void setFdDataType(String fdDataType) {
        this.fdDataType = fdDataType;
    }

    /**
     * 名称，如果为字典表列，则名称为字典表列名+”.“+model列名
     */
    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * 物理表名
     */
    private String fdTableName;

    public String getFdTableName() {
        return fdTableName;
    }

    public void setFdTableName(String fdTableName) {
        this.fdTableName = fdTableName;
    }

    /**
     * 物理字段名
     */
    private String fdColumn;

    public String getFdColumn() {
        return fdColumn;
    }

    public void setFdColumn(String fdColumn) {
        this.fdColumn = fdColumn;
    }

    /**
     * 长度标记：N 多行文本，DETAIL 明细表
     */
    private String fdLength;

    public String getFdLength() {
        return fdLength;
    }

    public void setFdLength(String fdLength) {
        this.fdLength = fdLength;
    }


    /**
     * 精度
     */
    private Integer fdScale;

    /**
     * Nullable Integer, so null stands for a scale that was never set, which is different from a
     * scale of 0.
     */
    public Integer getFdScale() {
        return fdScale;
    }

    public void setFdScale(Integer fdScale) {
        this.fdScale = fdScale;
    }

    /**
     * 字典表列长度，仅当为字典表列时才有
     */
    private String dictLength;

    public String getDictLength() {
        return dictLength;
    }

    public void setDictLength(String dictLength) {
        this.dictLength = dictLength;
    }

    /**
     * 是否为主键： true，false
     */
    private String fdIsPk;

    public String getFdIsPk() {
        return fdIsPk;
    }

    public void setFdIsPk(String fdIsPk) {
        this.fdIsPk = fdIsPk;
    }

    /**
     * 表的关系，由生成建表语句时赋值
     */
    private String fdRelation;

    public String getFdRelation() {
        return fdRelation;
    }

    public void setFdRelation(String fdRelation) {
        this.fdRelation = fdRelation;
    }

    /**
     * 明细表的主表的column名，仅当为明细表数据库列时才有，格式：字段名+“(”+id+“)”
     */
    private String fdMainColumn;

    public String getFdMainColumn() {
        return fdMainColumn;
    }

    public void setFdMainColumn(String fdMainColumn) {
        this.fdMainColumn = fdMainColumn;
    }

    /**
     * 明细表的主表的column名
     */
    private String fdElementColumn;

    public String getFdElementColumn() {
        return fdElementColumn;
    }

    public void setFdElementColumn(String fdElementColumn) {
        this.fdElementColumn = fdElementColumn;
    }

    /**
     * 是否起用
     */
    private String fdIsEnable;

    public String getFdIsEnable() {
        return fdIsEnable;
    }

    public void setFdIsEnable(String fdIsEnable) {
        this.fdIsEnable = fdIsEnable;
    }

    /**
     * 排序号
     */
    private String fdOrder;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    /**
     * allowedit
     */
    private String fdAllowEdit = "false";

    /**
     * Text flag that starts as "false", as does fdUserColumn below. reset does not touch either
     * one.
     */
    public String getFdAllowEdit() {
        return fdAllowEdit;
    }

    public void setFdAllowEdit(String fdAllowEdit) {
        this.fdAllowEdit = fdAllowEdit;
    }

    /**
     * userColumn
     */
    private String fdUserColumn = "false";

    public String getFdUserColumn() {
        return fdUserColumn;
    }

    public void setFdUserColumn(String fdUserColumn) {
        this.fdUserColumn = fdUserColumn;
    }
    /**
     * 错误信息
     */
    private String fdErrMsgKey = "";

    public String getFdErrMsgKey() {
        return this.fdErrMsgKey;
    }

    public void setFdErrMsgKey(String fdErrMsgKey) {
        this.fdErrMsgKey = fdErrMsgKey;
    }

    /**
     * 数据类别
     */
    private String fdPropertyDataType;

    public String getFdPropertyDataType() {
        return fdPropertyDataType;
    }

    public void setFdPropertyDataType(String fdPropertyDataType) {
        this.fdPropertyDataType = fdPropertyDataType;
    }

    /**
     * java数据类型 基础类型|实体类型|枚举类型|formListType
     */
    private String fdPropertyJavaType;
    public String getFdPropertyJavaType() {
        return this.fdPropertyJavaType;
    }
    public void setFdPropertyJavaType(String fdPropertyJavaType) {
        this.fdPropertyJavaType = fdPropertyJavaType;
    }

    /**
     * Sets the core column description to null before the form is filled again, then calls the
     * base reset. fdScale, fdElementColumn, fdOrder, fdAllowEdit, fdUserColumn, fdErrMsgKey,
     * fdPropertyDataType and fdPropertyJavaType are not listed, so they keep their current values
     * across a reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdIsForm = null;
        fdModelName = null;
        fdModelText = null;
        fdMainColumn = null;
        fdDataType = null;
        fdName = null;
        fdTableName = null;
        fdColumn = null;
        fdIsPk = null;
        fdRelation = null;
        fdLength = null;
        fdType = null;
        fdIsEnable = null;
        dictLength = null;
        super.reset(mapping, request);
    }

    /**
     * Cache shared by every instance of this class. It stays null until the first call to
     * getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // On the first call it copies the parent's entries and adds none of its own, so column
        // fields convert by the inherited rules alone. Entries the parent gains after that copy do
        // not appear here.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }

    /**
     * Tells conversion which model class a column form maps to.
     */
    public Class<SysFormDbColumn> getModelClass() {
        return SysFormDbColumn.class;
    }

}
