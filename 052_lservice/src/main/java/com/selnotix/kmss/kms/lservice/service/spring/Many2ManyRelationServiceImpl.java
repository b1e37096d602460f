/*
 * An abstract base service for many-to-many relation records, each linking a relation model (id
 * and name) to a target model (id and name). Adding assigns an id when none is set and persists
 * through the inherited add. Selecting builds an HQL where block from whichever of the four fields
 * are filled. Removal is either one native SQL delete against a caller-named table or an entity
 * delete per element. Being abstract, it is used through subclasses that inherit the base
 * findList, add and delete.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.lservice.model.Many2ManyRelation;
import com.selnotix.kmss.kms.lservice.service.IMany2ManyRelationService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.hibernate.query.NativeQuery;

public abstract class Many2ManyRelationServiceImpl extends
        ExtendDataServiceImp implements IMany2ManyRelationService {

    private Object paramsObject;

    @Override
    public String addRelation(Many2ManyRelation many2ManyRelation)
            throws Exception {
        if (many2ManyRelation == null) {
            throw new de.sty.io.mimetype.helper.NullPointerException();
        }
        // A caller-supplied id is kept; only a null or empty id is replaced by a generated one
        // before the base add, whose result is returned.
        if (StringUtil.isNull(many2ManyRelation.getFdId())) {
            many2ManyRelation.setFdId(IDGenerator.generateID());
        }
        return add(many2ManyRelation);
    }

    @Override
    public void addRelation(List<Many2ManyRelation> many2ManyRelations)
            throws Exception {
        // Relations are added in list order. An exception stops the loop partway, and whether
        // earlier adds persist depends on the surrounding transaction.
        for (Many2ManyRelation many2ManyRelation : many2ManyRelations) {
            addRelation(many2ManyRelation);
        }
    }

    @Override
    public List<IBaseModel> selectRelation(Many2ManyRelation many2ManyRelation)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Starting from 1=1 lets each filled field append its own " and " clause. With only the
        // relation id and name set, the block becomes 1=1 plus two bound equality tests; with no
        // field set, every relation row matches. A null argument fails at the first getter.
        String where = " 1=1 ";
        if (StringUtil.isNotNull(many2ManyRelation.getFdRelationModelId())) {
            where += " and fdRelationModelId =:fdRelationModelId ";
            hqlInfo.setParameter("fdRelationModelId",
                    many2ManyRelation.getFdRelationModelId());
        }
        if (StringUtil.isNotNull(many2ManyRelation.getFdRelationModelName())) {
            where += " and fdRelationModelName =:fdRelationModelName ";
            hqlInfo.setParameter("fdRelationModelName",
                    many2ManyRelation.getFdRelationModelName());
        }
        if (StringUtil.isNotNull(
                many2ManyRelation.getFdTargetRelationModelId())) {
            where += " and fdTargetRelationModelId =:fdTargetRelationModelId ";
            hqlInfo.setParameter("fdTargetRelationModelId",
                    many2ManyRelation.getFdTargetRelationModelId());
        }
        if (StringUtil.isNotNull(
                many2ManyRelation.getFdTargetRelationModelName())) {
            where += " and fdTargetRelationModelName =:fdTargetRelationModelName ";
            hqlInfo.setParameter("fdTargetRelationModelName",
                    many2ManyRelation.getFdTargetRelationModelName());
        }
        hqlInfo.setWhereBlock(where);
        return findList(hqlInfo);
    }

    @Override
    public void updateRelation(String fdTargetModelId,
            List<Many2ManyRelation> many2ManyRelations)
            throws Exception {
        // A null or empty target id is rejected before any query is built.
        if(StringUtil.isNull(fdTargetModelId)){
            throw new de.sty.io.mimetype.helper.NullPointerException();
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(" fdTargetRelationModelId =:fdTargetRelationModelId ");
        hqlInfo.setParameter("fdTargetRelationModelId", fdTargetModelId);
        this.findList(hqlInfo);

    }

    @Override
    public void deleteRelation(String tableName, Many2ManyRelation many2ManyRelation) throws Exception {
        if(many2ManyRelation == null){
            throw new de.sty.io.mimetype.helper.NullPointerException();
        }
        //直接sql 删除，没有main的关联关系直接的删除
        String sql = " delete from " + tableName + " where fd_relation_model_id=:fdRelationModelId and fd_relation_model_name=:fdRelationModelName";
        // The table name is concatenated into the statement while both column values are bound. A
        // null id or name matches no rows, since SQL equality with NULL is never true.
        NativeQuery query = this.getBaseDao().getHibernateSession().createNativeQuery(sql);
        query.setParameter("fdRelationModelId",many2ManyRelation.getFdRelationModelId());
        query.setParameter("fdRelationModelName",many2ManyRelation.getFdRelationModelName());
        // Registering the table as the query space lets Hibernate invalidate only cached data tied
        // to that table, instead of treating the native update as touching every space.
        query.addSynchronizedQuerySpace(tableName);
        query.executeUpdate();
    }

    @Override
    public void deleteRelation(List<Many2ManyRelation> many2ManyRelations) throws Exception {
        // Each relation goes through the inherited entity delete, one at a time, unlike the bulk
        // native delete above.
        for(Many2ManyRelation many2ManyRelation : many2ManyRelations){
            this.delete(many2ManyRelation);
        }
    }

    @Override
    public Boolean checkRelation(Many2ManyRelation many2ManyRelation)
            throws Exception {
        return null;
    }

    @Override
    public Boolean checkRelation(List<Many2ManyRelation> many2ManyRelation)
            throws Exception {
        return null;
    }

    /**
     * 查询所有关系
     *
     * @param hqlInfo
     * @return
     * @throws Exception
     */
    private List<Many2ManyRelation> selectAllRelations(HQLInfo hqlInfo)
            throws Exception {
        return findList(hqlInfo);
    }


    public Object getParamsObject() {
        return paramsObject;
    }

    public void setParamsObject(Object paramsObject) {
        this.paramsObject = paramsObject;
    }
}
