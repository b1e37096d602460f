/*
 * Records each change to a non-common flow template's type or referenced common template as a
 * history row with a start and end date. addLogIfNecessary compares the template against its
 * latest history row. When there is no row yet, or type or common differ, the previous row is
 * closed with an end date and a new open row is added. getDataJSON lists a template's rows newest
 * first as JSON, with dates formatted for the user's locale and the type and default flag turned
 * into display labels.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmTemplateChangeHistoryDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplateChangeHistory;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateChangeHistoryService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.Assert;

/**
 * 流程模版变化记录表的业务服务实现类
 *         
 */

public class LbpmTemplateChangeHistoryServiceImp extends BaseServiceImp
    implements ILbpmTemplateChangeHistoryService, IJSONDataBean {
    
    @Override
    public void addLogIfNecessary(LbpmTemplate lbpmTemplate) throws Exception{
        // 公共流程不进行记录
        if (lbpmTemplate.getFdIsCommon()) {
            return;
        }
        // The most recent row for this template's id is the baseline for deciding whether anything
        // changed.
        LbpmTemplateChangeHistory lbpmTemplateChangeHistory = ((ILbpmTemplateChangeHistoryDao) getBaseDao())
                .findLastLbpmTemplateChangeHistory(lbpmTemplate.getFdId());
        if (isChange(lbpmTemplate, lbpmTemplateChangeHistory)) {
            LbpmTemplateChangeHistory newLbpmTemplateChangeHistory = newLbpmTemplateChangeHistory(lbpmTemplate);
            this.add(newLbpmTemplateChangeHistory);
        }
    }
    
    /**
     * Returns true when there is no previous row or when type or common differ. In that second
     * case it also sets the end date on the previous row and updates it, so the caller must add
     * the new row only after this call.
     */
    private boolean isChange(LbpmTemplate lbpmTemplate, LbpmTemplateChangeHistory lbpmTemplateChangeHistory) throws Exception{
        if (lbpmTemplateChangeHistory == null) {
            return true;
        }
        if (ObjectUtil.equals(lbpmTemplate.getFdType(),
                lbpmTemplateChangeHistory.getFdType())
                && ObjectUtil.equals(lbpmTemplate.getFdCommon(),
                        lbpmTemplateChangeHistory.getFdCommon())) {
            return false;
        }
        // Closing the old row before the new one is added keeps the period of each row back to
        // back.
        lbpmTemplateChangeHistory.setFdEndDate(new Date());
        this.update(lbpmTemplateChangeHistory);
        return true;
    }
    
    /**
     * Builds an unsaved row with a null end date, which marks it as the current period until a
     * later change closes it.
     */
    private LbpmTemplateChangeHistory newLbpmTemplateChangeHistory(LbpmTemplate lbpmTemplate) {
        LbpmTemplateChangeHistory lbpmTemplateChangeHistory = new LbpmTemplateChangeHistory();
        lbpmTemplateChangeHistory.setFdMain(lbpmTemplate);
        lbpmTemplateChangeHistory.setFdStartDate(new Date());
        lbpmTemplateChangeHistory.setFdEndDate(null);
        lbpmTemplateChangeHistory.setFdType(lbpmTemplate.getFdType());
        lbpmTemplateChangeHistory.setFdCommon(lbpmTemplate.getFdCommon());
        lbpmTemplateChangeHistory.setFdCreator(UserUtil.getUser());
        // The default flag is copied only when a common template is referenced, so rows without
        // one keep whatever default the model has.
        if (lbpmTemplate.getFdCommon() != null) {
            lbpmTemplateChangeHistory.setFdIsDefault(lbpmTemplate.getFdCommon().getFdIsDefault());
        }
        return lbpmTemplateChangeHistory;
    }

    /**
     * The template's own fdId is passed to the count by common id.
     */
    @Override
    public int getCountByCommon(LbpmTemplate lbpmTemplate) {
        return ((ILbpmTemplateChangeHistoryDao) getBaseDao())
                .getCountByCommonId(lbpmTemplate.getFdId());
    }

    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        String templateId = requestInfo.getParameter("templateId");
        String key = requestInfo.getParameter("key");
        // templateId is required, but key is not checked here and is bound as given.
        Assert.notNull(templateId);
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("lbpmTemplateChangeHistory.fdMain.fdId = :templateId and lbpmTemplateChangeHistory.fdMain.fdKey = :key");
        hqlInfo.setParameter("templateId", templateId);
        hqlInfo.setParameter("key", key);
        // Descending fdId order is what puts the newest rows first.
        hqlInfo.setOrderBy("lbpmTemplateChangeHistory.fdId desc");
        List results = this.findList(hqlInfo);
        JSONArray array = new JSONArray();
        int n = results.size();
        for (int i = 0; i < n; i++) {
            LbpmTemplateChangeHistory lbpmTemplateChangeHistory = (LbpmTemplateChangeHistory)results.get(i);
            JSONObject obj = new JSONObject();
            obj.put("id", lbpmTemplateChangeHistory.getFdId());
            String startDateStr = DateUtil.convertDateToString(
                    lbpmTemplateChangeHistory.getFdStartDate(), "datetime",
                    ResourceUtil.getLocaleByUser());
            String endDateStr = DateUtil.convertDateToString(
                    lbpmTemplateChangeHistory.getFdEndDate(), "datetime",
                    ResourceUtil.getLocaleByUser());
            // An open row has no end date, so its period reads as the start time, then " ~ ", then
            // the localized now label, while endDate is left empty.
            String nowDateStr = StringUtil.isNull(endDateStr)
                    ? ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplateChangeHistory.now")
                    : endDateStr;
            obj.put("startDate", startDateStr);
            obj.put("endDate", StringUtil.isNull(endDateStr) ? "" : endDateStr);
            obj.put("period", startDateStr + " ~ "
                    + nowDateStr);
            // refId points to the referenced common template when there is one, and otherwise to
            // the template the row belongs to.
            if (lbpmTemplateChangeHistory.getFdCommon() != null) {
                obj.put("common",
                        StringUtil.XMLEscape(lbpmTemplateChangeHistory.getFdCommon().getFdName()));
                obj.put("refId", lbpmTemplateChangeHistory.getFdCommon().getFdId());
            } else {
                obj.put("common", "");
                obj.put("refId", lbpmTemplateChangeHistory.getFdMain().getFdId());
            }
            // fdType is turned into its label from the lbpmTemplate_fdType enumeration in the
            // request locale.
            obj.put("type",
                    EnumerationTypeUtil.getColumnEnumsLabel("lbpmTemplate_fdType",
                            lbpmTemplateChangeHistory.getFdType().toString(), requestInfo.getLocale()));
            obj.put("isDefault",
                    lbpmTemplateChangeHistory.getFdIsDefault().booleanValue()
                            ? ResourceUtil.getString("message.yes")
                            : ResourceUtil.getString("message.no"));
            // A row with no creator shows an empty creator name.
            String fdCreatorName = "";
            SysOrgElement fdCreator = lbpmTemplateChangeHistory.getFdCreator();
            if (fdCreator != null) {
                fdCreatorName = fdCreator.getFdName();
            }
            obj.put("creator", fdCreatorName);
            array.add(obj);
        }
        return array;
    }
}
