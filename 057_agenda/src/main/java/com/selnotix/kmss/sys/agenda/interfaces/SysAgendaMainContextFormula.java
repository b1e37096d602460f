/*
 * Plain holder for the three values ISysAgendaMainContextFormula requires, filled through setters;
 * the lunar flag is false and the strings null until set.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

public class SysAgendaMainContextFormula implements ISysAgendaMainContextFormula{

    private String docUrl;
    private String calType;
    private boolean isLunar;
    @Override
    public String getDocUrl() {
        return docUrl;
    }
    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }
    @Override
    public String getCalType() {
        return calType;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    @Override
    public boolean isLunar() {
        return isLunar;
    }

    /**
     * Named setLunar so the bean property matches isLunar.
     */
    public void setLunar(boolean isLunar) {
        this.isLunar = isLunar;
    }
}
