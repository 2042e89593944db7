/*
 * Drives the account screen under Robolectric against a local game server. setUp starts the
 * servers, resets the stored user, registers a listener and runs the login that opens the screen.
 * Each test then types into fields and taps buttons by resource name, and checks the latest toast,
 * an inline error text, the codes the user center holds, or whether the screen is finishing.
 */
package com.drateno.sdk.account;

import static com.drateno.example.AccountSteps.PHONE;
import static com.drateno.example.AccountSteps.openScreen;
import static com.drateno.example.AccountSteps.tap;
import static com.drateno.example.AccountSteps.tapAndAwaitToast;
import static com.drateno.example.AccountSteps.text;
import static com.drateno.example.AccountSteps.type;
import static com.drateno.example.Example.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.drateno.android.sdk.ops.Yodo1OPSBuilder;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.example.AccountSteps;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.server.GameServer;
import com.drateno.server.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Drateno account screen, opened by the game's login: its checks and the user center's answers. */
@RunWith(RobolectricTestRunner.class)
public class Yodo1AccountActivityTest {

    private GameServer server;
    private UserCenter users;
    private Yodo1AccountActivity screen;
    private final AccountSteps.Heard heard = new AccountSteps.Heard();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so accounts and codes added by one test don't reach the
        // next; tearDown stops it.
        server = Example.startServers("{}");
        users = UserCenter.of(server);
        GameActivity game = Example.startGame().get();
        // Clears the stored user before logging in, so no user from an earlier test carries into
        // this one.
        Yodo1OpsUser.getInstance().setUser(null);
        // Set before login so that callbacks, such as the registration result read through
        // heard.next(), reach this test's listener.
        Yodo1UserCenter.setListener(heard);
        Yodo1UserCenter.login(game);
        screen = openScreen(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the latest toast, so a check after a step that shows no new toast would still see an
     * older one.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void login(String phone, String password) {
        AccountSteps.login(screen, phone, password);
    }

    @Test
    public void loginWithAnEmptyFieldAsksForBoth() {
        type(screen, "drateno_login_et_username", PHONE);
        type(screen, "drateno_login_et_password", "");
        tap(screen, "drateno_account_login_btn");
        assertEquals(text("drateno_string_account_msg_notnull"), toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginRefusedForAnUnknownAccountOrAWrongPassword() {
        // The first attempt has no account behind the phone and gets the unknown-account text;
        // after addAccount, the same phone with a bad password gets the generic failure text
        // instead.
        login(PHONE, "secret1");
        assertEquals(text("drateno_string_account_msg_login_failed_account"), toast());
        users.addAccount(PHONE, "secret1");
        login(PHONE, "wrong-password");
        assertEquals(text("drateno_string_account_msg_login_failed"), toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginWithoutNetworkFails() {
        users.addAccount(PHONE, "secret1");
        Yodo1OPSBuilder.getInstance().setServerHost(0, "http://127.0.0.1:1");
        login(PHONE, "secret1");
        assertEquals(text("drateno_string_account_msg_login_failed"), toast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerWithThePhonesCode() {
        tap(screen, "drateno_account_bar_regist");
        type(screen, "drateno_regist_et_username", "12345");
        // A five-digit number is refused on the screen itself: the inline error shows and the
        // server never stores a code for it.
        tap(screen, "drateno_account_regist_btn_sendcode");
        assertEquals(text("drateno_string_account_msg_phonenumber"), text(screen, "drateno_regist_error_txt"));
        assertNull(users.code("12345"));

        type(screen, "drateno_regist_et_username", PHONE);
        type(screen, "drateno_regist_et_password", "secret1");
        // With no code typed, the code error shows inline before any request is made.
        tap(screen, "drateno_account_regist_btn_reg");
        assertEquals(text("drateno_string_account_msg_code"), text(screen, "drateno_regist_error_txt"));

        tap(screen, "drateno_account_regist_btn_sendcode");
        // Sending the code is asynchronous; waiting until the server holds it keeps the lookup
        // below from reading null.
        Example.waitUntil(() -> users.code(PHONE) != null);
        type(screen, "drateno_account_regist_et_code", "0");
        // A code the server did not send is refused with the same code text, now as a toast.
        tapAndAwaitToast(screen, "drateno_account_regist_btn_reg");
        assertEquals(text("drateno_string_account_msg_code"), toast());

        type(screen, "drateno_account_regist_et_code", users.code(PHONE));
        tapAndAwaitToast(screen, "drateno_account_regist_btn_reg");
        assertEquals(text("drateno_string_account_msg_reg_suc"), toast());
        // The listener set in setUp heard the registration as this line.
        assertEquals("regist Success 0", heard.next());
        // Back on the login view.
        login(PHONE, "secret1");
        assertEquals(text("drateno_string_account_msg_login_suc"), toast());
        // Success closes the screen on a later step, so the test waits instead of checking
        // isFinishing at once.
        Example.waitUntil(screen::isFinishing);
    }

    @Test
    public void registerRefusedForAnExistingAccount() {
        users.addAccount(PHONE, "secret1");
        tap(screen, "drateno_account_bar_regist");
        type(screen, "drateno_regist_et_username", PHONE);
        type(screen, "drateno_regist_et_password", "secret2");
        // No code was sent for this phone; the expected answer is still the duplicate-account text
        // rather than a code error.
        type(screen, "drateno_account_regist_et_code", "123456");
        tapAndAwaitToast(screen, "drateno_account_regist_btn_reg");
        assertEquals(text("drateno_string_account_msg_reg_failed_repeat"), toast());
    }

    @Test
    public void passwordResetWithThePhonesCode() {
        users.addAccount(PHONE, "secret1");
        tap(screen, "drateno_account_getback_btn");
        type(screen, "drateno_getback_et_username", PHONE);
        type(screen, "drateno_getback_et_password", "secret2");
        tap(screen, "drateno_account_getback_btn_modify");
        // As in registration, the modify button asks for a code before any request is made.
        assertEquals(text("drateno_string_account_msg_code"), text(screen, "drateno_getback_error_txt"));

        tap(screen, "drateno_account_getback_btn_sendcode");
        Example.waitUntil(() -> users.code(PHONE) != null);
        type(screen, "drateno_account_getback_et_code", "0");
        tapAndAwaitToast(screen, "drateno_account_getback_btn_modify");
        assertEquals(text("drateno_string_account_msg_code"), toast());

        type(screen, "drateno_account_getback_et_code", users.code(PHONE));
        tapAndAwaitToast(screen, "drateno_account_getback_btn_modify");
        assertEquals(text("drateno_string_account_msg_modify_suc"), toast());
        // After the reset the old password is refused, and the new one logs in and closes the
        // screen.
        login(PHONE, "secret1");
        assertEquals(text("drateno_string_account_msg_login_failed"), toast());
        login(PHONE, "secret2");
        Example.waitUntil(screen::isFinishing);
    }
}
