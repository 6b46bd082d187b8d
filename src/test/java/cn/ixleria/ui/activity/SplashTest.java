/*
 * Runs the Splash screen and checks where it leads. With no saved session it shows its image,
 * saves the GPS fix as an address and moves on to LoginActivity. With a saved session it goes to
 * FirstPageAfterLoginActivity only while the session date is recent enough. Each run idles 1500 ms
 * of clock time so the screen's timed move can happen.
 */
package cn.ixleria.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.ixleria.Host;
import cn.ixleria.R;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void withNoSavedSessionTheFadeEndsOnTheLoginScreen() throws Exception {
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before setup and the fix is simulated after it. The fix is saved as
		// latitude and longitude joined by an underscore.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		shadowOf(lm).simulateLocation(here);
		Host.idleFor(1500);
		assertNotNull(((BitmapDrawable) ((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable()).getBitmap());
		assertEquals("39.9042_116.4074", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("address", ""));
		assertEquals(LoginActivity.class, Host.next().getClass());
	}

	@Test
	public void aSessionIsKeptFor30Days() throws Exception {
		assertEquals(FirstPageAfterLoginActivity.class, launchWithSessionFrom(29));
		assertEquals(LoginActivity.class, launchWithSessionFrom(32));
	}

	private static Class<?> launchWithSessionFrom(int daysAgo) throws Exception {
		// SESSIONID s<days> points into SESSIONDB at that day's date. For 29 days the key is s29,
		// and the date is now minus 29 × 86400000 ms, formatted yyyy-MM-dd.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("SESSIONID", "s" + daysAgo).commit();
		Host.app().getSharedPreferences(Splash.SESSIONDB, 0).edit().putString("s" + daysAgo, new SimpleDateFormat(
				"yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L))).commit();
		Robolectric.buildActivity(Splash.class).setup();
		Host.idleFor(1500);
		return Host.next().getClass();
	}
}
