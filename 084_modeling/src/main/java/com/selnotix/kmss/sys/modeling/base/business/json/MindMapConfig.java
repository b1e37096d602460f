/*
 * Turns a fastjson object into one root-node setting and a list of other-node settings, building
 * each through the node classes' JSON-reading constructors.
 */
package com.selnotix.kmss.sys.modeling.base.business.json;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MindMapConfig implements Serializable{

    private RootNodeConfig fdRootNode;

    private List<OtherNodeConfig> fdOtherNode;

    public MindMapConfig(){}


    /**
     * A missing fdRootNode or fdOtherNode key leaves that field unchanged, so fdOtherNode stays
     * null rather than becoming empty when the array is absent.
     */
    public void buildMindMapConfig(JSONObject json){

        if(json.getJSONObject("fdRootNode") != null){
            this.fdRootNode = new RootNodeConfig(json.getJSONObject("fdRootNode"));
        }

        if(json.getJSONArray("fdOtherNode") != null){

            this.fdOtherNode = new ArrayList<>();
            // The array is looked up again on each pass; an empty array yields an empty, non-null
            // list.
            for( int i = 0; i < json.getJSONArray("fdOtherNode").size(); i++){
                this.fdOtherNode.add(new OtherNodeConfig(json.getJSONArray("fdOtherNode").getJSONObject(i)));
            }

        }


    }
    public RootNodeConfig getFdRootNode() {
        return fdRootNode;
    }

    public void setFdRootNode(RootNodeConfig fdRootNode) {
        this.fdRootNode = fdRootNode;
    }

    public List<OtherNodeConfig> getFdOtherNode() {
        return fdOtherNode;
    }

    public void setFdOtherNode(List<OtherNodeConfig> fdOtherNode) {
        this.fdOtherNode = fdOtherNode;
    }


}
