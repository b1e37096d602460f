/*
 * Expert recommendation record holding its name, recommendation text, phase, the target model's id
 * and name, creation time and the recommended experts. Its model-to-form map is built once and
 * shared by all instances.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.expert.forms.KmsIntroExpertForm;

import java.util.Date;
import java.util.List;

/*
 * 推荐专家
 * 
 */
@SuppressWarnings("serial")
public class KmsIntroExpert extends BaseModel {

	protected String fdName;

	protected String fdRecommend;

	protected Integer fdPhase;

	protected String fdModelId;

	protected String fdModelName;

	protected Date docCreateTime;

	protected List<KmsExpertInfo> fdExpertList;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdRecommend() {
		return fdRecommend;
	}

	public void setFdRecommend(String fdRecommend) {
		this.fdRecommend = fdRecommend;
	}

	public Integer getFdPhase() {
		return fdPhase;
	}

	public void setFdPhase(Integer fdPhase) {
		this.fdPhase = fdPhase;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public List<KmsExpertInfo> getFdExpertList() {
		return fdExpertList;
	}

	public void setFdExpertList(List<KmsExpertInfo> fdExpertList) {
		this.fdExpertList = fdExpertList;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		return KmsIntroExpertForm.class;
	}

	/**
	 * Static, so one map serves every instance. It is volatile, so a thread that sees it non-null
	 * also sees its entries.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled completely in a local variable before it is published. A concurrent
		// caller therefore never gets a partial map. Two threads may each build one, and the last
		// assignment wins, but both maps have the same content.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The inherited base mappings are copied in first, so this class only adds the
			// expert-list entry on top of them.
			map.putAll(super.getToFormPropertyMap());
			// The expert list is flattened into two form strings: fdId values go into
			// fdExpertListIds and fdName values into fdExpertListNames, paired by position in the
			// colon-separated specs.
			map.put("fdExpertList", new ModelConvertor_ModelListToString("fdExpertListIds:fdExpertListNames", "fdId:fdName"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

}
