/*
 * Holds a person's points record as text and binds it to the KmsIntegralPersonRDetail model. It
 * keeps total, document, experience, other and used amounts, each for both score and riches. reset
 * clears all ten fields before the parent's reset. The conversion map is a one-time copy of the
 * parent's, shared by every instance, with no extra converters.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonRDetail;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人积分记录
 */
public class KmsIntegralPersonRDetailForm extends ExtendForm {
	
	/**
	 * The totals come first; nothing here ties them to the document, experience, other or used
	 * amounts below.
	 */
	protected String fdTotalScore = null;

	public String getFdTotalScore()
	{
		return this.fdTotalScore;
	}

	public void setFdTotalScore(String fdTotalScore)
	{
		this.fdTotalScore=fdTotalScore;
	}
	
	
	protected String fdTotalRiches = null;

	public String getFdTotalRiches()
	{
		return this.fdTotalRiches;
	}

	public void setFdTotalRiches(String fdTotalRiches)
	{
		this.fdTotalRiches=fdTotalRiches;
	}
	
	protected String fdExpScore = null;

	public String getFdExpScore()
	{
		return this.fdExpScore;
	}

	public void setFdExpScore(String fdExpScore)
	{
		this.fdExpScore=fdExpScore;
	}
	protected String fdDocScore = null;
	
	public String getFdDocScore()
	{
		return this.fdDocScore;
	}
	
	public void setFdDocScore(String fdDocScore)
	{
		this.fdDocScore=fdDocScore;
	}
	
	protected String fdDocRiches = null;
	
	public String getFdDocRiches()
	{
		return this.fdDocRiches;
	}
	
	public void setFdDocRiches(String fdDocRiches)
	{
		this.fdDocRiches=fdDocRiches;
	}
	
	protected String fdExpRiches = null;
	
	public String getFdExpRiches()
	{
		return this.fdExpRiches;
	}
	
	public void setFdExpRiches(String fdExpRiches)
	{
		this.fdExpRiches=fdExpRiches;
	}
	
	
	/**
	 * Used amounts are held beside the totals as separate text; this class makes no subtraction or
	 * balance check.
	 */
	protected String fdUsedRiches = null;

	public String getFdUsedRiches()
	{
		return this.fdUsedRiches;
	}

	public void setFdUsedRiches(String fdUsedRiches)
	{
		this.fdUsedRiches=fdUsedRiches;
	}
	
	
	protected String fdUsedScore = null;

	public String getFdUsedScore()
	{
		return this.fdUsedScore;
	}

	public void setFdUsedScore(String fdUsedScore)
	{
		this.fdUsedScore=fdUsedScore;
	}
	
	
	protected String fdOtherScore = null;

	public String getFdOtherScore()
	{
		return this.fdOtherScore;
	}

	public void setFdOtherScore(String fdOtherScore)
	{
		this.fdOtherScore=fdOtherScore;
	}
	
	
	protected String fdOtherRiches = null;

	public String getFdOtherRiches()
	{
		return this.fdOtherRiches;
	}

	public void setFdOtherRiches(String fdOtherRiches)
	{
		this.fdOtherRiches=fdOtherRiches;
	}

	/**
	 * Nulls all ten amount fields, then calls the parent's reset. A field added to this form must
	 * also be nulled here, or it keeps its value across requests.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		fdTotalScore = null;
		fdTotalRiches = null;
		fdExpScore = null;
		fdDocScore = null;
		fdDocRiches = null;
		fdExpRiches = null;
		fdUsedRiches = null;
		fdUsedScore = null;
		fdOtherScore = null;
		fdOtherRiches = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralPersonRDetail.class;
	}

	/**
	 * Static and filled on first use, then returned as the same object to every caller.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * Creates the map and copies the parent's entries into it only while the field is still null;
	 * it adds no converters of its own.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}


}
