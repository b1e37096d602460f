/*
 * Prepares modeling space records for import. findByAppId loads the spaces of one application
 * through an HQL query and returns an empty list if the query fails. afterJSONToForm passes the
 * form's search-reader ids through DatainitRelationUtil.filterNotExistOrg before the base step
 * runs. When the import replaces ids, beforeFormToModel parses the fdConfig JSON, rewrites the
 * id-bearing fields it knows through the runtime id-replace map, writes the JSON back into the
 * form, and then calls the base step. Each local change happens before the super call, so the base
 * logic sees the adjusted form.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.modeling.base.space.forms.ModelingAppSpaceForm;
import com.selnotix.kmss.sys.modeling.base.space.service.IModelingAppSpaceService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 建模 空间 Convertor
 */
public class ModelingAppSpaceConvertor extends ModelingBaseConvertor {
	/**
	 * One logger is shared by all instances; only findByAppId writes to it, when its query throws.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(ModelingAppListviewConvertor.class);

	/**
	 * Injected through the setter and returned by getService, so it must be set before any lookup
	 * or import step runs.
	 */
	private IModelingAppSpaceService modelingAppSpaceService;

	public void setModelingAppSpaceService(
			IModelingAppSpaceService modelingAppSpaceService) {
		this.modelingAppSpaceService = modelingAppSpaceService;
	}

	@Override
	public IModelingAppSpaceService getService() {
		return modelingAppSpaceService;
	}

	/**
	 * Any query failure is logged and turned into an empty list, so callers see "no spaces"
	 * instead of an exception.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// The alias modelingAppSpace is the query's entity alias, and the application id is
			// bound as a named parameter rather than joined into the text.
			hqlInfo.setWhereBlock("modelingAppSpace.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Filtering happens before the super call, so the base import step and anything after it work
	 * with the reduced reader list.
	 */
	@Override
	public void afterJSONToForm(ImportContext importContext, String oldFdId)
	        throws Exception {
		ModelingAppSpaceForm form = (ModelingAppSpaceForm) importContext
				.getForm();
		// The org ids are checked through the space service's base DAO, and the form keeps the
		// string returned by filterNotExistOrg.
		String authSearchReaderIds = DatainitRelationUtil.filterNotExistOrg(
				form.getAuthSearchReaderIds(), getService().getBaseDao());
		form.setAuthSearchReaderIds(authSearchReaderIds);
		super.afterJSONToForm(importContext, oldFdId);
	}

	/**
	 * fdConfig is rewritten only when the import asks for id replacement; otherwise the stored
	 * JSON passes through unchanged.
	 */
	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		if (importContext.isReplaceId()) {
			ModelingAppSpaceForm form = (ModelingAppSpaceForm) importContext
					.getForm();
			String fdConfig = form.getFdConfig();
			// A null or empty config is skipped, so parseObject is never called on it.
			if (StringUtil.isNotNull(fdConfig)) {
				JSONObject jsonObject = JSONObject.parseObject(fdConfig);
				// replaceId edits jsonObject in place, and the re-serialized string replaces the
				// form's config.
				replaceId(importContext, jsonObject);
				form.setFdConfig(jsonObject.toString());
			}
		}
		super.beforeFormToModel(importContext);
	}

	/**
	 * Walks fixed paths in the config and swaps each id found there for its mapped new id. An id
	 * with no entry in the map is left as it is. For example, with the map holding "a" to "b", a
	 * fdUrlId of "a" becomes "b", while a fdUrlId of "c" stays "c". Keys that are absent are
	 * skipped at every level, so a partial config is allowed.
	 */
	private void replaceId(ImportContext importContext, JSONObject jsonObject) {
		// fdStyle
		if(jsonObject.containsKey("fdStyle")) {
			// parseObject builds nested JSONObjects, so getJSONObject returns the same nested
			// instance, and put on it changes the tree that the caller serializes.
			JSONObject fdStyleObject = jsonObject.getJSONObject("fdStyle");
			if(fdStyleObject.containsKey("fdImage")) {
				JSONObject fdImageObject = fdStyleObject.getJSONObject("fdImage");
				if(fdImageObject.containsKey("fdUrlId")) {
					String fdUrlId = fdImageObject.getString("fdUrlId");
					// The map comes from the import's process runtime and is shared by the whole
					// import run. It is read again before each field, which always gives the same
					// map.
					ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
							.getIdReplace();
					// The membership check guards the replacement, so an unmapped id is never
					// overwritten with whatever get returns for a missing key.
					if (idReplaceMap.containsKey(fdUrlId)) {
						String newFdUrlId = idReplaceMap.get(fdUrlId);
						fdImageObject.put("fdUrlId", newFdUrlId);
					}
				}
			}
		}
		// fdRows -> fdContainers - > fdParts
		if(jsonObject.containsKey("fdRows")) {
			// The layout nests three levels deep: fdRows holds rows, each row may hold
			// fdContainers, and each container may hold fdParts. Each part is then checked for
			// several portlet types on their own, so one part can carry more than one.
			JSONArray row = jsonObject.getJSONArray("fdRows");
			if(row.size() > 0) {
				for(int i = 0; i < row.size(); i++) {
					// container
					JSONObject fdContainersJson = (JSONObject) row.get(i);
					if(fdContainersJson.containsKey("fdContainers")) {
						JSONArray fdContainers = fdContainersJson.getJSONArray("fdContainers"); // 组件的父容器
						if(fdContainers.size() > 0) {
							for(int k = 0; k < fdContainers.size(); k++) {
								// parts
								JSONObject fdPartsJson = (JSONObject) fdContainers.get(k); // container 列表
								if(fdPartsJson.containsKey("fdParts")) {
									JSONArray fdParts = fdPartsJson.getJSONArray("fdParts"); // 组件列表
									if(fdParts.size() > 0) {
										for(int j = 0; j < fdParts.size(); j++) {
											JSONObject porlet = (JSONObject) fdParts.get(j);// 组件列表中的组件
											// A text portlet keeps its background image id under
											// fdImgBackground.fdUrlId.
											if(porlet.containsKey("textPortlet")) {
												JSONObject textPortletObject = porlet.getJSONObject("textPortlet");
												if(textPortletObject.containsKey("fdImgBackground")) {
													JSONObject fdImgBackgroundObject = textPortletObject.getJSONObject("fdImgBackground");
													if(fdImgBackgroundObject.containsKey("fdUrlId")) {
                                                        String fdUrlId = fdImgBackgroundObject.getString("fdUrlId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdUrlId)) {
                                                            String newFdUrlId = idReplaceMap.get(fdUrlId);
                                                            fdImgBackgroundObject.put("fdUrlId", newFdUrlId);
                                                        }
                                                    }
												}
											}
											
											// A picture portlet keeps its displayed image id under
											// fdImgContent.fdUrlId.
											if(porlet.containsKey("picturePortlet")) {
												JSONObject picturePortletObject = porlet.getJSONObject("picturePortlet");
												if(picturePortletObject.containsKey("fdImgContent")) {
													JSONObject fdImgContentObject = picturePortletObject.getJSONObject("fdImgContent");
													if(fdImgContentObject.containsKey("fdUrlId")) {
                                                        String fdUrlId = fdImgContentObject.getString("fdUrlId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdUrlId)) {
                                                            String newFdUrlId = idReplaceMap.get(fdUrlId);
                                                            fdImgContentObject.put("fdUrlId", newFdUrlId);
                                                        }
                                                    }
												}
											}
											
											// A data portlet can hold up to four id-bearing
											// sub-configs: a background image, a number config, a
											// chart config and a view config. Each one is handled
											// on its own.
											if(porlet.containsKey("dataPortlet")) {
												JSONObject dataPortletObject = porlet.getJSONObject("dataPortlet");
												if(dataPortletObject.containsKey("fdImgBackground")) {
													JSONObject fdImgBackgroundObject = dataPortletObject.getJSONObject("fdImgBackground");
													if(fdImgBackgroundObject.containsKey("fdUrlId")) {
                                                        String fdUrlId = fdImgBackgroundObject.getString("fdUrlId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdUrlId)) {
                                                            String newFdUrlId = idReplaceMap.get(fdUrlId);
                                                            fdImgBackgroundObject.put("fdUrlId", newFdUrlId);
                                                        }
                                                    }
												}
										
												// The number config's application id and model id
												// are looked up separately, so one may be remapped
												// while the other is kept.
												if(dataPortletObject.containsKey("fdNumberConfig")) {
													JSONObject fdNumberConfigObject = dataPortletObject.getJSONObject("fdNumberConfig");
													if (fdNumberConfigObject.containsKey("fdApplicationId")) {
                                                        String fdApplicationId = fdNumberConfigObject.getString("fdApplicationId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdApplicationId)) {
                                                            String newFdApplicationId = idReplaceMap.get(fdApplicationId);
                                                            fdNumberConfigObject.put("fdApplicationId",
                                                                    newFdApplicationId);
                                                        }
                                                    }
													if (fdNumberConfigObject.containsKey("fdModelId")) {
                                                        String fdModelId = fdNumberConfigObject.getString("fdModelId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdModelId)) {
                                                            String newFdModelId = idReplaceMap.get(fdModelId);
                                                            fdNumberConfigObject.put("fdModelId",
                                                                    newFdModelId);
                                                        }
                                                    }
												}
												
												// The chart config holds its referenced id under the
												// generic key "value" rather than an fd-named key.
												if(dataPortletObject.containsKey("fdChartConfig")) {
													JSONObject fdChartConfigObject = dataPortletObject.getJSONObject("fdChartConfig");
													if(fdChartConfigObject.containsKey("value")) {
                                                        String fdId = fdChartConfigObject.getString("value");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdId)) {
                                                            String newFdId = idReplaceMap.get(fdId);
                                                            fdChartConfigObject.put("value",
                                                                    newFdId);
                                                        }
                                                    }
												}
												
												// The view config can reference an application, a
												// model and a further id under "value". All three
												// are remapped independently through the same map.
												if(dataPortletObject.containsKey("fdViewConfig")) {
													JSONObject fdViewConfigObject = dataPortletObject.getJSONObject("fdViewConfig");
													if (fdViewConfigObject.containsKey("fdApplicationId")) {
                                                        String fdApplicationId = fdViewConfigObject.getString("fdApplicationId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdApplicationId)) {
                                                            String newFdApplicationId = idReplaceMap.get(fdApplicationId);
                                                            fdViewConfigObject.put("fdApplicationId",
                                                            		newFdApplicationId);
                                                        }
                                                    }
													if (fdViewConfigObject.containsKey("fdModelId")) {
                                                        String fdModelId = fdViewConfigObject.getString("fdModelId");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdModelId)) {
                                                            String newFdModelId = idReplaceMap.get(fdModelId);
                                                            fdViewConfigObject.put("fdModelId",
                                                            		newFdModelId);
                                                        }
                                                    }
													if (fdViewConfigObject.containsKey("value")) {
                                                        String fdId = fdViewConfigObject.getString("value");
                                                        ValueSetMap<String, String> idReplaceMap = importContext.getProcessRuntime()
                                                                .getIdReplace();
                                                        if (idReplaceMap.containsKey(fdId)) {
                                                            String newFdId = idReplaceMap.get(fdId);
                                                            fdViewConfigObject.put("value",
                                                            		newFdId);
                                                        }
                                                    }
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return;
	}
	
}
