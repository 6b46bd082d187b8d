package cn.ixleria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.ixleria.ui.activity.LoginActivity;
import cn.ixleria.ui.fragment.FilesFragment;
import cn.ixleria.ui.activity.RegisterActivity;

/**
 * Does the host's part for the launcher and the tests: the stand-in server, the device state a phone
 * has, and building the activities and services the app asks Android to start.
 */
public class Host {
	/** What the stand-in server printed: its addresses, the SMS it would send, the feedback it got. */
	public static final List<String> serverOutput = new ArrayList<String>();
	private static File sdcard;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/**
	 * Starts the stand-in server as its own process, once (unless -Dixleria.server names one), points the
	 * app at it, and sets the device state.
	 */
	public static void setUp() throws Exception {
		if (System.getProperty("ixleria.server") == null) {
			final Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
					+ "java", "-cp", System.getProperty("java.class.path"), "cloudstorageserver.StandInServer", "0", "0")
					.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					p.destroy();
				}
			});
			final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			for (String line; !(line = out.readLine()).startsWith("client settings");)
				serverOutput.add(line);
			for (String line : serverOutput)
				System.setProperty(line.startsWith("backend") ? "ixleria.server" : line.startsWith("update")
						? "ixleria.apkserver" : "ixleria.store", line.substring(line.indexOf("http")));
			new Thread() {
				public void run() {
					try {
						for (String line; (line = out.readLine()) != null;)
							synchronized (serverOutput) {
								serverOutput.add(line);
							}
					} catch (Exception e) {
						// the server has stopped
					}
				}
			}.start();
		}
		services.clear();
		// One SD card for the whole run: AppConfigAddress fixes its folders once per process.
		if (sdcard == null)
			sdcard = java.nio.file.Files.createTempDirectory("sdcard").toFile();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FilesFragment.currentfolderId = -111; // a new app process starts at the root
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setBackgroundDataSetting(true);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The last line the server printed that contains the text, or null. */
	public static String printed(String text) {
		synchronized (serverOutput) {
			for (int i = serverOutput.size() - 1; i >= 0; i--)
				if (serverOutput.get(i).contains(text))
					return serverOutput.get(i);
		}
		return null;
	}

	/** The code in the last SMS the server sent to the phone, waiting for it to be printed. */
	public static String sms(final String phone) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return printed("[SMS to " + phone + "]") != null;
			}
		});
		String line = printed("[SMS to " + phone + "]");
		return line.substring(line.length() - 6);
	}

	/** Waits until the app has asked to start an activity, then builds it. */
	public static Activity nextWhenStarted() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		return next();
	}

	/** Registers the phone through the app's screens, then logs in: returns the screen after login. */
	public static Activity signIn(String phone, String password) throws Exception {
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phonenum)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		((CheckBox) a.findViewById(R.id.cb_user_clause_select_activity_register)).setChecked(true);
		a.findViewById(R.id.btn_register).performClick();
		a = nextWhenStarted();
		((EditText) a.findViewById(R.id.et_identifycode)).setText(sms(phone));
		a.findViewById(R.id.bt_identifycode_nextstep).performClick();
		nextWhenStarted();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.account_account)).setText(phone);
		((EditText) login.findViewById(R.id.account_password)).setText(password);
		login.enter(null);
		return nextWhenStarted();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets threads work and runs the main looper until the condition holds (at most 30 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !condition.call();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Shows the fragment on a bare screen, holds the main looper until the fragment's thread has
	 * posted its reply, then removes the fragment and lets the reply arrive.
	 */
	public static void leftBeforeItsReply(Fragment f) throws Exception {
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		fm.beginTransaction().add(f, null).commit();
		fm.executePendingTransactions();
		for (long end = System.currentTimeMillis() + 30000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
		fm.beginTransaction().remove(f).commit();
		fm.executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a while, the clock moving on, so animations and timers end. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Builds the next activity the app started, as Android would; null if it started none. */
	public static Activity next() throws Exception {
		startServices();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null)
			return null;
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		startServices();
		return a;
	}

	/** Creates each service the app asked to start (once) and delivers its start command. */
	public static void startServices() throws Exception {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
				services.put(name, s);
			}
			s.withIntent(i).startCommand(0, 1);
		}
	}

	/** The text of every shown TextView (buttons included) under the view, in layout order. */
	public static String text(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	public static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}
}
