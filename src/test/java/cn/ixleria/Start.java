package cn.ixleria;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixleria.ui.activity.Splash;

/**
 * The start, run by name only (mvn -q test -Dtest=Start): Splash in Robolectric against the stand-in
 * server, then each screen the app starts, printed with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		Host.setUp();
		System.out.println("backend: " + System.getProperty("ixleria.server"));
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		Host.idleFor(1500);
		for (Activity a; (a = Host.next()) != null;) {
			screen = a;
			System.out.println("screen: " + a.getClass().getSimpleName());
		}
		System.out.println("text: " + Host.text(screen));
	}
}
