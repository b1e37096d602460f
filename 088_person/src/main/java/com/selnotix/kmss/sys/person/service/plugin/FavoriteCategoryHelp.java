/*
 * Keeps a static, in-memory registry of favourite-category entries and turns them into a JSON
 * array that a client dialog can use. Entries go in through registerFavoriteCategory and are
 * cleared by reset. Reads are served from the same shared list: buildCategoryJson,
 * getModelNameText and getCateModelServiceByMainModel. For each entry, getDialogHandler asks the
 * plugin framework for the "categoryDialog" extensions of the entry's model and picks the first
 * handler that accepts it. That handler supplies the dialog script and, when it also implements
 * FavoriteCategoryModelService, serves model lookups.
 */
package com.selnotix.kmss.sys.person.service.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.person.interfaces.FavoriteCategoryDialogHandler;
import com.selnotix.kmss.sys.person.interfaces.FavoriteCategoryDialogSupportHandler;
import com.selnotix.kmss.sys.person.interfaces.FavoriteCategoryModelService;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 *  常用分类 辅助类
 */
public class FavoriteCategoryHelp {

  private static final Logger logger = LoggerFactory.getLogger(FavoriteCategoryHelp.class);


  private static final String POINT = "com.selnotix.kmss.sys.person";

  private static final String POINT_ITEM = "categoryDialog";

  /**
   * Shared by every static method, in registration order; the lookups below return the first match
   * in this order.
   */
  private static final List<FavoriteCategoryInfo> FAVORITE_CATEGORY_INFOS = new ArrayList<>();

  /**
   * Duplicates are ignored, so registering ("a","k","M") twice keeps one entry, while
   * ("a","k2","M") is added as a second entry.
   */
  public static void registerFavoriteCategory(FavoriteCategoryInfo favoriteCategoryInfo) {
    if (!isExist(favoriteCategoryInfo)) {
      FAVORITE_CATEGORY_INFOS.add(favoriteCategoryInfo);
    }
  }

  private static boolean isExist(FavoriteCategoryInfo favoriteCategoryInfo) {
    if (CollectionUtils.isEmpty(FAVORITE_CATEGORY_INFOS)) {
      return false;
    }
    for (FavoriteCategoryInfo categoryInfo : FAVORITE_CATEGORY_INFOS) {
      // An entry counts as a duplicate only when id, modelName and msgKey are all equal; dialogJS
      // is not compared, and a null id on the incoming entry throws here.
      if (favoriteCategoryInfo.getId().equals(categoryInfo.getId()) && favoriteCategoryInfo.getModelName()
              .equals(categoryInfo.getModelName()) && favoriteCategoryInfo.getMsgKey()
              .equals(categoryInfo.getMsgKey())) {
        return true;
      }
    }
    return false;
  }

  public static void reset() {
    FAVORITE_CATEGORY_INFOS.clear();
  }

  public static FavoriteCategoryDialogHandler getDialogHandler(
          FavoriteCategoryInfo favoriteCategoryInfo) {
    // Extensions are looked up under this class's point, scoped by the entry's model name, for the
    // "categoryDialog" item.
    IExtension[] exts = Plugin.getExtensionsIncludeGlobal(POINT,
            favoriteCategoryInfo.getModelName(), POINT_ITEM);
    for (IExtension ext : exts) {
      FavoriteCategoryDialogHandler handler = (FavoriteCategoryDialogHandler) Plugin.getParamValue(ext,
              "service");
      if (handler != null) {
        // A handler that can decline is used only if support accepts the entry; any other non-null
        // handler is taken at once. The method returns null when no extension qualifies.
        if (handler instanceof FavoriteCategoryDialogSupportHandler) {
          FavoriteCategoryDialogSupportHandler sHandler = (FavoriteCategoryDialogSupportHandler) handler;
          if (sHandler.support(favoriteCategoryInfo)) {
            return handler;
          }
        } else {
          return handler;
        }
      }
    }
    return null;
  }

  public static String toJSON(List<FavoriteCategoryInfo> categories) {
    JSONArray arrays = new JSONArray();
    for (FavoriteCategoryInfo category : categories) {
      JSONObject cate = new JSONObject();
      cate.put("id", category.getId());
      cate.put("text", ResourceUtil.getString(category.getMsgKey()));
      // If no handler is found, calling getDialogJS on the null result throws, and a handler can
      // also throw. Either way the catch logs the entry, and the object is still added with id,
      // text and model but no dialogJS.
      try {
        cate.put("dialogJS", getDialogHandler(category)
                .getDialogJS(category));
      } catch (Exception e) {
        try {
          logger.error("常用分类数据错误:" + category.getId() + "--" + category.getModelName());
        } catch (Exception ex) {
        }
        logger.error(e.toString());
      }
      cate.put("model", category.getModelName());
      arrays.add(cate);
    }
    return arrays.toString();
  }

  public static String buildCategoryJson() {
    return toJSON(FAVORITE_CATEGORY_INFOS);
  }

  /**
   * Returns the localized text of the first registered entry for the model, or null when none is
   * registered.
   */
  public static String getModelNameText(String modelName) {
    for (FavoriteCategoryInfo category : FAVORITE_CATEGORY_INFOS) {
      if (category.getModelName().equals(modelName)) {
        return ResourceUtil.getString(category.getMsgKey());
      }
    }
    return null;
  }

  public static FavoriteCategoryModelService getCateModelServiceByMainModel(
          String modelName) {
    for (FavoriteCategoryInfo category : FAVORITE_CATEGORY_INFOS) {
      // Only the first entry with this model name is consulted: if its handler is not a
      // FavoriteCategoryModelService, null is returned, even if a later entry with the same model
      // has one.
      if (category.getModelName().equals(modelName)) {
        FavoriteCategoryDialogHandler handler = getDialogHandler(category);
        if (handler instanceof FavoriteCategoryModelService) {
          return (FavoriteCategoryModelService) handler;
        }
        return null;
      }
    }
    return null;
  }
}
