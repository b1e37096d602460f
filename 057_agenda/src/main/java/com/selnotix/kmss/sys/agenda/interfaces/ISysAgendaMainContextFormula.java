/*
 * Exposes the URL, calendar type and lunar flag used for formula-based calendar sync.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

public interface ISysAgendaMainContextFormula {
    public String getDocUrl();

    public String getCalType();

    public boolean isLunar();
}
