/*
 * Lets a form that carries notify-remind category data also expose its agenda category form.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.sys.agenda.forms.SysAgendaCategoryForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCategoryForm;

public interface ISysAgendaCategoryForm extends ISysNotifyRemindCategoryForm {

    public SysAgendaCategoryForm getSysAgendaCategoryForm();
}
