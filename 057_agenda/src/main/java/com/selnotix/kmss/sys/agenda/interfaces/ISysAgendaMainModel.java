/*
 * Lets a notify-remind main model also get and set the agenda main record attached to it.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainModel;

public interface ISysAgendaMainModel extends ISysNotifyRemindMainModel {

    public SysAgendaMain getSysAgendaMain();

    public void setSysAgendaMain(SysAgendaMain sysAgendaMain);
}
