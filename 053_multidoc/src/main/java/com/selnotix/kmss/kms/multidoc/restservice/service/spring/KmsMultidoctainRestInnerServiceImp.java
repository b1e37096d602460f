/*
 * Exposes add, update, delete, query and new-edition operations on multi-document knowledge
 * records for REST callers. Request fields are copied onto a KmsMultidocKnowledgeForm by
 * formatKmsMultidocKnowledgeByRequest, and workflow start parameters are applied by initWorkFlow.
 * Persistence goes through updateModel, which runs the adds and updates in a new transaction as a
 * switched user. Attachments are handled afterwards through an AttachmentProcessor, keyed by
 * record id and model class name. Service beans are looked up lazily from Spring, and responses
 * carry small field maps built by formatKmsMultidocKnowledge or formatFormData.
 */
package com.selnotix.kmss.kms.multidoc.restservice.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.webservice.processor.attachment.AttachmentProcessor;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeMainAuthorForm;
import com.selnotix.kmss.kms.knowledge.restservice.util.RSBaseResponse;
import com.selnotix.kmss.kms.knowledge.service.IKmsKnowledgeCategoryService;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocKnowledgeForm;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.restservice.form.KmsMultidoctainRequest;
import com.selnotix.kmss.kms.multidoc.restservice.service.IKmsMultidoctainRestInnerService;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.webservice.DefaultStartParameter;
import com.selnotix.kmss.sys.workflow.webservice.WorkFlowParameterInitializer;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;

/**
 * 基于REST接口的多文档接口服务内部实现类
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class KmsMultidoctainRestInnerServiceImp
		implements IKmsMultidoctainRestInnerService {

	// Casts the form to ISysWfMainForm, so callers must pass a form that implements that interface
	// or a ClassCastException is thrown.
	private void initWorkFlow(IExtendForm form, KmsMultidoctainRequest req)
			throws Exception {
		DefaultStartParameter defaultStartParameter = buildDefaultStartParameter(
				req);
		WorkFlowParameterInitializer.initialize(
				(ISysWfMainForm) form, defaultStartParameter);

	}

	// The request argument is not read. The status is fixed at "20", and the drafter is whoever
	// UserUtil.getUser() returns at call time, not the creator named in the request.
	private DefaultStartParameter buildDefaultStartParameter(
			KmsMultidoctainRequest request) {
		DefaultStartParameter param = new DefaultStartParameter();
		param.setDocStatus("20");
		param.setDrafterId(UserUtil.getUser().getFdId());
		return param;
	}

	// One processor instance is shared by all three attachment helpers below.
	protected AttachmentProcessor attachmentProcessor = new AttachmentProcessor();

	// The attachment helpers read this field directly instead of calling getMainService, so it
	// must already be resolved. Each public operation here calls getMainService before reaching
	// them.
	protected IKmsMultidocKnowledgeService kmsMultidocKnowledgeService;

	protected IKmsKnowledgeCategoryService kmsKnowledgeCategoryService;

	protected void saveAttachmentFile(KmsMultidoctainRequest req,
			IExtendForm form, String modelId) throws Exception {
		// Saves the attachment forms carried by the request against modelId, using the form's
		// model class name as the owner type.
		attachmentProcessor.saveAttachments(req.getAttachmentForms(), modelId,
				form.getModelClass().getName(), kmsMultidocKnowledgeService);
	}

	protected void saveAttachmentFileToNewVer(String oModelId, String nModelId,
			IExtendForm form) throws Exception {
		// Reads the old record's attachments under the key "attachment" and saves them against the
		// new id. The new id must already be on the form, which initFormSetting provides in
		// newEditionDoc.
		List<AttachmentForm> list = attachmentProcessor.getRelateAttachments(
				oModelId, form.getModelClass().getName(), "attachment");
		attachmentProcessor.saveAttachments(list, nModelId,
				form.getModelClass().getName(), kmsMultidocKnowledgeService);
	}

	protected void deleAttachmentFile(KmsMultidoctainRequest req,
			IExtendForm form, String modelId) throws Exception {
		// Builds a bare model by reflection with only its id set, which is enough for the
		// processor to locate that record's attachments. The model class therefore needs an
		// accessible no-arg constructor.
		IBaseModel model = (IBaseModel) form.getModelClass().newInstance();
		model.setFdId(modelId);
		attachmentProcessor.delAttachmentsForUpdate(model);
	}

	protected IKmsMultidocKnowledgeService getMainService() {
		// Resolves the bean by name on the first call and caches it in the field for later calls.
		if (kmsMultidocKnowledgeService == null) {
			kmsMultidocKnowledgeService = (IKmsMultidocKnowledgeService) SpringBeanUtil
					.getBean("kmsMultidocKnowledgeService");
		}
		return kmsMultidocKnowledgeService;
	}

	protected IKmsKnowledgeCategoryService getMCategoryService() {
		// Same lazy lookup-and-cache pattern as getMainService, for the category service.
		if (kmsKnowledgeCategoryService == null) {
			kmsKnowledgeCategoryService = (IKmsKnowledgeCategoryService) SpringBeanUtil
					.getBean("kmsKnowledgeCategoryService");
		}
		return kmsKnowledgeCategoryService;
	}

	/**
	 * map的数据格式如下，参考：{userId:ID,add:{MAIN},addForm:{MAINFORM},update:{MAIN},updateForm:{MAINFORM},updateList:{MAINLIST}}
	 */
	public void updateModel(Map<String, Object> map) throws Exception {
		// String.valueOf turns a missing "userId" entry into the text "null", not a null
		// reference.
		String creaId = String.valueOf(map.get("userId"));
		IBackgroundAuthService backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil
				.getBean("backgroundAuthService");

		// Runs the Runner as the user with that id and passes the map in as its argument. Inside
		// run, the parameter named map is that same object and shadows the outer variable.
		backgroundAuthService.switchUserById(creaId, new Runner() {
			@Override
			public String run(Object map) throws Exception {
				TransactionStatus status = null;
				// Opens a transaction separate from any outer one; only the commit or rollback
				// below ends it.
				status = TransactionUtils.beginNewTransaction();
				try {
					Map<String, Object> nMap = (Map<String, Object>) map;
					KmsMultidocKnowledge addMain = (KmsMultidocKnowledge) nMap
							.get("add");
					KmsMultidocKnowledgeForm addMainForm = (KmsMultidocKnowledgeForm) nMap
							.get("addForm");
					KmsMultidocKnowledge updateMain = (KmsMultidocKnowledge) nMap
							.get("update");
					KmsMultidocKnowledgeForm updateMainForm = (KmsMultidocKnowledgeForm) nMap
							.get("updateForm");
					List<KmsMultidocKnowledge> updateList = (List<KmsMultidocKnowledge>) nMap
							.get("updateList");
					// Steps run in this order: model add, form add, form update, model update,
					// then the batch list; any absent key is skipped. In newEditionDoc the "add"
					// entry is saved first, so the records in updateList point at an already
					// stored record.
					if (addMain != null) {
						getMainService().add(addMain);
					}
					if (addMainForm != null) {
						getMainService().add(addMainForm, new RequestContext());
					}
					if (updateMainForm != null) {
						getMainService().update(updateMainForm,
								new RequestContext());
					}
					if (updateMain != null) {
						getMainService().update(updateMain);
					}
					if (updateList != null) {
						for (KmsMultidocKnowledge kmsMultidocKnowledge : updateList) {
							// read in the caller's session; the new transaction has a session of its own
							getMainService().update((KmsMultidocKnowledge) getMainService().getBaseDao().getHibernateSession().merge(kmsMultidocKnowledge));
						}
					}
					TransactionUtils.commit(status);
					return null;
				} catch (Exception e) {
					// Rolls back on any exception and rethrows, so none of the steps above stay
					// committed and the caller sees the failure.
					TransactionUtils.rollback(status);
					throw e;
				}
			}
		}, map);
	}

	/**
	 * 创建新版文档
	 */
	@Override
	public RSBaseResponse newEditionDoc(KmsMultidoctainRequest request)
			throws Exception {
		// 1、查询原文档信息
		RSBaseResponse response = new RSBaseResponse("failure");
		String fdId = request.getFdId();
		KmsMultidocKnowledge kmsMultidocKnowledge = (KmsMultidocKnowledge) getMainService()
				.findByPrimaryKey(fdId, null, true);
		// 1.1 若未找到对应文档，则返回“未找到对应文档”的提示信息
		if (kmsMultidocKnowledge == null) {
			// Returns a response built from a fixed message string instead of throwing, leaving
			// nothing changed.
			return new RSBaseResponse(
					"\u672a\u627e\u5230\u5bf9\u5e94\u6587\u6863\uff0c\u8bf7\u68c0\u67e5fdId\u662f\u5426\u6b63\u786e");
		}
		KmsMultidocKnowledgeForm oKmsMultidocKnowledgeForm = (KmsMultidocKnowledgeForm) getMainService()
				.convertModelToForm(null, kmsMultidocKnowledge,
						new RequestContext());
		// 2.创建新文档并设置相关属性(新版修订后新增的文档)
		KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm = new KmsMultidocKnowledgeForm();
		// The template id comes from the existing document's category, not from the request, so
		// the new edition stays in the same category.
		RequestContext requestContext = buildRequestContext(
				kmsMultidocKnowledge.getDocCategory().getFdId());// 获得模板id，可以初始化id、版本各种信息
		getMainService().initFormSetting(kmsMultidocKnowledgeForm,
				requestContext);
		// 2.1 编辑器参数设置
		SysEditionMainForm editForm = kmsMultidocKnowledgeForm
				.getEditionForm();
		// The edition is attached to the existing document's origin if it has one, otherwise to
		// the document itself. Example: creating an edition from B, whose origin is A, sets the
		// model id to A.
		String originId = kmsMultidocKnowledge.getDocOriginDoc() == null
				? fdId
				: kmsMultidocKnowledge.getDocOriginDoc()
						.getFdId();
		editForm.setFdModelId(originId);
		editForm.setFdModelName(KmsMultidocKnowledge.class.getName());
		// Marks the edition form as a new version. The main and auxiliary version strings are
		// taken from the request as given.
		editForm.setIsNewVersion("true");
		editForm.setEnabledNewVersion("false");
		String mainVersion = request.getDocMainVersion();
		String auxiVersion = request.getDocAuxiVersion();
		editForm.setMainVersion(mainVersion);
		editForm.setAuxiVersion(auxiVersion);
		// 2.2 其他参数设置
		String categoryId = kmsMultidocKnowledge.getDocCategory().getFdId();
		kmsMultidocKnowledgeForm.setDocCategoryId(categoryId);
		kmsMultidocKnowledgeForm.setDocStatus("30");// 状态为已发布
		kmsMultidocKnowledgeForm.setDocSubject(kmsMultidocKnowledge.getDocSubject());
		kmsMultidocKnowledgeForm.setDocContent(kmsMultidocKnowledge.getDocContent());
		kmsMultidocKnowledgeForm.setFdDocAuthorList(oKmsMultidocKnowledgeForm.getFdDocAuthorList());
		kmsMultidocKnowledgeForm.setOuterAuthor(oKmsMultidocKnowledgeForm.getOuterAuthor());
		// This creation time is overwritten again shortly after, because the "newEdit" mode of
		// formatKmsMultidocKnowledgeByRequest resets creation and publish time and sets status
		// "30".
		kmsMultidocKnowledgeForm.setDocCreateTime(
				DateUtil.convertDateToString(new Date(), "datetime", null));
		// 3.对创建人、更改人、作者，流程的参数进行重新设置
		formatKmsMultidocKnowledgeByRequest(request, kmsMultidocKnowledgeForm, "newEdit");
		// Workflow parameters are applied after the request fields have been copied onto the form.
		initWorkFlow(kmsMultidocKnowledgeForm, request);
		// 4.把原文档的附件复制到新文档
		saveAttachmentFileToNewVer(kmsMultidocKnowledge.getFdId(),
				kmsMultidocKnowledgeForm.getFdId(), kmsMultidocKnowledgeForm);
		// The conversion happens before the creator ids are written to the form on the following
		// lines. For that reason the model's creator and alteror are also set directly on the
		// model.
		KmsMultidocKnowledge nkmsMultidocKnowledge = (KmsMultidocKnowledge) getMainService()
				.convertFormToModel(kmsMultidocKnowledgeForm, null, new RequestContext());
		// 4.1 直接设置创建人、修改人
		String docCreator = StringUtil.isNotNull(request.getFdDocCreator()) ? request.getFdDocCreator()
				: (kmsMultidocKnowledge.getDocCreator() == null ? ""
						: kmsMultidocKnowledge.getDocCreator().getFdId());
		String alterorId = StringUtil.isNotNull(request.getDocAlterorId()) ? request.getDocAlterorId() : docCreator;
		kmsMultidocKnowledgeForm.setDocCreatorId(docCreator);
		kmsMultidocKnowledgeForm.setDocAlterorId(alterorId);
		nkmsMultidocKnowledge.setDocCreator(UserUtil.getUser(docCreator));
		nkmsMultidocKnowledge.setDocAlteror(UserUtil.getUser(alterorId));
		// 5.新文档的原文档置空，旧文档及其关联文档都指向最新文档
		nkmsMultidocKnowledge.setDocOriginDoc(null);
		kmsMultidocKnowledge.setDocOriginDoc(nkmsMultidocKnowledge);
		kmsMultidocKnowledge.setDocIsNewVersion(Boolean.FALSE);// 原文档设置为非新版文档
		List<KmsMultidocKnowledge> list = new ArrayList<>();
		list.add(kmsMultidocKnowledge);
		list.addAll(getRelationMainById(kmsMultidocKnowledge.getFdId(), nkmsMultidocKnowledge));
		// 6.批量更新，保存新文档并设置原文档
		Map map = new HashMap<>();
		// Sets the delete flag to 0 on the new record before it is inserted.
		nkmsMultidocKnowledge.setDocDeleteFlag(0);
		map.put("add", nkmsMultidocKnowledge);
		map.put("updateList", list);
		// Persistence runs as the new edition's creator as chosen above.
		map.put("userId", nkmsMultidocKnowledge.getDocCreator().getFdId());
		updateModel(map);
		// 7.返回创建结果
		response = new RSBaseResponse(formatKmsMultidocKnowledge(kmsMultidocKnowledgeForm));
		return response;
	}

	/**
	 * 根据旧版本 ，查找有关联的文档，并重新设置
	 * 
	 * @throws Exception
	 */
	public List getRelationMainById(String fdId,
			KmsMultidocKnowledge originDoc) throws Exception {
		// Finds every record whose origin is fdId and repoints it to originDoc in memory only. The
		// changes are saved when the list passes through updateModel.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock(
				"kmsMultidocKnowledge.docOriginDoc.fdId = :oriId");
		hql.setParameter("oriId", fdId);
		List list = getMainService().findList(hql);
		for (Object obj : list) {
			KmsMultidocKnowledge kmsMultidocKnowledge = (KmsMultidocKnowledge) obj;
			kmsMultidocKnowledge.setDocOriginDoc(originDoc);
		}
		// Returns the query result when it is non-empty, otherwise a fresh empty list.
		return list.size() > 0 ? list : new ArrayList<>();
	}

	/**
	 * 删除文档
	 */
	@Override
	public RSBaseResponse delDoc(KmsMultidoctainRequest request)
			throws Exception {
		RSBaseResponse response = new RSBaseResponse("failure");
		String fdId = request.getFdId();
		// Ids may be separated by an ASCII or a full-width semicolon. Example: "a;b；c" yields
		// three ids, all deleted in one call.
		String[] ids = fdId.split(";|；");
		getMainService().findByPrimaryKeys(ids);

		getMainService().delete(ids);
		// On success the response data is an empty list, with a fixed success message.
		response = new RSBaseResponse(new ArrayList<>());
		response.setMsg("删除文档成功！");
		return response;
	}

	/**
	 * 修改文档
	 */
	@Override
	public RSBaseResponse updateDoc(KmsMultidoctainRequest request)
			throws Exception {
		// 1、查询对应文档信息
		RSBaseResponse response = new RSBaseResponse("failure");
		// Update flow: load the record, convert it to a form, overlay the request fields in
		// "update" mode (creation time and status are left alone), save, then replace the
		// attachments.
		String fdId = request.getFdId();
		KmsMultidocKnowledge kmsMultidocKnowledge = (KmsMultidocKnowledge) getMainService()
				.findByPrimaryKey(fdId, null, true);
		// 1.1 若未找到对应文档，则返回“未找到对应文档”的提示信息
		if (kmsMultidocKnowledge == null) {
			return new RSBaseResponse(
					"\u672a\u627e\u5230\u5bf9\u5e94\u6587\u6863\uff0c\u8bf7\u68c0\u67e5fdId\u662f\u5426\u6b63\u786e");
		}
		KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm = (KmsMultidocKnowledgeForm) getMainService()
				.convertModelToForm(null, kmsMultidocKnowledge,
						new RequestContext());
		// 2、通过API对文档属性进行修改
		formatKmsMultidocKnowledgeByRequest(request, kmsMultidocKnowledgeForm,"update");
		// 3、更新文档，然后删除、新增附件
		Map map = new HashMap<>();
		map.put("updateForm", kmsMultidocKnowledgeForm);
		// Saving runs as the document's stored creator, not as any creator named in the request.
		map.put("userId", kmsMultidocKnowledge.getDocCreator().getFdId());
		updateModel(map);
		// Existing attachments are deleted and the request's attachments saved only after
		// updateModel has committed, outside its transaction.
		deleAttachmentFile(request, kmsMultidocKnowledgeForm, fdId);
		saveAttachmentFile(request, kmsMultidocKnowledgeForm, fdId);
		response = new RSBaseResponse(formatKmsMultidocKnowledge(kmsMultidocKnowledgeForm));
		return response;
	}

	/**
	 * 创建文档
	 */
	@Override
	public RSBaseResponse addDoc(KmsMultidoctainRequest request)
			throws Exception {
		RSBaseResponse response = new RSBaseResponse("failure");
		KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm = new KmsMultidocKnowledgeForm();
		// For a plain add, the template id comes straight from the request.
		RequestContext requestContext = buildRequestContext(
				request.getFdDocTemplateId());// 获得模板id，可以初始化id、版本各种信息
		getMainService().initFormSetting(kmsMultidocKnowledgeForm,
				requestContext);
		// 获得文档相应的值
		formatKmsMultidocKnowledgeByRequest(request, kmsMultidocKnowledgeForm, "add");
		initWorkFlow(kmsMultidocKnowledgeForm, request);// 流程控制
		Map map = new HashMap<>();
		// Read after the request overlay, so this is the request's creator whenever one was given.
		// It is also the user that updateModel switches to.
		String userId = kmsMultidocKnowledgeForm.getDocCreatorId();
		String fdId = kmsMultidocKnowledgeForm.getFdId();
		kmsMultidocKnowledgeForm.setDocDeleteFlag(0);
		map.put("userId", userId);
		map.put("addForm", kmsMultidocKnowledgeForm);
		updateModel(map);
		saveAttachmentFile(request, kmsMultidocKnowledgeForm, fdId);// 存储附件
		response = new RSBaseResponse(formatKmsMultidocKnowledge(kmsMultidocKnowledgeForm));
		return response;
	}

	/**
	 * 根据KmsMultidocKnowledgeForm,自动填好map中的属性
	 * 
	 * @throws Exception
	 * 
	 */
	public Map<String, Object> formatKmsMultidocKnowledge(
			KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm)
			throws Exception {
		Map<String, Object> result = new HashMap<>();
		// Returns an empty map when the form is null.
		if (kmsMultidocKnowledgeForm == null) {
			return result;
		}
		result.put("fdId", kmsMultidocKnowledgeForm.getFdId());
		String docContent = kmsMultidocKnowledgeForm.getDocContent();
		if (docContent != null) {
			// 内容不能超过200个字
			Integer maxNum = docContent.length() > 200 ? 200
					: docContent.length();
			docContent = docContent.substring(0, maxNum);// 截取字符串
		}
		result.put("docSubject", kmsMultidocKnowledgeForm.getDocSubject());
		result.put("docContent", docContent);
		result.put("docCreatorId",
				kmsMultidocKnowledgeForm.getDocCreatorId());
		result.put("docCreateTime",
				kmsMultidocKnowledgeForm.getDocCreateTime());
		return result;
	}

	/**
	 * 根据request,重新设置KmsMultidocKnowledgeForm的属性
	 * 
	 * @throws Exception
	 * 
	 */
	public KmsMultidocKnowledge formatKmsMultidocKnowledgeByRequest(
			KmsMultidoctainRequest request,
			KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm,
			String mode) throws Exception {
		// 存储文档分类
		String docCategory = request.getFdDocTemplateId();
		// Each field is only overwritten when the request value is non-empty, so an update keeps
		// the stored values of fields that were not sent.
		if (StringUtil.isNotNull(docCategory)) {
			kmsMultidocKnowledgeForm.setDocCategoryId(docCategory);
		}
		// 存储文档内容
		String docContent = request.getDocContent();
		if (StringUtil.isNotNull(docContent)) {
			kmsMultidocKnowledgeForm.setDocContent(docContent);
		}
		// 存储文档标题
		String docSubject = request.getDocSubject();
		if (StringUtil.isNotNull(docSubject)) {
			kmsMultidocKnowledgeForm.setDocSubject(docSubject);
		}
		// 存储摘要
		String fdDescription = request.getFdDescription();
		if (StringUtil.isNotNull(fdDescription)) {
			kmsMultidocKnowledgeForm.setFdDescription(fdDescription);
		}
		// 存储文档创建者
		String docCreatorId = request.getFdDocCreator();
		if (StringUtil.isNotNull(docCreatorId)) {
			kmsMultidocKnowledgeForm.setDocCreatorId(docCreatorId);
		}
		// 存储作者；内部作者会去重
		String docAuthorId = StringUtil.isNull(request.getDocAuthor())
				? (mode.equals("add") ? docCreatorId : "")
				: request.getDocAuthor();
		if (StringUtil.isNotNull(docAuthorId)) {
			String authorType = request.getAuthorType();
			// Only authorType "1" is treated as internal. Any other value, including null, stores
			// the id string as outer author text and empties the internal list.
			if ("1".equals(authorType)) { // 内部作者
				kmsMultidocKnowledgeForm.setOuterAuthor("");
				setDocAuthorListByString(kmsMultidocKnowledgeForm,
						docAuthorId);
			} else { // 外部作者
				if (kmsMultidocKnowledgeForm.getFdDocAuthorList() != null) {
					kmsMultidocKnowledgeForm.getFdDocAuthorList().clear();
				} else {
					kmsMultidocKnowledgeForm.setFdDocAuthorList(null);
				}
				kmsMultidocKnowledgeForm.setOuterAuthor(docAuthorId);
			}
		}
		// 存储修改者
		String docAlterorId = StringUtil.isNull(request.getDocAlterorId())
				? docCreatorId
				: request.getDocAlterorId();
		if (StringUtil.isNotNull(docAlterorId)) {
			kmsMultidocKnowledgeForm.setDocAlterorId(docAlterorId);
		}
		// 直接新增文档、新建版本需要重新设置创建时间
		if ("add".equals(mode) || "newEdit".equals(mode)) {
			kmsMultidocKnowledgeForm.setDocCreateTime(DateUtil
					.convertDateToString(new Date(), "datetime", null));
			kmsMultidocKnowledgeForm.setDocPublishTime(DateUtil
					.convertDateToString(new Date(), "datetime", null));
			kmsMultidocKnowledgeForm.setDocStatus("30");
		}
		// Always returns null; callers rely only on the changes made to the form.
		return null;
	}

	public String deduplication(String str) {
		// Splits on either semicolon and keeps a token only if the result built so far does not
		// already contain it. Example: "u1;u2；u1" becomes "u1;u2".
		String[] arr = str.split(";|；");
		String newStr = "";
		for (Integer i = 0; i < arr.length; i++) {
			if (newStr.indexOf(arr[i]) == -1) {
				newStr = newStr + arr[i] + ";";
			}
		}
		// Removes the trailing ";" left by the loop when at least one token was kept.
		if (newStr.getBytes().length > 0) {
			newStr = newStr.substring(0, newStr.length() - 1);
		}
		return newStr;
	}

	public void setDocAuthorListByString(
			KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm,
			String docAuthorId) throws Exception {
		// Duplicates are removed first, so each author appears once in the list.
		docAuthorId = deduplication(docAuthorId);
		String[] arr = docAuthorId.split(";|；");
		List<KmsKnowledgeMainAuthorForm> fdDocAuthorList = new ArrayList<>();
		for (String fdId : arr) {
			KmsKnowledgeMainAuthorForm sysDocAuthorForm = new KmsKnowledgeMainAuthorForm();
			sysDocAuthorForm
					.setFdDocId(kmsMultidocKnowledgeForm.getFdId());
			// Each id must resolve to an org element of type 8. Any other type throws a
			// RuntimeException, and the form's author list is then left unchanged.
			SysOrgElement org = UserUtil.getUser(fdId);
			// 作者只能是人员(组织类型8)
			if (org.getFdOrgType().intValue() == 8) {
				sysDocAuthorForm.setFdOrgId(fdId);
			} else {
				throw new RuntimeException(
						"SysOrgElement.fdOrgType != 8");
			}
			fdDocAuthorList.add(sysDocAuthorForm);
		}
		// Replaces the form's author list; each entry carries the document id and the author's org
		// id.
		kmsMultidocKnowledgeForm.setFdDocAuthorList(fdDocAuthorList);
	}

	/**
	 * 查询文档信息(可以查多个，用分号分隔)
	 */
	@Override
	public RSBaseResponse queryDoc(KmsMultidoctainRequest request)
			throws Exception {
		HQLInfo hql = new HQLInfo();
		// 设置sql语句
		changeHQLInfo(request, hql);
		RSBaseResponse response = new RSBaseResponse("failure");
		List<KmsMultidocKnowledge> list = getMainService()
				.findList(hql);
		List result = new ArrayList<>();
		for (KmsMultidocKnowledge kmsMultidocKnowledge : list) {
			// Each record goes through a model-to-form conversion, which gives the mapped fields
			// their display names.
			result.add(formatFormData(kmsMultidocKnowledge));
		}
		response = new RSBaseResponse(result);
		return response;
	}

	/**
	 * 根据KmsMultidoctainRequest,自动设置HQLInfo的属性
	 * 
	 * @throws Exception
	 * 
	 */
	public void changeHQLInfo(KmsMultidoctainRequest request,
			HQLInfo hql) throws Exception {
		// Starting with " 1=1 " lets each filter below append an "and" clause without checking
		// whether it is the first one.
		String whereBlock = " 1=1 ";
		String fdId = request.getFdId();
		if (StringUtil.isNotNull(fdId)) {
			// Ids separated by either semicolon become one IN list, bound as a named parameter.
			String[] fdIds = fdId.split(";|；");
			if (fdIds.length > 0) {
				whereBlock += "and kmsMultidocKnowledge.fdId in (:fdIds) ";
				hql.setParameter("fdIds", ArrayUtil.convertArrayToList(fdIds));
			}
			
		}
		String docSubject = request.getDocSubject();
		if (StringUtil.isNotNull(docSubject)) {
			whereBlock += "and kmsMultidocKnowledge.docSubject like :docSubject ";
			// Contains-match on the subject. Example: "plan" is bound as "%plan%".
			hql.setParameter("docSubject", "%" + docSubject + "%");
		}
		String docCategory = request.getDocCategory();
		if (StringUtil.isNotNull(docCategory)) {
			// Category ids are split the same way as fdId and matched with IN.
			String[] categoryIds = docCategory.split(";|；");
			if (categoryIds.length > 0) {
				whereBlock += "and kmsMultidocKnowledge.docCategory.fdId in (:categoryIds) ";
				hql.setParameter("categoryIds", ArrayUtil.convertArrayToList(categoryIds));
			}
		}
		hql.setWhereBlock(whereBlock);
	}


	/**
	 * 根据KmsMultidocKnowledge,自动格式化成map数据（用于查询返回）
	 * 
	 * @throws Exception
	 * 
	 */
	public Map<String, Object> formatFormData(KmsMultidocKnowledge kmsMultidocKnowledge)
			throws Exception {
		// 把model转成form
		KmsMultidocKnowledgeForm kmsMultidocKnowledgeForm = (KmsMultidocKnowledgeForm) getMainService()
				.convertModelToForm(null, kmsMultidocKnowledge,
						new RequestContext());

		// The values come from the converted form, so the creator, alteror, category and
		// department names are included alongside their ids.
		Map<String, Object> map = new HashMap<>();
		String fdId = kmsMultidocKnowledgeForm.getFdId();
		String docSubject = kmsMultidocKnowledgeForm.getDocSubject();
		String docStatus = kmsMultidocKnowledgeForm.getDocStatus();
		String docCreatorId = kmsMultidocKnowledgeForm.getDocCreatorId();
		String docCreatorName = kmsMultidocKnowledgeForm
				.getDocCreatorName();
		String docAlterorId = kmsMultidocKnowledgeForm.getDocAlterorId();
		String docAlterorName = kmsMultidocKnowledgeForm
				.getDocAlterorName();
		String docCategoryId = kmsMultidocKnowledgeForm.getDocCategoryId();
		String docCategoryName = kmsMultidocKnowledgeForm
				.getDocCategoryName();
		String docCreateTime = kmsMultidocKnowledgeForm.getDocCreateTime();
		String docDeptId = kmsMultidocKnowledgeForm.getDocDeptId();
		String docDeptName = kmsMultidocKnowledgeForm.getDocDeptName();
		String docContent = kmsMultidocKnowledgeForm.getDocContent();

		map.put("fdId", fdId);
		map.put("docSubject", docSubject);
		map.put("docStatus", docStatus);
		map.put("docCreatorId", docCreatorId);
		map.put("docCreatorName", docCreatorName);
		// 空值转为空字符串
		map.put("docAlterorId", formatStringIsNull(docAlterorId));
		map.put("docAlterorName", formatStringIsNull(docAlterorName));
		map.put("docCategoryId", docCategoryId);
		map.put("docCategoryName", docCategoryName);
		map.put("docCreateTime", docCreateTime);
		map.put("docDeptId", formatStringIsNull(docDeptId));
		map.put("docDeptName", formatStringIsNull(docDeptName));
		map.put("docContent", formatStringIsNull(docContent));
		return map;
	}

	private String formatStringIsNull(String str) {
		// Maps values that StringUtil.isNull reports as null, and the literal text "null", to an
		// empty string.
		if (StringUtil.isNull(str) || "null".equals(str)) {
			str = "";
		}
		return str;
	}

	private RequestContext buildRequestContext(String categoryId)
			throws Exception {
		// Carries the template id as the "fdTemplateId" parameter, which initFormSetting uses to
		// initialise the id, version and related fields.
		RequestContext requestContext = new RequestContext();
		requestContext.setParameter("fdTemplateId", categoryId); // 获得模板id，可以初始化id、版本各种信息
	    Map<String, Object> values = new HashMap<>();
        // The map is stored before it is filled; the docCreator entry added afterwards is still
        // seen through the same reference, which defaults the creator to the current user.
        requestContext.setAttribute("INIT_MODELDATA_KEY", values);
        
        values.put("docCreator", UserUtil.getUser());// 默认当前用户为当前创建者
		return requestContext;
	}

}
