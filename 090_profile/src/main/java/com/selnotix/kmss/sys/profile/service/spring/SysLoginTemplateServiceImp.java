/*
 * Manages login page templates, which exist both as SysLoginTemplate records and as files on disk.
 * When templates are listed, the built-in templates declared on plugin extensions are synced into
 * the database. An uploaded zip package is unpacked into the JVM temp directory and checked
 * through its config.ini, then copied to file storage and the application folder before its record
 * is added. If the key already exists, the upload only leaves messages on the request, and a later
 * replaceTemplate call that passes back the templateId and temp folderName overwrites the files
 * and the record. updateDefault clears the old default before flagging the new one, and a
 * successful add or replace sends a cluster message to the other nodes.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.profile.forms.SysLoginTemplateForm;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplate;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplateMessage;
import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService;
import com.selnotix.kmss.sys.profile.util.LoginTemplateUtil;
import com.selnotix.kmss.sys.ui.util.IniUtil;
import com.selnotix.kmss.sys.ui.util.ZipUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.web.upload.FormFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 登录模版服务实现类
 * 
 */
public class SysLoginTemplateServiceImp extends BaseServiceImp implements
        ISysLoginTemplateService, IXMLDataBean {

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * initTemplatesBySource searches this extension point and item name, and each match describes
     * one built-in template through the parameters below.
     */
    private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.profile.login.template";
    private static final String EXTENSION_ITEM = "config";
    /**
     * These are the parameter names read from each extension: key identifies an existing record,
     * and the others fill the fields of a new one.
     */
    private static final String PARAM_JSP = "jsp";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_THUMBNAIL = "thumbnail";
    private static final String PARAM_CUSTOMED = "customed";
    private static final String PARAM_CUX_JSP = "cuxJsp";
    private static final String PARAM_DESIGN_JSP = "designJsp";

    /**
     * The service is looked up as the Spring bean "sysLoginTemplateService", so the add and update
     * calls made during the extension sync go through the container's bean rather than through
     * this instance.
     */
    public ISysLoginTemplateService getSysLoginTemplateService() {
        return (ISysLoginTemplateService) SpringBeanUtil
                .getBean("sysLoginTemplateService");
    }

    @Override
    public SysLoginTemplate getDefaultTemplate() throws Exception {
        // 提取当前使用的模板
        HQLInfo hqlInfo = new HQLInfo();
        // Returns the first record flagged as default, or null when there is none.
        hqlInfo.setWhereBlock(" sysLoginTemplate.fdDefault = :fdDefault");
        hqlInfo.setParameter("fdDefault", true);
        List list = this.findList(hqlInfo);
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        return (SysLoginTemplate) list.get(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<SysLoginTemplate> initTemplatesBySource(Integer source)
            throws Exception {

        // 初始化扩展点上的内置模板
        IExtension[] extensions = Plugin.getExtensions(
                EXTENSION_POINT, "*", EXTENSION_ITEM);
        // A null extension array skips the sync and goes straight to the query below.
        if (extensions != null) {
            for (IExtension extesion : extensions) {
                // 查询扩展点里的模板在系统里有没有初始化（key标识）
                String key = Plugin.getParamValue(extesion, PARAM_KEY)
                        .toString();
                // Looking the key up first keeps the sync repeatable: a record is created only the
                // first time a key is seen, and later runs only refresh its name.
                SysLoginTemplate sysLoginTemplate = this.findByKey(key);
                if (sysLoginTemplate == null) {
                    sysLoginTemplate = new SysLoginTemplate();
                    sysLoginTemplate.setFdId(IDGenerator.generateID());
                    sysLoginTemplate.setFdKey(key);
                    sysLoginTemplate.setFdName((String) Plugin.getParamValue(
                            extesion, PARAM_NAME));
                    sysLoginTemplate
                            .setFdJspUrl((String) Plugin.getParamValue(
                                    extesion, PARAM_JSP));
                    sysLoginTemplate
                            .setFdThumbnail((String) Plugin.getParamValue(
                                    extesion, PARAM_THUMBNAIL));
                    // The cast requires the customed parameter to hold a Boolean value; a value of
                    // any other type throws ClassCastException here.
                    sysLoginTemplate.setFdCustomed((Boolean) Plugin
                            .getParamValue(extesion, PARAM_CUSTOMED));
                    sysLoginTemplate
                            .setFdCuxJsp((String) Plugin.getParamValue(
                                    extesion, PARAM_CUX_JSP));
                    sysLoginTemplate
                            .setFdDesignJsp((String) Plugin.getParamValue(
                                    extesion, PARAM_DESIGN_JSP));
                    // Source 1 marks records created from extensions, and uploadTemplate and
                    // replaceTemplate both refuse to overwrite a record with this source.
                    sysLoginTemplate.setFdSource(1);

                    // 查询是否已存在缺省模板
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setWhereBlock(" sysLoginTemplate.fdDefault = :fdDefault");
                    hqlInfo.setParameter("fdDefault", Boolean.TRUE);
                    // The query runs again for each new template, so a default added earlier in
                    // this loop is seen. For example, with an empty table and extensions keyed "1"
                    // to "4", only "4" gets the flag.
                    if (ArrayUtil.isEmpty(this.findList(hqlInfo))
                            && key.equals(String.valueOf(4))) {
                        // 无缺省模板时，key为4的模板设为缺省
                        sysLoginTemplate.setFdDefault(Boolean.TRUE);
                    } else {
                        // 初始化时都默认设为非缺省
                        sysLoginTemplate.setFdDefault(Boolean.FALSE);
                    }
                    // 将模板保存到数据库
                    getSysLoginTemplateService().add(sysLoginTemplate);
                } else {
                    // 更新名称
                    sysLoginTemplate.setFdName((String) Plugin.getParamValue(
                            extesion, PARAM_NAME));
                    // 更新模板
                    getSysLoginTemplateService().update(sysLoginTemplate);
                }
            }
        }

        HQLInfo hqlInfo = new HQLInfo();
        List<SysLoginTemplate> list;
        // fdKey is a string, so within one source the keys sort lexically, for example "10" before
        // "4".
        hqlInfo.setOrderBy("sysLoginTemplate.fdSource,sysLoginTemplate.fdKey");

        // A null source returns every record; otherwise only records with that source are
        // returned.
        if (source == null) {
            list = this.findList(hqlInfo);
        } else {
            hqlInfo.setWhereBlock("sysLoginTemplate.fdSource = :fdSource");
            hqlInfo.setParameter("fdSource", source);
            list = this.findList(hqlInfo);
        }

        // 国际化
        if (!ArrayUtil.isEmpty(list)) {
            String key = null;
            SysLoginTemplate sysTemplate = null;
            for (int i = 0; i < list.size(); i++) {
                sysTemplate = list.get(i);
                // fdName may hold a resource key: if ResourceUtil resolves it, the name is
                // replaced by the localized text, otherwise the stored name is kept.
                key = ResourceUtil.getString(sysTemplate.getFdName());
                if (StringUtil.isNotNull(key)) {
                    sysTemplate.setFdName(key);
                }
            }
            return list;
        }

        return list;
    }

    @Override
    public void updateDefault(String fdId) throws Exception {
        // 原缺省模版设为非缺省
        SysLoginTemplate oldTmp = this.getDefaultTemplate();
        if (oldTmp != null) {
            // The operation log records the old and new fdDefault values, but only when logging is
            // enabled for this operation and model.
            if (UserOperHelper.allowLogOper("updateDefault",
                    this.getModelName())) {
                UserOperContentHelper.putUpdate(oldTmp).putSimple("fdDefault",
                        oldTmp.getFdDefault(), Boolean.FALSE);
            }
            oldTmp.setFdDefault(Boolean.FALSE);
            this.update(oldTmp);
        }

        // 现缺省模版设置为缺省
        SysLoginTemplate nowTmp = (SysLoginTemplate) this
                .findByPrimaryKey(fdId);
        // The record is written only when its flag actually changes.
        if (!nowTmp.getFdDefault()) {
            if (UserOperHelper.allowLogOper("updateDefault",
                    this.getModelName())) {
                UserOperContentHelper.putUpdate(nowTmp).putSimple("fdDefault",
                        nowTmp.getFdDefault(), Boolean.TRUE);
            }
            nowTmp.setFdDefault(Boolean.TRUE);
            this.update(nowTmp);
        }
    }

    @Override
    public SysLoginTemplate findByKey(String key) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Returns the first record with this key, or null, and is the existence check used by
        // upload, replace and the extension sync.
        hqlInfo.setWhereBlock(" sysLoginTemplate.fdKey = :fdKey");
        hqlInfo.setParameter("fdKey", key);
        List list = this.findList(hqlInfo);
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        return (SysLoginTemplate) list.get(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<SysLoginTemplate> getTemplatesBySource(Integer source)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        List<SysLoginTemplate> list = null;
        // Unlike initTemplatesBySource, this does not sync extensions, sort the results or
        // localize names.
        hqlInfo.setWhereBlock(" sysLoginTemplate.fdSource = :fdSource");
        hqlInfo.setParameter("fdSource", source);
        list = this.findList(hqlInfo);

        return list;
    }

    @Override
    public void uploadTemplate(RequestContext requestContext,
            SysLoginTemplateForm mainForm)
            throws Exception {
        // The request serves as the output channel: the results of the upload are stored as
        // request attributes rather than returned.
        HttpServletRequest request = requestContext
                .getRequest();
        TransactionStatus status = null;
        try {
            // The work runs in a new transaction that is committed only after the record is added
            // and the default is updated; any exception rolls it back and is rethrown.
            status = TransactionUtils.beginNewTransaction();

            JSONObject jsonInfo = null;
            FormFile file = mainForm.getFile();
            // An uploaded file takes precedence; the server-side filePath is used only when no
            // file was sent.
            if (file != null) {
                jsonInfo = checkTemplate(mainForm.getFile());
            } else if (StringUtil.isNotNull(mainForm.getFilePath())) {
                String fileName = mainForm.getFileName();
                String filePath = mainForm.getFilePath();
                InputStream is = null;
                try {
                    // 只读取临时目录下的模板包（云商城下载的位置）
                    File zip = new File(filePath).getCanonicalFile();
                    if (!new File(System.getProperty("java.io.tmpdir"))
                            .getCanonicalFile().equals(zip.getParentFile())) {
                        throw new Exception("filePath不合法");
                    }
                    is = new FileInputStream(zip);
                    jsonInfo = checkTemplate(fileName, is);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }
            // folderName names the temp directory that still holds the unpacked package, and it is
            // needed later to copy the files or to replace the template.
            String templateId = jsonInfo.getString("templateId");
            String templateName = jsonInfo.getString("templateName");
            String templateThumb = jsonInfo.getString("templateThumb");
            String folderName = jsonInfo.getString("folderName");
            boolean isDefault = mainForm.getFdDefault();
            SysLoginTemplate loginTemplate = findByKey(templateId);
            boolean isExists = loginTemplate != null;
            // 判断模版是否已存在
            if (isExists) {
                // 已存在
                boolean isCriterionTemplate = false;
                // A record from source 1 cannot be replaced, so only an error and the
                // isCriterionTemplate flag are set.
                if (loginTemplate.getFdSource() == 1) {
                    isCriterionTemplate = true;
                    // For templateId "blue_01" and name "Blue", nameText is " blue_01（Blue）"; a
                    // missing name appears as "null".
                    String nameText = new StringBuilder(" ").append(templateId)
                            .append("（").append(String.valueOf(templateName))
                            .append("）").toString();
                    String errorMessage = ResourceUtil
                            .getString(
                                    "sys.loginTemplate.upload.exist.criterion",
                                    "sys-profile", null, nameText);
                    request.setAttribute("errorMessage", errorMessage);
                    request.setAttribute("isCriterionTemplate",
                            isCriterionTemplate);
                } else {
                    // For any other source, templateId, folderName and isDefault are kept on the
                    // request so a later replaceTemplate call can finish the job from the same
                    // temp folder.
                    String nameText = new StringBuilder(" ").append(templateId)
                            .append("（").append(String.valueOf(templateName))
                            .append("）").toString();
                    String errorMessage = ResourceUtil.getString(
                            "sys.loginTemplate.upload.exist.replace",
                            "sys-profile", null, nameText);
                    request.setAttribute("errorMessage", errorMessage);
                    request.setAttribute("templateId", templateId);
                    request.setAttribute("folderName", folderName);
                    request.setAttribute("isDefault", isDefault);
                }
            } else {
                // 不存在
                mainForm.setFdDefault(false);
                mainForm.setFdCustomed(false);
                mainForm.setFdKey(templateId);
                mainForm.setFdName(templateName);
                // Any source set by the caller is kept, for example "3" from getDataList; a plain
                // upload gets "2".
                if (StringUtil.isNull(mainForm.getFdSource())) {
                    mainForm.setFdSource(String.valueOf(2));
                }
                // The thumb value from checkTemplate already starts with "/", giving for example
                // "/resource/login/blue_01/thumb.png".
                mainForm.setFdThumbnail("/resource/login/" + templateId
                        + templateThumb);
                mainForm.setFdJspUrl("/resource/login/" + templateId
                        + "/" + "login.jsp");
                // The files are copied out before the record is added, and this call also deletes
                // the temp folder.
                saveTemplateDirectory(templateId, folderName);
                String fdId = add(mainForm, new RequestContext(request));
                if (isDefault) {
                    updateDefault(fdId);
                }
                logger.info("登录模板上传成功，发送集群通知 templateId = " + templateId);
                SysLoginTemplateMessage message = new SysLoginTemplateMessage(
                        templateId, "1");
                // Other cluster nodes are sent a message carrying the template key and "1".
                MessageCenter.getInstance().sendToOther(message);
                request.setAttribute("successMessage",
                        ResourceUtil.getString("sys.loginTemplate.upload.success",
                        "sys-profile"));
            }
            // This attribute is set on both branches so callers can tell whether the template was
            // added or only reported as existing.
            request.setAttribute("templateIsExists", isExists);

            TransactionUtils.commit(status);
        } catch (Exception e) {
            if (status != null) {
                TransactionUtils.rollback(status);
            }
            throw e;
        }
    }

    @Override
    public JSONObject checkTemplate(FormFile input) throws Exception {
        // The stream is closed quietly whether or not the check succeeds.
        InputStream is = input.getInputStream();
        try {
            return checkTemplate(input.getFileName(), is);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    private JSONObject checkTemplate(String fileName, InputStream is)
            throws Exception {
        JSONObject resultObj = new JSONObject();
        // Only the file name is checked, and the comparison is case-sensitive: "a.ZIP" and a name
        // without an extension are both rejected.
        String ext = FilenameUtils.getExtension(fileName);
        if (!ext.equals("zip")) {
            throw new Exception(ResourceUtil.getString(
                    "sys.loginTemplate.upload.fileType.error", "sys-profile"));
        }

        // 获取当前运行环境tmp目录
        String folderPath = System.getProperty("java.io.tmpdir");
        // A separator is appended when tmpdir lacks one, for example "/tmp" becomes "/tmp/".
        if (!folderPath.endsWith("/") && !folderPath.endsWith("\\")) {
            folderPath += "/";
        }
        // A generated id names the work area, so concurrent uploads do not collide: the zip is
        // saved as folderPath + ".zip" and unpacked into folderPath.
        String folderName = IDGenerator.generateID();
        folderPath += folderName;

        // 准备一个临时文件用来存储以及保存压缩包
        File zipFile = new File(folderPath + ".zip");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(zipFile);
            IOUtils.copy(is, output);
            // The stream is closed before unzipping so all the bytes are on disk.
            output.close();
            // 解压
            ZipUtil.unZip(zipFile, folderPath);
            // 验证config是否存在
            File iniFile = new File(folderPath + "/"
                    + "config.ini");
            // config.ini must sit at the root of the archive, not inside a subfolder.
            if (!iniFile.exists()) {
                throw new Exception(ResourceUtil
                        .getString("sys-profile:sys.loginTemplate.login.config.notexist"));
            }
            // 读取config内容并验证id
            Map<String, String> config = IniUtil.loadIniFile(iniFile);
            String templateId = config
                    .get("id");
            String templateName = config
                    .get("name");
            String thumbnail = config
                    .get("thumb");
            // The thumb entry must be present, and it is normalized to start with "/" so it can be
            // appended to the resource path.
            if (!thumbnail.startsWith("/")) {
                thumbnail = "/" + thumbnail;
            }
            if (StringUtil.isNull(templateId)) {
                throw new KmssRuntimeException(new KmssMessage(
                        "sys-profile:sys.loginTemplate.keyid.notnull",
                        templateId));
            }
            // id只能由数字、大小写字母、-、_构成，且最小长度为3，最大长度为30
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]{3,30}$");
            Matcher matcher = pattern.matcher(templateId);
            if (!matcher.matches()) {
                throw new KmssRuntimeException(new KmssMessage(
                        "sys-profile:sys.loginTemplate.keyid.name.rules",
                        templateId));
            }
            // 将里面的exe删除
            File[] files = FileUtil.searchFiles(folderPath, "*.exe");
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }

            resultObj.put("templateId", templateId);
            resultObj.put("templateName", templateName);
            resultObj.put("templateThumb", thumbnail);
            resultObj.put("folderName", folderName);
        } catch (Exception e) {
            // On failure the unpacked folder is removed, so no work directory is left behind.
            FileUtils.deleteQuietly(new File(folderPath));
            throw e;
        } finally {
            try {
                // The temporary zip is deleted in every case; after a success only the unpacked
                // folder remains.
                zipFile.delete();
            } catch (Exception e) {
            }
            try {
                output.close();
            } catch (Exception e) {
            }
        }

        return resultObj;
    }

    private void saveTemplateDirectory(String templateId, String folderName)
            throws Exception {
        // 获取当前运行环境tmp目录
        String folderPath = System.getProperty("java.io.tmpdir");
        if (!folderPath.endsWith("/") && !folderPath.endsWith("\\")) {
            folderPath += "/";
        }
        folderPath += folderName;
        logger.info("登录模板上传成功，保存文件，templateId = " + templateId + "，folderPath = " + folderPath);
        // Upload All to oFile
        SysFileLocationUtil.getFileService().writeOFolder(folderPath,
                "login",
                templateId + ".zip", "login", null);

        // 其他非内置存储位置，需要将模板解压
        if (!"server".equals(SysFileLocationUtil
                .getOtherFileKey())) {
            // 新附件目录下没有压缩包时取原附件目录
            File file = new File(LoginTemplateUtil.getNewAttFolder(templateId) + ".zip");
            // If the zip is not in the new attachment folder, the older attachment folder is used
            // instead.
            if (file == null || !file.exists()) {
                file = new File(LoginTemplateUtil.getAttFolder(templateId)
                        + ".zip");
            }
            org.zeroturnaround.zip.ZipUtil.unpack(file, new File(LoginTemplateUtil.getNewAttFolder(templateId)));
        }
        File appLoginFolder = new File(LoginTemplateUtil.getAppFolder(templateId));
        logger.info("登录模板上传成功，复制到应用路径，appLoginFolder = "
                + appLoginFolder.getCanonicalPath());
        // copyDirectory merges into any existing folder, which is why replaceTemplate deletes the
        // template directory first.
        FileUtils.copyDirectory(new File(folderPath), appLoginFolder);
        // Deleting the temp folder means the same folderName cannot be used again by a later
        // replace.
        FileUtils.deleteQuietly(new File(folderPath));
    }

    @Override
    public void replaceTemplate(RequestContext requestContext) throws Exception {
        String templateId = requestContext.getParameter("templateId");
        String folderName = requestContext.getParameter("folderName");
        // Only the exact string "true" sets the default; any other value, including null, leaves
        // it unset.
        boolean isDefault = "true".equals(requestContext
                .getParameter("isDefault"));
        if (StringUtil.isNotNull(templateId) && StringUtil.isNotNull(folderName)) {
            // This is the same id rule that checkTemplate applies. folderName must be a direct
            // child of tmpdir: "abc" passes, while "../x" and "a/b" are rejected.
            if (!templateId.matches("^[a-zA-Z0-9_-]{3,30}$")
                    || !isTmpSubFolder(folderName)) {
                throw new Exception("templateId或folderName不合法");
            }
            TransactionStatus status = null;
            try {
                status = TransactionUtils.beginNewTransaction();
                String folderPath = System.getProperty("java.io.tmpdir");
                if (!folderPath.endsWith("/") && !folderPath.endsWith("\\")) {
                    folderPath += "/";
                }
                folderPath += folderName;
                // 读取config
                File iniFile = new File(folderPath + "/"
                    + "config.ini");
                // 读取config中的名称和缩略图
                Map<String, String> config = IniUtil.loadIniFile(iniFile);
                String templateName = config
                        .get("name");
                String thumbnail = config
                        .get("thumb");
                if (!thumbnail.startsWith("/")) {
                    thumbnail = "/" + thumbnail;
                }
                SysLoginTemplate loginTemplate = findByKey(templateId);
                // Only an existing record whose source is not 1 can be replaced.
                if (loginTemplate == null
                        || Integer.valueOf(1).equals(loginTemplate.getFdSource())) {
                    throw new Exception("templateId不合法");
                }
                // 先删除模板文件夹
                LoginTemplateUtil.deleteTemplateDirectory(templateId);
                // 再重新复制进去文件夹
                saveTemplateDirectory(templateId, folderName);
                loginTemplate.setFdName(templateName);
                loginTemplate.setFdThumbnail("/resource/login/" + templateId
                        + thumbnail);
                loginTemplate.setFdJspUrl("/resource/login/" + templateId
                        + "/" + "login.jsp");
                update(loginTemplate);
                if (isDefault) {
                    // 设置为当前默认
                    updateDefault(loginTemplate.getFdId());
                }
                SysLoginTemplateMessage message = new SysLoginTemplateMessage(
                        templateId, "1");
                MessageCenter.getInstance().sendToOther(message);
                TransactionUtils.commit(status);
            } catch (Exception e) {
                TransactionUtils.rollback(status);
                logger.error("替换模板失败：", e);
                throw e;
            }
        } else {
            throw new Exception("templateId和folderName不能为空");
        }
    }

    /**
     * Both paths are made canonical, so ".." and links are resolved before comparing the parent
     * with tmpdir.
     */
    private boolean isTmpSubFolder(String folderName) throws Exception {
        File tmpFolder = new File(System.getProperty("java.io.tmpdir"))
                .getCanonicalFile();
        File folder = new File(tmpFolder, folderName).getCanonicalFile();
        return tmpFolder.equals(folder.getParentFile());
    }

    /**
     * This upload entry point takes fileName and filePath from request parameters, marks the
     * source as "3", and reads the upload's results back from request attributes; attributes that
     * were never set come back as null.
     */
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        // 开启事务
        TransactionStatus status = null;
        try {
            status = TransactionUtils.beginNewTransaction();
            String fileName = requestInfo.getParameter("fileName");
            String filePath = requestInfo.getParameter("filePath");
            if (logger.isInfoEnabled()) {
                logger.info("正在处理登录模板：" + filePath);
            }

            SysLoginTemplateForm mainForm = new SysLoginTemplateForm();
            mainForm.setFdSource(String.valueOf(3));
            mainForm.setFilePath(filePath);
            mainForm.setFileName(fileName);
            uploadTemplate(requestInfo, mainForm);
            TransactionUtils.commit(status);
        } catch (Exception e) {
            TransactionUtils.rollback(status);
            logger.error("模板解析失败：", e);
            // A failure does not propagate: the stack trace text is returned as msg in a status
            // "3" list.
            return faile(StringUtil.getStackTrace(e));
        }
        HttpServletRequest request = requestInfo.getRequest();
        Boolean templateIsExists = (Boolean) request.getAttribute("templateIsExists");
        Boolean isCriterionTemplate = (Boolean) request.getAttribute("isCriterionTemplate");
        Boolean isDefault = (Boolean) request.getAttribute("isDefault");
        String errorMessage = (String) request.getAttribute("errorMessage");
        String successMessage = (String) request.getAttribute("successMessage");
        String templateId = (String) request.getAttribute("templateId");
        String folderName = (String) request.getAttribute("folderName");
        JSONObject obj = new JSONObject();
        obj.put("templateIsExists", templateIsExists);
        obj.put("isCriterionTemplate", isCriterionTemplate);
        obj.put("isDefault", isDefault);
        obj.put("errorMessage", errorMessage);
        obj.put("successMessage", successMessage);
        obj.put("folderName", folderName);
        obj.put("templateId", templateId);
        return success(obj);
    }

    /**
     * Wraps the object in a one-element JSONArray with status "2"; a null object becomes an empty
     * one.
     */
    public List success(JSONObject obj) {
        JSONArray rtnData = new JSONArray();
        if (obj == null) {
            obj = new JSONObject();
        }
        obj.put("status", "2");// 返回处理结果
        rtnData.add(obj);
        return rtnData;
    }

    /**
     * Returns a one-element JSONArray with status "3" and the message under msg.
     */
    public List faile(String msg) {
        JSONArray rtnData = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("status", "3");// 返回处理结果
        obj.put("msg", msg);
        rtnData.add(obj);
        return rtnData;
    }
}
