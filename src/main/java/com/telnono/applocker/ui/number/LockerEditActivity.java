/*
 * Runs a three-step change of a four-digit PIN: the user enters the current PIN, then a new one,
 * then the new one again. Each key press goes from onClick to setPassword, which fills four digit
 * slots and their dot images in order. When the fourth slot fills, the joined digits are stored
 * for the current step and a delayed handler message whose what equals step decides the next move.
 * The forget link opens an AnswerQuestionView whose correct answer jumps straight to step 2.
 * initView must run before initListener, which attaches listeners to the views it finds.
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
import com.telnono.applocker.ui.BaseActivity;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.view.AnswerQuestionView;
import com.telnono.applocker.view.KeyButton;

public class LockerEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    /**
     * 密码框
     */
    private ImageView mPassword1, mPassword2, mPassword3, mPassword4, mIvStep;
    /**
     * 输入提示
     */
    private TextView mTvInputHint, mTvForget;
    /**
     * 密码焦点图片
     */
    private Drawable mPasswordDrawable;
    /**
     * 密码未焦点图片
     */
    private Drawable mNonePasswordDrawable;
    /**
     * 密码分三步设置
     */
    private int step;
    /**
     * 密码框对应的密码
     */
    private String num1, num2, num3, num4;
    /**
     * Joined four-digit entries for step 1 (current PIN), step 2 (new PIN) and step 3
     * (confirmation); each starts empty and is set only when its step's fourth digit is entered.
     */
    private String pwd1, pwd2, pwd3;
    /**
     * 按键
     */
    private KeyButton mKey0, mKey1, mKey2, mKey3, mKey4, mKey5, mKey6, mKey7, mKey8, mKey9, mKeyDelete;
    /**
     * Dialog for the forget-password path, created in initView so initListener can attach its
     * correct-answer callback.
     */
    private AnswerQuestionView questionView;
    /**
     * Checks a completed entry; msg.what is the step that was active when the fourth digit went
     * in, so cases 1, 2 and 3 match the three steps.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Compares the step-1 entry with the saved password; on a mismatch the slots
                    // and dots are cleared and step stays 1 for a retry, otherwise newPassword
                    // moves to step 2.
                    if (!pwd1.equalsIgnoreCase(LockerPreference.getInstance(LockerEditActivity.this).getPassword())) {
                        num1 = "";
                        num2 = "";
                        num3 = "";
                        num4 = "";
                        mPassword1.setImageDrawable(mNonePasswordDrawable);
                        mPassword2.setImageDrawable(mNonePasswordDrawable);
                        mPassword3.setImageDrawable(mNonePasswordDrawable);
                        mPassword4.setImageDrawable(mNonePasswordDrawable);
                        Toast.makeText(LockerEditActivity.this, "密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    } else {
                        newPassword();
                    }
                    break;
                // Step 2 has no check: any four-digit new PIN moves on to confirmation.
                case 2:
                    confirmPassword();
                    break;
                case 3:
                    // Saves pwd2 only when the confirmation matches it; on a mismatch
                    // confirmPassword clears the slots and keeps step at 3 and pwd2 as it is, so
                    // only the confirmation is re-entered.
                    if (pwd2.equalsIgnoreCase(pwd3)) {
                        LockerPreference.getInstance(LockerEditActivity.this).savePassword(pwd2);
                        Toast.makeText(LockerEditActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        confirmPassword();
                        Toast.makeText(LockerEditActivity.this, "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_edit);
    }


    @Override
    protected void initView() {
        // Step indicator image, swapped to the step 2 or step 3 drawable by newPassword and
        // confirmPassword.
        mIvStep = (ImageView) findViewById(R.id.iv_step);
        mTvInputHint = (TextView) findViewById(R.id.tv_input_hint);
        back = (ImageView) findViewById(R.id.iv_back);

        // Filled and empty dot drawables, shared by all four slot images.
        mPasswordDrawable = getResources().getDrawable(R.drawable.locker_pwd_have);
        mNonePasswordDrawable = getResources().getDrawable(R.drawable.locker_pwd_none);
        mPassword1 = (ImageView) findViewById(R.id.pwd_1);
        mPassword2 = (ImageView) findViewById(R.id.pwd_2);
        mPassword3 = (ImageView) findViewById(R.id.pwd_3);
        mPassword4 = (ImageView) findViewById(R.id.pwd_4);
        mTvForget= (TextView) findViewById(R.id.tv_forget_pwd);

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
        questionView = new AnswerQuestionView(this);
    }

    @Override
    protected void initData() {
        // Step 1 means verifying the current PIN; an empty string in a slot means no digit has
        // been entered there yet.
        step = 1;
        num1 = "";
        num2 = "";
        num3 = "";
        num4 = "";
        pwd1 = "";
        pwd2 = "";
        pwd3 = "";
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
        back.setOnClickListener(this);
        mKeyDelete.setOnClickListener(this);
        mTvForget.setOnClickListener(this);
        // A correct answer calls newPassword, which sets step 2 and clears the slots without the
        // step-1 comparison against the stored password.
        questionView.setOnCorrectListener(new AnswerQuestionView.OnCorrectListener() {
            @Override
            public void OnCorrect() {
                newPassword();
            }
        });
    }

    /**
     * Writes the digit into the first empty slot of num1 to num4 and shows that slot's filled dot;
     * when all four are full no slot changes. Example: with "1" and "2" entered, pressing 3 fills
     * num3 and pwd_3.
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

        // Once num4 is set, the digits are joined, so "5", "0", "9", "1" gives "5091", and stored
        // for the current step; the message posted 100 ms later carries what = step, and the
        // fourth dot stays filled until the handler resets the slots.
        if (!num4.equalsIgnoreCase("")) {
            if (step == 1) {
                pwd1 = num1 + num2 + num3 + num4;
                mHandler.sendEmptyMessageDelayed(step, 100);
            } else if (step == 2) {
                pwd2 = num1 + num2 + num3 + num4;
                mHandler.sendEmptyMessageDelayed(step, 100);
            } else if (step == 3) {
                pwd3 = num1 + num2 + num3 + num4;
                mHandler.sendEmptyMessageDelayed(step, 100);
            }
        }
    }

    /**
     * Moves to step 2: hides the forget link, updates the step image and hint, and clears all four
     * slots and dots so the new PIN starts at num1.
     */
    protected void newPassword() {
        mTvForget.setVisibility(View.GONE);
        step = 2;
        mIvStep.setImageDrawable(getResources().getDrawable(R.drawable.locker_edit_pwd_step_2));
        mTvInputHint.setText(R.string.locker_str_input_new_pwd);
        num1 = "";
        num2 = "";
        num3 = "";
        num4 = "";
        mPassword1.setImageDrawable(mNonePasswordDrawable);
        mPassword2.setImageDrawable(mNonePasswordDrawable);
        mPassword3.setImageDrawable(mNonePasswordDrawable);
        mPassword4.setImageDrawable(mNonePasswordDrawable);
    }

    /**
     * Moves to step 3; it runs both after step 2 and after a failed confirmation, and it leaves
     * pwd2 untouched so a retry is checked against the same new PIN.
     */
    protected void confirmPassword() {
        step = 3;
        mIvStep.setImageDrawable(getResources().getDrawable(R.drawable.locker_edit_pwd_step_3));
        mTvInputHint.setText(R.string.locker_str_input_confirm_pwd);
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
     * Back closes the screen without saving, the forget link opens the question dialog, digit keys
     * pass their digit to setPassword, and delete clears the last filled slot.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_forget_pwd:
                questionView.showDialog();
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
            // Clears only the highest filled slot and its dot, working from num4 down to num1;
            // with all slots empty it does nothing. Example: slots "7", "3", "", "" lose "3".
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
}
