/*
 * Saves relation main records after renumbering each entry's fdIndex to its list position, and
 * finds main records through HQL with positional parameters. The inherited add and update do the
 * persisting.
 */
package com.selnotix.kmss.sys.relation.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.relation.dao.ISysRelationMainDao;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;

import java.util.List;

public class SysRelationMainDaoImp extends BaseCoreInnerDaoImp implements ISysRelationMainDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {

        SysRelationMain sysRelationMain = (SysRelationMain) modelObj;

        // The loop runs before super.add, so stored indexes match list order: three entries get 0,
        // 1 and 2, whatever the forms carried. The entry list must be non-null, because size() is
        // called on it.
        int len = sysRelationMain.getFdRelationEntries().size();
        for (int i = 0; i < len; i++) {
            SysRelationEntry sysRelationEntry = sysRelationMain.getFdRelationEntries().get(i);
            sysRelationEntry.setFdIndex(i);
        }
        return super.add(modelObj);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {

        SysRelationMain sysRelationMain = (SysRelationMain) modelObj;

        // Same renumbering as add, so reordering entries and then updating rewrites their indexes;
        // moving the last of three entries to the front gives it 0.
        int len = sysRelationMain.getFdRelationEntries().size();
        for (int i = 0; i < len; i++) {
            SysRelationEntry sysRelationEntry = sysRelationMain.getFdRelationEntries().get(i);
            sysRelationEntry.setFdIndex(i);
        }
        super.update(modelObj);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List findModel(String modelName, String modelId) {
        // Parameters bind in array order, model name first and then model id; the result holds
        // every matching SysRelationMain and may be empty.
        String hql = "from SysRelationMain where" +
                        " fdModelName=? and fdModelId=?";
        return getHibernateTemplate().find(hql,
                        new Object[]{modelName, modelId});
    }

    @Override
    public List findModel(String modelName, String modelId, String fdKey) {
        // fdKey is a third positional parameter, so a record matches only if its key is exactly
        // equal.
        String hql = "from SysRelationMain where" +
            " fdModelName=? and fdModelId=? and fdKey=?";
        return getHibernateTemplate().find(hql,
                        new Object[] { modelName, modelId, fdKey });
    }
}
