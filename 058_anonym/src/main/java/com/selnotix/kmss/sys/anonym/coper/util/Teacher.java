/*
 * Sample model holding a name and a subject, used as the nested object inside Student.
 */
package com.selnotix.kmss.sys.anonym.coper.util;

import com.selnotix.kmss.common.model.BaseModel;

public class Teacher extends BaseModel {
    private String fdName;

    private String docSubject;

    /**
     * Like Student, it has no no-arg constructor, so it can be a copy target only when passed in
     * as an existing instance.
     */
    public Teacher(String fdName, String docSubject) {
        this.fdName = fdName;
        this.docSubject = docSubject;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    @Override
    public Class getFormClass() {
        return null;
    }
}
