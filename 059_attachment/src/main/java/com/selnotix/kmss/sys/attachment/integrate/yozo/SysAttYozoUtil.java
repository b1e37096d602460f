/*
 * Static helpers that tie attachment records (SysAttMain) to an external online edit, convert and
 * preview service. The edit-URL and save helpers read fdAttMainId from the request, load the
 * record through the "sysAttMainService" bean, and send a JSONObject to the "YozoProviderImpl"
 * provider bean; the provider's answer is wrapped in a one-key JSON string. The feature switches
 * combine values from SysAttConfigUtil, ThirdSfsYozoContant and FileStoreConvertUtil. Preview
 * links and the edit-cache poll go through SysAttThirdProxyUtil under the "yozo" key. No state is
 * kept between calls, and every bean is looked up again on each call.
 */
package com.selnotix.kmss.sys.attachment.integrate.yozo;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.attachment.integrate.yozo.interfaces.ISysAttachmentYozoProvider;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.thirdSfs.constant.ThirdSfsYozoContant;
import com.selnotix.kmss.sys.attachment.thirdSfs.util.SysAttThirdProxyUtil;
import com.selnotix.kmss.sys.attachment.thirdSfs.vo.ThirdSfsResponseResult;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.filestore.scheduler.third.yozo.service.IYozoConvertFile;
import com.selnotix.kmss.sys.filestore.util.FileStoreConvertUtil;
import com.selnotix.kmss.sys.filestore.util.YozoConvertConstantUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysAttYozoUtil {
    private static final Logger logger = LoggerFactory.getLogger(SysAttYozoUtil.class);

    /**
     * 获取ICoreInnerService实现类对象
     */
    private static ISysAttMainCoreInnerService getSysAttMainCoreInnerServiceImp() {
        // The bean is fetched by name on every call, and the cast throws ClassCastException if
        // that name is bound to a bean of another type.
        return (ISysAttMainCoreInnerService) SpringBeanUtil.getBean(
                "sysAttMainService");
    }

    /**
     * 获取永中编辑地址url
     *
     * @param request
     * @return
     */
    public static String getYozowoEditUrl(HttpServletRequest request) {
        String fdAttMainId = request.getParameter("fdAttMainId");
        SysAttMain sysAttMain = null;
        try {
            // A missing or empty id returns null before any lookup, so callers must handle null as
            // well as a JSON string.
            if (fdAttMainId == null || fdAttMainId.isEmpty()) {
                logger.warn("fdAttMainId为空");
                return null;
            }

            sysAttMain = (SysAttMain) getSysAttMainCoreInnerServiceImp()
                    .findByPrimaryKey(fdAttMainId);
        } catch (Exception e) {
            // A lookup exception is only logged; sysAttMain stays null, and the check below turns
            // that into a null return.
            logger.error("获取附件信息失败fdAttMainId={}", fdAttMainId, e);
        }
        if (sysAttMain == null) {
            logger.warn("附件信息不存在，fdAttMainId={}", fdAttMainId);
            return null;
        }

        String canPrint = request.getParameter("canPrint");
        String canExport = request.getParameter("canExport");

        ISysAttachmentYozoProvider yozoProvider = (ISysAttachmentYozoProvider) SpringBeanUtil
                .getBean("YozoProviderImpl");
        // Only the id and the stored file name are sent to the provider, so the name comes from
        // the record and never from the request.
        JSONObject params = new JSONObject();
        params.put("fdAttMainId", fdAttMainId);
        params.put("filename", sysAttMain.getFdFileName());
        JSONObject json = new JSONObject();
        if (logger.isDebugEnabled()) {
            logger.debug("yozoProvider.getEditOnlineUrl--params={}", params);
        }
        String url = yozoProvider.getEditOnlineUrl(params);
        json.put("url", url);
        // The result is a JSON object string with the single key "url", built from whatever the
        // provider returned.
        return json.toJSONString();
    }

    /**
     * 保存
     *
     * @param request
     */
    public static String saveYozowoEdit(HttpServletRequest request) {
        String fdAttMainId = request.getParameter("fdAttMainId");

        SysAttMain sysAttMain = null;
        try {
            // These guards work the same way as in getYozowoEditUrl: a blank id, a failed lookup
            // or an unknown record all give null.
            if (fdAttMainId == null || fdAttMainId.isEmpty()) {
                logger.warn("fdAttMainId为空");
                return null;
            }

            sysAttMain = (SysAttMain) getSysAttMainCoreInnerServiceImp()
                    .findByPrimaryKey(fdAttMainId);
        } catch (Exception e) {
            logger.error("获取附件信息失败fdAttMainId={}", fdAttMainId, e);
        }
        if (sysAttMain == null) {
            logger.warn("附件信息不存在，fdAttMainId={}", fdAttMainId);
            return null;
        }

        ISysAttachmentYozoProvider yozoProvider = (ISysAttachmentYozoProvider) SpringBeanUtil
                .getBean("YozoProviderImpl");
        // Unlike the edit-URL call, only the id is passed; the provider's save outcome is returned
        // under the key "result".
        JSONObject params = new JSONObject();
        params.put("fdAttMainId", fdAttMainId);
        JSONObject json = new JSONObject();
        if (logger.isDebugEnabled()) {
            logger.debug("yozoProvider.saveYozowoEdit--params={}", params);
        }
        String result = yozoProvider.saveEditOnline(params);
        json.put("result", result);
        return json.toJSONString();
    }

    /**
     * 公文编辑嵌入用印
     *
     * @param fdAttMainId
     * @param redTempAttId
     * @param redTempAttName
     * @param bookmarkName   书签名称
     * @throws Exception
     */
    public static String wrapHeader(String fdAttMainId, String redTempAttId,
                                    String redTempAttName, String bookmarkName) throws Exception {
        ISysAttachmentYozoProvider sysAttachmentYozoProvider = (ISysAttachmentYozoProvider) SpringBeanUtil
                .getBean("YozoProviderImpl");
        // Null is returned only when the bean lookup yields null; otherwise the provider's answer
        // is passed through unchanged.
        if (sysAttachmentYozoProvider != null) {
            JSONObject param = new JSONObject();
            param.put("fdAttMainId", fdAttMainId);
            param.put("redTempAttId", redTempAttId);
            param.put("redTempAttName", redTempAttName);
            param.put("bookmarkName", bookmarkName);
            return sysAttachmentYozoProvider.wrapHeader(param);
        }
        return null;
    }

    public static Boolean isEnable() throws Exception {
        Boolean flag = false;
        // The constant goes first, so a null tool type simply gives false. Only the exact strings
        // "5" and "true" together enable the feature.
        if ("5".equals(SysAttConfigUtil.getOnlineToolType())) {
            flag = "true".equals(ThirdSfsYozoContant.getYozoEditEnabled()) ? true
                    : false;
        }
        return flag;
    }

    /**
     * 永中移动端是否启用
     *
     * @param isMobile
     * @return
     * @throws Exception
     */
    public static Boolean isYozowoEnableMobile(boolean isMobile)
            throws Exception {
        Boolean flag = false;
        // The checks run in a fixed order and short-circuit, so configuration is not read at all
        // for non-mobile callers.
        if (!isMobile) {
            return flag;
        }
        if (!isEnable()) {
            return flag;
        }
        // This reads a separate mobile setting; for example, a mobile caller with isEnable() true
        // but the setting "3" gets false.
        flag = "5".equals(SysAttConfigUtil
                .getConfigInfo("onlineMobileToolTypeFive"))
                ? true
                : false;
        return flag;
    }

    /**
     * 是否启用永中转换
     *
     * @return
     * @throws Exception
     */
    public static Boolean isYozodcsEnable() throws Exception {
        Boolean flag = false;
        // The converter switch is consulted only when the read-online setting is exactly "7"; any
        // other value returns false without calling it.
        if ("7".equals(SysAttConfigUtil.getReadOLConfig())) {
            flag = FileStoreConvertUtil.isOpenYozoDCSConverter(true);
        }
        return flag;
    }

    public static void setIsAtt(HttpServletRequest request,
                                SysAttMain sysAttMain) {
        boolean canPrint = false;

        // canPrint is true only when the current user passes the authorisation check for a GET on
        // this attachment's print action URL.
        canPrint = UserUtil.checkAuthentication(
                "/sys/attachment/sys_att_main/sysAttMain.do?method=print&fdId="
                        + sysAttMain.getFdId(),
                "GET");

        request.setAttribute("canPrint", canPrint);
    }

    /**
     * 获取永中文件预览链接
     *
     * @param request
     * @param fdAttMainId
     * @return
     * @throws Exception
     */
    public static String getYozoPreviewUrl(HttpServletRequest request,
                                           String fdAttMainId) throws Exception {
        String canPrint = request.getParameter("canPrint");
        String showRevisions = request.getParameter("showRevisions");
        SysAttMain sysAttMain = (SysAttMain) ((ISysAttMainCoreInnerService) SpringBeanUtil
                .getBean("sysAttMainService")).findByPrimaryKey(fdAttMainId);
        IYozoConvertFile bean = (IYozoConvertFile) SpringBeanUtil
                .getBean("yozoConvertFile");
        String fileName_yozo = sysAttMain.getFdFileName();
        // The extension keeps its leading dot, e.g. "report.docx" gives ".docx". A name without a
        // dot makes substring(-1) throw, and that exception reaches the caller.
        String fileExName = fileName_yozo
                .substring(fileName_yozo.lastIndexOf("."));

        Map<String, Object> addtionInfos = new HashMap<String, Object>();
        // Only the exact parameter value "true" enables printing or revisions; a missing value or
        // "TRUE" gives "false".
        addtionInfos.put("isPrint", "true".equals(canPrint) ? "true" : "false");
        addtionInfos.put("showRevisions",
                "true".equals(showRevisions) ? "true" : "false");
        JSONObject params = new JSONObject();
        params.put("fdAttMainName", sysAttMain.getFdFileName());
        params.put("fdAttMainId", sysAttMain.getFdId());
        params.put("ConvertKey", YozoConvertConstantUtil
                .getPreviewConvertType(fileExName));
        params.put("addtionInfos", addtionInfos);
        // The client address comes from the servlet request, so behind a proxy it is the proxy's
        // address.
        params.put("curIp", request.getRemoteAddr());
        JSONObject _rtn = SysAttThirdProxyUtil.getViewUrl("yozo", params)
                .getData();
        // The link is read from the "url" field of the proxy response data.
        String yozoPreviewUrl = _rtn.getString("url");
        if (logger.isDebugEnabled()) {
            logger.debug("获取永中文件预览链接， fdAttMainId = {}, yozoPreviewUrl = {}",
                    fdAttMainId, yozoPreviewUrl);
        }
        return yozoPreviewUrl;
    }

    /**
     * 检测编辑缓存
     *
     * @param fdAttId
     */
    public static void checkEditCache(String fdAttId) {
        JSONObject ob = new JSONObject();
        ob.put("fdAttMainId", fdAttId);
        try {
            boolean isExe = true;
            int _exCount = 0;
            // The save call is repeated while the service answers res="true", up to 6 attempts
            // with a 500 ms pause after each positive answer. For example, three "true" answers
            // followed by one other value take four calls and about 1.5 s.
            while (isExe && _exCount < 6) {
                _exCount++;
                ThirdSfsResponseResult res = SysAttThirdProxyUtil
                        .modifyAndSave("yozo", ob);
                if (res.getData() == null
                        || !"true".equals(res.getData().getString("res"))) {
                    isExe = false;
                } else {
                    Thread.sleep(500);
                }
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep, is logged at info level and swallowed,
            // so callers cannot tell whether the cache was cleared.
            logger.info("获取永中编辑回调缓存出错:" + e);
        }
    }

}
