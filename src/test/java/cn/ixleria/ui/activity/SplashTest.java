package cn.ixleria.ui.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixleria.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void withNoSavedSessionTheFadeEndsOnTheLoginScreen() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Host.idleFor(1500);
		assertEquals(LoginActivity.class, Host.next().getClass());
	}
}
