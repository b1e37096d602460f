/*
 * Refreshes the stored names of category configs from the live category table of a module. The
 * data dictionary gives the table and the column behind the display property. A native query reads
 * every (fd_id, name) row. Each config whose fdModelId equals a row id but whose name differs is
 * reloaded by primary key and saved with the new name.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.third.ywork.model.YworkCategoryConfig;
import com.selnotix.kmss.third.ywork.service.IYworkCategoryConfigService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class YworkCategoryConfigServiceImp extends BaseServiceImp
        implements IYworkCategoryConfigService {

    @Override
    public void updateName(List<YworkCategoryConfig> cates, String moduleName,
            String cateIds) throws Exception {

        // cateIds is only tested for emptiness here and takes no further part in the update.
        if (StringUtil.isNull(moduleName) || StringUtil.isNull(cateIds)
                || cates.size() == 0) {
            return;
        }

        SysDictModel dictModel = SysDataDict.getInstance().getModel(moduleName);

        List<SysDictCommonProperty> properties = dictModel.getPropertyList();
        String table = dictModel.getTable();
        String fdName = dictModel.getDisplayProperty();
        // The display property name is mapped to its column; if no property matches, the property
        // name itself is used as the column name.
        for (int i = 0; i < properties.size(); i++) {
            SysDictCommonProperty property = properties.get(i);
            if (fdName.equals(property.getName())) {
                fdName = property.getColumn();
                break;
            }
        }

        // The query reads every row of the table, not only the ids in cates.
        String sql = "select fd_id," + fdName + " from " + table;
        List<Object[]> lists = this.getBaseDao().getHibernateSession()
                .createSQLQuery(sql).list();

        Object tempName = null;
        Object tempId = null;
        YworkCategoryConfig cate = null;

        if (lists == null || lists.size() <= 0) {
            return;
        }

        for (Object[] obj : lists) {
            // Column 0 is the id and column 1 the name; rows with a null or empty name are
            // skipped, so a config is never blanked.
            tempId = obj[0];
            tempName = obj[1];
            if (tempName == null) {
                continue;
            }

            if (StringUtil.isNull(tempName.toString())) {
                continue;
            }

            // Each row is compared with every config. For example, row ("a1", "Finance") against a
            // config with fdModelId "a1" and name "Fin" renames that config to "Finance".
            for (YworkCategoryConfig config : cates) {
                if (tempId.toString().equals(config.getFdModelId())
                        && !tempName.toString().equals(config.getFdName())) {
                    // The entity is reloaded by its primary key and updated, so the config objects
                    // in the passed list keep their old names.
                    cate = (YworkCategoryConfig) this
                            .findByPrimaryKey(config.getFdId(), null, true);
                    cate.setFdName(tempName.toString());
                    this.update(cate);
                }
            }

        }

    }

}
