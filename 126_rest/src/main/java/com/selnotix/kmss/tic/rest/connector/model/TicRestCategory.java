package com.selnotix.kmss.tic.rest.connector.model;

import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;

/**
 * 数据接入分类
 */
public class TicRestCategory extends TicCoreBusiCate {

}
