/*
 * Tests of the member centre NewMemberActivity, profile editing in UserInfochangeActivity, login
 * in RegisterActivity, LoadingActivity, and registration in ToRegisterActivity. Users are created
 * and checked by calling HttpService and WebService directly. The token stored in the "State"
 * preferences decides which user the screens act for. Results are read from toasts, list rows and
 * started Intents. Because requests run off the main thread, the tests wait with until() and check
 * that no toast appears right after a click.
 */
package com.gallatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatro.services.HttpService;
import com.gallatro.services.WebService;
import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.ui.activities.LoadingActivity;
import com.gallatro.ui.activities.NewMemberActivity;
import com.gallatro.ui.activities.RegisterActivity;
import com.gallatro.ui.activities.ToRegisterActivity;
import com.gallatro.ui.activities.UserInfochangeActivity;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member centre and profile edit, log in and register. */
public class MemberTest extends AppTest {

	/** A new user on this device (silent login, as the start does); returns its token. */
	private String newUser() {
		// Element 1 of the reply list is taken as the new user's token.
		return HttpService.hideLoginForLocation(IMEI, "", "model", "30.53", "114.33").get(1);
	}

	private void useToken(String token) {
		// Only the token is replaced, so the imei and phone stored by loginAsSeedUser stay as they
		// are.
		app.getSharedPreferences("State", Context.MODE_PRIVATE).edit().putString("token", token).commit();
	}

	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convertView, and its line breaks become spaces.
			sb.append(texts(adapter.getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		}
		return sb.toString();
	}

	/** The text of the latest toast, plain or with the screen's own view. */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Toasts built with their own view carry no plain text, so that view's texts are read.
		return toast.getView() != null ? texts(toast.getView()).trim() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void memberCentreShowsInfoFinishedTasksRankingAndOpensEdit() {
		// A second user is created first so the ranking lists two entries.
		newUser();
		loginAsSeedUser();
		// Task 101 is answered by calling the service directly; "1" at index 0 is the success the
		// test requires before it counts as finished.
		assertEquals("1", HttpService.commitQuestionsList("seedtoken", IMEI, "101", "1011", "1", "1012", "2").get(0));
		NewMemberActivity screen = start(NewMemberActivity.class, null);
		// The points text is filled only after the user data arrives, so a non-empty text signals
		// the load is done.
		until(() -> ((TextView) screen.findViewById(R.id.txt_isjfens)).length() > 0);
		assertEquals("昵称：小明\n手机：13800000001\n可用积分：2520\n",
				texts(screen.findViewById(R.id.txt_member_heads)) + texts(screen.findViewById(R.id.txt_isjfens)));
		screen.findViewById(R.id.txt_taskFinish).performClick();
		ListView finished = (ListView) screen.findViewById(R.id.lst_task_finish);
		until(() -> finished.getAdapter() != null);
		String[] done = rows(finished).split("\n");
		// Two rows: the column header row and the single finished task.
		assertEquals(2, done.length);
		assertEquals("任务名称 积分 完成时间 获取状态", done[0]);
		assertTrue(done[1], done[1].startsWith("看咖啡广告赢积分 20 ") && done[1].endsWith(" 已获取"));
		screen.findViewById(R.id.txt_jfenSort).performClick();
		ListView ranking = (ListView) screen.findViewById(R.id.lst_rankingPoints);
		until(() -> ranking.getAdapter() != null);
		assertEquals("1. 小明 2520积分\n2. 赚友0002 0积分\n", rows(ranking));

		screen.findViewById(R.id.btn_edit_msg).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserInfochangeActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("13800000001", edit.getStringExtra("isnumber"));
	}

	/** Fills the edit screen (opened with isnumber) and submits; returns the message shown. */
	private String submit(String isnumber, String phone, String nick, String email) {
		Intent intent = new Intent().putExtra("isnumber", isnumber);
		UserInfochangeActivity screen = start(UserInfochangeActivity.class, intent);
		// The toast is reset after start, so a toast from opening the screen is not taken as the
		// result.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.edtxtPhones)).setText(phone);
		((EditText) screen.findViewById(R.id.edtxtnicks)).setText(nick);
		((EditText) screen.findViewById(R.id.edtxtMails)).setText(email);
		// The same gender is picked every time, so only phone, nick and email vary between cases.
		screen.findViewById(R.id.radio_male).performClick();
		screen.findViewById(R.id.btn_to_commits).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		// " (closed)" marks that the screen finished after submitting.
		return toast() + (screen.isFinishing() ? " (closed)" : "");
	}

	@Test
	public void editProfileChecksAndSavesTheNewNick() {
		loginAsSeedUser();
		// An empty nick, an empty phone and an address without a dot after the @ each get a
		// message; only the fourth submit saves and closes the screen.
		assertEquals("手机号码,昵称不能为空", submit("13800000001", "13800000001", "", ""));
		assertEquals("手机号码,昵称不能为空", submit("", "", "小红", ""));
		assertEquals("邮箱格式不对或为空", submit("13800000001", "13800000001", "小红", "a@b"));
		assertEquals("信息更新成功! (closed)", submit("13800000001", "13800000001", "小红", "hong@example.com"));
		// Index 3 of the user data holds the nick and index 0 the email, matching the values saved
		// above.
		String[] user = HttpService.getUserData("seedtoken");
		assertEquals("小红", user[3]);
		assertEquals("hong@example.com", user[0]);
	}

	@Test
	public void editProfileShowsTheServersRefusals() throws IOException {
		String token = newUser(); // nick 赚友0002, no phone
		loginAsSeedUser();
		assertEquals("非法输入，昵称只能由中文字母,数字组成!", submit("13800000001", "13800000001", "小明!", ""));
		assertEquals("该手机已经绑定过号码，请不要重复绑定其他号码!", submit("13800000001", "13900000005", "小明", "")); // the number typed, not the one passed in
		assertEquals("昵称已存在!", submit("13800000001", "13800000001", "赚友0002", ""));
		// The screens now act for the new user, who has no phone bound yet.
		useToken(token);
		assertEquals("手机号码已绑定!", submit("", "13800000001", "小刚", ""));
		// Registering binds a number for this device, so the next submit with another number is
		// refused.
		assertEquals("1", WebService.registerService(IMEI, "13900000002", "pw", "model").get(0));
		assertEquals("该手机已经绑定过号码，请不要重复绑定其他号码!", submit("", "13900000003", "小刚", ""));
		// None of the refused submits changed the new user's nick.
		assertEquals("赚友0002", HttpService.getUserData(token)[3]);
		// no server: the dialog closes and the screen says so
		through(null, null, () -> assertEquals("网络状态不佳,请稍后再试", submit("", "13900000002", "小刚", "")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(shadows = { TabActivities.Host.class, TabActivities.Spec.class, TabActivities.Group.class, TabActivities.Tabs.class,
			TabActivities.Manager.class })
	public void logInRefusesAWrongPasswordAndOpensTheMainScreen() {
		// isLogins is static, so it is reset here to make the assertions below depend on this test
		// only.
		ZhuanApplication.isLogins = false;
		useToken(newUser()); // a new device, then a login as the seeded user
		RegisterActivity screen = start(RegisterActivity.class, null);
		((EditText) screen.findViewById(R.id.edt_input_phoneNum)).setText("13800000001");
		((EditText) screen.findViewById(R.id.edt_input_password)).setText("654321");
		screen.findViewById(R.id.btn_to_login).performClick();
		assertNull(ShadowToast.getLatestToast()); // the request waits off the UI thread
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		// A failed login starts nothing and leaves isLogins false.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(ZhuanApplication.isLogins);

		((EditText) screen.findViewById(R.id.edt_input_password)).setText("123456");
		screen.findViewById(R.id.btn_to_login).performClick();
		until(screen::isFinishing);
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZhuanApplication.class.getName(), main.getComponent().getClassName());
		assertEquals("1", main.getStringExtra("whatsTab"));
		assertTrue(ZhuanApplication.isLogins && screen.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The Intent produced by the login starts the main screen, and its current tab must be the
		// member centre.
		NewMemberActivity member = (NewMemberActivity) start(ZhuanApplication.class, main).getLocalActivityManager().getCurrentActivity();
		until(() -> ((TextView) member.findViewById(R.id.txt_isjfens)).length() > 0);
		assertEquals("昵称：小明\n手机：13800000001\n", texts(member.findViewById(R.id.txt_member_heads)));

		// The register button on the login screen opens ToRegisterActivity.
		screen.findViewById(R.id.btn_to_register).performClick();
		assertEquals(ToRegisterActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadingOpensTheMainScreenAfterItsDelay() {
		LoadingActivity screen = start(LoadingActivity.class, null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Moving the main looper 2 s of shadow time forward fires the delayed start; before that
		// nothing had been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent main = shadowOf(screen).getNextStartedActivity();
		assertEquals(ZhuanApplication.class.getName(), main.getComponent().getClassName());
		assertEquals("1", main.getStringExtra("whatsTab"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerTakesTheTypedNumberAndRefusesATakenOne() {
		// The SIM line number must be prefilled into the number field.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000009");
		ToRegisterActivity screen = start(ToRegisterActivity.class, null);
		EditText number = (EditText) screen.findViewById(R.id.edt_number_register);
		assertEquals("13900000009", number.getText().toString());
		number.setText("13900000002");
		((EditText) screen.findViewById(R.id.edt_psw_register)).setText("pw2");
		screen.findViewById(R.id.btn_toregisters).performClick();
		assertNull(ShadowToast.getLatestToast()); // the request waits off the UI thread
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The typed number was registered, not the prefilled one: login with it returns "1" and
		// login with the prefilled one returns "-1".
		assertEquals("1", WebService.loginService(IMEI, "13900000002", "pw2").get(0));
		assertEquals("-1", WebService.loginService(IMEI, "13900000009", "pw2").get(0));

		number.setText("13800000001"); // the seeded user's
		screen.findViewById(R.id.btn_toregisters).performClick();
		// Registering a number that is already bound ends in the failure toast.
		until(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
