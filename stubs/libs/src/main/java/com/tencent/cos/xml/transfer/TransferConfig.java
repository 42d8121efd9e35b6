// Stand-in for the Tencent COS SDK (com.tencent.cos.xml.transfer), written for this app: transfer settings.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    private TransferConfig() {}

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
