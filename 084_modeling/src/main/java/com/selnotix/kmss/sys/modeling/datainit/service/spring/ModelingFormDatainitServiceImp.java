/*
 * Exports, imports and copies the configuration of one low-code form model as JSON records, using
 * convertors found as Spring beans. Export turns each related record into a form and then into
 * JSON, writes the JSON under a temporary folder with a signature file, zips it, and returns the
 * bytes. Import unzips and decrypts each entry into an ImportContext, orders the contexts, and
 * compares the signature with the local licence and the target application. It then runs the
 * contexts through JSON-to-form, form-to-model with save or update, and beforeCommit, all in one
 * transaction. Copy builds the same contexts straight from the database records and sends them
 * through that same pipeline, so both paths report results through the status codes the pipeline
 * sets.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.spring;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.crypt.aes.AESCrypt;
import com.selnotix.kmss.sys.crypt.aes.AESKeySizeEnum;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseUtil;
import com.selnotix.kmss.sys.modeling.common.util.ModelingModelCountCheckUtil;
import com.selnotix.kmss.sys.modeling.datainit.forms.UploadInitForm;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitExportBO;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingDatainitProcessService;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingFormDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingFormDatainitService;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.ModelingAppDataValidateConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.base.ModelingAppFlowConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitFileUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ImportOrderUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * Per-call state lives in a ProcessRuntime or in a folder named by a fresh UUID. The instance
 * fields are the injected services and the two convertor maps, which are filled once on first use.
 */
public class ModelingFormDatainitServiceImp implements IModelingFormDatainitService {

    private static Logger logger = LoggerFactory.getLogger(ModelingFormDatainitServiceImp.class);

    private IModelingAppModelService modelingAppModelService;

    private IModelingDatainitProcessService modelingDatainitProcessService;

    /**
     * Convertors used by copyForm, keyed by model class name. A later bean for the same class
     * replaces an earlier one.
     */
    private Map<String, IModelingFormDatainitConvertor> copyConvertorMap;

    /**
     * Convertors used by export, keyed the same way. A convertor whose flags are both true is
     * placed in both maps.
     */
    private Map<String, IModelingFormDatainitConvertor> importAndExportConvertorMap;

    public void setModelingAppModelService(
            IModelingAppModelService modelingAppModelService) {
        this.modelingAppModelService = modelingAppModelService;
    }

    public void setModelingDatainitProcessService(
            IModelingDatainitProcessService modelingDatainitProcessService) {
        this.modelingDatainitProcessService = modelingDatainitProcessService;
    }
    /**
     * Synchronized so callers that arrive together wait for one build. Once both maps are non-null
     * it returns at once, even if they stayed empty because no beans were found.
     */
    private synchronized void initConvertorMap() {
        if(copyConvertorMap != null && importAndExportConvertorMap != null) {
            return;
        }
        copyConvertorMap = new HashMap<>();
        importAndExportConvertorMap = new HashMap<>();
        List<IModelingFormDatainitConvertor> beansForType = SpringBeanUtil.getBeansForType(IModelingFormDatainitConvertor.class);
        if (beansForType != null) {
            for (IModelingFormDatainitConvertor convertor : beansForType) {
                // A convertor whose getModelClass or flag methods throw is logged and left out,
                // and the remaining beans are still registered.
                try {
                    if(convertor.isCopyConvertor()){
                        copyConvertorMap.put(convertor.getModelClass().getName(), convertor);
                    }
                    if(convertor.isImportAndExportConvertor()){
                        importAndExportConvertorMap.put(convertor.getModelClass().getName(), convertor);
                    }
                } catch (Exception e) {
                    logger.error("初始化ConvertorMap", e);
                }
            }
        }
    }

    public Map<String, IModelingFormDatainitConvertor> getCopyConvertorMap() {
        // Each getter calls init, so the maps are ready whichever getter is used first.
        initConvertorMap();
        return copyConvertorMap;
    }

    public Map<String, IModelingFormDatainitConvertor> getImportAndExportConvertorMap() {
        initConvertorMap();
        return importAndExportConvertorMap;
    }

    /**
     * 导出表单数据
     */
    @Override
    public ModelingDatainitExportBO startExport(String fdModelId,HttpServletRequest request) throws Exception{
        // An unknown id throws NoRecordException before any folder or zip is created.
        IBaseModel model = modelingAppModelService.findByPrimaryKey(fdModelId);
        if(model ==null) {
            throw new NoRecordException();
        }
        ModelingAppModel appModel=(ModelingAppModel) model;
        // 压缩的文件夹
        String exportId = UUID.randomUUID().toString();
        String baseFolderPath = DatainitFileUtil.RESOURCE_PATH + "/" + "modeling/datainit" + "/export/" + exportId + "/";
        String formFolderPath = baseFolderPath + "/form_" + fdModelId + "/";
        String zipFilePath = DatainitFileUtil.RESOURCE_PATH + "/" + "modeling/datainit" + "/" + exportId + ".zip";
        try {
            startExportForm(appModel, formFolderPath);
            //输出文件名称和内容
            String zipFileName = ResourceUtil.getString("sys-modeling-datainit:modeling.Low-code.form.export")+new SimpleDateFormat("yyyyMMddHHmm").format(new Date())+".zip";
            // 导出兼容性信息
            exportSignatureInfo(baseFolderPath,appModel.getFdApplication());
            // 创建zip包
            DatainitFileUtil.createZipFile(new File(baseFolderPath), zipFilePath, "modeling/datainit/");
            // The zip is read into memory here because the finally block deletes both the folder
            // and the zip before the caller gets the result.
            byte[] zipFileBytes = DatainitFileUtil.readFileToBytes(zipFilePath);

            // 日志
            OperLogUtil.setModule(ModelingAppModel.class);
            OperLogUtil.log(model,"export");
            // 返回结果
            return new ModelingDatainitExportBO(zipFileName, zipFileBytes);
        } catch (Exception e) {
            // Any failure, including a model without an application in exportSignatureInfo,
            // becomes a BO carrying a message instead of a thrown exception. The temporary files
            // are still removed.
            logger.error("导出失败", e);
            return new ModelingDatainitExportBO("导出失败");
        } finally {
            // 清除导出文件夹和zip
            FileUtils.deleteQuietly(new File(baseFolderPath));
            FileUtils.deleteQuietly(new File(zipFilePath));
        }
    }
    /**
     * 根据模型进行导出数据
     * @param appModel
     * @param appFolderPath
     */
    public void startExportForm(ModelingAppModel appModel, String appFolderPath) throws Exception {
        // 根据模型获取数据导出
        for (IModelingFormDatainitConvertor convertor : getImportAndExportConvertorMap().values()) {
            // A fresh JsonConfig per convertor, because each convertor supplies its own set of
            // fields to leave out of the JSON.
            JsonConfig jc = new JsonConfig();
            Set<String> ignoreFileds = convertor.buildExportIgnoreFileds();
            jc.setJsonPropertyFilter(DatainitFileUtil.buildJsonPropertyFilter4Empty(ignoreFileds));
            // The table name becomes a subfolder, so records of one type are grouped together in
            // the zip.
            String secFoder = convertor.getModelTableName();
            // 查询出传入模型关联的业务模型数据
            List<? extends IBaseModel> modelList = convertor.findByModelId(appModel.getFdId());
            // A null list means this convertor has nothing for the model, and the loop moves on to
            // the next convertor.
            if(modelList ==null) {
                continue;
            }
            for(IBaseModel model : modelList) {
                // Passing a null form makes the convertor build a new form from the model.
                IExtendForm form = convertor.convertModelToForm(null, model, new RequestContext());
                JSONObject json = JSONObject.fromObject(form, jc);
                if (logger.isDebugEnabled()) {
                    logger.debug(json.toString());
                }
                // 序列化前的处理
                convertor.beforeSerializeJSON(model, form, json);
                String folder = appFolderPath + secFoder + "/";
                // beforeSerializeJSON runs after the JSON is built, so any changes it makes to
                // json are what gets written into the table folder.
                DatainitFileUtil.serializeJSON(folder, form, json, true);

            }
        }
    }
    /**
     * 表单初始化导入
     * @param initForm
     * @return
     */
    @Override
    public ProcessRuntime startImport(UploadInitForm initForm) throws Exception {
        // The upload is written to a generated path. readZipToImportContext reopens this file and
        // deletes it when done.
        String zipFilePath = DatainitFileUtil.buildZipFilePath();
        FormFile formFile = initForm.getInitfile();
        File file = DatainitFileUtil.writeFormFile2File(formFile, zipFilePath);
        formFile.getFileName();
        ProcessRuntime tempRuntime = new ProcessRuntime();
        //校验文件夹结构
        if (!DatainitFileUtil.validateZip(zipFilePath, "/form_")) {
            // The zip is rejected when validateZip finds no "/form_" structure. The runtime then
            // ends with status -6 and a failure entry, the file is deleted, and nothing is
            // imported.
            tempRuntime.setStatus(1);
            tempRuntime.setStatus(-6);
            tempRuntime.addFailureFileInfo("错误的格式", new Exception(ResourceUtil.getString("sys-modeling-datainit:modelingDatainitMain.upload.invalid.form")));
            FileUtils.deleteQuietly(file);
            return tempRuntime;
        }
        //读取文件
        List<ImportContext> importContexts = tempRuntime.getImportContexts();
        // Fills the runtime's own context list in zip entry order, and also stores the signature
        // text if the zip carries one.
        readZipToImportContext(file,importContexts,tempRuntime);
        //排序
        ImportOrderUtil.sortDataList(importContexts);
        //导入策略
        for (ImportContext importContext : importContexts) {
            //新增及更新
            importContext.setStrategy(4);
        }
        // Status 2 marks the run as started. startImportForm later replaces it with -1 on commit
        // or -2 on failure.
        tempRuntime.setStatus(1);
        tempRuntime.setStatus(2);
        // Imported records are attributed to the current user.
        tempRuntime.setDocCreatorId(UserUtil.getUser().getFdId());
        //获取兼容性信息
        String signatureInfo = tempRuntime.getSignatureInfo();
        // Without a signature, the same-system and same-app flags are left as ProcessRuntime holds
        // them.
        if(StringUtil.isNotNull(signatureInfo)){
            com.alibaba.fastjson.JSONObject signatureInfoJson = JSON.parseObject(signatureInfo);
            String fdOriginalAppId = (String) signatureInfoJson.get("applicationId");
            //授权者ID
            String authorizedCustomerId = (String)signatureInfoJson.get("authorizedCustomerId");
            //本系统授权者ID
            String licenseModelingCustomerId = ModelingLicenseUtil.getLicenseModelingCustomerId();
            // Same system requires a non-null local customer id equal to the exported one. If the
            // exported applicationId also equals the target app, both flags are true; if only the
            // customer matches, sameSystem is true and sameApp false; in every other case both are
            // false.
            if(StringUtil.isNotNull(licenseModelingCustomerId) && licenseModelingCustomerId.equals(authorizedCustomerId)){
                //同系统
                if(fdOriginalAppId.equals(initForm.getFdAppId())){
                    //同应用
                    tempRuntime.setSameSystem(true);
                    tempRuntime.setSameApp(true);
                }else{
                    //跨应用
                    tempRuntime.setSameSystem(true);
                    tempRuntime.setSameApp(false);
                }
            }else{
                //跨系统
                tempRuntime.setSameSystem(false);
                tempRuntime.setSameApp(false);
            }
        }

        //开始导入
        startImportForm(tempRuntime,initForm.getFdAppId());
        // Import errors reach the caller through the runtime's status and failure info, not
        // through exceptions from startImportForm.
        return tempRuntime;
    }
    /**
     * 开始导入表单
     */
    private void startImportForm(ProcessRuntime processRuntime, String fdAppId){
        // One new transaction covers every context, so a failure in any pass rolls back all
        // records saved earlier in the run.
        TransactionStatus status = null;
        try {
            status = TransactionUtils.beginNewTransaction();
            // json -> form
            for(ImportContext importContext : processRuntime.getImportContexts()) {
                // The first pass builds every form and applies its fdId handling before any
                // context reaches the second pass. Errors here are stored on the context instead
                // of being thrown.
                convertJSONToForm(importContext,fdAppId);
            }
            // form -> model
            for(ImportContext importContext : processRuntime.getImportContexts()) {
                // convertFormToModel rethrows a stored JSON-stage error, so one bad entry aborts
                // and rolls back the whole import.
                convertFormToModel(importContext);
                // The model stays null when the context was ignored, and then nothing is saved for
                // it.
                if(importContext.getModel() != null) {
                    saveOrUpdate(importContext);
                }
            }
            for(ImportContext importContext : processRuntime.getImportContexts()) {
                // beforeCommit runs only after every save, so it can see all records of this run.
                // A context without a model gets it only when its convertor enforces it.
                if(importContext.getModel() != null || importContext.getConvertor().isEnforceBeforeCommit(importContext)) {
                    importContext.getConvertor().beforeCommit(importContext);
                }
            }
            TransactionUtils.commit(status);
            // -1 is set only after a successful commit; copyForm checks for exactly this value.
            processRuntime.setStatus(-1);
        }catch (Exception e) {
            logger.error("导入表单时发生错误：", e);
            // The failure is recorded as -2 plus failure info and is not passed on to the caller.
            processRuntime.setStatus(-2);
            processRuntime.addFailureFileInfo("", e);
            if(status != null) {
                try {
                    logger.info("导入事务回滚");
                    // A rollback error is only logged, and the status stays -2.
                    TransactionUtils.rollback(status);
                } catch (Exception e2) {
                    logger.error("事务回滚出错", e2);
                }
            }
        }
    }


    /**
     * 创建 Form 对应的业务模型
     * @throws Exception
     */
    private void convertFormToModel(ImportContext importContext) throws Exception {
        ProcessRuntime tempRuntime = importContext.getProcessRuntime();
        if(importContext.getLastException() != null) {
            throw importContext.getLastException(); //将 JSON 阶段的异常抛出
        }
        // Contexts the convertor ignores are counted by path and never turned into models.
        if(importContext.getConvertor().isIgnoreImport(importContext)) {
            tempRuntime.addIgnoreCount(importContext.getPath());
            return;
        }
        // 两边ID转换
        DatainitRelationUtil.handleReferenceId(importContext);

        IModelingAppDatainitConvertor convertor = importContext.getConvertor();
        // 模型获取之前的处理
        convertor.beforeFormToModel(importContext);
        // beforeFormToModel may clear the form to drop the context; such a context is counted as
        // ignored too.
        if(importContext.getForm() == null) {
            tempRuntime.addIgnoreCount(importContext.getPath());
            return;
        }
        // A null target model makes the convertor create a new model from the form.
        IBaseModel model = convertor.convertFormToModel(importContext.getForm(), null, new RequestContext());
        // Stored so startImportForm saves the model and the beforeCommit pass sees it.
        importContext.setModel(model);
        // 模型获取之后的处理
        convertor.afterFormToModel(importContext);
    }

    /**
     * 对模型进行保存或更新操作
     * @throws Exception
     */
    private void saveOrUpdate(ImportContext importContext) throws Exception {
        // The lookup only decides between update and add; the object that is written is
        // importContext.getModel().
        IBaseModel model = importContext.getConvertor().findByPrimaryKey(importContext);
        if (logger.isDebugEnabled()) {
            logger.debug(importContext.getModel().toString());
        }
        // An existing record is updated only if the context allows updates, and a new one is added
        // only if it allows adds. Otherwise nothing is written and no counter moves.
        if (model != null) {
            // 更新
            if(importContext.isUpdate()) {
                importContext.getConvertor().update(importContext);
                importContext.getProcessRuntime().addUpdateCount();
            }
        } else {
            // 新增
            if(importContext.isAdd()) {
                importContext.getConvertor().add(importContext);

                importContext.getProcessRuntime().addAddCount();
            }

        }
    }

    /**
     * 解析JSON到表单
     *
     * @param importContext
     */
    public void convertJSONToForm(ImportContext importContext,String fdAppId) {
        // Any exception in this method is kept as lastException. convertFormToModel rethrows it
        // inside the transaction.
        try {
            IModelingAppDatainitConvertor convertor = importContext.getConvertor();
            //JSON处理之前的处理
            convertor.beforeJSONToForm(importContext);
            // 数据格式转化
            JSONObject json = importContext.getJson();
            // modelClass decides both the model class and, through it, the form class the JSON is
            // bound to.
            String modelName = json.getString("modelClass");
            // 获取模型、表单、映射
            Class<?> modelClazz = ClassUtils.forName(modelName);
            // Classes that are not models are rejected before newInstance is called on them.
            if (!IBaseModel.class.isAssignableFrom(modelClazz)) {
                throw new IllegalArgumentException("modelClass is not a model: " + modelName);
            }
            // The instance is created only to ask for its form class, so the model class needs a
            // no-argument constructor.
            IBaseModel modelInstance = (IBaseModel) modelClazz.newInstance();
            Class<IExtendForm> formClass = modelInstance.getFormClass();
            Map<String, Class> classMap = new HashMap();

            // 收集类映射关系
            convertor.buildJSONToFormClassMap(json, classMap);
            // Properties named here are left out when binding, as the convertor decides.
            Set<String> ignoreFileds = convertor.buildImportIgnoreFields();
            // 生成JSON转化配置
            JsonConfig jc = DatainitFileUtil.buildImportJsonConfig(formClass, classMap, ignoreFileds);

            // classMap tells json-lib which bean class to build for nested properties that would
            // otherwise become plain maps.
            IExtendForm form = (IExtendForm) JSONObject.toBean(json, jc);
            importContext.setForm(form);

            // The id is read before handleModelFdId, which may change it, so afterJSONToForm
            // receives the id as it was exported.
            String oldFdId = form.getFdId();
            // 两面模型fdId关联关系
            DatainitRelationUtil.handleModelFdId(importContext);

            // The target app id is passed to convertors through the custom context under the key
            // import_form_fdAppId.
            importContext.getCustomContext().put("import_form_fdAppId",fdAppId);
            //JSON处理之后的处理
            convertor.afterJSONToForm(importContext, oldFdId);
        } catch (Exception e) {
            importContext.setLastException(e);
        }

    }

    /**
     * 解压文档/解密并存储到对应的ImportContext中
     *
     * @param file
     * @param importContexts
     * @throws IOException
     */
    private void readZipToImportContext(File file, List<ImportContext> importContexts,ProcessRuntime tempRuntime) throws IOException {
        // The zip is closed and the uploaded file deleted in the finally block, whether reading
        // succeeds or throws.
        ZipFile zip = new ZipFile(file);

        Enumeration<?> entries = zip.getEntries();
        //ignore文件
        String ignorePath = "modeling/datainit/ignore";
        try {
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Entry names containing "../" or "..\" are logged and skipped.
                if(entry.getName().contains( "..\\" )||entry.getName().contains( "../" )) {
                    logger.error("该文件名存在任意路径访问写法，解压失败："+entry.getName());
                    continue;
                }
                if(!entry.isDirectory()){
                    try (InputStream input = zip.getInputStream(entry)) {
                        byte[] byteBuff = IOUtils.toByteArray(input);
                        //根据文件名取出对应的密钥
                        String key = entry.getName().substring(entry.getName().lastIndexOf("/") + 1);
                        AESCrypt aesCrypt = new AESCrypt(key, AESKeySizeEnum.AES_128, "AES/CFB/NoPadding");
                        //data为文件内容
                        String data = new String(aesCrypt.decrypt(byteBuff), "UTF-8");
                        // Parsed before the prefix check, so an ignore entry that does not parse
                        // as JSON falls into the fallback below.
                        JSONObject jsonData = JSONObject.fromObject(data);
                        // Entries under the ignore prefix never become contexts; only the
                        // signature file among them is kept.
                        if(entry.getName().startsWith(ignorePath)) {
                            readFromIgnorePath(tempRuntime, entry, data);
                        } else {
                            String modelClass = jsonData.optString("modelClass");
                            IModelingAppDatainitConvertor convertor = tempRuntime.getConvertor(modelClass);
                            // Entries without modelClass, or whose convertor has no table name,
                            // are skipped.
                            if("".equals(modelClass) || StringUtil.isNull(convertor.getModelTableName())) {
                                continue;
                            }
                            if (logger.isDebugEnabled()) {
                                logger.debug("name=" + entry.getName() + "\n" + "\tdata=" + data);
                            }
                            // The entry name becomes the context path used in ignore counts and
                            // logs.
                            importContexts.add(new ImportContext(tempRuntime, entry.getName(), jsonData));
                        }
                    }catch (Exception e){
                        // If decryption or parsing fails, the entry is read again as plain UTF-8
                        // JSON. If that parse also fails, the exception leaves this method.
                        try (InputStream input = zip.getInputStream(entry)) {
                            String data = IOUtils.toString(input, "UTF-8");
                            importContexts.add(new ImportContext(tempRuntime, entry.getName(),JSONObject.fromObject(data)));
                        }

                    }

                }
            }
        } finally {
            zip.close();
            // A failed delete is only warned about; the import goes on.
            if(!file.delete()) {
                logger.warn("删除临时文件失败:"+file.getAbsolutePath());
            }
        }
    }
    /**
     * 根据合法的模型ID，复制该模型
     *
     * @param fdModelId    模型ID
     * @param isSameCopy   和原模型是否一致：true-一致；false-相反
     * @return
     */
    @Override
    public boolean copyForm(String fdModelId,String isSameCopy) throws Exception {
        // An unknown id throws NoRecordException before the model is loaded.
        if(!modelingAppModelService.getBaseDao().isExist(modelingAppModelService.getModelName(), fdModelId)) {
            throw new NoRecordException();
        }
        ModelingAppModel appModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(fdModelId);
        String fdAppId = appModel.getFdApplication().getFdId();
        //校验应用下的模型是否超过限制数量
        if(ModelingModelCountCheckUtil.checkMoreThanMaxCount(fdAppId)){
            // When the application's model limit is reached, false is returned without copying,
            // the same result as a failed import.
            return false;
        }
        boolean copyToEnableFlow = false;
        // Only the literal "true" keeps the source's flow flag; null or any other value inverts
        // it. For example, a source with flow enabled and "false" yields a copy without flow.
        if("true".equals(isSameCopy)){
            //一致情况，做保留
            copyToEnableFlow=appModel.getFdEnableFlow();
        }else{
            // 做反转
            copyToEnableFlow=!appModel.getFdEnableFlow();
        }

        ProcessRuntime processRuntime = new ProcessRuntime();
        // Status 1 while data is being collected; startCopyForm moves it to 2.
        processRuntime.setStatus(1);
        // 获取该模型所有数据
        findAllAppModelDatas(appModel, processRuntime,copyToEnableFlow);
        // Sorted once across all convertors' records, as import sorts its zip entries.
        ImportOrderUtil.sortDataList(processRuntime.getImportContexts()); //设置全局顺序
        //复制模型
        startCopyForm(processRuntime, appModel,copyToEnableFlow);
        // True only when startImportForm committed and set -1.
        if (-1 == processRuntime.getStatus()) {
            return true;
        }
        return false;
    }
    /**
     * 获取该模型所有数据
     * @param appModel
     * @param processRuntime
     * @throws Exception
     */
    private void findAllAppModelDatas(ModelingAppModel appModel, ProcessRuntime processRuntime,boolean copyToEnableFlow) throws Exception{
        // 根据模型获取数据
        for(IModelingFormDatainitConvertor convertor : getCopyConvertorMap().values()) {
            // Same per-convertor JSON filtering as export, but the JSON stays in memory.
            JsonConfig jc = new JsonConfig();
            Set<String> ignoreFileds = convertor.buildExportIgnoreFileds();
            jc.setJsonPropertyFilter(DatainitFileUtil.buildJsonPropertyFilter4Empty(ignoreFileds));
            // With && binding tighter than ||, flow and data-validate convertors are skipped
            // whenever the copy has no flow.
            if(convertor instanceof ModelingAppFlowConvertor && !copyToEnableFlow
                    ||convertor instanceof ModelingAppDataValidateConvertor && !copyToEnableFlow) {
                continue;
            }
            // 查询出传入模型关联的业务模型数据
            List<IBaseModel> modelList = (List<IBaseModel>) convertor.findByModelId(appModel.getFdId());
            if(modelList ==null) {
                continue;
            }
            for(IBaseModel model : modelList) {
                // A copy without flow also drops operations whose def type is "14" and auth roles
                // with the copyFlowDoc operation code.
                if(!copyToEnableFlow) {
                    if(model instanceof SysModelingOperation) {
                        SysModelingOperation oper = (SysModelingOperation)model;
                        if("14".equals(oper.getFdDefType())) {
                            continue;
                        }
                    }
                    if(model instanceof SysModelingAuthRole) {
                        SysModelingAuthRole authRole = (SysModelingAuthRole)model;
                        if("copyFlowDoc".equals(authRole.getFdOprCode())) { //复制流程文档权限
                            continue;
                        }
                    }
                }
                // Same model-to-form-to-JSON steps as export, so copy and import share one input
                // format.
                IExtendForm form = convertor.convertModelToForm(null, model, new RequestContext());
                JSONObject json = JSONObject.fromObject(form, jc);
                if (logger.isDebugEnabled()) {
                    logger.debug(form.getModelClass().getName() + "=" + json);
                }
                // 序列化前的处理
                convertor.beforeSerializeJSON(model, form, json);

                // Here the context path is the source record's fdId rather than a zip entry name.
                ImportContext importContext = new ImportContext(processRuntime, model.getFdId(), json);
                // Strategy 11 when the copy has flow, 10 when it does not.
                importContext.setStrategy(copyToEnableFlow ? 11 : 10);
                processRuntime.getImportContexts().add(importContext);
            }
        }
    }
    /**
     * 开始复制
     * @param processRuntime
     * @param appModel
     * @param copyToEnableFlow 复制的模型是否开启流程
     * @throws Exception
     */
    private void startCopyForm(ProcessRuntime processRuntime, ModelingAppModel appModel, boolean copyToEnableFlow) throws Exception {
        try {
            // The model's name is recorded as the runtime's file name for its reporting.
            processRuntime.setFileName(appModel.getFdName());
            processRuntime.setStatus(2);
            processRuntime.setDocCreatorId(UserUtil.getUser().getFdId());
            // The process count is the number of collected contexts.
            processRuntime.setProcessCount(processRuntime.getImportContexts().size());
            logger.info("开始复制表单:"+appModel.getFdName()+"（ID="+appModel.getFdId()+") total="+processRuntime.getImportContexts().size());
            // The target app is the source model's own application, so the copy lands in the same
            // app.
            startImportForm(processRuntime, appModel.getFdApplication().getFdId());
        } catch (Exception e) {
            // Only exceptions raised outside startImportForm reach here, since it catches its own.
            // They are rethrown to copyForm's caller after status -2 is set.
            processRuntime.setStatus(-2);
            logger.error("初始化数据时发生错误", e);
            throw e;
        }  finally {
            // clear runs on both success and failure.
            processRuntime.clear();
        }
        if (logger.isInfoEnabled()) {
            // The ignored-content list is logged only at info level and only when it is non-empty.
            if (processRuntime.getIgnoreFile().length() > 0) {
                logger.info("忽略复制表单的内容:" + processRuntime.getIgnoreFile());
            }
        }
    }
    /**
     * 导出应用信息  用于兼容性校验
     */
    private void exportSignatureInfo(String baseFolderPath,ModelingApplication app) throws Exception{
        JSONObject appFormInfo = new JSONObject();
        // A missing application throws NoRecordException, which startExport turns into a failure
        // BO.
        if(app ==null){
            throw new NoRecordException();
        }
        appFormInfo.put("applicationId", app.getFdId());
        // The local licence customer id is written so that startImport can compare it with the
        // importing system's own id.
        appFormInfo.put("authorizedCustomerId", ModelingLicenseUtil.getLicenseModelingCustomerId());
        // Written to ignore/signatureInfo.json under the base folder, apart from the form folder.
        DatainitFileUtil.writeJsonToFile(baseFolderPath+"/ignore", "signatureInfo.json",appFormInfo, true);
    }

    private void readFromIgnorePath(ProcessRuntime processRuntime, ZipEntry entry, String data){
        // Only this exact entry name is kept; other files under the ignore prefix are discarded.
        String signatureInfoFileName = "modeling/datainit/ignore/signatureInfo.json";
        //兼容性信息
        if(signatureInfoFileName.equals(entry.getName())){
            processRuntime.setSignatureInfo(data);
        }
    }
}
