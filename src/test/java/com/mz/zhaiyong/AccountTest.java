/*
 * Robolectric tests that drive the app's activities against a StubServer, which is started before
 * and stopped after each test. They check screen text, toasts, started intents and the server's
 * stored data. The helpers start an activity through its full lifecycle, set or read a TextView by
 * id, and click views. They also assert the class of the next started activity and return its
 * Intent, so the next screen can be started with it. Results that arrive after a request are
 * awaited with Support.waitFor. The record returned by Support.signIn is read again after the app
 * acts, to see what the server stored.
 */
package com.mz.zhaiyong;

import static com.mz.zhaiyong.Support.context;
import static com.mz.zhaiyong.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.mz.zhaiyong.activity.AboutUsActivity;
import com.mz.zhaiyong.activity.FindpwdActivity;
import com.mz.zhaiyong.activity.HomeActivity;
import com.mz.zhaiyong.activity.LoginActivity;
import com.mz.zhaiyong.activity.MainActivity;
import com.mz.zhaiyong.activity.ModidyPwdActivity;
import com.mz.zhaiyong.activity.MoreActivity;
import com.mz.zhaiyong.activity.PersonnalActivity;
import com.mz.zhaiyong.activity.RegisterActivity;
import com.mz.zhaiyong.activity.RegisterActivity1;
import com.mz.zhaiyong.activity.RegisterActivity2;
import com.mz.zhaiyong.activity.SelectCommunity;
import com.mz.zhaiyong.activity.SuggestActivity;
import com.mz.zhaiyong.activity.TextActivity;
import com.mz.zhaiyong.activity.UserInfoActivity;
import com.mz.zhaiyong.activity.WebFindPwdActivity;
import com.mz.zhaiyong.activity.WelcomeActivity;
import com.mz.zhaiyong.pub.Utils;

import stubserver.StubServer;

/** The start, the shell's tabs and the account jobs A1–A14, against the server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		// Called before server.stop, so that work left over from the test still meets a running
		// server.
		Support.settle();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> c) {
		// setup() drives create, start, postCreate, resume and visible, so the views exist and
		// anything started in onResume has been started before the test acts.
		return Robolectric.buildActivity(c).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so successive calls check starts
		// in order. If no activity was started it returns null, and the test fails here.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void waitForToast(String s) {
		// Used for toasts raised by server responses, which can appear after the click returns.
		// Toasts from local input checks are asserted right away instead.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private JSONObject user(String phone) {
		// Searches the server's current data, so changes made through the app are visible. Returns
		// null when no user_name matches.
		for (JSONObject u : StubServer.list(server.data.optJSONArray("users"))) {
			if (u.optString("user_name").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void a1_firstRunPicksCommunityThenMainShowsThreeTabs() {
		Activity w = start(WelcomeActivity.class);
		next(w, SelectCommunity.class);
		assertTrue(w.isFinishing());

		// Once the first-run flag is cleared, the welcome screen goes to MainActivity instead of
		// community selection.
		Utils.setFirstLogin(context(), false);
		w = start(WelcomeActivity.class);
		MainActivity m = start(MainActivity.class, next(w, MainActivity.class));
		TabHost host = m.getTabHost();
		assertEquals(HomeActivity.class.getName(), tabIntent(host).getComponent().getClassName());
		click(m, R.id.radio_button3);
		assertEquals(PersonnalActivity.class.getName(), tabIntent(host).getComponent().getClassName());
		// The tomore broadcast switches the tab host to the tab tagged TWO. Its intent is then
		// used to start MoreActivity, since the tab host starts nothing itself.
		m.sendBroadcast(new Intent("tomore"));
		waitFor(() -> "TWO".equals(host.getCurrentTabTag()));
		MoreActivity more = start(MoreActivity.class, tabIntent(host));
		assertEquals("宅佣", text(more, R.id.tv_titletext));
		assertEquals(3, ((GridView) more.findViewById(R.id.gv_more)).getAdapter().getCount());
	}

	/** Robolectric's TabHost keeps each tab's Intent and starts no tab activity; the test starts it. */
	static Intent tabIntent(TabHost host) {
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
	}

	@Test
	public void a2_versionCheckOffersDownloadOnlyWhenServerIsNewer() throws Exception {
		// With a server code of 2 the main screen offers a download. The same screen check with
		// code 1 further down reports that there is no new version.
		server.data.getJSONObject("app_version").put("code", 2);
		MainActivity m = start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的软件包，是否下载更新？", shadowOf(offer).getMessage());
		// Accepting runs the real download against the stub server and ends with the installer
		// intent, whose data path is the downloaded file.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent install = shadowOf(m).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(22, new File(install.getData().getPath()).length()); // the package that stubs/server ships

		server.data.getJSONObject("app_version").put("code", 1);
		PersonnalActivity p = start(PersonnalActivity.class);
		// the screen keeps one command for all its requests: its profile requests are answered before the check
		Support.settle();
		click(p, R.id.rl_update);
		waitForToast("暂无新版本");
	}

	@Test
	public void a3_mainGetsImTokenAndGivesUserCards() throws Exception {
		JSONObject u = Support.signIn(server, "13900000003");
		MainActivity m = start(MainActivity.class);
		// The IM token is fetched in the background, so the test waits until it is stored. It then
		// checks that the token is the signed-in user's and that getUserInfo answers only known
		// ids.
		waitFor(() -> Utils.GetRMtoken(m) != null);
		assertEquals(u.getString("im_token"), Utils.GetRMtoken(m));
		assertNotNull(m.getUserInfo(u.getString("user_id")));
		assertNull(m.getUserInfo("no-such-user"));
	}

	@Test
	public void a4_registerInTwoStepsThenSkipProfileToMain() throws Exception {
		RegisterActivity1 r1 = start(RegisterActivity1.class);
		type(r1, R.id.et_regonephone, "13900000004");
		click(r1, R.id.btn_regnextone);
		// Next is refused until a code is fetched. Fetching fills the code field with four
		// characters, which the next step accepts.
		assertEquals("请首先获取验证码", ShadowToast.getTextOfLatestToast());
		click(r1, R.id.btn_getcheckcode);
		assertEquals(4, text(r1, R.id.et_regchecknum).length());
		click(r1, R.id.btn_regnextone);

		RegisterActivity2 r2 = start(RegisterActivity2.class, next(r1, RegisterActivity2.class));
		type(r2, R.id.et_regpwd, "abcdef");
		click(r2, R.id.btn_regcomplete);
		// Completing the second step stores the password on the server, records the user id and
		// the logged-in flag locally, and opens the profile screen flagged as a registration.
		waitFor(r2::isFinishing);
		Intent info = next(r2, UserInfoActivity.class);
		assertTrue(info.getBooleanExtra("isregister", false));
		JSONObject u = user("13900000004");
		assertEquals("abcdef", u.getString("password"));
		assertEquals(u.getString("user_id"), Utils.getUserId(context()));
		assertTrue(Utils.getHasLogined(context()));

		UserInfoActivity ui = start(UserInfoActivity.class, info);
		// The title's right button skips the profile and goes to MainActivity.
		click(ui, R.id.btn_titleright);
		next(ui, MainActivity.class);
	}

	@Test
	public void a5_loginChecksInputAndPasswordThenStoresSession() throws Exception {
		JSONObject u = Support.signIn(server, "13900000005");
		// Giving the user the second market store is what makes getHasStore true after login.
		server.data.getJSONArray("market_stores").getJSONObject(1).put("user_id", u.getString("user_id"));
		// Only the logged-in flag is cleared; the stored phone stays and pre-fills the user name.
		Utils.setHasLogined(context(), false);
		LoginActivity l = start(LoginActivity.class);
		assertEquals("13900000005", text(l, R.id.et_username));
		// A short number and a five-character password are refused locally before any request, so
		// those toasts are asserted at once. The wrong-password answer comes from the server and
		// is awaited.
		type(l, R.id.et_username, "1390000");
		click(l, R.id.btn_login);
		assertEquals("请填入正确格式的手机号码", ShadowToast.getTextOfLatestToast());
		type(l, R.id.et_username, "13900000005");
		type(l, R.id.et_password, "12345");
		click(l, R.id.btn_login);
		assertEquals("密码不可为空且最少为6位", ShadowToast.getTextOfLatestToast());
		type(l, R.id.et_password, "654321");
		click(l, R.id.btn_login);
		waitForToast("密码错误");
		assertFalse(Utils.getHasLogined(l));

		// 123456 is the password the signed-in account starts with, as a6 and a7 also assert.
		type(l, R.id.et_password, "123456");
		click(l, R.id.btn_login);
		waitFor(l::isFinishing);
		next(l, MainActivity.class);
		assertTrue(Utils.getHasLogined(l));
		assertEquals(u.getString("user_token"), Utils.getUserToken(l));
		assertTrue(Utils.getHasStore(l));
		assertFalse(Utils.getFirstLogin(l));
	}

	@Test
	public void a6_findPasswordBySmsCode() throws Exception {
		JSONObject u = Support.signIn(server, "13900000006");
		FindpwdActivity f = start(FindpwdActivity.class);
		// A short number is refused locally, and an unregistered one is refused by the server.
		type(f, R.id.et_findpwdusearname, "1390000");
		click(f, R.id.btn_getcode);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(f, R.id.et_findpwdusearname, "13900000009");
		click(f, R.id.btn_getcode);
		waitForToast("该手机号未注册");
		type(f, R.id.et_findpwdusearname, "13900000006");
		click(f, R.id.btn_getcode);
		// Submitting right after asking for a code, with the code field still empty, gives the
		// local prompt first. The sent-code toast arrives later from the request.
		click(f, R.id.btn_findpwdup);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		waitForToast("验证码已发送到手机上");
		assertFalse(f.isFinishing());
		type(f, R.id.et_findpwdpwd, "newpass");
		type(f, R.id.et_findpwdcode, "000000");
		click(f, R.id.btn_findpwdup);
		// A wrong code leaves the stored password unchanged.
		waitForToast("验证码错误");
		assertEquals("123456", u.getString("password"));

		// The code the server recorded for this number is the one that passes.
		type(f, R.id.et_findpwdcode, server.smsCodes.get("13900000006"));
		click(f, R.id.btn_findpwdup);
		waitFor(f::isFinishing);
		Support.stopCountdown(f);
		assertEquals("您已成功修改密码，请登录", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass", u.getString("password"));
	}

	@Test
	public void a7_changePasswordNeedsGoodSignAndOldPassword() throws Exception {
		JSONObject u = Support.signIn(server, "13900000007");
		ModidyPwdActivity a = start(ModidyPwdActivity.class);
		type(a, R.id.et_regxingming, "123456");
		type(a, R.id.et_regemail, "abcdef");
		// A wrong user token makes the server reject the signature. Restoring the real token and
		// giving a wrong old password then reaches the old-password check.
		Utils.setUserToken(a, "forged");
		click(a, R.id.btn_inputcomplete);
		waitForToast("签名错误，请重新登录");
		Utils.setUserToken(a, u.getString("user_token"));
		type(a, R.id.et_regxingming, "1234567");
		click(a, R.id.btn_inputcomplete);
		waitForToast("原密码错误");
		assertEquals("123456", u.getString("password"));

		type(a, R.id.et_regxingming, "123456");
		click(a, R.id.btn_inputcomplete);
		waitFor(a::isFinishing);
		// After a successful change the session is dropped and the login screen opens.
		next(a, LoginActivity.class);
		assertEquals("abcdef", u.getString("password"));
		assertFalse(Utils.getHasLogined(a));
	}

	@Test
	public void a8_personalCentreShowsProfileOpensRowsAndLogsOut() throws Exception {
		// When signed out, the header invites the user to log in, and tapping the profile area
		// goes to login.
		PersonnalActivity out = start(PersonnalActivity.class);
		assertEquals("登录/注册", text(out, R.id.tv_selflogin));
		click(out, R.id.ll_persondata);
		next(out, LoginActivity.class);

		JSONObject u = Support.signIn(server, "13900000008");
		// Setting integrate on the stored user changes what the profile request returns, which is
		// shown as 积分：35.
		u.put("integrate", 35);
		PersonnalActivity p = start(PersonnalActivity.class);
		waitFor(() -> text(p, R.id.tv_personname).equals("积分：35"));
		assertEquals(u.getString("nickname"), text(p, R.id.tv_selflogin));
		click(p, R.id.ll_touserdata);
		next(p, UserInfoActivity.class);
		click(p, R.id.rl_suggest);
		next(p, SuggestActivity.class);
		click(p, R.id.btn_modify);
		next(p, ModidyPwdActivity.class);

		click(p, R.id.btn_logout);
		// Confirming the logout dialog clears the logged-in flag, opens login and finishes the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !Utils.getHasLogined(p));
		next(p, LoginActivity.class);
		assertTrue(p.isFinishing());
	}

	@Test
	public void a9_editProfileWithPickersAndAvatarUpload() throws Exception {
		JSONObject u = Support.signIn(server, "13900000009");
		// The old portrait is served by the stub server, and the personal centre's avatar is
		// awaited before editing starts.
		u.put("portrait", server.url() + "/img/portrait_old.png");
		ActivityController<PersonnalActivity> personal = Robolectric.buildActivity(PersonnalActivity.class).setup();
		ImageView head = personal.get().findViewById(R.id.iv_selfimg);
		Support.waitForServedPicture(head, 40);
		UserInfoActivity a = start(UserInfoActivity.class);
		assertEquals(u.getString("nickname"), text(a, R.id.tv_userinfoname));
		assertEquals("13900000009", text(a, R.id.tv_userinfotel));

		click(a, R.id.rl_userinfoage);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView ages = pop.getContentView().findViewById(R.id.ll_prace);
		// Position 25 in the age list gives 25岁, and position 1 in the gender list gives 女, which
		// the server stores as gender 2.
		ages.performItemClick(null, 25, 25);
		assertEquals("25岁", text(a, R.id.tv_userinfonl));
		click(a, R.id.rl_xb);
		ListView sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_prace);
		sexes.performItemClick(null, 1, 1);
		assertEquals("女", text(a, R.id.tv_userinfosex));

		// The avatar flow runs with external storage reported as mounted. Choosing item 0 starts a
		// picker, the picker's result starts a crop, and the crop's result carries a 150×150
		// bitmap as the new avatar.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(a, R.id.iv_userinfohead);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// Uploading stores the age, gender and a portrait URL on the stub server, and the cached
		// user data holds the same portrait.
		click(a, R.id.btn_userinfoupload);
		waitForToast("保存成功");
		assertEquals("25", u.getString("age"));
		assertEquals("2", u.getString("gender"));
		assertTrue(u.getString("portrait").startsWith(server.url()));
		JSONObject cached = new JSONObject(Utils.getuserData(a)).getJSONObject("retval");
		assertEquals(u.getString("portrait"), cached.getString("portrait"));
		// back in the personal centre, the new avatar is fetched (at the app's host, through the server setting)
		personal.pause().resume();
		Support.waitForServedPicture(head, 64); // the 150 × 150 upload, fitted to the 64dp view
	}

	@Test
	public void a10_suggestionIsStored() throws Exception {
		SuggestActivity a = start(SuggestActivity.class);
		click(a, R.id.btn_uploadsuggest);
		assertEquals("建议不可为空", ShadowToast.getTextOfLatestToast());
		// The surrounding spaces are trimmed before the suggestion is stored, as the assertion
		// below shows.
		type(a, R.id.et_suggest, " 希望增加夜间配送 ");
		click(a, R.id.btn_uploadsuggest);
		waitFor(a::isFinishing);
		assertEquals("希望增加夜间配送", server.data.getJSONArray("suggestions").getJSONObject(0).getString("content"));
	}

	@Test
	public void a11_aboutAgreementAndHotline() {
		AboutUsActivity about = start(AboutUsActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.tv_version));
		// The about text is the aboutus string indented by four spaces.
		assertEquals("    " + about.getString(R.string.aboutus), text(about, R.id.tv_about));

		PersonnalActivity p = start(PersonnalActivity.class);
		click(p, R.id.rl_aboutus);
		next(p, AboutUsActivity.class);
		click(p, R.id.rl_usercheck);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.usercheck), shadowOf(d).getMessage());
		// The hotline row places the call directly with ACTION_CALL.
		click(p, R.id.rl_kfzx);
		Intent call = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void a12_oldRegisterFormStoresUserAndServerChecksToken() throws Exception {
		RegisterActivity a = start(RegisterActivity.class);
		type(a, R.id.et_regusername, "neighbour01");
		type(a, R.id.et_regpassword, "secret1");
		type(a, R.id.et_secpassword, "secret2");
		// Mismatched passwords are caught locally, before any request is made.
		click(a, R.id.btn_register);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_secpassword, "secret1");
		type(a, R.id.et_regemail, "n01@example.com");
		click(a, R.id.btn_register);
		waitForToast("注册成功");
		JSONObject u = user("neighbour01");
		assertEquals(u.getString("user_id"), Utils.getUserId(a));
		assertEquals("n01@example.com", u.getString("email"));

		// A form posted directly with a made-up token is refused with 非法请求 and creates no user, so
		// registering through the server needs a valid token.
		String forged = post("app=member&act=mobileRegister&user_name=neighbour02&password=secret1&_time=1&token=abc");
		assertEquals("非法请求", new JSONObject(forged).getString("msg"));
		assertNull(user("neighbour02"));
	}

	@Test
	public void a13_textPageShowsItsType() {
		// The type extra picks the page; aboutus gives the aboutus string as the title.
		TextActivity t = start(TextActivity.class, new Intent(context(), TextActivity.class).putExtra("type", "aboutus"));
		assertEquals(t.getString(R.string.aboutus), text(t, R.id.tv_titletext));
		click(t, R.id.ll_tback);
		assertTrue(t.isFinishing());
	}

	@Test
	public void a14_webPageLoadsItsUrl() {
		String url = server.url() + "/findpwd.html";
		WebFindPwdActivity w = start(WebFindPwdActivity.class,
				new Intent(context(), WebFindPwdActivity.class).putExtra("url", url).putExtra("title", "找回密码"));
		assertEquals("找回密码", text(w, R.id.tv_titletext));
		// The web view loads exactly the url extra, and the title's right button closes the page.
		assertEquals(url, shadowOf((android.webkit.WebView) w.findViewById(R.id.web)).getLastLoadedUrl());
		click(w, R.id.btn_titleright);
		assertTrue(w.isFinishing());
	}

	private String post(String form) throws Exception {
		// Posts the raw form to index.php on the stub server without going through the app, and
		// returns the response body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/index.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The \A delimiter makes Scanner return the whole body as one token; an empty body would
		// make next() throw.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
