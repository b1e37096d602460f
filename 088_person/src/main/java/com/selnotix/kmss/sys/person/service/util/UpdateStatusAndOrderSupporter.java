/*
 * Runs bulk HQL updates on the status and order of whatever entity the given DAO handles. The
 * model name comes from the DAO, and each update runs inside a HibernateTemplate callback. A
 * status update is one statement over all given ids. An order update runs one statement per row of
 * id and order. The row list is built either from array position or from a parallel orders array.
 */
package com.selnotix.kmss.sys.person.service.util;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.person.interfaces.CategoryStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

/**
 * 批量更新状态和排序顺序，使用原生hibernate实现
 */
public class UpdateStatusAndOrderSupporter {

    /**
     * 批量更新状态
     *
     * @param ids    满足条件的记录ids
     * @param status 需要设置的状态
     */
    public void updateStatus(IBaseDao dao, final String[] ids, final CategoryStatus status) {
        HibernateTemplate template = dao.getHibernateTemplate();
        final String modelName = dao.getModelName();
        template.execute(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException {
                // A direct HQL update; entities already loaded in the session do not see the new
                // status.
                Query query = session.createQuery("update " + modelName + " m set m.fdStatus = :status  where m.fdId in (:ids)");
                query.setParameter("status", status.getValue());
                query.setParameterList("ids", Arrays.asList(ids));
                // Returns the affected row count, which the caller ignores.
                return query.executeUpdate();
            }
        });
    }

    /**
     * 批量更新顺序
     *
     * @param rows 记录id和顺序
     */
    public void updateOrder(IBaseDao dao, final List<Object[]> rows) {
        HibernateTemplate template = dao.getHibernateTemplate();
        final String modelName = dao.getModelName();
        template.execute(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session session) throws HibernateException {
                List<Integer> result = new ArrayList<Integer>();
                for (Object[] row : rows) {
                    // A separate update is run for each row; row[0] is the id and row[1] is the
                    // new order.
                    Query query = session.createQuery("update " + modelName + " m set m.fdOrder = :order  where m.fdId = :id");
                    query.setParameter("id", row[0]);
                    query.setParameter("order", row[1]);
                    result.add(query.executeUpdate());
                }
                return result;
            }
        });
    }

    public void updateOrder(IBaseDao dao, String[] ids) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < ids.length; i++) {
            // Each id is recorded for the operation log only when logging is allowed for
            // updateOrder on this model.
            if (UserOperHelper.allowLogOper("updateOrder", dao.getModelName())) {
                UserOperContentHelper.putUpdate(ids[i]);
            }
            // Order is the 1-based position in the array: ids [x, y] give x=1 and y=2.
            rows.add(new Object[]{ids[i], i + 1});
        }
        updateOrder(dao, rows);
    }

    /**
     * orders is read at the same index as ids and must be at least as long; this overload writes
     * no operation log.
     */
    public void updateOrder(IBaseDao dao, String[] ids, Integer[] orders) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 0; i < ids.length; i++) {
            rows.add(new Object[]{ids[i], orders[i]});
        }
        updateOrder(dao, rows);
    }
}
