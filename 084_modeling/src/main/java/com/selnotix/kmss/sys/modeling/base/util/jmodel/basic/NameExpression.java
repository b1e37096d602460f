/*
 * Pairs a control's MetaData with a TextValue type as an ActionJson configuration item. It only
 * stores the two values and adds nothing beyond cloning.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.basic;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;

/**
 * 流动字段值
 */
public class NameExpression extends ActionJson {
    private MetaData name;
    private TextValue type;

    public NameExpression() {
    }

    public NameExpression(MetaData name, TextValue type) {
        this.name = name;
        this.type = type;
    }

    public MetaData getName() {
        return this.name;
    }

    public void setName(MetaData name) {
        this.name = name;
    }

    public TextValue getType() {
        return this.type;
    }

    public void setType(TextValue type) {
        this.type = type;
    }

    /**
     * Returns the superclass clone cast to NameExpression.
     */
    protected NameExpression clone() throws CloneNotSupportedException {
        return (NameExpression) super.clone();
    }
}
