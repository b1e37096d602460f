/*
 * Maintains cashier model configuration records, which are looked up by model name. The current
 * user and time are stamped as creator and alterer when a record is built from a request, and as
 * alterer when it is converted from a form. updateInit reads a JSON list of configurations from
 * the web content directory and upserts one record per usable entry, using
 * getFsscCashierModelConfig to find an existing record. The notify core service is fetched from
 * the Spring context on first access and then cached.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.fssc.cashier.util.FsscCashierUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.util.ArrayUtil;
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

public class FsscCashierModelConfigServiceImp extends ExtendDataServiceImp implements IFsscCashierModelConfigService {

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * The base conversion runs first, so the alteration stamps set here override any value the
     * form carried.
     */
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form,IBaseModel model, ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form,model, context);
		if (model instanceof FsscCashierModelConfig) {
			FsscCashierModelConfig fsscCashierModelConfig = (FsscCashierModelConfig) model;
			fsscCashierModelConfig.setDocAlterTime(new Date());
			fsscCashierModelConfig.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

    /**
     * Both creation and alteration stamps are set before FsscCashierUtil.initModelFromRequest
     * applies request values to the new model.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscCashierModelConfig fsscCashierModelConfig = new FsscCashierModelConfig();
        fsscCashierModelConfig.setDocCreateTime(new Date());
        fsscCashierModelConfig.setDocAlterTime(new Date());
        fsscCashierModelConfig.setDocCreator(UserUtil.getUser());
        fsscCashierModelConfig.setDocAlteror(UserUtil.getUser());
        FsscCashierUtil.initModelFromRequest(fsscCashierModelConfig, requestContext);
        return fsscCashierModelConfig;
    }


    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        FsscCashierModelConfig fsscCashierModelConfig = (FsscCashierModelConfig) model;
    }

    @Override
    public FsscCashierModelConfig getFsscCashierModelConfig(String fdModelName) throws Exception {
        // A null or empty name returns null without querying.
        if (StringUtil.isNull(fdModelName)) {
            return null;
        }
        HQLInfo hqlInfo=new HQLInfo();
        StringBuilder where=new StringBuilder();
        where.append(" fsscCashierModelConfig.fdModelName = :fdModelName ");
        hqlInfo.setParameter("fdModelName", fdModelName);
        hqlInfo.setWhereBlock(where.toString());
        List<FsscCashierModelConfig> list=findList(hqlInfo);
        // If several records share the model name, the first one the query returns is used; no
        // match gives null.
        return ArrayUtil.isEmpty(list)?null:list.get(0);
    }

    /**
     * Entries lacking fdName, fdModelName or fdPath are skipped, as are entries whose fdPath fails
     * FsscCommonUtil.checkHasModule. Every other entry is saved through update, so running this
     * twice changes only the alteration stamps and the mapped fields. The method returns null on
     * every path.
     */
    @Override
    public String updateInit() throws Exception {
        String path = ConfigLocationsUtil.getWebContentPath();
        String dir = path + "/fssc/cashier/resource/json/FsscCashierModelConfig_init.json";
        File filePath = new File(dir);
        JSONArray btnArray = null;
        String input;
        input = FileUtils.readFileToString(filePath, "UTF-8");
        JSONObject jsonObject = JSONObject.fromObject(input);
        if (jsonObject != null) {
            btnArray = jsonObject.getJSONArray("datas");
        }
        // With no "datas" entries nothing is written.
        if(ArrayUtil.isEmpty(btnArray)) {
            return null;
        }
        Iterator iter = btnArray.iterator();
        JSONObject object = null;
        while (iter.hasNext()) {
            object = JSONObject.fromObject(iter.next());
            if(! (object.containsKey("fdName")
                    && object.containsKey("fdModelName")
                    && object.containsKey("fdPath"))) {
                continue;
            }
            if(!FsscCommonUtil.checkHasModule(object.getString("fdPath"))) {
                continue;
            }
            String fdName = object.getString("fdName");
            String fdModelName = object.getString("fdModelName");
            String fdPath = object.getString("fdPath");
            String fdCategoryName = null;
            String fdCategoryPropertyName = null;
            // The category name is kept only when both category keys are present; if either key is
            // absent both fields become null, which clears values an existing record already had.
            if(object.containsKey("fdCategoryName")
                    && object.containsKey("fdCategoryPropertyName")) {
                fdCategoryName = object.getString("fdCategoryName");
                fdCategoryPropertyName = object.getString("fdCategoryPropertyName");
            }
            // Creator and create time are stamped only on new records, so a record with the same
            // model name keeps its original creator while its name, path and category are
            // overwritten.
            FsscCashierModelConfig main = getFsscCashierModelConfig(fdModelName);
            if (main == null) {
                main = new FsscCashierModelConfig();
                main.setDocCreateTime(new Date());
                main.setDocCreator(UserUtil.getUser());
            }
            main.setFdName(fdName);
            main.setFdModelName(fdModelName);
            main.setFdPath(fdPath);
            main.setFdCategoryName(fdCategoryName);
            main.setFdCategoryPropertyName(fdCategoryPropertyName);
            main.setDocAlterTime(new Date());
            main.setDocAlteror(UserUtil.getUser());
            update(main);
        }
        return null;
    }

    /**
     * The service is looked up by bean name on first call and cached in the field afterwards.
     */
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService =
                    (ISysNotifyMainCoreService) SpringBeanUtil
                            .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }
}
