/*
 * Binds one person's follow subscription between request parameters and SysFollowPersonConfig.
 * Plain properties pass as strings, while followerId is turned into the model's follower
 * organisation element through a property map. Two read-only getters compute display data on
 * demand: the module's localized name from fdModelName, and the template model map from
 * PluginUtil. They hold no state of their own, so reset has nothing to clear for them. The
 * property map is shared by every instance and built on first use.
 */
package com.selnotix.kmss.sys.follow.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysFollowPersonConfigForm extends ExtendForm {

	/**
	 * 标题
	 */
	protected String fdSubject = null;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
	 * 状态
	 */
	protected String fdStatus = null;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 文档创建时间
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 上次修改时间
	 */
	protected String fdLastModifiedTime = null;

	public String getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(String fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	/**
	 * 来源
	 */
	protected String fdType = null;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 所在模块
	 */
	protected String fdModelName = null;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	
	/**
	 * Looks up the data-dictionary entry registered for fdModelName and resolves its message key
	 * through ResourceUtil, so the text follows the current locale. It is recomputed on every call
	 * and depends on fdModelName having been set first.
	 */
	public String getFdModelText() {
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				fdModelName);
		String messageKey=sysDictModel.getMessageKey();
		return ResourceUtil.getString(messageKey);
	}

	public Map getFdTemplateModel() {
		return PluginUtil.getTemplateModel();
	}

	/**
	 * 被关注对象
	 */
	protected String fdFollowName = null;

	public String getFdFollowName() {
		return fdFollowName;
	}

	public void setFdFollowName(String fdFollowName) {
		this.fdFollowName = fdFollowName;
	}

	/**
	 * 被关注对象
	 */
	protected String fdFollowId = null;

	public String getFdFollowId() {
		return fdFollowId;
	}

	public void setFdFollowId(String fdFollowId) {
		this.fdFollowId = fdFollowId;
	}

	/**
	 * 关注人
	 */
	protected String followerId = null;

	public String getFollowerId() {
		return followerId;
	}

	public void setFollowerId(String followerId) {
		this.followerId = followerId;
	}

	/**
	 * 关注人
	 */
	protected String followerName = null;
	
    /**
     * A cached form-to-model conversion map shared by all instances. It is volatile so that a map
     * assigned by one thread is seen fully built by the others.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

	public String getFollowerName() {
		return followerName;
	}

	public void setFollowerName(String followerName) {
		this.followerName = followerName;
	}

	/**
	 * Clears every field this class declares before delegating, so a form object reused for
	 * another request keeps no values from an earlier one.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSubject = null;
		fdStatus = null;
		docCreateTime = null;
		fdLastModifiedTime = null;
		fdType = null;
		fdModelName = null;
		fdFollowName = null;
		fdFollowId = null;
		followerId = null;
		followerName = null;
		super.reset(mapping, request);
	}

	@Override
    public Class getModelClass() {
		return SysFollowPersonConfig.class;
	}

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// Lazy initialisation without locking. Concurrent first calls may each build a map, but
		// each map is completed in a local variable before the single volatile write. Readers
		// therefore never see a partly filled map, and a duplicate build is only wasted work.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Adds to the inherited entries a converter that loads a SysOrgElement by the
			// followerId value and sets it as the model's follower. followerName gets no entry in
			// this override.
			map
					.put("followerId", new FormConvertor_IDToModel(
							"follower", SysOrgElement.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
