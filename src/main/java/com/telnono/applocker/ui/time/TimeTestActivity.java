/*
 * Shows a four-digit keypad that asks the user to type the current clock time without its colon,
 * and finishes with result code 1 once Utils.checkTime accepts the entry. Digit keys go through
 * setPassword, which fills num1 to num4 in order and lights the matching indicator, while the
 * delete key empties the last filled slot. When the fourth slot fills, the digits are joined and
 * checked; on a mismatch a toast is shown and a delayed message to mHandler wipes all four slots
 * and indicators. initView must run before initListener and initData, because both use the views
 * it looks up.
 */
package com.telnono.applocker.ui.time;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.Utils;
import com.telnono.applocker.view.KeyButton;

public class TimeTestActivity extends BaseActivity implements View.OnClickListener{
	private KeyButton mKey0, mKey1, mKey2, mKey3, mKey4, mKey5, mKey6, mKey7,
			mKey8, mKey9, mKeyDelete;

	private Drawable mPasswordDrawable;
	private Drawable mNonePasswordDrawable;

	private ImageView mPassword1;
	private ImageView mPassword2;
	private ImageView mPassword3;
	private ImageView mPassword4;
	private ImageView back;
	private TextView tvInputHint;
	/**
	 * The four digits joined in order; built only when the fourth slot has just been filled.
	 */
	private String pwd;
	
	/**
	 * Each slot holds one digit or "" when empty; slots fill left to right and empty right to
	 * left, so an empty slot never comes before a filled one.
	 */
	private String num1;
	private String num2;
	private String num3;
	private String num4;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Every message resets all four slots and indicators, whatever its what value, because
		// dispatchMessage is overridden directly.
		public void dispatchMessage(Message msg) {
			num1 = "";
			num2 = "";
			num3 = "";
			num4 = "";

			mPassword1.setImageDrawable(mNonePasswordDrawable);
			mPassword2.setImageDrawable(mNonePasswordDrawable);
			mPassword3.setImageDrawable(mNonePasswordDrawable);
			mPassword4.setImageDrawable(mNonePasswordDrawable);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_test);
	}

	@Override
	protected void initView() {
		// Both drawables are loaded once and reused for every indicator change.
		mPasswordDrawable = getResources()
				.getDrawable(R.drawable.locker_pwd_have);
		mNonePasswordDrawable = getResources().getDrawable(
				R.drawable.locker_pwd_none);

		mPassword1 = (ImageView) findViewById(R.id.pwd_1);
		mPassword2 = (ImageView) findViewById(R.id.pwd_2);
		mPassword3 = (ImageView) findViewById(R.id.pwd_3);
		mPassword4 = (ImageView) findViewById(R.id.pwd_4);

		mKey0 = (KeyButton) findViewById(R.id.key_0);
		mKey1 = (KeyButton) findViewById(R.id.key_1);
		mKey2 = (KeyButton) findViewById(R.id.key_2);
		mKey3 = (KeyButton) findViewById(R.id.key_3);
		mKey4 = (KeyButton) findViewById(R.id.key_4);
		mKey5 = (KeyButton) findViewById(R.id.key_5);
		mKey6 = (KeyButton) findViewById(R.id.key_6);
		mKey7 = (KeyButton) findViewById(R.id.key_7);
		mKey8 = (KeyButton) findViewById(R.id.key_8);
		mKey9 = (KeyButton) findViewById(R.id.key_9);
		mKeyDelete = (KeyButton) findViewById(R.id.key_delete);

		back = (ImageView) findViewById(R.id.iv_back);
		tvInputHint = (TextView) findViewById(R.id.tv_input_hint);
	}

	@Override
	protected void initListener() {
		mKey0.setOnClickListener(this);
		mKey1.setOnClickListener(this);
		mKey2.setOnClickListener(this);
		mKey3.setOnClickListener(this);
		mKey4.setOnClickListener(this);
		mKey5.setOnClickListener(this);
		mKey6.setOnClickListener(this);
		mKey7.setOnClickListener(this);
		mKey8.setOnClickListener(this);
		mKey9.setOnClickListener(this);
		mKeyDelete.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		num1 = "";
		num2 = "";
		num3 = "";
		num4 = "";
		pwd = "";
		// A launch whose FromActivity extra equals "Block" hides the back arrow, so leaving the
		// screen that way is not offered.
		if (getIntent().getStringExtra("FromActivity") != null) {
			if (getIntent().getStringExtra("FromActivity").equals("Block")) {
				back.setVisibility(View.GONE);
			}
		} 
		// If getCurrentTime returns "09:05", the hint shows that time and asks for "0905".
		String p=Utils.getCurrentTime(this);
		tvInputHint.setText("当前时间为："+p+"，请输入："+p.replace(":", ""));
	}

	@Override
	protected void clearMemory() {
	}
	protected void setPassword(String num) {
		// Stores the digit in the first empty slot; with all four filled, a press stores nothing.
		if (num1.equalsIgnoreCase("")) {
			num1 = num;
			mPassword1.setImageDrawable(mPasswordDrawable);
		} else if (num2.equalsIgnoreCase("")) {
			num2 = num;
			mPassword2.setImageDrawable(mPasswordDrawable);
		} else if (num3.equalsIgnoreCase("")) {
			num3 = num;
			mPassword3.setImageDrawable(mPasswordDrawable);
		} else if (num4.equalsIgnoreCase("")) {
			num4 = num;
			mPassword4.setImageDrawable(mPasswordDrawable);
		}
		// The check runs whenever the fourth slot holds a digit, so four presses are needed before
		// any result.
		if (!num4.equalsIgnoreCase("")) {

			pwd=num1+num2+num3+num4;	
			
			if(Utils.checkTime(this, pwd)) {
				setResult(1);
				finish();
			}else {
				Toast.makeText(this, "时间错误，请重新输入", Toast.LENGTH_SHORT).show();
				// Clearing happens 100 ms later through mHandler rather than inline.
				mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes without calling setResult, so the result stays the default RESULT_CANCELED.
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.key_1:
			setPassword("1");
			break;
		case R.id.key_4:
			setPassword("4");
			break;
		case R.id.key_7:

			setPassword("7");
			break;
		case R.id.key_2:
			setPassword("2");
			break;
		case R.id.key_5:
			setPassword("5");
			break;
		case R.id.key_8:
			setPassword("8");
			break;
		case R.id.key_0:

			setPassword("0");
			break;
		case R.id.key_3:

			setPassword("3");
			break;
		case R.id.key_6:
			setPassword("6");
			break;
		case R.id.key_9:
			setPassword("9");
			break;
		case R.id.key_delete:
			// Empties only the highest filled slot per press; with every slot empty the press does
			// nothing.
			if (!num4.equalsIgnoreCase("")) {
				mPassword4.setImageDrawable(mNonePasswordDrawable);
				num4 = "";
			} else if (!num3.equalsIgnoreCase("")) {
				mPassword3.setImageDrawable(mNonePasswordDrawable);
				num3 = "";
			} else if (!num2.equalsIgnoreCase("")) {
				mPassword2.setImageDrawable(mNonePasswordDrawable);
				num2 = "";
			} else if (!num1.equalsIgnoreCase("")) {
				mPassword1.setImageDrawable(mNonePasswordDrawable);
				num1 = "";
			}
			break;
		default:
			break;
		}

	}

}
