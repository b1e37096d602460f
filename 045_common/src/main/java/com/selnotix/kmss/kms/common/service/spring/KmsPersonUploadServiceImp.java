/*
 * Handles a multipart upload of a person spreadsheet and returns a JSON result. add reads an
 * encrypted upload key from the userkey header or parameter, checks its timestamp against a time
 * window, collects the request's files and passes the first one to uploadFile. uploadFile rejects
 * blocked extensions and stores the file through the attachment upload service. add then writes
 * the first file, when its name contains .xls or .xlsx, as person.xls or person.xlsx into a new
 * directory under the configured resource path, finds that file again and builds a path relative
 * to the resource path. printResult turns the status map and that path into the returned JSON
 * string.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.service.IKmsPersonUploadService;
import com.selnotix.kmss.sys.attachment.util.SysAttCryptUtil;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.xml.sax.SAXException;

public class KmsPersonUploadServiceImp extends BaseServiceImp implements IKmsPersonUploadService{
	
	private Logger logger = LoggerFactory.getLogger(KmsPersonUploadServiceImp.class);
	
	/**
	 * In-memory threshold for the disk file item factory: 5 * 1024 * 1024 = 5,242,880 bytes, cast
	 * to int when it is applied.
	 */
	private long sizeThreshold = 5 * 1024 * 1024;
	
	/**
	 * Allowed age of the key's timestamp in milliseconds (60,000, one minute), measured against
	 * the upload service's current time rather than the local clock.
	 */
	private long expireTime = 60 * 1000l;
	
	/**
	 * Extensions refused by uploadFile, split on either an ASCII or a full-width semicolon and
	 * compared with the lowercased suffix including its dot.
	 */
	private String disabledFileType = ".js;.bat;.exe;.sh;.cmd;.jsp;.jspx";

	/**
	 * Wraps add so any exception is logged and an empty string is returned instead of a JSON
	 * result.
	 */
	@Override
	public String addFile(HttpServletRequest request) throws ServletException,
			IOException, ParserConfigurationException, SAXException,
			XPathExpressionException {
		String rtn = "";
		try {
			rtn = add(request);
		} catch (Exception e) {
			logger.error("upload_附件上传过程出错，错误信息为：" + e);
			logger.debug("upload_附件上传过程出错，错误信息为：" + e);
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * The key check and the upload run first. When the request is not multipart, only the status
	 * map is returned after them; otherwise the spreadsheet copy and path lookup follow whatever
	 * the upload status was.
	 */
	private String add(HttpServletRequest request) throws Exception {
		Map<String, String> rtnMap = new HashMap<String, String>();
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		// Only records the error here; execution continues, and the non-multipart return happens
		// after the try block.
		if (!isMultipart) {
			rtnMap.put("status", "-1");
			rtnMap.put("msg",
					ResourceUtil.getString(
							"attachment.upload.information.empty", "kms-common"));
			logger.debug("upload_"
					+ ResourceUtil.getString(
							"attachment.upload.information.empty", "kms-common"));
		}
		DiskFileItemFactory factory = new DiskFileItemFactory();

		factory.setSizeThreshold((int) sizeThreshold);
		ServletFileUpload upload = new ServletFileUpload(factory);

		String sysAttMaxSize = ResourceUtil
				.getKmssConfigString("sys.att.smallMaxSize");
		sysAttMaxSize = StringUtil.isNull(sysAttMaxSize) ? "100"
				: sysAttMaxSize;
		// The configured size is in megabytes and defaults to 100, giving 100 * 1024 * 1024 =
		// 104,857,600 bytes per file.
		long smallAttLimit = Integer.parseInt(sysAttMaxSize) * 1024 * 1024;
		upload.setFileSizeMax(smallAttLimit);
		upload.setHeaderEncoding("UTF-8");

		List<MultipartFile> fileItems = new ArrayList<MultipartFile>();
		try {

			boolean isCheckedTimeOut = true;
			ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
					.getBean("sysAttUploadService");
			long curTimestamp = sysAttUploadService.getCurTimestamp().getTime();
			// 解密，文件验证
			String fileInfo = request.getHeader("userkey");
			// The header takes precedence; the request parameter is read only when the header is
			// null or empty.
			if (StringUtil.isNull(fileInfo)) {
				fileInfo = request.getParameter("userkey");
			}
			Map fields = new HashMap();
			if (StringUtil.isNotNull(fileInfo)) {
				// After decryption the key is read as a parameter string holding md5, filesize and
				// time. If time does not parse as a long, Long.valueOf throws and the catch below
				// turns this into a status -1 response.
				fileInfo = SysAttCryptUtil.decrypt(fileInfo);
				String fileMd5 = StringUtil.getParameter(fileInfo, "md5");
				String fileSize = StringUtil.getParameter(fileInfo, "filesize");
				String timestamp = StringUtil.getParameter(fileInfo, "time");
				// Example: with curTimestamp 1,000,000 and expireTime 60,000, a key time below
				// 940,000 is rejected, while 940,000 itself passes.
				if (Long.valueOf(timestamp) < curTimestamp - expireTime) {
					rtnMap.put("status", "-1");
					rtnMap.put("msg", "附件上传超过有效期。");
					logger.debug("uploadFile_附件上传超过有效期." + "当前时间是："
							+ curTimestamp + ",超时时间是：" + timestamp);
				} else {
					fields.put("userkey", fileInfo);
					fields.put("fileMd5", fileMd5);
					fields.put("fileSize", fileSize);

					isCheckedTimeOut = false;
					// The cast requires a request already wrapped by Spring's multipart resolver;
					// a plain request throws ClassCastException, which is caught below.
					MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
					Iterator<String> iter = multipartHttpServletRequest
							.getFileNames();

					while (iter.hasNext()) {
						MultipartFile multipartFile = multipartHttpServletRequest
								.getFile(iter.next());
						if (multipartFile != null) {
							fileItems.add(multipartFile);
							// Only the first non-null file becomes data and Filename for
							// uploadFile, but every file is kept in fileItems.
							if (!fields.containsKey("data")) {
								fields.put("data", multipartFile);
								fields.put("Filename", multipartFile.getOriginalFilename());
							}
						}
					}
					uploadFile(fields, rtnMap, curTimestamp, isCheckedTimeOut);
				}

			} else {
				rtnMap.put("status", "-1");
				rtnMap.put("msg", "附件上传密钥为空！");
				logger.debug("uploadFile_附件上传密钥为空！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			rtnMap.put("status", "-1");
			rtnMap.put("msg", "附件上传过程出错，错误信息为：" + e);
			logger.error("upload_附件上传过程出错，错误信息为：" + e);
		}
		if (!isMultipart) {
			return printResult(rtnMap, "", "");
		}
		
		
		if(logger.isDebugEnabled()){
			logger.debug("开始拼接附件地址");
		}
		StringBuffer pathBuffer = new StringBuffer();
		//获取resourcePath
		String resourcePath = ResourceUtil
		          .getKmssConfigString("kmss.resource.path");
		// Dropping a trailing slash leaves exactly one separator before ui-ext when the parts are
		// joined.
		if(resourcePath.endsWith("/"))
		{
			resourcePath = resourcePath.substring(0,resourcePath.length()-1);
		}
		pathBuffer.append(resourcePath);
		
		pathBuffer.append("/").append("ui-ext").append("/")
		          .append("person");
		//获取日期生成相关文件路径
		Date date = new Date();  
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMDD");
		String datePath = format.format(date);
		// The directory is resource/ui-ext/person/, then the first four and the next two
		// characters of the formatted date, then a generated ID, so each upload gets its own
		// folder.
		pathBuffer.append("/").append(datePath.substring(0, 4))
          .append("/").append(datePath.substring(4, 6))
          .append("/").append(IDGenerator.generateID()).append("/");
		
		String scormFilePath = pathBuffer.toString();
		if (StringUtil.isNotNull(scormFilePath)) {
			scormFilePath = scormFilePath.replace("\\", "/");
		}
		// scormFilePath keeps forward slashes for the returned path, while sysFilePath uses the
		// platform separator for file system access.
		String sysFilePath = scormFilePath.replace("/",File.separator);
		if(logger.isDebugEnabled()){
			logger.debug("结束拼接附件地址,附件地址为"+sysFilePath);
		}
		//生成附件地址
		if(logger.isDebugEnabled()){
			logger.debug("生成new file");
		}
		File file = new File(sysFilePath);
		if(!file.exists()){
			if(logger.isDebugEnabled()){
				logger.debug("生成新文件夹");
			}
			file.mkdirs();
		}
		//开始流操作
		InputStream input = null;
		if(logger.isDebugEnabled()){
			logger.debug("准备流操作");
		}
		String fileName1 = "";
		Iterator iterator1 = fileItems.iterator();
		// 只处理第一个上传文件
		if (iterator1.hasNext()) {
			MultipartFile fileItem = (MultipartFile) iterator1.next();
			
			String fileName = fileItem.getOriginalFilename();
			input = fileItem.getInputStream();
			// Because .xlsx contains .xls, the outer test matches both; the inner test picks the
			// stored name. A name containing .xlsx is saved as person.xlsx, one with only .xls is
			// saved as person.xls, and any other file is not written.
			if(fileName.lastIndexOf(".xls")>-1||fileName.lastIndexOf(".xlsx")>-1){
				//这里保存excel时候看后缀该为啥来保存
				if(fileName.lastIndexOf(".xlsx")>-1){
					uploadScormFile(input,sysFilePath,"person.xlsx");
				}else{
					uploadScormFile(input,sysFilePath,"person.xls");
				}
			}
			// uploadScormFile also closes the stream after copying; closeQuietly tolerates the
			// repeated close.
			IOUtils.closeQuietly(input);
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("结束流操作");
		}
		if(logger.isDebugEnabled()){
			logger.debug("开始拼接excelPath");
		}
		String excelPath = "";
		File file1 = new File(sysFilePath);
		File[] tempList = file1.listFiles();
		if(logger.isDebugEnabled()){
			logger.debug("file1地址为"+file1.getPath());
		}
		for (int i = 0; i < tempList.length; i++) {
			if(tempList[i].getName().equals(fileName1)){
				scormFilePath = scormFilePath + fileName1 + "/";
				break;			
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("scormFilePath为"+scormFilePath);
		}
		File newFile = new File(scormFilePath);
		if(logger.isDebugEnabled()){
			logger.debug("newFile地址为"+newFile.getPath());
		}
		File[] newList = newFile.listFiles();
		if(logger.isDebugEnabled()){
			logger.debug("组建newList");
		}
		// Each spreadsheet found in the upload directory sets excelPath, so the last match in
		// listing order wins.
		for (int i = 0; i < newList.length; i++) {
			if(logger.isDebugEnabled()){
				logger.debug("进入newList循环");
			}
			if(newList[i].getName().contains(".xls")||newList[i].getName().contains(".xlsx")){
				if(logger.isDebugEnabled()){
					logger.debug("excelPath要开始拼接了");
				}
				excelPath = scormFilePath + newList[i].getName();
				if(logger.isDebugEnabled()){
					logger.debug("excelPath拼接第一次");
				}
				if(newList[i].getName().contains(".xlsx")){
					excelPath = scormFilePath + "person.xlsx";
					if(logger.isDebugEnabled()){
						logger.debug("excelPath拼接为"+excelPath);
					}
				}else{
					excelPath = scormFilePath + "person.xls";
					if(logger.isDebugEnabled()){
						logger.debug("excelPath拼接为"+excelPath);
					}
				}
				if(logger.isDebugEnabled()){
					logger.debug("原resourcePath为"+resourcePath);
				}
				resourcePath = resourcePath.replace("\\", "/");
				if(logger.isDebugEnabled()){
					logger.debug("resourcePath要替换为"+resourcePath);
				}
				// Removing the resource path prefix turns, for example,
				// /data/res/ui-ext/person/…/person.xlsx into /ui-ext/person/…/person.xlsx.
				// Pattern.quote makes dots or other regex characters in the prefix literal.
				excelPath = excelPath.replaceFirst(Pattern.quote(resourcePath),"");
				if(logger.isDebugEnabled()){
					logger.debug("excelPath更改为"+excelPath);
				}
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("结束拼接excelPath,excelPath为"+excelPath);
		}
		String outPrint = printResult(rtnMap, excelPath,fileName1);

		return outPrint;
	}
	
	/**
	 * Copies the stream in 1 KB chunks to filePath + fileName, so filePath must end with a
	 * separator. A null input still creates an empty file. An IOException is rethrown as a
	 * RuntimeException, and the output stream is closed in every case.
	 */
	private void uploadScormFile(InputStream input, String filePath,
			String fileName) throws Exception {
		if(logger.isDebugEnabled()){
			logger.debug("开始流操作uploadScormFile");
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filePath+fileName);
			byte[] bytes = new byte[1024];
			int c = 0;
			if (input != null) {
				while ((c = input.read(bytes)) != -1) {
					os.write(bytes, 0, c);
				}
				input.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			IOUtils.closeQuietly(os);
		}
		if(logger.isDebugEnabled()){
			logger.debug("结束流操作uploadScormFile");
		}
	}	
	
	
	/**
	 * Each status map value is XML-escaped before it goes into the JSON object. excelPath and
	 * fileName are added only when not null or empty, so a response without them carries just the
	 * status map entries.
	 */
	private String printResult(Map<String, String> rtnMap, String excelPath, String fileName1) throws Exception {
		logger.debug("正在进行printResult操作");
		JSONObject reJSON = new JSONObject();
		if (rtnMap != null && !rtnMap.isEmpty()) {
			for (Object key : rtnMap.keySet()) {
				reJSON.element((String) key, StringUtil.XMLEscape(rtnMap.get(
						key).toString()));
			}

		}
		if(StringUtil.isNotNull(excelPath)){
			reJSON.element("excelPath", excelPath);
		}
		if(StringUtil.isNotNull(fileName1)){
			reJSON.element("fileName", fileName1);
		}
		if(logger.isDebugEnabled()){
			logger.debug("返回值字符串为"+reJSON.toString());
		}
		if(logger.isDebugEnabled()){
			logger.debug("结束printResult操作");
		}
		return reJSON.toString();
	}
	
	/**
	 * Checks the extension of Filename against disabledFileType and returns with status -1 on a
	 * match before anything is stored. Otherwise it stores data through the attachment upload
	 * service and sets status 1 with the returned file key.
	 */
	private void uploadFile(Map fields, Map<String, String> rtnMap,
			long curTimestamp, boolean isCheckedTimeOut) throws Exception {
		if(logger.isDebugEnabled()){
			logger.debug("正在进行uploadFile操作");
		}
		
		String fileMd5 = (String) fields.get("fileMd5");
		String fileSize = (String) fields.get("fileSize");
		String _fileName = (String) fields.get("Filename");
		if (StringUtil.isNotNull(_fileName)) {
			String _fileType = null;
			// The type is the suffix from the last dot, so a.tar.SH gives .sh after lowercasing,
			// which matches the list. A name without a dot skips the check.
			if (_fileName.indexOf(".") > -1) {
				_fileType = _fileName.substring(_fileName.lastIndexOf("."));
			}
			if (StringUtil.isNotNull(_fileType)) {
				_fileType = _fileType.toLowerCase();
				String[] files = disabledFileType.split("[;；]");
				Boolean isPass = true;
				for (String f : files) {
					if (_fileType.equals(f)) {
						isPass = false;
						break;
					}
				}
				if (!isPass) {
					rtnMap.put("status", "-1");
					rtnMap.put("msg", "基于安全考虑，不允许上传该附件！");
					return;
				}
			}

		}

		MultipartFile data = (MultipartFile) fields.get("data");
		// The casts assume a Commons-based Spring multipart file backed by a disk item, whose
		// store location path and name are passed to the service.
		CommonsMultipartFile cf = (CommonsMultipartFile) data;
		DiskFileItem diskFileItem = (DiskFileItem) cf.getFileItem();
		// 获取调用服务需要的参数
		Long fileSizeArgu = 0L;
		// A missing filesize in the key gives a size of 0.
		if (StringUtil.isNotNull(fileSize)) {
			fileSizeArgu = Long.valueOf(fileSize);
		}

		// 调用上传服务

		ISysAttUploadService sysAttUploadService = (ISysAttUploadService) SpringBeanUtil
				.getBean("sysAttUploadService");
		String fdKey = sysAttUploadService.addFile(fileMd5,
				fileSizeArgu.longValue(), data.getInputStream(), false,
				diskFileItem.getStoreLocation().getPath(), diskFileItem
						.getName());

		rtnMap.put("status", "1");
		rtnMap.put("filekey", fdKey);
		if(logger.isDebugEnabled()){
			logger.debug("rtnMap的status为"+rtnMap.get("status"));
			logger.debug("rtnMap的filekey为"+rtnMap.get("filekey"));
		}
		// Records the stored key and name for operation logging only when find actions are allowed
		// to be logged; success is flagged either way.
		if (UserOperHelper.allowLogOper("Action_Find", "")) {
			UserOperContentHelper
					.putFind(fdKey, diskFileItem.getName(), null);
		}
		UserOperHelper.setOperSuccess(true);
		if(logger.isDebugEnabled()){
			logger.debug("结束uploadFile操作");
		}
	}

}
