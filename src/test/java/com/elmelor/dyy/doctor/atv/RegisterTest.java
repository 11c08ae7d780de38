/*
 * Drives the registration screens under Robolectric against the server's data. It sends a
 * verification code, fills in the code and both passwords, and checks the toasts, the next screen,
 * the stored account and the user held in the session. The two private helpers build on the typing
 * and clicking steps of AccountSteps, so each test reads as a sequence of user actions. sendCode
 * has to run before fill for the same number, because fill submits the code that code() gives for
 * that number.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.manager.UserManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration: ZhuceAct, YanzShoujiAct (code, new account) and AgreementAct. */
public class RegisterTest extends AccountSteps {
	/**
	 * This number must not already have an account in the server's data. The success test expects
	 * registration to go through for it, and the refusal test asserts that no account for it
	 * exists after a wrong code.
	 */
	private static final String PHONE = "13900000009";

	/**
	 * Returns the same activity, so a test can build the screen and request a code in one
	 * expression.
	 */
	private YanzShoujiAct sendCode(YanzShoujiAct act, String phone) {
		type(act, R.id.edit_validate_phone, phone);
		click(act, R.id.btn_fasongyanzhengma);
		return act;
	}

	/**
	 * All three fields are typed before validate is pressed, so each call overwrites whatever an
	 * earlier call left in them. The refusal test relies on this to retry with new values on one
	 * screen.
	 */
	private void fill(YanzShoujiAct act, String code, String pwd, String confirm) {
		type(act, R.id.edit_yanzhengma, code);
		type(act, R.id.edit_new_pwd, pwd);
		type(act, R.id.edit_confirm_pwd, confirm);
		click(act, R.id.btn_validate);
	}

	@Test
	public void registerCreatesAccountThatLogsIn() throws Exception {
		YanzShoujiAct act = sendCode(Robolectric.buildActivity(YanzShoujiAct.class).setup().get(), PHONE);
		toast("发送成功，请注意查收");
		fill(act, code(PHONE), "secret1", "secret1");
		assertEquals(TianxieXinxiAct.class.getName(), next(act));
		assertEquals("注册成功，请填写个人信息", ShadowToast.getTextOfLatestToast());
		// The session user's hash must equal the hash stored with the new account, which shows
		// that registration also signs the user in.
		JsonObject account = server.data.find("accounts", "mobile_phone", PHONE);
		assertEquals(account.get("hash").getAsString(), UserManager.getInstance().getUserInfo().getHash());
		assertNull(login(PHONE, "secret1"));
	}

	@Test
	public void registerRefusesBadPhoneWrongCodeAndKnownNumber() throws Exception {
		YanzShoujiAct act = Robolectric.buildActivity(YanzShoujiAct.class).setup().get();
		// Pressing validate with every field empty fails first on the phone check.
		click(act, R.id.btn_validate);
		assertEquals("手机不能为空", ShadowToast.getTextOfLatestToast());
		sendCode(act, "1390000000x");
		toast("手机号码格式不正确");
		sendCode(act, PHONE);
		toast("发送成功，请注意查收");
		fill(act, code(PHONE), "secret1", "secret2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A wrong code after a valid send must not create the account, which the null lookup below
		// confirms.
		fill(act, "wrong", "secret1", "secret1");
		toast("验证码错误");
		assertNull(server.data.find("accounts", "mobile_phone", PHONE));
		// Other tests sign in with 13800000001, so it already has an account. Registration is
		// refused and the screen moves on to loginActivity.
		sendCode(act, "13800000001");
		toast("发送成功，请注意查收");
		fill(act, code("13800000001"), "secret1", "secret1");
		assertEquals("此号码已经注册过，请不要重复注册", ShadowToast.getTextOfLatestToast());
		assertEquals(loginActivity.class.getName(), next(act));
	}

	@Test
	public void zhuceOpensPhoneValidationWithTheNumber() throws Exception {
		ZhuceAct act = Robolectric.buildActivity(ZhuceAct.class).setup().get();
		// With both fields empty, the number check fires before any screen is started.
		click(act, R.id.btn_register);
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
		type(act, R.id.edit_register_phone, PHONE);
		type(act, R.id.edit_register_pwd, "secret1");
		click(act, R.id.btn_register);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(YanzShoujiAct.class.getName(), i.getComponent().getClassName());
		assertEquals(PHONE, i.getStringExtra("phone"));
	}

	@Test
	public void agreementLinkShowsTheAgreementPage() {
		YanzShoujiAct act = Robolectric.buildActivity(YanzShoujiAct.class).setup().get();
		click(act, R.id.txt_agreement);
		Intent i = shadowOf(act).getNextStartedActivity();
		AgreementAct page = Robolectric.buildActivity(AgreementAct.class, i).setup().get();
		assertEquals("用户协议", ((TextView) page.findViewById(R.id.txt_tou)).getText().toString());
		// The page must load exactly the address passed in the web extra of the intent that the
		// agreement link started.
		assertEquals(i.getStringExtra("web"), shadowOf((WebView) page.findViewById(R.id.web_ad_urlpre)).getLastLoadedUrl());
	}
}
