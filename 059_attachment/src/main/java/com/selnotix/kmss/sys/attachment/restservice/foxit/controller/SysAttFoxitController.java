/*
 * Serves an external document viewer with REST endpoints. It streams an attachment's bytes after a
 * token check, answers toolbar-permission and watermark queries, and accepts format-conversion
 * callbacks. A download resolves the attachment record, then either streams a stored PDF or OFD
 * file directly or looks for a converted copy in a folder named after the stored path plus
 * "_convert". Services are fetched lazily from the Spring context by bean name and cached in
 * fields. Each conversion callback becomes an observer parameter and is passed to a static
 * observable, whose observer is registered in the static block when the class loads.
 */
package com.selnotix.kmss.sys.attachment.restservice.foxit.controller;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.sys.attachment.integrate.foxit.ISysAttachmentFoxitProvider;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao.CommonCallbackParam;
import com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao.FileInfoMinioBase;
import com.selnotix.kmss.sys.attachment.restservice.foxit.controller.dao.Results;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.convert.observer.ConvertObservable;
import com.selnotix.kmss.sys.filestore.convert.observer.ConvertObserver;
import com.selnotix.kmss.sys.filestore.convert.service.CallbackHandle;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.scheduler.third.foxit.dto.FoxitObserverParameter;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/sys-attachment/foxit")
@RestApi(name="SysAttFoxitController", docUrl="/sys/attachment/restservice/sysAttFoxitRestServiceHelp.jsp", resourceKey="sys-attachment:attachment.foxit.controller.title")
public class SysAttFoxitController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(SysAttFoxitController.class);

	/**
	 * @ 附件Foxit的Java版的API
	 */
	private ISysAttachmentFoxitProvider getSysAttachmentFoxitProvider() {
		// Looked up by bean name on the first call and kept in the field, so later calls skip the
		// context lookup; the other getters here follow the same pattern.
		if (sysAttachmentFoxitProvider == null) {
			sysAttachmentFoxitProvider = (ISysAttachmentFoxitProvider) SpringBeanUtil.getBean("foxitProvider");
		}
		return sysAttachmentFoxitProvider;
	}

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	private ISysFileConvertQueueService getConvertQueueService() {
		if (convertQueueService == null) {
			convertQueueService = (ISysFileConvertQueueService) SpringBeanUtil.getBean("sysFileConvertQueueService");
		}
		return convertQueueService;
	}

	private static CallbackHandle getCallbackHandle() {
		// Static because it is called while the static observer field is being initialised, before
		// any controller instance exists.
		if (callbackHandle == null) {
			callbackHandle = (CallbackHandle) SpringBeanUtil.getBean("foxitCallbackHandleImpl");
		}
		return callbackHandle;
	}

	private ISysAttachmentFoxitProvider sysAttachmentFoxitProvider = null;

	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysFileConvertQueueService convertQueueService;
	/**
	 * @ 福昕阅读文档类型
	 */
	private static final String FOXIT_DOC_CONTENT_TYPE_PDF = "application/pdf";
	private static final String FOXIT_DOC_CONTENT_TYPE_OFD = "application/ofd";

	/**
	 * @ 转换的目标文件类型
	 */
	private static final String FOXIT_CONVERT_DOC_OFD = "toOFD-Foxit_ofd";
	private static final String FOXIT_CONVERT_DOC_PDF = "toPDF-Foxit_pdf";
	/**
	 * outputConvertFile builds the converted-file folder by appending this to the stored path. It
	 * then matches listed names that end in "_pdf" or "_ofd" and contain "toPDF" or "toOFD".
	 */
	private static final String FOXIT_CONVERT_FILE_PATH = "_convert";
	private static final String FOXIT_CONVERT_FILE_PDF = "_pdf";
	private static final String FOXIT_CONVERT_FILE_OFD = "_ofd";
	private static final String FOXIT_CONVERT_TO_PDF = "toPDF";
	private static final String FOXIT_CONVERT_TO_OFD = "toOFD";
	/**
	 * @ 福昕文档通用的后缀名
	 */
	private static final String FOXIT_DOC_SUFFIX_OFD = ".ofd";
	private static final String FOXIT_DOC_SUFFIX_PDF = ".pdf";
	/**
	 * @ 权限信息0:关闭 1:开启
	 */
	private static final String PERMISSION_OFF = "0";
	private static final String PERMISSION_ON = "1";
	/**
	 * Used only as the argument to setPermission in getPermissionData.
	 */
	private static final String PERMISSION_TWO = "2";

	/**
	 * Shared by all requests; convertCallback hands each parsed callback to it.
	 */
	private static ConvertObservable convertObservable = new ConvertObservable();
	private static ConvertObserver convertObserver = new ConvertObserver(SysAttFoxitController.getCallbackHandle());
	private static CallbackHandle callbackHandle = null;

	static {
		// Registers the observer once at class load so that conversion callbacks reach the
		// callback handle.
		convertObservable.addObserver(convertObserver);
	}

	/**
	 * 提供文档数据流给Foxit的服务器
	 */
	@RequestMapping(value = "/document", method = { RequestMethod.GET })
	@ResponseBody
	public void download(HttpServletRequest request, HttpServletResponse response,@RequestParam String fileId,@RequestParam String sysToken) throws Exception {
		String requestToken = sysToken;
		// A failed check returns with nothing written, so the caller gets an empty response rather
		// than an error status.
		if (!getSysAttachmentFoxitProvider().checkToken(requestToken)) {
			logger.error("福昕阅读请求系统下载文件，校验token失败:{}", requestToken);
			return;
		}
		try {
			String fdId = fileId;
			// 获取EKP文件数据
			if (StringUtil.isNull(fdId)) {
				logger.error("请求下载文件fdId为空");
				return;
			}
			// Several ids may be joined with ';'. For example, "a;b" gives ["a","b"], but only the
			// first model returned is streamed.
			String[] fdIds = fdId.split(";");
			List<SysAttMain> sysAttMains = getSysAttMainService().findModelsByIds(fdIds);
			// A null or empty result ends the request with nothing written.
			if (sysAttMains == null || sysAttMains.size() <= 0) {
				logger.error("请求下载的文件不存在，fdId:{}", fdId);
				return;
			}
			SysAttMain sysAttMain = sysAttMains.get(0);
			String contentType = sysAttMain.getFdContentType();
			String fileName = sysAttMain.getFdFileName();
			// The stored file record supplies the storage path that both branches below read from.
			SysAttFile sysAttFile = ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).getFile(sysAttMain.getFdId());
			String filePath = sysAttFile.getFdFilePath();
			if (logger.isDebugEnabled()) {
				logger.debug("福昕阅读下载EKP文件路径:{},文件名:{}", filePath, fileName);
			}
			// The name is compared in lower case, so "Report.PDF" streams directly, while
			// "report.docx" is served from its converted copy instead.
			if (!(fileName.toLowerCase().endsWith(FOXIT_DOC_SUFFIX_OFD) || fileName.toLowerCase().endsWith(FOXIT_DOC_SUFFIX_PDF))) {
				outputConvertFile(response,filePath,sysAttMain.getFdId());
				return ;
			}

			// PDF and OFD files are streamed under their stored file name and content type.
			outputFile(response, sysAttMain.getFdFileName(), contentType, filePath);
		}catch (Exception e) {
			// Errors are only logged; the response stays as far as it was written.
			logger.error("Foxit下载EKP的文件出现异常:", e);
		}
	}


	/**
	 * @ Foxit服务器调用系统权限接口
	 */
	@ResponseBody
	@RequestMapping(value = "/document/permission", method = { RequestMethod.GET })
	public Map getPermission(HttpServletRequest request,@RequestParam String userId,@RequestParam String fileId,@RequestParam String canPrint) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Foxit调用权限接口,userId:{},fileId:{},canPrint:{}", userId, fileId, canPrint);
		}
		Map<String, Object> resultMap = new HashMap<String , Object>();

		// A missing file id is only logged. The same permission data is still returned, because
		// getPermissionData depends on canPrint alone.
		if (StringUtil.isNull(fileId)) {
			logger.error("Foxit调用权限接口，文件ID为空!导致无法获取部分控件权限.");
		}

		// ret "0" and message "success" form the fixed reply envelope, with the payload placed
		// under data.
		resultMap.put("ret", "0");
		resultMap.put("message", "success");

		Map<String, Object> data = getPermissionData(canPrint);
		resultMap.put("data", data);
		if (logger.isDebugEnabled()) {
			logger.debug("Foxit获取权限参数:{}", JSONObject.toJSONString(resultMap));
		}
		return resultMap;
	}


	/**
	 * @ 设置显性水印
	 */
	@ResponseBody
	@RequestMapping(value = "/document/getExplicitWatermarkInfos", method = { RequestMethod.GET })
	public Map getExplicitWatermarkInfos(HttpServletRequest request,@RequestParam String userId,@RequestParam String fileId) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// 正常固定格式
		resultMap.put("ret", "0");
		resultMap.put("message", "success");

		FoxitWaterInfo foxitWaterInfo = new FoxitWaterInfo();
		// getBaseInfo returns the object the chained calls use, so it replaces the fresh instance.
		// The text watermark is built from the request and userId, then the picture watermark is
		// added, and getData yields the final map.
		foxitWaterInfo = foxitWaterInfo.getBaseInfo();
		Map<String, Object> data = foxitWaterInfo.getWordWater(request,userId).getPicWater(request).getData();
		resultMap.put("data", data);
		if (logger.isDebugEnabled()) {
			logger.debug("Foxit获取水印信息:{}", JSONObject.toJSONString(resultMap));
		}
		return resultMap;
	}

	/**
	 * @ 接收Foxit格式转换结果的回调
	 */
	@ResponseBody
	@RequestMapping(value = "/convert/callback", method = { RequestMethod.POST })
	public Results convertCallback(@RequestBody CommonCallbackParam req,HttpServletRequest request) {
		if (logger.isDebugEnabled()) {
			logger.debug("福昕转换回调信息是:{}", JSONObject.toJSONString(req));
		}
		// One parameter object is reused across the loop, so it carries the id and download path
		// of the last listed file together with the callback's code.
		List<FileInfoMinioBase> files = req.getFiles();
		FoxitObserverParameter foxitObserverParameter = new FoxitObserverParameter();
		for(FileInfoMinioBase file:files) {

			foxitObserverParameter.setFileId(file.getFileId());
			foxitObserverParameter.setDownloadUrl(file.getDownloadPath());
		}
		foxitObserverParameter.setRetCode(req.getCode());
		// Notifies the observer registered in the static block; the request itself is echoed back
		// in the ok result.
		convertObservable.handleConvertCallback(foxitObserverParameter);
		return Results.ok(req);
	}

	public Boolean outputConvertFile(HttpServletResponse response,String filePath,String fileId) throws Exception{
		// Converted copies live in a folder named after the stored path plus "_convert"; for
		// example, "a/b" becomes "a/b_convert".
		String fPath = filePath + this.FOXIT_CONVERT_FILE_PATH;

		if(logger.isDebugEnabled()) {
			logger.debug("Foxit下载文件根路径:{}",fPath);
		}

		String ofdPath = fPath + File.separator + this.FOXIT_CONVERT_DOC_OFD;
		SysAttFile sysAttFile = ((ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService")).getFile(fileId);
		// No record for the id is treated as a conversion still in progress, and nothing is
		// written to the response.
		if(sysAttFile == null){
			logger.warn("文件正在转换中！！！");
			return false;
		}

		String absolutePath =  this.getAttUploadService().getAbsouluteFilePath(sysAttFile.getFdId());

		// A "_bak" copy next to the absolute path selects the fixed OFD output name. It is checked
		// in the attachment's own storage location, under its catalog path if one is set.
		String bakf = absolutePath + "_bak";
		SysAttFile file = getAttUploadService().getFileById(sysAttFile.getFdId());
		String pathPrefix = file.getFdCata()==null?null:file.getFdCata().getFdPath();
		Boolean exist = SysFileLocationUtil.getProxyService(file.getFdAttLocation()).doesFileExist(bakf,pathPrefix);
		if(exist){
			this.outputFile(response, this.FOXIT_CONVERT_DOC_OFD, this.FOXIT_DOC_CONTENT_TYPE_OFD, ofdPath);
			return true;
		}

		String pdfPath = fPath + File.separator + this.FOXIT_CONVERT_DOC_PDF;
		if(exist) {
			this.outputFile(response, this.FOXIT_CONVERT_DOC_PDF, this.FOXIT_DOC_CONTENT_TYPE_PDF, pdfPath);
			return true;
		}
		String fName = "";
		String cType = "";
		boolean flag = false;
		// Otherwise the folder listing is scanned and the first name ending in "_pdf" or "_ofd"
		// wins; only the part after the last '/' is kept.
		List<String> fileNames = SysFileLocationUtil.getProxyService().listFileNames(fPath);
		for(String fileName:fileNames) {
			if (fileName.endsWith(this.FOXIT_CONVERT_FILE_PDF)) {
				int last = fileName.lastIndexOf("/");
				fName = fileName.substring(last + 1,fileName.length());
				cType = this.FOXIT_DOC_CONTENT_TYPE_PDF;
				flag = true;
				break;
			}else if (fileName.endsWith(this.FOXIT_CONVERT_FILE_OFD)) {
				int last = fileName.lastIndexOf("/");
				fName = fileName.substring(last + 1,fileName.length());
				cType = this.FOXIT_DOC_CONTENT_TYPE_OFD;
				flag = true;
				break;
			}
		}
		// 根据转换文件名添加后缀名
		String name = "";
		// The extension is appended only if the name holds "toPDF" or "toOFD". For example,
		// "toPDF-x_pdf" becomes "toPDF-x_pdf.pdf", while a name with neither leaves the download
		// name empty.
		if(fName.contains(this.FOXIT_CONVERT_TO_PDF)) {
			name = fName + this.FOXIT_DOC_SUFFIX_PDF;
		}else if(fName.contains(this.FOXIT_CONVERT_TO_OFD)) {
			name = fName + this.FOXIT_DOC_SUFFIX_OFD;
		}

		// No matching file means the conversion has produced no output yet, so false is returned
		// and nothing is written.
		if(!flag) {
			logger.warn("文件正在转换中！！！");
			return false;
		}
		// Streams from the converted folder using the bare listed name, while the download header
		// carries the name with the extension.
		this.outputFile(response, name, cType, fPath + File.separator + fName);
		return true;
	}


	private ISysAttUploadService sysAttUploadService = null;

	private ISysAttUploadService getAttUploadService() {
		// Same lazy lookup and caching as the getters at the top.
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}


	public void outputFile(HttpServletResponse response, String filename, String contentType, String filePath) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			response.setContentType(contentType);
			// The UTF-8 bytes are re-read as ISO-8859-1 so that each byte of a non-ASCII name
			// passes into the header unchanged.
			response.setHeader("Content-Disposition", "attachment;filename=\"" + new String(filename.getBytes("utf-8"), "ISO8859-1") + "\"");
			if (logger.isDebugEnabled()) {
				logger.debug("请求下载文件，EKP文件所处位置:{}", filePath);
			}
			in = SysFileLocationUtil.getProxyService().readFile(filePath);
			// A missing stream gets a 404 after the content type and disposition headers have
			// already been set.
			if (in == null) {
				logger.error("文件流不存在，请求查检文件路径:{}", filePath);
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			out = response.getOutputStream();
			// Copies the whole stored stream into the servlet response body.
			IOUtil.write(in, out);
		}catch (Exception e) {
			// Exceptions are logged and swallowed, so callers see no exception from the copy; both
			// streams are also closed quietly in finally either way.
			if (null != out) {
				IOUtils.closeQuietly(out);
			}
			if (null != in) {
				IOUtils.closeQuietly(in);
			}
			logger.error("Foxit下载EKP的文件出现异常:", e);
		} finally {
			if (null != out) {
				IOUtils.closeQuietly(out);
			}
			if (null != in) {
				IOUtils.closeQuietly(in);
			}
		}
	}

	// 设置权限
	public Map<String,Object> getPermissionData(String canPrint){
		// Every toolbar control is off except page jump, zoom, thumbnails and search. Print takes
		// the caller's canPrint string as given, and the page range is "ALL".
		FoxitPermission foxitPermission = new FoxitPermission();
		foxitPermission = foxitPermission.setPermission(PERMISSION_TWO)
				.setHead(PERMISSION_OFF)
				.setOpenFileBtn(PERMISSION_OFF)
				.setSaveBtn(PERMISSION_OFF)
				.setPrintBtn(canPrint)
				.setGoToPageBox(PERMISSION_ON)
				.setZoomPageBox(PERMISSION_ON)
				.setPageLayoutBtn(PERMISSION_OFF)
				.setHandToolBtn(PERMISSION_OFF)
				.setTextSelectBtn(PERMISSION_OFF)
				.setHeightLightBtn(PERMISSION_OFF)
				.setUnderlineBtn(PERMISSION_OFF)
				.setPencilBtn(PERMISSION_OFF)
				.setDrawingAnnotBtn(PERMISSION_OFF)
				.setCommentsBtn(PERMISSION_OFF)
				.setElecSignatureBtn(PERMISSION_OFF)
				.setCheckElecSignatureBtn(PERMISSION_OFF)
				.setRotateSwitchBtn(PERMISSION_OFF)
				.setExportBtn(PERMISSION_OFF)
				.setOutlineBtn(PERMISSION_OFF)
				.setThumbnailBtn(PERMISSION_ON)
				.setCommentListBtn(PERMISSION_OFF)
				.setSearchBtn(PERMISSION_ON)
				.setSemanticTreeBtn(PERMISSION_OFF)
				.setAttachmentBtn(PERMISSION_OFF)
				.setPageRange("ALL");
		Map<String,Object> data = null;
		// The map from getData is what getPermission places under its data key.
		data = foxitPermission.getData();
		return data;
	}

}
