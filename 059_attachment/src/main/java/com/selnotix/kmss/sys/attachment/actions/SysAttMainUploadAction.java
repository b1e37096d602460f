/*
 * Two Spring MVC endpoints write new content into an existing attachment record.
 * uploadByWpsCallback takes the raw body of a PUT, and uploadFile takes the part named 'file' from
 * a multipart POST. Both load the record by fdId through the injected service, set the stream as
 * its content, call update and close the stream in a finally block. Each writes its own small JSON
 * reply instead of returning a view. The PUT reply uses a 'result' key and the POST reply a
 * 'resultCode' key: 0 for success, -1 for missing parameters or a failed save.
 */
package com.selnotix.kmss.sys.attachment.actions;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * WPS 上传附件
 */
@Controller
@RequestMapping("/sys/attachment")
public class SysAttMainUploadAction {

	private static final Logger logger = LoggerFactory.getLogger(SysAttMainUploadAction.class);

	/**
	 * This is set through the setter below, and both handlers need it in place before they serve a
	 * request.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;
    
	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	/**
	 * useId is only logged and checked for presence. The new file bytes must arrive as the request
	 * body itself, since that stream becomes the attachment content.
	 */
	@RequestMapping(value = "/uploadByWpsCallback", produces = { "application/json;charset=UTF-8"}, method = {RequestMethod.PUT})
	public void uploadByWpsCallback(@RequestParam String fdId,@RequestParam String useId,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		logger.info("fdId:"+fdId+"\n  useId:"+useId);
		if(StringUtil.isNotNull(fdId) && StringUtil.isNotNull(useId)){
			InputStream in = null;
			try {
				in = request.getInputStream();
				SysAttMain sysAttMain = (SysAttMain) sysAttMainService.findByPrimaryKey(fdId);
				// 用请求体替换附件内容
				sysAttMain.setInputStream(in);
				// The stream is closed only in the finally block, after update has returned, so
				// update can still read from it.
				sysAttMainService.update(sysAttMain);
				json.put("data", "");
				json.put("result", 0);
			} catch (Exception e) {
				// Any failure while loading or updating the record becomes result -1 with a
				// save-failed message, not an HTTP error status.
				e.printStackTrace();
				json.put("result", -1);
				json.put("message", "保存失败");
			} finally {
				IOUtils.closeQuietly(in);
			}
		}else{
			json.put("result", -1);
			json.put("message", "参数错误");
		}
		// The reply is written straight to the response and the writer is closed, so nothing more
		// can be appended afterwards.
		response.setContentType("application/json");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		
	}

	/**
	 * This does the same as the PUT handler, but the content comes from the 'file' part of a
	 * multipart POST and the reply uses resultCode instead of result.
	 */
	@RequestMapping(value = "/uploadFile", produces = { "application/json;charset=UTF-8"}, method = {RequestMethod.POST})
	public void uploadFile(@RequestParam String fdId,@RequestParam String userId,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject json = new JSONObject();
		if(logger.isDebugEnabled()){
			logger.debug("上传文件信息：fdId:{},userId:{}", fdId, userId);
		}
		if(StringUtil.isNotNull(fdId) && StringUtil.isNotNull(userId)){
			// 从multipart请求中取出上传的文件
			MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
			MultipartFile multipartFile = multipartHttpServletRequest.getFile("file");
			InputStream in = null;
			try {
				in = multipartFile.getInputStream();
				SysAttMain sysAttMain = (SysAttMain) sysAttMainService.findByPrimaryKey(fdId);
				// 用上传的文件替换附件内容
				sysAttMain.setInputStream(in);
				sysAttMainService.update(sysAttMain);
				json.put("message", "");
				json.put("resultCode", 0);
				if(logger.isDebugEnabled()){
					logger.debug("上传文件处理成功");
				}
			} catch (Exception e) {
				json.put("resultCode", -1);
				json.put("message", "保存失败");
				logger.error("上传文件处理失败：{}", e);
			} finally {
				IOUtils.closeQuietly(in);
			}
		}else{
			json.put("resultCode", -1);
			json.put("message", "参数错误");
			if(logger.isDebugEnabled()){
				logger.debug("上传文件处理失败：参数错误");
			}
		}
		response.setContentType("application/json");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
	}
}
