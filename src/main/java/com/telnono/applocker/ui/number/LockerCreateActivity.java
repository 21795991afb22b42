/*
 * Lets the user set a new four-digit password by entering it twice on a keypad. setPassword fills
 * the slots num1..num4. When the fourth slot is filled, it stores the code as pwd1 or pwd2
 * according to step and posts a handler message, whose what equals step, 100 ms later. Message 1
 * calls repeatPassword, which moves to step 2 and empties the slots. Message 2 saves pwd2 if it
 * matches pwd1 and otherwise asks for the repeat again, keeping pwd1. Both saving and backing out
 * call LockerService.mListener.setPass(true).
 */
package com.telnono.applocker.ui.number;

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
import com.telnono.applocker.service.LockerService;
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.KeyButton;

/**
 * 数字锁，设置密码界面
 *
 */
public class LockerCreateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mPassword1, mPassword2, mPassword3, mPassword4;
    private Drawable  mPasswordDrawable, mNonePasswordDrawable;
    private KeyButton mKey1, mKey2, mKey3, mKey4, mKey5, mKey6;
    private KeyButton mKey7, mKey8, mKey9, mKey0, mKeyDelete;
    /**
     * Hint text that changes to the repeat prompt once the first entry is complete.
     */
    private TextView  mTvInputHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_create);
    }

    @Override
    protected void initView() {
        mTvInputHint = (TextView) findViewById(R.id.tv_input_hint);

        mPasswordDrawable = getResources().getDrawable(
                R.drawable.locker_pwd_have);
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
    }

    @Override
    protected void initData() {
        // Starts at the first entry; step only ever moves to 2, through repeatPassword.
        step = 1;

        // 初始化密码
        num1 = "";
        num2 = "";
        num3 = "";
        num4 = "";
        pwd1 = "";
        pwd2 = "";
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
    }

    /**
     * Uses the same slot logic as the block screen, but a full code is kept for the handler rather
     * than checked here. Example: in step 1, pressing 5, 9, 0, 2 sets pwd1 to "5902" and posts
     * message 1.
     */
    protected void setPassword(String num) {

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

        if (!num4.equalsIgnoreCase("")) {
            if (step == 1) {
                pwd1 = num1 + num2 + num3 + num4;
                // Passing step as the message what lets the handler tell the first entry from the
                // repeat.
                mHandler.sendEmptyMessageDelayed(step, 100);
            } else if (step == 2) {
                pwd2 = num1 + num2 + num3 + num4;
                mHandler.sendEmptyMessageDelayed(step, 100);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            // Delete clears the last filled slot, from num4 back to num1, and does nothing when
            // all slots are empty.
            case R.id.key_delete:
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
        }
    }

    /**
     * Called after the first entry and after a mismatch. pwd1 is kept, so a mismatch asks only for
     * the repeat again, not for a new first entry.
     */
    protected void repeatPassword() {
        step = 2;
        mTvInputHint.setText(R.string.locker_str_repeat_set_pwd);
        num1 = "";
        num2 = "";
        num3 = "";
        num4 = "";
        mPassword1.setImageDrawable(mNonePasswordDrawable);
        mPassword2.setImageDrawable(mNonePasswordDrawable);
        mPassword3.setImageDrawable(mNonePasswordDrawable);
        mPassword4.setImageDrawable(mNonePasswordDrawable);
    }

    @Override
    protected void clearMemory() {

    }

    /**
     * 1 while the first entry is being collected, 2 while the repeat is being collected.
     */
    private int            step;
    /**
     * Runs 100 ms after the fourth digit, so the last filled dot is visible before the slots
     * change.
     */
    @SuppressLint("HandlerLeak")
    private Handler        mHandler = new Handler() {

                                        @Override
                                        public void dispatchMessage(
                                                Message msg) {
                                            // Example: pwd1 "1234" and pwd2 "1243" differ, so the
                                            // slots clear for another repeat; entering 1234 again
                                            // then saves the password.
                                            switch (msg.what) {
                                                case 1:
                                                    repeatPassword();
                                                    break;
                                                case 2:
                                                    // The comparison ignores case, which for digit
                                                    // strings is the same as exact equality.
                                                    if (pwd1.equalsIgnoreCase(pwd2)) {
                                                        LockerPreference
                                                                .getInstance(LockerCreateActivity.this)
                                                                .savePassword(
                                                                        pwd2);
                                                        Toast.makeText(
                                                                LockerCreateActivity.this,
                                                                "密码设置成功",
                                                                Toast.LENGTH_SHORT).show();
                                                        // setPass(true) is also called on back, so the
                                                        // service receives it whether the password was saved
                                                        // or abandoned.
                                                        LockerService.mListener
                                                                .setPass(true);
                                                        finish();
                                                    } else {
                                                        repeatPassword();
                                                        Toast.makeText(
                                                                LockerCreateActivity.this,
                                                                "密码不一致，请重新输入",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                    break;
                                            }
                                        }
                                    };
    /**
     * First and repeated codes; pwd1 stays set across mismatches.
     */
    private String           pwd1, pwd2;

    /**
     * One digit per slot, with an empty string marking a free slot; the slots are filled in order
     * and emptied by repeatPassword or by delete.
     */
    private String           num1, num2, num3, num4;

    @Override
    public void onBackPressed() {
        Toast.makeText(LockerCreateActivity.this, "放弃设置新密码！", Toast.LENGTH_SHORT).show();
        LockerService.mListener.setPass(true);
        super.onBackPressed();
    }
}
