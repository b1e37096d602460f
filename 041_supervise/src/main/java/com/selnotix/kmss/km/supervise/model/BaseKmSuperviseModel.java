/*
 * Holds the organisation and unit fields shared by supervision documents: one sponsor, one unit,
 * one system unit and seven lists of leads, liaisons, departments, units and sponsors.
 * getToFormPropertyMap tells the form layer how each of these fields maps to form properties. It
 * builds on the inherited map, and the subclasses that extend it copy this one in turn. copyFrom
 * overwrites the fields from another instance, but only where the source holds a value.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 督办基类 业务Model
 */
@SuppressWarnings("serial")
public abstract class BaseKmSuperviseModel extends ExtendAuthModel {

	/**
	 * Shared by all instances and built once on first use. KmSuperviseBack and
	 * KmSuperviseMainFinish each keep their own static map that starts as a copy of this one.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	protected SysOrgElement fdUnit;
	public SysOrgElement getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(SysOrgElement fdUnit) {
		this.fdUnit = fdUnit;
	}
	protected KmImissiveUnit fdSysUnit;
	public KmImissiveUnit getFdSysUnit() {
		return fdSysUnit;
	}
	public void setFdSysUnit(KmImissiveUnit fdSysUnit) {
		this.fdSysUnit = fdSysUnit;
	}
	/**
	 * 督办人
	 */
	protected SysOrgPerson fdSponsor;
	public SysOrgPerson getFdSponsor() {
		return fdSponsor;
	}
	public void setFdSponsor(SysOrgPerson fdSponsor) {
		this.fdSponsor = fdSponsor;
	}
	
	/**
	 * 责任领导
	 */
	protected List<SysOrgElement> fdLeads = new ArrayList<>();
	public List<SysOrgElement>  getFdLeads() {
		return fdLeads;
	}
	public void setFdLeads(List<SysOrgElement> fdLeads) {
		this.fdLeads = fdLeads;
	}
	
	/**
	 * 联系人
	 */
	protected List<SysOrgElement> fdLiaisons= new ArrayList<>();
	public List<SysOrgElement>  getFdLiaisons() {
		return fdLiaisons;
	}
	public void setFdLiaisons(List<SysOrgElement> fdLiaisons) {
		this.fdLiaisons = fdLiaisons;
	}
	
	/**
	 *责任主体部门
	 */
	protected List<SysOrgElement> fdOUnits= new ArrayList<>();
	public List<SysOrgElement>  getFdOUnits() {
		return fdOUnits;
	}
	public void setFdOUnits(List<SysOrgElement> fdOUnits) {
		this.fdOUnits = fdOUnits;
	}
	
	/**
	 *责任主体单位
	 */
	protected List<KmImissiveUnit> fdOtherUnits= new ArrayList<>();
	public List<KmImissiveUnit>  getFdOtherUnits() {
		return fdOtherUnits;
	}
	public void setFdOtherUnits(List<KmImissiveUnit> fdOtherUnits) {
		this.fdOtherUnits = fdOtherUnits;
	}
	
	/**
	 *责任主体领导
	 */
	protected List<SysOrgElement> fdOtherLeads= new ArrayList<>();
	public List<SysOrgElement>  getFdOtherLeads() {
		return fdOtherLeads;
	}
	public void setFdOtherLeads(List<SysOrgElement> fdOtherLeads) {
		this.fdOtherLeads = fdOtherLeads;
	}
	
	/**
	 *责任主体联系人
	 */
	protected List<SysOrgElement> fdOtherLiaisons= new ArrayList<>();
	public List<SysOrgElement>  getFdOtherLiaisons() {
		return fdOtherLiaisons;
	}
	public void setFdOtherLiaisons(List<SysOrgElement> fdOtherLiaisons) {
		this.fdOtherLiaisons = fdOtherLiaisons;
	}
	
	/**
	 *责任主体督办人
	 */
	protected List<SysOrgElement> fdOtherSponsors= new ArrayList<>();
	public List<SysOrgElement>  getFdOtherSponsors() {
		return fdOtherSponsors;
	}
	public void setFdOtherSponsors(List<SysOrgElement> fdOtherSponsors) {
		this.fdOtherSponsors = fdOtherSponsors;
	}
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Locking on the class means two first calls cannot both build the map, and neither can
		// return a half-filled one. Later calls still take the lock but only read.
		synchronized (BaseKmSuperviseModel.class) {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited entries go in first, so the put calls below can add to them or replace an
			// entry with the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdUnit.fdName", "fdUnitName");
			toFormPropertyMap.put("fdUnit.fdId", "fdUnitId");
			toFormPropertyMap.put("fdSysUnit.fdName","fdSysUnitName");
			toFormPropertyMap.put("fdSysUnit.fdId", "fdSysUnitId");
			toFormPropertyMap.put("fdSponsor.fdName","fdSponsorName");
			toFormPropertyMap.put("fdSponsor.fdId", "fdSponsorId");
			// Each list converter pairs the form properties with element properties in order. Here
			// fdLeadIds goes with each element's fdId and fdLeadNames with its fdName.
			toFormPropertyMap.put("fdLeads", new ModelConvertor_ModelListToString("fdLeadIds:fdLeadNames", "fdId:fdName"));
			toFormPropertyMap.put("fdOUnits", new ModelConvertor_ModelListToString("fdOUnitIds:fdOUnitNames", "fdId:fdName"));
			toFormPropertyMap.put("fdOtherUnits", new ModelConvertor_ModelListToString("fdOtherUnitIds:fdOtherUnitNames", "fdId:fdName"));
			toFormPropertyMap.put("fdLiaisons", new ModelConvertor_ModelListToString("fdLiaisonIds:fdLiaisonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdOtherLeads", new ModelConvertor_ModelListToString("fdOtherLeadIds:fdOtherLeadNames", "fdId:fdName"));
			toFormPropertyMap.put("fdOtherLiaisons", new ModelConvertor_ModelListToString("fdOtherLiaisonIds:fdOtherLiaisonNames", "fdId:fdName"));
			toFormPropertyMap.put("fdOtherSponsors", new ModelConvertor_ModelListToString("fdOtherSponsorIds:fdOtherSponsorNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
		}
	}

	/**
	 * 从另一个督办对象复制非空的人员与单位信息
	 * @param source
	 */
	public void copyFrom(BaseKmSuperviseModel source) {
		// Null or empty source values are skipped, so they never clear the target. For example, if
		// the source has no leads and the target has [A], the target keeps [A]. fdUnit and
		// fdSysUnit are never copied.
		List<SysOrgElement> fdLeads = source.getFdLeads();
		if(CollectionUtils.isNotEmpty(fdLeads)) {
			// The target gets a freshly created list that concatTwoList fills from the source, so
			// it never holds the source's own list object.
			List<SysOrgElement> leads = new ArrayList<>();
			ArrayUtil.concatTwoList(fdLeads, leads);
			setFdLeads(leads);
		}
		
		SysOrgPerson fdSponsor = source.getFdSponsor();
		if(fdSponsor != null) {
			// The sponsor is a single object and is assigned by reference.
			setFdSponsor(fdSponsor);
		}
		
		List<SysOrgElement> fdLiaisons = source.getFdLiaisons();
		if(CollectionUtils.isNotEmpty(fdLiaisons)) {
			// Copying into a new ArrayList means later adds or removes on either list don't show
			// in the other. The elements themselves are still shared.
			setFdLiaisons(new ArrayList<SysOrgElement>(fdLiaisons));
		}
		
		List<KmImissiveUnit> fdOtherUnits = source.getFdOtherUnits() ;
		List<SysOrgElement> fdOUnits = source.getFdOUnits();
		if(CollectionUtils.isNotEmpty(fdOtherUnits)) {
			setFdOtherUnits(new ArrayList<KmImissiveUnit>(fdOtherUnits));
		}
		if(CollectionUtils.isNotEmpty(fdOUnits)) {
			setFdOUnits(new ArrayList<SysOrgElement>(fdOUnits));
		}
		
		List<SysOrgElement> fdOtherLeads = source.getFdOtherLeads();
		if(CollectionUtils.isNotEmpty(fdOtherLeads)){
			setFdOtherLeads(new ArrayList<SysOrgElement>(fdOtherLeads));
		}
		
		List<SysOrgElement> fdOtherLiaisons = source.getFdOtherLiaisons();
		if(CollectionUtils.isNotEmpty(fdOtherLiaisons)) {
			setFdOtherLiaisons(new ArrayList<SysOrgElement>(fdOtherLiaisons));
		}
		
		List<SysOrgElement> fdOtherSponsors = source.getFdOtherSponsors();
		if(CollectionUtils.isNotEmpty(fdOtherSponsors)) {
			setFdOtherSponsors(new ArrayList<SysOrgElement>(fdOtherSponsors));
		}
		
	}

}
