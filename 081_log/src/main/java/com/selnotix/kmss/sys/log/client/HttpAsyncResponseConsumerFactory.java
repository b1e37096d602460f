/*
 * Supplies factories that create a new HTTP async response consumer on each call. The nested
 * heap-buffered factory passes its fixed byte limit to every HeapBufferedAsyncResponseConsumer it
 * builds, and DEFAULT shares one such factory.
 */
package com.selnotix.kmss.sys.log.client;

import org.apache.http.HttpResponse;
import org.apache.http.nio.protocol.HttpAsyncResponseConsumer;
import org.elasticsearch.client.HeapBufferedAsyncResponseConsumer;

/**
 * consumer 工厂类，通过重写可以实现自定义的消费缓存策略
 * 分配用于读取响应正文的缓冲区的工厂
 * 提供一个简单的实现HttpAsyncResponseConsumerFactory它的缓冲响应内容在堆中的缓冲区,并给定一个绑定.
 */
public interface HttpAsyncResponseConsumerFactory {
    /**
     * 创建一个新的HttpAsyncResponseConsumer 实例用于处理异步响应
     */
    HttpAsyncResponseConsumer<HttpResponse>  createHttpAsyncResponseConsumer();

    static class HeapBufferedResponseConsumerFactory  implements HttpAsyncResponseConsumerFactory{
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes, which still fits in an int.
         */
        static final int DEFAULT_BUFFER_LIMIT = 100 * 1024*1024;
        private final int bufferLimit;
        public HeapBufferedResponseConsumerFactory(int bufferLimitBytes){
            this.bufferLimit = bufferLimitBytes;
        }
        @Override
        public HttpAsyncResponseConsumer<HttpResponse>  createHttpAsyncResponseConsumer() {
            // A new consumer on every call, so no buffer is shared between responses.
            return new HeapBufferedAsyncResponseConsumer(bufferLimit);
        }
    }

    //创建一个HeapBufferedAsyncResponseConsumer 每次都是这个流的缓冲区限制为100MB。
    HttpAsyncResponseConsumerFactory DEFAULT = new HeapBufferedResponseConsumerFactory(HeapBufferedResponseConsumerFactory.DEFAULT_BUFFER_LIMIT);

}
