/*
 * Serves the login-page customization screens. Each request handler gets the current template
 * adapter from the request through SysLoginTemplateAdapterHelper.by and passes the work to it.
 * setNowConfig stores a draft config that design shows once and then clears. upload and
 * deleteRandomImage manage images, and saveConfig saves the config, pushes the customization
 * folder to the file store and tells other cluster nodes. download saves the config and then
 * streams a zip. Handlers with a catch block gather errors in KmssMessages and forward to
 * "failure". The others write to the response or return null.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.profile.forms.SysProfileTemplateUploadForm;
import com.selnotix.kmss.sys.profile.model.SysLoginTemplateMessage;
import com.selnotix.kmss.sys.profile.service.ISysLoginTemplateAdapter;
import com.selnotix.kmss.sys.profile.service.spring.SysLoginSingleFullScreenAdapter;
import com.selnotix.kmss.sys.profile.service.spring.SysLoginSingleRandomAdapter;
import com.selnotix.kmss.sys.profile.service.spring.SysLoginTemplateAdapterHelper;
import com.selnotix.kmss.sys.profile.util.LoginTemplateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;
import com.oreilly.servlet.ParameterNotFoundException;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysProfileCuxTemplateAction extends ExtendAction {
	private static final Log logger = LogFactory.getLog(SysProfileCuxTemplateAction.class);
                                            
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// No base service is bound here, because the handlers below work only through the template
		// adapter.
		return null;
	}
	
	/**
	 * 个性定制 初始化
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
    public ActionForward design(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
	    KmssMessages messages = new KmssMessages();
        try {
            // The key is required. A missing or empty key throws ParameterNotFoundException, which
            // the catch below turns into the "failure" forward.
            String key = request.getParameter("key");
            if(StringUtil.isNull(key)) {
            	throw new ParameterNotFoundException();
            }
            ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
            // A draft config stored by setNowConfig is handed to the page once and then cleared. A
            // later design call sees no "config" attribute unless setNowConfig runs again.
            if(StringUtil.isNotNull(adapter.getNowConfig())) {
            	// 获取当前正在使用的数据
            	request.setAttribute("config", JSONObject.fromObject(adapter.getNowConfig()));
            	adapter.setNowConfig(null);
            }
            // The key selects the template's JSP map, which the design page receives as the
            // "template" attribute.
            Map<String,String> map = LoginTemplateUtil.getLoginTemplateJspByKey(key);
            request.setAttribute("template", map);
            request.setAttribute("templateName", adapter.getTemplateName());
        } catch (Exception e) {
            messages.addError(e);
        }
        // Any error caught above, including the missing-key case, is saved as return-page messages
        // before the "failure" forward.
        if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("design", mapping, form, request, response);
		}
    }
    
    /**
     * 获取配置
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getOriginalConfig(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
		// The adapter's original config goes out as plain text. Nothing is caught here, so any
		// exception reaches the framework.
		String originalConfig = SysLoginTemplateAdapterHelper.by(request).getOriginalConfig();
		response.setContentType("application/text");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(originalConfig);
        return null;
    }

    /**
     * 设置配置
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward setNowConfig(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
	    String configStr = request.getParameter("config");
	    // A missing or empty config is ignored. Returning null means nothing is written back
	    // either way.
	    if(StringUtil.isNotNull(configStr))
	    	SysLoginTemplateAdapterHelper.by(request).setNowConfig(configStr);
        return null;
    }
    
    /**
     * 返回随机图片列表
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getRandomImages(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
        // Only the random and full-screen adapters expose random images, as a JSON array of names.
        // For any other adapter the response body stays empty.
        if(adapter instanceof SysLoginSingleRandomAdapter){
            SysLoginSingleRandomAdapter sysAdapter = (SysLoginSingleRandomAdapter) adapter;
            JSONArray names = new JSONArray();
            names.addAll(sysAdapter.getRandomImages());
            response.getWriter().write(names.toString());           
        }else if(adapter instanceof SysLoginSingleFullScreenAdapter){
            SysLoginSingleFullScreenAdapter sysAdapter = (SysLoginSingleFullScreenAdapter) adapter;
            JSONArray names = new JSONArray();
            names.addAll(sysAdapter.getRandomImages());
            response.getWriter().write(names.toString());
        }
        return null;
    }

    /**
     * 上传图片资源
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward upload(ActionMapping mapping,
                              ActionForm form,
                              HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
    	KmssMessages messages = new KmssMessages();
        try {
        	SysProfileTemplateUploadForm uploadForm = (SysProfileTemplateUploadForm) form;
        	String fileName = uploadForm.getFileName();
	        FormFile file = uploadForm.getFile();        
			// The extension comes from the uploaded file's own name, not from the fileName field.
			// Example: with operType "title" only "ico" is allowed, so "fav.png" gives ext "png"
			// and is rejected with the image-type message.
			String ext = FilenameUtils.getExtension(file.getFileName());
			String extName = "png,jpg,jpeg,gif,ico";
			if("title".equals(request.getParameter("operType"))) {
				extName = "ico";
			}
			if(StringUtil.isNotNull(ext) && !Arrays.asList(extName.split(",")).contains(ext)) {
				throw new Exception(ResourceUtil.getString("sysAttImageCrop.types", "sys-attachment"));
			}
        	// fileName is the name the adapter stores the image under. On success the handler
        	// returns null, so whatever uploadImage writes to the response is the reply.
        	SysLoginTemplateAdapterHelper.by(request).uploadImage(file, fileName, request, response);
        } catch (Exception e) {
        	messages.addError(e);
		}
        if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
        }
        return null;
    }
    
    /**
     * 删除背景图片
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward deleteRandomImage(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	KmssMessages messages = new KmssMessages();
    		try {
	            String imageName = request.getParameter("imageName");
	            ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
	            // Deletion is passed on only for the two random-image adapter types. For any other
	            // adapter nothing is deleted, yet the handler still forwards to "success".
	            if(adapter instanceof SysLoginSingleRandomAdapter){
	                SysLoginSingleRandomAdapter sysAdapter = (SysLoginSingleRandomAdapter)adapter;
	                sysAdapter.deleteRandomImage(imageName);
            }else if(adapter instanceof SysLoginSingleFullScreenAdapter){
                SysLoginSingleFullScreenAdapter sysAdapter = (SysLoginSingleFullScreenAdapter)adapter;
                sysAdapter.deleteRandomImage(imageName);
            }
	        } catch (Exception e) {
				messages.addError(e);
			}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
    }
    
    /**
     * 保存个性定制配置
     * @param mapping
     * @param form
     * @param request
     * @param response	
     * @return
     * @throws Exception
     */
	public ActionForward saveConfig(ActionMapping mapping,
	                              ActionForm form,
	                              HttpServletRequest request,
	                              HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String configStr = request.getParameter("config");
            if(StringUtil.isNull(configStr)) {
            	throw new NoRecordException();
            }
            ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
        	// The order matters: the config is saved first, then the adapter's own files are
        	// uploaded, then the folder is pushed to the file store, and last the other nodes are
        	// notified with the template key. An exception at any step skips the later steps but
        	// does not undo the earlier ones.
        	adapter.save(configStr);
        	adapter.uploadFiles();
        	uploadFiles(adapter);
			MessageCenter.getInstance().sendToOther(new SysLoginTemplateMessage(adapter.getKey()));
        } catch (Exception e) {
        	messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
    }
	
    /**
     * Packs the adapter's customization folder into the file store under "customization". Example:
     * template name "blue" gives "blue.zip". Nothing happens when the other-file key is "server".
     */
    private void uploadFiles(ISysLoginTemplateAdapter adapter) throws Exception {
	    if("server".equals(SysFileLocationUtil.getOtherFileKey())){
	        return;
	    }
	    String relativePath = "customization";
        String fileName = adapter.getTemplateName()+".zip";
        String localFolder = adapter.getCustomizationPath();
        SysFileLocationUtil.getFileService().writeOFolder(localFolder, relativePath, fileName, relativePath, null);
    }
    
    /**
     * 下载zip文件
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception 
     */
	public ActionForward download(ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String configStr = request.getParameter("config");
			if(StringUtil.isNull(configStr)) {
				throw new NoRecordException();
			}
			ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
			// Downloading saves the submitted config as well. The zip is then built from the
			// adapter's download file list.
			adapter.save(configStr);
			// The zip name is the localized "sys.profile.design.login" text plus ".zip".
			String filename = ResourceUtil.getString("sys.profile.design.login", "sys-profile")+".zip";
			List<File> files = adapter.getDownloadFileList();
			LoginTemplateUtil.toZip(files, request, response, filename);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// Null is returned because toZip has already written the zip to the response.
			return null;
		}
	}

	/**
	 * 释放配置方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward release(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
		// There is no error handling, so any exception from release reaches the framework.
		adapter.release();
		return null;
	}
	
	/**
     * 恢复默认配置
     * @param mapping
     * @param form
     * @param request
     * @param response	
     * @return
     * @throws Exception
     */
	public ActionForward resetConfig(ActionMapping mapping,
	                              ActionForm form,
	                              HttpServletRequest request,
	                              HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
            ISysLoginTemplateAdapter adapter = SysLoginTemplateAdapterHelper.by(request);
        	// The default config is restored through the adapter. Errors forward to "failure" with
        	// messages, and success forwards to "success".
        	adapter.resetConfig();
        } catch (Exception e) {
        	messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
    }

}
