// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this app: the cloud-infinite service client.
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CIService extends CosXmlService {

    public CIService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        super(context, config, credentialProvider);
    }
}
