package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the card reader made of a card photo: the photo's id on the wallet server, and the card
 * number it read (a bank card's; empty when none was read).
 */
public class OcrResultBean implements Parcelable {
    private String fileId;
    private String cardNo;

    protected OcrResultBean(Parcel in) {
        fileId = in.readString();
        cardNo = in.readString();
    }

    public static final Creator<OcrResultBean> CREATOR = new Creator<OcrResultBean>() {
        @Override
        public OcrResultBean createFromParcel(Parcel in) {
            return new OcrResultBean(in);
        }

        @Override
        public OcrResultBean[] newArray(int size) {
            return new OcrResultBean[size];
        }
    };

    public String getFileId() {
        return fileId;
    }

    public String getCardNo() {
        return cardNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(cardNo);
    }
}
