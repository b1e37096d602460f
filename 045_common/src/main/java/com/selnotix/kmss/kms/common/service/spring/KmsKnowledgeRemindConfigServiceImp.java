/*
 * Reads and saves knowledge reminder rules, finds documents whose expiry or failure time falls
 * inside a rule's look-ahead window, and turns them into home-page message lines or per-user
 * notifications. A rule is chosen by a module key ("10", "20" or "30", gated on the
 * /kms/knowledge, /kms/kem and /kms/iso modules) and a note category ("00" selects expire dates,
 * "10" selects failure dates). The scheduled path runs quartzMsgPush, then checkConfig, then a
 * per-module query, then convData, which groups documents by the user to remind, then batchRemind
 * or singleRemind, and finally addNotify. Each notice is sent and recorded only when the
 * remind-info service's isSendRemindInfo returns false. getDataList and convertFormToModel convert
 * the rule's template list between plain category ids and id/name maps.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigForm;
import com.selnotix.kmss.kms.common.forms.KmsKnowledgeRemindConfigsForm;
import com.selnotix.kmss.kms.common.model.KmsKnowledgeRemindConfig;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeRemindConfigService;
import com.selnotix.kmss.kms.common.service.IKmsKnowledgeRemindInfoService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.util.SysNotifyTypeEnum;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 知识提醒配置 服务实现
 */
public class KmsKnowledgeRemindConfigServiceImp extends BaseServiceImp
		implements
			IKmsKnowledgeRemindConfigService {

	private static Logger logger = LoggerFactory
			.getLogger(KmsKnowledgeRemindConfigServiceImp.class);

	/**
	 * Set through the setter below; addNotify uses it both to build the notify context and to send
	 * the notice.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * Set through the setter below; decides whether a reminder was already sent and records each
	 * one that is sent.
	 */
	private IKmsKnowledgeRemindInfoService kmsKnowledgeRemindInfoService;

	public void setKmsKnowledgeRemindInfoService(
			IKmsKnowledgeRemindInfoService kmsKnowledgeRemindInfoService) {
		this.kmsKnowledgeRemindInfoService = kmsKnowledgeRemindInfoService;
	}

	/**
	 * Loads every rule ordered by module key and then note category, and replaces each rule's
	 * stored category ids with fdId/fdName maps for display. convertFormToModel reverses this when
	 * the form is saved.
	 */
	@Override
	public List<KmsKnowledgeRemindConfig> getDataList() throws Exception {
		// 提醒规则配置列表
		List<KmsKnowledgeRemindConfig> configList = new ArrayList<KmsKnowledgeRemindConfig>();
		Session session = getBaseDao().getHibernateSession();
		// 获取提醒规则配置信息
		List dataList = getBaseDao().findList(null, "fdModuleKey asc,fdNoteCategory asc");
		// Each rule is handled on its own, so a rule with no matching category still yields an
		// empty template list rather than being dropped.
		for (int k = 0; k < dataList.size(); k++) {
			KmsKnowledgeRemindConfig config = (KmsKnowledgeRemindConfig) dataList.get(k);
			String fdModuleKey = config.getFdModuleKey();
			List templateList = config.getFdRemindTemplates();
			// 目录id列表
			List<String> idList = new ArrayList<String>();
			for (Object str : templateList) {
				idList.add(str.toString());
			}

			// 转换后通知适用范围列表
			List<Map<String, String>> convTemplateList = new ArrayList<Map<String, String>>();
			if (!idList.isEmpty()) {
				String querySql = "";
				List queryList = new ArrayList<>();
				// The category entity is picked by module key, and only when that module is
				// installed. An unknown key or a missing module leaves querySql empty, so no query
				// runs and the display list stays empty.
				if ("10".equals(fdModuleKey) && ProfileMenuUtil.moduleExist("/kms/knowledge")) {
					querySql = " from KmsKnowledgeCategory where fdId in (:idArr) ";

				} else if ("20".equals(fdModuleKey) && ProfileMenuUtil.moduleExist("/kms/kem")) {
					querySql = " from KmsKemCategory where fdId in (:idArr) ";
				}else if ("30".equals(fdModuleKey) && ProfileMenuUtil.moduleExist("/kms/iso")) {
					querySql = " from KmsIsoCategory where fdId in (:idArr) ";
				}
				if (StringUtil.isNotNull(querySql)) {
					queryList = session.createQuery(querySql).setParameterList("idArr", idList).list();
				}
				// Only ids that still match a category row come back. A stored id whose category
				// was deleted drops silently from the display list.
				for (int m = 0; m < queryList.size(); m++) {
					String fdId = this.getProperty("fdId", queryList.get(m));
					String fdName = this.getProperty("fdName", queryList.get(m));
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("fdId", fdId);
					dataMap.put("fdName", fdName);
					convTemplateList.add(dataMap);
				}

			}
			// The id list is overwritten with the converted maps, so callers of this method see
			// maps in fdRemindTemplates, not id strings.
			config.setFdRemindTemplates(convTemplateList);
			configList.add(config);
		}

		return configList;
	}

	/**
	 * Saves the posted rule forms one by one. It fills defaults, takes each row's on/off status
	 * from its own request parameter, and binds the row to its existing record so that the update
	 * targets that record.
	 */
	@Override
	public void updateConfigData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// 获取表单类
		KmsKnowledgeRemindConfigsForm types = (KmsKnowledgeRemindConfigsForm) form;
		for (int k = 0; k < types.getKnowledgeRemindConfigForms().size(); k++) {
			KmsKnowledgeRemindConfigForm type = types
					.getKnowledgeRemindConfigForms().get(k);
			// Rows without a module key are skipped entirely and are never saved.
			if (type.getFdModuleKey() != null) {
				// 处理提醒状态
				String fdRemindStatus = null;
				// The status checkbox for each module arrives under its own parameter name (suffix
				// 0, 1 or 2 for module keys 10, 20 and 30). An unchecked box sends nothing, and
				// nothing becomes "00" below.
				if ("10".equals(type.getFdModuleKey())) {
					fdRemindStatus = request.getParameter("fdRemindStatus0");
				} else if ("20".equals(type.getFdModuleKey())) {
					fdRemindStatus = request.getParameter("fdRemindStatus1");
				} else if ("30".equals(type.getFdModuleKey())) {
					fdRemindStatus = request.getParameter("fdRemindStatus2");
				}
				if (StringUtils.isBlank(fdRemindStatus)) {
					// "00" is the value that checkConfig treats as disabled. A blank status
					// therefore turns the rule off rather than leaving it unset.
					fdRemindStatus = "00";
				}
				type.setFdRemindStatus(fdRemindStatus);
				// 处理提醒方式
				if (StringUtil.isNull(type.getFdNoteStatus())) {
					type.setFdNoteStatus("00");
				}
				if (StringUtil.isNull(type.getFdRemindType())) {
					type.setFdRemindType("00");
				}

				// 处理提醒时间间隔
				if (StringUtil.isNotNull(type.getFdBeforeTime())) {
					try {
						Integer.parseInt(type.getFdBeforeTime());
					} catch (Exception e) {
						type.setFdBeforeTime("");
					}
				}
				// The second row takes its remind type from the first row. This keeps the first
				// two rules on the same batch or single mode whatever was posted for row two.
				if (k == 1) {
					type.setFdRemindType(
							types
									.getKnowledgeRemindConfigForms()
									.get(0).getFdRemindType());
				}
				// 单引号转义，防止拼接的查询条件被篡改
				StringBuilder whereBlock = new StringBuilder();
				// Single quotes are doubled before they are placed in the HQL literal. For
				// example, a'b becomes a''b, so the value cannot end the quoted string early.
				whereBlock.append("fdModuleKey = '");
				whereBlock.append(type.getFdModuleKey().replace("'", "''"));
				whereBlock.append("' and fdNoteCategory = '");
				// String.valueOf turns a null category into the text "null", so the lookup finds
				// nothing instead of throwing.
				whereBlock.append(String.valueOf(type.getFdNoteCategory()).replace("'", "''"));
				whereBlock.append("'");
				Object data = getBaseDao().findFirstOne(whereBlock.toString(),
						"fdModuleKey asc,fdNoteCategory asc");
				// When a record already exists for this module key and category pair, its id is
				// copied onto the form so that the update writes to that record.
				if (data != null) {
					KmsKnowledgeRemindConfig bean = (KmsKnowledgeRemindConfig) data;
					type.setFdId(bean.getFdId());
				}
				super.update(type, new RequestContext(request));
			}

		}

	}

	/**
	 * Reverses getDataList. After the base conversion, each template row is reduced to its fdId,
	 * so the model holds plain category id strings again.
	 */
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		KmsKnowledgeRemindConfig config = (KmsKnowledgeRemindConfig) super.convertFormToModel(
				form, model, requestContext);
		List dataList = new ArrayList<>();
		// A row without a readable fdId adds "" here, because getProperty returns "" on any
		// failure.
		for (int i = 0; i < config.getFdRemindTemplates().size(); i++) {
			Object rowData = config.getFdRemindTemplates().get(i);
			String fdId = this.getProperty("fdId", rowData);
			dataList.add(fdId);
		}
		config.setFdRemindTemplates(dataList);

		return config;
	}

	/**
	 * Builds home-page message lines for the given rules. Batch-mode rules give one summary line
	 * with a document count, and single-mode rules give one line per document. Disabled or
	 * incomplete rules are skipped, using the relaxed check that does not need recipients or
	 * channels.
	 */
	@Override
	public List<String> queryRemindDocList(List<KmsKnowledgeRemindConfig> configParamList)
			throws Exception {
		// 提醒文档信息
		List<String> docList = new ArrayList<String>();
		Session session = getBaseDao().getHibernateSession();
		for (KmsKnowledgeRemindConfig configParam : configParamList) {
			// 检查配置的合法性
			boolean flag = this.checkConfig(configParam, false);
			if (!flag) {
				continue;
			}
			List<?> dataList = null;
			// Module key "10" reads knowledge documents. Any other key, including "30", reads from
			// the KEM query.
			if ("10".equals(configParam.getFdModuleKey())) {
				dataList = this.getKmsKnowledgeRemindData(session, configParam);
			} else {
				dataList = this.getKmsKemRemindData(session, configParam);
			}
			if (dataList != null && !dataList.isEmpty()) {
				// 失效状态名称
				String docStatus = "";
				// The status word in each line follows the note category: "00" uses the expire
				// text, and anything else uses the invalid text.
				if ("00".equals(configParam.getFdNoteCategory())) {
					docStatus = ResourceUtil.getString("kmsRemindObject.expire",
							"kms-common");
				} else {
					docStatus = ResourceUtil.getString("kmsRemindObject.invalid",
							"kms-common");
				}
				// Batch mode joins title1, the document count, title2, the module word, title3,
				// the status and title4 into one line. For example, 5 expiring knowledge documents
				// give a single line that contains 5.
				if ("00".equals(configParam.getFdRemindType())) {
					StringBuilder docMsg = new StringBuilder();
					docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.title1",
							"kms-common"));
					docMsg.append(dataList.size());
					docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.title2",
							"kms-common"));

					if ("10".equals(configParam.getFdModuleKey())) {
						docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.knowdoc",
								"kms-common"));
					} else {
						docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.kem",
								"kms-common"));
					}
					docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.title3",
							"kms-common"));
					docMsg.append(docStatus);
					docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.title4",
							"kms-common"));
					docList.add(docMsg.toString());
				} else {
					// Single mode writes one line per document, with the subject in square
					// brackets followed by the same status tail. Documents without a readable
					// subject show as [].
					for (Object rowData : dataList) {
						StringBuilder docMsg = new StringBuilder();
						String docName = this.getProperty("docSubject", rowData);
						docMsg.append("[");
						docMsg.append(docName);
						docMsg.append("]");
						docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.title3",
								"kms-common"));
						docMsg.append(docStatus);
						docMsg.append(ResourceUtil.getString("kmsKnowledgeRemind.title4",
								"kms-common"));
						docList.add(docMsg.toString());
					}

				}
			}

		}
		return docList;
	}

	/**
	 * Scheduled entry point. It reads every rule, keeps only those that pass the full check,
	 * queries the matching documents, groups them per user, and sends the notices in batch or
	 * single mode.
	 */
	@Override
	public void quartzMsgPush() throws Exception {
		List<KmsKnowledgeRemindConfig> configList = this.findList(null, null);
		if (configList == null || configList.isEmpty()) {
			return;
		}
		Session session = getBaseDao().getHibernateSession();
		for (KmsKnowledgeRemindConfig config : configList) {
			// 检查配置的合法性
			boolean flag = this.checkConfig(config, true);
			if (!flag) {
				continue;
			}
			List dataList = null;
			// Key 30 uses the ISO query here, unlike queryRemindDocList. A key outside 10, 20 and
			// 30 leaves dataList null.
			if ("10".equals(config.getFdModuleKey())) {
				dataList = this.getKmsKnowledgeRemindData(session, config);
			} else if ("20".equals(config.getFdModuleKey())) {
				dataList = this.getKmsKemRemindData(session, config);
			} else if ("30".equals(config.getFdModuleKey())) {
				dataList = this.getKmsIsoRemindData(session, config);
			}

			// 转换提醒数据
			Map<String, List> dataMap = this.convData(dataList, config.getFdRemindObject());
			// 按批次发送提醒
			if ("00".equals(config.getFdRemindType())) {
				this.batchRemind(dataMap, config);
			} else {
				// 非按批次发送提醒
				this.singleRemind(dataMap, config);
			}

		}

	}

	/**
	 * 检查提醒配置合理性
	 *
	 * @param config
	 * @param isSendNotify
	 *            是否为定时提醒
	 * @return
	 */
	private boolean checkConfig(KmsKnowledgeRemindConfig config, boolean isSendNotify) {
		if ("00".equals(config.getFdRemindStatus())) {
			return false;
		}
		if ("00".equals(config.getFdNoteStatus())) {
			return false;
		}
		if (StringUtil.isNull(config.getFdBeforeTime())) {
			return false;
		}

		int day = Integer.parseInt(config.getFdBeforeTime());
		if (day <= 0) {
			return false;
		}

		if (isSendNotify) {
			if (StringUtil.isNull(config.getFdRemindObject())) {
				return false;
			}
			if (StringUtil.isNull(config.getFdNoteType())) {
				return false;
			}

		}
		return true;
	}

	/**
	 * 把查询出的文档按需要提醒的用户分组（创建者、作者、编辑者）
	 *
	 * @param dataList
	 * @param fdRemindObject
	 *
	 * @return
	 */
	private Map<String, List> convData(List dataList, String fdRemindObject) {
		// 返回的数据集合
		Map<String, List> dataMap = new HashMap<>();
		// 用户id列表
		Set<String> userIdList = this.getUserIdList(dataList, fdRemindObject);
		// Each id from getUserIdList gets an entry, so the map is keyed by exactly that set, and
		// every document is then re-checked against each user.
		for (String objUser : userIdList) {
			if (!dataMap.containsKey(objUser)) {
				List userDataList = new ArrayList<>();
				dataMap.put(objUser, userDataList);
			}
			// The continue after each match keeps a document to a single entry per user. For
			// example, with remind object "00;20", a document created and edited by user A is
			// added to A's list once, not twice.
			for (Object rowData : dataList) {
				String curUser = "";
				// 创建者type
				if (fdRemindObject.contains("00")) {
					Object bean = this.getObjectProperty("docCreator", rowData);
					if (bean != null) {
						curUser = this.getProperty("fdId", bean);
					}
					if (objUser.equals(curUser)) {
						dataMap.get(objUser).add(rowData);
						continue;
					}
				}
				// 作者type
				if (fdRemindObject.contains("10")) {
					Object bean = this.getObjectProperty("docAuthor", rowData);
					// A single docAuthor takes precedence. The multi-author list is read only when
					// docAuthor is null or unreadable.
					if (bean != null) {
						curUser = this.getProperty("fdId", bean);
						if (objUser.equals(curUser)) {
							dataMap.get(objUser).add(rowData);
							continue;
						}
					} else {
						// 多作者
						StringBuilder curUserArr = new StringBuilder();
						Object mulityAuthor = this.getObjectProperty("fdDocAuthorList", rowData);
						if (mulityAuthor != null && (mulityAuthor instanceof List)) {
							List fdDocAuthorList = (List) mulityAuthor;
							for (int m = 0; m < fdDocAuthorList.size(); m++) {
								Object kmsAuthorBean = fdDocAuthorList.get(m);
								Object kmsPerson = this.getObjectProperty("fdSysOrgElement", kmsAuthorBean);
								String authorId = this.getProperty("fdId", kmsPerson);
								if (StringUtil.isNotNull(authorId)) {
									curUserArr.append(authorId);
									curUserArr.append(";");
								}
							}
							// The author ids are joined with ";" and the user is matched by
							// substring on that joined text, not by comparing each element
							// separately.
							if (curUserArr.toString().contains(objUser)) {
								dataMap.get(objUser).add(rowData);
								continue;
							}
						}
					}
				}
				// 编辑人type
				if (fdRemindObject.contains("20")) {
					Object bean = this.getObjectProperty("docAlteror", rowData);
					if (bean != null) {
						curUser = this.getProperty("fdId", bean);
					}
					if (objUser.equals(curUser)) {
						dataMap.get(objUser).add(rowData);
						continue;
					}
				}
			}
		}
		return dataMap;
	}

	// 获取待提醒用户信息
	private Set<String> getUserIdList(List dataList, String fdRemindObject) {
		Set<String> userIdList = new HashSet<String>();
		// 获取用户id列表
		for (Object rowData : dataList) {
			// 创建者type
			if (fdRemindObject.contains("00")) {
				Object bean = this.getObjectProperty("docCreator", rowData);
				if (bean != null) {
					// An unreadable fdId adds "" to the set. convData then creates an entry for
					// "", and that entry only collects documents whose matched field also reads as
					// "".
					userIdList.add(this.getProperty("fdId", bean));
				}
			}
			// 作者type
			if (fdRemindObject.contains("10")) {

				Object bean = this.getObjectProperty("docAuthor", rowData);
				if (bean != null) {
					userIdList.add(this.getProperty("fdId", bean));
				} else {
					// 多作者
					Object mulityAuthor = this.getObjectProperty("fdDocAuthorList", rowData);
					if (mulityAuthor != null && (mulityAuthor instanceof List)) {
						List fdDocAuthorList = (List) mulityAuthor;
						for (int m = 0; m < fdDocAuthorList.size(); m++) {
							Object kmsAuthorBean = fdDocAuthorList.get(m);
							Object kmsPerson = this.getObjectProperty("fdSysOrgElement", kmsAuthorBean);
							String authorId = this.getProperty("fdId", kmsPerson);
							if (StringUtil.isNotNull(authorId)) {
								userIdList.add(authorId);
							}
						}
					}
				}

			}
			// 编辑人type
			if (fdRemindObject.contains("20")) {
				Object bean = this.getObjectProperty("docAlteror", rowData);
				if (bean != null) {
					userIdList.add(this.getProperty("fdId", bean));
				}
			}
		}
		return userIdList;
	}

	// 获取知识提醒数据(首页提醒和定时提醒功能共用)
	private List getKmsKnowledgeRemindData(Session session, KmsKnowledgeRemindConfig config) {
		List dataList = new ArrayList<>();
		int day = Integer.parseInt(config.getFdBeforeTime());
		StringBuilder sqlBuffer = new StringBuilder();
		// 判断是否有知识模块
		if (!ProfileMenuUtil.moduleExist("/kms/knowledge")) {
			return dataList;
		}
		sqlBuffer.append(" from KmsKnowledgeBaseDoc where 1 = 1 ");
		// An empty template list adds no category filter, so the query covers every category.
		if (!config.getFdRemindTemplates().isEmpty()) {
			sqlBuffer.append(" and  docCategory.fdId in (:idArr) ");
		}
		// 查询过期文档
		if ("00".equals(config.getFdNoteCategory())) {
			sqlBuffer.append(" and  docExpireTime is not null ");
			sqlBuffer.append(" and  docExpireTime <= :date1 ");
			sqlBuffer.append(" and  docExpireTime > :date3 ");
			// Expiring documents with status 40 are left out, and failing documents with status 60
			// are left out. Both values are bound below.
			sqlBuffer.append(" and  docStatus not in (:docStatus1) ");
		}
		// 查询失效文档
		if ("10".equals(config.getFdNoteCategory())) {
			sqlBuffer.append(" and  docFailureTime is not null ");
			sqlBuffer.append(" and  docFailureTime <= :date2 ");
			sqlBuffer.append(" and  docFailureTime > :date4 ");
			sqlBuffer.append(" and  docStatus not in (:docStatus2) ");
		}

		Query query = session.createQuery(sqlBuffer.toString());
		// The parameter binding repeats the same empty test used when building the HQL text. This
		// keeps the :idArr placeholder and its value in step.
		if (!config.getFdRemindTemplates().isEmpty()) {
			List<String> idList = new ArrayList<String>();
			for (Object data : config.getFdRemindTemplates()) {
				String id = data.toString();
				idList.add(id);
			}
			query.setParameterList("idArr", idList);
		}

		// 查询过期文档
		if ("00".equals(config.getFdNoteCategory())) {
			// Worked example: on day D with fdBeforeTime 3, date1 is D+3 at 23:59:59 and date3 is
			// D at 23:59:59. This selects documents due during the next three calendar days, while
			// ones already due today are left out.
			Date expireDate = DateUtil.getNextDay(new Date(), day);
			String expireDateStr = DateUtil.convertDateToString(expireDate,
					"yyyy-MM-dd");
			Date date1 = DateUtil.convertStringToDate(expireDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			String nowDateStr = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
			Date date3 = DateUtil.convertStringToDate(nowDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			query.setParameter("date1", date1);
			query.setParameter("date3", date3);
			query.setParameter("docStatus1", "40");
		}
		// 查询失效文档
		if ("10".equals(config.getFdNoteCategory())) {
			Date expireDate = DateUtil.getNextDay(new Date(), day);
			String expireDateStr = DateUtil.convertDateToString(expireDate,
					"yyyy-MM-dd");
			Date date2 = DateUtil.convertStringToDate(expireDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			String nowDateStr = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
			Date date4 = DateUtil.convertStringToDate(nowDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			query.setParameter("date2", date2);
			query.setParameter("date4", date4);
			query.setParameter("docStatus2", "60");
		}

		dataList = query.list();
		return dataList;
	}

	// 获取KEM数据(首页提醒和定时提醒功能共用)
	private List getKmsKemRemindData(Session session, KmsKnowledgeRemindConfig config) {
		List dataList = new ArrayList<>();
		int day = Integer.parseInt(config.getFdBeforeTime());
		StringBuilder sqlBuffer = new StringBuilder();
		// 判断是否有KEM模块
		if (!ProfileMenuUtil.moduleExist("/kms/kem")) {
			return dataList;
		}
		sqlBuffer.append(" from KmsKemMain where 1 = 1 ");
		if (!config.getFdRemindTemplates().isEmpty()) {
			sqlBuffer.append(" and  docCategory.fdId in (:idArr) ");
		}
		// 查询过期文档
		if ("00".equals(config.getFdNoteCategory())) {
			sqlBuffer.append(" and  expirationTime is not null ");
			sqlBuffer.append(" and  expirationTime <= :date1 ");
			sqlBuffer.append(" and  expirationTime > :date2 ");
			sqlBuffer.append(" and  docStatus not in (:docStatus1) ");
		}

		Query query = session.createQuery(sqlBuffer.toString());
		if (!config.getFdRemindTemplates().isEmpty()) {
			List<String> idList = new ArrayList<String>();
			for (Object data : config.getFdRemindTemplates()) {
				String id = data.toString();
				idList.add(id);
			}
			query.setParameterList("idArr", idList);
		}

		// 查询过期文档
		if ("00".equals(config.getFdNoteCategory())) {
			// For example, with fdBeforeTime 1 the window is after today's 23:59:59 and up to
			// tomorrow's 23:59:59. Status 40 is left out.
			Date expireDate = DateUtil.getNextDay(new Date(), day);
			String expireDateStr = DateUtil.convertDateToString(expireDate,
					"yyyy-MM-dd");
			Date date1 = DateUtil.convertStringToDate(expireDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			String nowDateStr = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
			Date date2 = DateUtil.convertStringToDate(nowDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			query.setParameter("date1", date1);
			query.setParameter("date2", date2);
			query.setParameter("docStatus1", "40");
		}

		dataList = query.list();
		return dataList;
	}

	// 获取ISO数据(定时提醒功能使用)
	private List getKmsIsoRemindData(Session session, KmsKnowledgeRemindConfig config) {
		List dataList = new ArrayList<>();
		int day = Integer.parseInt(config.getFdBeforeTime());
		StringBuilder sqlBuffer = new StringBuilder();
		// 判断是否有ISO文档模块
		if (!ProfileMenuUtil.moduleExist("/kms/iso")) {
			return dataList;
		}
		sqlBuffer.append(" from KmsIsoDoc where 1=1 ");
		if (!config.getFdRemindTemplates().isEmpty()) {
			sqlBuffer.append(" and  docCategory.fdId in (:idArr) ");
		}
		// 查询失效文档
		if ("10".equals(config.getFdNoteCategory())) {
			sqlBuffer.append(" and  fdExpTime is not null ");
			sqlBuffer.append(" and  fdExpTime <= :date2 ");
			sqlBuffer.append(" and  fdExpTime > :date4 ");
			sqlBuffer.append(" and  fdIsAvailable != :fdIsAvailable ");
			sqlBuffer.append(" and  fdRecall='0' ");
			sqlBuffer.append(" and  fdRepeal='0' ");
			sqlBuffer.append(" and  docIsNewVersion = :docIsNewVersion");
			sqlBuffer.append(" and  docStatus = :docStatus2 ");
		}

		Query query = session.createQuery(sqlBuffer.toString());
		if (!config.getFdRemindTemplates().isEmpty()) {
			List<String> idList = new ArrayList<String>();
			for (Object data : config.getFdRemindTemplates()) {
				String id = data.toString();
				idList.add(id);
			}
			query.setParameterList("idArr", idList);
		}

		// 查询失效文档
		if ("10".equals(config.getFdNoteCategory())) {
			// The window is worked out exactly as in the knowledge query. date4 is today's end of
			// day, so documents whose fdExpTime falls later today are not included.
			Date expireDate = DateUtil.getNextDay(new Date(), day);
			String expireDateStr = DateUtil.convertDateToString(expireDate,
					"yyyy-MM-dd");
			Date date2 = DateUtil.convertStringToDate(expireDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			String nowDateStr = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
			Date date4 = DateUtil.convertStringToDate(nowDateStr + " 23:59:59",
					"yyyy-MM-dd HH:mm:ss");
			query.setParameter("date2", date2);
			query.setParameter("date4", date4);
			query.setParameter("fdIsAvailable", "2");
			query.setParameter("docIsNewVersion", true);
			query.setParameter("docStatus2", "30");
		}

		dataList = query.list();
		return dataList;
	}

	/**
	 * 按批次发送提醒
	 *
	 * @param dataMap
	 *            提醒数据
	 * @param config
	 *            提醒配置
	 */
	private void batchRemind(Map<String, List> dataMap, KmsKnowledgeRemindConfig config) {
		String moduleName = "";
		String docStatus = "";
		String knowType = "";
		StringBuilder notifyType = new StringBuilder();
		ISysNotifyModel model = null;
		// 推送类型
		if (config.getFdNoteType().contains("00")) {
			notifyType.append(SysNotifyTypeEnum.fdNotifyType.TODO.getKey());
			notifyType.append(";");
		}
		if (config.getFdNoteType().contains("10")) {
			notifyType.append(SysNotifyTypeEnum.fdNotifyType.EMAIL.getKey());
			notifyType.append(";");
		}
		if (config.getFdNoteType().contains("20")) {
			notifyType.append(SysNotifyTypeEnum.fdNotifyType.MOBILE.getKey());
			notifyType.append(";");
		}

		if ("10".equals(config.getFdModuleKey())) {
			moduleName = ResourceUtil.getString("kmsKnowledgeRemind.know",
					"kms-common");
			knowType = "10";
		} else if ("20".equals(config.getFdModuleKey())) {
			moduleName = ResourceUtil.getString("kmsKnowledgeRemind.kem",
					"kms-common");
			knowType = "20";
		} else if ("30".equals(config.getFdModuleKey())) {
			moduleName = ResourceUtil.getString("kmsKnowledgeRemind.iso",
					"kms-common");
			knowType = "30";
		}
		if ("00".equals(config.getFdNoteCategory())) {
			docStatus = ResourceUtil.getString("kmsRemindObject.expire",
					"kms-common");

		} else if ("10".equals(config.getFdNoteCategory())) {
			docStatus = ResourceUtil.getString("kmsRemindObject.invalid",
					"kms-common");

		}
		// 根据需要引用Key
		String contextStr = "kms-common:kmsKnowledgeRemind.notify.batch";
		if ("30".equals(config.getFdModuleKey())) {
			contextStr = "kms-common:kmsKnowledgeRemind.notify.batch.iso";
		}
		for (String userId : dataMap.keySet()) {
			Map<String, String> paramMap = new HashMap<>();
			paramMap.put("moduleName", moduleName);
			paramMap.put("docStatus", docStatus);
			paramMap.put("fdRemindType", "00");
			paramMap.put("context", contextStr);
			paramMap.put("knowType", knowType);
			paramMap.put("userId", userId);
			paramMap.put("notifyType", notifyType.toString());
			List<String> idList = new ArrayList<String>();
			// The document ids are joined with a trailing ";". For example, ids x and y give
			// "x;y;", which becomes the docId value in the list link.
			StringBuilder idArr = new StringBuilder();
			for (Object bean : dataMap.get(userId)) {
				String fdId = this.getProperty("fdId", bean);
				idList.add(fdId);
				idArr.append(fdId);
				idArr.append(";");
			}
			// A new batch id is created for each user, so every user's notice opens its own batch
			// view.
			String batchId = IDGenerator.generateID();
			paramMap.put("notifyLink",
					"/kms/common/kms_knowledge_remind/kmsKnowledgeRemind_list_index.jsp?moduleKey="
							+ config.getFdModuleKey() + "&batchId="
							+ batchId + "&userId=" + userId + "&noteCategory="
							+ config.getFdNoteCategory() + "&docId="
							+ idArr.toString());

			try {
				// These keys describe the rule and its recipient, and are passed to
				// isSendRemindInfo and addKmsKnowledgeRemindInfo. The category and person strings
				// come in a fixed sorted form from the two helpers at the end of the class.
				Map<String, String> remindInfoMap = new HashMap<>();
				// 模块key-moduleKey
				remindInfoMap.put("moduleKey", config.getFdModuleKey());
				// 提醒类型
				remindInfoMap.put("noteCategory", config.getFdNoteCategory());
				// 提醒周期
				remindInfoMap.put("day", config.getFdBeforeTime());
				// 提醒方式
				remindInfoMap.put("remindType", config.getFdRemindType());
				// 用户id
				remindInfoMap.put("userId", userId);
				// 批次id
				remindInfoMap.put("batchId", batchId);
				// 推送类型
				remindInfoMap.put("fdRemindNotifyTypes", notifyType.toString());
				// 适用范围
				remindInfoMap.put("fdRemindCategorys", this.getNotifyRemindCategorysStr(config));
				// 通知对象
				remindInfoMap.put("fdRemindPersonTypes", this.getNotifyRemindPersonTypesStr(config));

				Map<String, String> sameDocMap = new HashMap<>();
				// The notice is sent, and then recorded, only when isSendRemindInfo returns false.
				// docCount is read from the docCnt entry of sameDocMap after that call, not from
				// the size of the user's list.
				if (!kmsKnowledgeRemindInfoService.isSendRemindInfo(remindInfoMap,
						dataMap.get(userId), sameDocMap)) {
					paramMap.put("docCount", sameDocMap.get("docCnt"));
					this.addNotify(paramMap, model, idList);
					kmsKnowledgeRemindInfoService.addKmsKnowledgeRemindInfo(remindInfoMap,
							dataMap.get(userId), sameDocMap);
				}

			} catch (Exception e) {
				// A failure for one user is logged and the loop moves on to the next user, so one
				// bad send does not stop the others.
				logger.error("发送通知失败", e);
			}

		}

	}

	/**
	 * 非按批次发送提醒
	 *
	 * @param dataMap
	 *            提醒数据
	 * @param config
	 *            提醒配置
	 */
	private void singleRemind(Map<String, List> dataMap, KmsKnowledgeRemindConfig config) {

		String docStatus = "";
		String knowType = "";
		ISysNotifyModel model = null;
		StringBuilder notifyType = new StringBuilder();
		// 推送类型
		if (config.getFdNoteType().contains("00")) {
			notifyType.append(SysNotifyTypeEnum.fdNotifyType.TODO.getKey());
			notifyType.append(";");
		}
		if (config.getFdNoteType().contains("10")) {
			notifyType.append(SysNotifyTypeEnum.fdNotifyType.EMAIL.getKey());
			notifyType.append(";");
		}
		if (config.getFdNoteType().contains("20")) {
			notifyType.append(SysNotifyTypeEnum.fdNotifyType.MOBILE.getKey());
			notifyType.append(";");
		}

		if ("10".equals(config.getFdModuleKey())) {
			knowType = "10";
		} else if ("20".equals(config.getFdModuleKey())) {
			knowType = "20";
		} else if ("30".equals(config.getFdModuleKey())) {
			knowType = "30";
		}
		if ("00".equals(config.getFdNoteCategory())) {
			docStatus = ResourceUtil.getString("kmsRemindObject.expire",
					"kms-common");

		} else if ("10".equals(config.getFdNoteCategory())) {
			docStatus = ResourceUtil.getString("kmsRemindObject.invalid",
					"kms-common");

		}

		for (String userId : dataMap.keySet()) {
			// One batch id is shared by all of a user's documents in this run, even though each
			// document gets its own notice.
			String batchId = IDGenerator.generateID();
			for (Object bean : dataMap.get(userId)) {
				Map<String, String> paramMap = new HashMap<>();

				paramMap.put("docName", this.getProperty("docSubject", bean));
				paramMap.put("docStatus", docStatus);
				paramMap.put("fdRemindType", "10");
				paramMap.put("context", "kms-common:kmsKnowledgeRemind.notify.single");
				// 每篇文档单独判断知识类型
				String docKnowType = knowType;
				//kem和iso模块需传递类型值再组装
				if (!"20".equals(knowType) && !"30".equals(knowType)) {
					String fdKnowledgeType = this.getProperty("fdKnowledgeType", bean);
					if ("1".equals(fdKnowledgeType)) {
						docKnowType = "00";
					}

				}
				paramMap.put("knowType", docKnowType);
				paramMap.put("userId", userId);
				paramMap.put("notifyType", notifyType.toString());
				List<String> idList = new ArrayList<String>();
				String fdId = this.getProperty("fdId", bean);
				idList.add(fdId);
				// The sent-check and the record use a one-document list, so each document is
				// checked and recorded on its own.
				List docList = new ArrayList<>();
				docList.add(bean);
				try {
					Map<String, String> remindInfoMap = new HashMap<>();
					// 模块key-moduleKey
					remindInfoMap.put("moduleKey", config.getFdModuleKey());
					// 提醒类型
					remindInfoMap.put("noteCategory", config.getFdNoteCategory());
					// 提醒周期
					remindInfoMap.put("day", config.getFdBeforeTime());
					// 提醒方式
					remindInfoMap.put("remindType", config.getFdRemindType());
					// 用户id
					remindInfoMap.put("userId", userId);
					// 批次id
					remindInfoMap.put("batchId", batchId);
					// 推送类型
					remindInfoMap.put("fdRemindNotifyTypes", notifyType.toString());
					// 适用范围
					remindInfoMap.put("fdRemindCategorys", this.getNotifyRemindCategorysStr(config));
					// 通知对象
					remindInfoMap.put("fdRemindPersonTypes", this.getNotifyRemindPersonTypesStr(config));

					Map<String, String> sameDocMap = new HashMap<>();
					if (!kmsKnowledgeRemindInfoService.isSendRemindInfo(remindInfoMap, docList,
							sameDocMap)) {
						this.addNotify(paramMap, model, idList);
						kmsKnowledgeRemindInfoService.addKmsKnowledgeRemindInfo(remindInfoMap,
								docList, sameDocMap);
					}
				} catch (Exception e) {
					// A failure is logged per document, and the loop continues with the remaining
					// documents and users.
					logger.error("发送通知失败", e);
				}

			}
		}

	}

	/**
	 * 加载通知业务模块对象
	 *
	 * @param classPath
	 *            业务模块对应类路径
	 * @return
	 */
	private ISysNotifyModel loadNotifyModel(String classPath) {
		ISysNotifyModel retModel = null;
		try {
			Object objModel = ClassUtils.forName(classPath).newInstance();
			if (objModel instanceof ISysNotifyModel) {
				retModel = (ISysNotifyModel) objModel;
			}
		} catch (Exception e) {
			logger.error(
					"加载模块对象失败，类路径：" + classPath + "，error:" + e.getMessage());
		}
		return retModel;
	}

	// 发送通知
	private void addNotify(Map<String, String> paramMap, ISysNotifyModel model,
			List<String> idList) throws Exception {
		String notifyLink = "";
		// 提醒类型
		String fdRemindType = paramMap.get("fdRemindType");
		// 知识类型
		String knowType = paramMap.get("knowType");
		// 提醒用户id
		String userId = paramMap.get("userId");
		// 通知内容
		String context = paramMap.get("context");
		// 通知类型
		String notifyType = paramMap.get("notifyType");
		// 通知上下文对象
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(context);
		// 通知目标对象列表
		List<SysOrgPerson> targets = new ArrayList<>();
		// 构建通知目标对象列表
		IBaseModel curUser = getBaseDao().findByPrimaryKey(userId,
				"com.selnotix.kmss.sys.organization.model.SysOrgPerson", false);
		// The target list always holds exactly the one person found by userId. The cast assumes
		// that lookup returned a SysOrgPerson.
		targets.add((SysOrgPerson) curUser);
		// 构建通知对象实体
		String classPath = "";
		// knowType "00" maps to multidoc, "10" to wiki, "20" to KEM and "30" to ISO, each only
		// when that module is installed. Otherwise classPath stays empty and the model passed in,
		// which is null from both callers, is what gets sent.
		if ("00".equals(knowType)) {
			if(ProfileMenuUtil.moduleExist("/kms/multidoc"))
				classPath = "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge";
		} else if ("10".equals(knowType)) {
			if(ProfileMenuUtil.moduleExist("/kms/wiki"))
				classPath = "com.selnotix.kmss.kms.wiki.model.KmsWikiMain";
		} else if ("20".equals(knowType)) {
			if(ProfileMenuUtil.moduleExist("/kms/kem"))
				classPath = "com.selnotix.kmss.kms.kem.model.KmsKemMain";
		} else if ("30".equals(knowType)) {
			if(ProfileMenuUtil.moduleExist("/kms/iso"))
				classPath = "com.selnotix.kmss.kms.iso.model.KmsIsoDoc";
		}
		if (StringUtil.isNotNull(classPath)) {
			model = loadNotifyModel(classPath);
		}
		// 通知替换对象
		NotifyReplace notifyReplace = new NotifyReplace();
		// Single notices fill docName and build a view link from the first and only id. Batch
		// notices fill moduleName and docCount, and take the list link prepared by batchRemind.
		if ("10".equals(fdRemindType)) {
			// 替换上下文内容
			notifyReplace.addReplaceText("docName", paramMap.get("docName"));
			// 构建通知连接
			if ("00".equals(knowType)) {
				notifyLink = "/kms/multidoc/kms_multidoc_knowledge/kmsMultidocKnowledge.do?method=view&fdId="
						+ idList.get(0);
			} else if ("10".equals(knowType)) {
				notifyLink = "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId="
						+ idList.get(0);
			} else if ("20".equals(knowType)) {
				notifyLink = "/kms/kem/kms_kem_main/kmsKemMain.do?method=view&fdId="
						+ idList.get(0);
			} else if ("30".equals(knowType)) {
				notifyLink = "/kms/iso/kms_iso_doc/kmsIsoDoc.do?method=view&fdId="
						+ idList.get(0);
			}
		} else {
			// 替换上下文内容
			notifyReplace.addReplaceText("moduleName", paramMap.get("moduleName"));
			notifyReplace.addReplaceText("docCount", paramMap.get("docCount"));
			notifyLink = paramMap.get("notifyLink");

		}
		// docStatus is filled in for both notice kinds, because the single and batch templates
		// both use it.
		notifyReplace.addReplaceText("docStatus", paramMap.get("docStatus"));
		notifyContext.setKey("kmsKnowledgeRemind");
		// 通知类型
		notifyContext.setNotifyType(notifyType);
		// 通知链接
		notifyContext.setLink(notifyLink);
		notifyContext.setFlag(2);

		notifyContext.setNotifyTarget(targets);

		sysNotifyMainCoreService.sendNotify(model, notifyContext, notifyReplace);
	}

	/**
	 * Reads a property with PropertyUtils.getProperty, so nested paths are accepted. Any failure,
	 * such as an unknown property or a null bean, returns null instead of throwing.
	 */
	public Object getObjectProperty(String fieldName, Object form) {
		Object retObj = null;
		try {
			retObj = PropertyUtils.getProperty(form, fieldName);
		} catch (Exception e) {

		}
		return retObj;
	}

	/**
	 * Reads a single property and turns String, Integer, Boolean or Date values into text. Dates
	 * use the "yyyy-MM-dd HH:mm:ss" format. Any other type, a null value or any failure gives "".
	 */
	public String getProperty(String fieldName, Object form) {
		String value = "";
		try {
			Object obj = PropertyUtils.getSimpleProperty(form, fieldName);
			if (obj != null) {
				if (obj instanceof String) {
					value = (String) obj;
				} else if (obj instanceof Integer) {
					value = ((Integer) obj).toString();
				} else if (obj instanceof Boolean) {
					value = ((Boolean) obj).toString();
				} else if (obj instanceof Date) {
					value = DateUtil.convertDateToString((Date) obj,
							"yyyy-MM-dd HH:mm:ss");
				}
			}
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * 发送通知-适用范围，参数准备
	 *
	 * @param config
	 * @return
	 */
	private String getNotifyRemindCategorysStr(KmsKnowledgeRemindConfig config) {
		List templateList = config.getFdRemindTemplates();
		// 目录id列表
		List<String> idList = new ArrayList<String>();
		for (Object str : templateList) {
			idList.add(str.toString());
		}
		if (idList.size() <= 0) {
			return "";
		}
		// 排序处理
		Collections.sort(idList, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				String str1 = (String) o1;
				String str2 = (String) o2;
				if (str1.compareToIgnoreCase(str2) < 0) {
					return -1;
				}
				return 1;
			}
		});
		return StringUtils.join(idList, ";");
	}

	/**
	 * 发送通知-通知对象，参数准备
	 *
	 * @param config
	 * @return
	 */
	private String getNotifyRemindPersonTypesStr(
			KmsKnowledgeRemindConfig config) {
		StringBuilder notifyRemindObject = new StringBuilder();
		if (config.getFdRemindObject().contains("00")) {
			notifyRemindObject.append("00");
			notifyRemindObject.append(";");
		}
		if (config.getFdRemindObject().contains("10")) {
			notifyRemindObject.append("10");
			notifyRemindObject.append(";");
		}
		if (config.getFdRemindObject().contains("20")) {
			notifyRemindObject.append("20");
			notifyRemindObject.append(";");
		}
		return notifyRemindObject.toString();
	}

}
