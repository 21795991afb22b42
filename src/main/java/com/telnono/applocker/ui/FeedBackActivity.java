/*
 * Collects a feedback message and an optional contact, caps the message at 300 characters with a
 * live counter, and sends both with the app version, device model and OS release. Submission runs
 * on one background thread. The result is posted back through a Handler to the main thread, which
 * dismisses the progress dialog and either clears the form or reports a network problem. The app
 * version is read in initData and stays "无" if the package lookup fails.
 */
package com.telnono.applocker.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnono.applocker.R;
import com.telnono.applocker.utils.TorchTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedBackActivity extends BaseActivity {
	private String content;
	private String contach;
	private EditText feedback_content;
	private EditText feedback_contach;
	private Button feedback_submit;
	private ProgressDialog dialog;
	private TextView words_num;
	private CharSequence temp;
	/**
	 * These three start as the "无" placeholder; model and os_version are overwritten on each
	 * submit.
	 */
	private String model = "无";
	private String os_version = "无";
	private String version = "无";
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
	}

	@Override
	protected void initView() {
		dialog = new ProgressDialog(this);
		dialog.setTitle(null);
		dialog.setMessage("数据提交中...");
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_contach = (EditText) findViewById(R.id.feedback_contach);
		feedback_submit = (Button) findViewById(R.id.feedback_submit);
		words_num = (TextView) findViewById(R.id.words_num);
		back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initListener() {
		feedback_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows the current length, and anything past 300 characters is cut
				// off. For example, pasting to reach 310 characters deletes positions 300 to 309,
				// and the following setText fires this watcher again with 300 characters.
				int number = s.length();
				words_num.setText(number + "/300");
				if (temp.length() > 300) {
					s.delete(300, temp.length());
					feedback_content.setText(s);
				}

			}
		});
		feedback_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = feedback_content.getText().toString().trim();
				contach = feedback_contach.getText().toString().trim();
				model = Build.MODEL; // 型号
				os_version = Build.VERSION.RELEASE; // 系统版本号
				// An empty contact is sent as the "无" placeholder rather than an empty string. A
				// message that is empty after trimming is rejected with a toast, and nothing is
				// sent.
				if (TextUtils.isEmpty(contach)) {
					contach = "无";
				}
				if (content.length() > 0) {
					// The field values were copied into members above because the task reads them
					// from the background thread.
					executorService.submit(yijiantask);
					dialog.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.feedback_toask, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 返回
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * A single-thread executor runs submissions one at a time, in the order they were tapped.
	 */
	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	private Runnable yijiantask = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// Whatever TorchTask.YiJian returns is passed on unchanged as the message object; the
			// handler treats an object equal to 0 as success.
			msg.obj = TorchTask.YiJian(version, content, contach, os_version,
					model);
			handlertype.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handlertype = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj.equals(0)) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "提交成功啦，下次再来噢",
						Toast.LENGTH_SHORT).show();
				feedback_content.setText("");
				feedback_contach.setText("");
				feedback_content.setHint("对我有什么想法，都说出来吧！");
				feedback_contach.setHint("大侠，请留下您的邮箱或QQ号");
			} else {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络不通，再试试呢！",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void initData() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void clearMemory() {
		// shutdown refuses new submissions, but a task already queued still runs to completion.
		executorService.shutdown();
	}
}
