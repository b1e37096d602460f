/*
 * Saves map documents and edits them singly or in bulk. Adding and form editing record the current
 * user and time as creator and editor before the inherited save. A new form is prefilled from the
 * category named by the categoryId request parameter. A finished workflow sets a map's publish
 * time and saves it through the inherited model update. Other methods build list filters, copy
 * extended properties onto many documents, replace the thumbnail attachment and delete maps whose
 * subject is a single space.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.kms.kmaps.forms.KmsKmapsMainForm;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.service.spring.SysDocBaseInfoServiceImp;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Registered as a raw ApplicationListener, so it receives every application event and has to
 * filter them itself in onApplicationEvent.
 */
public class KmsKmapsMainServiceImp extends KmsKmapsBaseInfoService
		implements IKmsKmapsMainService,
		ApplicationListener {

	/**
	 * Injected by setter and used only by updateProperty and getDictExtendModelMap, to format
	 * incoming values and to look up the dictionary model.
	 */
	private ISysMetadataParser sysMetadataParser;

	public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}

	/**
	 * Creator and alteror are both the current user, each with a fresh timestamp, and the extended
	 * model data is saved before the inherited add stores the document.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {

		KmsKmapsMain mainModel = (KmsKmapsMain) modelObj;
		mainModel.setDocCreator(UserUtil.getUser());
		mainModel.setDocCreateTime(new Date());
		mainModel.setDocAlteror(UserUtil.getUser());
		mainModel.setDocAlterTime(new Date());
		mainModel.getExtendDataModelInfo().getModelData();

		mainModel.getExtendDataModelInfo().saveModelData();
		// 设置扩展数据
		return super.add(mainModel);
	}

	/**
	 * A null model from the conversion raises NoRecordException. Creator data is filled only when
	 * absent, so the original author survives edits, while alteror and alter time are always
	 * replaced.
	 */
	@Override
    public void update(IExtendForm form,
			RequestContext requestContext) throws Exception {
		IBaseModel model = convertFormToModel(form, null, requestContext);
		if (model == null) {
			throw new NoRecordException();
		}
		KmsKmapsMain kmsKmapsMain = (KmsKmapsMain) model;
		if (kmsKmapsMain.getDocCreator() == null) {
			kmsKmapsMain.setDocCreator(UserUtil.getUser());
			kmsKmapsMain.setDocCreateTime(new Date());
		}
		kmsKmapsMain.setDocAlteror(UserUtil.getUser());
		kmsKmapsMain.setDocAlterTime(new Date());
		// Runs before super.update, with the action name "update" and the request context.
		kmsKmapsUtilService.delData(kmsKmapsMain, "update", null,
				requestContext);
		super.update(kmsKmapsMain);
	}

	private KmsKmapsUtilService kmsKmapsUtilService;

	public KmsKmapsUtilService getKmsKmapsUtilService() {
		return kmsKmapsUtilService;
	}

	public void setKmsKmapsUtilService(
			KmsKmapsUtilService kmsKmapsUtilService) {
		this.kmsKmapsUtilService = kmsKmapsUtilService;
	}

	public KmsKmapsCategory getKmsKmapsTemplate(String categoryId)
			throws Exception {

		IKmsKmapsCategoryService kmapsCateService = (IKmsKmapsCategoryService) SpringBeanUtil
				.getBean("kmsKmapsCategoryService");

		return (KmsKmapsCategory) kmapsCateService
				.findByPrimaryKey(categoryId);
	}

	/**
	 * Returns null when the categoryId parameter is missing or empty. Otherwise it builds a new,
	 * unsaved map with the category, the current user as creator, that user's parent element as
	 * department, and the category's extend file path.
	 */
	@Override
    protected IBaseModel initBizModelSetting(
			RequestContext request) throws Exception {
		String templateId = request.getParameter("categoryId");
		if (StringUtil.isNull(templateId)) {
			return null;
		}

		KmsKmapsCategory docCategory = getKmsKmapsTemplate(templateId);
		KmsKmapsMain model = new KmsKmapsMain();

		model.setDocCategory(docCategory);

		model.setDocCreator(UserUtil.getUser());
		model.setDocCreateTime(new Date());
		model.setDocDept(UserUtil.getUser().getFdParent());
		model.setExtendFilePath(
				SysPropertyUtil.getExtendFilePath(docCategory));
		return model;
	}

	@Override
    protected void initCoreServiceFormSetting(
			IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		KmsKmapsMain mainModel = (KmsKmapsMain) model;
		dispatchCoreService.initFormSetting(form, "mainMap",
				mainModel.getDocCategory(), "mainMap", requestContext);
	}

	private static Log logger = LogFactory
			.getLog(SysDocBaseInfoServiceImp.class);

	/**
	 * Null events, sources that are not maps and all event types except Event_SysFlowFinish are
	 * ignored. A save failure is logged and rethrown as the unchecked KmssRuntimeException.
	 */
	@Override
    public void onApplicationEvent(
            ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmsKmapsMain)) {
			return;
		}
		if (event instanceof Event_SysFlowFinish) {
			KmsKmapsMain kmsKmapsMain = (KmsKmapsMain) obj;
			// 设置发布时间
			kmsKmapsMain.setDocPublishTime(new Date());
			if (kmsKmapsMain instanceof KmsKmapsMain) {
				try {
					this.update(kmsKmapsMain);
				} catch (Exception e) {
					logger.error(e);
					throw new KmssRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Only the keys "introduce" and "dept" change hqlInfo, and for those keys whereBlock must be
	 * non-null. A new condition is joined with " and " when whereBlock already has text. For
	 * example, "a = 1" with value "intro" becomes "a = 1 and (kmsKmapsMain.docIsIntroduced = 1)".
	 * The value "notintro" also matches a null flag.
	 */
	@Override
    public HQLInfo getFilterHql(HQLInfo hqlInfo,
			String whereBlock, String value,
			String key) throws Exception {
		String shortName = "kmsKmapsMain";
		if ("introduce".equals(key)) {
			if (whereBlock.length() > 0) {
				whereBlock += " and ";
			}
			if ("intro".equals(value)) {
				whereBlock += "(" + shortName + ".docIsIntroduced = 1)";
			} else if ("notintro".equals(value)) {
				whereBlock += "(" + shortName + ".docIsIntroduced = 0 or "
						+ shortName + ".docIsIntroduced is null)";
			}
			hqlInfo.setWhereBlock(whereBlock);
		}

		// value is an organisation element id. Its hierarchy id H is bound as "%H%", so a document
		// matches when its creator's hierarchy id contains H.
		if ("dept".equals(key)) {
			if (whereBlock.length() > 0) {
				whereBlock += " and ";
			}

			whereBlock += "(" + shortName
					+ ".docCreator.fdHierarchyId like :fdHierarchyId)";
			ISysOrgElementService sysOrgElement = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");

			SysOrgElement deptOrg = (SysOrgElement) sysOrgElement
					.findByPrimaryKey(value);
			String fdHierarchyId = deptOrg.getFdHierarchyId();
			hqlInfo.setParameter("fdHierarchyId",
					new StringBuilder("%").append(fdHierarchyId).append("%").toString());

			hqlInfo.setWhereBlock(whereBlock);
		}

		return hqlInfo;
	}

	/**
	 * Empty entries in the comma-separated idList are skipped. Each document is saved directly
	 * through the DAO, so this class's alteror stamping does not run.
	 */
	@Override
    public void updateProperty(IExtendForm form,
			RequestContext requestContext) throws Exception {
		String idList = ((KmsKmapsMainForm) form)
				.getIdList();
		String[] ids = idList.split(",");
		if (ids.length <= 0) {
			return;
		}

		Map<String, Object> newValueMap = ((KmsKmapsMainForm) form)
				.getExtendDataFormInfo().getFormData();
		// Keys and values come from the same unchanged map, so index j names one entry in both
		// arrays. Keys must be Strings, or the arraycopy throws ArrayStoreException.
		Object[] obKey = newValueMap.keySet().toArray();
		Object[] obvalue = newValueMap.values().toArray();
		int length = obKey.length;
		String[] extendModelKeyItem = new String[length];
		System.arraycopy(obKey, 0, extendModelKeyItem, 0,
				length);
		for (int i = 0; i < ids.length; i++) {
			if (StringUtil.isNull(ids[i])) {
				continue;
			}
			KmsKmapsMain kmapMain = (KmsKmapsMain) this
					.findByPrimaryKey(ids[i], null, true);
			Map<String, SysDictCommonProperty> dictExtendMap = getDictExtendModelMap(
					kmapMain);
			for (int j = 0; j < extendModelKeyItem.length; j++) {

				SysDictExtendProperty extendProperty = (SysDictExtendProperty) dictExtendMap
						.get(extendModelKeyItem[j]);

				Object oValue = sysMetadataParser
						.formatInputValue(obvalue[j], extendProperty);
				// With one id, every field is written, even an empty one, so a single edit can
				// clear a value. With several ids, only non-empty values are written. An empty
				// field therefore keeps each document's own value.
				if (ids.length == 1) {
					kmapMain.getExtendDataModelInfo().getModelData().put(
							extendModelKeyItem[j], oValue);
				} else if (!(oValue instanceof HashMap) && oValue != null
						&& !"".equals(oValue)) {
					kmapMain.getExtendDataModelInfo().getModelData().put(
							extendModelKeyItem[j], oValue);
				} else if (oValue instanceof HashMap
						&& ((HashMap) oValue).size() > 0) {
					kmapMain.getExtendDataModelInfo().getModelData().put(
							extendModelKeyItem[j], oValue);
				}
			}
			this.getBaseDao().update(kmapMain);
		}
	}

	private Map<String, SysDictCommonProperty> getDictExtendModelMap(
            IBaseModel model) throws Exception {
		SysDictModel dictModel = sysMetadataParser.getDictModel(model);
		if (!(dictModel instanceof SysDictExtendModel)) {
			return null;
		}
		return ((SysDictExtendModel) dictModel).getPropertyMap();
	}

	/**
	 * Does nothing when shotCut is empty. Otherwise the existing shotcut attachments of the form's
	 * fdId are detached by blanking their model id. The Base64 text is stored as a new picture
	 * attachment, which is then tied to the form's fdId.
	 */
	@Override
    public void updateShotCut(IBaseModel model,
			KmsKmapsMainForm kmsKmapsMainForm) throws Exception {

		String modelName = "com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain";

		String modelId = kmsKmapsMainForm.getFdId();
		ISysAttMainCoreInnerService attMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");

		String shotCutCode = kmsKmapsMainForm.getShotCut();

		if (StringUtil.isNotNull(shotCutCode)) {
			// 清除modelId缩略图
			List<SysAttMain> attList = attMainService.findByModelKey(modelName, modelId,
					"shotcut");
			for (SysAttMain sysAttMain_pre : attList) {
				sysAttMain_pre.setFdModelId("");
				attMainService.update(sysAttMain_pre);
			}

			byte[] data = Base64.decodeBase64(
					shotCutCode.getBytes("UTF-8"));
			String url = attMainService.addAttachment(model, "shotcut", data,
					model.getFdId(), "pic");
			// The id begins five characters after the start of "fdId", which skips that word and
			// one separator. For example, "x?fdId=abc" gives index 2 + 5 = 7 and the id "abc".
			String shotCutId = url
					.substring(url.indexOf("fdId") + 5);
			SysAttMain sysAttMain = (SysAttMain) attMainService
					.findByPrimaryKey(shotCutId);
			sysAttMain.setFdModelId(modelId);
			attMainService.update(sysAttMain);
		}
	}

	private List<String> getInitFormSettingList() {
		List<String> serviceList = new ArrayList<String>();
		serviceList.add("sysTagMainCoreService");
		serviceList.add("rightCoreService");
		return serviceList;
	}

	/**
	 * Each bean named by getInitFormSettingList is called in list order with "mainMap" as both
	 * keys, the map's category and a new RequestContext.
	 */
	@Override
    public void initFormSetting(
			KmsKmapsMainForm kmsKmapsMainForm,
			HttpServletRequest request,
			KmsKmapsMain kmsKmapMain) throws Exception {
		List<String> __services = getInitFormSettingList();
		for (String __service : __services) {
			((ICoreOuterService) SpringBeanUtil.getBean(__service))
					.initFormSetting(kmsKmapsMainForm, "mainMap",
							kmsKmapMain.getDocCategory(), "mainMap",
							new RequestContext(request));
		}
	}

	/**
	 * Deletes every map whose doc_subject is exactly one space in a single delete call, and
	 * deletes nothing when none match.
	 */
	@Override
    public void delDiscardMap() throws Exception {
		Session session = this.getBaseDao().getHibernateSession();
		Query q = session.createSQLQuery("select fd_id from kms_kmaps_main where doc_subject = ' '");
		List attIdList = q.list();
		if (!attIdList.isEmpty()) {
			delete((String[]) attIdList
					.toArray(new String[attIdList.size()]));
		}
	}
}
