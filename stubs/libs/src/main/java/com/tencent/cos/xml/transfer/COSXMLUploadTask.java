// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.transfer), written for this app: an upload, run at once on its own thread as
// one PUT of the object to the service's address plus the object key; the outcome reaches the result listener (when it is set).
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class COSXMLUploadTask {

    /** The result of a finished upload. */
    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }

    /** The errorCode of a request that did not reach the service. */
    private static final int ERROR_POOR_NETWORK = 10004;

    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private boolean cancelled;
    private COSXMLUploadTaskResult result;
    private CosXmlClientException clientError;
    private CosXmlServiceException serviceError;
    private boolean done;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, Callable<byte[]> body) {
        Thread thread = new Thread(() -> run(service, bucket, cosPath, body), "COSXMLUploadTask");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(CosXmlService service, String bucket, String cosPath, Callable<byte[]> body) {
        String url = service.baseUrl(bucket) + (cosPath.startsWith("/") ? "" : "/") + cosPath;
        try {
            byte[] bytes = body.call();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setConnectTimeout(service.getConfig().getConnectionTimeout());
            c.setReadTimeout(service.getConfig().getSocketTimeout());
            c.setFixedLengthStreamingMode(bytes.length);
            SessionQCloudCredentials credentials = service.getCredentialProvider().getCredentials();
            if (credentials != null) {
                // Only the secret id is sent; no signature is made from the secret key, unlike the
                // SDK, which signs each request.
                c.setRequestProperty("Authorization", "q-sign-algorithm=sha1&q-ak=" + credentials.getSecretId());
                c.setRequestProperty("x-cos-security-token", credentials.getToken());
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            int status = c.getResponseCode();
            c.disconnect();
            // Progress comes once, after the whole body is sent; the SDK reports it as bytes go
            // out.
            if (progressListener != null) progressListener.onProgress(bytes.length, bytes.length);
            if (status / 100 == 2) {
                COSXMLUploadTaskResult r = new COSXMLUploadTaskResult();
                r.accessUrl = url;
                finish(r, null, null);
            } else {
                finish(null, null, new CosXmlServiceException("COS answered " + status + " for " + url, ""));
            }
        } catch (Exception e) {
            finish(null, new CosXmlClientException(ERROR_POOR_NETWORK, String.valueOf(e), new Exception(e)), null);
        }
    }

    private void finish(COSXMLUploadTaskResult r, CosXmlClientException client, CosXmlServiceException service) {
        synchronized (this) {
            result = r;
            clientError = client;
            serviceError = service;
            done = true;
        }
        report();
    }

    private void report() {
        CosXmlResultListener listener;
        synchronized (this) {
            if (!done || cancelled || resultListener == null) return;
            listener = resultListener;
            resultListener = null;
        }
        // The request passed on is always null here, unlike the SDK.
        if (result != null) listener.onSuccess(null, result);
        else listener.onFail(null, clientError, serviceError);
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            resultListener = listener;
        }
        report();
    }

    /**
     * Only stops the outcome from being reported; the PUT still runs, where the SDK stops the
     * transfer.
     */
    public synchronized void cancel() {
        cancelled = true;
    }
}
