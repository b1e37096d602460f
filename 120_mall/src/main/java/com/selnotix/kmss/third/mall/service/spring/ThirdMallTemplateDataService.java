/*
 * Serves cloud mall template data to the XML data-bean layer. getDataList reads the request's
 * "type" parameter and either lists templates, lists industries, downloads and imports a template
 * package, returns the mall domain, or reports whether the mall is enabled. Remote calls go
 * through doGet, which always returns a JSON object with a "status" of network failure,
 * unauthorized or success; the list methods wrap that object in a one-element array. The download
 * path saves uploadinit.zip in a per-template folder under the datainit path, checks it, and
 * unzips it. It then decodes each XML data file into an ImportContext, filters the contexts, and
 * restores form templates, process templates, process definitions and records of the requested
 * model class through the lazily fetched datainit process service.
 */
package com.selnotix.kmss.third.mall.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitMainService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitProcessService;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitProcessServiceImp;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitProcessServiceImp.ImportContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.third.mall.util.HttpUtil;
import com.selnotix.kmss.third.mall.util.MallUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ThirdMallTemplateDataService extends BaseServiceImp
        implements IXMLDataBean {

    /**
     * Charset name handed to doGet by both listing methods.
     */
    public static final String UTF8 = "UTF-8";
    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * 获取行业数据
     */
    private static final String REQUEST_TYPE_INDUSTRY = "0";

    /**
     * 获取模版列表数据
     */
    private static final String REQUEST_TYPE_LIST = "1";

    /**
     * 下载初始化包
     */
    private static final String REQUEST_TYPE_DOWN_INIT_ZIP = "2";

    /**
     * 获取云商城域名
     */
    private static final String GET_DOMAIN = "3";

    /**
     * 是否开通云商城
     */
    private static final String IS_AUTH = "4";

    /**
     * Name the downloaded package is saved under inside each template folder, and the name
     * startImport looks for in that folder.
     */
    private static final String INIT_FILE_NAME = "uploadinit.zip";

    /**
     * Forward slash used to build folder paths on every platform; the containment check in
     * getZipFile uses File.separator on canonical paths instead.
     */
    private static final String SEPARATOR = "/";

    /**
     * 网络请求失败
     */
    private static final String NO_NETWORK = "0";

    /**
     * 未授权
     */
    private static final String NO_AUTHORIZ = "1";

    /**
     * 连接成功
     */
    private static final String CONNECT_SUCCESS = "2";

    /**
     * Key under which doGet stores the connection status and the list methods read it back.
     */
    private static final String STATU_KEY = "status";

    /**
     * Filled on first call to getDataInitProcessService, so code in this class reads it through
     * that getter rather than directly.
     */
    private ISysDatainitProcessService dataInitProcessService;

    public ISysDatainitProcessService getDataInitProcessService() {
        // Looked up by bean name from the Spring context the first time and reused on later calls.
        if (dataInitProcessService == null) {
            dataInitProcessService = (ISysDatainitProcessService) SpringBeanUtil
                    .getBean("sysDatainitProcessTarget");
        }
        return dataInitProcessService;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {

        String type = requestInfo.getParameter("type");
        List rtnData = new ArrayList();
        if ("1".equals(type)) {
            rtnData = listGoods(requestInfo);
        }
        if ("0".equals(type)) {
            rtnData = listIndustry(requestInfo);
        }
        if ("2".equals(type)) {
            rtnData = getZipFile(requestInfo);
        }
        if ("3".equals(type)) {
            String doMain = getDoMain();
            rtnData.add(doMain);
        }
        if ("4".equals(type)) {
            String enable = enableMall();
            rtnData.add(enable);
        }
        return rtnData;
    }

    /**
     * Forwards every request parameter to the no-auth template URI, joining multiple values with
     * ';' and forcing "method" to "listData". For example, method=x&tag=a&tag=b becomes
     * method=listData&tag=a;b. If the request has no "method" parameter, none is added. A
     * network-failure status leaves the result empty.
     */
    public List listGoods(RequestContext requestInfo) throws Exception {
        String url = MallUtil.getMallTemplateNoAuthUri();
        URIBuilder uriBuilder = new URIBuilder(url);
        Map<String, String[]> parameterMap = requestInfo.getParameterMap();
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        for (Iterator<Map.Entry<String, String[]>> iterator = parameterMap
                .entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, String[]> entry = iterator
                    .next();
            String key = entry.getKey();
            // Parameters with an empty key are dropped rather than sent as a blank name.
            if (StringUtil.isNull(key)) {
                continue;
            }
            String[] valueArr = entry.getValue();
            String val = ArrayUtil.concat(valueArr, ';');
            // Whatever method the caller asked for, the remote side is always asked for its
            // listData action.
            if ("method".equals(key)) {
                val = "listData";
            }
            BasicNameValuePair param = new BasicNameValuePair(key, val);
            list.add(param);
        }
        uriBuilder.setParameters(list);
        HttpServletRequest request = requestInfo.getRequest();
        JSONObject dataObj = doGet(request, uriBuilder.build().toString(),
                UTF8);
        // doGet always puts a status, so this key is present on every path.
        String status = dataObj.getString("status");
        JSONArray rtnData = new JSONArray();
        // 连接成功
        if (CONNECT_SUCCESS.equals(status)) {
            rtnData.add(dataObj);
            // 连接成功但是未授权
        } else if (NO_AUTHORIZ.equals(status)) {
            JSONObject reuseObj = new JSONObject();
            reuseObj.accumulate(STATU_KEY, NO_AUTHORIZ);
            rtnData.add(reuseObj);
        }
        return rtnData;
    }

    public List listIndustry(RequestContext requestInfo) throws Exception {
        HttpServletRequest request = requestInfo.getRequest();
        // Unlike listGoods, no request parameters are forwarded; only method=listIndustry is sent.
        // Any status other than success, network failure included, is reported as unauthorized.
        URIBuilder uriBuilder = new URIBuilder(MallUtil.getMallTemplateNoAuthUri());
        BasicNameValuePair param = new BasicNameValuePair("method",
                "listIndustry");
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        list.add(param);
        uriBuilder.setParameters(list);
        JSONObject dataObj = doGet(request, uriBuilder.build().toString(),
                UTF8);
        String status = (String) dataObj.get("status");
        JSONArray rtnData = new JSONArray();
        // 连接成功
        if (CONNECT_SUCCESS.equals(status)) {
            rtnData.add(dataObj);
        } else {
            JSONObject obj = new JSONObject();
            obj.accumulate(STATU_KEY, NO_AUTHORIZ);
            rtnData.add(obj);
        }
        return rtnData;
    }

    /**
     * 通过传入的模板ID下载ZIP包
     * 
     * @param requestInfo
     * @return
     * @throws Exception
     */
    public List<IBaseModel> getZipFile(RequestContext requestInfo)
            throws Exception {
        // The download URL carries the template id, the client id and access token from MallUtil,
        // and method=download.
        URIBuilder uriBuilder = new URIBuilder(MallUtil.getMallResourceUri());
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        String fdTemplateId = requestInfo.getParameter("fdThirdTemplateId");
        String mobile = (String) requestInfo.getAttribute("__mobile");
        String fdModelName = requestInfo.getParameter("fdModelName");
        Boolean mainData =  !"true".equals(mobile);
        BasicNameValuePair fdTemplate = new BasicNameValuePair("fdId",
                fdTemplateId);
        list.add(fdTemplate);
        BasicNameValuePair method = new BasicNameValuePair("method", "download");
        BasicNameValuePair clientIdParam = new BasicNameValuePair("client_id",
                MallUtil.getClientId());
        BasicNameValuePair accessTokenParam = new BasicNameValuePair(
                "access_token", MallUtil.getAccessToken());
        list.add(clientIdParam);
        list.add(accessTokenParam);
        list.add(method);
        uriBuilder.setParameters(list);
        String url = uriBuilder.build().toString();
        List<IBaseModel> models = new ArrayList<IBaseModel>();
        try {
            // Canonical paths must place the template folder strictly inside the reuse folder. An
            // id such as "../x" resolves outside it and is rejected. An empty id resolves to the
            // reuse folder itself, which does not start with base plus separator, so it is
            // rejected too.
            String directory = getFilePath(fdTemplateId);
            File file = new File(directory);
            String basePath = new File(getFilePath("")).getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("模板ID不合法: " + fdTemplateId);
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            // directory already ends with a slash, so the file name is appended directly.
            String filePath = directory + INIT_FILE_NAME;
            HttpUtil.INSTANCE.download(url, filePath);
            startImport(directory, models, fdModelName);
        } catch (Exception e) {
            logger.error("下载初始化包异常: " + fdTemplateId, e);
        }
        return models;
    }

    
    /**
     * Builds INIT_PATH + "/reuse/" + id + "/". For id "abc" this yields INIT_PATH/reuse/abc/. The
     * trailing slash lets callers append a file name without adding a separator.
     */
    private String getFilePath(String fdId) {
        StringBuilder pathBuilder = new StringBuilder(
                ISysDatainitMainService.INIT_PATH);
        pathBuilder.append(SEPARATOR);
        pathBuilder.append("reuse");
        pathBuilder.append(SEPARATOR);
        pathBuilder.append(fdId);
        pathBuilder.append(SEPARATOR);
        return pathBuilder.toString();
    } 
    
    

    /**
     * 处理导入初始化数据
     * 
     * @param filePath
     * @param models
     * @param fdModelName
     * @return
     * @throws Exception
     */
    public ProcessRuntime startImport(String filePath,List<IBaseModel> models, String fdModelName)
            throws Exception {
        // The runtime gathers the import file list and map and carries the status values set
        // below; it is also shared by every ImportContext built for this package.
        ProcessRuntime tempRuntime = new ProcessRuntime();
        tempRuntime.setImportRequired(true); // 导入要求指定
        String initDataFilePath = filePath + INIT_FILE_NAME;
        // A package without the datainit entry returns before anything is unzipped, leaving models
        // untouched.
        if (!validateZip(initDataFilePath)) {
            tempRuntime.setStatus(1);
            tempRuntime.setStatus(-2);
            return tempRuntime;
        }
        // 解压
        String targetPath = filePath;
        // Unzips into the same folder the package was saved in, so getImportFiles can search from
        // that folder.
        getDataInitProcessService().unzip(initDataFilePath, targetPath);

        // 获取导入文件
        LinkedList<String> filePathList = new LinkedList<String>();
        Map<String, String> filePathMap = new HashMap<String, String>();
        // getImportFiles fills filePathList and filePathMap as side effects while listing the data
        // files.
        List<File> importFiles = getImportFiles(filePath, filePathList,
                filePathMap);
        tempRuntime.setFilePathList(filePathList);
        tempRuntime.setFilePathMap(filePathMap);
        // Puts the path list into natural string order; importFiles, which drives the contexts,
        // keeps the directory listing order.
        Collections.sort(filePathList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        // 读取初始化包数据
        List<ImportContext> importContexts = new ArrayList<ImportContext>();
        readZipToImportContext(importFiles, importContexts, tempRuntime);

        tempRuntime.setStatus(1);
        tempRuntime.setStatus(2);

        // 过滤掉非指定流程模板以及表单不属于指定的主文档
        beforeRestoreModelData(importContexts, filePathMap, fdModelName);

        // 先只需要把流程模板表单，流程模板定义 单据模块都导入进来
        for (ImportContext importContext : importContexts) {
            Map<String, Object> data = importContext.getData();
            // Each context is marked before the class check, so contexts that are skipped here are
            // marked as well.
            importContext.setRestore(false);
            // 恢复数据库
            String className = (String) data.get("class");
            // Class names are compared ignoring case. After the filter above, every remaining
            // context passes this same test, so each one is restored and its model collected.
            if (SysFormTemplate.class.getName().equalsIgnoreCase(className)
                    || LbpmTemplate.class.getName().equalsIgnoreCase(className)
                    || LbpmProcessDefinition.class.getName()
                            .equalsIgnoreCase(className)
                    || className.equalsIgnoreCase(fdModelName)) {
                IBaseModel restoreModelData = getDataInitProcessService()
                        .restoreModelData(importContext);
                models.add(restoreModelData);
            }
        }
        return tempRuntime;
    }

    @SuppressWarnings("unchecked")
    private void beforeRestoreModelData(List<ImportContext> importContexts,
            Map<String, String> filePathMap, String fdModelName) {
        if (!ArrayUtil.isEmpty(importContexts)) {
            // remove 主表单文档不属于本文档
            for (Iterator<ImportContext> iterator = importContexts
                    .iterator(); iterator.hasNext();) {
                ImportContext importContext = iterator.next();
                Map<String, Object> data = importContext.getData();
                String className = (String) data.get("class");
                if (SysFormTemplate.class.getName()
                        .equalsIgnoreCase(className)) {
                    Object fdParentForm = data.get("fdParentForm");
                    if (fdParentForm != null
                            && fdParentForm instanceof HashMap) {
                        Map parentFormMap = (HashMap) fdParentForm;
                        String fdParentId = (String) parentFormMap.get("fdId");
                        // The record's own fdId is compared with the parent id; only a form that
                        // is its own parent counts as the main form.
                        if (StringUtil.isNull(fdParentId) || !fdParentId
                                .equals((String) data.get("fdId"))) {
                            // 说明不是主表单文档
                            filePathMap
                                    .remove(className + "#" + data.get("fdId"));
                            iterator.remove();
                        }
                    }
                }
                // A form template always passes this test, so a context is never removed twice by
                // one loop pass.
                if (isRemoveFile(className, fdModelName)) {
                    filePathMap.remove(className + "#" + data.get("fdId"));
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns true for a blank class name or a class other than the three fixed template classes
     * and fdModelName, compared ignoring case. A null fdModelName simply matches nothing.
     */
    private boolean isRemoveFile(String className, String fdModelName) {
        // className不符合当前类型
        if (StringUtil.isNull(className)) {
            return true;
        }
        if (!SysFormTemplate.class.getName().equalsIgnoreCase(className)
                && !LbpmTemplate.class.getName().equalsIgnoreCase(className)
                && !LbpmProcessDefinition.class.getName()
                        .equalsIgnoreCase(className)
                && !className.equalsIgnoreCase(fdModelName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取导入文件
     * 
     * @param directory
     * @param filePathList
     * @param filePathMap
     * @return
     */
    private List<File> getImportFiles(String directory,
            final List<String> filePathList,
            final Map<String, String> filePathMap) {
        // 取得uploadinit\\initdata下所有的文件
        List<File> files = new ArrayList<File>();
        if (StringUtil.isNotNull(directory)) {
            String[] dirs = ConfigLocationsUtil.getConfigLocationArray(
                    directory, "initdata",
                    directory);
            File directoryFile = new File(dirs[0]);
            File[] datafiles = directoryFile.listFiles(new FilenameFilter() {
                @SuppressWarnings("unchecked")
                @Override
                public boolean accept(File file, String name) {
                    String originalName = name;
                    if (StringUtil.isNotNull(name)
                            && !name.toLowerCase().startsWith(".")
                            && name.toLowerCase().endsWith(".xml")) {
                        name = name.substring(name.lastIndexOf("_") + 1);
                        XMLDecoder xmlIn = null;
                        try {
                            // accept receives the parent folder as its first argument, so the full
                            // file path is rebuilt from it and the entry name.
                            file = new File(file.getCanonicalPath() + "/"
                                    + originalName);
                            // Each file goes through the datainit service's own check before
                            // XMLDecoder reads it.
                            SysDatainitProcessServiceImp.checkDataFile(file);
                            xmlIn = new XMLDecoder(new FileInputStream(file));
                            Map<String, Object> data = (Map<String, Object>) xmlIn
                                    .readObject();
                            filePathList.add(file.getCanonicalPath());
                            // Two files with the same class and fdId share a key, so the later one
                            // listed replaces the earlier path.
                            filePathMap.put(
                                    (String) data.get("class")
                                            + "#" + (String) data.get("fdId"),
                                    file.getCanonicalPath());
                        } catch (Exception e) {
                            logger.error("获取文件异常: " + file.getAbsoluteFile(), e);
                            return true;
                        } finally {
                            if (xmlIn != null) {
                                xmlIn.close();
                            }
                        }
                        return true;
                    }
                    return false;
                }

            });
            files = Arrays.asList(datafiles);
        }
        return files;
    }

    /**
     * 读取zip转换为ImportContext对象
     * 
     * @param files
     * @param importContexts
     * @param tempRuntime
     * @throws Exception
     */
    private void readZipToImportContext(List<File> files,
            List<ImportContext> importContexts, ProcessRuntime tempRuntime)
            throws Exception {
        SysDatainitProcessServiceImp sysDatainitProcessServiceImp = new SysDatainitProcessServiceImp();
        try {
            if (!ArrayUtil.isEmpty(files)) {
                for (File file : files) {
                    SysDatainitProcessServiceImp.checkDataFile(file);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    Map<String, Object> data = readData(fileInputStream);
                    
                    if (logger.isDebugEnabled()) {
                        logger.debug("name=" + file.getName() + "\n\tdata="
                                + data);
                    }
                    Map<String, IBaseModel> modelCache = new HashMap<String, IBaseModel>();

                    importContexts.add(sysDatainitProcessServiceImp.new ImportContext(data,
                            modelCache, tempRuntime));
                }
            }
        } finally {
            sysDatainitProcessServiceImp = null;
        }
    }

    /**
     * Returns the first object in the XML stream as the data map; closing the decoder in finally
     * also closes the stream it was given.
     */
    private Map<String, Object> readData(InputStream inputStream) {
        XMLDecoder decoder = null;
        Map<String, Object> data = null;
        try {
            decoder = new XMLDecoder(inputStream);
            data = (Map<String, Object>) decoder.readObject();
        } finally {
            if (decoder != null)
                decoder.close();
        }
        return data;
    }

    /**
     * True only if some entry is named exactly "WEB-INF/datainit". An unreadable or missing file
     * is logged and yields false rather than throwing.
     */
    private boolean validateZip(String filePath) throws IOException {
        boolean isInitDataZip = false;
        ZipFile zip = null;
        try {
            zip = new ZipFile(filePath);
            Enumeration<?> enumeration = zip.getEntries();
            ZipEntry entry = null;
            while (enumeration.hasMoreElements()) {
                entry = (ZipEntry) enumeration.nextElement();
                if ("WEB-INF/datainit".equals(entry.getName())) {
                    isInitDataZip = true;
                    break;
                }
            }
        } catch (IOException e) {
            logger.error("validateZip解压文件异常 : " + filePath, e);
        } catch (Exception e) {
            logger.error("validateZip 异常 : " + filePath, e);
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
        return isInitDataZip;
    }

    /**
     * 发送get请求
     * 
     * @param url
     * @return
     */
    @SuppressWarnings("unchecked")
    public JSONObject doGet(HttpServletRequest request, String url,
            String charset) {
        // 连接超时或者没有开通
        JSONObject rtnData = new JSONObject();
        List noAuthor = new ArrayList();
        try {
            if (logger.isInfoEnabled()) {
                logger.info("开始连接url: " + url);
            }
            String responseStr = HttpUtil.INSTANCE.doGet(url);
            rtnData = JSONObject.fromObject(responseStr);
            // 有权限
            rtnData.put(STATU_KEY, CONNECT_SUCCESS);
        } catch (ConnectException e) {
            rtnData.put(STATU_KEY, NO_NETWORK);
            rtnData.put("data", noAuthor);
            rtnData.put("errorMsg", "无法连接到云商城服务器！");
        } catch (Exception e) {
            logger.error("获取云商城模板数据异常", e);
            rtnData.put(STATU_KEY, NO_AUTHORIZ);
            rtnData.put("data", noAuthor);
            rtnData.put("errorMsg", "获取云商城模板数据异常!");
        }
        return rtnData;
    }

    /**
     * 获取域名
     */
    public String getDoMain() {
        // Returns the constant held by MallUtil, with no remote call.
        return MallUtil.MALL_DOMMAIN;
    }

    /**
     * 是否开通
     * 
     * @return
     */
    public String enableMall() {
        // Asks MallUtil about the "sys_xform" module and returns "true" or "false" as text for the
        // data list.
        boolean enableMall = MallUtil.enableMall("sys_xform");
        return String.valueOf(enableMall);
    }

}
