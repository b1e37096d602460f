package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.model.SysNotifySelfTitleSetting;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifySelfTitleSettingService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 自定义标题语言包设置
 */
public class SysNotifySelfTitleSettingServiceImp extends BaseServiceImp
		implements ISysNotifySelfTitleSettingService {
	
	private ISysNotifyTodoService notifyTodoService;
	
	private ISysNotifySystemTodoService notifySystemTodoService;

	public void setNotifyTodoService(ISysNotifyTodoService notifyTodoService) {
		this.notifyTodoService = notifyTodoService;
	}

	public void setNotifySystemTodoService(ISysNotifySystemTodoService notifySystemTodoService) {
		this.notifySystemTodoService = notifySystemTodoService;
	}

	/**
	 * Returns a map with three entries: "bundle", "langTitles", which holds the custom titles
	 * parsed from the first setting that has this bundle, and "oriLangTitles", which holds the
	 * resource-file subjects per language. Both JSON objects stay empty when nothing is found.
	 */
	@Override
	public Map getBundleLang(String fdId,String type,String idType) throws Exception{
		Map langMap = new HashMap();
		String bundle = null;
		if ("todo".equals(idType)) {
			if ("1".equals(type)) {
				SysNotifyTodo todo = (SysNotifyTodo) notifyTodoService.findByPrimaryKey(fdId);
				if(todo != null){
					bundle = todo.getFdBundle();
				}
			} else if ("2".equals(type)) {
				SysNotifySystemTodo sysTodo = (SysNotifySystemTodo) notifySystemTodoService.findByPrimaryKey(fdId);
				if(sysTodo != null){
					bundle = sysTodo.getFdBundle();
				}
			}
		}else {
			SysNotifySelfTitleSetting setting = (SysNotifySelfTitleSetting) findByPrimaryKey(fdId);
			if(setting!=null){
				bundle = setting.getFdBundle();
			}
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
		hqlInfo.setParameter("fdBundle", bundle);
		List<SysNotifySelfTitleSetting> sysNotifySelfTitles = this.findList(hqlInfo);
		
		JSONObject langTitles  = new JSONObject();
		String langTitlesStr = null;
		if(sysNotifySelfTitles.size()>0){
			langTitlesStr = sysNotifySelfTitles.get(0).getFdLangTitles();
		}
		// A blank stored string leaves the custom titles as an empty JSON object rather than
		// failing to parse.
		if(StringUtil.isNotNull(langTitlesStr)){
			langTitles = JSONObject.fromObject(langTitlesStr);
		}
		
		JSONObject oriLangTitles = new JSONObject();// 资源文件中多语言包
		JSONObject lng = SysNotifyLangUtil.getLangsJsonStr();
		JSONObject langOffical = lng.getJSONObject("official");
		JSONArray langSupport = lng.getJSONArray("support");
		// With no bundle, no resource lookup is made and the resource titles stay empty.
		if(StringUtil.isNotNull(bundle)){
			// For a bundle "x", the key read is "x.subject" in the official language's locale; a
			// missing entry is left out rather than stored as null.
			String offSubject = ResourceUtil.getStringValue(bundle+".subject", null, ResourceUtil.getLocale(langOffical.getString("value")));
			if (offSubject != null) {
                oriLangTitles.put(langOffical.getString("value"), offSubject);
            }
			
			for(int i=0;i<langSupport.size();i++){
				// Skips the official language because it was read just above; each other supported
				// language adds its subject only when the resource has one.
				if(!(langOffical.getString("value").equals(langSupport.getJSONObject(i).getString("value")))){
					String subject = ResourceUtil.getStringValue(bundle+".subject", null, ResourceUtil.getLocale(langSupport.getJSONObject(i).getString("value")));
					if (subject != null) {
                        oriLangTitles.put(langSupport.getJSONObject(i).getString("value"), subject);
                    }
				}
				
			}
		}
		langMap.put("bundle", bundle);
		langMap.put("langTitles", langTitles);//自定义多语言包
		langMap.put("oriLangTitles", oriLangTitles);//资源文件多语言包
		return langMap;
	}
	
	/**
	 * When no bundle can be found, nothing is saved. When a setting already has this bundle, its
	 * titles are overwritten with the given JSON. Otherwise a new setting is created with a
	 * generated id, the current user as creator and the current time.
	 */
	@Override
	public void saveLangTitle(String fdId,String type,JSONObject langTitles,String idType) throws Exception{
	    String bundle = null;
        if("todo".equals(idType)){
            if("1".equals(type)){
                SysNotifyTodo todo = (SysNotifyTodo) notifyTodoService.findByPrimaryKey(fdId);
                if(todo != null){
                    bundle = todo.getFdBundle();
                }
            }else if("2".equals(type)){
                SysNotifySystemTodo sysTodo = (SysNotifySystemTodo) notifySystemTodoService.findByPrimaryKey(fdId);
                if(sysTodo != null){
                    bundle = sysTodo.getFdBundle();
                }
            }
        }else{
            SysNotifySelfTitleSetting setting = (SysNotifySelfTitleSetting) findByPrimaryKey(fdId);
            if(setting!=null){
                bundle = setting.getFdBundle();
            }
        }
	    if(StringUtil.isNotNull(bundle)){
	        HQLInfo hqlInfo = new HQLInfo();
	        hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
	        hqlInfo.setParameter("fdBundle", bundle);
	        List<SysNotifySelfTitleSetting> sysNotifySelfTitles = this.findList(hqlInfo);
	        // Only the first matching setting is updated, which matches getBundleLang reading only
	        // the first.
	        if(sysNotifySelfTitles.size()>0){
	            SysNotifySelfTitleSetting setting = sysNotifySelfTitles.get(0);
	            setting.setFdLangTitles(langTitles.toString());
	            this.update(setting);
	        }else{
	            SysNotifySelfTitleSetting setting = new SysNotifySelfTitleSetting();
                setting.setFdId(IDGenerator.generateID());
                setting.setFdBundle(bundle);
                setting.setFdLangTitles(langTitles.toString());
                setting.setDocCreator(UserUtil.getUser());
                setting.setDocCreateTime(new Date());
                this.add(setting);
	        }
	    }
	}

	/**
	 * A null or empty bundle counts as unique; any setting that already uses the bundle makes the
	 * result false.
	 */
	@Override
	public Boolean checkBundleUnique(String bundle) throws Exception {
		if (StringUtil.isNotNull(bundle)) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
			hqlInfo.setParameter("fdBundle", bundle);
			List<SysNotifySelfTitleSetting> sysNotifySelfTitles = this.findList(hqlInfo);
			if (sysNotifySelfTitles.size() > 0) {
				return false;
			}
		}
		return true;
	}

}
