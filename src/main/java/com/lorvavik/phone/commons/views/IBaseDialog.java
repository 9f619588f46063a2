/*
 * Show, hide and visibility contract implemented by BaseNormalDialog.
 */
package com.lorvavik.phone.commons.views;

public interface IBaseDialog {

    void showDialog();

    void hideDialog();

    boolean isDialogShowing();
}
