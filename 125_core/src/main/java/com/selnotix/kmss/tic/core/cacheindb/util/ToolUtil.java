/*
 * Helpers for the cache-in-database feature: one evaluates a BeanShell script against a data
 * object, two walk a DOM tree to find elements marked by a preceding comment, and one turns a
 * stored JSON parameter string into a RelationParamsTemplate. findCacheDataNode collects marked
 * elements through fetchCacheDataNode, which tests each element with findCommentNode, and then
 * returns the last one found. The methods are static and keep no state between calls.
 */
package com.selnotix.kmss.tic.core.cacheindb.util;

import bsh.Interpreter;
import bsh.TargetError;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationOuterSearchParams;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolUtil {

	/**
	 * Runs the script in a new interpreter with the argument bound as _data, so the script reads
	 * its input through that name and the value of its last expression is returned; for example,
	 * the code "_data.size()" on a three-element list returns 3. A TargetError comes from inside
	 * the script and is unwrapped, so the EvalException carries the script's own exception; any
	 * other failure is wrapped as it is.
	 */
	public static Object transDataByImpl(String code, Object data){
		Interpreter i = new Interpreter();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		Object obj = null;
		try {
			i.set("_data", data);
			obj = i.eval(code);
			System.out.println(obj);
			return obj;
		} catch (TargetError bshE) {
			bshE.printStackTrace();
            throw new EvalException(bshE.getTarget());
		} catch (Exception e) {
			e.printStackTrace();
            throw new EvalException(e);
		} finally {
			// The interpreter's class loader is cleared only when the thread has a context class
			// loader.
			if (cl != null) {
				i.setClassLoader(null);
			}
		}
	
	}

    // fetch comment node
    public static Node findCommentNode(Node curNode) {
        // Walks back over siblings that are neither elements nor comments, such as whitespace
        // text, so a comment separated from the element by a line break still counts. If an
        // element sibling comes first, the node has no comment.
        if (curNode != null) {
            Node preNode = curNode.getPreviousSibling();
            if (preNode == null) {
                return null;
            }
            if (preNode.getNodeType() == Node.ELEMENT_NODE) {
                return null;
            }
            if (preNode.getNodeType() == Node.COMMENT_NODE) {
                return preNode;
            } else {
                return findCommentNode(preNode);
            }
        }
        return null;
    }

    // fetch cacheData node
    public static Node findCacheDataNode(NodeList nodeList) {
        List<Node> all = new LinkedList<Node>();
        fetchCacheDataNode(nodeList, all);
        if (all.isEmpty()) {
            return null;
        } else {
            // Elements are collected depth first in document order, so this returns the last
            // marked element in that order.
            return all.get(all.size() - 1);
        }

    }

    public static void fetchCacheDataNode(NodeList nodeList, List all) {
        Node curNode = null;
        if (nodeList == null) {
            return;
        }
        for (int i = 0, len = nodeList.getLength(); i < len; i++) {
            curNode = nodeList.item(i);
            if (Node.ELEMENT_NODE == curNode.getNodeType()) {
                Node commentNode = ToolUtil.findCommentNode(curNode);
                if (commentNode == null) {
                    fetchCacheDataNode(curNode.getChildNodes(), all);
                } else {
                    // An element with a comment is collected. Its children are then searched as
                    // well, unless the comment's JSON marks it as a data list.
                    all.add(curNode);

                    String commentStr = commentNode.getTextContent();
                    String splitStr = "|erp_web=";
                    // Only the text after the last "|erp_web=" is parsed as JSON. A marker at the
                    // very start of the comment gives index 0 and is not treated as a marker.
                    if (commentStr.lastIndexOf(splitStr) > 0) {
                        int start = commentStr.lastIndexOf(splitStr) + splitStr.length();
                        String result = commentStr.substring(start);
                        JSONObject commentJsonObj = JSONObject.parseObject(result, Feature.OrderedField);

                        if (commentJsonObj.containsKey("isDataList")) {
                            // 判断是否为数据列表
                            if ("1".equals(commentJsonObj.getString("isDataList"))) {
                                continue;
                            } else {
                                fetchCacheDataNode(curNode.getChildNodes(), all);
                            }
                        } else {
                            fetchCacheDataNode(curNode.getChildNodes(), all);
                        }
                    } else {
                        fetchCacheDataNode(curNode.getChildNodes(), all);
                    }
                }
            }
        }
    }
    

    public static RelationParamsTemplate json2ParamsTemplate(TicCacheParameter parameter) {
        JSONObject jo = JSONObject.parseObject(parameter.getFdParameterJson(), Feature.OrderedField);
        RelationParamsTemplate temp= new RelationParamsTemplate();
        temp.setConditionsUUID(jo.getString("conditionsUUID"));
        temp.setPageNum(jo.getInteger("pageNum"));
        temp.setPageSize(jo.getInteger("pageSize"));
        temp.setLoadAllData(jo.getBoolean("loadAllData"));
        
        JSONArray ins = jo.getJSONArray("ins");
        // Each array is serialized back to text and parsed again so that fastjson can bind its
        // items to typed beans.
        String insStr = JSONObject.toJSONString(ins,SerializerFeature.WriteClassName);
        @SuppressWarnings("rawtypes")
        Collection col = JSONObject.parseArray(insStr,RelationParamsField.class);
        
        temp.getIns().addAll(col);
        
        JSONArray outs = jo.getJSONArray("outs");
        String outsStr = JSONObject.toJSONString(outs,SerializerFeature.WriteClassName);
        col = JSONObject.parseArray(outsStr,RelationParamsField.class);
        temp.getOuts().addAll(col);
        
        JSONArray searchs = jo.getJSONArray("searchs");
        String searchsStr = JSONObject.toJSONString(searchs,SerializerFeature.WriteClassName);
        // searchs and outerSearchs are added only when they are non-empty, but both keys must be
        // present because their size is read.
        if(searchs.size()>0) {
            col = JSONObject.parseArray(searchsStr,RelationParamsField.class);
            temp.getSearchs().addAll(col);
        }

        JSONArray outerSearchs = jo.getJSONArray("outerSearchs");
        String outerSearchsStr = JSONObject.toJSONString(outerSearchs,SerializerFeature.WriteClassName);
        if(outerSearchs.size()>0) {
        	Collection sp = JSONObject.parseArray(outerSearchsStr,RelationOuterSearchParams.class);
        	temp.getOuterSearchs().addAll(sp);
        }
        
        return temp;
    }
}
