package com.selnotix.kmss.sys.news.interfaces;

public interface ISysNewsPublishCategoryForm {

}
