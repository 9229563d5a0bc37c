/*
 * Starts MainActivity under Robolectric with a launcher intent, or with an ACTION_SEND plain-text
 * intent when the share property is set. For a share it then waits until a toast or the result
 * view shows output. Finally it renders the window into a PNG and prints every visible text, the
 * latest toast's view included.
 */
package mark.tralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays the host and starts MainActivity as Android would from the
 * manifest, with the launcher intent, or with a shared text given as -Dshare=TEXT. It draws the
 * window into target/screen.png and prints the texts on screen. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		String share = System.getProperty("share");
		Intent intent = share == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A shared text is translated on a worker thread: wait for its answer.
		for (int i = 0; share != null && i < 100 && ShadowToast.getLatestToast() == null
				&& ((TextView) activity.findViewById(R.id.result)).length() == 0; i++) {
			// Runs at most 100 rounds of 100 ms, about ten seconds. Idling after each sleep runs
			// whatever the worker posted to the main looper, so the loop condition can change.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = activity.getWindow().getDecorView();
		// The size comes from the laid-out decor view, so setup() must have run first.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(decor);
		if (ShadowToast.getLatestToast() != null) {
			print(ShadowToast.getLatestToast().getView());
		}
	}

	/**
	 * Walks the tree depth first, and a view that is not VISIBLE hides its whole subtree. A
	 * TextView, EditText included, prints its text and ends the walk there.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
