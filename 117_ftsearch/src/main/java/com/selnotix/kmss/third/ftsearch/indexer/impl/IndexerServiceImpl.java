/*
 * Builds full-text index documents from data models and sends them to the _is index service, along
 * with schema changes, single-field updates and deletes. dataDictIndex builds an IndexResBean
 * whose schema merges a cached or stored schema with data-dictionary fields and the configured
 * search fields. addDocument then reads each schema field's value from the model through a getter
 * bean looked up by name in the Spring context, fills a metadata map and passes it on.
 * getIndexSchema merges the local DAO schema with the remote one, applies field boosts and caches
 * a clone under "index:type". Each schema-changing method clears that whole cache first.
 */
package com.selnotix.kmss.third.ftsearch.indexer.impl;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearchField;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.config.IFullTextPropertyGetter;
import com.selnotix.kmss.sys.ftsearch.exception.IndexModelException;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.javaobject.BeanIndexer;
import com.selnotix.kmss.sys.ftsearch.util.FieldBoostingUtil;
import com.selnotix.kmss.sys.ftsearch.util.SysFtsearchUtil;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.third.ftsearch.OneSearchException;
import com.selnotix.kmss.third.ftsearch.bean.IndexBean;
import com.selnotix.kmss.third.ftsearch.bean.IndexResBean;
import com.selnotix.kmss.third.ftsearch.cache.Cache;
import com.selnotix.kmss.third.ftsearch.cache.CacheException;
import com.selnotix.kmss.third.ftsearch.engine._IndexService;
import com.selnotix.kmss.third.ftsearch.extract.core.Tika;
import com.selnotix.kmss.third.ftsearch.indexer.IndexerService;
import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;
import com.selnotix.kmss.third.ftsearch.schema.IndexField;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;
import com.selnotix.kmss.third.ftsearch.schema.dao.IndexSchemaDao;
import com.selnotix.kmss.third.ftsearch.utils.ByteAndStreamUtils;
import com.selnotix.kmss.third.ftsearch.utils.DTOUtils;
import com.selnotix.kmss.third.ftsearch.utils.StringUtils;
import com.selnotix.kmss.third.ftsearch.utils.SysConfigUtils;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implements ApplicationContextAware so that Spring hands in the context. Getter beans are
 * resolved from it by the names stored on schema fields.
 */
public class IndexerServiceImpl implements IndexerService, ApplicationContextAware {
    private static Log log = LogFactory.getLog(IndexerServiceImpl.class);

    private _IndexService _is;

    /**
     * One parser instance is shared by every call. It extracts text from content streams that are
     * not marked as already parsed.
     */
    private Tika tika = new Tika();

    /**
     * Source of the locally stored schemas, read by getIndexSchema, updateDocumentField and
     * replaceDocument.
     */
    private IndexSchemaDao isDao;

    /**
     * Holds schema clones keyed by "index:type". It may be null, and every use checks for that
     * first.
     */
    private Cache cache;

    private ApplicationContext appCtx;

    /**
     * Public and static, so it affects all instances. When true, getIndexSchema reads the DAO and
     * remote schema under "ekp"/"doc", whatever index and type were requested.
     */
    public static boolean singleType = true;

	/**
	 * Resolves the search configuration only from the model's own class, because no fallback model
	 * name is given.
	 */
	public IndexResBean dataDictIndex(IBaseModel model) throws Exception {
        return dataDictIndex(null, model);
    }

    /**
     * The model's class name is tried in the data dictionary first. The given modelName is
     * consulted only when that lookup yields no full-text search configuration. The result carries
     * the model as target plus a schema combining stored, dictionary and configured fields.
     */
    private IndexResBean dataDictIndex(String modelName, IBaseModel model)
            throws Exception {
        // #1 创建索引数据包结构体
        IndexResBean irb = new IndexResBean(model);
        // The index is fixed before the schema lookup, so the lookup key is "ekp" plus whatever
        // type the IndexResBean constructor derived.
        irb.setIndex("ekp");
        // #2 获取索引模式
        IndexSchema indexSchemaKey = new IndexSchema();
        indexSchemaKey.setIndex(irb.getIndex());
        indexSchemaKey.setType(irb.getType());
        // Returns either a clone taken from the cache or a freshly merged schema, or null when
        // neither the local nor the remote store has one.
        IndexSchema schema = getIndexSchema(indexSchemaKey);
        // The exception is raised only when there is no looked-up schema and the bean carries none
        // of its own either.
        if (schema == null && irb.getSchema() == null) {
            throw new IndexModelException("索引模式异常，没有索引字段：[index, type]: " + irb.getIndex()
                    + "," + irb.getType());
        } else {
            try {
                // The looked-up schema is deep-cloned so that the field additions below do not
                // change the stored or cached instance. A schema carried by the bean is used as it
                // is.
                if (schema != null)
                    schema = (IndexSchema) schema.deepClone();
                else
                    schema = irb.getSchema();
            } catch (Exception e1) {
                throw new IndexModelException("深克隆模式实例异常：" + e1.getMessage());
            }
        }
        // The type is set further down, once the dictionary model name is known.
        schema.setIndex("ekp");
        List<IndexField> fieldList = new ArrayList<>();
        SysConfigs sysCfg = SysConfigs.getInstance();
        Map ftSearchs = sysCfg.getFtSearchs();
        SysCfgFtSearch ftSearch = null;

        // Dictionary models are looked up by class name, while the ftSearchs map is keyed by the
        // dictionary's model name.
        SysDictModel dictModel = SysDataDict.getInstance().getModel(
                ModelUtil.getModelClassName(model));
        if (dictModel != null) {
            ftSearch = (SysCfgFtSearch) ftSearchs.get(dictModel.getModelName());
        }
        // Example: indexing through addDocument(Indexer) a model whose class has no search
        // configuration takes the configuration registered under the indexer's model name instead.
        // When that name is missing from the dictionary, indexing stops with an exception.
        if (ftSearch == null && modelName != null) {
            dictModel = SysDataDict.getInstance().getModel(modelName);
            if (dictModel == null) {
                throw new IndexModelException("无法找到数据字典");
            }
            ftSearch = (SysCfgFtSearch) ftSearchs.get(modelName);
        }

        // Both the bean and the schema take the dictionary model name as type, replacing the type
        // that was used for the lookup.
        irb.setType(dictModel.getModelName());
        schema.setType(dictModel.getModelName());
        // 数据字典中的配置信息构造IndexField临时列表，模式中尚未存在的字段才加入
        fieldList = SysConfigUtils.getDictConfigInfo(dictModel.getModelName());
        for (Iterator<IndexField> it = fieldList.iterator(); it.hasNext();) {
            IndexField field = it.next();
            if (schema.getIndexFieldByName(field.getName()) == null) {
                schema.getFields().add(field);
            }
        }
        /**
         * 如果存在自己配置的搜索字段信息，根据规则加入
         */
        if (ftSearch != null) {
            List fields = ftSearch.getLuceneFields();
            SysCfgFtSearchField field = null;
            for (int i = 0; i < fields.size(); i++) {
                field = (SysCfgFtSearchField) fields.get(i);
                // A configured field that already exists in the schema is changed in place. A new
                // one is added to the schema and to fieldList.
                IndexField indexField = schema.getIndexFieldByName(field
                        .getName());
                if (indexField == null) {
                    indexField = new IndexField();
                    schema.getFields().add(indexField);
                }
                indexField.setName(field.getName());
                indexField.setAlias(field.getProperty());
                // Every configured field is stored. Fields of type "keyword" (compared
                // case-insensitively) get indexed code 2, all others 1.
                indexField.setStored((short) 1);
                if ("keyword".equalsIgnoreCase(field.getType())) {
                    indexField.setIndexed((short) 2);
                } else {
                    indexField.setIndexed((short) 1);
                }
                indexField.setType("string");//ELS均用字符串处理，不区分类型
                // The default getter name stays unless a custom getter class is configured. Both
                // listed getter class names map to the bean "tagFullTextPropertyGetter". Any other
                // value is kept verbatim and later resolved as a bean name, optionally followed by
                // "(param)".
                indexField.setGetter("defaultPropertyGetter");
                if (field.getPropertyValueGetter() != null) {// 是否定制getter
                    if (field
                            .getPropertyValueGetter()
                            .equals(
                                    "com.selnotix.kmss.sys.ftsearch.util.TagFullTextPropertyGetter")) {
                        indexField.setGetter("tagFullTextPropertyGetter");
                    } else if (field
                            .getPropertyValueGetter()
                            .equals(
                                    "com.selnotix.kmss.sys.ftsearch.util.KnowledgeFulTextPropertyGetter")) {
                        indexField.setGetter("tagFullTextPropertyGetter");
                    } else {
                        indexField
                                .setGetter(field.getPropertyValueGetter());
                    }
                }

                // The contains check relies on IndexField equality, so a field that is already
                // listed is not added twice.
                if (!fieldList.contains(indexField)) {
                    fieldList.add(indexField);
                }

            }
        }
        // The id field name is what updateDocumentField and replaceDocument use, as an alias, to
        // read the document id from the bean.
        schema.setId("fdId");
        irb.setSchema(schema);
        irb.addPropertyFields();
        return irb;
    }

    @Override
    public void addIndexSchema(IndexSchema indSch) throws OneSearchException {
        // Clears the entire cache, not only this index and type, so every later getIndexSchema
        // call goes back to the DAO and the remote server.
        clearCache();
        // 建立索引
        _is.addIndexSchema(indSch);

    }

    /**
     * On a cache miss the local and remote schemas are both fetched. The local one is preferred
     * and completed with remote-only fields, boosts are applied, and a clone is cached.
     */
    @Override
    public IndexSchema getIndexSchema(IndexSchema indSch)
            throws OneSearchException {

        String index = indSch.getIndex();
        String type = indSch.getType();

        // The cache read below and the debug lines still use the requested index and type. The
        // cache write at the end uses the returned schema's own index and type.
        if (singleType) {
            index = "ekp";
            type = "doc";
        }

        try {
            log.debug("Get Index Schema :index:" + indSch.getIndex()
                            + " type:" + indSch.getType());
            // A hit returns a clone so that callers can add fields without touching the cached
            // copy. A CacheException is ignored and the method falls through to a fresh lookup.
            if (cache != null
                    && cache.get(indSch.getIndex() + ":" + indSch.getType()) != null) {
                log.debug("Get Index Schema from cache. "
                        + indSch.getIndex() + " type:" + indSch.getType());
                return (IndexSchema) ((IndexSchema) cache.get(indSch.getIndex() + ":"
                        + indSch.getType())).clone();
            }
        } catch (CacheException e) {

        }

        // Both sources are queried on every miss. The remote schema is used as the base only when
        // no local one exists. When both are missing, null is returned and nothing is cached.
        IndexSchema sch = isDao.getIndexSchema(index, type);
        IndexSchema esSch = _is.getIndexSchema(index, type);
        if (sch == null) {
            if (esSch == null) {
                return null;
            }
            sch = esSch;
        }
        // 补充远程服务器上存在而本地模式中缺少的字段
        if (esSch != null) {
            // Remote fields that are absent locally, matched by name, are appended, and local
            // definitions are never overwritten. When sch is esSch itself, every name is found and
            // nothing is added.
            for (IndexField f : esSch.getFields()) {
                IndexField fx = sch.getIndexFieldByName(f.getName());
                log.debug("Get Index Schema from remote server. "
                                + indSch.getIndex() + " type:"
                                + indSch.getType() + " field name:"
                                + f.getName());
                if (fx == null) {
					sch.getFields().add(f);
				}
            }
        }
        // 确定搜索权重
        List<IndexField> listField = sch.getFields();
        if (listField != null) {
			List<IndexField> targetField = new ArrayList<>();
			// Each boost is recomputed from the field name and its current boost. The list is
			// rebuilt into a new ArrayList holding the same field objects.
			for (IndexField indexField : listField) {
				indexField.setBoost(FieldBoostingUtil.setFieldBoosting(indexField.getName(), indexField.getBoost()));
				targetField.add(indexField);
			}
			sch.setFields(targetField);
        }
        try {
            // A clone is stored so that later edits to the returned schema do not leak into the
            // cache. Any failure here is only logged at debug level, and the schema is still
            // returned.
            if (cache != null) {
				cache.put(sch.getIndex() + ":" + sch.getType(),
						sch.clone());
			}
        } catch (Exception e) {
            log.debug(e);
        }

        return sch;
    }

    @Override
    public void addIndexSchemaField(IndexSchema indSch)
            throws OneSearchException {
        // Behaves exactly like addIndexSchema: the cache is cleared and the schema is sent to the
        // same _is call.
        clearCache();
        // 建立索引
        _is.addIndexSchema(indSch);
    }

    @Override
    public void deleteIndexSchema(IndexSchema indSch) throws OneSearchException {
        // The cache is cleared before the delete, so a stale schema cannot be served even if the
        // delete throws.
        clearCache();
        _is.deleteIndexSchema(indSch);
    }

    @Override
    public void addDocument(IBaseModel model) throws Exception {
        // The document then goes through addDocument(IndexResBean), which passes a new
        // BeanIndexer.
        IndexResBean irb = dataDictIndex(model);
        addDocument(irb);
    }

    @SuppressWarnings("unused")
    @Override
    public void addDocument(Indexer indexer) throws Exception {

        // This method has two paths. For a non-BeanIndexer, metadata comes from the indexer's own
        // field values plus special authPermissions and category handling, and is sent straight to
        // _is. For a BeanIndexer, office and answer text is merged into the schema's "content"
        // field and addDocument(irb, indexer) builds the metadata.
        IndexResBean irb = dataDictIndex(indexer.getModelName(),
                indexer.getBaseModel());
        if (!(indexer instanceof BeanIndexer)) {
            // Collects the indexer's field values keyed by field name. A later field with the same
            // name replaces an earlier one in the map.
            List<IndexField> fields = DTOUtils.getIndexField(indexer);
            Map<String, Object> m = new HashMap<>();
            IndexBean ib = new IndexBean();
            for (Iterator<IndexField> it = fields.iterator(); it.hasNext();) {
                IndexField field = it.next();
                m.put(field.getName(), field.getValue());
            }
            if (StringUtil.isNotNull(indexer.getGroupAuthority())) {
                m.put("groupAuthority", indexer.getGroupAuthority());
            }
            // The authPermissions value is read through that field's getter bean
            // ("defaultPropertyGetter" when none is set), using the alias or, failing that, the
            // name.
            IndexField auth = irb.getSchema().getIndexFieldByName(
                    "authPermissions");
            if (auth != null) {
                String cn = auth.getGetter();
                if (cn == null) {
					cn = "defaultPropertyGetter";
				}
				Object getter = appCtx.getBean(cn);
                Object value = ((PropertyGetterStrategy) getter).getter(
                        irb.getTarget(), auth.getAlias() == null ? auth
                                .getName() : auth.getAlias());
                // A set reader flag forces "all". It is read through BaseAuthModel or, for other
                // models, reflectively from an "authReaderFlag" bean property. Reflection errors
                // are swallowed, leaving the getter's value.
                if (irb.getTarget() instanceof BaseAuthModel) {
                    BaseAuthModel authModel = (BaseAuthModel) irb.getTarget();
                    if (authModel.getAuthReaderFlag()) {
						value = "all";
					}
                }else{ 
                	try {
                		if(PropertyUtils.getPropertyDescriptor(irb.getTarget(), "authReaderFlag") != null){
                        	// BeanUtils returns the property as a string, and new Boolean(String)
                        	// is true only for "true" in any letter case.
                        	boolean authReaderFlag = new Boolean(BeanUtils.getProperty(irb.getTarget(), "authReaderFlag"));
                        	if(authReaderFlag){
                        		value = "all";
                        	}
                        }
                	}catch (Exception e) {	}
                }
                // With no permission value, the model's roles are joined by spaces. An empty
                // result becomes "all".
                if (value == null) {
                    value = getModelRoles((IBaseModel) irb.getTarget());
                    if (StringUtil.isNull(value.toString())) {
						value = "all";
					}
                    m.put(auth.getName(), value);
                } else {
                    // 集合权限
                    if (Collection.class.isAssignableFrom(value.getClass())) {
                        String[] values = StringUtils.joinProperty(
                                (Collection<?>) value, "fdId", " ");
                        String valuestr = org.springframework.util.StringUtils.arrayToDelimitedString(
                                values, " ");

                        if (!"all".equals(valuestr)) {
                            String roles = getModelRoles((IBaseModel) irb
                                    .getTarget());
                            if (roles != null) {
                                valuestr += " " + roles;
                            }
                        }

                        m.put(auth.getName(), valuestr);
                    } else {
                        // A non-collection value is stored as it is, with no roles appended.
                        m.put(auth.getName(), value);
                    }
                }
            }
            // The default getter is set on the schema field itself, so later uses of this schema
            // see it. The value gets the indexer's model name and "_" as prefix. Example: model
            // "M" with path "x/y" gives "M_x/y".
            IndexField field = irb.getSchema().getIndexFieldByName("category");
            if (field != null) {
                if (field.getGetter() == null) {
                    // 设置一个默认的分类信息获取实现类
                    field.setGetter("categoryPathPropertyGetter");
                }
                try {
                    Object getter = appCtx.getBean(field.getGetter());
                    if (getter != null) {
                        Object value = null;
                        if (getter != null
                                && PropertyGetterStrategy.class
                                        .isAssignableFrom(getter.getClass())) {
                            value = ((PropertyGetterStrategy) getter).getter(
                                    irb.getTarget(), field.getAlias());
                            if (value != null) {
                                m.put("category", indexer.getModelName() + "_"
                                        + value);
                            }
                        } else {
                            // The getter bean is not a PropertyGetterStrategy, so the getter
                            // string is parsed. Example: "myGetter(abc)" captures "abc" as param
                            // and looks up the bean "myGetter".
                            String beanName = field.getGetter();
                            String param = null;
                            Pattern pattern = Pattern
                                    .compile("(?<=\\()(.+?)(?=\\))");
                            Matcher matcher = pattern.matcher(beanName);
                            if (matcher.find()) {
                                param = matcher.group();
                            }
                            if (beanName.indexOf("(") > 0) {
                                beanName = beanName.substring(0,
                                        beanName.indexOf("(")).trim();
                            }
                            getter = appCtx.getBean(beanName);
                            if(getter == null){
                            	getter = Class.forName(beanName);
                            	if (IFullTextPropertyGetter.class
	                                    .isAssignableFrom(getter.getClass())) {
	                            	value = ((IFullTextPropertyGetter) getter)
	                                        .getPropertyToString(field.getAlias(),
	                                                irb.getTarget());
	                            	if (value != null) {
	                                    m.put("category", indexer.getModelName()
	                                            + "_" + value);
	                            	}
                            	}
                            }else{
                            	value = ((PropertyGetterStrategy) getter).getter(
                                        irb.getTarget(), field.getAlias());
                            	if (value != null) {
                                    m.put("category", indexer.getModelName()
                                            + "_" + value);
                            	}
                            }
                            
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The metadata goes to _is with the bean's index, type and schema. The schema's own
            // field values are not read on this path.
            ib.setMeta(m);
            _is.addDocument(irb.getIndex(), irb.getType(), ib, irb.getSchema());
        } else { // 附件和回复
            // 增加office附件正文
            if (StringUtil.isNotNull(indexer.getOfficeContent())) {
                IndexField field = irb.getSchema()
                        .getIndexFieldByName("content");
                if (field != null) {
                    if (field.getValue() != null) {
						field.setValue(field.getValue()
								+ indexer.getOfficeContent());
					} else {
						field.setValue(indexer.getOfficeContent());
					}
                } else {
                    IndexField contentField = new IndexField();
                    contentField.setName("content");
                    contentField.setValue(indexer.getOfficeContent());
                    irb.getSchema().getFields().add(contentField);
                }
            }
            //增加回复内容
            if(StringUtil.isNotNull(indexer.getAnswerContent())){
            	// When a content field exists, its value is replaced by office text plus answer
            	// text. Example: existing "X", office "O", answer "A" give "XO" after the office
            	// step and "OA" after this one.
            	IndexField field = irb.getSchema().getIndexFieldByName("content");
                if (field != null) {
                	if (StringUtil.isNotNull(indexer.getOfficeContent())) {
                		field.setValue(indexer.getOfficeContent()
                				+ indexer.getAnswerContent());
                	} else {
                		field.setValue(indexer.getAnswerContent());
                	}
                }else {
                    IndexField contentField = new IndexField();
                    contentField.setName("content");
                    contentField.setValue(indexer.getAnswerContent());
                    irb.getSchema().getFields().add(contentField);
                }
            }
            // Passing the indexer lets its docKey, answer text, group authority and XML properties
            // reach the metadata.
            addDocument(irb,indexer);
        }

    }

    @Override
    public void addDocument(IndexResBean irb) throws OneSearchException {
        // Passes a new BeanIndexer, whose values then decide docKey, link and group authority.
        addDocument(irb, new BeanIndexer());
    }
    /**
	 * 
	 * @param irb
	 * @param indexer 附件或文档回复 主要用于判断是否附件或者回复文档
	 * @throws OneSearchException
	 */
    public void addDocument(IndexResBean irb, Indexer indexer) throws OneSearchException {

        // Extracts content, builds the metadata map (docKey, linkStr, modelName, then one entry
        // per schema field read through its getter) and sends it with the schema, extended by any
        // map-valued fields.
        IndexBean ib = new IndexBean();
        IndexSchema sch = irb.getSchema();
        // 全文解析
        if (irb.getContent() != null) {
            try {
                if (irb.isParsedContent()) {
                    String content = new String(ByteAndStreamUtils
                            .StreamToBytes(irb.getContent()), "utf8");
                    ib.set_content(content);
                } else {
                    tika.parse(irb.getContent(), ib);
                }
            } catch (java.lang.Exception e) {
                throw new OneSearchException("提取内容异常：" + e.getMessage());
            }
        }
        // 添加元信息
        Map<String, Object> m = new HashMap<>();
        String modelName = ModelUtil.getModelClassName(irb.getTarget());
        // Without a docKey from the indexer, the key is the model class name, "_" and fdId, so the
        // target must be a BaseModel. Example: class "a.b.Doc" with id "123" gives "a.b.Doc_123".
        if (StringUtil.isNotNull(indexer.getDocKey())) {
            m.put("docKey", indexer.getDocKey());
        } else {
            m.put("docKey", modelName + "_"
                    + ((BaseModel) irb.getTarget()).getFdId());
        }
        if (StringUtil.isNotNull(indexer.getAnswerContent())) { //若为回复,设置回复指定的linkStr
        	// Reply documents must carry a docKey. The answer id is whatever follows its last
        	// underscore. Example: "x_y_99" adds "&answerId=99" to the model URL.
        	int start = indexer.getDocKey().lastIndexOf("_");
        	m.put("linkStr", ModelUtil.getModelUrl(irb.getTarget(), modelName)
        			+"&answerId="+indexer.getDocKey().substring(start+1));
        }else if("com.selnotix.kmss.sns.topic.model.SnsTopicReply".equals(irb.getTarget().getClass().getName())){
        	//话题回复
        	try {
        		// For a topic reply, the link points to the parent fdTopic's page plus the reply's
        		// fdId. Any reflection failure aborts indexing with a OneSearchException.
        		Object object = PropertyUtils.getProperty(irb.getTarget(),"fdTopic");
        		m.put("linkStr", ModelUtil.getModelUrl(object, "com.selnotix.kmss.sns.topic.model.SnsTopicMain") +"&snsTopicReplayId="+ BeanUtils.getProperty(irb.getTarget(),"fdId"));
			} catch (Exception e) {
				throw new OneSearchException("获取话题的回复的linkStr失败："
						+ e.getMessage());
			}
        }else{
        	m.put("linkStr", ModelUtil.getModelUrl(irb.getTarget(), modelName));
        }
		if (StringUtil.isNotNull(indexer.getGroupAuthority())) {
            m.put("groupAuthority", indexer.getGroupAuthority());
        }
		// The model name comes from the indexer, whereas the docKey and link above use the
		// target's class name.
		m.put("modelName", indexer.getModelName());

		if (sch.getFields() != null) {
            List<IndexField> extfs = new ArrayList<>();
            // _content is skipped because extraction above already filled it on the IndexBean.
            for (IndexField f : sch.getFields()) {
                if (f.getName().equals("_content")) {
					continue;
				}
                if (f.getName().equals("authPermissions")) {
                    log.debug("auth permission:" + f.toString());
                }
                // These XML entries can be overwritten further down whenever the field's getter
                // returns a non-null value.
                if(indexer != null) {
                	if(f.getName().equals("propertyXml")) {
                		m.put(f.getName(), indexer.getPropertyXml());
                	}
                	if(f.getName().equals("extendDataXML")) {
                		m.put(f.getName(), indexer.getExtendDataXML());
                	}
                	if(f.getName().equals("xmlcontent")) {
                		m.put(f.getName(), indexer.getExtendDataXML());
                	}
                }
                // Each field resolves its getter bean by name, with "defaultPropertyGetter" when
                // none is set. A lookup failure aborts the whole document.
                String cn = f.getGetter();
                if (cn == null) {
					cn = "defaultPropertyGetter";
				}
                Object getter;
                try {
                    getter = appCtx.getBean(cn);
                } catch (Exception e) {
                    throw new OneSearchException("实例化属性getter类型异常："
                            + e.getMessage());
                }
                Object value = null;

                if (getter != null
                        && PropertyGetterStrategy.class.isAssignableFrom(getter
                                .getClass())) {
                    value = ((PropertyGetterStrategy) getter).getter(irb
                            .getTarget(), f.getAlias() == null ? f.getName() : f.getAlias());
                    // Same permission rules as in addDocument(Indexer): a set reader flag forces
                    // "all". A null value becomes the model roles or "all" and is stored at once,
                    // skipping the type handling below.
                    if (f.getName().equals("authPermissions")) {
                        if (irb.getTarget() instanceof BaseAuthModel) {
                            BaseAuthModel authModel = (BaseAuthModel) irb
                                    .getTarget();
                            if (authModel.getAuthReaderFlag()) {
								value = "all";
							}
                        } else {
                            try {
                            	if(PropertyUtils.getPropertyDescriptor(irb.getTarget(), "authReaderFlag") != null){
                                	boolean authReaderFlag = new Boolean(BeanUtils.getProperty(irb.getTarget(), "authReaderFlag"));
                                	if(authReaderFlag){
                                		value = "all";
                                	}
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                        if (value == null) {
                            value = getModelRoles((IBaseModel) irb.getTarget());
                            if (StringUtil.isNull(value.toString())) {
								value = "all";
							}
                            m.put(f.getName(), value);
                            continue;
                        }
                    }
                } else {
                    // A getter that is not a PropertyGetterStrategy is parsed as "bean(param)".
                    // Example: "myGetter(abc)" looks up "myGetter" and captures "abc".
                    String beanName = f.getGetter();
                    String param = null;
                    Pattern pattern = Pattern.compile("(?<=\\()(.+?)(?=\\))");
                    Matcher matcher = pattern.matcher(beanName);
                    if (matcher.find()) {
                        param = matcher.group();
                    }
                    if (beanName.indexOf("(") > 0) {
                        beanName = beanName.substring(0,
                                beanName.indexOf("(")).trim();
                    }
                    getter = appCtx.getBean(beanName);
                    if (getter == null) {
                        try {
                            getter = Class.forName(beanName);
                            if (IFullTextPropertyGetter.class
                                    .isAssignableFrom(getter.getClass())) {
                                value = ((IFullTextPropertyGetter) getter)
                                        .getPropertyToString(f.getAlias(),
                                                irb.getTarget());
                                if (value != null) {
                                    m.put(f.getName(), value);
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                    } else {
                        value = ((PropertyGetterStrategy) getter).getter(irb
                                .getTarget(), f.getAlias());
                        if (value != null) {
							m.put(f.getName(), value);
						}
                    }
                }
                // A value placed on the schema field by the office and answer merge is combined
                // with the getter's value. It is used alone when the getter gives null and
                // appended when the two differ. Example: getter "T" and field "O" give "TO", while
                // equal values are not doubled.
                if ("content".equals(f.getName()) && StringUtil.isNotNull(f.getValue())) {
                	if (value == null) {
                		value = f.getValue();
					} else {
						if (!value.equals(f.getValue())) {
							value = String.valueOf(value) + f.getValue();
						}
					}
				}
                if (value == null) {
					continue;
				}

                // Each map key becomes an extra field, with the key as both name and alias, and
                // all entries go into the metadata. These fields are collected in extfs, because
                // adding to sch.getFields() while iterating it would throw
                // ConcurrentModificationException.
                if (Map.class.isAssignableFrom(value.getClass())) {
                    Map entryMap = (Map) value;
                    for (Object key : entryMap.keySet()) {
                        IndexField ef = new IndexField();
                        ef.setName(key.toString());
                        ef.setAlias(key.toString());
                        extfs.add(ef);
                    }
                    m.putAll((Map<String, Object>) value);
                } else {
                    // A collection becomes its elements' fdIds joined by spaces. For
                    // authPermissions, non-empty roles are appended unless the result is "all". A
                    // failure is printed and the field is left out.
                    if (Collection.class.isAssignableFrom(value.getClass())) {
                        try {
                            String[] values = StringUtils.joinProperty(
                                    (Collection<?>) value, "fdId", " ");
                            String valuestr = org.springframework.util.StringUtils
                                    .arrayToDelimitedString(values, " ");
                            if (f.getName().equals("authPermissions")) {
                                if (!"all".equals(valuestr)) {
                                    String roles = getModelRoles((IBaseModel) irb
                                            .getTarget());
                                    if (roles != null && !"".equals(roles)) {
										valuestr += " " + roles;
									}
                                }
                            }
                            m.put(f.getName(), valuestr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 为category字段信息加上模型名前缀，保证检索信息的准确
                        if ("category".equals(f.getName())) {
							m.put(f.getName(),
									modelName + "_" + value);
                        } else {
							m.put(f.getName(), value);
						}
                    }
                }

                // 对日期类型特殊处理，转换为yyyyMMdd保存
                if (f.getName().equals("createTime")) {
                    if (value instanceof Date) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        m.put(f.getName(),
                                sdf.format((Date) value));
                    } else {
                        String dateFormat = ResourceUtil.getString(
                                "search.format", "sys-ftsearch-db");
                        String dateStrValue = SysFtsearchUtil.formatDate(value
                                .toString(), dateFormat);
                        m.put(f.getName(), dateStrValue);
                    }

                }
            }

            // Appends to the schema that is sent, so the index service also receives definitions
            // for keys that came from map values.
            sch.getFields().addAll(extfs);
        }
        if (m.size() > 0) {
			ib.setMeta(m);
		}
        _is.addDocument(irb.getIndex(), irb.getType(), ib, sch);
    }

    /**
     * Joins the model's roles with single spaces, and an empty role list gives "". Any exception,
     * including a non-String entry failing the cast, is logged at debug level and null is
     * returned.
     */
    private String getModelRoles(IBaseModel model) {
        try {
            StringBuffer sb = new StringBuffer();
            List roles = ModelUtil.getModelRolesInMap(model);
            for (int i = 0; i < roles.size(); i++) {
                if (i > 0) {
					sb.append(' ');
				}
                sb.append((String) roles.get(i));
            }
            if (log.isDebugEnabled()) {
                log.debug(model.getClass().getName() + " ROLES ::"
                        + sb.toString());
            }
            return sb.toString();
        } catch (Exception ex) {
            log.debug(ex);
        }
        return null;
    }

    @SuppressWarnings({ "unused", "unchecked" })
    @Override
    public void updateDocumentField(IndexResBean irb, String propName)
            throws OneSearchException {
        // The stored schema is read from the DAO directly, bypassing the cache and the remote
        // merge that getIndexSchema performs.
        IndexSchema sch = isDao.getIndexSchema(irb.getIndex(), irb.getType());
        if (sch == null && irb.getSchema() == null) {
            throw new OneSearchException("索引模式异常，没有索引字段：[index, type]: "
                    + irb.getIndex() + "," + irb.getType());
        }
        // The id field's name, for example the "fdId" set by dataDictIndex, is used as an alias to
        // read the id value from the bean.
        Object idValue = irb.getFieldValueByAlias((sch != null ? sch : irb.getSchema()).getId());
        String id = idValue == null ? null : idValue.toString();
        if (id == null) {
            throw new OneSearchException("索引模式没有定义Id字段：[index, type]: "
                    + irb.getIndex() + "," + irb.getType());
        }
        try {
            if (sch != null) {
                // A deep clone keeps the appended bean fields out of the DAO's instance.
                sch = (IndexSchema) sch.deepClone();
            }
        } catch (Exception e1) {
            throw new OneSearchException("深克隆模式实例异常：" + e1.getMessage());
        }

        if (sch == null) {
            sch = irb.getSchema();
        } else {
            if (irb.getSchema() != null && irb.getSchema().getFields() != null) {
                // The stored fields come first and the bean's fields are appended after them, so
                // the same field can appear twice.
                sch.getFields().addAll(irb.getSchema().getFields());
            }
        }

        // propName is matched against aliases, not field names. A matching field must exist,
        // because it is used straight away.
        IndexField f = sch.getIndexFieldByAlias(propName);

        // The getter is resolved as in addDocument, but the value is sent without the permission,
        // category, content or date processing done there.
        String cn = f.getGetter();
        if (cn == null) {
			cn = "defaultPropertyGetter";
		}
        Object getter;
        try {
            getter = appCtx.getBean(cn);
        } catch (Exception e) {
            throw new OneSearchException("实例化属性getter类型异常：" + e.getMessage());
        }

        // 根据Field从POJO获取数据
        Object value = null;
        if (getter != null
                && PropertyGetterStrategy.class
                        .isAssignableFrom(getter.getClass())) {
            value = ((PropertyGetterStrategy) getter).getter(irb.getTarget(), f
                    .getAlias());
        } else {
            String beanName = f.getGetter();
            String param = null;
            Pattern pattern = Pattern.compile("(?<=\\()(.+?)(?=\\))");
            Matcher matcher = pattern.matcher(beanName);
            if (matcher.find()) {
                param = matcher.group();
            }
            if (beanName.indexOf("(") > 0) {
                beanName = beanName.substring(0, beanName.indexOf("("))
                        .trim();
            }
            getter = appCtx.getBean(beanName);
            if (getter == null) {
                try {
                    getter = Class.forName(beanName);
                    if (IFullTextPropertyGetter.class.isAssignableFrom(getter
                            .getClass())) {
                        value = ((IFullTextPropertyGetter) getter)
                                .getPropertyToString(f.getAlias(),
                                        irb.getTarget());
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                value = ((PropertyGetterStrategy) getter).getter(
                        irb.getTarget(), f.getAlias());
            }
        }
        // Array values are sent as they are. A null value is sent as null, anything else as its
        // toString().
        if (value instanceof Object[]) {
            _is.updateDocument(irb.getIndex(), irb.getType(), id, f.getName(),
                    (Object[]) value);
        } else {
            _is.updateDocument(irb.getIndex(), irb.getType(), id, f.getName(),
                    value == null ? null : value.toString());

        }
    }

    @Override
    public void replaceDocument(IndexResBean irb) throws OneSearchException {
        // Like updateDocumentField, this reads the stored schema straight from the DAO rather than
        // through the cache.
        IndexSchema sch = isDao.getIndexSchema(irb.getIndex(), irb.getType());
        if (sch == null && irb.getSchema() == null) {
            throw new OneSearchException("索引模式异常，没有索引字段：[index, type]: "
                    + irb.getIndex() + "," + irb.getType());
        }
        // The id comes from the stored schema's id field, or the bean schema's when none is
        // stored. The document is deleted first and then fully rebuilt by addDocument.
        Object idValue = irb.getFieldValueByAlias((sch != null ? sch : irb.getSchema()).getId());
        if (idValue == null) {
            throw new OneSearchException("索引模式没有定义Id字段：[index, type]: "
                    + irb.getIndex() + "," + irb.getType());
        }
        String id = idValue.toString();
        // The delete and the add are separate calls, so an exception from addDocument leaves the
        // document removed.
        deleteDocument(irb.getIndex(), irb.getType(), id);
        // Rebuilds the document through addDocument(IndexResBean), that is, with a new
        // BeanIndexer.
        addDocument(irb);
    }

    @Override
    public void deleteDocument(String index, String type, String id)
            throws OneSearchException {
        _is.deleteDocument(index, type, id);
    }

    @Override
	public boolean isDocumentExists(String index, String type, String id) {
        return _is.existsDocument(index, type, id);
    }

    /**
     * Empties the whole cache when one is configured. A CacheException is ignored, so callers
     * always go on to their schema change.
     */
    private void clearCache() {
        try {
            if (cache != null) {
				cache.clear();
			}
        } catch (CacheException e) {
        }
    }

    public _IndexService get_is() {
        return _is;
    }

    /**
     * Set by the container. Every document and schema operation delegates here, so it must be set
     * before use.
     */
    public void set_is(_IndexService _is) {
        this._is = _is;
    }

    public IndexSchemaDao getIsDao() {
        return isDao;
    }

    public void setIsDao(IndexSchemaDao isDao) {
        this.isDao = isDao;
    }

    /**
     * Called by Spring. The context is then used for every getter bean lookup in addDocument and
     * updateDocumentField.
     */
    @Override
	public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        appCtx = applicationContext;
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Optional. With no cache, getIndexSchema queries the DAO and the remote server on every call.
     */
    public void setCache(Cache cache) {
        this.cache = cache;
    }

}
