/*
 * Streams a stored attachment to the caller as a file download over GET. download checks the
 * request token and loads the attachment record named by the fdId parameter. It sets length, type
 * and disposition headers from that record, then hands the response stream to the attachment
 * service to write the bytes. encodeFileName prepares the name for the Content-Disposition header
 * according to the client. Business errors send their message back, and unexpected ones return a
 * bare error.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice;

import com.selnotix.kmss.kms.common.hiezbase.bean.RsBaseResponse;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.kms.common.hiezbase.restservice.base.HiezBaseController;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 附件下载
 */
@Controller
@RequestMapping(value = "/api/third-hiez/thirdHiezAttachmentDownloadController", method = { RequestMethod.GET })
@RestApi(docUrl = "/kms/common/hiezbase/restservice/hiez_doc_download.jsp", name = "kmsHiezAttachmentDownloadController", resourceKey = "kms-common-hiezbase:rest.kmsHiezAttachmentDownloadController")
public class KmsHiezAttachmentDownloadController extends HiezBaseController {

    // Set only through setSysAttMainService; download uses it both to load the record and to write
    // its bytes.
    private ISysAttMainCoreInnerService sysAttMainService;


    @ResponseBody
    @RequestMapping("/download")
    public RsBaseResponse download(HttpServletRequest request, HttpServletResponse response) {
        try {
            // token验证
            validatorToken(request);
            // A blank or missing fdId is rejected before the service is ever called.
            String fdId = request.getParameter("fdId");
            if(StringUtils.isBlank(fdId)) {
                throw new HiezBizException("错误: 附件下载fdId为空！");
            }
            SysAttMain sysAttMain = (SysAttMain) sysAttMainService.findByPrimaryKey(fdId);
            if(sysAttMain == null) {
                throw new HiezBizException("错误：没有对应的附件信息！fdId: " + fdId);
            }
            String filename = encodeFileName(request, sysAttMain.getFdFileName());
            int fileSize = sysAttMain.getFdSize().intValue();
            // The type is resolved from the file name first, falling back to the type stored on
            // the record when the name gives none.
            String fileContentType = FileMimeTypeUtil.getContentType(filename);
            if (StringUtils.isBlank(fileContentType)) {
                fileContentType = sysAttMain.getFdContentType();
            }
            // reset drops any buffered body and headers already set, so only the ones below are
            // sent; it requires a response that is not yet committed.
            response.reset();
            response.setContentLength(fileSize);
            response.setContentType(fileContentType);
            response.setHeader("Pragma", "public");
            response.setHeader("Content-Disposition",
                    new StringBuilder("attachment;filename=\"").append(filename).append("\"").toString());
            // The bytes go straight to the servlet output stream, so null is returned because the
            // body is already written.
            sysAttMainService.findData(sysAttMain.getFdId(), response.getOutputStream());
            return null;
        } catch (HiezBizException e) {
            logger.warn(e.getMessage());
            return RsBaseResponse.error(e.getMessage());
        } catch (HiezReqException e) {
            logger.warn(e.getDetailErrorMessage(), e);
            return RsBaseResponse.error(e.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return RsBaseResponse.error();
        }
    }

    // The User-Agent is upper-cased, and a missing one becomes an empty string, so the checks
    // below ignore case and never see null.
    private String encodeFileName(HttpServletRequest request, String oldFileName) throws UnsupportedEncodingException {
        String userAgent = StringUtils.defaultString(request.getHeader("User-Agent")).toUpperCase();
        if ((userAgent.indexOf("MSIE") > -1) || (userAgent.indexOf("TRIDENT") > -1)
                || (userAgent.indexOf("EDGE") > -1) || (11 == MobileUtil.getClientType(request))) {
            // URLEncoder turns a space into "+", which is swapped for "%20": "my file.pdf" becomes
            // "my+file.pdf" and then "my%20file.pdf".
            oldFileName = URLEncoder.encode(oldFileName, "UTF-8");
            oldFileName = oldFileName.replace("+", "%20");
        }
        else {
            // Otherwise the UTF-8 bytes are re-read as ISO-8859-1, one char per byte, so a header
            // written in ISO-8859-1 carries the original UTF-8 bytes unchanged.
            oldFileName = new String(oldFileName.getBytes("UTF-8"), "ISO8859-1");
        }
        return oldFileName;
    }

    public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
        this.sysAttMainService = sysAttMainService;
    }
}
