/*
 * Extends a where/target condition with the value it is matched against, and classifies the
 * condition by the control type stored in its MetaData name. The copy constructor turns a
 * WhereTarget into a Parameter, after which setMatchValue supplies the value.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

/**
 * 流动字段
 */
public class Parameter extends WhereTarget {
    private Object matchValue;

    public Parameter() {
    }

    /**
     * Copies the references of id, type, expression, name, match, insystem and idx, so the
     * MetaData and TextValue objects are shared with the source; matchValue starts null.
     */
    public Parameter(WhereTarget whereTarget) {
        setId(whereTarget.getId());
        setType(whereTarget.getType());
        setExpression(whereTarget.getExpression());
        setName(whereTarget.getName());
        setMatch(whereTarget.getMatch());
        setInsystem(whereTarget.getInsystem());
        setIdx(whereTarget.getIdx());
    }


    public Object getMatchValue() {
        return this.matchValue;
    }

    /**
     * Uses the stored object's toString, e.g. Integer 5 gives "5". Null stays null rather than
     * becoming "null".
     */
    public String getMatchValueString() {
        if (this.matchValue != null) {
            return this.matchValue.toString();
        } else {
            return null;
        }
    }

    public void setMatchValue(Object matchValue) {
        this.matchValue = matchValue;
    }

    /**
     * Needs a non-null name, otherwise it throws NullPointerException. The comparison is exact, so
     * "Attachment[]" is not counted here but by is4DetailAttachmentParameter.
     */
    public boolean isAttachmentParameter() {
        return "Attachment".equals(this.getName().getType());
    }

    public boolean is4DetailAttachmentParameter() {
        return "Attachment[]".equals(this.getName().getType());
    }

    /**
     * True when neither exact attachment type matches, including when the type is null.
     */
    public boolean isNotAttachmentParameter() {
        return !this.isAttachmentParameter() && !this.is4DetailAttachmentParameter();
    }

    public Parameter clone() throws CloneNotSupportedException {
        return (Parameter) super.clone();
    }

    public String toString() {
        return "Parameter{matchValue=" + this.matchValue + "} " + super.toString();
    }
}
