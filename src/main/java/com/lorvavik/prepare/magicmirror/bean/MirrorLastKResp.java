/*
 * Network response wrapper whose data field holds one LastSelectedCatalogBean, alongside whatever
 * BaseResponseResult contributes.
 */
package com.lorvavik.prepare.magicmirror.bean;

import com.lorvavik.phone.commons.net.model.BaseResponseResult;
import com.lorvavik.prepare.beans.LastSelectedCatalogBean;

public class MirrorLastKResp extends BaseResponseResult {
    public LastSelectedCatalogBean data;
}
