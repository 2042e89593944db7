/*
 * Logs players in and out through Yodo1UserCenter against the local user center server and checks
 * what its listener hears. setUp adds the PHONE account with password secret1 to the server,
 * starts the game and clears the current user. It also registers Heard, which turns each event
 * into a line of action, type where there is one, result and code, such as "login Device Success
 * 0". Logins that need the account screen go through AccountSteps: openScreen, fill in and submit,
 * then closeScreen, after which the result is heard. tearDown restores the default channel and
 * removes the QQ plugin that one test puts into the shared plugin map.
 */
package com.drateno.android.sdk.open;

import static com.drateno.example.AccountSteps.PHONE;
import static com.drateno.example.AccountSteps.closeScreen;
import static com.drateno.example.AccountSteps.openScreen;
import static com.drateno.example.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.helper.Yodo1AccountHelper;
import com.drateno.android.sdk.ops.Yodo1OPSBuilder;
import com.drateno.example.AccountSteps;
import com.drateno.example.Example;
import com.drateno.example.GameActivity;
import com.drateno.sdk.account.AccountPluginCallback;
import com.drateno.sdk.account.AccountPluginFactory;
import com.drateno.sdk.account.Yodo1AccountActivity;
import com.drateno.sdk.account.Yodo1AccountPluginBase;
import com.drateno.sdk.account.Yodo1OpsUser;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.server.GameServer;
import com.drateno.server.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Yodo1UserCenterTest {

    private GameServer server;
    private GameActivity game;
    /**
     * Registered as the user center's listener; next() returns the next event line.
     */
    private final AccountSteps.Heard heard = new AccountSteps.Heard();

    @Before
    public void setUp() throws Exception {
        server = Example.startServers("{}");
        // The account exists on the server before the game starts.
        UserCenter.of(server).addAccount(PHONE, "secret1");
        game = Example.startGame().get();
        // Each test starts logged out.
        Yodo1OpsUser.getInstance().setUser(null);
        Yodo1UserCenter.setListener(heard);
    }

    @After
    public void tearDown() {
        AccountSteps.useChannel(null);
        // The plugin map is shared across tests, so without this the stub QQ plugin would stay
        // registered.
        AccountPluginFactory.getInstance().getAllPlugins().remove("QQ");
        server.stop();
    }

    private void loginByDevice() {
        // A device login needs no screen, and the helper also checks that it was heard as a
        // success with code 0.
        Yodo1UserCenter.login(game, LoginType.Device, "");
        assertEquals("login Device Success 0", heard.next());
    }

    @Test
    public void deviceLoginGivesTheServersUser() {
        loginByDevice();
        assertTrue(Yodo1UserCenter.isLogin());
        String uid = Yodo1UserCenter.getUser().getOpsUid();
        assertFalse(uid.isEmpty());

        // The same device is the same user at the next login.
        Yodo1UserCenter.logout(game);
        // Consumes the logout event, so the next line heard is the login.
        heard.next();
        loginByDevice();
        // The device keeps its uid across the logout.
        assertEquals(uid, Yodo1UserCenter.getUser().getOpsUid());
    }

    @Test
    public void deviceLoginWithoutNetworkFails() {
        // Host 0 points at a local port with no server, so the device login fails with code 11 and
        // no user is set.
        Yodo1OPSBuilder.getInstance().setServerHost(0, "http://127.0.0.1:1");
        Yodo1UserCenter.login(game, LoginType.Device, "");
        assertEquals("login Device Failed 11", heard.next());
        assertFalse(Yodo1UserCenter.isLogin());
    }

    @Test
    public void loginOnTheAccountScreen() {
        // login(game) returns true and opens the account screen.
        assertTrue(Yodo1UserCenter.login(game));
        Yodo1AccountActivity screen = openScreen(game);
        // The phone account from setUp logs in on the screen, and the result is heard only after
        // closeScreen.
        AccountSteps.login(screen, PHONE, "secret1");
        closeScreen(game, screen);
        assertEquals("login Drateno Success 0", heard.next());
        assertTrue(Yodo1UserCenter.isLogin());
        assertFalse(Yodo1UserCenter.getUser().getOpsUid().isEmpty());
    }

    @Test
    public void closingTheAccountScreenCancelsTheLogin() {
        Yodo1UserCenter.login(game);
        Yodo1AccountActivity screen = openScreen(game);
        // The back button closes the screen without a login. The heard line ends in Cancel 1,
        // whatever its type part.
        tap(screen, "drateno_account_btn_back");
        closeScreen(game, screen);
        assertTrue(heard.next().endsWith(" Cancel 1"));
        assertFalse(Yodo1UserCenter.isLogin());
    }

    @Test
    public void logoutEndsTheLoginAndFailsWithoutOne() {
        loginByDevice();
        Yodo1UserCenter.logout(game);
        assertEquals("logout Success 0", heard.next());
        assertFalse(Yodo1UserCenter.isLogin());

        // A second logout with no user fails with code 12.
        Yodo1UserCenter.logout(game);
        assertEquals("logout Failed 12", heard.next());
    }

    @Test
    public void changeAccountSwitchesOnlyALoggedInUser() {
        // Without a user the switch fails with code 12; after a device login it succeeds.
        Yodo1UserCenter.changeAccount(game, LoginType.Device, "");
        assertEquals("switch Device Failed 12", heard.next());

        loginByDevice();
        Yodo1UserCenter.changeAccount(game, LoginType.Device, "");
        assertEquals("switch Device Success 0", heard.next());
    }

    @Test
    public void changeAccountWithoutTypeSwitchesOnTheAccountScreen() {
        loginByDevice();
        // changeAccount(game) logs out at once and opens the account screen, so its logout is
        // heard before the screen is used.
        assertTrue(Yodo1UserCenter.changeAccount(game));
        assertEquals("logout Success 0", heard.next());
        Yodo1AccountActivity screen = openScreen(game);
        AccountSteps.login(screen, PHONE, "secret1");
        closeScreen(game, screen);
        // A switch to another type is a logout and one plain login.
        assertEquals("login Drateno Success 0", heard.next());
    }

    @Test
    public void aQQLoginGoesThroughItsPluginToTheUserCenter() {
        // The stub answers at once with a uid and token, which the user center turns into a
        // logged-in user.
        AccountPluginFactory.getInstance().getAllPlugins().put("QQ", new Yodo1AccountPluginBase() {
            @Override
            public void login(Activity activity, boolean isChange, String extra, AccountPluginCallback callback) {
                callback.onResult(1, 0, "{\"uid\":\"qq1\",\"token\":\"t1\"}");
            }
        });
        assertTrue(Yodo1UserCenter.login(game, LoginType.QQ, ""));
        assertEquals("login QQ Success 0", heard.next());
        assertTrue(Yodo1UserCenter.isLogin());
    }

    @Test
    public void loginOnAChannelWithoutAdapterOrAccountSupport() {
        AccountSteps.useChannel("None");
        // With channel None, loginOps logs in with the given token and uid, and the event is heard
        // as a Channel login.
        Yodo1AccountHelper.getInstance().loginOps(game, false, "token1", "uid1", "");
        assertEquals("login Channel Success 0", heard.next());

        AccountSteps.useChannel("WECHAT");
        // Under WECHAT login(game) returns false, but naming LoginType.Drateno still opens the
        // account screen.
        assertFalse(Yodo1UserCenter.login(game));
        Yodo1UserCenter.login(game, LoginType.Drateno, "");
        Yodo1AccountActivity screen = openScreen(game);
        AccountSteps.login(screen, PHONE, "secret1");
        closeScreen(game, screen);
        assertEquals("login Drateno Success 0", heard.next());
        // The channel has no account calls to take the role, the login state or the saves.
        Yodo1UserCenter.sumbitUser(game, User.getEntry("{\"playerId\":\"p1\"}"));
        // The submitted playerId is kept on the current user.
        assertEquals("p1", Yodo1UserCenter.getUser().getPlayerId());
        assertFalse(Yodo1UserCenter.isLoginByChannel(game));
        Yodo1UserCenter.saveToCloud(game, "save1", "level=3");
        // Saving and loading return without throwing here, even with a null callback.
        Yodo1UserCenter.loadToCloud(game, "save1", null);
    }

    @Test
    public void sumbitUserKeepsEarlierRoleData() {
        loginByDevice();
        Yodo1UserCenter.sumbitUser(game, User.getEntry("{\"playerId\":\"p1\",\"nickName\":\"Ann\",\"level\":3}"));
        // The second entry carries only level, so playerId and nickName from the first stay and
        // level becomes 5.
        Yodo1UserCenter.sumbitUser(game, User.getEntry("{\"level\":5}"));
        User user = Yodo1UserCenter.getUser();
        assertEquals("p1", user.getPlayerId());
        assertEquals("Ann", user.getNickName());
        assertEquals(5, user.getLevel());
    }

    @Test
    public void theDratenoAdapterHasNoLeaderboardsAchievementsCloudOrRecording() {
        loginByDevice();
        assertFalse(Yodo1UserCenter.isLoginByChannel(game));
        // Each of these returns false under this adapter.
        assertFalse(Yodo1UserCenter.openLeaderboards(game));
        assertFalse(Yodo1UserCenter.openAssignLeaderboards(game, "board1"));
        assertFalse(Yodo1UserCenter.updateScore(game, "board1", 100));
        assertFalse(Yodo1UserCenter.achievementsOpen(game));
        assertFalse(Yodo1UserCenter.achievementsUnlock(game, "ach1"));
        assertFalse(Yodo1UserCenter.achievementsUnlock(game, "ach1", 2));
        assertFalse(Yodo1UserCenter.getAchievementSteps(game, null));
        assertFalse(Yodo1UserCenter.isCaptureSupported(game, LoginType.Channel));
        Yodo1UserCenter.showRecordVideo(game, LoginType.Channel);
        Yodo1UserCenter.saveToCloud(game, "save1", "level=3");
        List<String> loaded = new ArrayList<>();
        // The load callback gets Failed with empty data, so the joined line is "Failed " with a
        // trailing space. The saveToCloud call before it has no effect the test can see.
        Yodo1UserCenter.loadToCloud(game, "save1", (code, data) -> loaded.add(code + " " + data));
        assertEquals("[Failed ]", loaded.toString());
    }
}
