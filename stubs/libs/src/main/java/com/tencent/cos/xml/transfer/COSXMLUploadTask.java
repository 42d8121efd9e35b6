// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.transfer), written for this app: an upload. COS is not reachable here, so the task
// reports onFail with a CosXmlClientException as soon as it has a result listener, and never progresses.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLUploadTask {

    /** The result of a finished upload. */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }

    /** The errorCode reported: the service cannot be reached. */
    private static final int ERROR_SERVICE_NOT_AVAILABLE = 10001;

    private final String bucket;
    private final String cosPath;
    private boolean cancelled;
    private CosXmlProgressListener progressListener;

    COSXMLUploadTask(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        if (cancelled || listener == null) return;
        listener.onFail(null, new CosXmlClientException(ERROR_SERVICE_NOT_AVAILABLE,
                "Tencent COS is not available here: " + bucket + "/" + cosPath + " was not uploaded"), null);
    }

    public void cancel() {
        cancelled = true;
    }
}
