/*
 * Model with one property per basic column type, from strings and several number widths to dates
 * and a long text. Each property is a plain field with a getter and setter, except fdClob, whose
 * accessors go through readLazyField and writeLazyField.
 */
package com.selnotix.kmss.sys.config.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Extends BaseModel and implements InterceptFieldEnabled; getFormClass returns null, so no form
 * class is declared.
 */
public class SysTmpl extends BaseModel implements InterceptFieldEnabled {

    /** 字符串 */
    private String fdString;

    /** 整数 */
    private Integer fdInteger;

    /** 更大范围的整数 */
    private Long fdLong;

    /** 更小范围的整数 */
    private Short fdShort;

    /** 双精度的浮点数 */
    private Double fdDouble;

    /** 浮点数 */
    private Float fdFloat;

    /** 是否 */
    private Boolean fdBoolean;

    /** 字节 */
    private Byte fdByte[];

    /** 日期 "2014-07-01" */
    private Date fdDate;

    /** 日期时间 "2014-07-01 10:00:00" */
    private Timestamp fdTimestamp;

    /** 超长文本 */
    private String fdClob;

    /**
     * @return Returns the fdString.
     */
    public String getFdString() {
        return fdString;
    }

    /**
     * @param fdString The fdString to set.
     */
    public void setFdString(String fdString) {
        this.fdString = fdString;
    }

    /**
     * @return Returns the integer.
     */
    public Integer getFdInteger() {
        return fdInteger;
    }

    /**
     * @param fdInteger The integer to set.
     */
    public void setFdInteger(Integer fdInteger) {
        this.fdInteger = fdInteger;
    }

    public Long getFdLong() {
        return fdLong;
    }

    public void setFdLong(Long fdLong) {
        this.fdLong = fdLong;
    }

    public Short getFdShort() {
        return fdShort;
    }

    public void setFdShort(Short fdShort) {
        this.fdShort = fdShort;
    }

    public Double getFdDouble() {
        return fdDouble;
    }

    public void setFdDouble(Double fdDouble) {
        this.fdDouble = fdDouble;
    }

    public Float getFdFloat() {
        return fdFloat;
    }

    public void setFdFloat(Float fdFloat) {
        this.fdFloat = fdFloat;
    }

    public Boolean getFdBoolean() {
        return fdBoolean;
    }

    public void setFdBoolean(Boolean fdBoolean) {
        this.fdBoolean = fdBoolean;
    }

    /**
     * An array of boxed Byte rather than primitive byte, so elements may be null and callers that
     * need byte[] must convert.
     */
    public Byte[] getFdByte() {
        return fdByte;
    }

    public void setFdByte(Byte[] fdByte) {
        this.fdByte = fdByte;
    }

    /**
     * fdDate is a java.util.Date, while fdTimestamp is a java.sql.Timestamp.
     */
    public Date getFdDate() {
        return fdDate;
    }

    public void setFdDate(Date fdDate) {
        this.fdDate = fdDate;
    }

    public Timestamp getFdTimestamp() {
        return fdTimestamp;
    }

    public void setFdTimestamp(Timestamp fdTimestamp) {
        this.fdTimestamp = fdTimestamp;
    }

    public String getFdClob() {
        // Returns whatever readLazyField yields for the name "fdClob" and the current field value,
        // cast to String, rather than reading the field directly.
        return (String) readLazyField("fdClob", this.fdClob);
    }

    public void setFdClob(String fdClob) {
        // The field is set to the value writeLazyField returns for the old and new values, not to
        // the argument itself.
        this.fdClob = (String) writeLazyField("fdClob", this.fdClob, fdClob);
    }

    @Override
    public Class getFormClass() {
        return null;
    }

}
