/*
 * Favourite-category dialog handler for models assignable to ISysSimpleCategoryModel. Its script
 * opens the simple-category dialog with the same config keys as the global handler. It loads
 * records by id through the dictionary's service bean and reads names from them. Every record is
 * expected to be an ISysSimpleCategoryModel.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.person.interfaces.AbstractFavoriteCategoryDialogSupportHandler;
import com.selnotix.kmss.sys.person.interfaces.FavoriteCategoryModelService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

public class SimpleCategoryFavoriteCategoryDialogHandler extends
    AbstractFavoriteCategoryDialogSupportHandler implements FavoriteCategoryModelService {

    @Override
    public boolean support(FavoriteCategoryInfo category) {
        // Accepts the entry through the inherited isAssignableFrom check against
        // ISysSimpleCategoryModel.
        return isAssignableFrom(ISysSimpleCategoryModel.class, category);
    }

    @Override
    public String getDialogJS(FavoriteCategoryInfo category) {
        String modelName = category.getModelName();
        JSONObject cfg = new JSONObject();
        cfg.put("modelName", modelName);
        cfg.put("idField", "!{idField}");
        cfg.put("nameField", "!{nameField}");
        cfg.put("mulSelect", true);
        cfg.put("authType", 0);
        cfg.put("noFavorite", true);
        // The config is written into the call as JSON text, with "!{idField}" and "!{nameField}"
        // passed through literally.
        return "seajs.use(['lui/dialog'], function(dialog) {dialog.simpleCategory(" + cfg
            + ")});";
    }

  @Override
  public List<IBaseModel> getByIds(String modelName, String[] ids) {
    // The dictionary and service lookups are outside the try, so failures there propagate
    // unwrapped; only query errors are wrapped with this message.
    SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
    IBaseService service = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
    List<IBaseModel> list = new ArrayList<>();
    try {
      HQLInfo info = new HQLInfo();
      info.setWhereBlock("fdId in (:ids)");
      info.setParameter("ids", Arrays.asList(ids));
      list.addAll(service.findList(info));
    } catch (Exception e) {
      throw new RuntimeException("SimpleCategoryService.findByPrimaryKeys", e);
    }
    return list;
  }

    @Override
    public List<String> getNamesByIds(String modelName, String[] ids) {
        List<String> names = new ArrayList<>();
        for (IBaseModel model : getByIds(modelName, ids)) {
            // Each loaded record is cast without a check, so a record of another type throws
            // ClassCastException.
            ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) model;
            names.add(category.getFdName());
        }
        return names;
    }

    @Override
    public String buildNamesByModel(List<IBaseModel> models) {
        StringBuilder sb = new StringBuilder();
        for (IBaseModel cate : models) {
            ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) cate;
            sb.append(";").append(category.getFdName());
        }
        // Names are joined with ";" by prefixing each and dropping the first character, so [A, B]
        // gives "A;B"; an empty list gives null.
        return sb.length() > 0 ? sb.substring(1) : null;
    }

}
