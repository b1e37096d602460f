/*
 * Models one to-do item: subject, links for desktop, mobile and pad, type, level, parameters,
 * creator, target lists and display helpers. Subject and extended content have two accessor pairs.
 * The Ori pair touches only the raw field; the plain pair also goes through SysLangUtil under the
 * field name when SysNotifyLangUtil reports the language store enabled. generateMD5 builds a
 * fingerprint from the current subject, link, key, type and parameters and stores it in fdMD5, so
 * it must run after those fields are set. The view getters format type, dates and language for
 * display, using the locale from fdLang or, when the language store is enabled, the current user's
 * locale.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 待办任务对象
 * 
 */
public class SysNotifySystemTodo extends BaseCoreInnerModel {

	public SysNotifySystemTodo() {
	}

	/**
	 * Defaults to the moment the object is constructed, so a new to-do has a creation time without
	 * an explicit set.
	 */
	private java.util.Date fdCreateTime = new java.util.Date();

	public java.util.Date getFdCreateTime() {
		return this.fdCreateTime;
	}

	public void setFdCreateTime(java.util.Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdSubject;

	/**
	 * Returns the raw stored subject without consulting the language store.
	 */
	public String getFdSubjectOri() {
		return fdSubject;
	}

	public void setFdSubjectOri(String ftitle) {
		this.fdSubject = ftitle;
	}

	// 国际化
	public String getFdSubject() {
		if (!SysNotifyLangUtil.isLangStoreEnabled()) {
			return fdSubject;
		}
		// With the language store on, the value comes from SysLangUtil for property "fdSubject",
		// with the raw field passed as the third argument.
		return SysLangUtil.getPropValue(this, "fdSubject", fdSubject);
	}

	public void setFdSubject(String ftitle) {
		// The raw field is written first in every case, so getFdSubjectOri and generateMD5 see the
		// last value set even when the language store also receives it.
		this.fdSubject = ftitle;
		if (SysNotifyLangUtil.isLangStoreEnabled()) {
			SysLangUtil.setPropValue(this, "fdSubject", ftitle);
		}
	}

	private String fdAppName;

	public String getFdAppName() {
		return this.fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	private Integer fdType;

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	private String fdLink;

	public String getFdLink() {
		return this.fdLink;
	}

	public void setFdLink(String fdLink) {
		this.fdLink = fdLink;
	}

	private String fdMobileLink;

	public String getFdMobileLink() {
		return fdMobileLink;
	}

	public void setFdMobileLink(String fdMobileLink) {
		this.fdMobileLink = fdMobileLink;
	}
	
	private String fdPadLink;
	
	public String getFdPadLink() {
		return fdPadLink;
	}
	
	public void setFdPadLink(String fdPadLink) {
		this.fdPadLink = fdPadLink;
	}

	private String fdParameter1;// 将参数1也作为md5生成的源

	public String getFdParameter1() {
		return this.fdParameter1;
	}

	public void setFdParameter1(String fdParameter1) {
		this.fdParameter1 = fdParameter1;
	}

	private String fdParameter2;// 将参数2也作为md5生成的源

	public String getFdParameter2() {
		return this.fdParameter2;
	}

	public void setFdParameter2(String fdParameter2) {
		this.fdParameter2 = fdParameter2;
	}

	private String fdMD5;

	public String getFdMD5() {
		return this.fdMD5;
	}

	public void setFdMD5(String fdMD5) {
		this.fdMD5 = fdMD5;
	}

	/**
	 * 生成md5值，联合主题、链接、key、type、参数1、参数2一起生成
	 */
	public String generateMD5() {
		// Concatenates raw subject, link, key, type, parameter 1 and parameter 2 in that order and
		// hashes the result; a null type adds nothing, while type 3 adds "3". It reads the raw
		// fdSubject, not the localized getter. fdMD5 is not refreshed automatically, so changing
		// any of these fields needs another call.
		this.fdMD5 = MD5Util.getMD5String(StringUtil.getString(fdSubject)
				+ StringUtil.getString(fdLink) + StringUtil.getString(getFdKey())
				+ (fdType == null ? "" : fdType + "")
				+ StringUtil.getString(fdParameter1)
				+ StringUtil.getString(fdParameter2));
		return this.fdMD5;
	}

	/**
	 * Starts as an empty list so toString can iterate it on a new object.
	 */
	private List todoTargets = new ArrayList();

	public List getHbmTodoTargets() {
		return this.todoTargets;
	}

	public void setHbmTodoTargets(List todoTargets) {
		this.todoTargets = todoTargets;
	}

	/**
	 * No default: stays null until a list is set.
	 */
	private List doneInfos;

	public List getHbmDoneInfos() {
		return this.doneInfos;
	}

	public void setHbmDoneInfos(List doneInfos) {
		this.doneInfos = doneInfos;
	}

	private String fdBundle;

	public String getFdBundle() {
		return this.fdBundle;
	}

	public void setFdBundle(String fdBundle) {
		this.fdBundle = fdBundle;
	}

	private String fdReplaceText;

	public String getFdReplaceText() {
		return fdReplaceText;
	}

	public void setFdReplaceText(String fdReplaceText) {
		this.fdReplaceText = fdReplaceText;
	}

	private String subject4View;
	
	public String getSubject4View() {
		// The raw subject is used when there is no bundle, or when fdLang is set even if a bundle
		// exists.
		if(StringUtil.isNull(fdBundle)
			|| StringUtil.isNotNull(fdLang)){
			subject4View = fdSubject;
		}else{
			// Looks up resource key fdBundle + ".subject"; with bundle "x" the key is "x.subject".
			subject4View=ResourceUtil.getString(fdBundle+".subject");
			if(StringUtil.isNotNull(fdReplaceText)){
				// fdReplaceText must be a JSON array of objects with string "key" and "value";
				// each pair replaces occurrences in turn, e.g. [{"key":"%a%","value":"B"}] turns
				// "to %a%" into "to B". Another element shape throws ClassCastException from the
				// casts.
				JSONArray jsArray = JSONArray.fromObject(fdReplaceText);
				for(int i=0;i<jsArray.size();i++){
					  JSONObject jsObj = (JSONObject)jsArray.get(i);
					  subject4View =StringUtil.replace(subject4View, (String)jsObj.get("key"),(String)jsObj.get("value"));
				}
			}
			// Falls back to the raw subject when the resource lookup and replacements leave
			// nothing.
			if(StringUtil.isNull(subject4View))
				subject4View=fdSubject;
		}
		return subject4View;
	}

	private Integer fdLevel;

	public Integer getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(Integer fdLevel) {
		this.fdLevel = fdLevel;
	}

	/**
	 * Null until set; toJson and getDocCreatorName both handle the null case.
	 */
	private SysOrgPerson docCreator = null;

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	private String fdExtendContent;

	public String getFdExtendContentOri() {
		return fdExtendContent;
	}
	
	public void setFdExtendContentOri(String fdExtendContent) {
		this.fdExtendContent = fdExtendContent;
	}
	
	// 国际化
	public String getFdExtendContent() {
		if (!SysNotifyLangUtil.isLangStoreEnabled()) {
			return fdExtendContent;
		}
		return SysLangUtil.getPropValue(this, "fdExtendContent",
				fdExtendContent);
	}
	
	public void setFdExtendContent(String fdExtendContent) {
		this.fdExtendContent = fdExtendContent;
		if (SysNotifyLangUtil.isLangStoreEnabled()) {
			SysLangUtil.setPropValue(this, "fdExtendContent", fdExtendContent);
		}
	}

	private List<Map> extendContents;

	public List<Map> getExtendContents() {
		return extendContents;
	}

	public void setExtendContents(List<Map> extendContents) {
		this.extendContents = extendContents;
	}

	private String modelNameText;

	public String getModelNameText() {
		return modelNameText;
	}

	public void setModelNameText(String modelNameText) {
		this.modelNameText = modelNameText;
	}

	private String creatorHeadUrl;

	public String getCreatorHeadUrl() {
		return creatorHeadUrl;
	}

	public void setCreatorHeadUrl(String creatorHeadUrl) {
		this.creatorHeadUrl = creatorHeadUrl;
	}

	private Date finishTime;

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
	
	private boolean cache = false;

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	private boolean read = false; //是否已读 true-是 false-否

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
	
	private boolean star = false; //是否加星 true-是 false-否
	
	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public Class getFormClass() {
		return null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("subject=").append(this.fdSubject);
		sb.append(", targets=[");
		for (Iterator iter = this.todoTargets.iterator(); iter.hasNext();) {
			// Every target must be a SysOrgElement or the cast throws; names are joined with a
			// trailing space each, e.g. "targets=[A B ]".
			SysOrgElement person = (SysOrgElement) iter.next();
			sb.append(person.getFdName()).append(" ");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 将待办对象的属性转换为JSON
	 */
	public JSONObject toJson() {
		// Subject and extended content are written through their localized getters, so with the
		// language store on the JSON holds the stored language value, not the raw field.
		JSONObject json = new JSONObject();
		json.accumulate("fdId", this.getFdId());
		json.accumulate("fdKey", this.getFdKey());
		json.accumulate("fdSubject", this.getFdSubject());
		json.accumulate("fdType", this.getFdType());
		json.accumulate("fdModelId", this.getFdModelId());
		json.accumulate("fdModelName", this.getFdModelName());
		json.accumulate("fdAppName", this.getFdAppName());
		json.accumulate("fdBundle", this.getFdBundle());
		// Creation time is written as text in the pattern yyyy-MM-dd HH:mm:ss.
		json.accumulate("fdCreateTime", DateUtil.convertDateToString(
				this.getFdCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		json.accumulate("fdLink", this.getFdLink());
		json.accumulate("fdMobileLink", this.getFdMobileLink());
		json.accumulate("fdPadLink", this.getFdPadLink());
		json.accumulate("fdMD5", this.getFdMD5());
		json.accumulate("fdParameter1", this.getFdParameter1());
		json.accumulate("fdParameter2", this.getFdParameter2());
		json.accumulate("fdReplaceText", this.getFdReplaceText());
		// A null level is written as 3.
		json.accumulate("fdLevel",
				this.getFdLevel() == null ? 3 : this.getFdLevel());
		// Only the creator's id is written, or an empty string when there is no creator.
		json.accumulate("docCreator",
				this.getDocCreator() == null ? "" : this.getDocCreator()
						.getFdId());
		json.accumulate("fdExtendContent", this.getFdExtendContent());
		json.accumulate("fdLang", this.getFdLang());
		return json;
	}

	private List<SysOrgElement> readTodoTargets = new ArrayList<SysOrgElement>();

	// 用来记录只读待办查看人
	public List<SysOrgElement> getHbmReadTodoTargets() {
		return readTodoTargets;
	}

	public void setHbmReadTodoTargets(List<SysOrgElement> readTodoTargets) {
		this.readTodoTargets = readTodoTargets;
	}

	private List<SysOrgElement> starTodoTargets = new ArrayList<SysOrgElement>();
	
	// 记录加星的人
	public List<SysOrgElement> getHbmStarTodoTargets() {
		return starTodoTargets;
	}

	public void setHbmStarTodoTargets(List<SysOrgElement> starTodoTargets) {
		this.starTodoTargets = starTodoTargets;
	}
	
	private String fdDeleteFlag;
	public String getFdDeleteFlag() {
		return fdDeleteFlag;
	}

	public void setFdDeleteFlag(String fdDeleteFlag) {
		this.fdDeleteFlag = fdDeleteFlag;
	}

	private String fdLang;

	public String getFdLang() {
		return fdLang;
	}

	public void setFdLang(String fdLang) {
		this.fdLang = fdLang;
	}
	
	/**
	 * 创建人的国际化名称
	 */
	public String getDocCreatorName() {
		// No creator yields an empty string instead of failing.
		if (docCreator == null) {
			return "";
		}
		// With the language store on, or with no fdLang, the default name is used; only a set
		// fdLang with the store off selects the language-specific name.
		if (SysNotifyLangUtil.isLangStoreEnabled()) {
			return docCreator.getFdName();
		}
		if(StringUtil.isNull(fdLang)){
			return docCreator.getFdName();
		}
		return docCreator.getFdName(fdLang);
	}
	
	public String getFdType4View() {
		// Starts as the numeric type as text, which is "null" when fdType is null, and stays so if
		// the label lookup throws.
		String typeView = fdType + "";
		Locale locale = ResourceUtil.getLocale(fdLang);
		if (SysNotifyLangUtil.isLangStoreEnabled()) {
			// The current user's locale overrides the locale derived from fdLang when the language
			// store is enabled.
			locale = UserUtil.getKMSSUser().getLocale();
		}
	  try {
          // Looks the type up as an enum label of column "sys_todo_cate" in the chosen locale.
          typeView = SysNotifyLangUtil.getColumnEnumsLabel("sys_todo_cate",
                  fdType + "", locale);
      } catch (Exception e) {
              e.printStackTrace();
      }
		return typeView;
	}
	
	public String getFdCreateTime4View() {
		// Stays an empty string if formatting throws.
		String createTime4View = "";
		Locale locale = ResourceUtil.getLocale(fdLang);
		if (SysNotifyLangUtil.isLangStoreEnabled()) {
			locale = UserUtil.getKMSSUser().getLocale();
		}
	    try {
	            // Formats the creation time with the "datetime" style of the chosen locale.
	            createTime4View = SysNotifyLangUtil.convertDateToString(fdCreateTime, "datetime", locale);

	    } catch (Exception e) {
	            e.printStackTrace();
	    }
		return createTime4View;
	}
	
	public String getFinishTime4View() {
		String createTime4View = "";
		Locale locale = ResourceUtil.getLocale(fdLang);
		if (SysNotifyLangUtil.isLangStoreEnabled()) {
			locale = UserUtil.getKMSSUser().getLocale();
		}
	    try {
	            // Same as the creation-time view, applied to finishTime; the local variable holds
	            // the finish time text despite its name.
	            createTime4View = SysNotifyLangUtil.convertDateToString(finishTime, "datetime", locale);

	    } catch (Exception e) {
	            e.printStackTrace();
	    }
		return createTime4View;
	}
	
	public String getFdLang4View() {
		if(SysNotifyLangUtil.isLangStoreEnabled()){
			Locale locale = UserUtil.getKMSSUser().getLocale();
			if(locale != null){
				// Locale text uses hyphens instead of underscores, e.g. zh_CN becomes "zh-CN".
				return locale.toString().replaceAll("_", "-");
			}
		}
		// Without the language store, or when the user's locale is null, the stored fdLang is
		// returned as is.
		return fdLang;
	}
}
