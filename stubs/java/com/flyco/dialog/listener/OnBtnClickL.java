// Stand-in for FlycoDialog's OnBtnClickL (com.flyco.dialog.listener), written for this app: the click callback of a dialog button.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
