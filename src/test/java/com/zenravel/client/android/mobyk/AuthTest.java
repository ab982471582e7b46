/*
 * Runs the user account jobs against a local ApiServer through the buttons of the "form1" body.
 * Each test starts the server and the app and opens form1. It fills element views by tag with fill
 * or typeKeys, clicks buttons by tag, and reads the resulting alert message with awaitMessage,
 * which also closes it. Checks then look at the authentication adapter, the MobyKActivity token,
 * broadcasts, the header's user element, and the users and push links recorded by the server.
 * openForm reassigns both activity and auth, so after a restart they refer to the new activity.
 */
package com.zenravel.client.android.mobyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKMainActivity;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.push.handler.GcmHandler;
import com.zenravel.client.android.mobyk.services.push.handler.GcmMessageHandler;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;

/**
 * The user jobs run from the buttons of the "form1" body against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
	private ApiServer server;
	private MobyKMainActivity activity;
	private MurAuthentificationAdapter auth;

	@Before
	public void setUp() throws Exception {
		// The server has to be up before openForm, because starting the app binds the services and
		// loads modules from it.
		server = AppTestSupport.startServer(true);
		openForm();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerWithAutoLogSavesTheAccountAndShowsTheLogin() throws Exception {
		fill("e_login", "alice", "e_password", "pw1", "e_mail", "alice@example.org", "e_name", "Alice");
		click("b_register");
		// awaitMessage dismisses the dialog it read, so the next call waits for a newly shown
		// dialog rather than reading this one again.
		assertEquals("Welcome!", awaitMessage());
		AppTestSupport.waitFor(() -> auth.isLogged());
		// The server appends new accounts, so the last entry is the account just registered.
		Map<String, Object> user = server.getUsers().get(server.getUsers().size() - 1);
		assertEquals("alice@example.org", user.get("email"));
		assertEquals(user.get("uid"), auth.getUserUid());
		assertNotNull(MobyKActivity.currentTokenAuth);
		assertTrue(auth.getUserSession().hasUserAccount());
		// Robolectric keeps every broadcast the application sent, so the LOGIN intent is found
		// even though it was sent before this check.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> MurUserSessionManager.LOGIN.equals(i.getAction())));
		// The header is updated asynchronously after the login, hence a wait instead of a direct
		// assertion.
		AppTestSupport.waitFor(() -> "alice".equals(headerUser()));
	}

	@Test
	public void logInThenRegisterSendsNothingAndLogOutClearsSessionAndPushLink() throws Exception {
		// GCM hands the registration id to the app, which links it to the profile at the login
		new GcmMessageHandler().onReceive(activity, new Intent(GcmHandler.REGISTRATION_ACTION).putExtra("registration_id", "ssid1"));
		logInDemo();
		AppTestSupport.waitFor(() -> "u1".equals(server.getPushLinks().get("ssid1")));
		// A new registration id is linked in place of the old one
		new GcmMessageHandler().onReceive(activity, new Intent(GcmHandler.REGISTRATION_ACTION).putExtra("registration_id", "ssid2"));
		// A size of 1 proves the new id replaced the old link rather than being added beside it.
		AppTestSupport.waitFor(() -> "u1".equals(server.getPushLinks().get("ssid2")) && server.getPushLinks().size() == 1);
		// The user count is taken now so the check after logout shows that registering while
		// logged in created no account.
		int users = server.getUsers().size();
		fill("e_login", "bob", "e_password", "pw", "e_mail", "bob@example.org");
		// No message is awaited here, so the next dialog read is the logout's.
		click("b_register");

		click("b_logout");
		assertEquals("You are logged out", awaitMessage());
		assertEquals(users, server.getUsers().size());
		assertFalse(auth.isLogged());
		assertNull(MobyKActivity.currentTokenAuth);
		assertFalse(auth.getUserSession().hasUserAccount());
		// The push link is removed and the header is cleared asynchronously, so both are awaited
		// together.
		AppTestSupport.waitFor(() -> server.getPushLinks().isEmpty() && "".equals(headerUser()));
	}

	@Test
	public void wrongPasswordAndTakenLoginShowTheirErrorsAndStayLoggedOut() throws Exception {
		// The seeded login with a wrong password.
		fill("e_login", "demo", "e_password", "wrong");
		click("b_login");
		assertEquals("Wrong login or password", awaitMessage());
		// e_login and e_password keep the values filled above, so this registration reuses a login
		// that is already taken.
		fill("e_mail", "other@example.org");
		click("b_register");
		assertEquals("The registration failed", awaitMessage());
		assertFalse(auth.isLogged());
		assertNull(MobyKActivity.currentTokenAuth);
		assertFalse(auth.getUserSession().hasUserAccount());
	}

	@Test
	public void refusedSessionIsClearedAndTheSavedAccountLogsInAtTheNextStart() throws Exception {
		logInDemo();
		// failNext waits for the app's login traffic to finish, so the spoiled answer goes to the
		// refresh below.
		AppTestSupport.failNext(server, "session expired");
		auth.refreshSession();
		AppTestSupport.waitFor(() -> !auth.isLogged());
		assertNull(MobyKActivity.currentTokenAuth);

		// Finishing the activity and opening the form again stands for a new app start. The
		// account saved at the earlier login should then log in without any input.
		activity.finish();
		openForm();
		AppTestSupport.waitFor(() -> auth.isLogged());
		assertEquals("demo", auth.getProfile().getLogin());
		assertNotNull(MobyKActivity.currentTokenAuth);
	}

	@Test
	public void profilePasswordAndForgottenPasswordReachTheServer() throws Exception {
		logInDemo();
		// The profile and password buttons both read these fields: e_password holds the current
		// password and e_newpassword the new one.
		fill("e_name", "Demo user", "e_mail", "new@example.org", "e_password", "demo123", "e_newpassword", "secret");
		click("b_profile");
		assertEquals("Profile updated", awaitMessage());
		assertEquals("new@example.org", auth.getProfile().getEmail());
		click("b_password");
		assertEquals("Password changed", awaitMessage());
		// Index 0 is the seeded account that logInDemo logged into.
		assertEquals("secret", server.getUsers().get(0).get("password"));

		fill("e_mail", "nobody@example.org");
		click("b_forgot");
		assertEquals("Unknown e-mail", awaitMessage());
		fill("e_mail", "new@example.org");
		click("b_forgot");
		assertEquals("A new password was sent", awaitMessage());
		// After a successful forgotten-password request, the server no longer holds the password
		// set just before.
		assertFalse("secret".equals(server.getUsers().get(0).get("password")));
	}

	/** Start the app and open the form body, as the map cell's action does */
	private void openForm() throws Exception {
		activity	= AppTestSupport.startApp();
		auth		= activity.getAuthenticateService();
		// Opens form1 the way the map cell's action does, then waits until the body module
		// actually shows it.
		activity.executeAction(ActionVo.create(new JSONObject("{\"uid\":\"go\",\"type\":1,\"moduleId\":\"form1\"}")));
		AppTestSupport.waitFor(() -> "form1".equals(activity.getBodyModule().getModule().getUid()));
	}

	private void logInDemo() throws Exception {
		// The login is typed through key events to cover the keyboard path, while the password is
		// set directly.
		typeKeys("e_login", "demo");
		fill("e_password", "demo123");
		click("b_login");
		assertEquals("You are logged in", awaitMessage());
		AppTestSupport.waitFor(() -> auth.isLogged());
	}

	private void fill(String... uidsAndTexts) {
		// Arguments come in tag and text pairs. An odd count makes the last index i + 1 go past
		// the end of the array.
		for (int i = 0; i < uidsAndTexts.length; i += 2) {
			((ElementViewInterface) activity.getBodyModule().findViewWithTag(uidsAndTexts[i])).setContent(uidsAndTexts[i + 1]);
		}
	}

	/** Focus the field and send it the key events of the letters, as the keyboard does */
	private void typeKeys(String uid, String letters) {
		// The focus must actually move, or the key events below would go to some other view.
		assertTrue(activity.getBodyModule().findViewWithTag(uid).requestFocus());
		for (char letter : letters.toUpperCase().toCharArray()) {
			// Builds a key code name from the upper-cased letter, for example 'd' gives
			// "KEYCODE_D".
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + letter);
			// Each letter is sent as a press followed by a release, as a real key stroke would be.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	private void click(String uid) {
		activity.getBodyModule().findViewWithTag(uid).performClick();
	}

	/** Wait for the message box, read its message and close it */
	private String awaitMessage() throws Exception {
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a dialog without a message into the text "null", which makes a
		// failing equality easy to read.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.dismiss();
		return message;
	}

	private String headerUser() {
		// The user shown in the header module's "h_user" element; it is the empty string after a
		// logout.
		return ((ElementViewInterface) activity.getHeaderModule().findViewWithTag("h_user")).getContent();
	}
}
