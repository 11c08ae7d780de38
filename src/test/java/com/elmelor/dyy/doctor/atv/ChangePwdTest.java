/*
 * Drives the two password-change screens against the test server and checks each outcome by
 * logging in again. The old-password path signs the account in first, then fills three fields
 * through change() and submits. The code path asks Fasong2 to send a code, then opens
 * ChangePWDActivity with the phone and that code as extras. A change counts as made when login()
 * returns null for the new password.
 */
package com.elmelor.dyy.doctor.atv;

import android.content.Intent;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.http.daoimpl.Fasong2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Changing the password: ChangePWDAct (Change, old password) and ChangePWDActivity (Resetpwd, code). */
public class ChangePwdTest extends AccountSteps {
	private static final String PHONE = "13800000001";

	/**
	 * Builds a fresh screen on each call, so the three fields start empty. The caller reads the
	 * toast or the returned screen afterwards.
	 */
	private ChangePWDAct change(String old, String pwd, String confirm) throws Exception {
		ChangePWDAct act = Robolectric.buildActivity(ChangePWDAct.class).setup().get();
		type(act, R.id.a, old);
		type(act, R.id.b, pwd);
		type(act, R.id.c, confirm);
		click(act, R.id.btn_commit_pwd);
		return act;
	}

	@Test
	public void changeWithOldPasswordReplacesIt() throws Exception {
		session(PHONE);
		ChangePWDAct act = change("123456", "newpass1", "newpass1");
		toast("修改成功");
		assertTrue(act.isFinishing());
		assertNull(login(PHONE, "newpass1"));
	}

	@Test
	public void changeRefusesWrongOldPasswordAndMismatch() throws Exception {
		session(PHONE);
		change("123456", "newpass1", "newpass2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// A confirmation that differs only by a trailing space gets a different mismatch toast
		// from the plain mismatch above, and no dialog is left showing.
		change("123456", "newpass1", "newpass1 ");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		change("bad", "newpass1", "newpass1");
		toast("原密码错误");
		// After both mismatches and the wrong old password, the original password still logs in.
		assertNull(login(PHONE, "123456"));
	}

	@Test
	public void changeWithCodeResetsThenLogin() throws Exception {
		Answer sent = new Answer();
		new Fasong2(sent, activity()).sendLogin(PHONE);
		// Waits for the code request to be answered, so that code(PHONE) has a code to give.
		sent.await();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChangePWDActivity.class);
		i.putExtra("phone", PHONE).putExtra("validate", code(PHONE));
		ChangePWDActivity act = Robolectric.buildActivity(ChangePWDActivity.class, i).setup().get();
		// Submitting with both password fields empty is refused with a toast.
		click(act, R.id.btn_commit_pwd);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(act, R.id.edit_new_pwd, "newpass1");
		type(act, R.id.edit_confirm_pwd, "newpass1");
		click(act, R.id.btn_commit_pwd);
		assertEquals(loginActivity.class.getName(), next(act));
		assertEquals("修改成功,请登录", ShadowToast.getTextOfLatestToast());
		assertNull(login(PHONE, "newpass1"));
	}
}
