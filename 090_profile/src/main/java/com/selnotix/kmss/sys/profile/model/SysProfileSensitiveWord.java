/*
 * Model holding one sensitive word's text, read and written through BaseModel's lazy field hooks;
 * it has no form class.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.common.model.BaseModel;

public class SysProfileSensitiveWord extends BaseModel{

    private String fdSensitiveWord;

    /**
     * The getter returns whatever readLazyField gives for this field name. The setter stores the
     * result of writeLazyField, not the argument directly.
     */
    public String getFdSensitiveWord() {
        return (String) readLazyField("fdSensitiveWord",this.fdSensitiveWord);
    }

    public void setFdSensitiveWord(String fdSensitiveWord) {
        this.fdSensitiveWord =
                (String) writeLazyField("fdSensitiveWord",this.fdSensitiveWord,fdSensitiveWord);
    }

    @Override
    public Class getFormClass() {
        return null;
    }
}
