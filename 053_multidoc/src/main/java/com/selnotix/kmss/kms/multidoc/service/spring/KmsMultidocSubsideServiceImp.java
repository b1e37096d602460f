/*
 * Turns a business record into a multidoc knowledge document, either from a subside configuration
 * (addSubsideFileMainDoc) or from submitted form data (addSubsideDoc). Both paths follow the same
 * order. They fill the subject, creator, authors and extended property values, then copy the
 * record's attachments and, on the first path, a rendered print page. Next they save through the
 * knowledge service, switching to the document creator when the caller is anonymous. Last, they
 * queue file conversions and attach the converted output. Collaborating services are either
 * injected through setters or fetched lazily from Spring by bean name and cached in fields.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.proxy.IDynamicProxy;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.kms.common.util.KmsRuntimeException;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeMainAuthor;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileAddDataService;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubsideConfig;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.kms.multidoc.util.KmsMultidocKnowledgeUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocAuthor;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertClient;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.queue.dto.ConvertParameter;
import com.selnotix.kmss.sys.filestore.queue.service.ConvertAddQueueExtension;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertCallbackService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertClientService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.HtmlHandler;
import com.selnotix.kmss.util.HtmlToMht;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service holds no per-call state. The fields it keeps are service references only, so every
 * conversion decision is recomputed on each call.
 */
public class KmsMultidocSubsideServiceImp extends BaseCoreInnerServiceImp
                        implements IKmsMultidocSubsideService {

	private static Logger logger = LoggerFactory.getLogger(KmsMultidocSubsideServiceImp.class);

	/**
	 * Matched with a plain substring contains against the lowercased extension, not by splitting
	 * on ';'. For example, "docx" matches because the text "docx" occurs in the string.
	 */
	private final String convertTypes = "html;ppt;pptx;xls;xlsx;doc;docx;rtf;txt;wps;dps;et";
	/**
	 * WPSCenter 转换文件类型
	 */
	private static final String CONVERT_TYPES_WPSCENTER = "html;doc;docx;wps";
	/**
	 * wpspreview 转换文件类型
	 */
	private static final String CONVERT_TYPES_WPSPREVIEW =  "html;doc;docx;wps";
	/**
	 * 点聚 转换文件类型
	 */
	private static final String CONVERT_TYPES_DIANJU =  "html;doc;docx;wps";
	/**
	 * 福昕 转换文件类型
	 */
	private static final String CONVERT_TYPES_FUXIN =   "html;doc;docx;wps;xls;xlsx;et;ppt;pptx;dps";

	/**
	 * Written into fdKnowledgeType by addFileField for every document built from a subside
	 * configuration.
	 */
	private static final Integer KNOWLEDGE_MULTIDOC = 1;

	/**
	 * sysAttMainService and sysFormTemplateService arrive only through their setters and are used
	 * without a null check. The other references are filled lazily by the getters below.
	 */
	private ISysFormTemplateService sysFormTemplateService;
	private IFileAddDataService fileAddDataService;
	private ISysAttMainCoreInnerService sysAttMainService;
	private DictLoadService sysFormDictLoadService;
	protected ISysFileConvertQueueService convertQueueService;
	protected ISysFileConvertCallbackService convertCallbackService;
	private IKmsMultidocKnowledgeService kmsMultiSer;
	public IBackgroundAuthService backgroundAuthService;

	public ISysFileConvertCallbackService getConvertCallbackService() {
		if(convertCallbackService == null) {
			convertCallbackService = (ISysFileConvertCallbackService) SpringBeanUtil.getBean("sysFileConvertCallbackService");
		}
		return convertCallbackService;
	}

	public ISysFileConvertQueueService getConvertQueueService() {
		if(convertQueueService==null)
		{
			convertQueueService = (ISysFileConvertQueueService) SpringBeanUtil
					.getBean("sysFileConvertQueueService");
		}
		return convertQueueService;
	}

	/**
	 * The looked-up bean is returned but never stored. While kmsMultiSer stays null, each call
	 * repeats the Spring lookup.
	 */
	protected IKmsMultidocKnowledgeService getMultiSer() {
		if(kmsMultiSer == null){
			return (IKmsMultidocKnowledgeService) SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
		}
		return kmsMultiSer;
	}

	/**
	 * Fetches the knowledge service bean but types it as IFileAddDataService. If the bean is
	 * absent, the result stays null, and addSubside then does nothing.
	 */
	protected IFileAddDataService getService() {
		if (fileAddDataService == null) {
			Object obj = SpringBeanUtil.getBean("kmsMultidocKnowledgeService");
			if(obj!=null) {
				fileAddDataService = (IFileAddDataService) obj;
			}
		}
		return fileAddDataService;
	}

	public DictLoadService getDictLoadService() {
		if (sysFormDictLoadService == null) {
			sysFormDictLoadService = (DictLoadService) SpringBeanUtil
					.getBean("sysFormDictLoadService");
		}
		return sysFormDictLoadService;
	}

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}
	/**
	 * 附件匹配沉淀配置时的添加附件
	 * @return 沉淀后的知识id
	 */
	@Override
    public String addSubsideFileMainDoc(HttpServletRequest request,
			IBaseModel mainModel,
			IBeanEnhance<KmsMultidocSubside> subsideModel,
			IBaseModel template, String mainModelName,
			String filePrintPageUrl, String autoFilePrintPageUrl,
			String autoFilePrintPageUrlIfCached
			) throws Exception{
		// The client list is refreshed before the query so that the availability flag reflects
		// current clients. toPdfAlive is true only when an available client with the hard-coded
		// PDF full key exists. It switches copied files to the "attachment_tmp" key and enables
		// the PDF queue step at the end.
		ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil
		.getBean("sysFileConvertClientService");
		sysFileConvertClientService.refreshClients(false);

		//FIXME 这里先写死
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"converterFullKey = :converterFullKey and avail = :avail ");
		hqlInfo.setParameter("converterFullKey", "toPDF-Aspose");
		hqlInfo.setParameter("avail", true);
		Object obj = sysFileConvertClientService.findFirstOne(hqlInfo);

		boolean toPdfAlive = obj !=null;
		// Only the first subside configuration bound to the template is ever read. An empty list
		// sends the explicit-subside branch on without defaults and makes the template-only branch
		// return null.
		List<?> list = getCoreModels(template, null);
		KmsMultidocKnowledge kmsMultidocKnowledge = new KmsMultidocKnowledge();
		kmsMultidocKnowledge.setSubModelId(mainModel.getFdId());
        kmsMultidocKnowledge.setSubModelName(mainModelName);
		// The first branch uses a subside passed in by the caller. The else branch relies solely
		// on the template's configuration.
		if (subsideModel != null && subsideModel.get(KmsMultidocSubside.class) != null) {
			KmsMultidocSubside subside = subsideModel
					.get(KmsMultidocSubside.class);
			// Template values only fill mappings the caller left empty, so an explicit creator or
			// subject mapping always wins.
			if (list.size() > 0) {
				KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list
						.get(0);
				if (StringUtil.isNull(subside.getDocCreatorMapping())) {
					subside.setDocCreatorMapping(kmsMultidocSubside.getDocCreatorMapping());
				}
				if (StringUtil.isNull(subside.getDocSubjectMapping())) {
					subside.setDocSubjectMapping(kmsMultidocSubside.getDocSubjectMapping());
				}
			}

			String docAuthor = subside.getDocCreatorMapping();
			// 处理当前用户
			if("currentUser".equals(docAuthor)){
				SysOrgPerson currentUser = UserUtil.getUser();
				kmsMultidocKnowledge.setDocCreator(currentUser);
				subside.setDocCreatorMapping(null);
			}

			addFileField(kmsMultidocKnowledge,subside,mainModel);

			// getDocSubject throws IllegalArgumentException when the record is not an
			// IDocSubjectModel. The mapped subject replaces the record subject only for mappings
			// other than DocSubject and fdName; for example, mapping "fdTitle" with value "Q3
			// plan" gives "Q3 plan.html".
			String fileName = getDocSubject(mainModel) + ".html";
			if (!kmsMultidocKnowledge.getDocSubject().isEmpty() && subside.getDocSubjectMapping()!=null  && !"DocSubject".equals(subside.getDocSubjectMapping()) && !"fdName".equals(subside.getDocSubjectMapping())) {
				fileName = kmsMultidocKnowledge.getDocSubject() + ".html";
			}
			// Print page and attachments are attached before addSubside saves the document. The
			// PDF queue step runs afterwards because it lists attachments by the saved document's
			// docType and fdId.
			addFilePrintPage(kmsMultidocKnowledge, request, filePrintPageUrl,
					fileName,toPdfAlive);

			addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
			addSubside(kmsMultidocKnowledge, request);

			// The source record is saved again through its module's service proxy. When no proxy
			// is registered, this step is skipped.
			IDynamicProxy proxy = ModuleCenter.findServiceByModel(mainModel);
			if (proxy != null) {
				proxy.invoke("update", new Object[] { mainModel }); // 更新单据
			}

			//PDF转换
			if (toPdfAlive) {
				addToPdfConventerQueen(kmsMultidocKnowledge, request);
			}
			return kmsMultidocKnowledge.getFdId();
		} else {
			if (list.size() > 0) {

				KmsMultidocSubside kmsMultidocSubside = (KmsMultidocSubside) list
						.get(0);

				addFileField(kmsMultidocKnowledge, kmsMultidocSubside, mainModel);

				// The cache entry is keyed by the MD5 of the record id. When an entry already
				// exists, the normal print URL is recorded in it as "printUrl", and the page is
				// fetched from the cached-variant URL instead.
				String url = autoFilePrintPageUrl;
				String signKey = MD5Util.getMD5String(mainModel.getFdId());
				KmssCache cache = new KmssCache(KmsMultidocSubside.class);
				String signJsonStr = (String) cache.get(signKey);
				if(!StringUtil.isNull(signJsonStr)) {
					JSONObject sign = (JSONObject) JSON.parse(signJsonStr);
					sign.put("printUrl", url);
					cache.put(signKey, sign.toJSONString());
					url = autoFilePrintPageUrlIfCached;
				}

				String fileName = getDocSubject(mainModel) + ".html";
				// Unlike the explicit branch, any non-empty mapped subject names the HTML file
				// here, regardless of which field it came from.
				if (!kmsMultidocKnowledge.getDocSubject().isEmpty()) {
					fileName = kmsMultidocKnowledge.getDocSubject() + ".html";
				}

				addFilePrintPage(kmsMultidocKnowledge, request, url,
						fileName,toPdfAlive);

				addFileAttachement(kmsMultidocKnowledge, mainModel,toPdfAlive);
				addSubside(kmsMultidocKnowledge, request);

				IDynamicProxy proxy = ModuleCenter.findServiceByModel(mainModel);
				if (proxy != null) {
					proxy.invoke("update", new Object[] { mainModel }); // 更新单据
				}

				// The document has already been added at this point. A configuration without a
				// category only changes the return value to null and skips the PDF queue.
				if(kmsMultidocSubside.getCategory()!=null) {
					if (toPdfAlive) {
						addToPdfConventerQueen(kmsMultidocKnowledge, request);
					}
					return kmsMultidocKnowledge.getFdId();
				} else {
					return null;
				}
			}
		}
		return null;
	}

    private String getDocSubject(IBaseModel mainModel) {
        if (!(mainModel instanceof IDocSubjectModel)) {
            throw new IllegalArgumentException("沉淀失败，主文档应继承IDocSubjectModel接口");
        }
        return ((IDocSubjectModel) mainModel).getDocSubject();
    }

	public IBackgroundAuthService getBackAuthSer() {
		if(backgroundAuthService==null){
			backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil.getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}
	/**
	 * When the session is anonymous, addFileModel runs under the document's creator. The model and
	 * request are handed to the Runner through a map, and the early return stops a second save.
	 * The cast here means the anonymous path requires a KmsMultidocKnowledge.
	 */
	@Override
    public void addSubside(IBaseModel mainModel, final HttpServletRequest request) throws Exception {
		if(getService()!=null) {
			if(UserUtil.getKMSSUser().isAnonymous()) {
				final KmsMultidocKnowledge kmsMultidocKnowledge = (KmsMultidocKnowledge) mainModel;
				final Map<String,Object> dataMap = new HashMap<String,Object>();
				dataMap.put("mainModel",mainModel);
				dataMap.put("request",request);
				getBackAuthSer().switchUser(kmsMultidocKnowledge.getDocCreator(),
						new Runner() {
							@Override
							public Object run(Object parameter) throws Exception {
								Map<String,Object> dataMap = (Map<String,Object>)parameter;
								IBaseModel mainModel = (IBaseModel)dataMap.get("mainModel");
								HttpServletRequest request = (HttpServletRequest)dataMap.get("request");
								getService().addFileModel(mainModel, request);
								return null;
							}
						}, dataMap);
				return;
			}
			getService().addFileModel(mainModel, request);
		}
	}
	@Override
    public void addFileField(KmsMultidocKnowledge kmsMultidocKnowledge, KmsMultidocSubside kmsKnowledgeSubside,
			IBaseModel mainModel) throws Exception {

		// The configuration's category becomes the document category, possibly null.
		// setFileExtendData later reads the same category.
		kmsMultidocKnowledge.setDocCategory(kmsKnowledgeSubside.getCategory());
		kmsMultidocKnowledge.setFdKnowledgeType(KNOWLEDGE_MULTIDOC);

		SysOrgPerson cfgUser = null;
		Object obj = getValue(mainModel, kmsKnowledgeSubside.getDocCreatorMapping(), "docCreator");
		if (obj!=null && obj instanceof SysOrgPerson) {
			cfgUser = (SysOrgPerson) obj;
		}
		SysOrgPerson docCreator = getModelCreator(mainModel);
		SysOrgPerson curUser = UserUtil.getUser();

		// Author precedence is the configured creator mapping, then the record's docCreator
		// property, then the current user. For example, an empty mapping on a record with a
		// creator yields that creator.
		SysOrgPerson docAuthor;
		if (cfgUser != null) {
			docAuthor = cfgUser;
		} else if (docCreator != null){
			docAuthor = docCreator;
		} else {
			docAuthor = curUser;
		}
		// A default author is added only when the list is empty. It is a single entry with flag 0,
		// so authors set earlier are kept.
		if(kmsMultidocKnowledge.getFdDocAuthorList().size()<=0) {
			List<SysDocAuthor> authorList = new ArrayList<SysDocAuthor>();
			KmsKnowledgeMainAuthor kmsKnowledgeMainAuthor = new KmsKnowledgeMainAuthor();
			kmsKnowledgeMainAuthor.setFdAuthorFag(0);
			kmsKnowledgeMainAuthor.setFdSysDocBaseInfo(kmsMultidocKnowledge);
			kmsKnowledgeMainAuthor.setFdSysOrgElement(docAuthor);
			authorList.add(kmsKnowledgeMainAuthor);
			kmsMultidocKnowledge.setFdDocAuthorList(authorList);
		}
		//匿名(1.数据来源2.其他模块制作的合同3.流程触发：指定待阅人员为匿名，处理人重定向)，请使用原记录的创建人来查看
		if(UserUtil.getKMSSUser().isAnonymous()){
			if (docCreator != null) {
				kmsMultidocKnowledge.setDocCreator(docCreator);
			}else{
				kmsMultidocKnowledge.setDocCreator(docAuthor);
			}
		}else{
			kmsMultidocKnowledge.setDocCreator(curUser);
		}

		// Falls back to the record's docSubject or fdName property when the mapping is blank or
		// resolves to null.
		setField(kmsKnowledgeSubside.getDocSubjectMapping(), mainModel, kmsMultidocKnowledge, "docSubject");
		if (StringUtil.isNull(kmsMultidocKnowledge.getDocSubject())) {
			kmsMultidocKnowledge.setDocSubject(getModelSubject(mainModel));
		}
		
		setFileExtendData(kmsMultidocKnowledge, kmsKnowledgeSubside, mainModel);
	}

	@Override
    public Map<String, String> getOptions(String modelName, String type, String templateService, String templateId) throws Exception {
		Map<String, String> map = new HashMap<>();
		SysDictModel dict = SysDataDict.getInstance()
				.getModel(modelName);
		List<SysDictCommonProperty> props = dict.getPropertyList();
		if (StringUtil.isNotNull(type)) {
			String[] types = type.split("\\|");
			for (SysDictCommonProperty sysDictCommonProperty : props) {
				if (Arrays.asList(types)
						.contains(sysDictCommonProperty
								.getType())) {
					String title = ResourceUtil
							.getString(
									sysDictCommonProperty
											.getMessageKey());
					// Properties whose message key resolves to an empty title are left out, so
					// they cannot be offered as options.
					if (StringUtil.isNotNull(title)) {
						map.put(sysDictCommonProperty.getName(),
								title);
					}

				}
			}
			SysDictExtendModel sysDictExtendModel = getExtendModel(templateService, templateId);
			if(sysDictExtendModel!=null) {
				List<SysDictCommonProperty> properties = sysDictExtendModel.getPropertyList();
				for (SysDictCommonProperty sysDictCommonProperty : properties) {
					if(sysDictCommonProperty instanceof SysDictExtendProperty){
						SysDictExtendProperty extendProp = (SysDictExtendProperty)sysDictCommonProperty;
						if (Arrays.asList(types)
								.contains(extendProp
										.getType())) {
							String title = extendProp.getLabel();
							if (StringUtil.isNotNull(title)) {
								map.put(extendProp.getName(),
										title);
							}
						}
					}
				}
				return map;
			}else {
				return map;
			}
		} else {
			return map;
		}
	}

	/**
	 * Returns null when either argument is blank, the template is not found, or it has no form
	 * template. Otherwise the dictionary is loaded from the first form template's file name, and
	 * the template service is looked up by the given bean name.
	 */
	private SysDictExtendModel getExtendModel(String templateService, String templateId) throws Exception {
		if(StringUtil.isNull(templateService) || StringUtil.isNull(templateId)) {return null;}
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(templateService);
		IBaseModel model = service.findByPrimaryKey(templateId);
		if (model == null) {
			return null;
		}
		List list = sysFormTemplateService.getCoreModels(model, null);
		if (!ArrayUtil.isEmpty(list)) {
			SysFormTemplate sysFormTemplate = (SysFormTemplate) list.get(0);
			return  getDictLoadService().loadDictByFileName(sysFormTemplate.getFdFormFileName());
		}
		return null;
	}

	/**
	 * 沉淀配置中不生成附件的特殊判断
	 */
	private boolean isNotNeedWhenSubside(SysAttMain attMain) {
		// An attachment is skipped when its fdKey ends with any of these suffixes. A null or empty
		// key is always copied.
		String[] noFileKeys = {"_sp", "_sg", "_qz", "_hw", "historyVersionAttachment", "WPSCenterSelfAttachment"};
		String fdKey = attMain.getFdKey();
		if (StringUtil.isNotNull(fdKey)) {
			for (String key : noFileKeys) {
				if (fdKey.endsWith(key)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
    public void addFileAttachement(KmsMultidocKnowledge kmsMultidocKnowledge,
			IBaseModel mainModel) throws Exception {
		// Without the converter flag, every file goes in under the plain "attachment" key.
		addFileAttachement(kmsMultidocKnowledge,mainModel,false);

	}

	@Override
    public void addFileAttachement(KmsMultidocKnowledge kmsMultidocKnowledge,
			IBaseModel mainModel,boolean toPdfAlive) throws Exception {
		// Each kept attachment is read fully into memory and re-added to the knowledge document as
		// a byte attachment. Its file name is preserved, and the key is "attachment_tmp" when the
		// PDF client is available.
		List list = sysAttMainService.findAttListByModel(ModelUtil.getModelClassName(mainModel),
				mainModel.getFdId());
		if (list.size() > 0 && list != null) {
			for (int i = 0; i < list.size(); i++) {
				SysAttMain attmain = (SysAttMain) list.get(i);
				if (!isNotNeedWhenSubside(attmain)) {
					InputStream is = sysAttMainService.getInputStream(attmain);
					try {
						sysAttMainService.addAttachment(kmsMultidocKnowledge, toPdfAlive?"attachment_tmp":"attachment",
								IOUtils.toByteArray(is), attmain.getFdFileName(), "byte");
					} finally {
						IOUtils.closeQuietly(is);
					}
				}
			}
		}
	}

	@Override
	public void addToPdfConventerQueen(KmsMultidocKnowledge kmsMultidocKnowledge, HttpServletRequest request)
			throws Exception {
		addToPdfConventerQueen(kmsMultidocKnowledge);
	}
	/**
	 * Lists every attachment of the saved document. The extension is the text after the last dot,
	 * or the whole name when there is none. For example, "report.docx" gives "docx" and is queued
	 * for PDF, while "photo.png" is not in the list and is copied instead.
	 */
	public void addToPdfConventerQueen(KmsMultidocKnowledge kmsMultidocKnowledge)
			throws Exception {
		List<SysAttMain> fs = sysAttMainService.findAttListByModel(
				kmsMultidocKnowledge.getDocType(),
				kmsMultidocKnowledge.getFdId());

		for(SysAttMain sysAttMain : fs){
			String fdFileName = sysAttMain.getFdFileName();
			String fileType = fdFileName.substring(fdFileName.lastIndexOf(".")+1);
			if(convertTypes.toLowerCase().contains(fileType.toLowerCase())){
				// The queue result can be null. In that case neither branch runs and nothing is
				// copied.
				SysFileConvertQueue queue = getConvertQueueService().addQueueToPDF(sysAttMain.getFdFileId(), sysAttMain.getFdFileName(),
						sysAttMain.getFdModelName(), sysAttMain.getFdModelId(), "", sysAttMain.getFdId(), "");
				if(queue!=null){
					// With status 4, the converted file is saved through the callback service at
					// once. Any other status only logs and relies on a later message, as the debug
					// text states.
					if(queue.getFdConvertStatus() == 4){
						Map<String, String> receiveInfos = new HashMap<String, String>();
						receiveInfos.put("queueId",queue.getFdId());
						receiveInfos.put("attMainId",sysAttMain.getFdId());
						receiveInfos.put("converterFullKey", "toPDF-Aspose");
						getConvertCallbackService().saveMultidocFile(receiveInfos);
					}else {
						logger.debug("已加入队列，或转换队列中已存在该文件，等待转换完成消息");
					}
				}
			}else{
				// Files that are not convertible are re-added under the plain "attachment" key
				// with order 1. This covers the case where the originals were stored under
				// "attachment_tmp" while the PDF client was up. addQueue is false so the copy is
				// not queued again.
				InputStream inputStream = sysAttMain.getInputStream();
				String fileName =sysAttMain.getFdFileName();
				try{
					byte[] byteArray = IOUtils.toByteArray(inputStream);

					SysAttMain syspdf = new SysAttMain();
					syspdf.setDocCreateTime(new Date());
					syspdf.setFdFileName(fileName);
					syspdf.setFdSize((double) byteArray.length);
					syspdf.setFdFileName(fileName);
					syspdf.setDocCreateTime(new Date());
					String contentType = FileMimeTypeUtil.getContentType(fileName);
					syspdf.setFdContentType(contentType);
					syspdf.setInputStream(new ByteArrayInputStream(byteArray));
					syspdf.setFdKey("attachment");
					syspdf.setFdModelId(sysAttMain.getFdModelId());
					syspdf.setFdModelName("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
					syspdf.setFdAttType("byte");
					syspdf.setFdOrder(1);
					syspdf.setAddQueue(false);
					sysAttMainService.add(syspdf);
				}finally {
					IOUtils.closeQuietly(inputStream);
				}
			}
		}
	}

	@Override
    public boolean isConvertByAspose() {
		// An empty configured convert type counts as the default converter. Only another explicit
		// value returns false.
		KmsMultidocSubsideConfig config = KmsMultidocSubsideConfig.newInstance();
		if (StringUtils.isEmpty(config.getConvertType())
				|| "aspose".equals(config.getConvertType())) {
			return true;
		}
		return false;
	}

	@Override
    public boolean checkConvertCfg(KmsMultidocKnowledge kmsMultidocKnowledge, String fileName) throws Exception {
		boolean convertByAspose = isConvertByAspose();
		// Under the default converter every file counts as convertible. Because of this, the
		// switch below never sees a null type, since an empty type returns here.
		if (convertByAspose) {
			return true;
		}
		// Lowercased extension after the last dot, checked by substring against the per-type list.
		// For example, "Plan.DOCX" gives "docx", found in a list containing "docx". Unknown types
		// leave the result false.
		String eName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		KmsMultidocSubsideConfig config = KmsMultidocSubsideConfig.newInstance();
		String convertType = config.getConvertType();
		boolean result = false;
		switch (convertType) {
			case "wps":
				if (CONVERT_TYPES_WPSPREVIEW.contains(eName)) {
					result = true;
				}
				break;
			case "foxit":
				if (CONVERT_TYPES_FUXIN.contains(eName)) {
					result = true;
				}
				break;
			case "dianju":
				if (CONVERT_TYPES_DIANJU.contains(eName)) {
					result = true;
				}
				break;
			case "wpsCenter":
				if (CONVERT_TYPES_WPSCENTER.contains(eName)) {
					result = true;
				}
				break;
			default:
				break;
		}
		return result;
	}

	private SysFileConvertQueue doAdd2Queue(KmsMultidocKnowledge kmsMultidocKnowledge,
			SysAttMain sysAttMain) throws Exception {

		// A file is treated as the main document when its name equals subject plus ".html", which
		// is the name the print page was saved with. Such a file uses the HTML convert key; every
		// other file uses the attachment key.
		String mainDocFileName = kmsMultidocKnowledge.getDocSubject() + ".html";
		KmsMultidocSubsideConfig config = KmsMultidocSubsideConfig.newInstance();
		String converterType =  StringUtils.isEmpty(config.getConvertType())?"aspose":config.getConvertType();
		String converterKey = StringUtils.equals(mainDocFileName, sysAttMain.getFdFileName())?config.getHtmlConvertKey():config.getAttConvertKey();
		
		// 转换Key
		if (converterKey == null) {
			// A missing key in the configuration falls back to PDF conversion.
			converterKey = "toPDF";
		}

		ConvertParameter convertParams = new ConvertParameter(converterType, converterKey, "remote",
				new net.sf.json.JSONObject().toString());

		// The queue service is not fixed. It is the bean named by the "service" parameter of the
		// "multidocSubsideAddQueue" extension on the addQueue extension point, and the conversion
		// parameters carry an empty JSON object.
		IExtensionPoint point = Plugin
				.getExtensionPoint("com.selnotix.kmss.sys.filestore.convert.addQueue");
		IExtension[] extensions = point.getExtensions();
		IExtension extension = Plugin.getExtension(extensions,
				"key",
				"multidocSubsideAddQueue");
		String serviceName = Plugin.getParamValueString(extension,
				"service");
		ConvertAddQueueExtension service = (ConvertAddQueueExtension) SpringBeanUtil.getBean(serviceName);
		return service.addQueue(sysAttMain,convertParams,null);
	}

	@Override
	public void addToConventerQueen(KmsMultidocKnowledge kmsMultidocKnowledge, HttpServletRequest request) throws Exception {
		addToConventerQueen(kmsMultidocKnowledge);
	}

	/**
	 * Only files stored under "attachment_tmp" are sent to the configured converter. The isMainDoc
	 * flag tells saveConvertedFile to name the result after the document and place it first.
	 */
	public void addToConventerQueen(KmsMultidocKnowledge kmsMultidocKnowledge)
			throws Exception {
		String mainDocFileName = kmsMultidocKnowledge.getDocSubject() + ".html";
		List<SysAttMain> fs = sysAttMainService.findAttListByModel(
				kmsMultidocKnowledge.getDocType(),
				kmsMultidocKnowledge.getFdId());

		for (SysAttMain sysAttMain : fs) {
			if("attachment_tmp".equals(sysAttMain.getFdKey())){
				SysFileConvertQueue queue = doAdd2Queue(kmsMultidocKnowledge, sysAttMain);
				if (queue != null) {
					if (queue.getFdConvertStatus() == 4) {
						boolean isMainDoc = StringUtils.equals(sysAttMain.getFdFileName(), mainDocFileName);
						Map<String, String> receiveInfos = new HashMap<String, String>();
						receiveInfos.put("queueId", queue.getFdId());
						receiveInfos.put("attMainId", sysAttMain.getFdId());
						receiveInfos.put("isMainDoc", String.valueOf(isMainDoc));
						saveConvertedFile(receiveInfos,queue);
					} else {
						logger.debug("已加入队列，或转换队列中已存在该文件，等待转换完成消息");
					}
				}
			}
		}
	}


	@Override
    public void saveConvertedFile(Map<String, String> receiveInfos, SysFileConvertQueue queue) throws Exception {
		// Does nothing without an attachment id. The converted file name is built as convertKey +
		// "-" + a type label + "_" + "pdf" or "ofd". For example, key "toPDF" with a type missing
		// from the switch gives "toPDF-pdf" and extension ".pdf".
		String attMainId = receiveInfos.get("attMainId");
		if (attMainId != null) {
			String convertType = queue.getFdConverterType();
			String convertKey = queue.getFdConverterKey();
			String fileExt = "";
			StringBuilder prefix = new StringBuilder();
			prefix.append(convertKey).append("-");
			switch (convertType) {
				case "aspose": prefix.append("Aspose").append("_"); break;
				case "foxit": prefix.append("Foxit").append("_"); break;
				case "wps": prefix.append("WPS").append("_"); break;
				case "dianju": prefix.append("Dianju").append("_"); break;
				case "wpsCenter": prefix.append("WPSCenter").append("_"); break;
				default: break;
			}

			if ("toOFD".equals(convertKey)) {
				prefix.append("ofd");
				fileExt = ".ofd";
			} else if ("toPDF".equals(convertKey)) {
				prefix.append("pdf");
				fileExt = ".pdf";
			}

			String queueId = receiveInfos.get("queueId");
			// The queue must still exist. Otherwise an IllegalArgumentException stops the save
			// before any attachment is touched.
			if (!getConvertQueueService().isExist(queueId)) {
				throw new IllegalArgumentException("未找到队列：" + queueId + " 跳过后续逻辑");
			}

			SysAttMain sysAttMain = (SysAttMain) sysAttMainService.findByPrimaryKey(attMainId);
			String pdfFileName = prefix.toString();
			String pdfFilePath =SysAttViewerUtil.getConvertFilePath(sysAttMain,pdfFileName);
			String filePath = SysAttViewerUtil.getAttFilePath(sysAttMain);

			// A converted path that is null or equal to the source path means no converted output
			// was found. It is logged and raised as FileNotFoundException.
			if (pdfFilePath != null && !pdfFilePath.equals(filePath)) {
				String fileName = sysAttMain.getFdFileName();
				int fdOrder = 1;
				InputStream inputStream = null;
				try {
					String isMainDoc = receiveInfos.get("isMainDoc");
					// Main document "plan.html" becomes "plan.pdf" with order 0, so it sorts
					// first. Other files keep their old extension, for example "data.xlsx" becomes
					// "data_xlsx.pdf". Names without a dot stay unchanged.
					if (fileName.contains(".")) {
						String extName = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
						if ("true".equals(isMainDoc)) {
							fdOrder = 0;
							fileName = fileName.substring(0, fileName.lastIndexOf(".")) + fileExt;
						} else {
							fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" + extName + fileExt;
						}
					}
					// If an "attachment" with this file name already exists on the same document,
					// the method returns. This prevents repeated completion handling from adding
					// duplicates.
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("fdModelId=:fdModelId and fdKey=:fdKey and fdFileName=:fdFileName");
					hqlInfo.setParameter("fdModelId", sysAttMain.getFdModelId());
					hqlInfo.setParameter("fdKey", "attachment");
					hqlInfo.setParameter("fdFileName", fileName);
					Object obj = sysAttMainService.findFirstOne(hqlInfo);

					if(obj!=null){
						return;
					}
					inputStream = SysAttViewerUtil.getConvertFileInputStream(sysAttMain,pdfFileName);
					byte[] byteArray = IOUtils.toByteArray(inputStream);
					SysAttMain syspdf = new SysAttMain();
					syspdf.setDocCreateTime(new Date());
					syspdf.setFdFileName(fileName);
					syspdf.setFdSize((double) byteArray.length);
					syspdf.setFdFileName(fileName);
					syspdf.setDocCreateTime(new Date());
					String contentType = FileMimeTypeUtil.getContentType(fileName);
					syspdf.setFdContentType(contentType);
					syspdf.setInputStream(new ByteArrayInputStream(byteArray));
					syspdf.setFdKey("attachment");
					syspdf.setFdModelId(sysAttMain.getFdModelId());
					syspdf.setFdModelName("com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge");
					syspdf.setFdAttType("byte");
					syspdf.setFdOrder(fdOrder);
					sysAttMainService.add(syspdf,false,false);
				}finally {
					if(inputStream!= null){
						IOUtils.closeQuietly(inputStream);
					}
				}
			}else{
				logger.error(filePath +"转换后的PDF文件[" + pdfFileName + "]未找到");
				throw new FileNotFoundException(filePath +"转换后的PDF文件[" + pdfFileName + "]未找到");
			}

		}
	}
	@Override
	public void addFilePrintPage(KmsMultidocKnowledge kmsMultidocKnowledge,
			HttpServletRequest request, String url, String fileName) throws Exception {
		addFilePrintPage(kmsMultidocKnowledge, request, url, fileName, false);
	}
	public void addFilePrintPage(KmsMultidocKnowledge kmsMultidocKnowledge,
			HttpServletRequest request, String url, String fileName, boolean toPdfAlive) throws Exception {
		// The page is fetched with the caller's request from the configured inner URL prefix plus
		// the relative URL, then post-processed. An empty result adds nothing. Bytes are stored as
		// UTF-8 under "attachment_tmp" or "attachment" depending on toPdfAlive.
		HtmlToMht htm = new HtmlToMht(false);
		String serverUrl = ResourceUtil.getKmssConfigString("kmss.innerUrlPrefix");
		url = serverUrl + url;
		String page = htm.getClientPage(request, url);
		page = new HtmlHandler().handlingHTMLAgain(page);
		if (StringUtil.isNotNull(page)) {
			sysAttMainService.addAttachment(kmsMultidocKnowledge, toPdfAlive?"attachment_tmp":"attachment", page.getBytes(StandardCharsets.UTF_8),
					fileName, "byte");
		}
	}
	
	/**
	 * Returns null for a null model or blank field name. A readable bean property is tried first,
	 * and a read failure is only logged.
	 */
	private Object getValue(IBaseModel mainModel, String fieldName, String setFieldName) throws Exception {
		
		Object obj = null;
		if (mainModel == null) return obj;
		
		if(StringUtil.isNotNull(fieldName)) {
			if(PropertyUtils.isReadable(mainModel, fieldName)){
				try{
					obj = PropertyUtils.getProperty(mainModel, fieldName);
				}catch(Exception e){
					logger.warn("操作失败,无法获取属性值!域模型:" + mainModel.getClass().getName() + ",属性名:" + fieldName);
				}
			}
			
			// The fallback reads the first map decoded from the model's extended-data XML. For the
			// "docCreator" target the stored value must be a map with an "id", which is then
			// loaded as a person.
			if (obj == null && mainModel instanceof IExtendDataModel) {
				IExtendDataModel dataModel = (IExtendDataModel) mainModel;
				List list = null;
				try {
					list = ObjectXML.objectXMLDecoderByString(dataModel.getExtendDataXML());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!ArrayUtil.isEmpty(list)) {
					Map<String, Object> map = (Map<String, Object>) list.get(0);
					obj = map.get(fieldName);
					if ("docCreator".equals(setFieldName) && obj != null){
						Map<String, Object> creator = (Map<String, Object>)obj;
						String id = (String) creator.get("id");
						IBaseService service = (IBaseService)SpringBeanUtil.getBean("sysOrgPersonService");
						obj = service.findByPrimaryKey(id);
					}
				}
			}
		}
		return obj;
	}
	
	/**
	 * Tries docSubject, then fdName. Returns null and logs when both reads throw.
	 */
	private String getModelSubject(IBaseModel mainModel) {
		String subject = null;
		try {
			subject = (String) PropertyUtils.getProperty(mainModel, "docSubject");
		} catch (Exception e) {
			try {
				subject = (String) PropertyUtils.getProperty(mainModel, "fdName");
			} catch (Exception ex) {
				logger.error("未找到文档标题");
			}
		}
		return subject;
	}

	/**
	 * Any failure, including a docCreator that is not a SysOrgPerson, is logged and gives null.
	 * Callers then fall back to other users.
	 */
	private SysOrgPerson getModelCreator(IBaseModel mainModel) {
		SysOrgPerson person = null;
		try {
			person = (SysOrgPerson) PropertyUtils.getProperty(mainModel,"docCreator");
		} catch (Exception e) {
			logger.error("未找到创建人");
		}
		return person;
	}
	
	private void setFileExtendData(KmsMultidocKnowledge kmsMultidocKnowledge, KmsMultidocSubside kmsMultidocSubside,
			IBaseModel mainModel) throws Exception {
		// Runs only when the category has a property template with references. Each reference's
		// structure name is mapped to a source field through the subside configuration, and the
		// collected values are stored as extended-data XML with the category's extended file path.
		KmsKnowledgeCategory category = kmsMultidocSubside.getCategory();
		if (category != null && category.getSysPropertyTemplate() != null && category.getSysPropertyTemplate().getFdReferences() != null) {
			List<SysPropertyReference> references = category.getSysPropertyTemplate().getFdReferences();
			Map<String, Object> modelData = new HashMap<String, Object>();
			for (SysPropertyReference reference : references) {
				String key = reference.getFdDefine().getFdStructureName();
				modelData.put(key, getValue(mainModel, KmsMultidocKnowledgeUtil.getFieldName(kmsMultidocSubside, key), null));
			}
			kmsMultidocKnowledge.setExtendFilePath(SysPropertyUtil.getExtendFilePath(category));
			kmsMultidocKnowledge.setExtendDataXML(ObjectXML.objectXmlEncoder(modelData));
		}
	}

	/**
	 * A null value leaves the target untouched. A failed assignment is only logged, so callers
	 * must check the target afterwards, as addFileField does for docSubject.
	 */
	private void setField(String fieldName, IBaseModel mainModel, KmsMultidocKnowledge kmsMultidocKnowledge, String setFieldName) throws Exception {
		Object obj = getValue(mainModel, fieldName, setFieldName);
		if (obj != null) {
			try {
				PropertyUtils.setProperty(kmsMultidocKnowledge,setFieldName,obj);
			} catch (Exception e) {
				logger.warn("操作失败，属性赋值错误！ 域模型：" + mainModel.getClass().getName() + "，from：" + fieldName + "，to：" + setFieldName + "，value：" + obj);
			}
		}
	}

	@Override
	public void addFilePrintPageZoom(KmsMultidocKnowledge kmsMultidocKnowledge,
			HttpServletRequest request, String url, String fileName,String zoom) throws Exception {
		// Same flow as addFilePrintPage, but with the zoom-aware HTML handler, and the result is
		// always stored under the plain "attachment" key.
		HtmlToMht htm = new HtmlToMht(false);
		String serverUrl = ResourceUtil.getKmssConfigString("kmss.innerUrlPrefix");
		url = serverUrl + url;
		String page = htm.getClientPage(request, url);
		page = new KmsMultidocHtmlHandler().handlingHTMLAgainZoom(page,zoom);
		if (StringUtil.isNotNull(page)) {
			sysAttMainService.addAttachment(kmsMultidocKnowledge, "attachment", page.getBytes("UTF-8"),
					fileName, "byte");
		}
	}

	@Override
	public String addSubsideDoc(IBaseModel origModel, Map<String, String> fdData) throws Exception {
		// Order matters. Validation builds the unsaved document. Creator and category must be set
		// before plain fields, properties and editor rights read them. Attachments are added
		// before the final save, which runs under the creator when the session is anonymous. Every
		// failure is logged and rethrown unchanged.
		try {
			IKmsMultidocKnowledgeService kmsMultiSer = getMultiSer();
			KmsMultidocKnowledge multiDoc = checkData(fdData, kmsMultiSer);
			updateAuthorAndCreator(fdData, multiDoc, kmsMultiSer);
			updateNormalData(fdData, multiDoc);
			updateProperty(fdData, multiDoc, origModel);
			recalculateEditorField(multiDoc);
			addAtts(fdData, multiDoc, kmsMultiSer);
			addSubsideDocToDB(multiDoc);
			return multiDoc.getFdId();
		} catch (Exception e) {
			logger.error("", e);
			throw e;
		}
	}

	/**
	 * Blank docSubject or docCategoryId, an unknown category, or a subject already used in that
	 * category all throw KmsRuntimeException. The returned document carries only the subject and
	 * category.
	 */
	private KmsMultidocKnowledge checkData(Map<String, String> fdData, IKmsMultidocKnowledgeService multiSer) throws Exception {
		String docSubject = fdData.get("docSubject");
		String docCategoryId = fdData.get("docCategoryId");

		// 1、验证前端传入的docSubject和docCategoryId不能为空
		if (StringUtils.isBlank(docSubject)) {
			throw new KmsRuntimeException("docSubject is null");
		}
		if (StringUtils.isBlank(docCategoryId)) {
			throw new KmsRuntimeException("docCategoryId is null");
		}

		// 2、获取知识分类模板
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory");
		hqlInfo.setWhereBlock("kmsKnowledgeCategory.fdId = :docCategoryId");
		hqlInfo.setParameter("docCategoryId", docCategoryId);
		KmsKnowledgeCategory docCategory = (KmsKnowledgeCategory) multiSer.findFirstOne(hqlInfo);
		if (docCategory == null) {
			throw new KmsRuntimeException("no docCategory for this docCategoryId: " + docCategoryId);
		}

		// 3、标题同名判断
		KmsMultidocKnowledge multiDoc = new KmsMultidocKnowledge();
		multiDoc.setDocSubject(docSubject);
		multiDoc.setDocCategory(docCategory);
		net.sf.json.JSONObject validInfo = multiSer.checkSubject(multiDoc);
		// checkSubject must return a JSON object containing "fdIsExist". The value is unboxed as a
		// Boolean, so a missing flag fails here.
		boolean exist = (Boolean) validInfo.get("fdIsExist");
		if (exist) {
			throw new KmsRuntimeException("kms-common:kms.common.exception.repeat", true);
		}

		return multiDoc;
	}

	private void updateAuthorAndCreator(Map<String, String> fdData, KmsMultidocKnowledge multiDoc, IKmsMultidocKnowledgeService multiSer) throws Exception {
		String docAuthorIdStr = fdData.get("docAuthorIds");
		String origCreatorId = fdData.get("origCreatorId");
		SysOrgPerson origCreator = null;
		if (StringUtils.isNotBlank(origCreatorId)) {
			origCreator = queryPersonById(origCreatorId, multiSer);
		}
		SysOrgPerson curUser = UserUtil.getUser();

		// 作者列表
		List<SysDocAuthor> authorList = new ArrayList<SysDocAuthor>();
		if (StringUtils.isNotBlank(docAuthorIdStr)) {
			// Authors come from the ';'-separated id list, and each flag is its position. For
			// example, "a;b" gives a with 0 and b with 1. Each entry is a person stub carrying
			// only the id.
			String[] docAuthorIds = docAuthorIdStr.split(";");
			int index = 0;
			for (String fdPid : docAuthorIds) {
				SysOrgPerson docAuthor = new SysOrgPerson();
				docAuthor.setFdId(fdPid);
				KmsKnowledgeMainAuthor kmsKnowledgeMainAuthor = new KmsKnowledgeMainAuthor();
				kmsKnowledgeMainAuthor.setFdAuthorFag(index);
				kmsKnowledgeMainAuthor.setFdSysDocBaseInfo(multiDoc);
				kmsKnowledgeMainAuthor.setFdSysOrgElement(docAuthor);
				authorList.add(kmsKnowledgeMainAuthor);
				index++;
			}
		} else {
			if (origCreator != null) {
				KmsKnowledgeMainAuthor kmsKnowledgeMainAuthor = new KmsKnowledgeMainAuthor();
				kmsKnowledgeMainAuthor.setFdAuthorFag(0);
				kmsKnowledgeMainAuthor.setFdSysDocBaseInfo(multiDoc);
				kmsKnowledgeMainAuthor.setFdSysOrgElement(origCreator);
				authorList.add(kmsKnowledgeMainAuthor);
			} else {
				KmsKnowledgeMainAuthor kmsKnowledgeMainAuthor = new KmsKnowledgeMainAuthor();
				kmsKnowledgeMainAuthor.setFdAuthorFag(0);
				kmsKnowledgeMainAuthor.setFdSysDocBaseInfo(multiDoc);
				kmsKnowledgeMainAuthor.setFdSysOrgElement(curUser);
				authorList.add(kmsKnowledgeMainAuthor);
			}
		}
		multiDoc.setFdDocAuthorList(authorList);

		// 创建人
		SysOrgPerson docCreator = null;
		String docCreatorId = fdData.get("docCreatorId");
		if (StringUtils.isNotBlank(docCreatorId)) {
			docCreator = queryPersonById(docCreatorId, multiSer);
		}
		if ((docCreator == null) && (!curUser.isAnonymous())) {
			docCreator = curUser;
		}
		if ((docCreator == null && origCreator != null)) {
			docCreator = origCreator;
		}
		if (docCreator == null) {
			// authorList always has at least one entry here, because the branch above adds the
			// original creator or the current user when no ids are given.
			docCreator = (SysOrgPerson) authorList.get(0).getFdSysOrgElement();
			docCreator = queryPersonById(docCreator.getFdId(), multiSer);
		}
		if (docCreator == null) {
			docCreator = curUser;
		}
		multiDoc.setDocCreator(docCreator);
	}

	/**
	 * Returns the first person with this id, or null when none matches.
	 */
	private SysOrgPerson queryPersonById(String fdId, IKmsMultidocKnowledgeService multiSer) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.organization.model.SysOrgPerson");
		hqlInfo.setWhereBlock("sysOrgPerson.fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		return (SysOrgPerson) multiSer.findFirstOne(hqlInfo);
	}

	private void updateNormalData(Map<String, String> fdData, KmsMultidocKnowledge multiDoc) {
		multiDoc.setSubModelId(fdData.get("subModelId"));
		multiDoc.setSubModelName(fdData.get("subModelName"));

		SysOrgPerson docCreator = multiDoc.getDocCreator();
		if (docCreator == null) {
			docCreator = UserUtil.getUser();
			multiDoc.setDocCreator(docCreator);
		}

		// The department is derived from the creator's parent only when none is set.
		if (multiDoc.getDocDept() == null && docCreator != null && docCreator.getFdParent() != null) {
			multiDoc.setDocDept(docCreator.getFdParent());
		}
		if (multiDoc.getDocCreateTime() == null) {
			multiDoc.setDocCreateTime(new Date());
		}

		// Every document created through this path gets the same fixed status value.
		multiDoc.setDocStatus("20");

		String docContent = fdData.get("docContent");
		if (StringUtils.isNotBlank(docContent)) {
			multiDoc.setDocContent(docContent);
		}
	}

	private void updateProperty(Map<String, String> fdData, KmsMultidocKnowledge multiDoc, IBaseModel origModel) throws Exception {
		// fdTmpXml is read as a JSON array of {fdField, value} pairs. The pairs map each property
		// structure name to a field of the original record, and values absent from the record are
		// stored as null.
		String tmpXml = fdData.get("fdTmpXml");
		KmsKnowledgeCategory category = multiDoc.getDocCategory();
		if (category != null && category.getSysPropertyTemplate() != null && category.getSysPropertyTemplate().getFdReferences() != null) {
			List<SysPropertyReference> references = category.getSysPropertyTemplate().getFdReferences();
			Map<String, Object> modelData = new HashMap<String, Object>();
			for (SysPropertyReference reference : references) {
				String key = reference.getFdDefine().getFdStructureName();
				String fieldName = getFieldName(tmpXml, key);
				Object modelDataValue = getValue(origModel, fieldName, null);
				modelData.put(key, modelDataValue);
			}
			multiDoc.setExtendFilePath(SysPropertyUtil.getExtendFilePath(category));
			multiDoc.setExtendDataXML(ObjectXML.objectXmlEncoder(modelData));
		}
	}

	/**
	 * Returns the value of the first element whose fdField equals key, or null when tmpXml is
	 * blank or nothing matches. For example, [{"fdField":"author","value":"docCreator"}] with key
	 * "author" gives "docCreator".
	 */
	public String getFieldName(String tmpXml, String key) {
		String fieldName = null;
		if (StringUtils.isNotBlank(tmpXml)) {
			JSONArray array = JSONArray.fromObject(tmpXml);
			for (int i = 0; i < array.size(); i++) {
				net.sf.json.JSONObject obj = array.getJSONObject(i);
				if (obj.getString("fdField").equals(key)) {
					fieldName = obj.getString("value");
					break;
				}
			}
		}
		return fieldName;
	}

	private void recalculateEditorField(KmsMultidocKnowledge multiDoc) {
		// The category must be a BaseAuthTmpModel. Its edit flag is copied, and its editor lists
		// are appended to the document's lists.
		BaseAuthTmpModel fdTemplate = (BaseAuthTmpModel) multiDoc.getDocCategory();
		multiDoc.setAuthEditorFlag(fdTemplate.getAuthEditorFlag());
		if (fdTemplate.getAuthAllEditors() != null) {
			multiDoc.getAuthAllEditors().addAll(new ArrayList(fdTemplate.getAuthAllEditors()));
		}
		if(fdTemplate.getAuthEditors()!=null) {
			multiDoc.getAuthEditors().addAll(new ArrayList(fdTemplate.getAuthEditors()));
		}
		if(fdTemplate.getAuthOtherEditors()!=null) {
			multiDoc.getAuthOtherEditors().addAll(new ArrayList(fdTemplate.getAuthOtherEditors()));
		}
	}

	private void addAtts(Map<String, String> fdData, KmsMultidocKnowledge multiDoc, IKmsMultidocKnowledgeService multiSer) throws Exception {
		// With the default converter, the key depends only on PDF client availability. Otherwise,
		// subside type "none" keeps plain "attachment" without per-file checks, and any other type
		// leaves fdAttKey null so that checkConvertCfg picks the key per file.
		boolean asposeConvert = isConvertByAspose();

		ISysFileConvertClientService sysFileConvertClientService = (ISysFileConvertClientService) SpringBeanUtil.getBean("sysFileConvertClientService");
		sysFileConvertClientService.refreshClients(false);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("converterFullKey = :converterFullKey and avail = :avail ");
		hqlInfo.setParameter("converterFullKey", "toPDF-Aspose");
		hqlInfo.setParameter("avail", true);
		SysFileConvertClient findClients = (SysFileConvertClient) sysFileConvertClientService.findFirstOne(hqlInfo);
		boolean toPdfAlive = findClients != null;

		boolean checkConvertCfg;
		String fdAttKey;
		if (asposeConvert) {
			checkConvertCfg = false;
			fdAttKey = toPdfAlive ? "attachment_tmp" : "attachment";
		} else {
			String subsideType = KmsMultidocSubsideConfig.newInstance().getSubsideType();
			if("none".equals(subsideType)) {
				checkConvertCfg = false;
				fdAttKey = "attachment";
			} else {
				checkConvertCfg = true;
				fdAttKey = null;
			}
		}

		// New uploads are copied first, then the original record's files. The order counter
		// carries over, so originals sort after the new ones. Only the new uploads are deleted
		// once copied.
		int fdAttOrder = 0;
		String fdNewAttIdStr = fdData.get("fdNewAttIds");
		fdAttOrder = addAttsToDB(multiDoc, fdNewAttIdStr, checkConvertCfg, fdAttKey, fdAttOrder, true);

		String fdOrigAttIdStr = fdData.get("fdOrigAttIds");
		addAttsToDB(multiDoc, fdOrigAttIdStr, checkConvertCfg, fdAttKey, fdAttOrder, false);

		// Conversion follows the same split. The default converter queues PDF only when its client
		// is up, and other converters queue files stored under "attachment_tmp".
		if (asposeConvert) {
			if (toPdfAlive) {
				addToPdfConventerQueen(multiDoc);
			}
		} else {
			addToConventerQueen(multiDoc);
		}
	}

	/**
	 * Returns the next free order. For example, two new ids starting at 0 are stored with orders 0
	 * and 1 and return 2, so the originals continue at 2. Ids that match no attachment are
	 * silently skipped.
	 */
	private int addAttsToDB(KmsMultidocKnowledge multiDoc, String fdAttIdStr, boolean checkConvertCfg, String fdAttKey, int fdAttOrder, boolean delFlag) throws Exception {
		if (StringUtils.isBlank(fdAttIdStr)) {
			return fdAttOrder;
		}
		String[] fdAttIds = fdAttIdStr.split(";");
		List<String> fdAttIdList = new ArrayList<String>(Arrays.asList(fdAttIds));
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.attachment.model.SysAttMain");
		hqlInfo.setWhereBlock("sysAttMain.fdId in (:fdAttIdList)");
		hqlInfo.setParameter("fdAttIdList", fdAttIdList);
		List<SysAttMain> fdAttList = findList(hqlInfo);
		if (fdAttList != null && !fdAttList.isEmpty()) {
			InputStream is = null;
			try {
				for (SysAttMain sysAttMain : fdAttList) {
					String thisFdAttKey;
					if (checkConvertCfg) {
						if(checkConvertCfg(multiDoc, sysAttMain.getFdFileName())) {
							thisFdAttKey = "attachment_tmp";
						} else {
							thisFdAttKey = "attachment";
						}
					} else {
						thisFdAttKey = fdAttKey;
					}
					is = sysAttMainService.getInputStream(sysAttMain);
					// Each copy is made from the full byte content of the source attachment and
					// keeps its file name. The order value is used and then incremented.
					sysAttMainService.addAttachment(multiDoc, thisFdAttKey, IOUtils.toByteArray(is),
							sysAttMain.getFdFileName(), "byte", true, fdAttOrder ++, false);
					IOUtils.closeQuietly(is);
					if (delFlag) {
						// The source's model link is cleared before deletion, so it no longer
						// points at any document when it is removed.
						sysAttMain.setFdModelName(null);
						sysAttMain.setFdModelId(null);
						sysAttMainService.delete(sysAttMain);
					}
				}
			} catch (Exception e) {
				logger.error("", e);
				throw e;
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
		return fdAttOrder;
	}

	private void addSubsideDocToDB(KmsMultidocKnowledge multiDoc) throws Exception {
		// An anonymous session runs the save under the document's creator through the background
		// auth service. Otherwise the document is saved directly as the current user.
		if (UserUtil.getKMSSUser().isAnonymous()) {
			getBackAuthSer().switchUser(multiDoc.getDocCreator(), new Runner() {
				@Override
				public Object run(Object parameter) throws Exception {
					KmsMultidocKnowledge kmsMultiDoc = (KmsMultidocKnowledge)parameter;
					getMultiSer().addSubsideDocToDB(kmsMultiDoc);
					return null;
				}
			}, multiDoc);
		} else {
			getMultiSer().addSubsideDocToDB(multiDoc);
		}
	}

}
