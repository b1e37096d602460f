package com.selnotix.kmss.third.ftsearch.serializer.xstream;

public class SerializerXStreamImpl {
}
