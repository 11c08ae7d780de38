/*
 * Runs the app's Login and Myinfo requests against the test server. Each request reports to an
 * Answer; await() waits for the answer and returns it, with err holding the failure message and
 * obj and obj1 the results.
 */
package com.elmelor.dyy.doctor.http;

import com.elmelor.dyy.doctor.ServerTestBase;
import com.elmelor.dyy.doctor.bean.MyInfoEntity;
import com.elmelor.dyy.doctor.http.daoimpl.Login;
import com.elmelor.dyy.doctor.http.daoimpl.Myinfo;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;

import java.net.ServerSocket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's network layer (Login, Myinfo) against the clinic server stand-in. */
public class AccountApiTest extends ServerTestBase {

	@Test
	public void loginWithRightPasswordGivesTypeIdAndHash() throws Exception {
		Answer a = new Answer();
		new Login(a, activity()).sendLogin("13800000001", "123456", "3");
		a.await();
		assertNull(a.err);
		assertEquals("1102", a.obj);
		// obj1 must equal the hash stored on the server for account 102.
		assertEquals(server.data.find("accounts", "id", "102").get("hash").getAsString(), a.obj1);
	}

	@Test
	public void loginWithWrongPasswordGivesServerMsg() throws Exception {
		Answer a = new Answer();
		new Login(a, activity()).sendLogin("13800000001", "wrong", "3");
		assertEquals("用户名或密码不正确", a.await().err);
	}

	@Test
	public void aSecondSendOnTheSameInstanceIsAnsweredToo() throws Exception {
		Answer a = new Answer();
		Login login = new Login(a, activity());
		login.sendLogin("13800000001", "wrong", "3");
		assertEquals("用户名或密码不正确", a.await().err);
		login.sendLogin("13800000001", "123456", "3");
		// await() is not called again; the loop polls obj, still null after the failed login,
		// every 20 ms up to 500 times, about 10 seconds.
		for (int i = 0; i < 500 && a.obj == null; i++) Thread.sleep(20);
		assertEquals("1102", a.obj);
	}

	@Test
	public void myinfoWithHashGivesDoctorsProfile() throws Exception {
		Answer a = new Answer();
		// Myinfo sends the hash that signIn gives for the expert's phone number.
		new Myinfo(a, activity()).sendLogin(signIn("13800000002"));
		MyInfoEntity info = (MyInfoEntity) a.await().obj;
		assertEquals("103", info.getDoctor_id());
		assertEquals("李静", info.getTrue_name());
		assertEquals("主任医师", info.getTitle());
		assertEquals(1, info.getMorning3());
		assertEquals(0, info.getMorning2());
	}

	@Test
	public void myinfoWithUnknownHashIsRefused() throws Exception {
		Answer a = new Answer();
		new Myinfo(a, activity()).sendLogin("no-such-hash");
		assertEquals("登录已失效，请重新登录", a.await().err);
	}

	@Test
	public void unreachableServerReachesHandleErrorInfo() throws Exception {
		int closed;
		// Binding port 0 gets a free port, closed again at once, so connecting to it is refused
		// and the failure reaches err as the generic server message.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty(HttpConnectPost.SERVER, "http://127.0.0.1:" + closed);
		Answer a = new Answer();
		new Login(a, activity()).sendLogin("13800000001", "123456", "3");
		assertEquals("服务器异常，返回数据错误", a.await().err);
	}
}
