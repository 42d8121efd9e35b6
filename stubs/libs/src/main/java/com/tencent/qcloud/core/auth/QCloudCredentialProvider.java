// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core.auth), written for this app: where a service gets its credentials.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    /** The credentials requests are signed with, or null when there are none yet. */
    SessionQCloudCredentials getCredentials();
}
