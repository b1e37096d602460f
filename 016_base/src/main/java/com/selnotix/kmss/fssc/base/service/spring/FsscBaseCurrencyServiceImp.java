/*
 * Maintains currency records. When a submitted form becomes a currency model, it stamps the
 * current user and time as the last editor. It builds a new currency with defaults for the create
 * page. As a data bean, it answers requests for a company's account currency code. The three paths
 * share no fields and need no call order; they read only the request, the current user and company
 * records looked up by id.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCurrencyService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FsscBaseCurrencyServiceImp extends FsscBaseBusinessServiceImp
        implements IFsscBaseCurrencyService, IXMLDataBean {

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext context) throws Exception {

        // The superclass copies the form fields first, so the two stamps below are the last values
        // written. The instanceof check lets any other model type pass through unchanged.
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscBaseCurrency) {
            FsscBaseCurrency fsscBaseCurrency = (FsscBaseCurrency) model;
            fsscBaseCurrency.setDocAlterTime(new Date());
            fsscBaseCurrency.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        FsscBaseCurrency fsscBaseCurrency = new FsscBaseCurrency();

        // New currencies start available; Boolean.valueOf("true") yields Boolean.TRUE.
        fsscBaseCurrency.setFdIsAvailable(Boolean.valueOf("true"));

        fsscBaseCurrency.setDocCreateTime(new Date());
        fsscBaseCurrency.setDocAlterTime(new Date());
        fsscBaseCurrency.setDocCreator(UserUtil.getUser());
        fsscBaseCurrency.setDocAlteror(UserUtil.getUser());
        
        // Runs last, after the availability and audit defaults above are already on the model.
        FsscBaseUtil.initModelFromRequest(fsscBaseCurrency, requestContext);
        return fsscBaseCurrency;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        FsscBaseCurrency fsscBaseCurrency = (FsscBaseCurrency) model;

    }

    @Override
    public List getDataList(RequestContext request) throws Exception {
        String fdCompanyId = request.getParameter("fdCompanyId");
        String type = request.getParameter("type");
        // Only the type localCurrencyInfo is served; any other type falls through to the null
        // return below.
        if ("localCurrencyInfo".equals(type)) {// 获取本位币
            List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
            FsscBaseCompany comp = (FsscBaseCompany) this
                    .findByPrimaryKey(fdCompanyId, FsscBaseCompany.class, true);
            // The list always holds exactly one map, even when the company or its account currency
            // is missing; the caller then gets [{}] with no code key. Example: an account currency
            // whose char is USD yields [{code=USD}].
            Map<String, Object> map = new HashMap<String, Object>();
            rtn.add(map);
            FsscBaseCurrency currency = comp == null ? null : comp.getFdAccountCurrency();
            if (currency != null) {
                rtn.get(0).put("code", currency.getFdChar());
            }
            return rtn;
        }
        return null;
    }

}
