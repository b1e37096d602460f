/*
 * Stores the custom links of a modeling application; each is tied to one application, and its key
 * is checked for uniqueness across all applications. saveAjax validates a JSON request and rejects
 * a key already in use. It then either renames an existing link found by its old key or creates a
 * new one. Lookups by key and by application feed both the save and the delete paths. Persistence
 * calls such as findList, add, update and delete are inherited from the parent service.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingDynamicLink;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDynamicLinkService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

public class ModelingDynamicLinkServiceImpl extends ModelingOperLogExtendDataService implements IModelingDynamicLinkService {
    protected IModelingApplicationService modelingApplicationService;


    public IModelingApplicationService getModelingApplicationService() {
        return modelingApplicationService;
    }

    public void setModelingApplicationService(IModelingApplicationService modelingApplicationService) {
        this.modelingApplicationService = modelingApplicationService;
    }

    @Override
    public List<ModelingDynamicLink> findAllByAppId(String fdAppId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("modelingDynamicLink.fdApplication.fdId = :fdAppId");
        hqlInfo.setParameter("fdAppId", fdAppId);
        return findList(hqlInfo);
    }

    @Override
    public void deleteAllByAppId(String fdAppId) throws Exception {
        // Collects the ids of all the application's links and deletes them in one call; an
        // application with no links means nothing to do.
        List<ModelingDynamicLink> modelingDynamicLink = findAllByAppId(fdAppId);
        if (ArrayUtil.isEmpty(modelingDynamicLink)) {
            return;
        }
        String[] ids = new String[modelingDynamicLink.size()];
        for (int i = 0; i < modelingDynamicLink.size(); i++) {
            ids[i] = modelingDynamicLink.get(i).getFdId();
        }
        delete(ids);
    }

    @Override
    public boolean saveAjax(JSONObject data, JSONObject result) throws Exception {
        // Fails with a message in result when newValue, appId or type is absent or blank.
        if (!data.containsKey("newValue") || !data.containsKey("appId") || !data.containsKey("type")) {
            result.put("msg", "数据格式错误");
            return false;
        }
        String newKey = data.getString("newValue");
        String appId = data.getString("appId");
        ModelingApplication application = (ModelingApplication) getModelingApplicationService().findByPrimaryKey(appId);
        String type = data.getString("type");
        if (StringUtil.isNull(newKey) || StringUtil.isNull(appId) || StringUtil.isNull(type)) {
            result.put("msg", "数据格式错误");
            return false;
        }
        // 未修改的键不算重复
        if (isExisted(newKey, result) && !newKey.equals(data.optString("oldValue"))) {
            result.put("msg", "自定义链接【" + newKey +"】已存在");
            return false;
        }
        ModelingDynamicLink link = null;
        if (data.containsKey("oldValue")) {
            String oldKey = data.getString("oldValue");
            if (oldKey.equals(newKey)) {
                // 没有发生变化
                return true;
            }
            // An old key that belongs to a link of a different application is rejected; an old key
            // with no stored link falls through to creating a new link.
            link = findByKey(oldKey);
            if (link != null) {
                if (!application.equals(link.getFdApplication())) {
                    result.put("msg", "数据格式错误 应用匹配错误");
                    return false;
                }
            }
        }
        // A new link gets its creator, creation time and the loaded application; an existing link
        // keeps those and changes only its key and type.
        if (link == null) {
            link = new ModelingDynamicLink();
            link.setDocCreateTime(new Date());
            link.setDocCreator(UserUtil.getUser());
            link.setLinkKey(newKey);
            link.setFdApplication(application);
            link.setLinkType(type);
            add(link);
        } else {
            link.setLinkKey(newKey);
            link.setLinkType(type);
            update(link);
        }
        return true;
    }

    @Override
    public void deleteAjax(String key, JSONObject result) throws Exception {
        // Looks up the link by key and deletes it; result is not written.
        ModelingDynamicLink link = findByKey(key);
        delete(link);
    }

    @Override
    public boolean isExisted(String key, JSONObject result) throws Exception {
        // Only checks findByKey; result is not written.
        ModelingDynamicLink link = findByKey(key);
        if (link != null) {
            return true;
        }
        return false;
    }

    @Override
    public ModelingDynamicLink findByKey(String key) throws Exception {
        // Blank keys return null without a query; otherwise returns the first link with that key,
        // searched across all applications.
        if (StringUtil.isNull(key)) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" modelingDynamicLink.linkKey = :key");
        hqlInfo.setParameter("key", key);
        List<ModelingDynamicLink> list = findList(hqlInfo);
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }
}
