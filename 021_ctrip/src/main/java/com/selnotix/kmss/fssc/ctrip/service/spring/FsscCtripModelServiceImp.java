/*
 * Keeps creator and alteration stamps current on the model records and seeds those records from a
 * bundled JSON file. A new model gets create and alter stamps from the current user before the
 * request data is applied. A converted form gets fresh alter stamps after the inherited
 * conversion. updateInit reads the file's "datas" entries and updates or creates one record per
 * fdModelName, found through getFsscCtripModel, and skips entries whose module is not registered.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripModel;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripModelService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;

public class FsscCtripModelServiceImp extends ExtendDataServiceImp implements IFsscCtripModelService {

	/**
	 * Stays null until getSysNotifyMainCoreService fills it on first use.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		// The stamps are set after the inherited conversion, so they replace any values it copied
		// from the form.
		if(model instanceof FsscCtripModel){
			FsscCtripModel fsscCtripModel = (FsscCtripModel)model;
			fsscCtripModel.setDocAlterTime(new Date());
			fsscCtripModel.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		FsscCtripModel fsscCtripModel = new FsscCtripModel();
		// The create and alter stamps come from separate new Date() calls, so they can differ by a
		// few milliseconds.
		fsscCtripModel.setDocCreateTime(new Date());
		fsscCtripModel.setDocAlterTime(new Date());
		fsscCtripModel.setDocCreator(UserUtil.getUser());
		fsscCtripModel.setDocAlteror(UserUtil.getUser());
		// Runs after the defaults above, so anything it sets from the request takes precedence
		// over them.
		FsscCtripUtil.initModelFromRequest(fsscCtripModel, requestContext);
		return fsscCtripModel;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		FsscCtripModel fsscCtripModel = (FsscCtripModel) model;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			// Looked up by bean name on the first call and cached in the field for later calls.
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	@Override
	public void updateInit() throws Exception {
		
		String path = ConfigLocationsUtil.getWebContentPath();
		String dir = path + "/fssc/ctrip/resource/json/FsscCtripModel_init.json";
		File filePath = new File(dir);
		// 获得json格式的文件信息
		JSONArray btnArray = null;
		// If the file is missing, FileUtils throws an IOException, which propagates out of
		// updateInit.
		String input = FileUtils.readFileToString(filePath, "UTF-8");
		net.sf.json.JSONObject jsonObject = net.sf.json.JSONObject.fromObject(input);
		
		if (jsonObject != null) {
			btnArray = jsonObject.getJSONArray("datas");
		}
		
		//不存在数据
		if (ArrayUtil.isEmpty(btnArray)) {
			return;
		}
		
		Iterator iter = btnArray.iterator();
		net.sf.json.JSONObject object = null;
		while (iter.hasNext()) {
			
			object = net.sf.json.JSONObject.fromObject(iter.next());
			
			String messageKey = object.optString("messageKey");
			
			// optString yields "" for an absent key, so entries without a messageKey are skipped
			// here.
			if(!StringUtil.isNotNull(messageKey)) {
				continue;
			}
			
			// messageKey has the form "module-path:key". For example, "fssc-ctrip:module.name"
			// gives modulePath "fssc/ctrip", which is checked as "/fssc/ctrip/".
			String modulePath = messageKey.split(":")[0].replace("-", "/");
			
			if(SysConfigs.getInstance().getModule("/" + modulePath + "/")  == null) {
				continue;
			}
			
			String fdKey = object.optString("fdKey");
			
			// fdName is the localized text that ResourceUtil returns for the part after the colon,
			// with the part before the colon as its second argument.
			String fdName = ResourceUtil.getString(messageKey.split(":")[1], messageKey.split(":")[0]);
			
			String fdModelName = object.optString("fdModelName");
			
			String fdCategoryName = object.optString("fdCategoryName");
			
			String fdCateKey = object.optString("fdCateKey");
			
			// fdModelName is the lookup key: a matching record is reused, otherwise a new one is
			// built. A blank fdModelName always yields a new record.
			FsscCtripModel main = this.getFsscCtripModel(fdModelName);
			
			if (main == null) {
				// Only new records get creation stamps, so existing ones keep their original
				// creator and time.
				main = new FsscCtripModel();
				main.setDocCreateTime(new Date());
				main.setDocCreator(UserUtil.getUser());
			}
			
			// Every field from the entry overwrites the stored value, including "" for keys the
			// entry lacks.
			main.setFdKey(fdKey);
			main.setFdName(fdName);
			main.setFdModelName(fdModelName);
			main.setFdCategoryName(fdCategoryName);
			main.setFdCateKey(fdCateKey);
			main.setDocAlterTime(new Date());
			main.setDocAlteror(UserUtil.getUser());
		
			this.update(main);
		
		}
		
	}

	public FsscCtripModel getFsscCtripModel(String fdModelName) throws Exception {
		
		// A null or empty name returns null without a query, which makes updateInit build a new
		// record.
		if(StringUtil.isNull(fdModelName)) {
			return null;
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		StringBuilder where = new StringBuilder();

		where.append(" fsscCtripModel.fdModelName = :fdModelName ");
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setWhereBlock(where.toString());

		List<FsscCtripModel> list = this.findList(hqlInfo);

		// When several rows share the name, the first one that findList returns is used.
		return ArrayUtil.isEmpty(list) ? null : list.get(0);
	}

	@Override
	public FsscCtripModel findModelByModelName(String fdModelName) throws Exception {
		// Runs the same lookup as getFsscCtripModel but has no blank-name guard. It returns the
		// first match, or null when the list is empty.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fsscCtripModel.fdModelName =:fdModelName");
		hqlInfo.setParameter("fdModelName", fdModelName);
		List<FsscCtripModel> list=this.findList(hqlInfo);
		if(!list.isEmpty()) {
			return list.get(0);
		}
		return null;
	}

}
