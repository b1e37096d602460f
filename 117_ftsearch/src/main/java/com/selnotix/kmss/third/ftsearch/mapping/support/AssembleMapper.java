/*
 * Builds a query string by filling the delimited placeholders of a template with JSON blocks. Each
 * placeholder name is looked up in the given expression blocks. A found node is rendered by the
 * mapper registered under that name, and a missing one becomes a match-all query.
 */
package com.selnotix.kmss.third.ftsearch.mapping.support;

import de.odysseus.el.tree.Node;
import com.selnotix.kmss.third.ftsearch.mapping.ExpItem;
import com.selnotix.kmss.third.ftsearch.mapping.Mapper;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import java.util.Map;

public class AssembleMapper {
    private String Block_Left = "(";
    private String Block_Right = ")";
    /**
     * Its placeholders are named query and filter, so with the default delimiters the output is
     * this filtered wrapper with each placeholder replaced by its block.
     */
    private String template = "{\"filtered\" : {\"query\": (query),\"filter\":(filter)}}";
    private Map<String, Mapper> mappers;
    
    public String assembleExp(Map<String, Node> expBlocks,IndexSchema inSch) {
        // l holds the index of the last open delimiter, or -1 outside a placeholder; characters
        // seen while l is set are dropped from the output.
        int l = -1;

        StringBuilder wholeExp = new StringBuilder("");
        for (int i = 0; i < template.length(); i++) {
            // Each template character is compared as a one-character string, so only
            // single-character delimiters can ever match.
            if (String.valueOf(template.charAt(i)).equals(Block_Left)) {
                l = i;
            } else if (String.valueOf(template.charAt(i)).equals(Block_Right)) {
                if (l != -1) {
                    // The name is the text between the delimiters; for example, with the default
                    // template, (query) yields bn = query.
                    String bn = template.substring(l+1, i);
                    Node node = expBlocks.get(bn);
                    String block ="";
                    if (node!=null){
                    	// Whenever a node exists for a name, a mapper must be registered under the
                    	// same name, since its result is used directly.
                    	ExpItem item = mappers.get(bn).mapTo(node,inSch);
                    	block = item.getElem();
                    }else{
                    	block = "{\"match_all\" : { }}";
                    }
                    wholeExp.append(block);
                }
                // A closing delimiter is never copied to the output, even when no open delimiter
                // preceded it.
                l = -1;
            } else {
                if (l == -1) {
                    wholeExp.append(template.charAt(i));
                }
            }
        }
        return wholeExp.toString();
    }

    public String getBlock_Left() {
        return Block_Left;
    }

    public void setBlock_Left(String block_Left) {
        Block_Left = block_Left;
    }

    public String getBlock_Right() {
        return Block_Right;
    }

    public void setBlock_Right(String block_Right) {
        Block_Right = block_Right;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Map<String, Mapper> getMappers() {
        return mappers;
    }

    public void setMappers(Map<String, Mapper> mappers) {
        this.mappers = mappers;
    }

}
