package mark.tralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Runs code that must end the process, with System.exit trapped. */
	static void assertExits(Runnable code) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			code.run();
			fail("System.exit was not called");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void openShowsTranslatorAndAboutOnFirstRunOnly() {
		MainActivity activity = launch();
		assertTrue(activity.getActionBar().isShowing());
		for (int id : new int[] { R.id.sp_src, R.id.sp_des }) {
			Spinner spinner = activity.findViewById(id);
			assertEquals(28, spinner.getCount());
			assertEquals("自动检测", spinner.getSelectedItem());
		}
		assertEquals(0, ((EditText) activity.findViewById(R.id.et_src)).length());
		assertEquals(0, ((EditText) activity.findViewById(R.id.et_des)).length());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.getSharedPreferences("settings", 0).getBoolean("isFirstRun", true));

		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aboutIconShowsAbout() {
		MainActivity activity = launch();
		ShadowDialog.getLatestDialog().dismiss();
		activity.findViewById(R.id.img_hide).performClick();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(activity.getString(R.string.about), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void tappingTranslationTwiceMakesItEditable() {
		MainActivity activity = launch();
		EditText des = activity.findViewById(R.id.et_des);
		des.performClick();
		assertEquals(null, ShadowToast.getLatestToast());

		des.setText("你好");
		des.performClick();
		assertEquals(activity.getString(R.string.toast_edit), toastText());
		assertFalse(des.isFocusable());

		des.performClick();
		assertTrue(des.isFocusable());
		assertTrue(des.hasFocus());
		assertEquals(2, des.getSelectionStart());
		InputMethodManager ims = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(Shadows.shadowOf(ims).isSoftInputVisible());
	}

	@Test
	public void backTwiceExits() {
		MainActivity activity = launch();
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.toast_exit), toastText());
		assertFalse(activity.isFinishing());

		assertExits(activity::onBackPressed);
		assertTrue(activity.isFinishing());
	}
}
