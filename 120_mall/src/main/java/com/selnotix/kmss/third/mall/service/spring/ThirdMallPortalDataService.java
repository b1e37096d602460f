/*
 * Fetches portal template data from the remote mall for the page. getDataList chooses an action
 * from the method parameter. The category and data listings build a query on the portal data URI
 * and pass it to doGet, which folds the JSON answer or any failure into an object carrying a
 * status code; the listings return that object in a one-element array. A template download saves
 * the zip to a uniquely named file under the system temp directory, hands the path to the parser
 * registered for the type, and deletes the file afterwards. Status "2" marks success, "1" a failed
 * or unauthorized fetch, "0" no connection and "3" a failed download.
 */
package com.selnotix.kmss.third.mall.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.third.mall.util.HttpUtil;
import com.selnotix.kmss.third.mall.util.MallUtil;
import com.selnotix.kmss.third.mall.util.ThirdMallPluginUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * 门户数据在线获取的业务类
 */
public class ThirdMallPortalDataService extends BaseServiceImp
        implements IXMLDataBean {

    private Log logger = LogFactory
            .getLog(this.getClass());

    /**
     * These values are written under the status key: doGet sets 0, 1 or 2, and downloadTmpl sets
     * 3.
     */
    private final static String NO_NETWORK = "0";
    private final static String NO_AUTHORIZ = "1";
    private final static String CONNECT_SUCCESS = "2";
    private final static String FAILE = "3";

    private final static String STATU_KEY = "status";

    // 获取分类
    public final static String METHOD_CATE = "listCate";
    // 获取数据列表
    public final static String METHOD_DATA = "listData";
    // 下载模板
    public final static String METHOD_DOWNLOAD = "downloadTmpl";

    /**
     * 获取门户数据
     */
    @Override
    public List getDataList(RequestContext requestContext)
            throws Exception {
        // Any other method value, including a missing one, falls through to the category listing.
        String method = requestContext.getParameter("method");
        if (METHOD_DOWNLOAD.equals(method)) {
            return downloadTmpl(requestContext);
        } else if (METHOD_DATA.equals(method)) {
            return listData(requestContext);
        } else {
            return listCate(requestContext);
        }
    }

    /**
     * 获取云商城门户模板的分类
     */
    private List listCate(RequestContext requestContext)
            throws Exception {
        HttpServletRequest request = requestContext.getRequest();

        // The category query sends only the method, the page's type and the version.
        URIBuilder uriBuilder = new URIBuilder(MallUtil.getPortalDataUri());
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        NameValuePair method = new BasicNameValuePair("method", METHOD_CATE); // 方法：获取分类
        NameValuePair type = new BasicNameValuePair("type",
                requestContext.getParameter("type"));
        NameValuePair version = new BasicNameValuePair("version",
                MallUtil.getVersion());
        list.add(method);
        list.add(type);
        list.add(version);
        uriBuilder.setParameters(list);

        JSONObject dataObj = doGet(request, uriBuilder.build().toString());
        String status = (String) dataObj.get(STATU_KEY);
        // 构建前台数据
        JSONArray rtnData = new JSONArray();
        // Any status other than success, including doGet's no-network 0, reaches the page as a
        // bare status 1, with no data and no message.
        if (CONNECT_SUCCESS.equals(status)) {
            rtnData.add(dataObj);
        } else {
            JSONObject obj = new JSONObject();
            obj.put(STATU_KEY, NO_AUTHORIZ);
            rtnData.add(obj);
        }
        return rtnData;
    }

    /**
     * 获取云商城门户模板的列表
     */
    private List listData(RequestContext requestContext)
            throws Exception {
        HttpServletRequest request = requestContext.getRequest();

        String type = requestContext.getParameter("type");
        String cateType = requestContext.getParameter("cateType");
        // 如果为空设置默认值
        if (StringUtil.isNull(cateType)) {
            if ("login".equals(type) || "theme".equals(type)
                    || "page".equals(type)) {
                cateType = "cate";
            } else if ("layout".equals(type) || "ui".equals(type)
                    || "header".equals(type) || "footer".equals(type)) {
                cateType = "format";
            }
        }

        URIBuilder uriBuilder = new URIBuilder(MallUtil.getPortalDataUri());

        List<NameValuePair> list = new LinkedList<NameValuePair>();
        NameValuePair method = new BasicNameValuePair("method", METHOD_DATA); // 方法：获取模板数据
        NameValuePair cateType_ = new BasicNameValuePair("cateType", cateType);
        NameValuePair cateId_ = new BasicNameValuePair("cateId",
                requestContext.getParameter("cateId"));
        NameValuePair type_ = new BasicNameValuePair("type", type);
        NameValuePair version = new BasicNameValuePair("version",
                MallUtil.getVersion());
        list.add(method);
        list.add(cateType_);
        list.add(cateId_);
        list.add(type_);
        list.add(version);

        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        // Only positive numbers replace the defaults of page 0 and 8 rows. For example, pageno=3
        // with rowsize=0 gives pageno 3 and rowsize 8. A non-numeric value makes Integer.parseInt
        // throw out of getDataList.
        int pageno = 0;
        int rowsize = 8;
        if (s_pageno != null && s_pageno.length() > 0
                && Integer.parseInt(s_pageno) > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0
                && Integer.parseInt(s_rowsize) > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        // Sorting falls back to docCreateTime in down order when the page supplies none.
        list.add(new BasicNameValuePair("orderby",
                StringUtil.isNotNull(orderby) ? orderby : "docCreateTime"));
        list.add(new BasicNameValuePair("ordertype",
                StringUtil.isNotNull(ordertype) ? ordertype : "down"));
        list.add(new BasicNameValuePair("pageno", String.valueOf(pageno)));
        list.add(new BasicNameValuePair("rowsize", String.valueOf(rowsize)));

        uriBuilder.setParameters(list);

        JSONObject dataObj = doGet(request, uriBuilder.build().toString());
        String status = (String) dataObj.get(STATU_KEY);
        // 构建前台数据
        JSONArray rtnData = new JSONArray();
        if (CONNECT_SUCCESS.equals(status)) {
            rtnData.add(dataObj);
        } else {
            JSONObject obj = new JSONObject();
            obj.put(STATU_KEY, NO_AUTHORIZ);
            rtnData.add(obj);
        }
        return rtnData;
    }

    /**
     * 解析返回结果集
     */
    @SuppressWarnings("unchecked")
    public JSONObject doGet(HttpServletRequest request, String url) {
        JSONObject rtnData = new JSONObject();
        try {
            if (logger.isInfoEnabled()) {
                logger.info("开始连接url: " + url);
            }
            String reponseStr = HttpUtil.INSTANCE
                    .doGet(url);

            Object json = JSON.parse(reponseStr);
            if (json instanceof JSONObject) {
                rtnData = (JSONObject) json;
            } else {
                rtnData.put("data", json);
            }
            rtnData.put(STATU_KEY, CONNECT_SUCCESS);
        } catch (ConnectException e) {
            rtnData.put(STATU_KEY, NO_NETWORK);
            rtnData.put("data", Collections.EMPTY_LIST);
            rtnData.put("errorMsg", "无法连接到云商城服务器！");
        } catch (Exception e) {
            logger.error("获取云商城模板数据异常", e);
            rtnData.put(STATU_KEY, NO_AUTHORIZ);
            rtnData.put("data", Collections.EMPTY_LIST);
            rtnData.put("errorMsg", "获取云商城模板数据异常!");
        }
        return rtnData;
    }

    /**
     * 调用模板下载接口，下载zip模板,解析数据
     */
    public List downloadTmpl(
            RequestContext requestContext) throws Exception {
        String type = requestContext.getParameter("type");
        String fdId = requestContext.getParameter("fdId");

        URIBuilder uriBuilder = new URIBuilder(MallUtil.getPortalDataUri());
        List<NameValuePair> list = new LinkedList<NameValuePair>();
        NameValuePair fdTemplate = new BasicNameValuePair("fdId", fdId);
        list.add(fdTemplate);
        NameValuePair method = new BasicNameValuePair("method", "download");
        // The download request carries the stored client id and access token, unlike the listings,
        // which send no credentials.
        list.add(new BasicNameValuePair("client_id", MallUtil.getClientId()));
        list.add(new BasicNameValuePair("access_token",
                MallUtil.getAccessToken()));
        list.add(method);

        uriBuilder.setParameters(list);

        String url = uriBuilder.build().toString();

        // 定下载下来的zip文件名:模板ID.zip
        String fileName = fdId + ".zip";
        // For example, with java.io.tmpdir set to /tmp and fdId abc, filePath is /tmp/abc_<random id>.zip,
        // so every request works on its own file.
        String filePath = getFilePath() + fdId + "_" + UUID.randomUUID().toString() + ".zip";
        if (logger.isInfoEnabled()) {
            logger.info("文件下载路径：" + filePath);
        }

        JSONArray rtnData = new JSONArray();
        JSONObject obj = new JSONObject();
        // fdId becomes part of the path, so the canonical path must stay under the temp directory.
        // For example, fdId ../x turns /tmp/../x_<random id>.zip into /x_<random id>.zip, which
        // lies outside /tmp/ and is refused before any download.
        if (!isInTempDir(new File(filePath))) {
            obj.put(STATU_KEY, FAILE);
            obj.put("msg", "模板ID无效：fdId=" + fdId);
            rtnData.add(obj);
            return rtnData;
        }
        try {
            // 文件下载
            HttpUtil.INSTANCE
                    .download(url, filePath);
            // 获取类型对应的解析器
            IXMLDataBean parser = ThirdMallPluginUtil.getPortalExtensions(type);
            // The parser reads the file through the fileName and filePath parameters during
            // getDataList. The finally block deletes the file once it returns, so the parser must
            // be done with the file by then.
            if (parser != null) {
                requestContext.setParameter("fileName", fileName);
                requestContext.setParameter("filePath", filePath);
                return parser.getDataList(requestContext);
            } else {
                obj.put(STATU_KEY, FAILE);
                obj.put("msg", "未找到门户解析器：type=" + type);
            }
        } catch (Exception e) {
            // The full stack trace goes into the message returned to the page as well as into the
            // log.
            obj.put(STATU_KEY, FAILE);
            obj.put("msg", "下载模板(或解析模板)失败:\r\n" + StringUtil.getStackTrace(e));
            logger.error("下载模板(或解析模板)失败：", e);
        } finally {
            // This runs on every path after the guard, including a successful parse, so no
            // temporary zip is left behind.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete(); // 删除
            }
        }
        rtnData.add(obj);
        return rtnData;
    }

    private boolean isInTempDir(File file) throws IOException {
        // The base gets a trailing separator so that a sibling such as /tmp2/a.zip is not taken as
        // inside /tmp by the prefix match. Both paths are canonical, so .. segments are resolved
        // before the comparison.
        String base = new File(getFilePath()).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private String getFilePath() {
        // Ensures a trailing separator so that a file name can be appended directly.
        String tmpdir = System.getProperty("java.io.tmpdir");
        if (!tmpdir.endsWith(File.separator)) {
            return tmpdir + File.separator;
        }
        return tmpdir;
    }

}
