package com.fenretix.sdk.wepay.domain.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/** A bank card bound to the wallet, as the server lists it. */
public class CardBean implements Serializable, Parcelable {
    private String id;
    private String bankName;
    private CardType cardType;
    /** The card number's last four digits. */
    private String tailNumber;
    /** The card's number within the wallet, which the payment code's check digits are made with. */
    private String walletBindNumber;
    private String bankLogoUrl;

    public String getId() {
        return id;
    }

    public CardType getBankCardType() {
        return cardType;
    }

    /** e.g. "Bank of Demo debit card (1234)". */
    public String getLabelName() {
        if (cardType == CardType.BALANCE) return bankName;
        return bankName + " " + (cardType == CardType.CREDIT ? "credit" : "debit") + " card (" + tailNumber + ")";
    }

    /** The label, or with shortName the bank and the last four digits only. */
    public String getLabelName(Context context, boolean shortName) {
        return shortName && cardType != CardType.BALANCE ? bankName + " (" + tailNumber + ")" : getLabelName();
    }

    public String getWalletBindNumber() {
        return walletBindNumber;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CardBean && Objects.equals(id, ((CardBean) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bankName);
        dest.writeString(cardType != null ? cardType.name() : null);
        dest.writeString(tailNumber);
        dest.writeString(walletBindNumber);
        dest.writeString(bankLogoUrl);
    }

    public static final Creator<CardBean> CREATOR = new Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel in) {
            CardBean b = new CardBean();
            b.id = in.readString();
            b.bankName = in.readString();
            String type = in.readString();
            b.cardType = type != null ? CardType.valueOf(type) : null;
            b.tailNumber = in.readString();
            b.walletBindNumber = in.readString();
            b.bankLogoUrl = in.readString();
            return b;
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };
}
