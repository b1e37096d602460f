/*
 * Lets a notify-remind main form also expose the agenda main form bound to it.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.sys.agenda.forms.SysAgendaMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindMainForm;

public interface ISysAgendaMainForm extends ISysNotifyRemindMainForm {

    public SysAgendaMainForm getSysAgendaMainForm();
}
