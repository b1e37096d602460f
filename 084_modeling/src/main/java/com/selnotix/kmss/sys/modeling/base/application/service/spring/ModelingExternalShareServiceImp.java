/*
 * Manages external-share settings for modeling app models, where each share record holds a JSON
 * config and an anonymous access token. add creates or updates a record, and it issues, refreshes
 * or destroys the token through the anonymous token service. It also mirrors each token to its
 * application id in Redis under "modelingToken:filter:" keys, and doRedisInit rebuilds those keys
 * from all records. doCheckSave evaluates the enable flag, total and per-browser commit counts,
 * expiry and attachment limits into a map. addExternalShareForm expects that same map, checks and
 * stores uploaded files through saveAttachment, checkFileType and addAttachment, and saves the
 * form only when no error came back.
 */
package com.selnotix.kmss.sys.modeling.base.application.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.SysAttMainForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenFailMsgContext;
import com.selnotix.kmss.sys.authentication.token.server.interfaces.SysTokenInfoContext;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenAnonymousService;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.basic.ExternalShareFromConfig;
import com.selnotix.kmss.sys.modeling.base.application.jmodel.config.ExternalShareConfig;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShare;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShareCommitCount;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalShareCommitCountService;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalShareService;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFormLogUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogExtendDataService;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppSimpleMainForm;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.FileTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Collaborating services are not injected here; each getter below resolves its bean by name from
 * Spring on first use and reuses the cached reference afterwards.
 */
public class ModelingExternalShareServiceImp extends ModelingOperLogExtendDataService implements IModelingExternalShareService {
	
	private static final Logger logger = LoggerFactory.getLogger(ModelingExternalShareServiceImp.class);
	
	private ISysTokenAnonymousService sysTokenAnonymousService;

	public ISysTokenAnonymousService getSysTokenAnonymousService() {
		if (sysTokenAnonymousService == null) {
            sysTokenAnonymousService = (ISysTokenAnonymousService) SpringBeanUtil.getBean("sysTokenAnonymousService");
        }
		return sysTokenAnonymousService;
	}
	
	private IModelingExternalShareCommitCountService modelingExternalShareCommitCountService;

	public IModelingExternalShareCommitCountService getModelingExternalShareCommitCountService() {
		if (modelingExternalShareCommitCountService == null) {
			modelingExternalShareCommitCountService = (IModelingExternalShareCommitCountService) SpringBeanUtil.getBean("modelingExternalShareCommitCountService");
        }
		return modelingExternalShareCommitCountService;
	}

	/**
	 * Builds a new, unsaved share with creation time now and the current user as creator, then
	 * fills it from the request through SysModelingUtil.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingExternalShare modelingExternalShare = new ModelingExternalShare();
		modelingExternalShare.setDocCreateTime(new Date());
		modelingExternalShare.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingExternalShare,requestContext);
		return modelingExternalShare;
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel)throws Exception  {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingExternalShare.fdModel fdModel ");
		hqlInfo.setWhereBlock("fdModel.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<IBaseModel> records = this.findList(hqlInfo);
		for(int i=0;i<records.size();i++){
			this.delete(records.get(i));
		}
		
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		return new JSONArray();
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		return new JSONObject();
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingExternalShare.fdModel fdModel ");
		hqlInfo.setWhereBlock("fdModel.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingAutomaticFill> modelList = this.findList(hqlInfo);
		for(int i=0;i<modelList.size();i++) {
			this.delete(modelList.get(i));
		}
	}
	
	@Override
	public IBaseModel findExternalShareByModelId(String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingExternalShare.fdModel fdModel ");
		hqlInfo.setWhereBlock("fdModel.fdId = :modelId");
		hqlInfo.setParameter("modelId", modelId);
		IBaseModel record = (IBaseModel) this.findFirstOne(hqlInfo);
		if (record != null) {
			return record;
		}
		return null;
	}

	@Override
	public Boolean checkExternalShareFromIsEnable(String modelId) throws Exception {
		if(StringUtil.isNull(modelId)) {
			return false;
		}
		IBaseModel baseModel = findExternalShareByModelId(modelId);
		if(baseModel == null) {
			return false;
		}
		ModelingExternalShare modelingExternalShare = (ModelingExternalShare)baseModel;
		ExternalShareConfig externalShareConfig = new ExternalShareConfig(modelingExternalShare.getFdConfig());
		if("0".equals(externalShareConfig.getExternalShareFromConfig().getIsEnable())) {
			return false;
		}
		if(externalShareConfig.getExternalShareFromConfig().getEndTime().before(new Date())) {
			return false;
		}
		return true;
	}

	@Override
	public Boolean checkExternalShareListIsEnable(String modelId) throws Exception {
		return false;
	}

	@Override
	public HashMap doCheckSave(String modelId, Cookie[] cookies) throws Exception {
		HashMap<String,Object> resultMap = new HashMap<String,Object>();
		if(StringUtil.isNull(modelId)) {
			resultMap.put("isEnable", false);
			return resultMap;
		}
		IBaseModel baseModel = findExternalShareByModelId(modelId);
		if(baseModel == null) {
			resultMap.put("isEnable", false);
			return resultMap;
		}
		ModelingExternalShare modelingExternalShare = (ModelingExternalShare)baseModel;
		ExternalShareConfig externalShareConfig = new ExternalShareConfig(modelingExternalShare.getFdConfig());
		ExternalShareFromConfig externalShareFromConfig = externalShareConfig.getExternalShareFromConfig();
		if("0".equals(externalShareFromConfig.getIsEnable())) {
			resultMap.put("isEnable", false);
			return resultMap;
		}
		resultMap.put("isEnable", true);
		//0不使用业务流程，1使用业务流程
		if ("0".equals(externalShareFromConfig.getIsRunBehavior())) {
			resultMap.put("isRunBehavior", false);
		}else {
			resultMap.put("isRunBehavior", true);
		}
		// 1,总提交量验证
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" modelingExternalShareCommitCount.fdToken = :fdToken");
		hqlInfo.setParameter("fdToken", modelingExternalShare.getFdToken());
		List list = getModelingExternalShareCommitCountService().findList(hqlInfo);
		ModelingExternalShareCommitCount modelingExternalShareCommitCount = null;
		if(list.isEmpty()) {
			modelingExternalShareCommitCount = new ModelingExternalShareCommitCount();
			modelingExternalShareCommitCount.setFdModel(modelingExternalShare.getFdModel());
			modelingExternalShareCommitCount.setFdToken(modelingExternalShare.getFdToken());
			modelingExternalShareCommitCount.setFdCommitCount(1L);
			getModelingExternalShareCommitCountService().add(modelingExternalShareCommitCount);
			resultMap.put("isTotalCommitLimit", false);
		}else {
			modelingExternalShareCommitCount = (ModelingExternalShareCommitCount)list.get(0);
			// Example: commitTotalCount 100 with a stored count of 99 increments to 100 and
			// passes; a stored count of 100 sets isTotalCommitLimit and leaves the count
			// unchanged.
			if(modelingExternalShareCommitCount.getFdCommitCount() < externalShareFromConfig.getCommitTotalCount()) {
				getModelingExternalShareCommitCountService().addCommitCount(modelingExternalShareCommitCount.getFdId());
				resultMap.put("isTotalCommitLimit", false);
			}else {
				resultMap.put("isTotalCommitLimit", true);
			}
		}
		// 2，每人限制提交量(如果有不判断每人提交量，则直接跳过)
		if(!"0".equals(externalShareFromConfig.getIsCommitLimitEnable())) {
			Cookie cookie = null;
			String cookieName = "ModelingExternalShare_CommitCount_"+modelId;
			for(int i=0;i<cookies.length;i++) {
				if (StringUtil.isNotNull(cookies[i].getName()) && cookieName.equals(cookies[i].getName())) {
					cookie = cookies[i];
					break;
				}
			}
			if(cookie != null) {
				// A cookie value that is not a number makes parseLong throw, which aborts the
				// whole check.
				long cookieCommitCount = Long.parseLong(cookie.getValue());
				// Example: everyOneCommitCount 3 with cookie "2" sets the value to "3" and passes;
				// cookie "3" sets isCommitLimit. The updated cookie is only placed in the map;
				// nothing here adds it to a response.
				if(cookieCommitCount < externalShareFromConfig.getEveryOneCommitCount()) {
					cookie.setValue(cookieCommitCount + 1 + "");
					resultMap.put("commitLimitCookie", cookie);
					resultMap.put("isCommitLimit", false);
				}else {
					resultMap.put("isCommitLimit", true);
				}
			}else {
				// No cookie yet means this is the first submission, so a new cookie starting at
				// "1" is returned.
				cookie = new Cookie(cookieName, "1");
				resultMap.put("commitLimitCookie", cookie);
				resultMap.put("isCommitLimit", false);
			}
		}else {
			resultMap.put("isCommitLimit", false);
		}
		//3，判断表单是否过期
		if(externalShareFromConfig.getEndTime().before(new Date())) {
			resultMap.put("isEnd", true);
			resultMap.put("endNotification", externalShareFromConfig.getEndNotification());
		}else {
			resultMap.put("isEnd", false);
		}
		// A missing limit becomes 0, and saveAttachment then rejects any upload. With
		// fileLimitCount 0 the first field holding a file exceeds the count; with size limits 0
		// any non-empty file exceeds them.
		resultMap.put("fileLimitCount", externalShareFromConfig.getFileLimitCount()!=null ? externalShareFromConfig.getFileLimitCount().longValue() : 0L);
		resultMap.put("singleFileSize", externalShareFromConfig.getSingleFileSize() != null ? externalShareFromConfig.getSingleFileSize().doubleValue() : 0d);
		resultMap.put("fileMaxSize", externalShareFromConfig.getFileMaxSize() != null ? externalShareFromConfig.getFileMaxSize().doubleValue() : 0d);
		// A separator-delimited list of allowed extensions from the resource bundle, which
		// checkFileType splits on ";" or ",".
		resultMap.put("fileEnabledType", ResourceUtil.getString("modeling.file.fileEnableTypes", "sys-modeling-base"));
		return resultMap;
	}

	@Override
	public String failMsg(SysTokenFailMsgContext sysTokenFailMsgContext) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingExternalShare.fdModel fdModel ");
		hqlInfo.setWhereBlock("fdModel.fdId = :modelId");
		hqlInfo.setParameter("modelId", sysTokenFailMsgContext.getFdModelId());
		List list = this.findList(hqlInfo);
		if(list.isEmpty()) {
			return null;
		}
		ModelingExternalShare modelingExternalShare = (ModelingExternalShare)list.get(0);
		ExternalShareConfig externalShareConfig = new ExternalShareConfig(modelingExternalShare.getFdConfig());
		return externalShareConfig.getExternalShareFromConfig().getEndNotification();
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		ModelingExternalShare modelingExternalShare = (ModelingExternalShare)modelObj;
		
		ExternalShareConfig externalShareConfig = new ExternalShareConfig(modelingExternalShare.getFdConfig());
		// 创建token
		SysTokenInfoContext sysTokenInfoContext = new SysTokenInfoContext();
		sysTokenInfoContext.setFdModelId(modelingExternalShare.getFdModel().getFdId());
		sysTokenInfoContext.setFdModelName(modelingExternalShare.getFdModel().getFdMainModelName());
		sysTokenInfoContext.setFdTargetUrl("/sys/modeling/main/externalShare.do?method=add&fdAppModelId=" + modelingExternalShare.getFdModel().getFdId());
		sysTokenInfoContext.setFdVisitEndPeriod(externalShareConfig.getExternalShareFromConfig().getEndTime());
		sysTokenInfoContext.setFdVisitMethod("add:0;save:1;dataValidate:0;");
		sysTokenInfoContext.setFdVisitFailMsgMethod("failMsg");
        sysTokenInfoContext.setFdVisitFailMsgService("modelingExternalShareService");
        
        // Looks up the incoming id to choose between the create branch and the update branch.
        HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingExternalShare.fdId = :fdId");
		hqlInfo.setParameter("fdId", modelingExternalShare.getFdId());
        List list = this.findList(hqlInfo);
		String redisKey = null;
		// On create a token is issued only for isEnable "1", and the Redis key maps that token to
		// the application id. Otherwise the record is saved with whatever token it already holds.
		if(list.isEmpty()) {
			if("1".equals(externalShareConfig.getExternalShareFromConfig().getIsEnable())) {
				String token = getSysTokenAnonymousService().getToken(sysTokenInfoContext);
				modelingExternalShare.setFdToken(token);
				redisKey = "modelingToken:filter:"+token;
				RedisTemplateUtil.getInstance().set(redisKey,modelingExternalShare.getFdModel().getFdApplication().getFdId());
			}
			 super.add(modelingExternalShare);
			 return modelingExternalShare.getFdToken();
		}
		ModelingExternalShare updateModel = (ModelingExternalShare)list.get(0);
		// Disabling removes the Redis key, destroys the token at the token service and blanks the
		// stored token.
		if("0".equals(externalShareConfig.getExternalShareFromConfig().getIsEnable())) {
			redisKey = "modelingToken:filter:"+updateModel.getFdToken();
			RedisTemplateUtil.getInstance().delete(redisKey);
			getSysTokenAnonymousService().destroyToken(updateModel.getFdToken());  
			updateModel.setFdToken("");
		}else {
			// When enabled and no token is stored, a new one is issued and registered in Redis. In
			// either enabled case, updateToken then pushes the current context, such as a changed
			// end time, onto the token.
			if(StringUtil.isNull(updateModel.getFdToken())) {
				String token = getSysTokenAnonymousService().getToken(sysTokenInfoContext);
				updateModel.setFdToken(token);
				redisKey = "modelingToken:filter:"+token;
				RedisTemplateUtil.getInstance().set(redisKey,modelingExternalShare.getFdModel().getFdApplication().getFdId());
			}
			getSysTokenAnonymousService().updateToken(updateModel.getFdToken(), sysTokenInfoContext); 
		}
		// Only the config is copied from the incoming object; any other field it carries is not
		// applied to the stored record.
		updateModel.setFdConfig(modelingExternalShare.getFdConfig());
		super.update(updateModel);
		return updateModel.getFdToken();
	}

	@Override
	public com.alibaba.fastjson.JSONObject addExternalShareForm(IExtendForm form, HttpServletRequest request, HashMap<String, Object> resultMap) throws Exception {
		ModelingAppSimpleMainForm modelingAppSimpleMainForm = (ModelingAppSimpleMainForm)form;
		modelingAppSimpleMainForm.setDocCreatorId(UserUtil.getAnonymousUser().getUserId());
		modelingAppSimpleMainForm.setDocCreatorName(UserUtil.getAnonymousUser().getUserName());
		// 先保存附件
		String fdModelId = request.getParameter("fdAppModelId");
		com.alibaba.fastjson.JSONObject rtnJson = saveAttachment(request, fdModelId, modelingAppSimpleMainForm, resultMap);
		// An empty JSON means every attachment passed and was stored, so only then is the form
		// saved; otherwise the error JSON is returned and no form is added.
		if(rtnJson.isEmpty()) {
			// 保存表单数据
			if (!(boolean)resultMap.get("isRunBehavior")) {
				getModelingAppSimpleMainService().add(form, new RequestContext(request));
			}else {
				getModelingAppSimpleMainOprService().add(form, new RequestContext(request));
			}
			rtnJson.put("status", "1");
			rtnJson.put("msg", ResourceUtil.getString("modeling.baseinfo.OperateSuccess", "sys-modeling-base"));
		}
		return rtnJson;
	}
	
	@Override
	public void doRedisInit() {
		HQLInfo hql = new HQLInfo();
		try {
			List<ModelingExternalShare> modelList = this.findList(hql);
			for(ModelingExternalShare model : modelList) {
				if (model.getFdModel() != null && model.getFdModel().getFdApplication() != null && StringUtil.isNotNull(model.getFdToken())) {
					String appId = model.getFdModel().getFdApplication().getFdId();
					String redisKey = "modelingToken:filter:" + model.getFdToken();
					RedisTemplateUtil.getInstance().set(redisKey,appId);
				}
			}
		} catch (Exception e) {
			logger.error("ModelingExternalShareServiceImp doRedisInit error",e);
		}
	}
	
	private IModelingAppSimpleMainService modelingAppSimpleMainService;
	
	private IModelingAppSimpleMainService modelingAppSimpleMainOprService;
	
	public IModelingAppSimpleMainService getModelingAppSimpleMainService() {
		if (modelingAppSimpleMainService == null) {
			modelingAppSimpleMainService = (IModelingAppSimpleMainService) SpringBeanUtil.getBean("modelingAppSimpleMainService");
        }
		return modelingAppSimpleMainService;
	}
	
	public IModelingAppSimpleMainService getModelingAppSimpleMainOprService() {
		if (modelingAppSimpleMainOprService == null) {
			modelingAppSimpleMainOprService = (IModelingAppSimpleMainService) SpringBeanUtil.getBean("modelingAppSimpleMainOprService");
        }
		return modelingAppSimpleMainOprService;
	}

	private ISysAttMainCoreInnerService sysAttMainService;
	
	public ISysAttMainCoreInnerService getSysAttMainService() {
		if(sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}
	
	/**
	 * Works in two phases: every file is validated first and kept per field name, then all of them
	 * are stored. A rejected file therefore returns before anything is saved. An empty JSON result
	 * means success, and any exception becomes a status "-1" message.
	 */
	private com.alibaba.fastjson.JSONObject saveAttachment(HttpServletRequest request,String fdModelId, ModelingAppSimpleMainForm modelingAppSimpleMainForm,HashMap<String,Object> resultMap) throws Exception {
		com.alibaba.fastjson.JSONObject rtnJson = new com.alibaba.fastjson.JSONObject();
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if (!isMultipart) {
			rtnJson.put("status", "-1");
			rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.no.file","sys-modeling-base"));
			return rtnJson;
		}
		List<MultipartFile> fileItems = new ArrayList<>();
		SysFormDictTreeVarService sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil
					.getBean("sysFormDictVarTree");
		SysFormTemplate sysFormTemplate = (SysFormTemplate) sysFormDictVarTree
				.getFormByTempId(modelingAppSimpleMainForm.getFdModelId(), "template");
		String fdDesignerHtml = sysFormTemplate.getFdDesignerHtml();
		Map<String, com.alibaba.fastjson.JSONObject> formFieldValuesMap = ModelingFormLogUtil.getFromValues(fdDesignerHtml,null);
		// 先验证文件信息，存入缓存中
		Map<String,List<DiskFileItem>> diskFileItemMap = new HashMap<>();
		try {
			MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest)request;
            MultiValueMap<String, MultipartFile> multiFileMap = multipartHttpServletRequest.getMultiFileMap();
            Long fileLimitCount = (Long)resultMap.get("fileLimitCount");
            Double singleFileSize = (Double)resultMap.get("singleFileSize");
            Double fileMaxSize = (Double)resultMap.get("fileMaxSize");
            String fileEnabledType = (String)resultMap.get("fileEnabledType");
            long fileCount = 0L;
            long fileSizeCount = 0L;
            // fileCount adds up across all fields and is checked after each field's list is added.
            // Example: with a limit of 3, field A with 2 files passes, and field B with 2 more
            // makes 4, so the request is rejected.
            for (Map.Entry<String, List<MultipartFile>> multipartFileEntry : multiFileMap.entrySet()) {
            	fileItems = multipartFileEntry.getValue();
            	fileCount += fileItems.size();
            	if (fileCount > fileLimitCount) {
            		rtnJson.put("status", "-1");
            		rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.note1.start","sys-modeling-base") + fileLimitCount + ResourceUtil.getString("modeling.attachment.upload.note1.end","sys-modeling-base"));
        			return rtnJson;
            	}
            	for (MultipartFile multipartFile : fileItems) {
            		CommonsMultipartFile cf = (CommonsMultipartFile) multipartFile; 
            		DiskFileItem iskFileItem = (DiskFileItem) cf.getFileItem();
            		String fieldName = iskFileItem.getFieldName();
            		String _fileName = iskFileItem.getName();
            		long size = iskFileItem.getSize();
            		// Limits are in megabytes: singleFileSize 2 gives 2 × 1024 × 1024 = 2,097,152
            		// bytes, so a 3,000,000-byte file is rejected.
            		if (size > singleFileSize*1024*1024) {
            			rtnJson.put("status", "-1");
            			rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.note3.start","sys-modeling-base") + singleFileSize + ResourceUtil.getString("modeling.attachment.upload.note3.end","sys-modeling-base"));
            			return rtnJson;
            		}
            		fileSizeCount += size;
            		// The running total covers every file part seen so far, across all fields.
            		if (fileSizeCount > fileMaxSize*1024*1024) {
            			rtnJson.put("status", "-1");
            			rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.note4.start","sys-modeling-base")+ fileMaxSize +ResourceUtil.getString("modeling.attachment.upload.note3.end","sys-modeling-base"));
            			return rtnJson;
            		}
            		// Parts without a file name skip the type check and are not stored, though
            		// their size was already counted above.
            		if (StringUtil.isNotNull(_fileName)) {
            			com.alibaba.fastjson.JSONObject jsonObject = formFieldValuesMap.get(fieldName);
            			String fileTypes = null;
            			if (!jsonObject.isEmpty() && jsonObject.containsKey("fileType")) {
            				fileTypes = jsonObject.getString("fileType");
            			}
						// rtnJson is replaced by the check result; a non-empty result carries the
						// rejection message.
						rtnJson = checkFileType(fileEnabledType,_fileName,iskFileItem.getInputStream(),fileTypes);
            			if (!rtnJson.isEmpty()) {
            				return rtnJson;
            			}
            			if (!diskFileItemMap.containsKey(fieldName)) {
                			diskFileItemMap.put(fieldName, new ArrayList<>());
                		}
                		List<DiskFileItem> diskFileItems = diskFileItemMap.get(fieldName);
                		diskFileItems.add(iskFileItem);
            		}
            	}
            }
            // 保存文件信息
            for (Map.Entry<String, List<DiskFileItem>> multipartFileEntry : diskFileItemMap.entrySet()) {
            	List<DiskFileItem> diskFileItems = multipartFileEntry.getValue();
            	for( DiskFileItem iskFileItem : diskFileItems) {
            		addAttachment(request, fdModelId, modelingAppSimpleMainForm, iskFileItem);
            	}
            }
		} catch (Exception e) {
			rtnJson.put("status", "-1");
			rtnJson.put("msg", "附件上传过程出错，错误信息为："+e);
			logger.error("upload_附件上传过程出错，错误信息",e);
		}
		return rtnJson;
	}
	
	/**
	 * Returns an empty JSON when the file type is allowed, otherwise a status "-1" message. The
	 * type comes from the content header read through FileTypeUtil, and the stream is closed after
	 * that read.
	 */
	private com.alibaba.fastjson.JSONObject checkFileType(String fileEnabledType,String _fileName,InputStream in,String fileTypes) {
		 com.alibaba.fastjson.JSONObject rtnJson = new com.alibaba.fastjson.JSONObject();
		 String _fileType = null;
		 if (in != null) {
			 _fileType = FileTypeUtil.getFileType(in);
			 IOUtils.closeQuietly(in);
		 }
		 // zip、jar 是相同的文件头，所以做特殊处理；识别不出文件头时同样取扩展名
		 if ("zip".equals(_fileType) || "jar".equals(_fileType) || StringUtil.isNull(_fileType)) {
			 if (_fileName.indexOf(".") > -1) {
				 _fileType = _fileName.substring(_fileName.lastIndexOf("."));
			 }
		 }
		 if (StringUtil.isNull(_fileType)) {
			 rtnJson.put("status", "-1");
			 rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.not.support.fileType","sys-modeling-base"));
			 return rtnJson;
		 }
		 // 如果不是以.开头，则加上.
		 if (StringUtil.isNotNull(_fileType) && !_fileType.startsWith(".")) {
			 _fileType = "." + _fileType;
		 }
		 if (StringUtil.isNotNull(_fileType)) {
			 _fileType = _fileType.toLowerCase().trim();
			 // List entries are compared exactly as written, with no trimming or lowercasing; only
			 // the file's type is normalised.
			 String[] files = fileEnabledType.split("[;,]");
			 List<String> fileList = new ArrayList<String>(Arrays.asList(files));
			 // A control-level list, separated by "|", narrows the global list to the entries
			 // present in both.
			 if (StringUtil.isNotNull(fileTypes)) {
				// 只保留控件上限定的文件类型
					String[] fileEnabledTypes = fileTypes.split("[|]");
					List<String> fileEnabledTypeList = new ArrayList<String>(Arrays.asList(fileEnabledTypes));
					fileList.retainAll(fileEnabledTypeList);
			}
			 Boolean isPass = false;
			// wps(金山文档)
			 String[] office = {".doc", ".xls", ".xlsx", ".docx", ".wps"};
			 for (String f : fileList) {
				// A ".wps" file passes if the list holds any of the office extensions. Example:
				// allowed ".doc;.pdf" with a ".wps" file passes through ".doc".
				if (".wps".equals(_fileType)) {
					if (ArrayUtil.asList(office).contains(f)) {
						isPass = true;
						break;
					}
				} else {
					if (_fileType.equals(f)) {
						isPass = true;
						break;
					}
				}
			}
			if (!isPass) {
				rtnJson.put("status", "-1");
				rtnJson.put("msg", ResourceUtil.getString("modeling.attachment.upload.not.support.fileType","sys-modeling-base"));
				return rtnJson;
			}
		 }
		 return rtnJson;
	}
	
	/**
	 * A file whose field has no attachment form on the main form returns here without being
	 * stored.
	 */
	private void addAttachment(HttpServletRequest request,String fdModelId,ModelingAppSimpleMainForm modelingAppSimpleMainForm,DiskFileItem iskFileItem) throws Exception {
		String fieldName = iskFileItem.getFieldName();
		AutoHashMap attachmentForms = modelingAppSimpleMainForm.getAttachmentForms();
		if(attachmentForms == null || !attachmentForms.containsKey(fieldName) ) {
			return;
		}
		String _fileName = iskFileItem.getName();
		byte[] bytes;
		// The whole file is read into memory and stored with attachment type "byte", linked to the
		// model id from the request and to the form's model class name.
		try (InputStream itemIn = iskFileItem.getInputStream()) {
			bytes = IOUtils.toByteArray(itemIn);
		}
		SysAttMain sysAttMain = getSysAttMainService().addAttachment(fdModelId, modelingAppSimpleMainForm.getModelClass().getName(), fieldName, bytes, _fileName, "byte");
		AttachmentDetailsForm attachmentDetailsForm = (AttachmentDetailsForm) attachmentForms.get(fieldName);
		SysAttMainForm attMainForm = (SysAttMainForm) getSysAttMainService().convertModelToForm(null, sysAttMain,new RequestContext(request));
		// The new attachment is appended to the field's list, and attachmentIds is rebuilt from
		// every attachment in that list, so earlier uploads stay referenced.
		AutoArrayList attachForms = attachmentDetailsForm.getAttachments();
		attachForms.add(attMainForm);
		attachmentDetailsForm.setAttachments(attachForms);
		attachmentDetailsForm.setFdModelName(sysAttMain.getFdModelName());
		attachmentDetailsForm.setFdModelId(sysAttMain.getFdModelId());
		attachmentDetailsForm.setFdAttType("byte");
		String attachmentIds = "";
		for (Object object : attachForms) {
			ExtendForm baseForm = (ExtendForm)object;
			attachmentIds += baseForm.getFdId() + ";";
		}
		// Drops the trailing separator: ids a and b give "a;b;" and then "a;b".
		if (attachmentIds.length() > 0) {
			attachmentIds = attachmentIds.substring(0, attachmentIds.length() - 1);
		}
		attachmentDetailsForm.setAttachmentIds(attachmentIds);
	}
}
