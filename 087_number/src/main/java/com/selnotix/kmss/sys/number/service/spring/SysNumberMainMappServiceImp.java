/*
 * Queries mapping rows by main model name and/or document id and returns the newest match. It
 * resolves a document's rule, falling back to the template default when no mapping exists. When
 * converting to a form, it fills in a type from the linked rule's flags if the mapping stores
 * none, and shows that rule's content and flow content.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 编号规则映射业务接口实现
 * 
 */
public class SysNumberMainMappServiceImp extends BaseCoreInnerServiceImp implements
        ISysNumberMainMappService {
    private ISysNumberMainService sysNumberMainService;
   
	/**
	 * With a mapping, its fdNumber is returned even when null. Only when no mapping exists does it
	 * fall back to the template default for mainModelName.
	 */
	@Override
	public IBaseModel getSysNumberMain(String mainModelName,
                                       String categoryModelID) throws Exception { 
		SysNumberMainMapp mainMapp = (SysNumberMainMapp)getSysNumberMainMapp(mainModelName,categoryModelID);
		if(mainMapp!=null){
			return mainMapp.getFdNumber();
		}
		return sysNumberMainService.getTemplateDefault(mainModelName);
	}

	@Override
	public IBaseModel getSysNumberMainMapp(String mainModelName,
                                           String categoryModelID) throws Exception { 
		// The list is ordered by fdId descending, so the first element is the newest match; an
		// empty or null list gives null.
		List<SysNumberMainMapp> list = getSysNumberMainMapps(mainModelName,categoryModelID);
		if(list==null || list.size()==0){
			return null;
		}else{
			return list.get(0);
		}
	}
	
	@Override
	public List<SysNumberMainMapp> getSysNumberMainMapps(String mainModelName,
			String categoryModelID) throws Exception {
		// Starting from "1=1" lets each filter append " and …". A null or empty argument drops its
		// filter, so two nulls match every mapping. Single quotes are doubled to stay inside the
		// literal.
		StringBuilder whereString = new StringBuilder("1=1");
		if(StringUtil.isNotNull(mainModelName)){
			whereString.append(" and fdMainModelName='"+mainModelName.replace("'", "''")+"' ");
		}
		if(StringUtil.isNotNull(categoryModelID)){
			whereString.append(" and fdModelId='"+categoryModelID.replace("'", "''")+"'");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("SysNumberMainMapp");
		hqlInfo.setWhereBlock(whereString.toString());	
		hqlInfo.setOrderBy("fdId desc");
		return this.findList(hqlInfo);
	}

	@Override
    public IExtendForm convertModelToForm(IExtendForm form,
            IBaseModel model, RequestContext requestContext) throws Exception {
		SysNumberMainMapp mainMapp = (SysNumberMainMapp)model;
		SysNumberMainMappForm rtnForm = (SysNumberMainMappForm)super.convertModelToForm(form ,model , requestContext);
		// With no stored type: template 1 and default 1 gives "2", template 0 and default 1 gives
		// "1", and default 0 gives "0". Content and flow content are then taken from the linked
		// rule.
		if(mainMapp.getFdNumber()!=null){
			if(StringUtil.isNull(mainMapp.getFdType())){
				if(mainMapp.getFdNumber().getFdTemplateFlag()==1
						&& mainMapp.getFdNumber().getFdDefaultFlag()==1){
					rtnForm.setFdType("2");
				}else if(mainMapp.getFdNumber().getFdTemplateFlag()==0
						&& mainMapp.getFdNumber().getFdDefaultFlag()==1){
					rtnForm.setFdType("1");
				}else if(mainMapp.getFdNumber().getFdDefaultFlag()==0){
					rtnForm.setFdType("0");
				}
			}
			rtnForm.setFdContent(mainMapp.getFdNumber().getFdContent());
			rtnForm.setFdFlowContent(mainMapp.getFdNumber().getFdFlowContent());
		}else if(StringUtil.isNull(mainMapp.getFdType())){
			rtnForm.setFdType("0");
		}
		return rtnForm;
    }

	public ISysNumberMainService getSysNumberMainService() {
		return sysNumberMainService;
	}

	public void setSysNumberMainService(ISysNumberMainService sysNumberMainService) {
		this.sysNumberMainService = sysNumberMainService;
	}
}
