/*
 * Stores and reads survey question data: it attaches attachment records to a question form, clones
 * the attachments named in a question definition, counts an action's questions and renders one
 * answer as an HTML table. The attachment service is fetched from Spring on first use and kept in
 * a field, and both attachment methods use it. The table builder parses the question's
 * fdQuestionDef JSON into its "items" and "options" arrays. It splits the stored answer with the
 * helper for the question type and escapes every text it puts into a cell.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.questiontype.formfilled.FormFilledHelper;
import com.selnotix.kmss.km.pindagate.questiontype.matrixfilled.MatrixFilledHelper;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionService;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.hibernate.Hibernate;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class KmPindagateQuestionServiceImp extends BaseServiceImp implements
		IKmPindagateQuestionService {
	/**
	 * Stays null until getSysAttMainService looks it up, so code here always reads it through that
	 * getter.
	 */
	protected ISysAttMainCoreInnerService sysAttMainService;

	/**
	 * Loads each id and skips ids with no record, so ["a","missing","b"] yields "a;b". Any
	 * existing "questionAtt" entry in the form's map is replaced, even when no attachment was
	 * found.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addAttachment(KmPindagateQuestionForm form, String[] attachmentIds) throws Exception {
		// Hibernate only acts on an uninitialized proxy or collection; a plain form object counts
		// as initialized, so this is then a no-op.
		if (!Hibernate.isInitialized(form)) {
			Hibernate.initialize(form);
		}

		AutoHashMap attachmentForms = form.getAttachmentForms();
		String key = "questionAtt";
		AttachmentDetailsForm attForm = new AttachmentDetailsForm();
		attForm.setFdKey(key);
		String attids = "";
		for (String attId : attachmentIds) {
			SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(attId);
			if (sysAttMain != null) {
				UserOperHelper.logFind(sysAttMain);
				attids += sysAttMain.getFdId() + ";";
				attForm.getAttachments().add(sysAttMain);
			}
		}

		// Drops the trailing separator ("a;b;" becomes "a;b"). When no record was found, the ids
		// are left unset on the attachment form.
		if (StringUtil.isNotNull(attids)) {
			attids = attids.substring(0, attids.length() - 1);
			attForm.setAttachmentIds(attids);
		}

		attachmentForms.put(key, attForm);
	}

	/**
	 * Each attachment id in the source definition is cloned, and the target gets the source JSON
	 * with the new ids in their place. The JSON is parsed fresh, so the source form's string is
	 * not changed. With no definition, or no "attachmentIds" in it, the target's definition is
	 * left untouched.
	 */
	@Override
	public void cloneAttachment(KmPindagateQuestionForm sourceForm, KmPindagateQuestionForm distinForm)
			throws Exception {
		// 问卷体问题中的拷贝
		String fdQuestionDef = sourceForm.getFdQuestionDef();
		if (StringUtil.isNotNull(fdQuestionDef)) {
			JSONObject jsObj = (JSONObject) JSONValue.parse(fdQuestionDef);
			String attachmentIds = (String) jsObj.get("attachmentIds");
			if (StringUtil.isNotNull(attachmentIds)) {
				String[] attachmentIdsArray = attachmentIds.split(";");
				String attachmentIds_new = "";
				for (int i = 0; i < attachmentIdsArray.length; i++) {
					SysAttMain sysAttMain_old = (SysAttMain) getSysAttMainService()
							.findByPrimaryKey(attachmentIdsArray[i]);
					SysAttMain sysAttMain_new = getSysAttMainService().clone(sysAttMain_old);
					// Builds the list with a leading separator and cuts the first character
					// afterwards: clones x and y give ";x;y", then "x;y".
					attachmentIds_new += ";" + sysAttMain_new.getFdId();
				}
				attachmentIds_new = attachmentIds_new.substring(1);
				jsObj.put("attachmentIds", attachmentIds_new);
				String fdQuestionDef_new = jsObj.toString();
				distinForm.setFdQuestionDef(fdQuestionDef_new);
			}
		}
	}

	/**
	 * The first call looks up the bean "sysAttMainService", and later calls return the cached
	 * instance.
	 */
	public ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * 一、通过行动Action的ID查询当前行动下包含的问题个数
	 * */
	@Override
	public int getQuestionNumberByActionId(String fdActionId) throws Exception {
		// 使用HQL构建查询块
		HQLInfo hqlInfo = new HQLInfo();
		// count(*) comes back as a Long and is narrowed to int. With no result row the method
		// returns 0.
		hqlInfo.setSelectBlock("count(*)");
		hqlInfo.setWhereBlock("kmPindagateQuestion.kmPindagateMain.fdId = :fdActionId");
		hqlInfo.setParameter("fdActionId", fdActionId);
		List values = this.getBaseDao().findValue(hqlInfo);
		if (values != null && !values.isEmpty()) {
			return Integer.parseInt(((Long) values.get(0)).toString());
		}
		return 0;
	}

	/** 三、获取问卷模块中填空型题目中的选项的最大的选项数量 */
	@Override
	public int getQuestionMaxCol(String fdActionId) throws Exception {
		// No select block is set, so whole question entities are loaded. For each "formfilled"
		// question, the size of its "items" array is compared, and the largest wins: sizes 3, 5
		// and 2 give 5. With no such question the result is 0.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmPindagateQuestion.kmPindagateMain.fdId = :fdActionId");
		hqlInfo.setParameter("fdActionId", fdActionId);
		List<KmPindagateQuestion> values = this.getBaseDao().findValue(hqlInfo);
		int maxSize = 0;
		if (values != null && !values.isEmpty()) {
			for (KmPindagateQuestion kmPindagateQuestion : values) {
				String fdType = kmPindagateQuestion.getFdType();
				if (StringUtil.isNotNull(fdType) && fdType.equals("formfilled")) {
					// 获取该问题中的列的数量
					net.sf.json.JSONObject jsonItemMap = net.sf.json.JSONObject.fromObject(kmPindagateQuestion.getFdQuestionDef());
					Iterator<String> iterator = jsonItemMap.keys();
					// Copying through getString turns the nested "items" value into JSON text,
					// which JSONArray.fromObject then parses again.
					Map<String, String> map = new HashMap<String, String>();
					while (iterator.hasNext()) {
						String key = iterator.next();
						map.put(key, jsonItemMap.getString(key));
					}
					String items = map.get("items");
					JSONArray itemsJson = JSONArray.fromObject(items);
					int length = itemsJson.size();
					if (length >= maxSize) {
						maxSize = length;
					}
				}
			}
			return maxSize;
		}
		return maxSize;
	}

	/** 四、获取问卷模块中填空型题目的数量 */
	@Override
	public int getQuestionsSubjectSize(String fdActionId) throws Exception {
		// Counts the "formfilled" questions of the action in Java after loading them all. The
		// variable is a counter despite its name.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmPindagateQuestion.kmPindagateMain.fdId = :fdActionId");
		hqlInfo.setParameter("fdActionId", fdActionId);
		List<KmPindagateQuestion> values = this.getBaseDao().findValue(hqlInfo);
		int maxSize = 0;
		if (values != null && !values.isEmpty()) {
			for (KmPindagateQuestion kmPindagateQuestion : values) {
				String fdType = kmPindagateQuestion.getFdType();
				if (StringUtil.isNotNull(fdType) && fdType.equals("formfilled")) {
					maxSize++;
				}
			}
			return maxSize;
		}
		return maxSize;
	}

	/** 二、创建Table值 */
	@Override
	public String createTableValue(String questionId, KmPindagateQuestionRes res) throws Exception {
		// Returns HTML only for the "formfilled" and "matrixfilled" types; for any other type it
		// returns null.
		String dataAnalysisHTML = null;
		KmPindagateQuestion kmPindagateQuestion = (KmPindagateQuestion) this.findByPrimaryKey(questionId);
		String fdType = kmPindagateQuestion.getFdType();
		// 创建HTML显示信息
		if (fdType.equals("formfilled")) {
			net.sf.json.JSONObject jsonItemMap = net.sf.json.JSONObject
					.fromObject(kmPindagateQuestion.getFdQuestionDef());
			Iterator<String> iterator = jsonItemMap.keys();
			Map<String, String> map = new HashMap<String, String>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, jsonItemMap.getString(key));
			}
			String items = map.get("items");
			String options = map.get("options");
			// For "formfilled", a response with an empty answer makes the whole method return null
			// before any HTML is built.
			if (StringUtil.isNotNull(items) && StringUtil.isNotNull(options)) {
				String[] split = null;
				String fdAnswer = res.getFdAnswer();
				if (StringUtil.isNotNull(fdAnswer)) {
					split = FormFilledHelper.getAnswers(fdAnswer);
				}
				if (StringUtil.isNull(fdAnswer)) {
					return null;
				}
				dataAnalysisHTML = "<table class='tb_normal' style='margin:5px 20px;'>";
				dataAnalysisHTML += "<tr class='pi_rowLine' style='background-color: #f2f2f2;color:#333333;'>";
				dataAnalysisHTML += "<td align='center'>" + "行标题/列标题" + "</td>";
				// 构建表头
				JSONArray optionsJson = JSONArray.fromObject(options);
				for (int i = 0; i < optionsJson.size(); i++) {
					String itemsInfo = optionsJson.get(i).toString();
					JSONArray optionsJson1 = JSONArray.fromObject(itemsInfo);
					for (int j = 0; j < optionsJson1.size(); j++) {
						String itemName = optionsJson1.get(j) == null ? null : optionsJson1.get(j).toString();
						if (StringUtil.isNotNull(itemName)) {
							dataAnalysisHTML += "<td align='center'>" + escapeHtml(itemName) + "</td>";
						}
					}
				}
				dataAnalysisHTML += "</tr>";
				JSONArray itemsJson = JSONArray.fromObject(items);
				// Each entry of "items" is itself an array whose first element is the row title.
				for (int i = 0; i < itemsJson.size(); i++) {
					String itemsInfo = itemsJson.get(i).toString();
					if (StringUtil.isNotNull(itemsInfo)) {
						JSONArray itemsJson1 = JSONArray.fromObject(itemsInfo);
						int strNumber = 0;
						String itemName = itemsJson1.get(0) == null ? null : itemsJson1.get(0).toString();
						if (StringUtil.isNotNull(itemName)) {
							dataAnalysisHTML += "</tr>";
							dataAnalysisHTML += "<td class='pi_rowLine'"
									+ "style='background-color: #f2f2f2;color:#333333;' align='center'>"
									+ escapeHtml(itemName)
									+ "</td>";
						}
						if (split != null) {
							// Each answer part is split at its first colon. The part before it is
							// split on "_", and its second piece is the row index: "x_2:abc" puts
							// "abc" in row 2. Cells are added in answer order for every part whose
							// index equals i.
							for (int c = 0; c < split.length; c++) {
								String content = split[c];
								// 根据I:xxxxxx进行拆分
								int idx = content.indexOf(":");
								String s1 = content.substring(0, idx);
								String s2 = content.substring(idx + 1);
								String[] split3 = s1.split("_");
								strNumber = Integer.parseInt(split3[1]);
								if (strNumber == i) {
									dataAnalysisHTML += "<td class='pi_rowLineText' align='center'>" + escapeHtml(s2) + "</td>";
								}
							}
						}
						strNumber++;
					}
				}
			}
			dataAnalysisHTML += "</table>";
		}
		// For "matrixfilled", each item gives one row with a title cell and one answer cell.
		if (fdType.equals("matrixfilled")) {
			// 获取该问题中的列的数量
			net.sf.json.JSONObject jsonItemMap = net.sf.json.JSONObject
					.fromObject(kmPindagateQuestion.getFdQuestionDef());
			Iterator<String> iterator = jsonItemMap.keys();
			Map<String, String> map = new HashMap<String, String>();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, jsonItemMap.getString(key));
			}
			String items = map.get("items");
			// The items are parsed before the check on items, and this array also drives the row
			// loop below.
			JSONArray itemsJson = JSONArray.fromObject(items);
			String[] split = null;
			if (StringUtil.isNotNull(items)) {
				String fdAnswer = res.getFdAnswer();
				List<String> newList = new ArrayList<String>();
				// The answers are padded with nulls up to the item count so split[i] exists for
				// each row. With 4 items and 2 answers you get [a0, a1, null, null], and a null
				// renders as an empty cell.
				if (!StringUtil.isNotNull(fdAnswer)) {
					for (int i = 0; i < itemsJson.size(); i++) {
						newList.add(null);
					}
					split = newList.toArray(new String[newList.size()]);
				} else {
					split = MatrixFilledHelper.getAnswers(fdAnswer);
					// 当没有全部填写时候
					if (split.length < itemsJson.size()) {
						for (int k = 0; k < split.length; k++) {
							newList.add(split[k]);
						}
						for (int k = 0; k < itemsJson.size() - split.length; k++) {
							newList.add(null);
						}
						// 使用新的Split
						split = newList.toArray(new String[newList.size()]);
					}
				}
			}
			dataAnalysisHTML = "<table class='tb_normal' style='margin:5px 20px;'>";
			dataAnalysisHTML += "<tr class='pi_rowLine' style='background-color: #f2f2f2;color:#333333;'>";
			for (int i = 0; i < itemsJson.size(); i++) {
				String itemsInfo = itemsJson.get(i).toString();
				if (StringUtil.isNotNull(itemsInfo)) {
					JSONArray itemsJson1 = JSONArray.fromObject(itemsInfo);
					String itemName = itemsJson1.get(0) == null ? null : itemsJson1.get(0).toString();
					if (StringUtil.isNotNull(itemName)) {
						dataAnalysisHTML += "</tr>";
						dataAnalysisHTML += "<td class='pi_rowLine' "
								+ "style='background-color: #f2f2f2;color:#333333;min-width: 100px' align='center'>"
								+ escapeHtml(itemName)
								+ "</td>";
					}
					if (split != null && split.length > 0) {
						String content = split[i];
						if (StringUtil.isNotNull(content)) {
							// 根据I:xxxxxx进行拆分
							int idx = content.indexOf(":");
							String text = "";
							if (idx > -1) {
								String s2 = content.substring(idx + 1);
								text = s2;
							}
							dataAnalysisHTML += "<td class='pi_rowLineText' "
									+ "style='min-width: 100px' align='center'>"
									+ escapeHtml(text)
									+ "</td>";
						} else {
							dataAnalysisHTML += "<td class='pi_rowLineText' style='min-width: 100px' align='center'></td>";
						}
					}
				}
			}
			dataAnalysisHTML += "</table>";
			return dataAnalysisHTML;
		}
		return dataAnalysisHTML;
	}

	/**
	 * "&" is replaced first so the entities made by the later replacements are not escaped twice:
	 * "a<b" becomes "a&lt;b". A null input comes back as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}
