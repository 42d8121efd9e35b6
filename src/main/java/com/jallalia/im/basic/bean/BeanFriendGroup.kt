/*
 * A friend group passed between screens as a Parcelable and matched by its id alone.
 */
package com.jallalia.im.basic.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A friend group of the user: its id, name and number of members.
 */
class BeanFriendGroup(
    var id: Long = 0,
    @SerializedName("name") var groupName: String? = "",
    @SerializedName("member_num") var memberNum: Int = 0,
) : Parcelable {

    /**
     * The order id, name, member count must match the order in which createFromParcel reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(groupName)
        dest.writeInt(memberNum)
    }

    override fun describeContents(): Int = 0

    /**
     * The same id means equal, whatever the name or count.
     */
    override fun equals(other: Any?): Boolean = other is BeanFriendGroup && other.id == id

    override fun hashCode(): Int = id.hashCode()

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<BeanFriendGroup> {
        override fun createFromParcel(source: Parcel) = BeanFriendGroup(source.readLong(), source.readString(), source.readInt())

        override fun newArray(size: Int): Array<BeanFriendGroup?> = arrayOfNulls(size)
    }
}
