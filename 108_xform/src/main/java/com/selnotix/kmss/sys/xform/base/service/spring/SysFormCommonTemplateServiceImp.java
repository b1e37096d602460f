/*
 * Persistence service for common form templates and their history editions. Before conversion it
 * decodes designer HTML that carries the converter prefix. On add and update it stamps the alter
 * time and user, regenerates the JSP and copies it into place when needed, and refreshes the
 * multilingual cache keyed by form file name. Updates also record a modification entry for the
 * latest history. Deletes remove the form's database-table records and its cache entry before the
 * base delete runs.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.xform.base.forms.SysFormCommonTempHistoryForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormCommonTemplateForm;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormModifiedLogService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplatePostProcessor;
import com.selnotix.kmss.sys.xform.service.FileService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.filter.security.ConverterContext;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormCommonTemplateServiceImp extends BaseServiceImp implements ISysFormCommonTemplateService {

    private static final Log logger = LogFactory.getLog(SysFormCommonTemplateServiceImp.class);

    private SysFormGenerateService sysFormGenerateService;

    private final IConvertor convert = new ConvertorBase64x();

    public void setSysFormGenerateService(SysFormGenerateService sysFormGenerateService) {
        this.sysFormGenerateService = sysFormGenerateService;
    }

    private ISysFormDbTableService sysFormDbTableService;

    public void setSysFormDbTableService(
            ISysFormDbTableService sysFormDbTableService) {
        this.sysFormDbTableService = sysFormDbTableService;
    }

    private FileService fileService;


    public void setFileService(FileService fileService) {
        this.fileService = fileService;
    }

    private ISysFormTemplatePostProcessor sysFormTemplatePostProcessor;

    /**
     * Uses the injected processor if one is set; otherwise it looks up the bean named
     * sysFormTemplatePostProcessor on the first call and keeps it for later calls.
     */
    public ISysFormTemplatePostProcessor getSysFormTemplatePostProcessor() {
        if(sysFormTemplatePostProcessor == null) {
            sysFormTemplatePostProcessor = (ISysFormTemplatePostProcessor) SpringBeanUtil.getBean("sysFormTemplatePostProcessor");
        }
        return sysFormTemplatePostProcessor;
    }

    @Override
    public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
                                         RequestContext requestContext) throws Exception {
        // Only the two template form types supply designer HTML; for any other form it stays empty
        // and the form passes to the base conversion unchanged.
        String designHtml = "";
        if (form instanceof SysFormCommonTemplateForm) {
            designHtml = ((SysFormCommonTemplateForm) form).getFdDesignerHtml();
        } else if (form instanceof SysFormCommonTempHistoryForm) {
            designHtml = ((SysFormCommonTempHistoryForm) form).getFdDesignerHtml();
        }
        if (StringUtil.isNotNull(designHtml)) {
            if (designHtml.startsWith(convert.getPrefix())) {
                designHtml = convert.convert(designHtml,
                        new ConverterContext("fdDesignerHtml", requestContext
                                .getRequest()));
                // The decoded HTML is written back into the form before the base conversion, so
                // the model receives the decoded text rather than the prefixed one.
                if (form instanceof SysFormCommonTemplateForm) {
                    ((SysFormCommonTemplateForm) form)
                            .setFdDesignerHtml(designHtml);
                } else if (form instanceof SysFormCommonTempHistoryForm) {
                    ((SysFormCommonTempHistoryForm) form)
                            .setFdDesignerHtml(designHtml);
                }
            }
        }
        return super.convertFormToModel(form, model, requestContext);
    }

    private void calculate(SysFormCommonTemplate formTemplate) throws Exception {
        formTemplate.setFdAlterTime(new Date());
        formTemplate.setFdAlteror(UserUtil.getUser());
        // 内容发生改变且显示类型为2时，需要重新生成JSP模板
        if (formTemplate.getFdIsChanged() && formTemplate.getFdDisplayType() == 2) {
            if (logger.isDebugEnabled()) {
                logger.debug("通用模板内容发生改变，需要从新生成JSP。并计算版本和更新历史版本！");
            }
            // Generation runs first, then the edition is recalculated, and the generated JSP is
            // copied into place last through fileService.overWrite.
            sysFormGenerateService.execGenerate(formTemplate);
            formTemplate.calculateEdition();
            // 将生成的jsp文件拷贝到路径下
            fileService.overWrite(formTemplate);
        }
        // 如果是通用表单模板，不需要每次都重新计算版本。
        else if (formTemplate.getFdDisplayType() == 1) {
            if (logger.isDebugEnabled()) {
                logger.debug("通用模板，使用已存在版本！");
            }
            // The file name is read before clearData and set again after it, so the type 1
            // template keeps pointing at its existing file.
            String fileName = formTemplate.getFdFormFileName();
            // 使用已存在版本，清空data数据，不保存，只保留文件名
            formTemplate.clearData();
            formTemplate.setFdFormFileName(fileName);
        }
        // 将模板多语言内容放缓存
        String fdContent = formTemplate.getFdMultiLangContent();
        // 将多语言设置转换成<key,value>形式的Map，然后缓存
        // 需要将文件名为key，然后将以语言为key，值为多语言值的map，为value缓存
        LangCacheManager.putCache(formTemplate.getFdFormFileName(),
                LangUtil.convertStringToMap(fdContent));

    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cast is unconditional, so add accepts only SysFormCommonTemplate; any other model
        // fails with ClassCastException before anything is saved.
        calculate((SysFormCommonTemplate) modelObj);
        this.getSysFormTemplatePostProcessor().postProcessorBeforeUpdate((SysFormCommonTemplate)modelObj);
        return super.add(modelObj);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        if (modelObj instanceof SysFormCommonTemplate) {
            calculate((SysFormCommonTemplate) modelObj);
            this.getSysFormTemplatePostProcessor().postProcessorBeforeUpdate((SysFormCommonTemplate)modelObj);
        }
        // A history edition goes through generation, file copy and cache refresh only when its
        // changed flag is set; otherwise only the modification log and the base update below
        // apply.
        if (modelObj instanceof SysFormCommonTempHistory) {
            SysFormCommonTempHistory commonTemplateHistory = (SysFormCommonTempHistory) modelObj;
            // 有修改才需要重新生成JSP
            if (commonTemplateHistory.getFdIsChanged()) {
                commonTemplateHistory.setFdAlterTime(new Date());
                commonTemplateHistory.setFdAlteror(UserUtil.getUser());
                sysFormGenerateService.execGenerate(commonTemplateHistory);
                //将生成的jsp文件拷贝到路径下
                fileService.overWrite(commonTemplateHistory);
                //将模板多语言内容放缓存
                String fdContent = commonTemplateHistory.getFdMultiLangContent();
                //将多语言设置转换成<key,value>形式的Map，然后缓存
                //需要将文件名为key，然后将以语言为key，值为多语言值的map，为value缓存
                LangCacheManager.putCache(commonTemplateHistory.getFdFormFileName(), LangUtil.convertStringToMap(fdContent));
            }
        }
        ISysFormModifiedLogService sysFormModifiedLogService = (ISysFormModifiedLogService)
                SpringBeanUtil.getBean("sysFormModifiedLogService");
        SysFormCommonTempHistory commonHistory = null;
        if(modelObj instanceof SysFormCommonTemplate){
        	SysFormCommonTemplate commonTemplate = (SysFormCommonTemplate) modelObj;
        	// For a template, the log uses the last entry of its history list as chosen by
        	// EditionManager.getLastHistory; for any other model type, commonHistory stays null
        	// when passed to saveFormModify.
        	commonHistory = (SysFormCommonTempHistory)EditionManager.getLastHistory(commonTemplate.getHbmHistries());
        }
        if(modelObj instanceof SysFormCommonTempHistory){
        	commonHistory = (SysFormCommonTempHistory) modelObj;
        }
        sysFormModifiedLogService.saveFormModify(commonHistory);
        super.update(modelObj);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // Because of this cast, delete accepts only SysFormCommonTemplate. The form's
        // database-table records are removed by its id first, then the post-processor runs, then
        // the language cache entry is dropped while the file name is still readable, before the
        // base delete.
        SysFormCommonTemplate coreModel = (SysFormCommonTemplate) modelObj;
        sysFormDbTableService.deleteByFormId(modelObj.getFdId());
        this.getSysFormTemplatePostProcessor().postProcessorBeforeDelete(coreModel);
        LangCacheManager.removeCache(coreModel.getFdFormFileName());
        super.delete(modelObj);
    }

}
