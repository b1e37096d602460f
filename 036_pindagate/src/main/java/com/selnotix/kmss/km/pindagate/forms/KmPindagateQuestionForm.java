/*
 * Holds one question of a Pindagate document as string fields. Several read-only values are
 * computed on every call instead of being stored: a display type name and three URLs looked up
 * through ConfigFacade by fdType, and filtered views of the definition, relation and statistic
 * text. A question points to its parent through kmPindagateMainId or kmPindagateMainTempId, and
 * the cached property map turns these into model references. reset clears the bound fields and
 * gives the form a new attachment map before the parent reset runs.
 */
package com.selnotix.kmss.km.pindagate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.util.ConfigFacade;
import com.selnotix.kmss.km.pindagate.util.KmPindagateUtil;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 调查与投票问题表 Form
 */
public class KmPindagateQuestionForm extends ExtendForm implements ISysAuthAreaForm {

    private static final long serialVersionUID = -8145896509274413063L;

    /**
     * 版本
     */
    protected String version = "0";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 名称
     */
    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * 类型
     */
    protected String fdType = null;

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    /**
     * 类型名称
     */
    protected String fdTypeName = null;

    public String getFdTypeName() {
        // The fdTypeName field has no setter and is not read here. The name is looked up from
        // fdType on each call, and an fdType that StringUtil.isNull reports as null gives an empty
        // string instead of a lookup.
        if (StringUtil.isNull(fdType)) {
            return "";
        }
        return ConfigFacade.getQuestionName(fdType);
    }

    /**
     * 排序号
     */
    protected String fdOrder = null;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    /**
     * 换行显示
     */
    protected String fdSplit = null;

    public String getFdSplit() {
        return fdSplit;
    }

    public void setFdSplit(String fdSplit) {
        this.fdSplit = fdSplit;
    }

    /**
     * 来自模板
     */
    protected String fdFromTmp = null;

    public String getFdFromTmp() {
        return fdFromTmp;
    }

    public void setFdFromTmp(String fdFromTmp) {
        this.fdFromTmp = fdFromTmp;
    }

    /**
     * 问题定义
     */
    protected String fdQuestionDef = null;

    public String getFdQuestionDef() {
        return fdQuestionDef;
    }

    public void setFdQuestionDef(String fdQuestionDef) {
        this.fdQuestionDef = fdQuestionDef;
    }

    /**
     * 问题定义视图
     */
    protected String fdQuestionDefView = null;

    public String getFdQuestionDefView() {
        // Returns a filtered copy for display while fdQuestionDef keeps the raw text. An unset
        // definition gives an empty string without calling the filter.
        if (StringUtil.isNull(fdQuestionDef)) {
            return "";
        }
        return KmPindagateUtil.filter(fdQuestionDef);
    }

    /**
     * 关联定义
     */
    protected String fdRelationDef = null;

    public String getFdRelationDef() {
        return fdRelationDef;
    }

    public void setFdRelationDef(String fdRelationDef) {
        this.fdRelationDef = fdRelationDef;
    }

    /**
     * 关联定义视图
     */
    protected String fdRelationDefView = null;

    public String getFdRelationDefView() {
        // Follows the same pattern as the definition view, applied to fdRelationDef.
        if (StringUtil.isNull(fdRelationDef)) {
            return "";
        }
        return KmPindagateUtil.filter(fdRelationDef);
    }

    /**
     * 关联标记
     */
    protected String fdRelationSign = null;

    public String getFdRelationSign() {
        return fdRelationSign;
    }

    public void setFdRelationSign(String fdRelationSign) {
        this.fdRelationSign = fdRelationSign;
    }

    /**
     * 隐藏
     */
    protected String fdRelationHide = null;

    public String getFdRelationHide() {
        return fdRelationHide;
    }

    public void setFdRelationHide(String fdRelationHide) {
        this.fdRelationHide = fdRelationHide;
    }

    /**
     * 统计选项
     */
    protected String fdStatistic = null;

    public String getFdStatistic() {
        return fdStatistic;
    }

    public void setFdStatistic(String fdStatistic) {
        this.fdStatistic = fdStatistic;
    }

    /**
     * 统计选项视图
     */
    protected String fdStatisticView = null;

    public String getFdStatisticView() throws Exception {
        // Calls the filter on fdStatistic whatever it holds, and declares throws Exception, so
        // callers must handle a checked exception.
        return KmPindagateUtil.filter(fdStatistic);
    }

    /**
     * Pindagate
     */
    protected String kmPindagateMainId = null;

    public String getKmPindagateMainId() {
        return kmPindagateMainId;
    }

    public void setKmPindagateMainId(String kmPindagateMainId) {
        this.kmPindagateMainId = kmPindagateMainId;
    }

    /**
     * PindagateMainTemp
     */
    protected String kmPindagateMainTempId = null;

    public String getKmPindagateMainTempId() {
        return kmPindagateMainTempId;
    }

    public void setKmPindagateMainTempId(String kmPindagateMainTempId) {
        this.kmPindagateMainTempId = kmPindagateMainTempId;
    }

    /**
     * 参与URL
     */
    protected String responseUrl = null;

    public String getResponseUrl() {
        // Looks up the "response" URL for this type and strips one leading slash, so "/a/b.jsp"
        // becomes "a/b.jsp" while "//a" keeps one slash. The result is also written to responseUrl
        // on every call.
        if (StringUtil.isNull(fdType)) {
            return "";
        }
        responseUrl = ConfigFacade.getUrl(fdType, "response");
        if ("/".equals(responseUrl.substring(0, 1))) {
            responseUrl = responseUrl.substring(1);
        }
        return responseUrl;
    }

    /**
     * 结果视图
     */
    protected String resultsViewUrl = null;

    public String getResultsViewUrl() {
        // Uses the same lookup and slash handling as getResponseUrl, under the "results-view" key.
        if (StringUtil.isNull(fdType)) {
            return "";
        }
        resultsViewUrl = ConfigFacade.getUrl(fdType, "results-view");
        if ("/".equals(resultsViewUrl.substring(0, 1))) {
            resultsViewUrl = resultsViewUrl.substring(1);
        }
        return resultsViewUrl;
    }

    /**
     * 数据分析
     */
    protected String dataAnalysisUrl = null;

    public String getDataAnalysisUrl() {
        // Same again under the "data-analysis" key; reset does not clear dataAnalysisUrl, but
        // every call overwrites it.
        if (StringUtil.isNull(fdType)) {
            return "";
        }
        dataAnalysisUrl = ConfigFacade.getUrl(fdType, "data-analysis");
        if ("/".equals(dataAnalysisUrl.substring(0, 1))) {
            dataAnalysisUrl = dataAnalysisUrl.substring(1);
        }
        return dataAnalysisUrl;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // fdFromTmp, fdRelationHide and the auth area fields keep their values through this reset.
        version = null;
        fdName = null;
        fdType = null;
        fdOrder = null;
        fdSplit = null;
        fdQuestionDef = null;
        fdRelationDef = null;
        fdRelationSign = null;
        fdStatistic = null;
        kmPindagateMainId = null;
        responseUrl = null;
        resultsViewUrl = null;
        kmPindagateMainTempId = null;
        attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
        super.reset(mapping, request);
    }

    public Class getModelClass() {
        return KmPindagateQuestion.class;
    }

    /**
     * The map is filled through a local variable and assigned only at the end, so with volatile
     * another thread sees either null or a filled map.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // No lock is taken here. Threads that find null at the same moment may each build a map,
        // and the last assignment stays. Each build puts the same entries, given that the parent
        // map returns the same ones.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            // Both parent links are mapped, so a question can resolve to a KmPindagateMain or a
            // KmPindagateMainTemp by ID.
            map.put("kmPindagateMainId", new FormConvertor_IDToModel("kmPindagateMain",
                    KmPindagateMain.class));
            map.put("kmPindagateMainTempId", new FormConvertor_IDToModel("kmPindagateMainTemp",
                    KmPindagateMainTemp.class));
            map.put("authAreaId", new FormConvertor_IDToModel("authArea", SysAuthArea.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    /**
     * Created with AttachmentDetailsForm.class as its value type; reset swaps in a new map, so
     * attachment entries do not survive a reset.
     */
    private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

    /**
     * 附件表单
     *
     * @return 附件表单
     */
    public AutoHashMap getAttachmentForms() {
        return attachmentForms;
    }

    protected String authAreaId = null;

    public String getAuthAreaId() {
        return authAreaId;
    }

    @Override
    public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    protected String authAreaName = null;

    public String getAuthAreaName() {
        return authAreaName;
    }

    @Override
    public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }
}
