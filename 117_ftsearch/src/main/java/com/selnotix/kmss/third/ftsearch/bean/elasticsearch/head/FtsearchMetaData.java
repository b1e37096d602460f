/*
 * Converts cluster metadata into a JSON object with "templates" and "indices" keys. The MetaData
 * constructor only unpacks templates and indices and delegates to the two-map constructor. Each
 * index becomes an object holding its lower-cased state, its settings map, its mappings as source
 * maps keyed by type, and a list of alias names.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.cluster.metadata.AliasMetaData;
import org.elasticsearch.cluster.metadata.IndexMetaData;
import org.elasticsearch.cluster.metadata.IndexTemplateMetaData;
import org.elasticsearch.cluster.metadata.MappingMetaData;
import org.elasticsearch.cluster.metadata.MetaData;
import org.elasticsearch.common.collect.ImmutableMap;

public class FtsearchMetaData extends BaseJsonObject
{
  public FtsearchMetaData(ImmutableMap<String, IndexTemplateMetaData> tmd, ImmutableMap<String, IndexMetaData> imdm)
  {
    put("templates", convertTemplate(tmd));
    put("indices", convertIndex(imdm));
  }

  public FtsearchMetaData(MetaData metaData)
  {
    this(metaData.templates(), metaData.indices());
  }

  private BaseJsonObject convertTemplate(ImmutableMap<String, IndexTemplateMetaData> tmd)
  {
    BaseJsonObject templateJson = new BaseJsonObject();
    if (tmd != null){
      if (tmd.isEmpty());
    }

    return templateJson;
  }

  private BaseJsonObject convertIndex(ImmutableMap<String, IndexMetaData> imdm) {
    BaseJsonObject indexJson = new BaseJsonObject();
    // A null or empty index map gives an empty object.
    if ((imdm != null) && (!(imdm.isEmpty()))) {
      for (Map.Entry<String, IndexMetaData> entry : imdm.entrySet()) {
        IndexMetaData imd = entry.getValue();

        String stateValue = imd.state().toString();
        Map settingsValue = imd.settings().getAsMap();
        Map<String, MappingMetaData> mappingMap = imd.mappings();
        Map mappingValue = new HashMap();

        for (Map.Entry<String, MappingMetaData> mappingEntry : mappingMap.entrySet()) {
          String key = mappingEntry.getKey();
          MappingMetaData mmd = mappingEntry.getValue();
          Map sm = null;
          try {
            // A mapping whose source cannot be read as a map is left out of mappings, and the loop
            // goes on with the other types.
            sm = mmd.getSourceAsMap();
            mappingValue.put(mappingEntry.getKey(), sm);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        ImmutableMap<String, AliasMetaData> aliaMap = imd.aliases();
        List aliasValue = new ArrayList();
        for (Map.Entry<String, AliasMetaData> aliasEntry : aliaMap.entrySet()) {
          // Only alias names are kept, and the alias metadata itself is dropped.
          aliasValue.add(aliasEntry.getKey());
        }
        BaseJsonObject indexJsonValue = new BaseJsonObject();
        // For example, a state whose text is OPEN is stored as "open".
        indexJsonValue.put("state", stateValue.toLowerCase());
        indexJsonValue.put("settings", settingsValue);
        indexJsonValue.put("mappings", mappingValue);
        indexJsonValue.put("aliases", aliasValue);
        // The key is the name returned by imd.index(), not the key of the map entry.
        indexJson.put(imd.index(), indexJsonValue);
      }
      return indexJson;
    }

    return indexJson;
  }
}
