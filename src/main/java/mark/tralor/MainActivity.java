/*
 * Translates text through TranslateUtils in one of two modes, chosen in handleIntent from the
 * launching intent. A text/plain ACTION_SEND share shows a dialog-themed result layout and uses
 * auto-detected languages. Any other launch shows the main screen, with source and target spinners
 * and input and output fields. translate() runs the network call on a worker thread and posts
 * SUCCESS or ERROR to handler, which writes into the result view or et_des depending on
 * isShareIntent. editTime and exitTime give two-tap confirmation within 2000 ms for editing the
 * output and for leaving.
 */
package mark.tralor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity {
	/**
	 * Message codes shared by the worker thread and handler; any other code makes handler show
	 * toast_nothing.
	 */
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;
	private Spinner sp_src;
	private Spinner sp_des;
	private EditText et_src;

	private EditText et_des;
	private SharedPreferences sharedPreferences;

	/**
	 * True only for a text/plain share; it makes translate skip the spinners, makes handler write
	 * to the result view, and makes onPause end the process.
	 */
	private boolean isShareIntent;
	private int API = Build.VERSION.SDK_INT;

	/**
	 * Keys must equal the spinner labels exactly, or translate stops with toast_out.
	 */
	private static Map<String, String> map = new HashMap<String, String>();
	// 文字与百度翻译API语言代码构成Map
	static {
		map.put("自动检测", "auto");
		map.put("中文", "zh");
		map.put("英语", "en");
		map.put("日语", "jp");
		map.put("韩语", "kor");
		map.put("西班牙语", "spa");
		map.put("法语", "fra");
		map.put("泰语", "th");
		map.put("阿拉伯语", "ara");
		map.put("俄语", "ru");
		map.put("葡萄牙语", "pt");
		map.put("粤语", "yue");
		map.put("文言文", "wyw");
		map.put("德语", "de");
		map.put("意大利语", "it");
		map.put("荷兰语", "nl");
		map.put("希腊语", "el");
		map.put("中文繁体", "cht");
		map.put("爱沙尼亚语", "est");
		map.put("保加利亚语", "bul");
		map.put("波兰语", "pl");
		map.put("丹麦语", "dan");
		map.put("芬兰语", "fin");
		map.put("捷克语", "cs");
		map.put("罗马尼亚语", "rom");
		map.put("瑞典语", "swe");
		map.put("斯洛文尼亚语", "slo");
		map.put("匈牙利语", "hu");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views; for SUCCESS, msg.obj holds the translated String.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (isShareIntent) {

					TextView tv_result = findViewById(R.id.result);
					tv_result.setText((String) msg.obj);
				} else {
					et_des.setText((String) msg.obj);
				}

				break;
			case ERROR:
				showToast(R.string.toast_error);
				break;
			default:
				showToast(R.string.toast_nothing);
				break;
			}

		}
	};
	/**
	 * Both start at zero, so the first tap always passes the "more than 2000 ms" check and only
	 * shows a prompt.
	 */
	private long editTime = 0, exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
	}

	/**
	 * The theme is set before setContentView so that it applies to the inflated layout. A share
	 * with any type other than text/plain shows the result layout but translates nothing.
	 */
	private void handleIntent() {
		// 接收Intent
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// 接收到的Intent是SEND，表明是分享过来的内容
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			setTheme(R.style.DialogTheme);
			setContentView(R.layout.result);
			// 纯文本标识
			if ("text/plain".equals(type)) {
				isShareIntent = true;
				// 从Intent中取出数据
				String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
				// A missing extra is treated the same as empty text.
				shareText = shareText == null ? "" : shareText.trim();

				// When the shared text is missing or empty after trimming, there is nothing to
				// translate, so the process ends instead of showing an empty dialog.
				if (shareText.length() > 0) {
					translate(shareText);
				} else {
					finish();
					System.exit(0);
				}

			}
		} else {
			isShareIntent = false;
			setTheme(R.style.AppTheme);
			openActivity();
		}
	}

	//打开Activity
	@SuppressLint("NewApi")
	private void openActivity() {
		setContentView(R.layout.main);
		//API版本>20，设置ActionBar
		if (API >= Build.VERSION_CODES.LOLLIPOP) {
			ActionBar bar = getActionBar();
			bar.setElevation(0);
			bar.show();
		}
		//API版本19和20，设置状态栏
		else if (API >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			findViewById(R.id.title).setPadding(0, getStatusBarHeight(), 0, 0);
		} else {
			findViewById(R.id.title).setVisibility(View.VISIBLE);
		}

		 //获取初始化Preference
		 sharedPreferences =
		 getSharedPreferences("settings", MODE_PRIVATE);
		 //isFirstRun默认为true
		 boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun",
		 true);

		sp_src = findViewById(R.id.sp_src);
		sp_des = findViewById(R.id.sp_des);
		//利用语言列表来显示spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.text, getResources().getStringArray(R.array.language));
		adapter.setDropDownViewResource(R.layout.item);
		sp_src.setAdapter(adapter);
		sp_des.setAdapter(adapter);
		et_src = findViewById(R.id.et_src);
		et_des = findViewById(R.id.et_des);

		 // The flag is written only after the about dialog is shown, so later launches skip it.
		 if (isFirstRun) {
		 showMe();
		 sharedPreferences.edit().putBoolean("isFirstRun", false).commit();
		 }
	}

	//获取状态栏高度
	private int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int statusBarHeight = 0;

		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = (Integer) field.get(obj);
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
		}

		return statusBarHeight;
	}

	//启动百度翻译网络请求
	private void translate(final String srcText) {
		String srcLanguage = "auto";
		String desLanguage = "auto";
		
		//对于分享的文本，语言模式只能自动检测，不能手动选择
		if (!isShareIntent) {
			//获取到源语言
			et_des.setFocusable(false);
			et_des.setFocusableInTouchMode(false);
			String language = sp_src.getSelectedItem().toString();
			
			//如果不在支持的语言之内，显示提示
			if (map.containsKey(language)) {
				srcLanguage = map.get(language);
			} else {
				showToast(R.string.toast_out);
				return;
			}

			//获取到目标语言
			language = sp_des.getSelectedItem().toString();
			if (map.containsKey(language)) {
				desLanguage = map.get(language);
			} else {
				showToast(R.string.toast_out);
				return;
			}
		}

		// Final copies are needed because the anonymous Runnable captures them.
		final String srcLang = srcLanguage;
		final String desLang = desLanguage;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String desText = TranslateUtils.translateByGet(srcLang,
						desLang, srcText);
				
				//使用handler进行通信，因为子线程无法进行UI操作。
				if (desText != null) {
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = desText;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	//“关于”界面
	private void showMe() {
		Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.setContentView(R.layout.about);
		dialog.show();

	}

	//OnClick函数
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_hide:
			showMe();
			break;

		case R.id.et_src:
			et_src.setCursorVisible(true);
			break;

		case R.id.btn_translate:
			if (et_src.getText().toString().length() > 0) {
				translate(et_src.getText().toString().trim());
			}
			break;
		case R.id.et_des:
			// The output only enters the edit flow when it has text and is not already being
			// edited.
			if (et_des.getText().toString().length() > 0 && !et_des.hasFocus())
				editDes();

			break;
		default:
			break;
		}
	}

	// 两秒内再次点击译文才可编辑
	private void editDes() {
		if ((System.currentTimeMillis() - editTime) > 2000) {
			showToast(R.string.toast_edit);
			editTime = System.currentTimeMillis();
		} else {
			et_des.setFocusable(true);
			et_des.setFocusableInTouchMode(true);
			et_des.requestFocus();
			et_des.setSelection(et_des.getText().toString().length());
			InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ims.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//点击两次退出
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			showToast(R.string.toast_exit);
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isShareIntent) {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Inflates a custom toast layout that spans the full width at the bottom of the screen.
	 */
	private void showToast(int res) {
		View toastView = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(this);
		toast.setDuration(500);
		TextView tv_toast = toastView.findViewById(R.id.tv_toast);
		tv_toast.setText(getResources().getString(res));
		toast.setView(toastView);
		toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		toast.show();
	}
}
