/*
 * Hands over an organisation field of PC-and-mobile list views and views from one person to
 * another. execute reloads each selected record, reads the field named by the handover item as
 * either a list or a single SysOrgElement, and puts the receiver in the leaving person's place. It
 * then regenerates derived configurations through ModelingPcAndMobileUtil, saves and logs. Records
 * where the leaving person no longer appears get an error through addOrgErr instead.
 * getTemplateHierarchy and getCateTemplateUrl supply the hierarchy text and link used in
 * descriptions and logs.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * PC与移动端列表、视图的交接处理
 *
 */
public class SysModelingPcAndMobileHandler extends SysModelingCateTempHandler {

    public SysModelingPcAndMobileHandler(String fdAttribute) {
        super(fdAttribute);
    }

    @Override
    public synchronized void execute(HandoverExecuteContext context)
            throws Exception {
        String moduleName = context.getModule();
        SysOrgElement toOrg = context.getTo();
        SysOrgElement fromOrg = context.getFrom();
        long successCount = 0;
        List<String> ids = context.getSelectedRecordIds();
        // Only a null selection stops early; a null receiver is simply left out below.
        if (ids == null) {
            context.setSuccTotal(successCount);
            return;
        }
        for (int i = 0; i < ids.size(); i++) {
            // The first part of the selected id names the dictionary model, the second is the
            // primary key.
            String[] arr = ids.get(i).split(";;");
            IBaseModel model = getBaseDao().findByPrimaryKey(arr[1], moduleName,
                    false);
            boolean isList = false;
            List<SysOrgElement> authAll = null;
            Object fieldValue = null;
            fieldValue = PropertyUtils.getProperty(model, context.getItem());
            // isList remembers the field's shape so the result is written back in the same form.
            if (fieldValue instanceof List) {
                authAll = (List<SysOrgElement>) fieldValue;
                isList = true;
            } else {
                authAll = new ArrayList<SysOrgElement>();
                authAll.add((SysOrgElement) fieldValue);
            }
            SysDictModel dictModel = SysDataDict.getInstance().getModel(arr[0]);
            // 原交接人仍在列表中
            if (authAll.contains(fromOrg)) {
                List<SysOrgElement> newAuthAll = new ArrayList<SysOrgElement>();

                // Keeps other members in order and puts the receiver at the leaving person's
                // position. Example: [A, B] from A to C gives [C, B]; from A to B gives [B], since
                // B is already there.
                for (SysOrgElement org : authAll) {
                    // 非原交接人保留
                    if (!org.getFdId().equals(fromOrg.getFdId())) {
                        newAuthAll.add(org);
                        continue;
                    }
                    // 替换为接收人（避免重复）
                    if (!authAll.contains(toOrg)) {
                        if(toOrg!=null){
                            newAuthAll.add(toOrg);
                        }
                    }
                }
                if (isList) {
                    PropertyUtils.setProperty(model, context.getItem(), newAuthAll);
                } else {
                    // A single-valued field receives the first remaining element, or null when the
                    // list ended up empty.
                    PropertyUtils.setProperty(model, context.getItem(), newAuthAll.isEmpty() ? null : newAuthAll.get(0));
                }
                // The changed model goes through the util's update helpers before saving: a list
                // view updates its PC and mobile forms, and a view calls updateView with false and
                // then true.
                if (model instanceof ModelingPcAndMobileListView) {
                    ModelingPcAndMobileListView listView = (ModelingPcAndMobileListView) model;
                    ModelingPcAndMobileUtil.updateListview(listView);
                    ModelingPcAndMobileUtil.updateMobileListView(listView);// 移动端
                }
                if (model instanceof ModelingPcAndMobileView) {
                    ModelingPcAndMobileView pcAndMobileView = (ModelingPcAndMobileView) model;
                    ModelingPcAndMobileUtil.updateView(pcAndMobileView, false);
                    ModelingPcAndMobileUtil.updateView(pcAndMobileView, true);
                }
                getBaseDao().update(model);
                String desc = getDesc(dictModel, context.getItem(), model,
                        context.getItemMessageKey());
                context.log(model.getFdId(), dictModel.getModelName(), desc,
                        getCateTemplateUrl(dictModel, model), null,
                        SysHandoverConfigLogDetail.STATE_SUCC);
                successCount++;
            } else {
                // 原交接人已不在列表中，记录错误
                String prefixId = context.getModule()
                        + ";;" + context.getItem()
                        + ";;" + dictModel.getModelName()
                        + ";;" + model.getFdId();
                addOrgErr(prefixId, context);
            }

        }
        context.setSuccTotal(successCount);
    }

    @Override
    public String getTemplateHierarchy(IBaseModel mainModel,
            SysDictModel dicModel) {
        String templateHierarchy = "";
        // Returns "AppName：ModelName", just the model name when there is no application, or "" for
        // other records or a missing main model.
        if (mainModel instanceof ModelingPcAndMobile) {
            ModelingPcAndMobile pcAndMobile = (ModelingPcAndMobile) mainModel;
            ModelingAppModel appModel = pcAndMobile.getModelMain();
            if (appModel != null) {
                templateHierarchy = appModel.getFdName();
                if (appModel.getFdApplication() != null) {
                    templateHierarchy = appModel.getFdApplication().getFdAppName()
                            + "："
                            + templateHierarchy;
                }
            }
        }
        return templateHierarchy;
    }

    /**
     * Frame page of the owning app model, opened at the list view tab for list views and the view
     * tab for views; returns "" when there is no main model.
     */
    public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
            throws Exception {
        if (baseModel instanceof ModelingPcAndMobile) {
            ModelingPcAndMobile pcAndMobile = (ModelingPcAndMobile) baseModel;
            ModelingAppModel appModel = pcAndMobile.getModelMain();
            if (appModel != null) {
                String url = "/sys/modeling/base/modelingAppModel.do?method=frame&fdId="
                        + appModel.getFdId();
                if (pcAndMobile instanceof ModelingPcAndMobileListView) {
                    url += "#j_path=%2Flistview_main";
                }
                if (pcAndMobile instanceof ModelingPcAndMobileView) {
                    url += "#j_path=%2Fview_main";
                }
                return url;
            }
        }
        return "";
    }

}
