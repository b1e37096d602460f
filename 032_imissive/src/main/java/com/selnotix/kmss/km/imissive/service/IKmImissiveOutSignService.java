/*
 * Contract for outside signing: PDF checks on a main model and operation type, filling request
 * data for an id and model name, adding a signed file, checking a sign by id and OFD conversion by
 * model, and logging before returning a sign URL.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import javax.servlet.http.HttpServletRequest;

public interface IKmImissiveOutSignService extends IBaseService {

    public boolean addCheckPdf(IBaseModel main, String fdOptType) throws Exception;

    public boolean checkPdf(IBaseModel main, String fdOptType) throws Exception;

    public void fillData(HttpServletRequest request, String id, String modelName) throws Exception;

    void addSignTaskSignFile(SysAttMain file) throws Exception;

    public boolean checkSign(String fdId) throws Exception;

    /**
     * Unlike checkSign, this returns a boxed Boolean, so null is a possible answer.
     */
    public Boolean checkConvertOfdDone(String fdModelId, String fdModelName) throws Exception;

    public String addLogAndGetSignUrl(RequestContext requestContext) throws Exception;
}
