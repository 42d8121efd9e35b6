package com.fenretix.sdk.wepay.domain.bo;

/** Whether the request asks for the encrypted form. */
public class EncryptionBO {
    private final boolean encryption;

    private EncryptionBO(boolean encryption) {
        this.encryption = encryption;
    }

    public static EncryptionBO enable() {
        return new EncryptionBO(true);
    }

    public boolean isEncryption() {
        return encryption;
    }
}
