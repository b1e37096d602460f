/*
 * Implements the form-template service. It converts submitted designer HTML before binding and
 * compiles designer HTML into JSP by running an htmlparser lexer through a ParseExecutor with
 * built-in and extension controls. Deletes also remove the form's database-table records and run
 * the template post-processor. It exports and imports per-form multi-language JSON for ordinary
 * and common templates; each import updates the template row, its first matching history row and
 * the LangCacheManager cache together. It also renders audit-show controls by reading a control's
 * settings from an extend dictionary file and passing them to data and style beans looked up in
 * Spring.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.taglib.ShowAuditNoteTag;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AbstractAuditNoteData;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteDataShowByTable;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteStyle;
import com.selnotix.kmss.sys.lbpmservice.taglib.auditnote.AuditNoteStyleCustom;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormCommonTempHistoryDao;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormImExBaseModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplatePostProcessor;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateAddressControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateAttachmentControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateCheckboxControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateControlList;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateDatetimeControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateHiddenControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateInputTextControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateJspControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateLinkTextControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateMainTableControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateRadioControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateRightControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateRtfControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateSelectControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateTextLabelControl;
import com.selnotix.kmss.sys.xform.base.service.controls.SysFormTemplateTextareaControl;
import com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.service.ICacheMannager;
import com.selnotix.kmss.sys.xform.util.ImportStatusEnumType;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.filter.security.ConverterContext;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.lexer.Lexer;

public class SysFormTemplateServiceImp extends BaseCoreInnerServiceImp implements ISysFormTemplateService {

    private static Log logger = LogFactory.getLog(SysFormTemplateServiceImp.class);

    protected ISysFormCommonTempHistoryDao sysFormCommonTempHistoryDao;

    public void setSysFormCommonTempHistoryDao(
            ISysFormCommonTempHistoryDao sysFormCommonTempHistoryDao) {
        this.sysFormCommonTempHistoryDao = sysFormCommonTempHistoryDao;
    }

    /**
     * Queried first by getMultiLang, before it falls back to the common-template history model.
     */
    protected ISysFormTemplateHistoryDao sysFormTemplateHistoryDao;

    public void setSysFormTemplateHistoryDao(
            ISysFormTemplateHistoryDao sysFormTemplateHistoryDao) {
        this.sysFormTemplateHistoryDao = sysFormTemplateHistoryDao;
    }

    /**
     * Final and shared by every call of convertFormToModel; per-request data travels in a new
     * ConverterContext for each conversion instead.
     */
    private final IConvertor convert = new ConvertorBase64x();

    private ISysFormTemplatePostProcessor sysFormTemplatePostProcessor;

    /**
     * Looks the post-processor bean up in Spring on first use and then returns the cached
     * reference; deleteCoreModels calls it before each delete.
     */
    public ISysFormTemplatePostProcessor getSysFormTemplatePostProcessor() {
        if (sysFormTemplatePostProcessor == null) {
            sysFormTemplatePostProcessor = (ISysFormTemplatePostProcessor) SpringBeanUtil
                    .getBean("sysFormTemplatePostProcessor");
        }
        return sysFormTemplatePostProcessor;
    }

    /**
     * Built-in controls, filled once by the static initializer; getControls copies them into a new
     * list, so extension controls are never added to this shared list.
     */
    private static final List<ISysFormTemplateControl> controls = new ArrayList<ISysFormTemplateControl>();

    static {
        initControls();
    }

    /**
     * Registration order fixes the order of the built-in controls in every list getControls
     * returns; extension controls always come after them.
     */
    private static final void initControls() {
        controls.add(new SysFormTemplateTextLabelControl());
        controls.add(new SysFormTemplateInputTextControl());
        controls.add(new SysFormTemplateLinkTextControl());
        controls.add(new SysFormTemplateDatetimeControl());
        controls.add(new SysFormTemplateTextareaControl());
        controls.add(new SysFormTemplateRadioControl());
        controls.add(new SysFormTemplateCheckboxControl());
        controls.add(new SysFormTemplateSelectControl());
        controls.add(new SysFormTemplateAddressControl());
        controls.add(new SysFormTemplateRtfControl());
        controls.add(new SysFormTemplateJspControl());
        controls.add(new SysFormTemplateAttachmentControl());
        controls.add(new SysFormTemplateRightControl());
        controls.add(new SysFormTemplateMainTableControl());
        controls.add(new SysFormTemplateHiddenControl());
    }

    /**
     * Builds a new list on each call, built-in controls first and then the beans
     * SysFormTemplateControlUtils returns at that moment, so extension controls are fetched again
     * on every parse.
     */
    protected List<ISysFormTemplateControl> getControls() {
        List<ISysFormTemplateControl> allControls = new ArrayList<ISysFormTemplateControl>();
        allControls.addAll(controls);

        // 追加扩展控件
        List<ISysFormTemplateControl> extControls = SysFormTemplateControlUtils
                .getControlBeans();
        // The extension list must not be null, because isEmpty is called on it directly.
        if (!extControls.isEmpty()) {
            allControls.addAll(extControls);
        }
        return allControls;
    }

    /**
     * Null until the setter runs; parseHtmlToJsp calls clear on it after every compile, so it must
     * be injected before any parse.
     */
    private ICacheMannager cacheMannager = null;

    public void setCacheMannager(ICacheMannager cacheMannager) {
        this.cacheMannager = cacheMannager;
    }

    /**
     * Both delete paths call this first to remove the records tied to the form id, before the
     * template row itself is deleted.
     */
    private ISysFormDbTableService sysFormDbTableService;

    public void setSysFormDbTableService(ISysFormDbTableService sysFormDbTableService) {
        this.sysFormDbTableService = sysFormDbTableService;
    }

    /**
     * Before the base binding, designer HTML of the main form and of each sub-form is converted
     * back when it starts with the converter's prefix; values without the prefix are bound
     * unchanged. The form object is changed in place, so super.convertFormToModel sees the
     * converted text.
     */
    @SuppressWarnings("unchecked")
    @Override
    public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        SysFormTemplateForm tempFrom = (SysFormTemplateForm) form;
        String designHtml = tempFrom.getFdDesignerHtml();
        if (StringUtil.isNotNull(designHtml)
                && designHtml.startsWith(convert.getPrefix())) {
            tempFrom.setFdDesignerHtml(convert.convert(designHtml,
                    new ConverterContext("fdDesignerHtml", requestContext.getRequest())));
        }
        // Each sub-form gets the same prefix check and its own ConverterContext built from the
        // current request.
        if (!ArrayUtil.isEmpty(tempFrom.getFdSubForms())) {
            List<SysFormTemplateForm> fdSubForms = tempFrom.getFdSubForms();
            for (SysFormTemplateForm fdSubForm : fdSubForms) {
                String html = fdSubForm.getFdDesignerHtml();
                if (StringUtil.isNotNull(html) && html.startsWith(convert.getPrefix())) {
                    fdSubForm.setFdDesignerHtml(convert.convert(html,
                            new ConverterContext("fdDesignerHtml", requestContext.getRequest())));
                }
            }
        }
        return super.convertFormToModel(form, model, requestContext);
    }

    /**
     * Writes the JSP header into the builder, then lets ParseExecutor stream the lexer's nodes
     * into the same builder, matching them against the control list; the executor is given the
     * do-nothing handler. htmlContent must not be null, because its length is read first to size
     * the builder.
     */
    @Override
    public String parseHtmlToJsp(String htmlContent) throws Exception {
        StringBuilder jsp = new StringBuilder(htmlContent.length());
        jsp.append(getJspHead());
        Lexer lexer = new Lexer(htmlContent);
        lexer.setNodeFactory(new PrototypicalNodeFactory());
        List<ISysFormTemplateControl> controls = getControls();
        ParseContext context = new ParseContext(lexer, jsp,
                new SysFormTemplateControlList(controls));
        ParseExecutor executor = new ParseExecutor(context,
                ParseExecutor.DO_NOTHING_HANDLER);
        executor.execute();
        // Reached only after execute returns normally; an exception from parsing propagates and
        // leaves the cache untouched.
        cacheMannager.clear();
        return jsp.toString();
    }

    /**
     * The header has three directives: page encoding, the common include and the TagUtils import.
     * The last one has no line break, so the parsed output starts on the same line.
     */
    private String getJspHead() {
        StringBuilder jspHead = new StringBuilder(500);
        jspHead.append(
                "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n");
        jspHead.append("<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n");
        jspHead.append(
                "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>");

        return jspHead.toString();
    }

    /**
     * Fills creation time and creator only when they are missing and always sets the current user
     * as alteror. Alter time is set only when it is null, so an existing alter time is kept across
     * updates.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysFormTemplate formTemplate = (SysFormTemplate) modelObj;
        Date now = new Date();
        if (formTemplate.getFdCreateTime() == null) {
            formTemplate.setFdCreateTime(now);
        }
        if (formTemplate.getFdCreator() == null) {
            formTemplate.setFdCreator(UserUtil.getUser());
        }
        formTemplate.setFdAlteror(UserUtil.getUser());
        if (formTemplate.getFdAlterTime() == null) {
            formTemplate.setFdAlterTime(now);
        }
        super.update(modelObj);
    }

    /**
     * For every core template of the main model, in order: remove its db-table records, drop its
     * language cache when fdMode is 3, run the post-processor's before-delete hook, then delete
     * the row. The loop runs from the end of the list, so later entries are deleted first.
     */
    @Override
    public void deleteCoreModels(IBaseModel mainModel) throws Exception {
        List<?> coreModels = getCoreModels(mainModel, null);
        for (int i = coreModels.size() - 1; i >= 0; i--) {
            SysFormTemplate coreModel = (SysFormTemplate) coreModels.get(i);
            sysFormDbTableService.deleteByFormId(coreModel.getFdId());
            if (coreModel.getFdMode().intValue() == 3) {
                LangCacheManager.removeCache(coreModel.getFdFormFileName());
            }
            getSysFormTemplatePostProcessor().postProcessorBeforeDelete(
                    coreModel);
            getBaseDao().delete(coreModel);
        }
    }

    /**
     * The db-table records go first; if deleteByFormId throws, the template is not deleted.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        sysFormDbTableService.deleteByFormId(modelObj.getFdId());
        super.delete(modelObj);
    }

    /**
     * Looks up the content by form file name in the template history, then in the common-template
     * history. If both are empty, get(0) throws; that exception, like any other here, is logged
     * and then surfaces as a KmssRuntimeException.
     */
    @Override
    public String getMultiLang(String fileName) {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fdMultiLangContent");
        hqlInfo.setWhereBlock("fdFormFileName=:fdFormFileName");
        hqlInfo.setParameter("fdFormFileName", fileName);
        List<String> returnValue = null;
        try {
            returnValue = sysFormTemplateHistoryDao.findList(hqlInfo);
            if (ArrayUtil.isEmpty(returnValue)) {
                // Only the model name changes. The select, where block and parameter are reused,
                // so the fallback runs the same query against the common history model through
                // this service's findList.
                hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory");
                returnValue = this.findList(hqlInfo);
            }
            return returnValue.get(0);
        } catch (Exception e) {
            logger.error(e, e);
        }
        throw new KmssRuntimeException(new KmssMessage("找不到多语言信息"));
    }

    /**
     * Returns the id of the first template with this model id, fdMode 4 and no parent form, or an
     * empty string when none matches.
     */
    @Override
    public String getDefaultSubFormIdByTemplateId(String fdTemplateId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fdId");
        hqlInfo.setWhereBlock(
                "fdModelId = :fdTemplateId and fdMode=4 and fdParentForm.fdId is null");
        hqlInfo.setParameter("fdTemplateId", fdTemplateId);
        List<String> returnValue = this.findList(hqlInfo);
        if (ArrayUtil.isEmpty(returnValue)) {
            return "";
        }
        return returnValue.get(0);
    }

    /**
     * Runs one IN query over ordinary templates and one over common templates for all the given
     * model names, and returns the ordinary rows first. Ordinary rows take their name from the
     * owning model through getFdContentName, and common rows take the sixth select column.
     * String.valueOf turns a null column into the text "null" here.
     */
    @Override
    public List<SysFormImExBaseModel> exportBatchMultiLangs(String[] fdModelName)
            throws Exception {
        List<SysFormImExBaseModel> exportList = new ArrayList<SysFormImExBaseModel>();
        HQLInfo hql = new HQLInfo();
        // Builds the IN condition over the model names together with its bound parameters; both
        // are copied into the HQLInfo below.
        HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
                "sysFormTemplate.fdModelName", "sysFormTemplate0_", Arrays.asList(fdModelName));
        hql.setSelectBlock(
                " sysFormTemplate.fdId as fdId,sysFormTemplate.fdMultiLangContent as fdContent,sysFormTemplate.fdAlterTime as fdAlterTime,sysFormTemplate.fdModelId as fdModelId,sysFormTemplate.fdModelName as fdModelName");
        hql.setWhereBlock(hqlWrapper.getHql());
        hql.setParameter(hqlWrapper.getParameterList());
        // No model name is set, so the query goes to the service's default model, which the select
        // addresses as sysFormTemplate.
        List<Object[]> list = this.findList(hql);
        HQLInfo commonHql = new HQLInfo();
        HQLWrapper commonHqlWrapper = HQLUtil.buildPreparedLogicIN(
                "sysFormCommonTemplate.fdModelName", "sysFormCommonTemplate0_",
                Arrays.asList(fdModelName));
        commonHql.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate");
        commonHql.setSelectBlock(
                " sysFormCommonTemplate.fdId as fdId,sysFormCommonTemplate.fdMultiLangContent as fdContent,sysFormCommonTemplate.fdAlterTime as fdAlterTime,sysFormCommonTemplate.fdModelId as fdModelId,sysFormCommonTemplate.fdModelName as fdModelName,sysFormCommonTemplate.fdName as fdName");
        commonHql.setWhereBlock(commonHqlWrapper.getHql());
        commonHql.setParameter(commonHqlWrapper.getParameterList());
        List<Object[]> returnList = this.findList(commonHql);
        for (Object[] o : list) {
            SysFormImExBaseModel model = new SysFormImExBaseModel(String.valueOf(o[0]),
                    String.valueOf(o[1]), objectToDate(o[2]), String.valueOf(o[3]),
                    String.valueOf(o[4]));
            model.setIsCommon(false);
            getFdContentName(model);
            exportList.add(model);
        }
        for (Object[] o : returnList) {
            SysFormImExBaseModel model = new SysFormImExBaseModel(String.valueOf(o[0]),
                    String.valueOf(o[1]), objectToDate(o[2]), String.valueOf(o[3]),
                    String.valueOf(o[4]));
            // The common select lists six columns, so each row normally carries fdName at index 5.
            if (o.length == 6) {
                model.setFdName(String.valueOf(o[5]));
            }
            model.setIsCommon(true);
            exportList.add(model);
        }
        return exportList;
    }

    /**
     * Sets the model's fdName from the owning document by selecting fdName from fdModelName where
     * fdId equals fdModelId. The first result is used, and with no result the name becomes an
     * empty string. Both paths return an empty string, and the callers ignore it.
     */
    private String getFdContentName(SysFormImExBaseModel model) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(model.getFdModelName());
        hqlInfo.setSelectBlock("fdName");
        hqlInfo.setWhereBlock("fdId=:fdId");
        hqlInfo.setParameter("fdId", model.getFdModelId());
        List<String> names = this.findList(hqlInfo);
        for (String name : names) {
            model.setFdName(name);
            return "";
        }
        model.setFdName("");
        return "";
    }

    /**
     * Exports one kind of template for the given ids under a single model name. For ordinary
     * templates the ids are matched against fdModelId and templates with a parent form are left
     * out; for common templates the ids are matched against the template's own fdId.
     * objectToString keeps null columns as null.
     */
    @Override
    public List<SysFormImExBaseModel> exportMultiLangs(String[] fdModelIds,
            String fdModelName, boolean isCommonTemplate) throws Exception {
        List<SysFormImExBaseModel> exportList = new ArrayList<SysFormImExBaseModel>();
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = null;
        HQLWrapper hqlWrapper = null;
        if (!isCommonTemplate) {
            hqlInfo.setSelectBlock(
                    "sysFormTemplate.fdId as fdId,sysFormTemplate.fdMultiLangContent as fdContent,sysFormTemplate.fdAlterTime as fdAlterTime,sysFormTemplate.fdModelId as fdModelId,sysFormTemplate.fdModelName as fdModelName");
            hqlWrapper = HQLUtil.buildPreparedLogicIN("sysFormTemplate.fdModelId",
                    "sysFormTemplate0_", Arrays.asList(fdModelIds));
            whereBlock = "sysFormTemplate.fdModelName=:fdModelName and sysFormTemplate.fdParentForm.fdId is null";
        } else {
            hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate");
            hqlInfo.setSelectBlock(
                    " sysFormCommonTemplate.fdId as fdId,sysFormCommonTemplate.fdMultiLangContent as fdContent,sysFormCommonTemplate.fdAlterTime as fdAlterTime,sysFormCommonTemplate.fdModelId as fdModelId,sysFormCommonTemplate.fdModelName as fdModelName,sysFormCommonTemplate.fdName as fdName");
            hqlWrapper = HQLUtil.buildPreparedLogicIN("sysFormCommonTemplate.fdId",
                    "sysFormCommonTemplate0_", Arrays.asList(fdModelIds));
            whereBlock = "sysFormCommonTemplate.fdModelName=:fdModelName";
        }
        // Joins the fixed condition and the IN condition with "and". For ordinary templates this
        // gives "sysFormTemplate.fdModelName=:fdModelName and sysFormTemplate.fdParentForm.fdId is
        // null and " followed by the IN clause.
        hqlInfo.setWhereBlock(whereBlock + " and " + hqlWrapper.getHql());
        hqlInfo.setParameter("fdModelName", fdModelName);
        hqlInfo.setParameter(hqlWrapper.getParameterList());
        List<Object[]> returnList = this.findList(hqlInfo);
        for (Object[] o : returnList) {
            SysFormImExBaseModel model = new SysFormImExBaseModel(objectToString(o[0]),
                    objectToString(o[1]), objectToDate(o[2]), objectToString(o[3]),
                    objectToString(o[4]));
            model.setIsCommon(isCommonTemplate);
            // Only the common select has a sixth column; ordinary rows fall back to a lookup on
            // the owning model.
            if (o.length == 6) {
                model.setFdName(objectToString(o[5]));
            } else {
                getFdContentName(model);
            }
            exportList.add(model);
        }
        return exportList;
    }

    private String objectToString(Object obj) {
        if (obj != null) {
            return String.valueOf(obj);
        }
        return null;
    }

    /**
     * Casts without conversion, so a non-null column must already be a java.util.Date or a
     * subclass such as a SQL timestamp; any other type throws ClassCastException.
     */
    private Date objectToDate(Object obj) {
        if (obj != null) {
            return (Date) obj;
        }
        return null;
    }

    /**
     * Picks the template and history classes by kind and delegates; this variant replaces content
     * by the template's own id.
     */
    @Override
    public ImportStatusEnumType importMultiLang(String fdId, Date fdAlterTime,
            String content, boolean isCommonTemplate) {
        if (!isCommonTemplate) {
            return importMultiLang(fdId, fdAlterTime, content, SysFormTemplate.class,
                    SysFormTemplateHistory.class);
        }
        return importMultiLang(fdId, fdAlterTime, content, SysFormCommonTemplate.class,
                SysFormCommonTempHistory.class);
    }

    /**
     * Replaces the template's content wholesale after an optimistic check: the supplied alter time
     * must equal the stored one to the millisecond, otherwise IMPORT_STATUS_ERROR_ALTERTIME is
     * returned. Then the template, the first history row with the same form file name, and the
     * cache are updated. Any exception, including one from a null alter time on either side,
     * yields IMPORT_STATUS_OTHER.
     */
    private ImportStatusEnumType importMultiLang(String fdId, Date fdAlterTime,
            String fdContent, Class modelClass, Class historyClass) {
        try {
            // Both classes must extend the base template and history types before they are used as
            // query models and casts below; otherwise nothing is touched.
            if (!BaseFormTemplate.class.isAssignableFrom(modelClass)
                    || !BaseFormTemplateHistory.class.isAssignableFrom(historyClass)) {
                return ImportStatusEnumType.IMPORT_STATUS_OTHER;
            }
            BaseFormTemplate template = (BaseFormTemplate) findByPrimaryKey(fdId,
                    modelClass, true);
            if (template == null) {
                return ImportStatusEnumType.IMPORT_STATUS_NO_RECORD;
            }
            if (fdAlterTime.getTime() != template.getFdAlterTime().getTime()) {
                return ImportStatusEnumType.IMPORT_STATUS_ERROR_ALTERTIME;
            }
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(historyClass.getName());
            String simpleName = historyClass.getSimpleName();
            // Derives the HQL alias by lower-casing the first letter of the simple class name; for
            // SysFormTemplateHistory this gives "sysFormTemplateHistory.fdFormFileName =
            // :fdFormFileName".
            hqlInfo.setWhereBlock(
                    simpleName.toLowerCase().substring(0, 1).concat(simpleName.substring(1))
                            + ".fdFormFileName = :fdFormFileName");
            hqlInfo.setParameter("fdFormFileName", template.getFdFormFileName());
            List templateHistoryList = this.findValue(hqlInfo);
            template.setFdMultiLangContent(fdContent);
            // Written through the Hibernate session directly, so the creator and alteror handling
            // in this service's update is not applied.
            getBaseDao().getHibernateSession().update(template);
            if (!ArrayUtil.isEmpty(templateHistoryList)) {
                BaseFormTemplateHistory templateHistory = (BaseFormTemplateHistory) templateHistoryList
                        .get(0);
                templateHistory.setFdMultiLangContent(fdContent);
                getBaseDao().getHibernateSession().update(templateHistory);
            }
            // The cache receives the parsed map of the imported text under the form file name, the
            // same key deleteCoreModels removes.
            LangCacheManager.putCache(template.getFdFormFileName(),
                    LangUtil.convertStringToMap(fdContent));
        } catch (Exception e) {
            logger.error("导入失败，类型不匹配或者其他原因", e);
            return ImportStatusEnumType.IMPORT_STATUS_OTHER;
        }
        return ImportStatusEnumType.SUCESS;
    }

    /**
     * Variant keyed by owning model id and model name; it merges the imported translations into
     * the stored ones instead of replacing them.
     */
    @Override
    public ImportStatusEnumType importMultiLang(String fdModelId, String fdModelName,
            Date fdAlterTime, String content, boolean isCommonTemplate) {
        if (!isCommonTemplate) {
            return importMultiLang(fdModelId, fdModelName, fdAlterTime, content,
                    SysFormTemplate.class,
                    SysFormTemplateHistory.class, isCommonTemplate);
        }
        return importMultiLang(fdModelId, fdModelName, fdAlterTime, content,
                SysFormCommonTemplate.class, SysFormCommonTempHistory.class,
                isCommonTemplate);
    }

    /**
     * Finds the template either by model name plus model id (ordinary templates, top level only)
     * or by model name plus the common template's own id; no match returns IMPORT_STATUS_OTHER. It
     * merges the imported JSON into the stored JSON, logs the change when operation logging
     * allows, then updates the template, the first history row and the cache.
     */
    private ImportStatusEnumType importMultiLang(String fdModelId, String fdModelName,
            Date fdAlterTime,
            String fdContent, Class modelClass, Class historyClass,
            boolean isCommonTemplate) {
        try {
            if (!BaseFormTemplate.class.isAssignableFrom(modelClass)
                    || !BaseFormTemplateHistory.class.isAssignableFrom(historyClass)) {
                return ImportStatusEnumType.IMPORT_STATUS_OTHER;
            }
            BaseFormTemplate template = null;
            HQLInfo hqlInfo2 = new HQLInfo();
            if (isCommonTemplate) {
                hqlInfo2.setModelName(
                        "com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate");
                hqlInfo2.setWhereBlock(
                        "sysFormCommonTemplate.fdModelName=:fdModelName and sysFormCommonTemplate.fdId=:fdModelId");
            } else {
                hqlInfo2.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
                hqlInfo2.setWhereBlock(
                        "sysFormTemplate.fdModelName=:fdModelName and sysFormTemplate.fdModelId=:fdModelId and sysFormTemplate.fdParentForm.fdId is null");
            }
            hqlInfo2.setParameter("fdModelId", fdModelId);
            hqlInfo2.setParameter("fdModelName", fdModelName);
            List<BaseFormTemplate> templateList = this.findValue(hqlInfo2);
            if (ArrayUtil.isEmpty(templateList)) {
                return ImportStatusEnumType.IMPORT_STATUS_OTHER;
            }
            template = templateList.get(0);
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(historyClass.getName());
            String simpleName = historyClass.getSimpleName();
            hqlInfo.setWhereBlock(
                    simpleName.toLowerCase().substring(0, 1).concat(simpleName.substring(1))
                            + ".fdFormFileName = :fdFormFileName");
            hqlInfo.setParameter("fdFormFileName", template.getFdFormFileName());
            List templateHistoryList = this.findValue(hqlInfo);
            // Keeps the pre-merge text for the old value in the operation-log entry.
            String _fdMultiLangContent = template.getFdMultiLangContent();
            // Both the stored and the imported content must parse as JSON arrays; a parse failure
            // is caught below and reported as IMPORT_STATUS_OTHER.
            String fdMultiLangContent = analysisJSONArray(
                    JSONArray.fromObject(template.getFdMultiLangContent()),
                    JSONArray.fromObject(fdContent));
            template.setFdMultiLangContent(fdMultiLangContent);
            if (UserOperHelper.allowLogOper("parseImport", null)) {
                UserOperContentHelper.putUpdate(template).putSimple("FdMultiLangContent",
                        _fdMultiLangContent, fdMultiLangContent);
            }
            getBaseDao().getHibernateSession().update(template);
            if (!ArrayUtil.isEmpty(templateHistoryList)) {
                BaseFormTemplateHistory templateHistory = (BaseFormTemplateHistory) templateHistoryList
                        .get(0);
                // The history row gets the raw imported text, while the template and the cache get
                // the merged result.
                templateHistory.setFdMultiLangContent(fdContent);
                getBaseDao().getHibernateSession().update(templateHistory);
            }
            LangCacheManager.putCache(template.getFdFormFileName(),
                    LangUtil.convertStringToMap(fdMultiLangContent));
        } catch (Exception e) {
            logger.error("导入失败，类型不匹配或者其他原因", e);
            return ImportStatusEnumType.IMPORT_STATUS_OTHER;
        }
        return ImportStatusEnumType.SUCESS;
    }

    /**
     * Blanks the multi-language column in all four template and history tables with native SQL,
     * flushes the session and empties the whole language cache. Native updates bypass Hibernate,
     * so entities already loaded in the session keep their old content in memory.
     */
    @Override
    public void clearOldData() throws Exception {
        // 将各模板表及历史表的fd_multilang_content置为空字符串
        getBaseDao().getHibernateSession()
                .createSQLQuery(
                        "update sys_xform_common_temp_history set fd_multilang_content = ''")
                .executeUpdate();
        getBaseDao().getHibernateSession().createSQLQuery(
                "update sys_xform_common_template set fd_multilang_content = ''").executeUpdate();
        this.getBaseDao().getHibernateSession().createSQLQuery(
                "update sys_xform_template set fd_multilang_content = ''").executeUpdate();
        this.getBaseDao().getHibernateSession().createSQLQuery(
                "update sys_xform_template_history set fd_multilang_content = ''")
                .executeUpdate();
        this.getBaseDao().getHibernateSession().flush();
        LangCacheManager.clear();

    }

    @Override
    public void clearOldData(String fdModelId, String fdModelName)
            throws Exception {
    }

    /**
     * Merges imported translations into the stored array in place and returns it as text. Entries
     * are matched by c_id. For each option of a matched stored entry, every configured language
     * missing from it is first added as an empty string. When the import has the same option and
     * both default values are equal after removing CR, LF and the text "&#;", each non-default key
     * takes the imported value where one exists. Unmatched imported entries are ignored.
     */
    private String analysisJSONArray(JSONArray oldJSONArray,
            JSONArray newJSONArray) {
        // 获取当前环境配置的语言，确保当前配置的语言都有对应的key
        String multiLang = ResourceUtil.getKmssConfigString("kmss.multi.lang");
        // Without a kmss.multi.lang setting, only zh-CN is added to the stored options.
        if (StringUtil.isNull(multiLang)) {
            multiLang = "zh-CN";
        }
        String currentConfigLangKey = multiLang.substring(0, multiLang.length());
        // A setting such as "zh-CN,en-US" yields two keys; a space after a comma stays part of the
        // key.
        String[] currentConfigLangKeyArray = currentConfigLangKey.split(",");
        for (int i = 0; i < oldJSONArray.size(); i++) {
            JSONObject oldObject = oldJSONArray.getJSONObject(i);
            // getString throws when an entry has no c_id, and the exception ends the whole import
            // as IMPORT_STATUS_OTHER.
            String oldcid = oldObject.getString("c_id");
            JSONObject oldcoption = oldObject.getJSONObject("c_option");

            for (int j = 0; j < newJSONArray.size(); j++) {
                JSONObject newObject = newJSONArray.getJSONObject(j);
                JSONObject newcoption = newObject.getJSONObject("c_option");
                if (oldcid.equals(newObject.getString("c_id"))) {
                    Iterator<String> oldcoptionIter = oldcoption.keys();
                    while (oldcoptionIter.hasNext()) {
                        String optionKey = oldcoptionIter.next();
                        // 原有的多语言对象
                        JSONObject singleOldcoption = oldcoption.getJSONObject(optionKey);
                        // 补齐当前配置的所有语言key
                        for (String tempKey : currentConfigLangKeyArray) {
                            if (!singleOldcoption.has(tempKey)) {
                                singleOldcoption.put(tempKey, "");
                            }
                        }
                        // Options missing from the import keep their old values, with any added
                        // languages left empty.
                        if (newcoption.has(optionKey)) {
                            // 导入的对应属性
                            JSONObject singleNewcoption = newcoption.getJSONObject(optionKey);
                            // 只有default值一致时才合并多语言
                            if (singleOldcoption.getString("default")
                                    .replaceAll("\\r|\\n|&#;", "")
                                    .equals(singleNewcoption.getString("default")
                                            .replaceAll("\\r|\\n|&#;", ""))) {
                                // Only keys already present in the stored option after the padding
                                // are updated, so extra languages in the import are not added.
                                // Example: with the setting zh-CN,en-US, a stored {default:Name,
                                // en-US:Name} and an imported {default:Name, zh-CN:X}, the result
                                // is {default:Name, en-US:Name, zh-CN:X}.
                                Iterator<String> singleOldcoptionIter = singleOldcoption.keys();
                                while (singleOldcoptionIter.hasNext()) {
                                    String key = singleOldcoptionIter.next(); // 语言key
                                    if (!key.equals("default")) {
                                        singleOldcoption.put(key,
                                                singleNewcoption.has(key)
                                                        ? singleNewcoption.get(key)
                                                        : singleOldcoption.get(key));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return oldJSONArray.toString();
    }

    /**
     * Renders a document's approval notes for one audit-show control as HTML. It resolves the
     * extend dictionary file, finds the control's property by id regardless of case and parses its
     * custom-element JSON. It then picks a data bean from mould and showStyle and a style bean
     * from showStyle, and configures a ShowAuditNoteTag. Output is either a table or one fragment
     * per note, and an empty string when the control has no settings or there are no notes.
     */
    @Override
    public String getAuditShowContent(String docId, String controlId, String extendPath,
            HttpServletRequest request) {
        DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil
                .getBean("sysFormDictLoadService");
        // Paths that already end in _v<digits>_<digits>, such as abc_v3_2, are used as they are;
        // any other path is first expanded by the dictionary load service.
        if (!extendPath.matches("(.+_v\\d+)_\\d+")) {
            extendPath = sysFormDictLoadService.findExtendFileFullPath(extendPath);
        }
        SysDictExtendModel extendModel = sysFormDictLoadService
                .loadExistFileDict(extendPath);
        List<SysDictCommonProperty> comPropertyList = extendModel.getPropertyList();
        // 过滤出某一个控件,用于获取lbpmAuditNode配置
        String scriptJSON = "";
        for (SysDictCommonProperty dictProperty : comPropertyList) {
            if (dictProperty.getName().equalsIgnoreCase(controlId)) {
                scriptJSON = dictProperty.getCustomElementProperties();
                break;
            }
        }
        if (StringUtil.isNull(scriptJSON)) {
            return "";
        }
        // 需要进行反转义
        scriptJSON = StringEscapeUtils
                .unescapeHtml(scriptJSON.replace("&quot;", "\"").replace("quot;", "\""));
        JSONObject jb = new JSONObject();
        // On a parse failure a warning is logged and jb stays an empty object, so every map lookup
        // below returns null.
        try {
            jb = JSONObject.fromObject(scriptJSON);
        } catch (Exception e) {
            logger.warn("字符串转换为json时失败!" + scriptJSON);
        }
        Map<String, Object> map = jb;
        String mould = (String) map.get("mould");
        String exhibitionStyleClass = (String) map.get("showStyle");
        // Default data bean name, used when mould matches none of the codes below.
        String exhibitionDataClass = "auditNoteStyleDefaultOnlyHandler";
        // Each mould code maps to the name of a Spring bean that supplies the notes. For 91 the
        // bean name comes from detail_attr_name with every "quat;" turned into a double quote, or
        // is empty when that attribute is blank.
        if ("11".equals(mould)) {
            exhibitionDataClass = "auditNoteDataShowByHandler";
        } else if ("12".equals(mould)) {
            exhibitionDataClass = "auditNoteDataShowByHandlerFormula";
        } else if ("21".equals(mould)) {
            exhibitionDataClass = "auditNoteDataShowByNode";
        } else if ("22".equals(mould)) {
            exhibitionDataClass = "auditNoteDataShowByNodeTable";
        } else if ("31".equals(mould)) {
            exhibitionDataClass = "auditNoteDataShowByHandlerAndNote";
        } else if ("91".equals(mould)) {
            // 获取扩展样式,此处需要替换为带引号的样式
            exhibitionDataClass = StringUtil.isNotNull((String) map.get("detail_attr_name"))
                    ? ((String) map.get("detail_attr_name")).replaceAll("quat;", "\"") : "";
        }
        // For the three signature styles, codes 11, 12, 21, 22 and 31 are remapped to their
        // signature data beans; 91 and unknown codes keep the bean chosen above.
        if ("auditNoteStyleDefaultOnlySignature".equals(exhibitionStyleClass)
                || "auditNoteStyleDefaultSignatureDate".equals(exhibitionStyleClass)
                || "auditNoteStyleDefaultSignature".equals(exhibitionStyleClass)) {
            if ("11".equals(mould)) {
                exhibitionDataClass = "auditNoteDataByHandlerSignature";
            } else if ("12".equals(mould)) {
                exhibitionDataClass = "auditNoteDataByHandlerSignatureFormula";
            } else if ("21".equals(mould)) {
                exhibitionDataClass = "auditNoteDataByNodeSignature";
            } else if ("22".equals(mould)) {
                exhibitionDataClass = "auditNoteDataByNodeTableSignature";
            } else if ("31".equals(mould)) {
                exhibitionDataClass = "auditNoteDataByHandlerAndNoteSignature";
            }
        }
        // 作为最终的内容类
        AbstractAuditNoteData auditNoteDataShow = (AbstractAuditNoteData) SpringBeanUtil
                .getBean(exhibitionDataClass);
        AuditNoteStyle auditNoteStyle = null;
        // A showStyle starting with "Custom-" names a stored custom style by id: "Custom-abc"
        // loads record abc and puts its content into the auditNoteStyleCustom bean. Any other
        // showStyle is used directly as a style bean name.
        if (exhibitionStyleClass.indexOf("Custom-") == 0) {
            ISysXformAuditshowService sysXformAuditshowService = (ISysXformAuditshowService) SpringBeanUtil
                    .getBean("sysXformAuditshowService");
            try {
                SysXformAuditshow sysXformAuditshow = (SysXformAuditshow) sysXformAuditshowService
                        .findByPrimaryKey(exhibitionStyleClass.substring("Custom-".length()));
                AuditNoteStyleCustom auditNoteStyleCustom = (AuditNoteStyleCustom) SpringBeanUtil
                        .getBean("auditNoteStyleCustom");
                auditNoteStyleCustom
                        .setContent(sysXformAuditshow.getFdContent());
                auditNoteStyle = auditNoteStyleCustom;
            } catch (Exception e) {
                // On failure the stack trace is printed and auditNoteStyle stays null.
                e.printStackTrace();
            }
        } else {
            // 获取stylebean
            AuditNoteStyle contentText = (AuditNoteStyle) SpringBeanUtil
                    .getBean(exhibitionStyleClass);
            auditNoteStyle = contentText;
        }
        ShowAuditNoteTag tag = new ShowAuditNoteTag();
        tag.setProcessId(docId);
        tag.setRequest(request);
        tag.setSortNote((String) map.get("sortNote"));
        // As with detail_attr_name, every "quat;" in detail_attr_value becomes a double quote, and
        // a blank value becomes an empty string.
        tag.setValue(StringUtil.isNotNull((String) map.get("detail_attr_value"))
                ? ((String) map.get("detail_attr_value")).replaceAll("quat;", "\"") : "");
        tag.setWidth((String) map.get("width"));
        tag.setLabel((String) map.get("label"));
        // filterNote and noteFilter are joined with a comma, so "a" and "b" give "a,b"; when only
        // one is set it is used alone.
        String filterNote = (String) map.get("filterNote");
        String noteFilter = (String) map.get("noteFilter");
        if (StringUtil.isNotNull(noteFilter)) {
            if (StringUtil.isNotNull(filterNote)) {
                filterNote = filterNote + ',' + noteFilter;
            } else {
                filterNote = noteFilter;
            }
        }
        tag.setFilterNote(filterNote);
        tag.setId(controlId);
        // Attaches the configured tag to the data bean, then fetches and sorts the notes through
        // that same bean.
        auditNoteDataShow.setShowAuditNoteTag(tag);
        List<LbpmAuditNote> sysWfAuditNotes = auditNoteDataShow.getAuditNoteData();
        auditNoteDataShow.sortAuditNodes(sysWfAuditNotes);

        // Table-style data beans render all notes in one call, prefixed with a style block holding
        // common.css; the list fetched above is then not used for the output.
        if (auditNoteDataShow instanceof AuditNoteDataShowByTable) {
            AuditNoteDataShowByTable aust = (AuditNoteDataShowByTable) auditNoteDataShow;
            String str = aust.buildTableStyle(auditNoteStyle, true);
            String tableClass = buildTableClass();
            return tableClass + str;
        }
        if ((sysWfAuditNotes != null) && (!sysWfAuditNotes.isEmpty())) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < sysWfAuditNotes.size(); i++) {
                LbpmAuditNote lbpmAuditNote = sysWfAuditNotes
                        .get(i);
                // Custom styles whose HTML contains ${picPath} are rendered through
                // validatePicPath by the signature data bean with an empty attachment; every other
                // note uses the chosen data bean's two-argument builder.
                if ((auditNoteStyle.getStyleHTML().indexOf("${picPath}") >= 0)
                        && (auditNoteStyle instanceof AuditNoteStyleCustom)) {
                    validatePicPath("auditNoteDataByHandlerSignature",
                            "builderStyle2Out", buffer, lbpmAuditNote,
                            auditNoteStyle, "",
                            tag);
                } else {
                    buffer.append(auditNoteDataShow.builderStyle2Out(lbpmAuditNote,
                            auditNoteStyle));
                }
            }
            return buffer.toString();
        }
        return "";
    }

    // 读取common.css，包装为表格使用的style块
    private String buildTableClass() {
        String contentPath = ConfigLocationsUtil.getWebContentPath();
        String fileName = "/sys/ui/extend/theme/default/style/common.css";
        String filePath = contentPath + fileName;
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        sb.append("<style type=\"text/css\">");
        // 读取filePath样式文件
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String s = "";
            while ((s = reader.readLine()) != null) {
                sb.append(s + "\n");
            }
            reader.close();
        } catch (FileNotFoundException e) {
            logger.error("审批意见获取样式文件common.css不到", e);
        } catch (IOException e) {
            logger.error("审批意见读取 样式文件common.css", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        sb.append("</style>");
        return sb.toString();
    }

    /**
     * Renders one note through the named data bean if that bean exists, passing the shared tag and
     * the attachment to the three-argument builder. When the bean is absent nothing is appended;
     * errors are logged and the caller's loop goes on.
     */
    private void validatePicPath(String serviceBean, String method,
            StringBuffer buffer,
            LbpmAuditNote lbpmAuditNote, AuditNoteStyle auditNoteStyle,
            String attachment, ShowAuditNoteTag tag) {

        if (SpringBeanUtil.getApplicationContext()
                .containsBean(serviceBean)) {
            try {
                AbstractAuditNoteData kmSignatureMainService = (AbstractAuditNoteData) SpringBeanUtil
                        .getApplicationContext()
                        .getBean(serviceBean);
                kmSignatureMainService.setShowAuditNoteTag(tag);

                buffer.append(kmSignatureMainService.builderStyle2Out(lbpmAuditNote,
                        auditNoteStyle, attachment));
            } catch (Exception e) {
                logger.error("审批意见展示标签输出HTML时异常！");
                e.printStackTrace();
            }
        }

    }

}
