/*
 * Sample model whose nested Teacher property lets the copiers resolve dotted mappings such as
 * "teacher.fdName".
 */
package com.selnotix.kmss.sys.anonym.coper.util;

import com.selnotix.kmss.common.model.BaseModel;

public class Student extends BaseModel {

    private String fdName;

    private String fdId;

    private Teacher teacher;

    private String stuSubject;

    private int age;

    public String getFdName() {
        return fdName;
    }

    /**
     * The only constructor takes arguments, so the copiers' newInstance fails on this class with
     * IllegalStateException. Use the copy overload that takes an existing target instance.
     */
    public Student(String fdName, String stuSubject, int age) {
        this.fdName = fdName;
        this.stuSubject = stuSubject;
        this.age = age;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getStuSubject() {
        return stuSubject;
    }

    public void setStuSubject(String stuSubject) {
        this.stuSubject = stuSubject;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    /**
     * Reads this class's own fdId field, which setFdId writes.
     */
    @Override
    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    @Override
    public Class getFormClass() {
        return null;
    }
}
