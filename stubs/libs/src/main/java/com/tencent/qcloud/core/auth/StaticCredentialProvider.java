// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core.auth), written for this app: holds the credentials it was last given.
package com.tencent.qcloud.core.auth;

public class StaticCredentialProvider implements QCloudCredentialProvider {

    private SessionQCloudCredentials credentials;

    public StaticCredentialProvider() {}

    public void update(SessionQCloudCredentials credentials) {
        this.credentials = credentials;
    }

    /** The credentials last given, or null. */
    public SessionQCloudCredentials getCredentials() {
        return credentials;
    }
}
