/*
 * Checks the register form's validation: an unchecked clause, a malformed number, a wrong password
 * length and an already registered number each give their own toast, and none of them sends a
 * code.
 */
package cn.ixleria.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ixleria.Host;
import cn.ixleria.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void theFormIsCheckedBeforeACodeIsSent() throws Exception {
		// Worked cases: 12800000501 fails the number format check, and five5 fails the length
		// check where fifth5 passes it.
		assertEquals("请同意条款并勾选", register("13806000501", "fifth5", false));
		assertEquals("手机号码格式不正确", register("12800000501", "fifth5", true));
		assertEquals("密码位数不正确", register("13806000501", "five5", true));
		Host.signIn("13806000502", "sixth6");
		assertEquals("该电话号码已经注册过了", register("13806000502", "sixth6", true));
		// No server line for an SMS to 13806000501 was printed.
		assertNull(Host.printed("[SMS to 13806000501]"));
	}

	private static String register(String phone, String password, boolean agreed) throws Exception {
		// A new activity is built per call, so no state carries between checks. The toast is reset
		// before the click so the wait catches only this click's toast.
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phonenum)).setText(phone);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		((CheckBox) a.findViewById(R.id.cb_user_clause_select_activity_register)).setChecked(agreed);
		ShadowToast.reset();
		a.findViewById(R.id.btn_register).performClick();
		Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
