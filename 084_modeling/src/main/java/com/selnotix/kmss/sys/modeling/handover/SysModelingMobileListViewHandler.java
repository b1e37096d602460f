/*
 * Finds and moves a person's right to query mobile list views, which is stored inside each view's
 * JSON configuration rather than in a model field. search loads mobile list views whose
 * fdPcAndMobile flag is false, parses fdViewCfg and adds one handover record per list view when
 * the handover person's id appears in any view's authSearchReaderIds. execute reloads each
 * selected record, rewrites every view through formatAuthReaders, saves the new JSON and logs a
 * success. getDesc, getTemplateHierarchy and getCateTemplateUrl build the text and link shown for
 * each record. execute is synchronized, so concurrent calls on one instance run one at a time.
 */
package com.selnotix.kmss.sys.modeling.handover;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.handover.support.util.HandModelUtil;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 搜索条件的可查询者
 *
 */
public class SysModelingMobileListViewHandler extends SysModelingCateTempHandler {

    private static final Logger logger = LoggerFactory
            .getLogger(SysModelingMobileListViewHandler.class);

    protected ISysOrgElementService sysOrgElementService = null;

    /**
     * The field stays null until the first call fetches the bean named "sysOrgElementService" from
     * Spring; later calls reuse it.
     */
    public ISysOrgElementService getSysOrgElementService() {
        if (sysOrgElementService == null) {
            sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
                    .getBean("sysOrgElementService");
        }
        return sysOrgElementService;
    }

    public SysModelingMobileListViewHandler(String fdAttribute) {
        super(fdAttribute);
    }

    @Override
    public void search(HandoverSearchContext context) throws Exception {
        String moduleName = context.getModule();
        SysDictModel dictModel = SysDataDict.getInstance().getModel(moduleName);
        // The table name serves as the alias in the where clause below.
        String tableName = ModelUtil.getModelTableName(moduleName);

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(moduleName);
        hqlInfo.setWhereBlock(tableName + ".fdPcAndMobile=:fdPcAndMobile");
        hqlInfo.setParameter("fdPcAndMobile", Boolean.FALSE);
        List<ModelingAppMobileListView> list = getBaseDao().findList(hqlInfo);
        if (list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            IBaseModel model = (IBaseModel) list.get(i);
            ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) model;
            String fdViewCfg = mobileListView.getFdViewCfg();
            // A null or empty fdViewCfg skips the record; otherwise the JSON must hold a "views"
            // array whose elements are objects.
            if (!StringUtil.isNull(fdViewCfg)) {
                JSONObject viewCfg = JSONObject.fromObject(fdViewCfg);
                JSONArray views = viewCfg.getJSONArray("views");
                for (int j = 0; j < views.size(); j++) {
                    JSONObject view = (JSONObject) views.get(j);
                    if (view.containsKey("authSearchReaderIds")) {
                        String authSearchReaderIds = view
                                .getString("authSearchReaderIds");
                        // Names default to an empty string when the key is missing and are shown
                        // as they stand in the description.
                        String authSearchReaderNames = view
                                .containsKey("authSearchReaderNames") ? view
                                        .getString("authSearchReaderNames")
                                        : "";
                        if (StringUtil.isNotNull(authSearchReaderIds)) {
                            // Reader ids are one ';'-separated string, e.g. "a;b;c", and must
                            // match the handover person's fdId exactly.
                            String[] authSearchReaderIdArr = authSearchReaderIds
                                    .split(";");
                            List<?> readerIds = ArrayUtil
                                    .convertArrayToList(authSearchReaderIdArr);
                            if (readerIds.contains(
                                    context.getHandoverOrg().getFdId())) {
                                // The record id joins module, item, dictionary model name and
                                // record id with ";;".
                                String prefixId = context.getModule()
                                        + ";;" + context.getItem()
                                        + ";;" + dictModel.getModelName()
                                        + ";;" + model.getFdId();
                                context.addHandoverRecord(prefixId,
                                        getCateTemplateUrl(dictModel, model),
                                        new String[] { getDesc(dictModel,
                                                authSearchReaderNames, model,
                                                context.getItemMessageKey()) });
                                // One matching view is enough, so each list view yields at most
                                // one record.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized void execute(HandoverExecuteContext context)
            throws Exception {
        String moduleName = context.getModule();
        SysOrgElement toOrg = context.getTo();
        SysOrgElement fromOrg = context.getFrom();
        long successCount = 0;
        List<String> ids = context.getSelectedRecordIds();
        // A missing selection, receiver or handover person ends the run with a success total of
        // zero.
        if (ids == null || toOrg == null || fromOrg == null) {
            context.setSuccTotal(successCount);
            return;
        }
        ModelingAppMobileListView mobileListView = null;
        for (int i = 0; i < ids.size(); i++) {
            // Each selected id is split on ";;"; the first part names the dictionary model and the
            // second is the primary key loaded under the module's model name.
            String[] arr = ids.get(i).split(";;");
            IBaseModel model = getBaseDao().findByPrimaryKey(arr[1], moduleName,
                    false);
            SysDictModel dictModel = SysDataDict.getInstance().getModel(arr[0]);
            mobileListView = (ModelingAppMobileListView) model;
            String fdViewCfg = mobileListView.getFdViewCfg();
            if (!StringUtil.isNull(fdViewCfg)) {
                JSONObject viewCfg = JSONObject.fromObject(fdViewCfg);
                JSONArray views = viewCfg.getJSONArray("views");
                // formatAuthReaders changes each view object in place, so the views array already
                // holds the new values when it is put back.
                for (int j = 0; j < views.size(); j++) {
                    JSONObject view = (JSONObject) views.get(j);
                    view = formatAuthReaders(fromOrg, toOrg, view);
                }
                viewCfg.put("views", views);
                mobileListView.setFdViewCfg(viewCfg.toString());
                // Success is counted for every record with a non-empty configuration, whether or
                // not any view listed the handover person.
                getBaseDao().update(model);
                // context.getItem() is passed as property, so the log shows the item name rather
                // than reader names.
                String desc = getDesc(dictModel, context.getItem(), model,
                        context.getItemMessageKey());
                context.log(model.getFdId(), dictModel.getModelName(), desc,
                        getCateTemplateUrl(dictModel, model), null,
                        SysHandoverConfigLogDetail.STATE_SUCC);
                successCount++;

            }

        }
        context.setSuccTotal(successCount);
    }

    /**
     * Replaces fromOrg by toOrg in a view's ';'-separated authSearchReaderIds and rebuilds
     * authSearchReaderNames to match. Example: ids "a;b", from a, to c: b remains and is looked
     * up, then c is appended, so id and name accumulate two entries each and both keys are
     * rewritten through arrayToString.
     */
    private JSONObject formatAuthReaders(SysOrgElement fromOrg,
            SysOrgElement toOrg, JSONObject view) throws Exception {
        if (view.containsKey("authSearchReaderIds")) {
            String authSearchReaderIds = view
                    .getString("authSearchReaderIds");
            if (StringUtil.isNotNull(authSearchReaderIds)) {
                String[] authSearchReaderIdArr = authSearchReaderIds
                        .split(";");
                List<String> readerIds = ArrayUtil
                        .convertArrayToList(authSearchReaderIdArr);
                if (readerIds.contains(
                        fromOrg.getFdId())) {
                    // 移除原交接人
                    readerIds.remove(fromOrg.getFdId())
                    ;
                }

                // 接收人未包含时才添加（避免重复）
                if (!readerIds
                        .contains(toOrg.getFdId())) {
                    JSONObject authReader = new JSONObject();
                    // Names are reloaded from the organisation service for the remaining ids; only
                    // the elements it returns are written back.
                    List<SysOrgElement> orgElements = getSysOrgElementService()
                            .findByPrimaryKeys(readerIds
                                    .toArray(new String[readerIds.size()]));
                    for (int n = 0; n < orgElements.size(); n++) {
                        SysOrgElement element = orgElements.get(n);
                        // accumulate turns a repeated key into an array, so "id" and "name" become
                        // parallel lists in the order added.
                        authReader.accumulate("id", element.getFdId());
                        authReader.accumulate("name",
                                element.getFdName());
                    }
                    authReader.accumulate("id", toOrg.getFdId());
                    authReader.accumulate("name",
                            toOrg.getFdName());
                    view.put("authSearchReaderIds",
                            ModelingPcAndMobileUtil.arrayToString(authReader,
                                    "id"));
                    view.put("authSearchReaderNames",
                            ModelingPcAndMobileUtil.arrayToString(authReader,
                                    "name"));
                    return view;
                }
            }
        }
        return view;
    }

    /**
     * Gives "AppName：ModelName" for a mobile list view whose model has an application, just the
     * model name without one, and "" otherwise.
     */
    @Override
    public String getTemplateHierarchy(IBaseModel mainModel,
            SysDictModel dicModel) {
        String templateHierarchy = "";
        if (mainModel instanceof ModelingAppMobileListView) {
            ModelingAppMobileListView mobileListView = (ModelingAppMobileListView) mainModel;
            ModelingAppModel appModel = mobileListView.getFdModel();
            if (appModel != null) {
                templateHierarchy = appModel.getFdName();
                if (appModel.getFdApplication() != null) {
                    templateHierarchy = appModel.getFdApplication().getFdAppName()
                            + "：" + templateHierarchy;
                }
            }
        }
        return templateHierarchy;
    }

    /**
     * Unlike the parent, property is printed directly as the organisation text instead of being
     * read from the model, and the module and hierarchy prefix is always added.
     */
    @Override
    public String getDesc(SysDictModel dictModel, String property, IBaseModel model, String item) throws Exception {
        String desc = "";
        String moduleName = getModuleName(dictModel.getModelName());
        // 模块名称拼接子模块名称
        try {
            // Same sub-module lookup as the parent; any failure leaves the plain module label.
            String modelName = BeanUtils.getProperty(model, "fdModelName");
            SysDictModel tempDictModel = SysDataDict.getInstance().getModel(modelName);
            String bundle = tempDictModel.getMessageKey().split(":")[0];
            String key = "module." + bundle.replaceAll("-", ".");
            moduleName = moduleName + "(" + ResourceUtil.getString(key, bundle) + ")";
        } catch (Exception e) {
        }
        // 所属模块
        String templateMessage = ResourceUtil.getString(dictModel.getMessageKey());
        // 文档主题
        String docSubject = HandModelUtil.getDocSubject(dictModel, model);
        desc += templateMessage + "：" + docSubject;
        // 所属组织
        desc += " >> " + item + "：" + property;
        // 分类模版层次结构
        String templateHierarchy = getTemplateHierarchy(model, dictModel);
        if (StringUtil.isNotNull(templateHierarchy)) {
            templateHierarchy = templateHierarchy + " >> ";
        }
        desc = moduleName + " >> " + templateHierarchy + desc;
        return desc;
    }

    /**
     * Links to the owning app model's frame page opened at the list view tab; returns "" when the
     * record is not a mobile list view or has no model.
     */
    public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel)
            throws Exception {
        if (baseModel instanceof ModelingAppMobileListView) {
            ModelingAppMobileListView appListview = (ModelingAppMobileListView) baseModel;
            ModelingAppModel appModel = appListview.getFdModel();
            if (appModel != null) {
                return "/sys/modeling/base/modelingAppModel.do?method=frame&fdId="
                        + appModel.getFdId() + "#j_path=%2Flistview_main";
            }
        }
        return "";
    }

}
