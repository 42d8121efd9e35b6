package com.fenretix.sdk.wepay.domain.bean;

/** The wallet owner's real-name record, as the server shows it (name and number masked). */
public class UserInfoResultBean {
    private String nameDesc;
    private String nationality;
    private String idCardType;
    private String idCardNoDesc;
    /** "已上传" (uploaded), "已过期" (expired), or none yet. */
    private String idCardPicStatus;
    private String idCardValidity;

    public String getNameDesc() {
        return nameDesc;
    }

    public String getNationality() {
        return nationality;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public String getIdCardNoDesc() {
        return idCardNoDesc;
    }

    public String getIdCardPicStatus() {
        return idCardPicStatus;
    }

    public String getIdCardValidity() {
        return idCardValidity;
    }
}
