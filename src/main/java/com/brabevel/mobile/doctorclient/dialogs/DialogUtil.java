/*
 * Builds small centred dialogs from layout resources, shows them, wires their buttons to a
 * ConfirmCallBackInf and returns the shown Dialog. Two of them share one amount-entry layout: a
 * TextWatcher makes the confirm button clickable only while the typed number is in range, and
 * confirming passes the text on only when it is non-empty and all digits. Each show method stores
 * an application context in mContext before any button can be pressed, and dimissDialog and the
 * keyboard closing depend on it.
 */
package com.brabevel.mobile.doctorclient.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.utils.KeyBoardUtils;

public class DialogUtil {

	/**
	 * Application context of the most recently shown dialog, so no finished activity is kept; every
	 * show method overwrites it, and dimissDialog and the keyboard closing use it.
	 */
	private static Context mContext;

	/**添加邀请码弹窗*/
	public static Dialog showAddInviteCodeDialog(final Context context,
			final int low,final int up, final ConfirmCallBackInf callBack) {

		// Inflated with no parent and then set as the dialog's content; showShoukuanDialog reuses
		// this same layout.
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_add_invite_code_dialog, null, false);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		mContext = context.getApplicationContext();
		dialog.setContentView(layout);
		final EditText addCodeEt = (EditText) layout.findViewById(R.id.id_add_recommend_code_et);
		KeyBoardUtils.KeyBoard(addCodeEt,"open");
		addCodeEt.setFocusable(true);
		addCodeEt.setFocusableInTouchMode(true);

		final Button confirmBt = (Button) layout
				.findViewById(R.id.id_add_recommend_confirm_bt);
		
		TextView moneyQujian = (TextView) layout
				.findViewById(R.id.money_qujian);
		// Shows the accepted range: low 30 and up 200 give "30-200" followed by the fixed text.
		moneyQujian.setText(low+"-"+up+"元之间包含挂号费");
		
		addCodeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field makes confirm unclickable. Otherwise the text is parsed, and
				// confirm is enabled only when low <= value <= up, inclusive at both ends: with 30
				// and 200, both 30 and 200 enable it and 29 does not.
				String moneyNum=s+"";
				if(moneyNum.equals("")){
					confirmBt.setBackgroundResource(R.drawable.city_bg);
					confirmBt.setClickable(false);
				}else{
					int moneyNums=Integer.parseInt(""+moneyNum);
					if(moneyNums<=up&&moneyNums>=low){
						confirmBt.setBackgroundResource(R.drawable.bg_cancel_blue);
						confirmBt.setClickable(true);
					}else{
						confirmBt.setBackgroundResource(R.drawable.city_bg);
						confirmBt.setClickable(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the text is checked, so an empty or non-digit
				// entry only clears the field of a dialog that is already closed, and the callback
				// is not called.
				dimissDialog(dialog, addCodeEt);
				if (callBack != null) {
					
					// The raw text goes to the callback only when it is non-empty and isNumeric
					// accepts it.
					if(!("" + addCodeEt.getText()).equals("")&&isNumeric(""+addCodeEt.getText())){
						callBack.onConfirmClick(addCodeEt.getText().toString());
					}else{
						addCodeEt.setText("");
					}
					
				}
				// The keyboard is closed here after the dismiss; showShoukuanDialog does it
				// before.
				KeyBoardUtils.closeKeybord(addCodeEt, mContext);
			}
		});
		Button cancelBt = (Button) layout
				.findViewById(R.id.id_add_recommend_cancel_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimissDialog(dialog, addCodeEt);
				KeyBoardUtils.closeKeybord(addCodeEt,  mContext);
			}
		});

		// The back key and taps outside also close the dialog, and those paths do not go through
		// dimissDialog or the callback.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// The window is read after setContentView; it is centred and given a fixed width from a
		// dimension resource, so the width scales with screen density.
		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		lp.width = context.getResources().getDimensionPixelSize(R.dimen.yy_dimens_280);
		dialogWindow.setAttributes(lp);

		dialog.show();
		// Returned already showing, so the caller can keep it and dismiss it later.
		return dialog;

	}
	/**收款弹窗*/
	public static Dialog showShoukuanDialog(final Context context,final ConfirmCallBackInf callBack) {

		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_add_invite_code_dialog, null, false);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		mContext = context.getApplicationContext();

		dialog.setContentView(layout);
		final EditText addCodeEt = (EditText) layout.findViewById(R.id.id_add_recommend_code_et);
		KeyBoardUtils.KeyBoard(addCodeEt,"open");
		addCodeEt.setFocusable(true);
		addCodeEt.setFocusableInTouchMode(true);
		// Hides the title so only the prompt and the field show, unlike the invite-code variant.
		layout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		final Button confirmBt = (Button) layout
				.findViewById(R.id.id_add_recommend_confirm_bt);
		
		TextView moneyQujian = (TextView) layout
				.findViewById(R.id.money_qujian);
		moneyQujian.setText("请输入收款金额:");
		addCodeEt.setHint("金额不得低于51元");
		addCodeEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String moneyNum=s+"";
				if(moneyNum.equals("")){
					confirmBt.setBackgroundResource(R.drawable.city_bg);
					confirmBt.setClickable(false);
				}else{
					int moneyNums=Integer.parseInt(""+moneyNum);
					// Only a lower bound applies here: 51 or more enables confirm, 50 does not,
					// and there is no upper limit.
					if(moneyNums>=51){
						confirmBt.setBackgroundResource(R.drawable.bg_cancel_blue);
						confirmBt.setClickable(true);
					}else{
						confirmBt.setBackgroundResource(R.drawable.city_bg);
						confirmBt.setClickable(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same confirm flow as the invite-code dialog, except the keyboard is closed
				// before the dismiss.
				KeyBoardUtils.closeKeybord(addCodeEt, mContext);
				dimissDialog(dialog, addCodeEt);
				if (callBack != null) {
					if(!("" + addCodeEt.getText()).equals("")&&isNumeric(""+addCodeEt.getText())){
						callBack.onConfirmClick(addCodeEt.getText().toString());
					}else{
						addCodeEt.setText("");
					}
				}
			}
		});
		Button cancelBt = (Button) layout
				.findViewById(R.id.id_add_recommend_cancel_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimissDialog(dialog, addCodeEt);
				KeyBoardUtils.closeKeybord(addCodeEt,  mContext);
			}
		});

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		lp.width = context.getResources().getDimensionPixelSize(R.dimen.yy_dimens_280);
		dialogWindow.setAttributes(lp);

		dialog.show();
		return dialog;

	}

	/**
	 * Dismisses the dialog, then hides the soft keyboard through the input method service using
	 * the view's window token. It reads the static mContext, so a show method must have run first.
	 * Either argument may be null, and that step is then skipped.
	 */
	private static void dimissDialog(Dialog dialog, View keyBoardView) {
		if(dialog != null)
			dialog.dismiss();
		if(keyBoardView != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getApplicationContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(keyBoardView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Returns true for an empty string because the loop never runs, so callers check for emptiness
	 * separately. Character.isDigit also accepts Unicode digits outside ASCII 0-9.
	 */
	public static boolean isNumeric(String str){  
			for (int i = 0; i < str.length(); i++){
				System.out.println(str.charAt(i));
				if (!Character.isDigit(str.charAt(i))){  
					return false;  
				}
			}  
			return true;  
	}  
	
	/**
	 * Two-button dialog. Confirm dismisses and then calls back with an empty string; cancel only
	 * dismisses. There is no input field, so no keyboard handling is needed.
	 */
	public static Dialog showSimpleDialog(final Context context,String title,String msg,final ConfirmCallBackInf callBack) {

		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_simple_dialog, null, false);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		mContext = context.getApplicationContext();
		dialog.setContentView(layout);

		TextView tipTv = (TextView) layout
				.findViewById(R.id.id_order_tip_tv);
		TextView titleTv = (TextView) layout
				.findViewById(R.id.id_order_cancle_tv);
		Button confirmBt = (Button) layout
				.findViewById(R.id.id_order_cancle_sure_bt);
		// The title goes into the view with id id_order_cancle_tv and the message into
		// id_order_tip_tv.
		titleTv.setText(title);
		tipTv.setText(msg);
		confirmBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.onConfirmClick("");
				}
				
			}
		});
		Button cancelBt = (Button) layout
				.findViewById(R.id.id_order_cancle_giveup_bt);
		cancelBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		lp.width = context.getResources().getDimensionPixelSize(R.dimen.yy_dimens_280);
		dialogWindow.setAttributes(lp);

		dialog.show();
		return dialog;

	}
	
	/**
	 * Single-button version of showSimpleDialog built from layout_one_btn_dialog. Its one button
	 * dismisses the dialog and calls back with an empty string; back and outside taps close it
	 * with no callback.
	 */
	public static Dialog showOntBtnDialog(final Context context,String title,String tip,final ConfirmCallBackInf callBack) {

		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.layout_one_btn_dialog, null, false);
		final Dialog dialog = new Dialog(context, R.style.dialog);
		mContext = context.getApplicationContext();
		dialog.setContentView(layout);

		TextView titleTv = (TextView) layout
				.findViewById(R.id.id_order_title_tv);
		TextView tipTv = (TextView) layout
				.findViewById(R.id.id_order_cancle_tv);
		Button confirmBt = (Button) layout
				.findViewById(R.id.id_order_cancle_sure_bt);
		titleTv.setText(title);
		tipTv.setText(tip);
		confirmBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callBack != null) {
					callBack.onConfirmClick("");
				}
				
			}
		});
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		lp.width = context.getResources().getDimensionPixelSize(R.dimen.yy_dimens_280);
		dialogWindow.setAttributes(lp);

		dialog.show();
		return dialog;

	}

	/**
	 * Called on confirm. The amount dialogs pass the entered digits, and the two message dialogs
	 * pass an empty string.
	 */
	public interface ConfirmCallBackInf {
		public void onConfirmClick(String param);
	}
	
}
