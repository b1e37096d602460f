/*
 * Adds an authPermissions field to a Lucene document, naming who may read the given model.
 * fieldSet reads readers through BaseAuthModel when the model implements it, and otherwise through
 * reflective authAllReaders and authReaderFlag properties. The value is space-separated reader ids
 * followed by the module's role names, or the token all when everyone may read.
 */
package com.selnotix.kmss.sys.ftsearch.db.service.spring;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;

public class FieldPermission {
	private static final Log logger = LogFactory
			.getLog(FieldPermission.class);

	/**
	 * Both are set once by the constructor and used by fieldSet.
	 */
	private BaseModel model = null;
	private Document doc = null;

	public FieldPermission(BaseModel model, Document doc) {
		this.model = model;
		this.doc = doc;
	}

	// 为文档加入权限字段
	public void fieldSet() {
		// 读者ID.ID 例如：accbbf2d-f2a8-46af-a52e-b40310042c8a
		String authPermissions = "all"; // 索引默认前缀

		if (model instanceof BaseAuthModel) { // 是否实现了权限接口
			BaseAuthModel authModel = (BaseAuthModel) model;
			if (!authModel.getAuthReaderFlag()) { // 不是所有人可阅读
				// Readers u1 and u2 with role r1 give u1 u2 r1; with no readers, only the roles
				// remain.
				authPermissions = allReaders2Ids(authModel.getAuthAllReaders()); // 读者ID
				if (authPermissions.length() > 0)
					authPermissions += " ";
				// If the role lookup fails, the reader ids stay, together with the space already
				// added.
				try {
					authPermissions += getModelRoles(); // 文档模块
				} catch (Exception ex) {
					ex.printStackTrace();
					logger.error(ex.getMessage());
				}
			}
		} else {
			try {
				// A model lacking an authAllReaders property keeps the value all.
				if (PropertyUtils.getPropertyDescriptor(model,
						"authAllReaders") != null) {
					List authAllReaders = new ArrayList();
					Boolean authReaderFlag = false;
					Object obj = PropertyUtils.getProperty(model,
							"authAllReaders");
					authAllReaders = (List) obj;

					if (PropertyUtils.getPropertyDescriptor(model,
							"authReaderFlag") != null) {
						authReaderFlag = new Boolean(BeanUtils.getProperty(
								model, "authReaderFlag"));
						if (!authReaderFlag) { // 不是所有人可阅读
							authPermissions = allReaders2Ids(authAllReaders); // 读者ID
							// 例如：accbbf2d-f2a8-46af-a52e-b40310042c8a
							if (authPermissions.length() > 0)
								authPermissions += " ";
							authPermissions += getModelRoles(); // 文档模块
							// 例如：sys-doc,

						}
					} else {
						// Readers without an authReaderFlag property are treated as restricted,
						// never as open to all.
						authPermissions = allReaders2Ids(authAllReaders); // 读者ID
						// 例如：accbbf2d-f2a8-46af-a52e-b40310042c8a
						if (authPermissions.length() > 0)
							authPermissions += " ";
						authPermissions += getModelRoles(); // 文档模块
						// 例如：sys-doc,
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e.getMessage());
				// A failure before any reader value was set turns all into an empty value, so an
				// error does not leave the document readable by everyone.
				if ("all".equals(authPermissions))
					authPermissions = "";
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("model::" + model.getClass().getName()
					+ "::"+model.getFdId());
			logger.debug("authPermissions::" + authPermissions);
		}
		// Not stored but analyzed: the space-separated ids become searchable tokens but are not
		// returned with hits.
		Fieldable field = new Field("authPermissions", authPermissions,
				Field.Store.NO, Field.Index.ANALYZED);
		// A zero boost keeps matches on permissions from adding to relevance.
		field.setBoost(0.0f); // 设置权重
		doc.add(field);
	}

	/**
	 * 获取读者信息
	 * 
	 * @param authAllReaders
	 * @return
	 */
	private String allReaders2Ids(List authAllReaders) {
		StringBuffer sb = new StringBuffer();
		// Ids are joined by single spaces, with none at either end.
		for (int i = 0; i < authAllReaders.size(); i++) {
			if (i > 0)
				sb.append(' ');
			BaseModel m = (BaseModel) authAllReaders.get(i);
			sb.append(m.getFdId());
		}
		return sb.toString();
	}

	private String getModelRoles() throws Exception {
		StringBuffer sb = new StringBuffer();
		// The module's role names, joined by spaces like the reader ids.
		List roles = ModelUtil.getModelRolesInMap(model);
		for (int i = 0; i < roles.size(); i++) {
			if (i > 0){
				sb.append(' ');
			}
			sb.append((String) roles.get(i));
		}
		if (logger.isDebugEnabled()) {
			logger.debug(model.getClass().getName() + " ROLES ::"
					+ sb.toString());
		}
		return sb.toString();
	}

}
