// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.model), written for this app: a request to the service.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
