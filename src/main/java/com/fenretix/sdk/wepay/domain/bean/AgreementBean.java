/*
 * Holds one agreement for passing between screens as a Parcelable. Its fields are filled only by
 * reading a Parcel, in the order writeToParcel writes them. copy clones through that same round
 * trip, then overrides fields by name.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

/** An agreement the user accepts: its title, the page with its text, and whether it is confirmed. */
public class AgreementBean implements Parcelable {
    private String title;
    private String url;
    private boolean confirm;
    /** A hint shown over the confirm button, and whether the text must be read to its end first. */
    private String tips;
    private boolean readTheWhole;

    /**
     * Reads in exactly the order writeToParcel writes (title, url, confirm byte, tips,
     * readTheWhole byte); a new field has to be added to both in the same place.
     */
    protected AgreementBean(Parcel in) {
        title = in.readString();
        url = in.readString();
        confirm = in.readByte() != 0;
        tips = in.readString();
        readTheWhole = in.readByte() != 0;
    }

    public static final Creator<AgreementBean> CREATOR = new Creator<AgreementBean>() {
        @Override
        public AgreementBean createFromParcel(Parcel in) {
            return new AgreementBean(in);
        }

        @Override
        public AgreementBean[] newArray(int size) {
            return new AgreementBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public String getTips() {
        return tips;
    }

    public boolean isReadTheWhole() {
        return readTheWhole;
    }

    /** A copy with the named fields replaced. */
    public AgreementBean copy(Map<String, Object> fields) {
        // Writing and reading back through a Parcel yields a fresh instance with every field
        // copied, with no constructor that takes values.
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        // Rewinds to the start, since reading from the write position would find no data.
        p.setDataPosition(0);
        AgreementBean copy = CREATOR.createFromParcel(p);
        p.recycle();
        try {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                // Keys must be declared field names. Example: {"confirm": true} gives the same
                // agreement, now confirmed. An unknown key throws NoSuchFieldException, which is
                // rethrown below as IllegalArgumentException.
                Field f = AgreementBean.class.getDeclaredField(e.getKey());
                f.setAccessible(true);
                // A value of the wrong type, or null for confirm or readTheWhole, makes set throw
                // IllegalArgumentException itself, without the wrapping message.
                f.set(copy, e.getValue());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot copy AgreementBean with " + fields, e);
        }
        return copy;
    }

    /** The same agreement: the same title and page, confirmed or not. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AgreementBean)) return false;
        AgreementBean that = (AgreementBean) o;
        return Objects.equals(title, that.title) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeByte((byte) (confirm ? 1 : 0));
        dest.writeString(tips);
        dest.writeByte((byte) (readTheWhole ? 1 : 0));
    }
}
