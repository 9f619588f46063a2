/*
 * Describes one resource record that is both a CacheModel and a Parcelable. The auto-increment
 * primary key taskId also supplies the cache id. The parcel constructor and writeToParcel must
 * handle the same fields in the same order. Equality uses only taskId, uid and resId.
 */
package com.lorvavik.prepare.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.lorvavik.cache.CacheModel
import com.lorvavik.data.dataprovider.annotations.TableField

@SuppressLint("ParcelCreator")
open class Resource : CacheModel, Parcelable {

    @TableField(value = "id", autoIncrement = true, primaryKey = true)
    var taskId: Int = 0
    /**
     * The cache id is the decimal text of taskId, so taskId 7 gives "7".
     */
    override val id: String
        get() = taskId.toString()

    var uid: String? = null
    var name: String? = null
    var fileType: String? = null
    var resId: String? = null
    var resType: Int = 0
    var isMine: Boolean = false
    var isFavorite: Boolean = false

    constructor()

    /**
     * Fields are read in exactly the order writeToParcel writes them, and any mismatch shifts
     * every later value. Each boolean is stored as one byte, and any nonzero byte means true.
     */
    constructor(parcel: Parcel) : this() {
        taskId = parcel.readInt()
        uid = parcel.readString()
        name = parcel.readString()
        fileType = parcel.readString()
        resId = parcel.readString()
        resType = parcel.readInt()
        isMine = parcel.readByte() != 0.toByte()
        isFavorite = parcel.readByte() != 0.toByte()
    }

    /**
     * Entries of this type never report themselves as expired.
     */
    override fun isExpired(): Boolean {
        return false
    }

    /**
     * The name, fileType, resType, isMine and isFavorite fields are ignored, so two records that
     * differ only in isFavorite are equal. hashCode mixes the same three fields so that it stays
     * consistent with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Resource) return false

        if (taskId != other.taskId) return false
        if (uid != other.uid) return false
        if (resId != other.resId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = taskId
        result = 31 * result + (uid?.hashCode() ?: 0)
        result = 31 * result + (resId?.hashCode() ?: 0)
        return result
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
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that the Parcelable machinery finds the static CREATOR
     * field it requires.
     */
    companion object CREATOR : Parcelable.Creator<Resource> {
        override fun createFromParcel(parcel: Parcel): Resource {
            return Resource(parcel)
        }

        override fun newArray(size: Int): Array<Resource?> {
            return arrayOfNulls(size)
        }
    }
}
