// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.model), written for this app: the service's answer.
package com.tencent.cos.xml.model;

public class CosXmlResult {

    public String accessUrl;
}
