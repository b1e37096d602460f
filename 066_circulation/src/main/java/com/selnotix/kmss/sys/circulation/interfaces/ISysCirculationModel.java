/*
 * Contract a document model must meet to be circulated: it carries status, subject, creation and
 * notify data, plus a circulation separate setting that is read and written as a string.
 */
package com.selnotix.kmss.sys.circulation.interfaces;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;

public interface ISysCirculationModel extends IDocStatusModel, IDocSubjectModel, IBaseCreateInfoModel, ISysNotifyModel {
	
	public String getCirculationSeparate();
	public void setCirculationSeparate(String circulationSeparate);
}
