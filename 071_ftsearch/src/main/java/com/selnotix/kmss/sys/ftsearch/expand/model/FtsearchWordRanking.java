/*
 * Plain data holder for one hot-word ranking entry. It holds a search word, a ranking type code
 * and the entry's position count on that ranking, each set and read through paired accessors with
 * no logic between them.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 热词榜单
 */
public class FtsearchWordRanking extends BaseModel {

    private static final long serialVersionUID = -6642154773358332585L;

    /**
     * 要添加到时榜单的检索词
     */
    private String fdSearchWord;

    /**
     * 添加到时榜单类型
     */
    private int fdType;

    /**
     * 对应要榜单的榜单上的排序数量
     */
    private int fdNum;

    /**
     * Returns this model class itself rather than a separate form class.
     */
    @Override
    public Class getFormClass() {
        return FtsearchWordRanking.class;
    }

    public void setFdSearchWord(String fdSearchWord) {
        this.fdSearchWord = fdSearchWord;
    }

    public String getFdSearchWord() {
        return fdSearchWord;
    }

    public void setFdType(int fdType) {
        this.fdType = fdType;
    }

    public int getFdType() {
        return fdType;
    }

    public void setFdNum(int fdNum) {
        this.fdNum = fdNum;
    }

    public int getFdNum() {
        return fdNum;
    }
}
