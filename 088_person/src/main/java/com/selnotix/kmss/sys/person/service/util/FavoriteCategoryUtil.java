/*
 * Reorders a list of models to follow a given array of ids.
 */
package com.selnotix.kmss.sys.person.service.util;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.ArrayList;
import java.util.List;

public class FavoriteCategoryUtil {

    /**
     * Each id adds the first model with an equal fdId. Unmatched ids are skipped, repeated ids add
     * the model again, and unlisted models are dropped. Example: ids [b, a] with models [a, b, c]
     * gives [b, a].
     */
    public static List sortedModelsByIds(String[] ids, List<IBaseModel> srcModels) {
        List<IBaseModel> targetModels = new ArrayList<IBaseModel>(
                srcModels.size());
        for (String id : ids) {
            for (IBaseModel model : srcModels) {
                if (id.equals(model.getFdId())) {
                    targetModels.add(model);
                    break;
                }
            }
        }
        return targetModels;
    }
}
