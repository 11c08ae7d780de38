/*
 * Drives the login screen with the seed accounts and checks where it leads and what it keeps. A
 * full sign-in must open MainActivity and store the server's hash both in UserManager and as the
 * TOKEN setting. A doctor without details goes to the details screen instead. A refusal must leave
 * the account without a hash, and the remember box decides whether the next screen starts filled.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login job on login2, through loginActivity against the stand-in. */
public class LoginTest extends AccountSteps {

	private loginActivity open() {
		return Robolectric.buildActivity(loginActivity.class).setup().get();
	}

	@Test
	public void rightPasswordStoresSessionAndOpensMainScreen() throws Exception {
		loginActivity a = open();
		type(a, R.id.edit_login_phone, "13800000001");
		type(a, R.id.edit_login_pwd, "123456");
		click(a, R.id.btn_login);
		// The login answer is awaited by polling until a started intent appears.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is opened with JPush "1", the value that shows the home tab in
		// MainTabsTest.
		assertEquals("1", next.getStringExtra("JPush"));
		// The hash the server stored for account 102 must be the one kept in memory and in the
		// settings.
		String hash = server.data.find("accounts", "id", "102").get("hash").getAsString();
		assertEquals(hash, UserManager.getInstance().getUserInfo().getHash());
		assertEquals("102", UserManager.getInstance().getUserInfo().getId());
		assertEquals(hash, SettingManager.getInstance().readSetting(SettingManager.TOKEN, "", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void doctorWithoutDetailsGoesToFillThemIn() throws Exception {
		loginActivity a = open();
		type(a, R.id.edit_login_phone, "13800000000");
		type(a, R.id.edit_login_pwd, "123456");
		click(a, R.id.btn_login);
		assertEquals(TianxieXinxiAct.class.getName(), next(a));
	}

	@Test
	public void emptyFieldsAndWrongPasswordToast() throws Exception {
		loginActivity a = open();
		// Empty fields are refused with toasts before any request: phone first, then password.
		click(a, R.id.btn_login);
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_login_phone, "13800000001");
		click(a, R.id.btn_login);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edit_login_pwd, "wrong");
		click(a, R.id.btn_login);
		toast("用户名或密码不正确");
		assertNull(shadowOf(a).getNextStartedActivity());
		// A refused login leaves account 102 without a hash.
		assertNull(server.data.find("accounts", "id", "102").get("hash"));
	}

	@Test
	public void rememberedPasswordFillsBothFieldsAtNextStart() throws Exception {
		loginActivity a = open();
		((CheckBox) a.findViewById(R.id.ck_rem_pwd)).setChecked(true);
		type(a, R.id.edit_login_phone, "13800000001");
		type(a, R.id.edit_login_pwd, "123456");
		click(a, R.id.btn_login);
		// next() waits for the login to finish before a second screen is built to read the
		// remembered fields.
		next(a);
		loginActivity again = open();
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.edit_login_phone)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.edit_login_pwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.ck_rem_pwd)).isChecked());
		((CheckBox) again.findViewById(R.id.ck_rem_pwd)).setChecked(false);
		// Unticking the box clears the saved password at once.
		assertEquals("", SettingManager.getInstance().readSetting(SettingManager.PASSWORD, "", ""));
	}
}
