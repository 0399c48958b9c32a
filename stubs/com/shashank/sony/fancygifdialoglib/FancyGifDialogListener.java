// Stand-in for the FancyGifDialog library (com.shashank.sony.fancygifdialoglib): a dialog button's action.
package com.shashank.sony.fancygifdialoglib;

public interface FancyGifDialogListener {
    void OnClick();
}
