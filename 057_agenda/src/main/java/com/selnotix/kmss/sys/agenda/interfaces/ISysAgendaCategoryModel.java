/*
 * Lets a model that carries notify-remind category data also get and set its agenda category.
 */
package com.selnotix.kmss.sys.agenda.interfaces;

import com.selnotix.kmss.sys.agenda.model.SysAgendaCategory;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyRemindCategoryModel;

public interface ISysAgendaCategoryModel extends ISysNotifyRemindCategoryModel {

    public SysAgendaCategory getSysAgendaCategory();

    public void setSysAgendaCategory(SysAgendaCategory sysAgendaCategory);

}
