// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.exception), written for this app: a failure answered by the service.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    private final String requestId;

    public CosXmlServiceException(String message, String requestId) {
        super(message);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
