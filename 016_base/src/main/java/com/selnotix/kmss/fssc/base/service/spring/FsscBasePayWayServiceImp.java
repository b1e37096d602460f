/*
 * Manages pay-way records, each tied to a company and optionally carrying a default pay bank. New
 * records and converted forms are stamped with the current user and time, and HQL lookups filter
 * pay ways by company, account, default flag and availability. getDataList reads request
 * parameters, keeps only available pay ways, and returns at most one value/text map built from the
 * first match. The count method skips HQLInfo and runs its own HQL on the Hibernate session.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBasePayWay;
import com.selnotix.kmss.fssc.base.service.IFsscBasePayWayService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

public class FsscBasePayWayServiceImp extends FsscBaseBusinessServiceImp implements IFsscBasePayWayService, IXMLDataBean {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,ConvertorContext context) throws Exception {
		// The base conversion runs first, so the alter time and alteror set below replace whatever
		// the form conversion left.
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof FsscBasePayWay){
			FsscBasePayWay fsscBasePayWay = (FsscBasePayWay)model;
			fsscBasePayWay.setDocAlterTime(new Date());
			fsscBasePayWay.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}
	
	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscBasePayWay fsscBasePayWay = new FsscBasePayWay();
		String fdCompanyId = requestContext.getParameter("fdCompanyId");
		if(StringUtil.isNotNull(fdCompanyId)){
			// A request fdCompanyId preselects the company; an id that finds nothing leaves the
			// company unset instead of failing.
			FsscBaseCompany company = (FsscBaseCompany) this.findByPrimaryKey(fdCompanyId,FsscBaseCompany.class,true);
			if(company!=null){
				fsscBasePayWay.setFdCompany(company);
			}
		}
		// New pay ways start available and transfer-enabled; Boolean.valueOf("true") is
		// Boolean.TRUE.
		fsscBasePayWay.setFdIsAvailable(Boolean.valueOf("true"));
		fsscBasePayWay.setFdIsTransfer(Boolean.valueOf("true"));
		fsscBasePayWay.setDocCreateTime(new Date());
		fsscBasePayWay.setDocAlterTime(new Date());
		fsscBasePayWay.setDocCreator(UserUtil.getUser());
		fsscBasePayWay.setDocAlteror(UserUtil.getUser());
		FsscBaseUtil.initModelFromRequest(fsscBasePayWay, requestContext);
		return fsscBasePayWay;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception {
		FsscBasePayWay fsscBasePayWay = (FsscBasePayWay)model;
	}
	
	@Override
	public List<FsscBasePayWay> findByFdCompany(FsscBaseCompany fdCompany) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// fdCompany must not be null, because its getFdId is called without a check.
		hqlInfo.setWhereBlock("fsscBasePayWay.fdCompany.fdId=:fdId");
		hqlInfo.setParameter("fdId",fdCompany.getFdId());
		return this.findList(hqlInfo);
	}

	@Override
	public List<FsscBasePayWay> findByFdAccount(FsscBaseAccountsCom fdAccount) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBasePayWay.fdAccount.fdId=:fdId");
		hqlInfo.setParameter("fdId",fdAccount.getFdId());
		return this.findList(hqlInfo);
	}
	
	@Override
	public List<Map<String, String>> getDataList(RequestContext request)
			throws Exception {
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		String fdCompanyId = request.getParameter("fdCompanyId");
		String fdPayWayId = request.getParameter("fdPayWayId");
		String type = request.getParameter("type");
		HQLInfo hqlInfo = new HQLInfo();
		// Every query built here keeps only available pay ways; each optional filter below is
		// appended with "and" and binds its own named parameter.
		StringBuilder where = new StringBuilder(" fsscBasePayWay.fdIsAvailable = :fdIsAvailable ");
		//只查询启用的
		if("default".equals(type)){
			//默认付款方式 
			where.append(" and fsscBasePayWay.fdIsDefault=:fdIsDefault");
			// A type of "default" narrows the result to default pay ways; any other type, or none,
			// adds no default filter.
			hqlInfo.setParameter("fdIsDefault", Boolean.TRUE);
		}
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		if (StringUtil.isNotNull(fdCompanyId)) {
			where.append(" and fsscBasePayWay.fdCompany.fdId = :fdCompanyId");
			hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		}
		if (StringUtil.isNotNull(fdPayWayId)) {
			where.append(" and fsscBasePayWay.fdId = :fdPayWayId");
			hqlInfo.setParameter("fdPayWayId", fdPayWayId);
		}
		hqlInfo.setWhereBlock(where.toString());
		// Example: fdCompanyId=C1 and type=default give "fdIsAvailable=true and fdIsDefault=true
		// and fdCompany.fdId=C1". If two rows match, only the first is returned; if none match,
		// the list stays empty.
		List<FsscBasePayWay> list = findList(hqlInfo);
		if(!ArrayUtil.isEmpty(list)){
			//只取第一条
			FsscBasePayWay payWay = list.get(0);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", payWay.getFdId());
			map.put("text", payWay.getFdName());
			// With no default pay bank, both bank keys are still present and hold empty strings.
			map.put("fdBankId",payWay.getFdDefaultPayBank()!=null?payWay.getFdDefaultPayBank().getFdId():"");
			map.put("fdBankName", payWay.getFdDefaultPayBank()!=null?payWay.getFdDefaultPayBank().getFdBankName():"");
			// String.valueOf on the Boolean gives "true", "false" or "null" when the flag is
			// unset.
			map.put("fdIsTransfer", String.valueOf(payWay.getFdIsTransfer()));
			rtn.add(map );
		}
		return rtn;
	}

	@Override
	public FsscBasePayWay getDefaultPayWay(FsscBaseCompany fdCompany)
			throws Exception {
		// 查询当前公司是否设置有默认付款方式
		if (fdCompany == null) {
			// A null company short-circuits to null without running a query.
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBasePayWay.fdIsDefault=:fdIsDefault and fsscBasePayWay.fdCompany.fdId=:fdCompanyId "+
								" and fsscBasePayWay.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdIsDefault", Boolean.TRUE);
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setParameter("fdCompanyId", fdCompany.getFdId());
		List<FsscBasePayWay> list = findList(hqlInfo);
		// The first match is returned when several default pay ways are available, and null when
		// there is none.
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public List<FsscBasePayWay> getFsscBasePayWays(String fdCompanyId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Only pay ways that are both default and available for the given company are returned.
		hqlInfo.setWhereBlock("fsscBasePayWay.fdIsDefault=:fdIsDefault and fsscBasePayWay.fdIsAvailable=:fdIsAvailable "
				+"and fsscBasePayWay.fdCompany.fdId=:fdCompanyId  " );
		hqlInfo.setParameter("fdIsDefault", Boolean.TRUE);
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		return this.findList(hqlInfo);
	}

	@Override
	public Map<String, Object> getFsscBasePayWayMaps(String fdCompanyId) throws Exception {
		// The map goes from fdId to fdName under the same filter as getFsscBasePayWays; it is
		// empty, not null, when nothing matches.
		Map<String, Object> result = new HashMap<String, Object>(16);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBasePayWay.fdIsDefault=:fdIsDefault and fsscBasePayWay.fdIsAvailable=:fdIsAvailable "
				+"and fsscBasePayWay.fdCompany.fdId=:fdCompanyId  " );
		hqlInfo.setParameter("fdIsDefault", Boolean.TRUE);
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		List<FsscBasePayWay>  list = this.findList(hqlInfo);
		if(!list.isEmpty()) {
			for(FsscBasePayWay basePayWay : list) {
				result.put(basePayWay.getFdId(),basePayWay.getFdName());
			}
			return result;
		}
		return result;
	}

	@Override
	public Integer getFsscBasePayWaysCount(String fdCompanyId)
			throws Exception {
		// The count covers every pay way of the company, whatever its availability or default
		// flag.
		String hql = "select count(fdId) from com.selnotix.kmss.fssc.base.model.FsscBasePayWay fsscBasePayWay "
			+" where fsscBasePayWay.fdCompany.fdId=:fdCompanyId  " ;
		Query query = this.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdCompanyId",fdCompanyId);
		Number cnt = (Number) query.uniqueResult();
		// The count comes back as a Number and is narrowed to int.
		return cnt.intValue();
	}
	@Override
	public List<FsscBasePayWay> getFsscNoAvailablePayWays(String fdCompanyId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscBasePayWay.fdIsAvailable=:fdIsAvailable "
				+"and fsscBasePayWay.fdCompany.fdId=:fdCompanyId  " );
		// Selects the disabled pay ways of the company.
		hqlInfo.setParameter("fdIsAvailable",  Boolean.FALSE);
		hqlInfo.setParameter("fdCompanyId", fdCompanyId);
		return this.findList(hqlInfo);
	}

}
