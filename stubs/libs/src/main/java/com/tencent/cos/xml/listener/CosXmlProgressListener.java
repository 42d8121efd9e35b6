// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.listener), written for this app: the progress of a transfer.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {

    void onProgress(long complete, long target);
}
