/*
 * A modal dialog that shows loading progress as a bar plus a percentage label. Outside touches and
 * the back key do not close it, so calling code must dismiss it. Its views are bound in onCreate,
 * so setContent only works after the dialog has been shown.
 */
package com.cynedex.wydsf.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynedex.wydsf.R;

public class CustomProgressDialog extends Dialog {
	private Context mContext;
	private TextView mLoadingTv;
	private LinearLayout mLoadingLL;
	private ImageView mImageView;
	private int mResid;
	private String mLoadingTip;
	private AnimationDrawable mAnimation;
	private String oldLoadingTip;
	private ProgressBar numberProgressBar;

	public CustomProgressDialog(Context context, int resid) {
		super(context, R.style.sdk_dialog);
		this.mContext = context;
		this.mResid = resid;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initData hides mImageView, which is only found there.
		initView();
		initData();
	}

	// Back key is ignored so the dialog stays until dismissed by code
	@Override
	public void onBackPressed() {

	}

	private void initData() {
		mImageView.setVisibility(View.GONE);
	}
	private int count = 0;
	/**
	 * Updates both the bar and the label from one value; for example, 42 sets the bar to 42 and
	 * shows "42%".
	 */
	public void setContent(int progress){
		numberProgressBar.setProgress(progress);
		mLoadingTv.setText(progress+"%");
	}
	/**
	 * Inflates progress_dialog and keeps the child views that the other methods use.
	 */
	private void initView() {
		setContentView(R.layout.progress_dialog);
		mLoadingTv = findViewById(R.id.loadingTv);
		mLoadingLL = findViewById(R.id.progress_dialog_ll);
		mImageView = findViewById(R.id.loadingIv);
		numberProgressBar = findViewById(R.id.progress_bar);
	}

}
