package com.cynedex.wydsf.sdk.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.cynedex.wydsf.sdk.widget.CustomProgressDialog;

/**
 * Base of the SDK's screens: the loading dialog, opening a screen with the logged-in uid, and the
 * first fragment shown in the screen's content view.
 */
public class BaseActivity extends Activity {
    private CustomProgressDialog mProgressDialog;

    public void showLoading() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this, 0);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Starts cls with the extra "uid".
     */
    public void goToActivity(Class<?> cls, String uid) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Back returns to the fragment before (redirectFragment's back stack), else leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * Shows the first fragment in the content view, tagged with its class name and kept off the
     * back stack, so back from it leaves the screen.
     */
    public void initFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getName())
                .commit();
    }
}
