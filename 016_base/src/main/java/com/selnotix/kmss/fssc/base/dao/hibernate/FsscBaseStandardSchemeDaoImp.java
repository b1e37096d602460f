/*
 * Persists standard scheme records through the inherited tree DAO. Both add and update fill a null
 * creator and create time, sort the semicolon-separated dimension entries into ascending numeric
 * order and rejoin them before delegating, so the stored field has one canonical order.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseStandardSchemeDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseStandardScheme;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class FsscBaseStandardSchemeDaoImp extends BaseTreeDaoImp implements IFsscBaseStandardSchemeDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscBaseStandardScheme fsscBaseStandardScheme = (FsscBaseStandardScheme) modelObj;
        if (fsscBaseStandardScheme.getDocCreator() == null) {
            fsscBaseStandardScheme.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseStandardScheme.getDocCreateTime() == null) {
            fsscBaseStandardScheme.setDocCreateTime(new Date());
        }
        // fdDimension must be non-null and each entry must parse as an int, else
        // NullPointerException or NumberFormatException stops the save; split drops trailing empty
        // entries, so "1;2;" becomes "1;2".
        String[] dims = fsscBaseStandardScheme.getFdDimension().split(";");
        Arrays.sort(dims, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {// 升序
                // Numeric rather than string order: "10;2;3" sorts to 2, 3, 10 and is stored as
                // "2;3;10", where a plain string sort would keep 10 first.
                return Integer.parseInt(o1) - Integer.parseInt(o2);
            }
        });
        fsscBaseStandardScheme.setFdDimension(StringUtil.join(dims, ";"));
        return super.add(fsscBaseStandardScheme);
    }

    public void update(IBaseModel modelObj) throws Exception {
        FsscBaseStandardScheme fsscBaseStandardScheme = (FsscBaseStandardScheme) modelObj;
        // Update applies the same creator and time defaults as add, using the current user and
        // moment.
        if (fsscBaseStandardScheme.getDocCreator() == null) {
            fsscBaseStandardScheme.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseStandardScheme.getDocCreateTime() == null) {
            fsscBaseStandardScheme.setDocCreateTime(new Date());
        }
        String[] dims = fsscBaseStandardScheme.getFdDimension().split(";");
        Arrays.sort(dims, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {// 升序
                return Integer.parseInt(o1) - Integer.parseInt(o2);
            }
        });
        fsscBaseStandardScheme.setFdDimension(StringUtil.join(dims, ";"));
        super.update(fsscBaseStandardScheme);
    }

}
