/*
 * Callback interface whose single method receives an updated MetaModel.
 */
package com.lorvavik.downloadlib.meta;

public interface MetaListener {
    void onUpdateMeta(MetaModel model);
}
