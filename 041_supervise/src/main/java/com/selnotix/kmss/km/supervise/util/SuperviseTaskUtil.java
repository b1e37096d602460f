/*
 * Compares a task list before and after an edit and turns the differences into change records,
 * each a map with a type code and readable content. compareTask walks the new list: forms without
 * an id count as created, and forms whose id matches an old form are checked field by field
 * through compareContent. Old forms that no new form matched count as deleted. The old list passed
 * in is modified when deletions are found.
 */
package com.selnotix.kmss.km.supervise.util;

import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工程任务相关工具类
 */
public class SuperviseTaskUtil {
	/**
	 * 比较任务
	 * @param oldFormList 旧任务
	 * @param newFormList 新任务
	 * @return 返回变更的类型和内容
	 */
	public List<Map<String,String>> compareTask(List<KmSuperviseTaskForm> oldFormList,List<KmSuperviseTaskForm> newFormList){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		List<KmSuperviseTaskForm> existList = new ArrayList<KmSuperviseTaskForm>();
		Map<String,String> map = null;
		for(KmSuperviseTaskForm newForm : newFormList){
			map = new HashMap<String,String>();
			// Type 1 marks a created task; such forms skip matching against old forms.
			if(StringUtil.isNull(newForm.getFdId())){//如果任务ID为空，则是新增任务
				map.put("type", "1");//表示新增任务
				map.put("content", new StringBuilder("创建了任务【").append(newForm.getDocSubject()).append("】").toString());
				list.add(map);
				continue;
			}
			for(KmSuperviseTaskForm oldForm : oldFormList){
				// A new form whose id matches no old form produces no record. Every matched old
				// form goes into existList even when unchanged, so only unmatched old forms are
				// left for the deletion step.
				if(newForm.getFdId().equals(oldForm.getFdId())){//同一任务才比较
					String content = compareContent(oldForm,newForm);
					if(StringUtil.isNotNull(content)){
						map.put("type", "2");//表示修改任务
						map.put("content", new StringBuilder("修改了任务【").append(newForm.getDocSubject()).append("】:").append(content).toString());
						list.add(map);
					}
					existList.add(oldForm);
				}
			}
		}
		if(existList.size() != oldFormList.size()){//有删除任务
			// removeAll runs on the caller's oldFormList, so after this call that list holds only
			// the deleted tasks.
			oldFormList.removeAll(existList);
			for(KmSuperviseTaskForm delForm : oldFormList){
				map = new HashMap<String,String>();
				map.put("type", "3");
				map.put("content", new StringBuilder("删除了任务【").append(delForm.getDocSubject()).append("】").toString());
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * 比较oldForm新旧实体，查找更改的字段
	 * @param oldForm 旧表单对象
	 * @param newForm 新表单对象
	 * @return
	 */
	private String compareContent(KmSuperviseTaskForm oldForm,KmSuperviseTaskForm newForm){
		// Each differing field adds its label to content through StringUtil.linkString with 、 as
		// the separator, and an empty result means no tracked field changed. equals is called on
		// the old form's values, so those six fields must be non-null.
		String content = "";
		if(!oldForm.getDocSubject().equals(newForm.getDocSubject())){
			content = StringUtil.linkString(content, "、", "工作事项");
		}
		if(!oldForm.getFdOrganizerId().equals(newForm.getFdOrganizerId())){
			content = StringUtil.linkString(content, "、", "协办单位");
		}
		if(!oldForm.getFdOrganizerDutyId().equals(newForm.getFdOrganizerDutyId())){
			content = StringUtil.linkString(content, "、", "协办单位责任人");
		}
		if(!oldForm.getFdPeriod().equals(newForm.getFdPeriod())){
			content = StringUtil.linkString(content, "、", "反馈周期");
		}
		if(!oldForm.getFdPlanStartTime().equals(newForm.getFdPlanStartTime())){
			content = StringUtil.linkString(content, "、", "计划开始时间");
		}
		if(!oldForm.getFdPlanEndTime().equals(newForm.getFdPlanEndTime())){
			content = StringUtil.linkString(content, "、", "计划结束时间");
		}
		return content;
	}
}
