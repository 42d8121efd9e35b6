/*
 * Carries a business's agreements through Java serialization even though AgreementBean is only
 * Parcelable. The list field is transient, so writeObject and readObject write it by hand as
 * length-prefixed parcel bytes, and they must keep the same order. copy clones the object and then
 * sets fields by name.
 */
package com.fenretix.sdk.wepay.domain.bean;

import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The agreements a business asks the user to accept. It goes with the evoke (Serializable); the
 * agreements themselves are Parcelable, so they are written as their parcels.
 */
public class AgreementResultBean implements Serializable, Cloneable {
    /**
     * Being transient, this field is skipped by defaultWriteObject, and on deserialization its
     * initializer does not run; that is why readObject assigns it.
     */
    private transient List<AgreementBean> agreementList = new ArrayList<>();

    public List<AgreementBean> getAgreementList() {
        return agreementList;
    }

    /** Whether every agreement is confirmed (so with none, it is). */
    public boolean isAllConfirmed() {
        for (AgreementBean a : agreementList) if (!a.isConfirm()) return false;
        return true;
    }

    /** A copy with the named fields replaced. */
    public AgreementResultBean copy(Map<String, Object> fields) {
        try {
            // The clone is shallow: unless "agreementList" is among the fields, the copy shares
            // the original's list.
            AgreementResultBean copy = (AgreementResultBean) clone();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Field f = AgreementResultBean.class.getDeclaredField(e.getKey());
                f.setAccessible(true);
                f.set(copy, e.getValue());
            }
            return copy;
        } catch (ReflectiveOperationException | CloneNotSupportedException e) {
            throw new IllegalArgumentException("cannot copy AgreementResultBean with " + fields, e);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The count comes first, then each agreement's byte length and bytes, so readObject knows
        // how many agreements to read and where each one ends.
        out.writeInt(agreementList.size());
        for (AgreementBean a : agreementList) {
            Parcel p = Parcel.obtain();
            a.writeToParcel(p, 0);
            byte[] bytes = p.marshall();
            p.recycle();
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int n = in.readInt();
        agreementList = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            Parcel p = Parcel.obtain();
            p.unmarshall(bytes, 0, bytes.length);
            // Rewinds after unmarshall so the creator reads from the first byte.
            p.setDataPosition(0);
            agreementList.add(AgreementBean.CREATOR.createFromParcel(p));
            p.recycle();
        }
    }
}
