/*
 * Runs the password recovery screen. sendCode() enters a number and asks for a code, and reset()
 * enters the code and the new passwords and submits. Each result is checked through login(), which
 * returns null when the password is accepted and the server's message otherwise.
 */
package com.elmelor.dyy.doctor.atv;

import com.elmelor.dyy.doctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Finding the password: FindPWDAct (code by Fasong2, reset by Resetpwd), then login. */
public class FindPwdTest extends AccountSteps {
	private static final String PHONE = "13800000001";

	private FindPWDAct sendCode(String phone) {
		FindPWDAct act = Robolectric.buildActivity(FindPWDAct.class).setup().get();
		type(act, R.id.edit_findpwd_phone, phone);
		click(act, R.id.btn_findpwd_fasongyanzhengma);
		return act;
	}

	private void reset(FindPWDAct act, String code, String pwd, String confirm) {
		type(act, R.id.edit_findpwd_validate, code);
		type(act, R.id.edit_new_pwd, pwd);
		type(act, R.id.edit_confirm_pwd, confirm);
		click(act, R.id.btn_findpwd);
	}

	@Test
	public void resetReplacesThePasswordThenLogin() throws Exception {
		FindPWDAct act = sendCode(PHONE);
		toast("发送成功，请注意查收");
		// code(PHONE) gives the code held for the number after the send succeeded.
		reset(act, code(PHONE), "newpass1", "newpass1");
		assertEquals(loginActivity.class.getName(), next(act));
		assertEquals("修改成功,请登录", ShadowToast.getTextOfLatestToast());
		assertNull(login(PHONE, "newpass1"));
		// Once the reset is done, the old password is refused.
		assertEquals("用户名或密码不正确", login(PHONE, "123456"));
	}

	@Test
	public void resetRefusesUnknownNumberMismatchAndWrongCode() throws Exception {
		// An unregistered number is refused with a toast instead of a code.
		sendCode("13900000009");
		toast("该手机号码尚未注册");
		FindPWDAct act = sendCode(PHONE);
		toast("发送成功，请注意查收");
		reset(act, code(PHONE), "newpass1", "newpass2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		reset(act, "wrong", "newpass1", "newpass1");
		toast("验证码错误");
		// After the mismatch and the wrong code, the old password still logs in.
		assertNull(login(PHONE, "123456"));
	}
}
