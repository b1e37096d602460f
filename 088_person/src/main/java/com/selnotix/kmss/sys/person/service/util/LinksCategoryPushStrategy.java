/*
 * Reconciles a user's personal categories with the system categories currently pushed to them. The
 * two lists are given at construction, and mergeCategories runs the merge into one result object.
 * Personal entries with no system reference are kept; those whose system category is still pushed
 * are kept and linked to it; the rest go to the delete list. Each pushed category not yet
 * referenced is created through the creator, linked, and added. The merged list is then sorted by
 * status descending and order ascending, with missing orders last.
 */
package com.selnotix.kmss.sys.person.service.util;

import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.model.AuthNavCategory;
import com.selnotix.kmss.sys.person.model.BaseNavCategory;
import com.selnotix.kmss.sys.person.model.RefNavCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class LinksCategoryPushStrategy<MyCate extends RefNavCategory<?, SysCate>, SysCate extends AuthNavCategory<?>> {

    /**
     * Type strings of the shortcut and hotlink link types; the services use it as the types query
     * parameter.
     */
    public static final List<String> LINK_TYPE_NAMES = Arrays.asList(LinkType.SHORTCUT.getType(), LinkType.HOTLINK.getType());
    /**
     * A single result per instance, so every call to mergeCategories appends to the same three
     * lists.
     */
    private final MergeAndUpdateCategoryResult<MyCate> result = new MergeAndUpdateCategoryResult<MyCate>();
    private final List<MyCate> allMyCategories;
    private final List<SysCate> sysPushedCategories;
    private final CategoryCreator<MyCate, SysCate> creator;

    /**
     * The created objects come from the no-argument constructor of clz through reflection. Any
     * failure is rethrown as a RuntimeException.
     */
    public LinksCategoryPushStrategy(List<MyCate> allMyCategories, List<SysCate> sysPushedCategories, Class<MyCate> clz) {
        this.allMyCategories = allMyCategories;
        this.sysPushedCategories = sysPushedCategories;
        this.creator = this.getDefaultCreator(clz);
    }

    public LinksCategoryPushStrategy(List<MyCate> allMyCategories, List<SysCate> sysPushedCategories, CategoryCreator<MyCate, SysCate> creator) {
        this.allMyCategories = allMyCategories;
        this.sysPushedCategories = sysPushedCategories;
        this.creator = creator;
    }

    private CategoryCreator<MyCate, SysCate> getDefaultCreator(final Class<MyCate> clazz) {
        return new CategoryCreator<MyCate, SysCate>() {
            @Override
            public MyCate create(SysCate category) {
                try {
                    return clazz.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public MergeAndUpdateCategoryResult<MyCate> getResult() {
        return result;
    }

    /**
     * Returns this so a caller can chain getResult, as the tab service does.
     */
    public LinksCategoryPushStrategy<MyCate, SysCate> mergeCategories() {
        doMerge();
        return this;
    }

    private MyCate newMyCate(SysCate sys) {
        return creator.create(sys);
    }

    /**
     * Filtering runs first so that addNewPushed sees the kept references in mergedResult and does
     * not create a second copy for an already referenced system category.
     */
    private void doMerge() {
        filterMyDefinitions();
        addNewPushed();
        sort(result.mergedResult);
    }

    /**
     * 过滤自定义部分
     */
    private void filterMyDefinitions() {
        for (MyCate myNav : allMyCategories) {
            if (!myNav.isRefSys()) {
                result.mergedResult.add(myNav);
            } else {
                SysCate sysNav = findSysFormListById(sysPushedCategories, myNav.getFdSysCategoryId());
                if (sysNav != null) {
                    // Links the kept entry to the current pushed object.
                    myNav.setSysNavCategory(sysNav);
                    result.mergedResult.add(myNav);
                } else {
                    // The referenced system category is not pushed any more, so this entry is left
                    // out of mergedResult.
                    result.deleteResult.add(myNav);
                }
            }
        }
    }

    /**
     * 添加新设置的
     */
    private void addNewPushed() {
        for (SysCate sysNav : sysPushedCategories) {
            // Only kept entries and entries already added in this loop are checked, so a pushed
            // category referenced only by a deleted entry cannot occur: that entry would have been
            // kept.
            if (!isInMyCategories(result.mergedResult, sysNav)) {
                MyCate newMyNav = newMyCate(sysNav);
                newMyNav.setSysNavCategory(sysNav);
                result.addResult.add(newMyNav);
                result.mergedResult.add(newMyNav);
            }
        }
    }

    /**
     * Orders by status descending, then by order ascending, with a null order treated as
     * Integer.MAX_VALUE so it sorts last. Example: statuses 2 and 1 give 1 - 2 = -1, so the
     * status-2 item comes first. With equal status, orders 3 and null give 3 - MAX_VALUE, so the
     * item with order 3 comes first.
     */
    private static final Comparator<BaseNavCategory<?>> URL_COMPARATOR = new Comparator<BaseNavCategory<?>>() {
        @Override
        public int compare(BaseNavCategory<?> o1, BaseNavCategory<?> o2) {
            int status1 = o1.getFdStatus();
            int status2 = o2.getFdStatus();
            if (status1 != status2) {
                return status2 - status1;
            }
            int order1 = o1.getFdOrder() == null ? Integer.MAX_VALUE : o1.getFdOrder();
            int order2 = o2.getFdOrder() == null ? Integer.MAX_VALUE : o2.getFdOrder();
            return order1 - order2;
        }
    };

    private static <T extends BaseNavCategory<?>> void sort(List<T> list) {
        Collections.sort(list, URL_COMPARATOR);
    }

    /**
     * Linear search by fdId; returns null when nothing matches.
     */
    private static <T extends BaseNavCategory<?>> T findSysFormListById(List<T> list, String id) {
        for (T i : list) {
            if (i.getFdId().equals(id)) {
                return i;
            }
        }
        return null;
    }

    /**
     * True when any personal entry's fdSysCategoryId equals the system category's fdId.
     */
    private static <T extends RefNavCategory<?, ?>> boolean isInMyCategories(List<T> myNavs, BaseNavCategory<?> sysNav) {
        for (RefNavCategory<?, ?> mycate : myNavs) {
            if (sysNav.getFdId().equals(mycate.getFdSysCategoryId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the delete list and the add list, plus mergedResult, which has both kept and newly
     * added entries.
     */
    public static class MergeAndUpdateCategoryResult<T extends BaseNavCategory<?>> {
        public final List<T> deleteResult = new ArrayList<T>();
        public final List<T> addResult = new ArrayList<T>();
        public final List<T> mergedResult = new ArrayList<T>();

        /**
         * Returns a new collection with only the merged entries whose status is above 1;
         * mergedResult itself is not changed.
         */
        public final List<T> getInEffectResult() {
            return (List<T>) CollectionUtils.select(mergedResult, new Predicate() {
                @Override
                public boolean evaluate(Object link) {
                    if (((BaseNavCategory<?>) link).getFdStatus() > 1) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
