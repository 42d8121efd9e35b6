// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.transfer), written for this app: an upload is one PUT of the object, under
// the service's address (CosXmlService.baseUrl), signed with the service's credentials; see COSXMLUploadTask.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import java.io.File;
import java.nio.file.Files;

public class TransferManager {

    private final CosXmlService service;
    private final TransferConfig config;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
        this.config = config;
    }

    /** Uploads the file at srcPath as cosPath (uploadId, for resuming, is not used). */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service, bucket, cosPath, () -> Files.readAllBytes(new File(srcPath).toPath()));
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, byte[] bytes) {
        return new COSXMLUploadTask(service, bucket, cosPath, () -> bytes);
    }
}
