// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.cache), written for this app. There is no caching proxy
// here (no video plays), so nothing is cached and a URL maps to itself.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;
import java.io.File;

public class ProxyCacheManager {

    public static CacheServer getProxy(Context context, File cacheDir) {
        return new CacheServer();
    }

    public static class CacheServer {
        public String getProxyUrl(String url) {
            return url;
        }
    }
}
