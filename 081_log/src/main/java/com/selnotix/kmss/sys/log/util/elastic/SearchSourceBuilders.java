/*
 * A chainable builder that collects clauses for a bool query, paging, sort order and `_source`
 * field filters, then renders an Elasticsearch search body as a JSON string in build(). Each query
 * builder renders itself through getJson, and build places those results under must, filter,
 * must_not or should. Index names gathered by setIndex are joined with commas by
 * ElasticUtil.getIndexStr. scan and scrollId are only stored and returned; build does not use
 * them. The paging setters clamp their input, so build must have both from and size set for paging
 * to work.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchSourceBuilders {

    /**
     * Each of the four clause lists stays null until its adder is first called; build emits a
     * clause only for a non-empty list.
     */
    private List<QueryBuilder> mustList;

    private List<QueryBuilder> filterList;

    private List<QueryBuilder> mustNotList;

    private List<QueryBuilder> shouldList;

    private String[] includesSource;

    private String[] excludesSource;

    /**
     * Insertion-ordered, so the sort array follows call order; sorting the same field again
     * changes its order but keeps its first position.
     */
    private LinkedHashMap<String, String> sortMap;

    /**
     * A 1-based page number, not an offset; build converts it.
     */
    private Integer from;

    /**
     * Page size, held to 1..1000 by size().
     */
    private Integer size;

    public static enum SortOrder {
        DESC {
            @Override
            public String toString() {
                return "desc";
            }
        },
        ASC {
            @Override
            public String toString() {
                return "ASC";
            }
        }
    }

    public static enum SourceType {
        INCLUDES {
            @Override
            public String toString() {
                return "includes";
            }
        },
        EXCLUDES {
            @Override
            public String toString() {
                return "excludes";
            }
        }
    }

    private Boolean scan = false;

    private String scrollId;


    /**
     * Index names added by both setIndex overloads; entries are only appended, never removed.
     */
    private List<String> index;

    /**
     * A null query is skipped but still creates the list; build's size check then keeps an empty
     * should array out of the body.
     */
    public SearchSourceBuilders should(QueryBuilder query) {
        if (shouldList == null) {
            shouldList = new ArrayList<>();
        }
        if (query != null) {
            shouldList.add(query);
        }
        return this;
    }

    public SearchSourceBuilders must(QueryBuilder query) {
        if (mustList == null) {
            mustList = new ArrayList<>();
        }
        if (query != null) {
            mustList.add(query);
        }
        return this;
    }

    public SearchSourceBuilders filter(QueryBuilder query) {
        if (filterList == null) {
            filterList = new ArrayList<>();
        }
        if (query != null) {
            filterList.add(query);
        }
        return this;
    }

    public SearchSourceBuilders mustNot(QueryBuilder query) {
        if (mustNotList == null) {
            mustNotList = new ArrayList<>();
        }
        if (query != null) {
            mustNotList.add(query);
        }
        return this;
    }

    /**
     * Unlike includesSource and excludesSource, this replaces both arrays even when given null,
     * which clears a filter set earlier.
     */
    public SearchSourceBuilders source(String[] includes, String[] excludes) {
        this.includesSource = includes;
        this.excludesSource = excludes;
        return this;
    }

    public SearchSourceBuilders includesSource(String... fiels) {
        if (fiels != null) {
            includesSource = fiels;
        }
        return this;
    }

    public SearchSourceBuilders excludesSource(String... fiels) {
        if (fiels != null) {
            excludesSource = fiels;
        }
        return this;
    }

    /**
     * Null, zero or negative input becomes page 1.
     */
    public SearchSourceBuilders from(Integer from) {
        if (from == null || from <= 0) {
            from = 1;
        }
        this.from = from;
        return this;
    }

    /**
     * Out-of-range input falls back to 10: 0 and 1001 both become 10, while 1000 is kept.
     */
    public SearchSourceBuilders size(Integer size) {
        if (size == null || size <= 0 || size > 1000) {
            size = 10;
        }
        this.size = size;
        return this;
    }

    /**
     * sort must be non-null because its toString is called here; DESC renders as "desc" and ASC as
     * "ASC".
     */
    public SearchSourceBuilders sort(String field, SortOrder sort) {
        if (sortMap == null) {
            sortMap = new LinkedHashMap<>();
        }
        sortMap.put(field, sort.toString());
        return this;
    }


    public String build() {
        JSONObject result = new JSONObject();
        // Paging is written only when from was set, and size must then be set as well, since (from
        // - 1) * size unboxes it; e.g. page 3 with size 20 gives "from":40,"size":20. Setting size
        // alone writes no paging.
        if (from != null) {
            result.put("from", (from - 1) * size);
            result.put("size", size);
        }
        //排序
        if (sortMap != null) {
            List<JSONObject> sortList = new ArrayList<>();
            Iterator<Map.Entry<String, String>> iterator = sortMap.entrySet().iterator();
            Map.Entry<String, String> ety;
            while (iterator.hasNext()) {
                ety = iterator.next();
                JSONObject json = new JSONObject();
                JSONObject order = new JSONObject();
                order.put("order", ety.getValue());
                json.put(ety.getKey(), order);
                sortList.add(json);
            }
            result.put("sort", sortList);
        }


        JSONObject source = null;
        // Excludes go in first and includes join the same object; with neither set, no `_source`
        // key is written.
        if (excludesSource != null) {
            source = new JSONObject();
            source.put(SourceType.EXCLUDES.toString(), excludesSource);
        }

        if (includesSource != null) {
            if (source == null) {
                source = new JSONObject();
            }
            source.put(SourceType.INCLUDES.toString(), includesSource);
        }

        if (source != null) {
            result.put("_source", source);
        }

        JSONObject bool = new JSONObject();
        if (mustList != null && mustList.size() > 0) {
            JSONArray mustArray = this.toJSONArray(mustList);
            if (mustArray != null) {
                bool.put("must", mustArray);
            }
        }

        if (filterList != null && filterList.size() > 0) {
            JSONArray mustArray = this.toJSONArray(filterList);
            if (mustArray != null) {
                bool.put("filter", mustArray);
            }
        }

        if (mustNotList != null && mustNotList.size() > 0) {
            JSONArray mustNotArray = this.toJSONArray(mustNotList);
            if (mustNotArray != null) {
                bool.put("must_not", mustNotArray);
            }
        }

        if (shouldList != null && shouldList.size() > 0) {
            JSONArray shouldArray = this.toJSONArray(shouldList);
            if (shouldArray != null) {
                bool.put("should", shouldArray);
            }
        }

        // With no clauses in any list, the query key is left out entirely.
        if (!bool.isEmpty()) {
            JSONObject query = new JSONObject();
            query.put("bool", bool);
            result.put("query", query);
        }

        return result.toJSONString();
    }


    /**
     * Returns the page number as stored, not the offset that build computes.
     */
    public Integer getFrom() {
        return from;
    }

    public Integer getSize() {
        return size;
    }

    /**
     * Each builder renders itself through getJson, in list order; a null list gives null.
     */
    private JSONArray toJSONArray(List<QueryBuilder> list) {
        JSONArray jsonArray = null;
        if (list != null) {
            jsonArray = new JSONArray();
            for (QueryBuilder b : list) {
                jsonArray.add(b.getJson());
            }
            return jsonArray;
        }

        return jsonArray;
    }


    /**
     * Returns the comma-joined index names, or null when none were set.
     */
    public String getIndex() {
        return ElasticUtil.getIndexStr(index);
    }

    /**
     * Appends to the names already set rather than replacing them; a null list throws from addAll.
     */
    public void setIndex(List<String> index) {
        if (this.index == null) {
            this.index = new ArrayList<>();
        }
        this.index.addAll(index);
    }
    public void setIndex(String index) {
        if (this.index == null) {
            this.index = new ArrayList<>();
        }
        this.index.add(index);
    }
    public String getScrollId() {
        return scrollId;
    }

    public void setScrollId(String scrollId) {
        this.scrollId = scrollId;
    }

    public Boolean getScan() {
        return scan;
    }

    public void setScan(Boolean scan) {
        this.scan = scan;
    }
}
