// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this app: a COS service client. COS is played by the
// backend stand-in that the chat.backend setting names (or by the host format, when one is set): see TransferManager.
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlService {

    private final Context context;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** The address objects of bucket are put under: the host format (its ${bucket} filled in), else chat.backend's. */
    public String baseUrl(String bucket) {
        String format = config.getHostFormat();
        if (format == null || format.isEmpty()) return System.getProperty("chat.backend", "http://127.0.0.1:18080");
        String host = format.replace("${bucket}", bucket).replace("${region}", String.valueOf(config.getRegion()));
        return host.contains("://") ? host : (config.isHttps() ? "https://" : "http://") + host;
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public QCloudCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public void release() {}
}
