/*
 * Full-width dialog anchored to the bottom of the screen, built on BaseDialogWrapper from the
 * dialog_withdrawal layout. It offers two actions: cancel, which only dismisses it, and call
 * customer, which passes the activity and a fixed number to BaseUtils.callSomebody and then
 * dismisses. Both click listeners are attached in onFinishInflate, which receives the content
 * view.
 */
package com.brabevel.mobile.doctorclient.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.utils.BaseUtils;

public class WithdrawDialog extends BaseDialogWrapper implements View.OnClickListener {

    /**
     * Kept because callSomebody is given an Activity.
     */
    private Activity mActivity;

    public WithdrawDialog(Activity activity) {
        super(activity, R.layout.dialog_withdrawal);
        setFullWidth(true);
        setGravity(Gravity.BOTTOM);
        mActivity = activity;
    }

    @Override
    protected void onFinishInflate(View contentView) {
        super.onFinishInflate(contentView);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_call_customer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismissDialog();
                break;
            // The call is requested before the dialog is dismissed.
            case R.id.tv_call_customer:
                BaseUtils.callSomebody(mActivity, "4000000000");
                dismissDialog();
                break;
        }
    }
}
