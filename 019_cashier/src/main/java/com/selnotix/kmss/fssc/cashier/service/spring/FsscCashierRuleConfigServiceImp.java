/*
 * Manages payment rule configurations, which are tied to a cashier model configuration and
 * optionally to a claim category, each with a list of detail rows. Lookups build HQL where-blocks
 * and run them through the inherited findList. updateInit seeds or refreshes rules from a JSON
 * file under the web content path: it resolves each entry's model configuration through the
 * injected model-config service, matches an existing enabled rule by name, then copies JSON keys
 * onto the rule and its details by bean property name. updateCopyDoc clones the selected rules and
 * their detail rows into new enabled rules.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleConfigService;
import com.selnotix.kmss.fssc.cashier.util.FsscCashierUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.FileUtils;

/**
 * 付款规则配置 服务接口实现
 * 
 */
public class FsscCashierRuleConfigServiceImp extends ExtendDataServiceImp
        implements IFsscCashierRuleConfigService {


    /**
     * sysNotifyMainCoreService
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    /**
     * Injected through the setter at the end of the class; updateInit depends on it to resolve
     * model configurations by model name, so it must be wired before that method runs.
     */
    private IFsscCashierModelConfigService fsscCashierModelConfigService;

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext context) throws Exception {
        // The parent conversion runs first, so the alter time and alteror set below always
        // overwrite any values carried in the form and record the current user and moment of this
        // save.
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscCashierRuleConfig) {
            FsscCashierRuleConfig fsscCashierRuleConfig = (FsscCashierRuleConfig) model;
            // 最近修改时间
            fsscCashierRuleConfig.setDocAlterTime(new Date());
            // 最近修改人
            fsscCashierRuleConfig.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    /**
     * Prepares a fresh rule for the create page: timestamps and creator/alteror are the current
     * moment and user, and the rule starts enabled.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        FsscCashierRuleConfig fsscCashierRuleConfig = new FsscCashierRuleConfig();
        // 创建时间
        fsscCashierRuleConfig.setDocCreateTime(new Date());
        // 最近修改时间
        fsscCashierRuleConfig.setDocAlterTime(new Date());
        // 是否启用
        fsscCashierRuleConfig.setFdIsAvailable(Boolean.valueOf("true"));
        // 创建人
        fsscCashierRuleConfig.setDocCreator(UserUtil.getUser());
        // 最近修改人
        fsscCashierRuleConfig.setDocAlteror(UserUtil.getUser());
        // Runs after the defaults above, so any field it fills from the request takes precedence
        // over them.
        FsscCashierUtil.initModelFromRequest(fsscCashierRuleConfig,
                requestContext);
        return fsscCashierRuleConfig;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext)
            throws Exception {
        FsscCashierRuleConfig fsscCashierRuleConfig = (FsscCashierRuleConfig) model;
    }

    @Override
    public List<FsscCashierRuleConfig> findByFdCompany(
            EopBasedataCompany fdCompany) throws Exception {
        // The where-block refers to the entity by the alias fsscCashierRuleConfig, which the
        // inherited findList is expected to use for this model; the other queries in this class
        // follow the same convention.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscCashierRuleConfig.fdCompany.fdId=:fdId");
        // Passing a null company throws NullPointerException here, before any query runs.
        hqlInfo.setParameter("fdId", fdCompany.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public List<FsscCashierRuleConfig> findByFdCashierModelConfig(
            FsscCashierModelConfig fdCashierModelConfig) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "fsscCashierRuleConfig.fdCashierModelConfig.fdId=:fdId");
        // A null model configuration throws NullPointerException here, as the query needs its id.
        hqlInfo.setParameter("fdId", fdCashierModelConfig.getFdId());
        return findList(hqlInfo);
    }

    @Override
    public List<FsscCashierRuleConfig> findByFdBaseCurrency(
            EopBasedataCurrency fdBaseCurrency) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "fsscCashierRuleConfig.fdBaseCurrency.fdId=:fdId");
        // Same pattern as the company and model-config lookups, matching on the base currency id.
        hqlInfo.setParameter("fdId", fdBaseCurrency.getFdId());
        return findList(hqlInfo);
    }

    /**
     * Returns the enabled rules of one model configuration, narrowed by claim category when one is
     * given.
     */
    @Override
    public List<FsscCashierRuleConfig> getFsscCashierRuleConfig(
            FsscCashierModelConfig fsscCashierModelConfig, String fdCategoryId)
            throws Exception {
        // A null model configuration yields null rather than an empty list, so callers must check
        // for null.
        if (fsscCashierModelConfig == null) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        StringBuilder where = new StringBuilder();
        where.append(" fsscCashierRuleConfig.fdIsAvailable = :fdIsAvailable ");
        // Only enabled rules are returned; disabled rules are never matched here.
        hqlInfo.setParameter("fdIsAvailable", true);
        where.append(
                " and fsscCashierRuleConfig.fdCashierModelConfig.fdId = :fdCashierModelConfigId ");
        hqlInfo.setParameter("fdCashierModelConfigId",
                        fsscCashierModelConfig.getFdId());
        // 当流程文件存在报账类别，参数匹配
        if (StringUtil.isNotNull(fdCategoryId)) {
            where.append(
                    " and (fsscCashierRuleConfig.fdCategoryId =:fdCategoryId or fsscCashierRuleConfig.fdCategoryId is null or fsscCashierRuleConfig.fdCategoryId='' ) ");
            // With category "A", rules whose category is "A" or is null or empty match, but a rule
            // bound to category "B" does not; with no category given, every enabled rule of the
            // model configuration matches regardless of category.
            hqlInfo.setParameter("fdCategoryId", fdCategoryId);
        }
        hqlInfo.setWhereBlock(where.toString());
        return findList(hqlInfo);
    }

    /**
     * Finds one enabled rule by exact name within a model configuration; updateInit uses it to
     * decide whether a JSON entry updates an existing rule or creates a new one.
     */
    public FsscCashierRuleConfig getFsscCashierRuleConfig(String fdName,
            String fdCashierModelConfigId) throws Exception {
        // A null or empty name or configuration id short-circuits to null without querying.
        if (StringUtil.isNull(fdName) || StringUtil.isNull(fdCashierModelConfigId)) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        StringBuilder where = new StringBuilder();
        where.append(" fsscCashierRuleConfig.fdIsAvailable = :fdIsAvailable ");
        hqlInfo.setParameter("fdIsAvailable", true);
        where.append(
                " and fsscCashierRuleConfig.fdCashierModelConfig.fdId = :fdCashierModelConfigId and fsscCashierRuleConfig.fdName = :fdName ");
        hqlInfo.setParameter("fdName", fdName);
        hqlInfo.setParameter("fdCashierModelConfigId",
                        fdCashierModelConfigId);
        hqlInfo.setWhereBlock(where.toString());
        List<FsscCashierRuleConfig> list = findList(hqlInfo);
        // If several enabled rules share the name, the first row returned is used; the query sets
        // no ordering, so which one is not fixed.
        return ArrayUtil.isEmpty(list) ? null : list.get(0);
    }

    /**
     * 方法描述：初始化配置信息
     */
    @Override
    public String updateInit() throws Exception {
        // Reads FsscCashierRuleConfig_init.json from the web content path and upserts one rule per
        // entry of its "datas" array; the method always returns null.
        String path = ConfigLocationsUtil.getWebContentPath();
        // 定义json文件路径
        String dir = path
                + "/fssc/cashier/resource/json/FsscCashierRuleConfig_init.json";
        // 获取已有json
        File filePath = new File(dir);
        List<Map<String, Object>> list = null;
        // A missing or unreadable file throws IOException, which propagates and stops the whole
        // initialisation before anything is saved.
        String input = FileUtils.readFileToString(filePath, "UTF-8");
        Map<String, Object> map = JSONObject.fromObject(input);
        if (map != null) {
            // The "datas" value is cast to a list of maps; each element is re-wrapped with
            // JSONObject.fromObject below before use.
            list = (List) map.get("datas");
        }
        // When "datas" is absent or empty, nothing is created or changed.
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        // 获取使用银行的开关
        String fdUseBank = EopBasedataFsscUtil.getSwitchValue("fdUseBank");
        // list转json
        Iterator iter = list.iterator();
        // These holders are reassigned on every entry, so no state leaks from one rule to the next
        // beyond the variables themselves.
        Map<String, Object> tempMap = null;
        FsscCashierRuleConfig ruleMain = null;
        FsscCashierRuleDetail ruleDetail = null;
        while (iter.hasNext()) {
            tempMap = JSONObject.fromObject(iter.next());
            Iterator tempMapIter = tempMap.keySet().iterator();
            // 获取已有配置
            FsscCashierModelConfig fsscCashierModelConfig = fsscCashierModelConfigService
                    .getFsscCashierModelConfig(
                            tempMap.get("fdCashierModelConfigModelName") + "");
            // Entries whose model name matches no existing model configuration are skipped
            // silently rather than failing the run.
            if (fsscCashierModelConfig == null) {
                continue;
            }
            // A missing "fdName" key turns into the literal string "null" through concatenation,
            // so such an entry is looked up and saved under that name.
            ruleMain = getFsscCashierRuleConfig(tempMap.get("fdName") + "",
                    fsscCashierModelConfig.getFdId());
            // Only enabled rules are matched by name, so an entry whose same-named rule is
            // disabled produces a new rule instead of updating it.
            if (ruleMain == null) {
                ruleMain = new FsscCashierRuleConfig();
            }
            ruleMain.setFdCashierModelConfig(fsscCashierModelConfig);
            // Set before the key loop, so a JSON key of the same property name would overwrite
            // these values.
            ruleMain.setFdCategoryModelName(
                    fsscCashierModelConfig.getFdCategoryName());

            // Details are rebuilt from the JSON on every run; existing detail rows are not merged
            // field by field.
            List<FsscCashierRuleDetail> detailList = new ArrayList<FsscCashierRuleDetail>();
            while (tempMapIter.hasNext()) {
                String key = (String) tempMapIter.next();
                // The model name key only served to resolve the configuration above and is not a
                // property of the rule.
                if ("fdCashierModelConfigModelName".equals(key)) {
                    continue;
                } else if ("fdDetails".equals(key)) {
                    // 明细
                    List<Map<String, Object>> detailListMap = (List) tempMap
                            .get(key);
                    // Each detail entry becomes a new detail object; its keys are copied as bean
                    // properties, so a key with no matching property on the detail makes
                    // PropertyUtils throw and aborts the run.
                    Iterator detailListMapIter = detailListMap.iterator();
                    while (detailListMapIter.hasNext()) {
                        Map<String, Object> detailMap = JSONObject
                                .fromObject(detailListMapIter.next());
                        Iterator detailMapIter = detailMap.keySet().iterator();
                        ruleDetail = new FsscCashierRuleDetail();
                        while (detailMapIter.hasNext()) {
                            String detailKey = (String) detailMapIter.next();
                            Object detailValue = detailMap.get(detailKey);
                            // Any key containing "fdSameDiffCity" is applied only when the
                            // semicolon-separated bank switch contains "CBS"; for example
                            // "CBS;OTHER" applies it, while a switch without "CBS" leaves the
                            // property unset on the new detail.
                            if (detailKey.indexOf("fdSameDiffCity") > -1) {
                                // 只有使用CBS 才设置
                                if (FsscCommonUtil.isContain(fdUseBank, "CBS",
                                        ";")) {
                                    PropertyUtils.setProperty(ruleDetail,
                                            detailKey, detailValue);
                                }
                            } else {
                                PropertyUtils.setProperty(ruleDetail, detailKey,
                                        detailValue);
                            }
                        }
                        // Details are appended in the JSON array order.
                        detailList.add(ruleDetail);
                    }
                } else {
                    Object value = tempMap.get(key);
                    // Every remaining top-level key, such as fdName, is copied onto the rule by
                    // property name, which requires matching property names and compatible value
                    // types.
                    PropertyUtils.setProperty(ruleMain, key, value);
                }
            }
            // When the rule already has a detail collection, it is cleared and refilled in place
            // so the rule keeps the same collection instance; a JSON entry without "fdDetails"
            // therefore leaves the rule with no details.
            if (ruleMain.getFdDetail() != null) {
                ruleMain.getFdDetail().clear();
                ruleMain.getFdDetail().addAll(detailList);
            } else {
                ruleMain.setFdDetail(detailList);
            }
            // Both matched and newly created rules go through update, so each entry is written
            // once per run.
            update(ruleMain);
        }
        return null;
    }

    @Override
    public void updateCopyDoc(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Rule ids come from the list page's checked rows under the "List_Selected" parameter.
        String[] ids = request.getParameterValues("List_Selected");
        List<FsscCashierRuleConfig> paymentList = findByPrimaryKeys(ids);
        for (FsscCashierRuleConfig cashierRuleConfig : paymentList) {
            // Each copy is a new rule; scalar and formula fields are copied, while the company,
            // currency and model configuration references point at the same objects as the source.
            FsscCashierRuleConfig paymentRule = new FsscCashierRuleConfig();
            // 名称
            paymentRule.setFdName(
                    ResourceUtil.getString("button.copy", "eop-basedata") + " "
                            + cashierRuleConfig.getFdName());
            // 归属付款配置规则
            paymentRule.setFdCashierModelConfig(
                    cashierRuleConfig.getFdCashierModelConfig());
            // 创建时间
            paymentRule.setDocCreateTime(new Date());
            // 创建人
            paymentRule.setDocCreator(UserUtil.getUser());

            // 付款基础币种
            paymentRule.setFdBaseCurrency(cashierRuleConfig.getFdBaseCurrency());
            // 取值方式-付款基础币种
            paymentRule.setFdBaseCurrencyFlag(
                    cashierRuleConfig.getFdBaseCurrencyFlag());
            // 公式内容-付款基础币种
            paymentRule.setFdBaseCurrencyFormula(
                    cashierRuleConfig.getFdBaseCurrencyFormula());
            // 字段内容-付款基础币种
            paymentRule.setFdBaseCurrencyText(
                    cashierRuleConfig.getFdBaseCurrencyText());
            // 公司
            paymentRule.setFdCompany(cashierRuleConfig.getFdCompany());
            // 取值方式-公司
            paymentRule.setFdCompanyFlag(cashierRuleConfig.getFdCompanyFlag());
            // 公式内容-公司
            paymentRule
                    .setFdCompanyFormula(cashierRuleConfig.getFdCompanyFormula());
            // 字段内容-公司
            paymentRule.setFdCompanyText(cashierRuleConfig.getFdCompanyText());
            // 公式内容-付款类型
            paymentRule.setFdPaymentTypeFormula(
                    cashierRuleConfig.getFdPaymentTypeFormula());
            // 字段内容-付款类型
            paymentRule
                    .setFdPaymentTypeText(cashierRuleConfig.getFdPaymentTypeText());
            // 公式内容-是否直接生成付款单
            paymentRule.setFdRuleFormula(cashierRuleConfig.getFdRuleFormula());
            // 字段内容-是否直接生成付款单
            paymentRule.setFdRuleText(cashierRuleConfig.getFdRuleText());
            // 公式内容-付款类型
            paymentRule.setFdPaymentTypeFormula(
                    cashierRuleConfig.getFdPaymentTypeFormula());
            // 字段内容-付款类型
            paymentRule
                    .setFdPaymentTypeText(cashierRuleConfig.getFdPaymentTypeText());

            // 是否启用
            paymentRule.setFdIsAvailable(true);

            // 公式内容-报账金额
            paymentRule
                    .setFdMoneyFormula(cashierRuleConfig.getFdMoneyFormula());
            // 字段内容-报账金额
            paymentRule.setFdMoneyText(cashierRuleConfig.getFdMoneyText());
            // 公式内容-报账单号
            paymentRule.setFdModelNumberFormula(
                    cashierRuleConfig.getFdModelNumberFormula());
            // 字段内容-报账单号
            paymentRule
                    .setFdModelNumberText(cashierRuleConfig.getFdModelNumberText());
            // 暂存分类
            paymentRule.setFdCategoryModelName(
                    cashierRuleConfig.getFdCategoryModelName());
            // The category id and name are carried over, so the copy matches the same claim
            // categories as its source in the category-filtered lookup.
            paymentRule.setFdCategoryId(cashierRuleConfig.getFdCategoryId());
            paymentRule.setFdCategoryName(cashierRuleConfig.getFdCategoryName());
            // 字段内容-主题
            paymentRule
                    .setDocSubjectText(cashierRuleConfig.getDocSubjectText());
            // 公式内容-主题
            paymentRule.setDocSubjectFormula(
                    cashierRuleConfig.getDocSubjectFormula());
            // 明细信息
            List<FsscCashierRuleDetail> deteilList = cashierRuleConfig
                    .getFdDetail();
            // Detail rows are built as new objects rather than shared with the source, so the copy
            // owns its own details and the source keeps its own.
            List<FsscCashierRuleDetail> newDeteilList = new ArrayList<FsscCashierRuleDetail>();
            for (FsscCashierRuleDetail ruleDetail : deteilList) {
                FsscCashierRuleDetail detail = new FsscCashierRuleDetail();
                // 付款基础币种
                detail.setFdBaseCurrency(ruleDetail.getFdBaseCurrency());
                // 取值方式-付款基础币种
                detail.setFdBaseCurrencyFlag(ruleDetail.getFdBaseCurrencyFlag());
                // 公式内容-付款基础币种
                detail.setFdBaseCurrencyFormula(
                        ruleDetail.getFdBaseCurrencyFormula());
                // 字段内容-付款基础币种
                detail.setFdBaseCurrencyText(ruleDetail.getFdBaseCurrencyText());
                // 我方付款银行
                detail.setFdBasePayBank(ruleDetail.getFdBasePayBank());
                // 取值方式-我方付款银行
                detail.setFdBasePayBankFlag(ruleDetail.getFdBasePayBankFlag());
                // 公式内容-我方付款银行
                detail.setFdBasePayBankFormula(
                        ruleDetail.getFdBasePayBankFormula());
                // 字段内容-我方付款银行
                detail.setFdBasePayBankText(ruleDetail.getFdBasePayBankText());
                // 我方支付方式
                detail.setFdBasePayWay(ruleDetail.getFdBasePayWay());
                // 取值方式-我方支付方式
                detail.setFdBasePayWayFlag(ruleDetail.getFdBasePayWayFlag());
                // 公式内容-我方支付方式
                detail.setFdBasePayWayFormula(
                        ruleDetail.getFdBasePayWayFormula());
                // 字段内容-我方支付方式
                detail.setFdBasePayWayText(ruleDetail.getFdBasePayWayText());
                // 公式内容-汇率
                detail.setFdRateFormula(ruleDetail.getFdRateFormula());
                // 字段内容-汇率
                detail.setFdRateText(ruleDetail.getFdRateText());
                // 公式内容-付款方式
                detail.setFdRuleFormula(ruleDetail.getFdRuleFormula());
                // 字段内容-付款方式
                detail.setFdRuleText(ruleDetail.getFdRuleText());
                // 公式内容-金额
                detail.setFdMoneyFormula(ruleDetail.getFdMoneyFormula());
                // 字段内容-金额
                detail.setFdMoneyText(ruleDetail.getFdMoneyText());
                // 公式内容-收款人账户
                detail.setFdPayeeAccountFormula(
                        ruleDetail.getFdPayeeAccountFormula());
                // 字段内容-收款人账户
                detail.setFdPayeeAccountText(ruleDetail.getFdPayeeAccountText());
                // 字段内容-收款银行所在地
                detail.setFdPayeeBankCity(ruleDetail.getFdPayeeBankCity());
                // 公式内容-是否同城异地
                detail.setFdSameDiffCityFormula(
                        ruleDetail.getFdSameDiffCityFormula());
                // 字段内容-是否同城异地
                detail.setFdSameDiffCityText(ruleDetail.getFdSameDiffCityText());
                // 公式内容-收款人姓名
                detail.setFdPayeeNameFormula(
                        ruleDetail.getFdPayeeNameFormula());
                // 字段内容-收款人姓名
                detail.setFdPayeeNameText(ruleDetail.getFdPayeeNameText());
                // 公式内容-收款银行所在地
                detail.setFdPayeeBankCityFormula(
                        ruleDetail.getFdPayeeBankCityFormula());
                // 公式内容-开户行
                detail.setFdPayeeBankNameFormula(
                        ruleDetail.getFdPayeeBankNameFormula());
                // 字段内容-开户行
                detail.setFdPayeeBankNameText(
                        ruleDetail.getFdPayeeBankNameText());
                // 公式内容-表单定义id
                detail.setFdDetailModelIdFormula(
                        ruleDetail.getFdDetailModelIdFormula());
                // 字段内容-表单定义id
                detail.setFdDetailModelIdText(ruleDetail.getFdDetailModelIdText());
                // 公式内容-表单定义Name
                detail.setFdDetailModelNameFormula(
                        ruleDetail.getFdDetailModelNameFormula());
                // 字段内容-表单定义Name
                detail.setFdDetailModelNameText(
                        ruleDetail.getFdDetailModelNameText());
                // 公式内容-收款人开户行行号
                detail.setFdPayeeBankNoFormula(
                        ruleDetail.getFdPayeeBankNoFormula());
                // 字段内容-收款人开户行行号
                detail.setFdPayeeBankNoText(ruleDetail.getFdPayeeBankNoText());
                // 公式内容-计划付款日期
                detail.setFdPlanPaymentDateFormula(
                        ruleDetail.getFdPlanPaymentDateFormula());
                // 字段内容-计划付款日期
                detail.setFdPlanPaymentDateText(
                        ruleDetail.getFdPlanPaymentDateText());
                // 公式内容-备注
                detail.setFdRemarksFormula(ruleDetail.getFdRemarksFormula());
                // 字段内容-备注
                detail.setFdRemarksText(ruleDetail.getFdRemarksText());
                // 公式内容-结算方式
                detail.setFdCStlchnFormula(ruleDetail.getFdCStlchnFormula());
                // 字段内容-结算方式
                detail.setFdCStlchnText(ruleDetail.getFdCStlchnText());
                // 公式内容-跳过标识
                detail.setFdSkipFlagFormula(ruleDetail.getFdSkipFlagFormula());
                // 字段内容-跳过标识
                detail.setFdSkipFlagText(ruleDetail.getFdSkipFlagText());
                // The order of the copied details follows the source rule's detail list.
                newDeteilList.add(detail);
            }
            // The copy is saved enabled, stamped with the current user and time, and named with
            // the localized "button.copy" text, a space, and the source name; for a source named
            // "Travel" with that text "Copy", the name becomes "Copy Travel".
            paymentRule.setFdDetail(newDeteilList);
            // Each copy is persisted separately inside the loop, so one selected id produces
            // exactly one new rule.
            add(paymentRule);
        }

    }

    /**
     * Resolves the notify service lazily from the Spring context on first call and caches it in
     * the field for later calls.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    /**
     * Setter used for dependency injection of the model configuration service that updateInit
     * relies on.
     */
    public void setFsscCashierModelConfigService(
            IFsscCashierModelConfigService fsscCashierModelConfigService) {
        this.fsscCashierModelConfigService = fsscCashierModelConfigService;
    }
}
