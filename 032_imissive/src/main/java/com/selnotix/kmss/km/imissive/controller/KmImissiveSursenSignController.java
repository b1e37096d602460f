/*
 * Receives a signed file for a document and saves it as an attachment under key "ofdSursenSign",
 * then records the signer's status. It requires a person id and a multipart body, and takes the
 * first part named "source"; no form field is read. An existing attachment by the same signer gets
 * new content and the call ends. Otherwise the first attachment with the key for the model is
 * overwritten, or a new one is added, and a sign record with status "02" and type "ofdSs" is
 * created if the document and signer have none. Any exception becomes a 500 response.
 */
package com.selnotix.kmss.km.imissive.controller;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.KmssFormFile;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.DefaultMultipartHttpServletRequest;

@Controller
@RequestMapping(value = { "/api/controller/ofdSursenSign" })
@RestApi(docUrl="/km/imissive/restservice/kmImissiveRestServiceHelp_sursen.jsp",name="KmImissiveSursenSignController",resourceKey = "km-imissive:kmImissive.kmImissiveSursenSignController")
public class KmImissiveSursenSignController {

	private static Log logger = LogFactory.getLog(KmImissiveSursenSignController.class);

	private String disabledFileType = ".js;.bat;.exe;.sh";
	// 1073741824 (int) times 4L widens to long: a 4294967296-byte (4 GiB) per-file limit.
	private static final long MAX_FILE_SIZE = 1024 * 1024 * 1024 * 4L;
	// Parts above 1048576 bytes are buffered to temporary files.
	private static final int BUFFER_SIZE = 1024 * 1024;
	public static final String FDKEY = "ofdSursenSign";
	private String fileLimitType = "1";
	private IKmImissiveOutSignService kmImissiveOutSignService;

	// Resolves the Spring bean on the first call and caches it in the field.
	public IKmImissiveOutSignService getKmImissiveOutSignService() {
		if (kmImissiveOutSignService == null) {
			kmImissiveOutSignService = (IKmImissiveOutSignService) SpringBeanUtil.getBean("kmImissiveOutSignService");
		}
		return kmImissiveOutSignService;
	}

	protected ISysAttMainCoreInnerService sysAttMainService;

	protected ISysAttMainCoreInnerService getSysAttMainService(HttpServletRequest request) {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	@RequestMapping(value = { "/saveFile" }, method = { RequestMethod.POST })
	public void uploadTestFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String fdModelId = request.getParameter("fdModelId");
			String modelName = request.getParameter("modelName");
			String persionId = request.getParameter("persionId");
			// No person id means an empty response with nothing saved.
			if (StringUtil.isNull(persionId)) {
				return;
			}
			boolean isMultipart = ServletFileUpload.isMultipartContent(request);
			if (!isMultipart)
				return;

			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(BUFFER_SIZE);

			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setFileSizeMax(MAX_FILE_SIZE);

			String charset = request.getCharacterEncoding();
			if (charset == null) {
				charset = "UTF-8";
			}
			upload.setHeaderEncoding(charset);

			// The result is unused; the file is read below from the Spring multipart wrapper, so
			// the request must already be a `DefaultMultipartHttpServletRequest`.
			upload.parseRequest(request);
			MultiValueMap<String, MultipartFile> multipartFiles = ((DefaultMultipartHttpServletRequest) request).getMultiFileMap();
			List<MultipartFile> sourceList = multipartFiles.get("source");
			// Only the first "source" part counts, and it must be a `KmssFormFile`.
			FileItem fileItem = (sourceList == null || sourceList.isEmpty()) ? null : ((KmssFormFile) sourceList.get(0)).getFileItem();
			if (fileItem == null) {
				logger.info("没有任何文件上传!");
				return;
			}
			HQLInfo hqlInfoAtt = new HQLInfo();
			// Scoping by creator id keeps one attachment per signer for each document.
			hqlInfoAtt.setWhereBlock("sysAttMain.fdKey=:fdKey and sysAttMain.fdModelId =:fdModelId and sysAttMain.fdModelName =:fdModelName and sysAttMain.fdCreatorId =:fdCreatorId");
			hqlInfoAtt.setParameter("fdKey", FDKEY);
			hqlInfoAtt.setParameter("fdModelId", fdModelId);
			hqlInfoAtt.setParameter("fdModelName", modelName);
			hqlInfoAtt.setParameter("fdCreatorId", persionId);
			SysAttMain sysAttMain = (SysAttMain) getSysAttMainService(request).findFirstOne(hqlInfoAtt);
			if (sysAttMain != null){
				sysAttMain.setInputStream(fileItem.getInputStream());
				getSysAttMainService(request).update(sysAttMain);
				// Returning here means a signer's repeated upload only replaces the file and never
				// touches the sign record.
				return ;
			}
			ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
			byte[] bytes;
			// The bytes are read up front for the `addAttachment` branch.
			try (InputStream in = fileItem.getInputStream()) {
				bytes = IOUtils.toByteArray(in);
			}
			// This lookup matches any creator. The first attachment with the key is taken over by
			// this signer, and its creation time is reset.
			List<SysAttMain> ofdSsAtt = sysAttMainService.findByModelKey(modelName, fdModelId, FDKEY);
			if (ofdSsAtt.size()>0){
				sysAttMain = ofdSsAtt.get(0);
				// The update branch opens a fresh stream from the upload instead of using the
				// buffered bytes.
				sysAttMain.setInputStream(fileItem.getInputStream());
				sysAttMain.setDocCreateTime(new Date());
				sysAttMain.setFdCreatorId(persionId);
				sysAttMainService.update(sysAttMain);
			}else {
				// A new attachment is named after the client-supplied file name.
				sysAttMainService.addAttachment(fdModelId, modelName, KmImissiveSursenSignController.FDKEY, bytes, fileItem.getName(), "attachment");
			}
			logger.info("成功写入签署后文件...");
			ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock(" sysOrgElement.fdId = :fdId");
			hql.setParameter("fdId", persionId);
			// An unknown person id leaves the creator of the new sign record null.
			SysOrgElement sysOrgElement = (SysOrgElement) sysOrgElementService.findFirstOne(hql);

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId =:docCreatorId");
			hqlInfo.setParameter("fdMainId", fdModelId);
			hqlInfo.setParameter("docCreatorId", persionId);
			KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) getKmImissiveOutSignService().findFirstOne(hqlInfo);
			// A sign record is created only when none exists for this document and signer.
			if (kmImissiveOutSign == null) {
				KmImissiveOutSign outsign = new KmImissiveOutSign();
				outsign.setFdMainId(fdModelId);
				outsign.setFdStatus("02");
				outsign.setFdType("ofdSs");
				outsign.setDocCreateTime(new Date());
				outsign.setDocCreator(sysOrgElement);
				getKmImissiveOutSignService().add(outsign);
				logger.info("新增签署状态完成...");
				return;
			} else {
				logger.info("存在签署信息...");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("文件上传发生异常");
			// Reports any failure in the flow as HTTP 500 carrying the exception message.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
}
