/*
 * Drives MainActivity under Robolectric against an in-process HTTP server on a free local port,
 * which records each request's query string in a queue. Tests act on the UI and wait on that queue
 * for the request the app sends. They then idle the main looper until the worker's result reaches
 * a view or a toast. The handler reads status and answer on every request, so a test may change
 * them between calls to script failures. A temporary SecurityManager turns System.exit into an
 * exception, so tests that end the app keep running.
 */
package mark.tralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, against a local translate server that tralor.api points TranslateUtils at. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A regular expression for the query the app sends. The client id must end in digits, and q is
	 * matched trimmed and already decoded by getQuery.
	 */
	private static final String CALL = "client_id=YOUR_CLIENT_ID_\\d+&q=你好&from=zh&to=en";
	private HttpServer server;
	/**
	 * The server's handler thread fills the queue and the test thread drains it. A poll that times
	 * out empty means the app sent nothing.
	 */
	private final BlockingQueue<String> queries = new LinkedBlockingQueue<>();
	private int status = 200;
	/**
	 * Two results are returned so that tests show only the first dst is used.
	 */
	private String answer = "{\"trans_result\":[{\"src\":\"你好\",\"dst\":\"hello\"},{\"dst\":\"hi\"}]}";

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/public/2.0/bmt/translate", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("tralor.api", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Only builds the controller, so each test chooses how far to drive the lifecycle, for example
	 * create() alone in the exit case.
	 */
	private static ActivityController<MainActivity> share(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		return Robolectric.buildActivity(MainActivity.class, intent);
	}

	private static String toastText() {
		// Works only for toasts whose view contains tv_toast, and throws when no toast has been
		// shown.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	/** Waits for the worker thread's answer to reach the main looper. */
	private static void settle(BooleanSupplier done) throws InterruptedException {
		// Runs at most 100 rounds of 50 ms, about five seconds. On timeout it returns quietly and
		// leaves the next assertion to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String translateTyped(MainActivity activity, String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.et_src)).setText(text);
		activity.findViewById(R.id.btn_translate).performClick();
		// Gives the query the server received within two seconds, or null when the click sent no
		// request.
		return queries.poll(2, TimeUnit.SECONDS);
	}

	/** Runs code that must end the process, with System.exit trapped. */
	private static void assertExits(Runnable code) {
		SecurityManager old = System.getSecurityManager();
		// Permits everything except exit, which becomes a SecurityException thrown out of
		// code.run() at the exit call. fail is reached only if exit never happened.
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
			// Restored in finally so that later code can still exit normally.
			System.setSecurityManager(old);
		}
	}

	@Test
	public void openShowsTranslatorAndAboutOnFirstRunOnly() {
		MainActivity activity = launch();
		assertTrue(activity.getActionBar().isShowing());
		for (int id : new int[] { R.id.sp_src, R.id.sp_des }) {
			Spinner spinner = activity.findViewById(id);
			// Each language spinner holds 28 entries, and both start on 自动检测.
			assertEquals(28, spinner.getCount());
			assertEquals("自动检测", spinner.getSelectedItem());
		}
		assertEquals(0, ((EditText) activity.findViewById(R.id.et_src)).length());
		assertEquals(0, ((EditText) activity.findViewById(R.id.et_des)).length());
		// The first run shows the about dialog and stores isFirstRun as false. The second launch
		// therefore adds no dialog, and the count stays 1.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(activity.getSharedPreferences("settings", 0).getBoolean("isFirstRun", true));

		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aboutIconShowsAbout() {
		MainActivity activity = launch();
		ShadowDialog.getLatestDialog().dismiss();
		activity.findViewById(R.id.img_hide).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(activity.getString(R.string.about), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void typedTextIsTranslatedWithChosenLanguages() throws Exception {
		MainActivity activity = launch();
		EditText src = activity.findViewById(R.id.et_src);
		src.performClick();
		assertTrue(src.isCursorVisible());
		((Spinner) activity.findViewById(R.id.sp_src)).setSelection(1);
		((Spinner) activity.findViewById(R.id.sp_des)).setSelection(2);

		// The spaces around the text are expected to be trimmed before sending. Selections 1 and 2
		// must come out as from=zh and to=en to match CALL.
		String query = translateTyped(activity, " 你好 ");
		assertTrue(query, query.matches(CALL));
		EditText des = activity.findViewById(R.id.et_des);
		settle(() -> des.length() > 0);
		assertEquals("hello", des.getText().toString());
	}

	@Test
	public void emptyInputSendsNothing() throws Exception {
		// Empty text must make no request, so the two-second poll returns null.
		assertNull(translateTyped(launch(), ""));
	}

	@Test
	public void failuresShowToasts() throws Exception {
		MainActivity activity = launch();
		// The first failure is an HTTP 500. The second is a 200 whose body has error_code and no
		// trans_result. Both must give the same error toast.
		status = 500;
		translateTyped(activity, "hello");
		settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.toast_error), toastText());

		ShadowToast.reset();
		status = 200;
		answer = "{\"error_code\":\"52001\"}";
		translateTyped(activity, "hello");
		settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.toast_error), toastText());

		((Spinner) activity.findViewById(R.id.sp_des))
				.setAdapter(new ArrayAdapter<>(activity, R.layout.text, new String[] { "火星语" }));
		// A destination name the app cannot map shows toast_out at once and sends no request. That
		// is why no settle is needed before reading the toast.
		assertNull(translateTyped(activity, "hello"));
		assertEquals(activity.getString(R.string.toast_out), toastText());
	}

	@Test
	public void sharedTextIsTranslatedWithAutoDetection() throws Exception {
		ActivityController<MainActivity> controller = share(" 你好 ").setup();
		// setup() runs create, start and resume, and that alone starts translating the shared
		// text, with from and to both auto.
		String query = queries.poll(5, TimeUnit.SECONDS);
		assertTrue(query, query.endsWith("&q=你好&from=auto&to=auto"));
		TextView result = controller.get().findViewById(R.id.result);
		settle(() -> result.length() > 0);
		assertEquals("hello", result.getText().toString());

		// Pausing the share screen must both finish the activity and exit the process.
		assertExits(controller::pause);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void blankOrMissingSharedTextExits() {
		for (String text : new String[] {"  ", null}) {
			ActivityController<MainActivity> controller = share(text);
			assertExits(controller::create);
			assertTrue(controller.get().isFinishing());
		}
	}

	@Test
	public void tappingTranslationTwiceMakesItEditable() {
		MainActivity activity = launch();
		EditText des = activity.findViewById(R.id.et_des);
		// The first tap only shows toast_edit and keeps the field unfocusable. The second tap
		// focuses it, puts the cursor after the 2 characters and opens the soft keyboard.
		des.setText("你好");
		des.performClick();
		assertEquals(activity.getString(R.string.toast_edit), toastText());
		assertFalse(des.isFocusable());

		des.performClick();
		assertTrue(des.hasFocus());
		assertEquals(2, des.getSelectionStart());
		InputMethodManager ims = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(ims).isSoftInputVisible());
	}

	@Test
	public void backTwiceExits() {
		MainActivity activity = launch();
		// The first back press only shows toast_exit. The second finishes the activity and exits.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.toast_exit), toastText());
		assertFalse(activity.isFinishing());

		assertExits(activity::onBackPressed);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void translateByGetReturnsFirstResultOrNull() throws Exception {
		assertEquals("hello", TranslateUtils.translateByGet("zh", "en", "你好"));
		assertTrue(queries.take().matches(CALL));
		// With the server stopped the connection fails, and translateByGet returns null rather
		// than throwing.
		server.stop(0);
		assertNull(TranslateUtils.translateByGet("zh", "en", "你好"));
	}
}
