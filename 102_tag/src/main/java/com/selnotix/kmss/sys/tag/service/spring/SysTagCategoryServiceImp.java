/*
 * Maintains tag categories: it moves named tags into a category or back to the fixed category that
 * getNoCategory loads, keeps each category's fdTagQuoteTimes counter in step, checks names for
 * clashes and lists categories for a picker. Both move methods resolve each name through
 * sysTagTagsService.findByTagName, use only the first match, replace the tag's whole fdCategorys
 * list and adjust counters before saving. When UserOperHelper allows logging for the operation,
 * each counter change and category swap is recorded through UserOperContentHelper before the
 * entity changes, so the log holds both old and new values.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.tag.constant.Constant;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagCategoryService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysTagCategoryServiceImp extends BaseServiceImp implements
        ISysTagCategoryService {
	private ISysTagTagsService sysTagTagsService;
	
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}
	
	@Override
	public void saveAddTags(String tid,String[] tagNames) throws Exception {
		// A blank category id or a null name array does nothing; an empty array still saves the
		// category, with a null counter stored as 0.
		if(!StringUtil.isNotNull(tid)||tagNames==null){
			return ;
		}
		SysTagCategory sysTagCategory = (SysTagCategory) findByPrimaryKey(tid);
		//构建
		List<SysTagCategory> listCats = new ArrayList<SysTagCategory>();
		listCats.add(sysTagCategory);
		// Running counter for the target category, with null read as 0; it rises by one per
		// matched tag and is written once after the loop.
		Integer fdTagQuoteTimes = sysTagCategory.getFdTagQuoteTimes()==null?0:sysTagCategory.getFdTagQuoteTimes().intValue();
		Boolean allow = UserOperHelper.allowLogOper("saveAddTags", getModelName());
		// Maps a category id to its counter as it stood before this call, so when several moved
		// tags leave one category each log entry starts from the first value; e.g. counter 3 and
		// two tags leaving gives log entries 3→2, then 3→1.
		JSONObject json = new JSONObject();
		for (int i = 0; i < tagNames.length; i++) {
			// 找到标签
			List<SysTagTags> list = sysTagTagsService.findByTagName(tagNames[i]);
			if (list != null && list.size() > 0) {
				// 重新设置
				SysTagTags sysTagTags = list.get(0);
				//之前的标签
				List<SysTagCategory> fdCategorys = sysTagTags.getFdCategorys();
				for(SysTagCategory cate:fdCategorys){
					// The fixed category's counter is never decremented here.
					if("15a38f51c4442416006cbac4015835a1".equals(cate.getFdId())){
						continue;
					}
					// Each previous category loses one per moved tag it held, and the next tag
					// reads the already lowered value.
					int times = cate.getFdTagQuoteTimes().intValue()-1;
                    if (!json.containsKey(cate.getFdId())) {
						json.element(cate.getFdId(), cate.getFdTagQuoteTimes());
                    }
					if (allow) {
						UserOperContentHelper.putUpdate(cate).putSimple("fdTagQuoteTimes", json.getString(cate.getFdId()), times);
					} 
					cate.setFdTagQuoteTimes(times);
					update(cate);
				}
				if (allow) {
					// The log lists the target as added and every previous category as deleted, so
					// it must read fdCategorys before setFdCategorys replaces that list.
					IUserUpdateDetailOper detail = UserOperContentHelper.putUpdate(sysTagTags).createOper4Detail("fdCategorys");
					for(SysTagCategory cate: listCats){
						detail.putAdd(cate);
					}
					
					List<SysTagCategory> orignCats = sysTagTags.getFdCategorys();
					for(SysTagCategory cate: orignCats){
						detail.putDelete(cate);
					}
				}
				
				// The tag now belongs only to the target category, whatever it held before.
				sysTagTags.setFdCategorys(listCats);
				fdTagQuoteTimes = fdTagQuoteTimes + 1;
				sysTagTagsService.update(list.get(0));
			}
		}
		if (allow) {
			UserOperContentHelper.putUpdate(sysTagCategory).putSimple("fdTagQuoteTimes", sysTagCategory.getFdTagQuoteTimes(), fdTagQuoteTimes);
		}
		sysTagCategory.setFdTagQuoteTimes(fdTagQuoteTimes);
		super.update(sysTagCategory);
	}
	
	/**
	 * Loads the category with the fixed id into a new list, which is empty if that category is not
	 * found; each call builds a fresh list.
	 */
	public List<SysTagCategory> getNoCategory() throws Exception{
		SysTagCategory sysTagCategory = (SysTagCategory) findByPrimaryKey("15a38f51c4442416006cbac4015835a1", null, true);
		List<SysTagCategory> list = new ArrayList<SysTagCategory>();
		if(sysTagCategory!=null){
			list.add(sysTagCategory);
		}
		return list;
	}

	@Override
	public void saveRemoveTags(String categoryId,String[] tagNames) throws Exception {
		if(!StringUtil.isNotNull(categoryId)||tagNames==null){
			return ;
		}
		SysTagCategory sysTagCategory = (SysTagCategory) findByPrimaryKey(categoryId);
		Integer fdTagQuoteTimes = sysTagCategory.getFdTagQuoteTimes();
		Boolean allow = UserOperHelper.allowLogOper("saveRemoveTags", getModelName());
		for (int i = 0; i < tagNames.length; i++) {
			// 找到标签
			List<SysTagTags> sysTagTags = sysTagTagsService.findByTagName(tagNames[i]);
			if (sysTagTags != null && sysTagTags.size() > 0) {
				SysTagTags tag = sysTagTags.get(0);
				// This list feeds only the log; the tag is then given its own list from a second
				// call.
				List<SysTagCategory> noCategory = getNoCategory();
				if (allow) {
					IUserUpdateDetailOper detail = UserOperContentHelper.putUpdate(tag).createOper4Detail("fdCategorys");
					for(SysTagCategory cate: noCategory){
						detail.putAdd(cate);
					}
					
					List<SysTagCategory> orignCats = tag.getFdCategorys();
					for(SysTagCategory cate: orignCats){
						detail.putDelete(cate);
					}
				}
				// 重新设置标签在公共分类里面
				tag.setFdCategorys(getNoCategory());
				// The tag is flagged with Constant.SYS_TAG_INTEGER_PRIVATE as it moves to the
				// fixed category.
				tag.setFdIsPrivate(Constant.SYS_TAG_INTEGER_PRIVATE);
				// One is taken off the category's counter for each name that resolves to a tag;
				// unmatched names leave the counter alone.
				fdTagQuoteTimes = fdTagQuoteTimes - 1;
				sysTagTagsService.update(sysTagTags.get(0));
			}
		}
		if (allow) {
			UserOperContentHelper.putUpdate(sysTagCategory).putSimple("fdTagQuoteTimes", sysTagCategory.getFdTagQuoteTimes(), fdTagQuoteTimes);
		}
		sysTagCategory.setFdTagQuoteTimes(fdTagQuoteTimes);
		super.update(sysTagCategory);
	}
				
	@Override
    public boolean checkCategoryNameExist(String templateName, String fdId)
			throws Exception {
		// A blank name counts as already existing, so the method returns true.
		if (StringUtil.isNull(templateName))
			return true;
		String whereBlock = "sysTagCategory.fdName= :templateName";
		HQLInfo hqlInfo = new HQLInfo();
		// When an id is given, that record is excluded, so a category being edited does not clash
		// with its own name.
		if (StringUtil.isNotNull(fdId)) {
			whereBlock = whereBlock + " and sysTagCategory.fdId <> :fdId";
			hqlInfo.setParameter("fdId", fdId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("templateName", templateName);
		List<SysTagCategory> results = findList(hqlInfo);
		if (results != null && !results.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public void getTagCategory(RequestContext requestContext)
			throws Exception {
		HQLInfo hql = new HQLInfo();
		String exceptPrivate = requestContext.getParameter("exceptPrivate");
		hql.setSelectBlock("sysTagCategory.fdName, sysTagCategory.fdId");
		// Without exceptPrivate the fixed category is left out; any non-blank value lists every
		// category.
		if (StringUtil.isNull(exceptPrivate)) {
			hql.setWhereBlock("sysTagCategory.fdId !=:undefinedCategory");
			hql.setParameter("undefinedCategory", "15a38f51c4442416006cbac4015835a1");
		}
		hql.setOrderBy("sysTagCategory.fdOrder");
		List<Object[]> titleList = findValue(hql);
		JSONArray ObjArr = new JSONArray();
		// Each row is [fdName, fdId], ordered by fdOrder, and becomes {text, value}; no rows gives
		// an empty array under the request attribute lui-source.
		if (!ArrayUtil.isEmpty(titleList)) {
			for (Object[] title : titleList) {
				JSONObject _Obj = new JSONObject();
				_Obj.put("text", title[0]);
				_Obj.put("value", title[1]);
				ObjArr.add(_Obj);
			}
		}
		requestContext.getRequest().setAttribute("lui-source", ObjArr);
	}
}
