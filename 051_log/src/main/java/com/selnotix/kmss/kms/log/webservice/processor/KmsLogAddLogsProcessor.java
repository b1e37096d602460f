/*
 * Turns one KmsMaintainLogRequest into a KmsLogApp record and saves it through the log service.
 * processMessage rejects a null or empty argument array, then processRequest takes the first
 * request and hands it to processAddOperate. That method writes a record only when the operation
 * method is set and the operator id resolves to an org element. On every path that returns
 * normally, the caller gets a response marked successful with an empty warning list. Both services
 * arrive by setter and must be set before the first call.
 */
package com.selnotix.kmss.kms.log.webservice.processor;

import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.WranEntity;
import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintianDocResponse;
import com.selnotix.kmss.kms.common.webservice.processor.AbstractMaintainProcessor;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.webservice.form.KmsMaintainLogRequest;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmsLogAddLogsProcessor extends
        AbstractMaintainProcessor<KmsMaintainLogRequest, KmsMaintianDocResponse> {

    protected ISysOrgElementService sysOrgElementService;
    protected IKmsLogAppService kmsLogAppService;

    public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
        this.sysOrgElementService = sysOrgElementService;
    }

    public void setKmsLogAppService(IKmsLogAppService kmsLogAppService) {
        this.kmsLogAppService = kmsLogAppService;
    }

    @Override
    protected KmsMaintianDocResponse processRequest(
            KmsMaintainLogRequest... reqParams) throws Exception {
        // Only element 0 is used; any further requests in the array are ignored, and
        // processMessage has already ensured at least one exists.
        KmsMaintainLogRequest kmsMaintainLogRequest = reqParams[0];
        return this.processAddOperate(kmsMaintainLogRequest);
    }

    private KmsMaintianDocResponse processAddOperate(KmsMaintainLogRequest kmsMaintainLogRequest) throws Exception {
        Date data = null;
        // Without an operation method nothing is looked up or saved, but the success response
        // below is still returned.
        if(StringUtil.isNotNull(kmsMaintainLogRequest.getFdOprateMethod())){
            String fdOperator = kmsMaintainLogRequest.getFdOperator();
            SysOrgElement fdPerson = (SysOrgElement) this.sysOrgElementService.findByPrimaryKey(fdOperator);
            if (fdPerson != null) {
                if (StringUtil.isNotNull(kmsMaintainLogRequest.getFdCreateTime())) {
                    // The string must match yyyy-MM-dd HH:mm:ss; a blank time falls back to the
                    // current time in the else branch.
                    data = DateUtil.convertStringToDate(kmsMaintainLogRequest.getFdCreateTime(), "yyyy-MM-dd HH:mm:ss");
                } else {
                    data = new Date();
                }

                KmsLogApp kmsLogApp = new KmsLogApp();
                kmsLogApp.setFdCreateTime(data);
                // 增加时间
                kmsLogApp.setFdLastUpdateDate(data);
                // Name and id come from the org element found by the lookup, not from the
                // request's own operator name.
                kmsLogApp.setFdOperatorName(fdPerson.getFdName());
                kmsLogApp.setFdOperator(fdPerson.getFdId());
                kmsLogApp.setFdIp(kmsMaintainLogRequest.getFdIp());
                kmsLogApp.setFdSubject(kmsMaintainLogRequest.getFdSubject());
                kmsLogApp.setFdTargetId(kmsMaintainLogRequest.getFdTargetId());
                kmsLogApp.setModelName(kmsMaintainLogRequest.getModelName());
                kmsLogApp.setModuleKey(kmsMaintainLogRequest.getModuleKey());
                // The parent element's id is stored as the operator's department; with no parent
                // the field stays unset.
                if(fdPerson.getFdParent()!=null){
                	kmsLogApp.setFdOperatorDepartId(fdPerson.getFdParent().getFdId());
                }
                // Fixed values for every record added here: not a mobile agent, and data source
                // "0".
                kmsLogApp.setIsMobileAgent(false);
                kmsLogApp.setFdOprateMethod(kmsMaintainLogRequest.getFdOprateMethod());
                kmsLogApp.setFdDataSource("0");
                if(StringUtil.isNotNull(kmsMaintainLogRequest.getFdExtendCreator())){
                	// Uses the three-argument lookup, unlike the operator lookup above.
                	SysOrgElement fdCreator = (SysOrgElement) sysOrgElementService.findByPrimaryKey(
                			kmsMaintainLogRequest.getFdExtendCreator(), null, true);
	                if(fdCreator!=null){
	                	// The request's id is kept only when the lookup found an element;
	                	// otherwise the log is still saved without an extended creator.
	                	kmsLogApp.setFdExtendCreator(kmsMaintainLogRequest.getFdExtendCreator());
	                }
                }
                this.kmsLogAppService.add(kmsLogApp);

            }
        }
        // Built on every path, so a skipped save still reports success.
        KmsMaintianDocResponse response = new KmsMaintianDocResponse();
        response.setResult(WSConstant.OPERATION_SUCCESS);
        List<WranEntity> wranEntities = new ArrayList<WranEntity>();
        response.setWranEntites(wranEntities);
        return response;
    }

    @Override
    public KmsMaintianDocResponse processMessage(Boolean isAdd,
            KmsMaintainLogRequest... reqParams) throws Exception {
        // A null or empty array is rejected with a ValidationException carrying code 200; isAdd is
        // not read.
        if (reqParams == null || reqParams.length == 0) {
            throw new ValidationException("请求对象不能为空", 200);
        } else {
            return this.processRequest(reqParams);
        }
    }
}
