/*
 * A dialog in the gm_dialog style that shows the ad_dialog layout, set up entirely in its
 * constructor.
 */
package com.cynedex.wydsf.ad;

import android.app.Dialog;
import android.content.Context;

import com.cynedex.wydsf.R;

/**
 * 广告开始前显示的等待框（ADUtil）
 */
public class ADDialog extends Dialog {

    public ADDialog(Context context) {
        super(context, R.style.gm_dialog);
        setContentView(R.layout.ad_dialog);
    }
}
