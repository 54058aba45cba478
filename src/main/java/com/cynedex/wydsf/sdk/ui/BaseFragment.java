package com.cynedex.wydsf.sdk.ui;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the login fragments: the BaseActivity they sit in and the moves between them.
 */
public class BaseFragment extends Fragment {
    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
    }

    /**
     * Shows fragment in place of this one; the move goes on the back stack, so back returns here.
     */
    public void redirectFragment(Fragment fragment) {
        baseActivity.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commit();
    }

    /**
     * The fragment of class cls the activity already holds (tagged with the class name), else a
     * new one.
     */
    public static BaseFragment getFragmentByName(BaseActivity activity, Class<?> cls) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(cls.getName());
        if (fragment != null) {
            return (BaseFragment) fragment;
        }
        try {
            return (BaseFragment) cls.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }

    /**
     * Ends the login screen, as after a successful login.
     */
    public void dofinish() {
        baseActivity.finish();
    }
}
