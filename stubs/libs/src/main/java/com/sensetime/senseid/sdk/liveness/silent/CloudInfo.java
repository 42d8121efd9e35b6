// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// the online check's answer.
package com.sensetime.senseid.sdk.liveness.silent;

public class CloudInfo {

    private final int cloudCode;
    private final double livenessScore;
    private final String requestId;
    private final int statusCode;

    CloudInfo(int cloudCode, double livenessScore, String requestId, int statusCode) {
        this.cloudCode = cloudCode;
        this.livenessScore = livenessScore;
        this.requestId = requestId;
        this.statusCode = statusCode;
    }

    public int getCloudCode() {
        return cloudCode;
    }

    public double getLivenessScore() {
        return livenessScore;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
