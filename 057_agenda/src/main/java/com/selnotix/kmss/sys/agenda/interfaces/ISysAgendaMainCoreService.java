/*
 * Declares add, update and delete syncing of an agenda model to the calendar. Add and update each
 * come in two forms: one reads an ISysAgendaMainContextGeneral carrying times, text and owners,
 * the other an ISysAgendaMainContextFormula carrying only URL, type and lunar flag.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ISysAgendaMainCoreService extends ICoreOuterService {

    public void addSyncDataToCalendar(ISysAgendaMainContextGeneral context,
            ISysAgendaMainModel model) throws Exception;

    public void updateDataSyncDataToCalendar(ISysAgendaMainContextGeneral context,
            ISysAgendaMainModel model) throws Exception;

    /**
     * Takes the org elements to remove explicitly, whereas the model-only overload takes none.
     */
    public void deleteSyncDataToCalendar(
            List<SysOrgElement> orgElementList, ISysAgendaMainModel model)
            throws Exception;
    
    public void addSyncDataToCalendar(ISysAgendaMainContextFormula context,
            ISysAgendaMainModel model) throws Exception;

    public void updateDataSyncDataToCalendar(ISysAgendaMainContextFormula context,
            ISysAgendaMainModel model) throws Exception;

    public void deleteSyncDataToCalendar(ISysAgendaMainModel model) throws Exception;
    
}
