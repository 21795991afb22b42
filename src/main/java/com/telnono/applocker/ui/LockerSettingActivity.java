/*
 * Shows and edits the app locker's settings. Each toggle image mirrors a flag kept in
 * LockerPreference, and a click flips the flag, saves it and swaps the image between the yes and
 * no drawables. initView binds the views, initListener sends every click to onClick, and initData
 * reads the saved flags to set each image's first state and to show the auto-start row and the
 * shake-feedback row only when they apply. The no-uninstall toggle goes through the system
 * device-admin screen, whose answer returns in onActivityResult under request code 1.
 * onWindowFocusChanged overlays a guide on the auto-start row a saved number of times.
 */
package com.telnono.applocker.ui;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.Device;
import com.telnono.applocker.utils.LockerPreference;
import com.telnono.applocker.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用锁设置界面
 */
public class LockerSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mSwitchScreen;
    private ImageView mSwitchInstant;
    private ImageView mSwitchNouninstall;
    private ImageView mSwitchNotificationlock;
    private ImageView mSwitchShakeFeedBack;
    private ImageView back;
    private RelativeLayout rlShakeFeedBack;
    private RelativeLayout MIUIsetting;
    private AbsoluteLayout alMIUIGuide;
    private TextView tvMIUIGuide;
    /**
     * Remaining number of times the auto-start guide overlay is shown. It is copied from
     * LockerPreference on each focus change and written back after it is decremented.
     */
    private  int guideCount;
    /**
     * Build.MODEL followed by Build.DEVICE, set in initData. A "MI" or "HM" substring in it
     * decides whether the auto-start row and its guide appear.
     */
    private String MIversion;
    private NotificationManager manager;
    private DevicePolicyManager devmanager;
    /**
     * Device-admin component built from Device. The same value is checked, added and removed by
     * the no-uninstall toggle.
     */
    private ComponentName componentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_setting);
    }

    @Override
    protected void initView() {
        mSwitchScreen = (ImageView) findViewById(R.id.btn_switch_screen);
        mSwitchInstant = (ImageView) findViewById(R.id.btn_switch_instant);
        mSwitchNouninstall = (ImageView) findViewById(R.id.iv_nouninstall);
        mSwitchNotificationlock = (ImageView) findViewById(R.id.iv_notificationlock);
        MIUIsetting = (RelativeLayout) findViewById(R.id.rlMiuisetting);
        back = (ImageView) findViewById(R.id.iv_back);
        rlShakeFeedBack = (RelativeLayout) findViewById(R.id.rlShakeFeedback);
        mSwitchShakeFeedBack = (ImageView) findViewById(R.id.iv_shakefeedback);
        alMIUIGuide = (AbsoluteLayout) findViewById(R.id.alMIUIGuide);
        tvMIUIGuide = (TextView) findViewById(R.id.tvMIUIGuide);
    }

    @Override
    protected void initListener() {
        mSwitchScreen.setOnClickListener(this);
        mSwitchInstant.setOnClickListener(this);
        mSwitchNouninstall.setOnClickListener(this);
        mSwitchNotificationlock.setOnClickListener(this);
        MIUIsetting.setOnClickListener(this);
        back.setOnClickListener(this);
        mSwitchShakeFeedBack.setOnClickListener(this);
        alMIUIGuide.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The count is reread on every focus change so that a value saved by an earlier pass is
        // seen. While the count is nonzero and the window has focus, each showing uses up one
        // unit. A saved count of 2 shows the guide on the next two focus gains, and after that the
        // count is 0 and the guide stays hidden.
        guideCount = LockerPreference.getInstance(this).getMICount();
        if (hasFocus&&guideCount!=0) {
            if(MIversion.contains("MI")||MIversion.contains("HM")) {
                int screenHeight = Utils.getScreenHeight(getResources());
                // The overlay takes the full screen height so it covers the whole window behind
                // the guide text.
                alMIUIGuide.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        screenHeight));
                alMIUIGuide.setVisibility(View.VISIBLE);
                int[] location = new int[2];
                // Window coordinates of the auto-start row. The guide text is placed 15 pixels
                // right of and below the row's top-left corner, so a row at (0, 400) puts the text
                // at (15, 415).
                MIUIsetting.getLocationInWindow(location);

                AbsoluteLayout.LayoutParams ll = new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        location[0] + 15, location[1] + 15);

                tvMIUIGuide.setLayoutParams(ll);
                guideCount--;
                LockerPreference.getInstance(this).saveMICount(guideCount);
            } else {
                // On other devices the overlay is hidden and the saved count is left unchanged.
                alMIUIGuide.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        // onWindowFocusChanged tests this same string for its own guide check.
        MIversion=Build.MODEL+Build.DEVICE;
        if(MIversion.contains("MI")||MIversion.contains("HM")){
            MIUIsetting.setVisibility(View.VISIBLE);
        } else {
            MIUIsetting.setVisibility(View.GONE);
        }
        manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        devmanager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(this, Device.class);
        // Lock type 0 marks the instant toggle on and type 1 marks the screen toggle on. Any other
        // value leaves both images as the layout sets them.
        switch (LockerPreference.getInstance(this).getType()) {
            case 0:
                mSwitchScreen.setImageResource(R.drawable.ic_togglebtn_no);
                mSwitchInstant.setImageResource(R.drawable.ic_togglebtn_yes);
                break;
            case 1:
                mSwitchScreen.setImageResource(R.drawable.ic_togglebtn_yes);
                mSwitchInstant.setImageResource(R.drawable.ic_togglebtn_no);
                break;
            default:
                break;
        }
        if(LockerPreference.getInstance(this).isNotificationlock()){
            mSwitchNotificationlock.setImageResource(R.drawable.ic_togglebtn_yes);
        }else{
            mSwitchNotificationlock.setImageResource(R.drawable.ic_togglebtn_no);
        }
        if(LockerPreference.getInstance(this).isNouninstall()) {
            mSwitchNouninstall.setImageResource(R.drawable.ic_togglebtn_yes);
        } else {
            mSwitchNouninstall.setImageResource(R.drawable.ic_togglebtn_no);
        }
        if(LockerPreference.getInstance(this).isShakeFeedBack()){
            mSwitchShakeFeedBack.setImageResource(R.drawable.ic_togglebtn_yes);
        }else{
            mSwitchShakeFeedBack.setImageResource(R.drawable.ic_togglebtn_no);
        }
        // The shake-feedback row is shown only when the saved mode equals 11. Its toggle image is
        // still loaded above either way.
        if(LockerPreference.getInstance(this).getMode()== 11){
            rlShakeFeedBack.setVisibility(View.VISIBLE);
        }else{
            rlShakeFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void clearMemory() {
    }

    /**
     * Request code 1 is the device-admin request from the no-uninstall toggle. Only a RESULT_OK
     * answer turns the flag and image on, and any other result changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    mSwitchNouninstall.setImageResource(R.drawable.ic_togglebtn_yes);
                    LockerPreference.getInstance(this).saveNouninstall(true);
                    // The notification-start broadcast is sent only on API level 18 and above,
                    // matching the stop broadcast that is sent when admin rights are removed.
                    if (Build.VERSION.SDK_INT >= 18) {
                        sendBroadcast(new Intent("com.telnono.action.notificationstart"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * One click handler serves every view registered in initListener, dispatched on the view id.
     * Ids without a case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_nouninstall:
                try {
                    // Admin state, not the saved flag, decides which way the toggle goes. When
                    // admin is active, the flag is cleared and admin is removed at once. Otherwise
                    // the system confirmation screen opens, and the flag is only set later in
                    // onActivityResult.
                    if (devmanager.isAdminActive(componentName)) {
                        LockerPreference.getInstance(this).saveNouninstall(false);
                        mSwitchNouninstall.setImageResource(R.drawable.ic_togglebtn_no);
                        devmanager.removeActiveAdmin(componentName);
                        if (Build.VERSION.SDK_INT >= 18) {
                            sendBroadcast(new Intent("com.telnono.action.notificationstop"));
                        }
                    } else {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                "激活将使神指应用锁无法卸载");
                        startActivityForResult(intent, 1);
                    }
                } catch (SecurityException e) {
                    // A SecurityException from the device policy calls is logged and reported with
                    // a short failure toast.
                    e.printStackTrace();
                    Toast.makeText(this, "请求权限失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rlMiuisetting:
                try {
                    // Three explicit components are tried in turn. Starting one that is not
                    // installed throws, and the catch moves on to the next. The toast asking the
                    // user to enable auto-start appears only after a start succeeds, and a
                    // different toast appears when all three fail.
                    ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    startActivity(intent);
                    Toast.makeText(this, "请打开神指应用锁的自启动开关", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    try {
                        ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        startActivity(intent);
                        Toast.makeText(this, "请打开神指应用锁的自启动开关", Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                        try {
                            ComponentName componentName = new ComponentName("com.android.settings", "com.miui.securitycenter.Main");
                            Intent intent = new Intent();
                            intent.setComponent(componentName);
                            startActivity(intent);
                            Toast.makeText(this, "请打开神指应用锁的自启动开关", Toast.LENGTH_SHORT).show();
                        } catch (Exception e3) {
                            Toast.makeText(this, "您的小米手机不支持此功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.iv_notificationlock:
                // Turning the lock notification off cancels notification id 0. Turning it on posts
                // a notification whose icon and action follow the current locking state: when
                // everything is locked it offers to unlock all, and otherwise to lock all.
                if(LockerPreference.getInstance(this).isNotificationlock()){
                    mSwitchNotificationlock.setImageResource(R.drawable.ic_togglebtn_no);
                    LockerPreference.getInstance(this).saveNotificationlock(false);
                    manager.cancel(0);
                } else {
                    mSwitchNotificationlock.setImageResource(R.drawable.ic_togglebtn_yes);
                    LockerPreference.getInstance(this).saveNotificationlock(true);
                    if (LockerPreference.getInstance(this).isLocking()) {
                        Utils.notification(this, R.drawable.ic_launcher, "com.telnono.action.notificationunlock", "神指应用锁(已全部加锁)", "点击一键全部解锁");
                    } else {
                        Utils.notification(this, R.drawable.ic_notification_disable, "com.telnono.action.notificationlock", "神指应用锁(已全部解锁)", "点击一键全部加锁");
                    }
                }
                break;
            case R.id.iv_shakefeedback:
                if(LockerPreference.getInstance(this).isShakeFeedBack()) {
                    LockerPreference.getInstance(this).saveShakeFeedBack(false);
                    mSwitchShakeFeedBack.setImageResource(R.drawable.ic_togglebtn_no);
                } else {
                    LockerPreference.getInstance(this).saveShakeFeedBack(true);
                    mSwitchShakeFeedBack.setImageResource(R.drawable.ic_togglebtn_yes);
                }
                break;
            // Both type toggles share the same logic. Either click flips the saved type between 0
            // and 1, logs an analytics event labelled with the new type, and sets the two images
            // opposite each other so exactly one shows as on.
            case R.id.btn_switch_instant:
                if(LockerPreference.getInstance(this).getType() == 1) {
                    MobclickAgent.onEvent(this,"Locker_Type","即时上锁");
                    LockerPreference.getInstance(this).saveType(0);
                    mSwitchScreen.setImageResource(R.drawable.ic_togglebtn_no);
                    mSwitchInstant.setImageResource(R.drawable.ic_togglebtn_yes);
                } else {
                    MobclickAgent.onEvent(this,"Locker_Type","锁屏上锁");
                    LockerPreference.getInstance(this).saveType(1);
                    mSwitchScreen.setImageResource(R.drawable.ic_togglebtn_yes);
                    mSwitchInstant.setImageResource(R.drawable.ic_togglebtn_no);
                }
                break;
            // This is the same flip as the instant toggle, so clicking the screen toggle while the
            // type is 1 switches back to instant locking.
            case R.id.btn_switch_screen:
                if(LockerPreference.getInstance(this).getType() == 1) {
                    MobclickAgent.onEvent(this,"Locker_Type","即时上锁");
                    LockerPreference.getInstance(this).saveType(0);
                    mSwitchScreen.setImageResource(R.drawable.ic_togglebtn_no);
                    mSwitchInstant.setImageResource(R.drawable.ic_togglebtn_yes);
                } else {
                    MobclickAgent.onEvent(this,"Locker_Type","锁屏上锁");
                    LockerPreference.getInstance(this).saveType(1);
                    mSwitchScreen.setImageResource(R.drawable.ic_togglebtn_yes);
                    mSwitchInstant.setImageResource(R.drawable.ic_togglebtn_no);
                }
                break;
            case R.id.alMIUIGuide:
                // Tapping the overlay hides it for now. The remaining guide count is not changed.
                alMIUIGuide.setVisibility(View.GONE);
                break;
        }
    }
}
