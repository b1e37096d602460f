/*
 * Wraps a paging object in a JSON object so that it can be returned as page data. The constructor
 * copies the page's position, size and navigation flags into a nested object under the key page.
 * setItemList and the setProperty methods add more keys to the same wrapper, and the JSON
 * interface methods delegate to it, so serializing a PageBean yields the wrapper's contents.
 */
package com.selnotix.kmss.kms.common.util;

import com.sunbor.web.tag.Page;

import java.io.Writer;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 分析页JSON返回数据
 *
 */
public class PageBean implements JSON {

    protected JSONObject pageWrapper;
    protected JSONArray itemList;

    public PageBean(Page page) throws Exception {
        // A null page is rejected with a plain Exception that carries no message, before any field
        // is set.
        if (page == null) {
            throw new Exception();
        }
        this.pageWrapper = new JSONObject();

        JSONObject beanObject = new JSONObject();
        // Some keys differ from the getter names: totalPage is filled from getTotal, and startRow
        // from getStart.
        beanObject.put("pageno", page.getPageno());
        beanObject.put("startPageNo", page.getStartPagingNo());
        beanObject.put("endPageNo", page.getEndPagingNo());
        beanObject.put("pagingList", page.getPagingList());
        beanObject.put("totalPage", page.getTotal());
        beanObject.put("rowsize", page.getRowsize());
        beanObject.put("totalrows", page.getTotalrows());
        beanObject.put("startRow", page.getStart());
        beanObject.put("endRow", page.getEnd());
        beanObject.put("hasNextPage", page.isHasNextPage());
        beanObject.put("hasNextPageList", page.isHasNextPagingList());
        beanObject.put("hasPrePage", page.isHasPrePage());
        beanObject.put("hasPrePageList", page.isHasPrePagingList());
        beanObject.put("hasPrePage", page.isHasPrePage());

        this.pageWrapper.put("page", beanObject);
    }

    public JSONObject getPageWrapper() {
        return pageWrapper;
    }

    public void setPageWrapper(JSONObject pageWrapper) {
        this.pageWrapper = pageWrapper;
    }

    public JSONArray getItemList() {
        return itemList;
    }

    public void setItemList(JSONArray itemList) {
        this.itemList = itemList;
        // The items are also put into the wrapper, because only the wrapper is serialized.
        this.pageWrapper.put("itemList", itemList);
    }

    @Override
    public boolean isArray() {
        return pageWrapper.isArray();
    }

    @Override
    public boolean isEmpty() {
        return pageWrapper.isEmpty();
    }

    @Override
    public int size() {
        return pageWrapper.size();
    }

    @Override
    public String toString(int indentFactor) {
        return pageWrapper.toString(indentFactor);
    }

    @Override
    public String toString(int indentFactor, int indent) {
        return pageWrapper.toString(indentFactor, indent);
    }

    @Override
    public Writer write(Writer writer) {
        return pageWrapper.write(writer);
    }

    public void setPropertyArray(String name, JSONArray value) {
        // Any name may be used, including page or itemList, and putting a value replaces the
        // earlier value under that key.
        pageWrapper.put(name, value);
    }

    public void setPropertyObject(String name, JSONObject value) {
        pageWrapper.put(name, value);
    }

    public void getPropertyArray(String name) {
        pageWrapper.get(name);
    }
}
