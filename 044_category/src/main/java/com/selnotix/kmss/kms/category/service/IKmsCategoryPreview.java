package com.selnotix.kmss.kms.category.service;

/**
 * 实时预览
 * 
 */
public interface IKmsCategoryPreview{

}
