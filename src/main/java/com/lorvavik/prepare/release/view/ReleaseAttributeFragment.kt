/*
 * An empty fragment used as the pager's second page.
 */
package com.lorvavik.prepare.release.view

import android.support.v4.app.Fragment

internal class ReleaseAttributeFragment : Fragment() {

}
