/*
 * Used when duplicating a modeling business record: the copy gets its own list objects, filled
 * with the same organization elements, so later edits to one record's lists do not change the
 * other's.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 将原模型的权限列表复制到副本，并重置副本的创建时间、修改时间和创建者
 *
 * @param <T> 模型类型
 */
public class CopyModelViewUtils<T extends ModelingBusinessAbstract> {

    /**
     * Every auth getter on model must return a non-null collection, because ArrayList.addAll
     * throws on null. Only the lists are new; the SysOrgElement entries are the same objects in
     * both models.
     */
    public void setFileds(T model, T copyModel) {
        List<SysOrgElement> list = new ArrayList<>();
        list.addAll(model.getAuthReaders());
        copyModel.setAuthReaders(list);
        List<SysOrgElement> list1 = new ArrayList<>();
        list1.addAll(model.getAuthAllReaders());
        copyModel.setAuthAllReaders(list1);
        List<SysOrgElement> list2 = new ArrayList<>();
        list2.addAll(model.getAuthOtherReaders());
        copyModel.setAuthOtherReaders(list2);
        List<SysOrgElement> list3 = new ArrayList<>();
        list3.addAll(model.getAuthEditors());
        copyModel.setAuthEditors(list3);
        List<SysOrgElement> list4 = new ArrayList<>();
        list4.addAll(model.getAuthOtherEditors());
        copyModel.setAuthOtherEditors(list4);
        List<SysOrgElement> list5 = new ArrayList<>();
        list5.addAll(model.getAuthAllEditors());
        copyModel.setAuthAllEditors(list5);
        List<SysOrgElement> list6 = new ArrayList<>();
        list6.addAll(model.getAuthSearchReaders());
        copyModel.setAuthSearchReaders(list6);
        // One Date instance sets both timestamps, so the copy's creation time and last-modified
        // time are exactly equal.
        Date date = new Date();
        copyModel.setDocCreateTime(date);
        copyModel.setFdLastModifiedTime(date);
        // The creator becomes the current user from UserUtil, not the source record's creator.
        copyModel.setDocCreator(UserUtil.getUser());
    }

}
