/*
 * Keeps listeners through weak references, so being registered does not stop them from being
 * garbage collected. add and remove match objects by identity, and add refuses nulls and
 * duplicates; iterator hands each still-live object to a callback.
 */
package com.lorvavik.downloadlib.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeakListenerHolder<T> {
    private final List<WeakReference<T>> objList = new ArrayList<>();

    public boolean add(T obj) {
        if (obj == null) {
            return false;
        }

        boolean exist = false;

        // Uses == rather than equals, so two equal but distinct objects can both be added.
        for (WeakReference<T> weakObj : objList) {
            if (weakObj.get() == obj) {
                exist = true;
            }
        }

        if (exist) {
            return false;
        }

        objList.add(new WeakReference<T>(obj));
        return true;
    }

    public void clear() {
        objList.clear();
    }

    public void iterator(IteratorListener<T> iteratorListener) {
        if (iteratorListener == null) {
            return;
        }

        // Loops over a copy, so a callback may call add or remove without a
        // ConcurrentModificationException.
        for (WeakReference<T> weakObj : new ArrayList<>(objList)) {
            T obj = weakObj.get();

            // The referent was already collected; it is skipped, and its entry stays in the list.
            if (obj == null) {
                continue;
            }
            iteratorListener.onIterator(obj);
        }
    }

    /**
     * @param obj 需要删除的对象
     * @return true：删除成功；false：未找到要删除的对象
     */
    public boolean remove(T obj) {
        if (obj == null) {
            return false;
        }

        for (WeakReference<T> weakObj : objList) {
            if (weakObj.get() == obj) {
                objList.remove(weakObj);
                // Returns straight after removing, so the for-each never continues over the
                // changed list.
                return true;
            }
        }
        return false;
    }

    public interface IteratorListener<T> {
        void onIterator(T t);
    }
}
