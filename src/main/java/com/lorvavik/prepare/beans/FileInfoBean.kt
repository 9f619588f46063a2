/*
 * Mutable holder for one file resource's size, type, name, favourite and ownership flags, preview
 * and download addresses, and quality options, all starting as null, false or zero.
 */
package com.lorvavik.prepare.beans

import java.util.ArrayList

class FileInfoBean {
    var fileSize //  文件大小
            : String? = null
    var fileSuffixes //  文件后缀类型
            : String? = null
    var fileType //  文件格式
            : String? = null
    var isFavorite //  文件是否被收藏,true被收藏，false未收藏
            = false
    var isMine //  是否是我的资源
            = false
    var name //  资源名称
            : String? = null
    var pdfUrl //  预览地址
            : String? = null
    var qualityOptions: ArrayList<QualityOptionsBean>? = null
    var resId //  资源id
            : String? = null
    var resType //  资源类型
            = 0
    var resUrl //  资源下载地址
            : String? = null

    /**
     * toString leaves out fileSuffixes, isFavorite and isMine.
     */
    override fun toString(): String {
        return "FileInfoBean(fileSize=$fileSize, fileType=$fileType, name=$name, pdfUrl=$pdfUrl, qualityOptions=$qualityOptions, resId=$resId, resType=$resType, resUrl=$resUrl)"
    }
}
