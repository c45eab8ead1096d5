/*
 * Callback contract the dialogs use to label buttons and report clicks.
 */
package com.tencent.tvgamehall.hall.ui.dialog;

public interface OnDialogClickListener {
    public String getConfirmText();
    public String getCancelText();
    public boolean onConfirmClick();
    public boolean onCancelClick();
}
