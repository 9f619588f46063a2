/*
 * Resource record stored in the cache that can also be passed between Android components as a
 * Parcelable. Its cache id comes from the auto-increment primary key taskId. Equality and hashing
 * use only resId, so records with different taskIds but the same resId compare equal. The parcel
 * constructor must read fields in the same order that writeToParcel writes them, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.lorvavik.phone.commons.resource.beans

import android.os.Parcel
import android.os.Parcelable
import com.lorvavik.cache.CacheModel
import com.lorvavik.data.dataprovider.annotations.TableField

open class Resource : CacheModel, Parcelable{

    /**
     * getId returns this key as text, so a record that was never assigned a key reports "0".
     */
    @TableField(value = "id", autoIncrement = true, primaryKey = true) var taskId: Int = 0
    var uid: String? = null
    var name: String? = null
    var fileType: String? = null
    var resId: String? = null
    var resType: Int = 0
    var isMine: Boolean = false
    var fromType = 1 //1为缓存的资源，2资源列表
    var isFavorite: Boolean = false

    override fun getId(): String = taskId.toString()

    /**
     * Entries of this type never report themselves as expired.
     */
    override fun isExpired(): Boolean = false

    constructor()

    /**
     * Follows the write order exactly, including isFavorite before fromType; any nonzero byte
     * reads back as true.
     */
    constructor(parcel: Parcel) {
        taskId = parcel.readInt()
        uid = parcel.readString()
        name = parcel.readString()
        fileType = parcel.readString()
        resId = parcel.readString()
        resType = parcel.readInt()
        isMine = parcel.readByte() != 0.toByte()
        isFavorite = parcel.readByte() != 0.toByte()
        fromType = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(taskId)
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(fileType)
        parcel.writeString(resId)
        parcel.writeInt(resType)
        parcel.writeByte(if (isMine) 1 else 0)
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeInt(fromType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The exact class check means a subclass instance never equals a plain Resource, and two null
     * resIds count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Resource

        if (resId != other.resId) return false

        return true
    }

    /**
     * Agrees with equals by hashing resId alone, giving 0 for null.
     */
    override fun hashCode(): Int {
        return resId?.hashCode() ?: 0
    }

    companion object CREATOR : Parcelable.Creator<Resource> {
        override fun createFromParcel(parcel: Parcel): Resource {
            return Resource(parcel)
        }

        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }


}
