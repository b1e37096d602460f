/*
 * Favourite-category dialog handler for models assignable to IBaseTemplateModel. It builds the
 * script that opens the category selection dialog, and loads records by id through the model's
 * service bean, which it finds in the data dictionary. It also turns the loaded records into
 * names. Only SysCategoryMain and IBaseTemplateModel records give a name; other record types are
 * skipped.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.person.interfaces.AbstractFavoriteCategoryDialogSupportHandler;
import com.selnotix.kmss.sys.person.interfaces.FavoriteCategoryModelService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.json.JSONObject;

public class GlobalCategoryFavoriteCategoryDialogHandler extends
        AbstractFavoriteCategoryDialogSupportHandler implements FavoriteCategoryModelService {

  @Override
  public boolean support(FavoriteCategoryInfo category) {
    // Decides through the inherited isAssignableFrom check against IBaseTemplateModel;
    // FavoriteCategoryHelp uses this to choose among several handlers for a model.
    return isAssignableFrom(IBaseTemplateModel.class, category);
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
    // The config object is written into the script as JSON text; the "!{idField}" and
    // "!{nameField}" values go in unchanged as literal strings.
    return "seajs.use(['lui/dialog'], function(dialog) {dialog.category("
            + cfg + ")});";
  }

  @Override
  public List<IBaseModel> getByIds(String modelName, String[] ids) {
    List<IBaseModel> list = new ArrayList<>();
    try {
      // The model name selects a dictionary entry, whose service bean name is resolved from
      // Spring. Any failure in lookup or query is rethrown wrapped in a RuntimeException.
      SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
      IBaseService service = (IBaseService) SpringBeanUtil
              .getBean(dict.getServiceBean());
      HQLInfo info = new HQLInfo();
      info.setWhereBlock("fdId in (:ids)");
      // The ids array becomes a list bound to the named parameter of the "fdId in (:ids)" clause.
      info.setParameter("ids", Arrays.asList(ids));
      list.addAll(service.findList(info));
    } catch (Exception e) {
      throw new RuntimeException(
              "sysCategoryMainService.findByPrimaryKeys", e);
    }
    return list;
  }

  @Override
  public List<String> getNamesByIds(String modelName, String[] ids) {
    List<String> names = new ArrayList<>();
    // Records that are neither SysCategoryMain nor IBaseTemplateModel give no name, so the result
    // can be shorter than ids.
    for (IBaseModel model : getByIds(modelName, ids)) {
      if (model instanceof SysCategoryMain) {
        SysCategoryMain category = (SysCategoryMain) model;
        names.add(category.getFdName());
      } else if (model instanceof IBaseTemplateModel) {
        IBaseTemplateModel template = (IBaseTemplateModel) model;
        names.add(template.getFdName());
      }
    }
    return names;
  }

  @Override
  public String buildNamesByModel(List<IBaseModel> models) {
    StringBuilder sb = new StringBuilder();
    for (IBaseModel cate : models) {
      if (cate instanceof SysCategoryMain) {
        SysCategoryMain category = (SysCategoryMain) cate;
        sb.append(";").append(category.getFdName());
      } else if (cate instanceof IBaseTemplateModel) {
        IBaseTemplateModel template = (IBaseTemplateModel) cate;
        sb.append(";").append(template.getFdName());
      }
    }
    // Each name is prefixed with ";" and the first character is dropped, so [A, B] gives ";A;B"
    // and then "A;B". When no model gives a name, the result is null, not an empty string.
    return sb.length() > 0 ? sb.substring(1) : null;
  }

}
