/*
 * Saves a read-log record built from a submitted form, stamping it with the current user and the
 * current time before it is stored. add(form, context) converts the form to a SysFtsearchReadLog,
 * caps the subject length, fills the reader id, reader name and read time, then hands the model to
 * the inherited add(model).
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchReadLog;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchReadLogService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysFtsearchReadLogServiceImp extends BaseServiceImp implements ISysFtsearchReadLogService {

	public void addReadLog(IBaseModel modelObj) {

	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		SysFtsearchReadLog sysFtsearchReadLog = (SysFtsearchReadLog) model;
		String fdDocSubject = sysFtsearchReadLog.getFdDocSubject();
		// A subject of 250 characters is cut to its first 200; a null or empty subject passes
		// through unchanged.
		if(StringUtil.isNotNull(fdDocSubject) && fdDocSubject.length() > 200){
			sysFtsearchReadLog.setFdDocSubject(fdDocSubject.substring(0, 200));
		}
		sysFtsearchReadLog.setFdReaderId(UserUtil.getUser().getFdId());
		sysFtsearchReadLog.setFdReaderName(UserUtil.getUser().getFdName());
		sysFtsearchReadLog.setFdReadTime(new Date());
		return add(sysFtsearchReadLog);
	}

}
