/*
 * Drives the app's start screens under Robolectric against a backend that AppHost starts before
 * each test: the guide pager, the login form's field check and the server's answers, and the main
 * screen's tab switching by fragment tag. setUp fixes the default time zone to UTC and starts the
 * host, and tearDown stops it, so each test gets its own host. Assertions read the started intents
 * from Robolectric's shadows rather than launching the next activity, except where a test builds
 * that activity itself.
 */
package com.soltetor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.login.activity.LoginActivity;
import com.soltetor.camera.main.activity.GuideActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.main.fragment.HomeFragment;
import com.soltetor.camera.main.fragment.LinkageFragment;
import com.soltetor.camera.main.fragment.MyFragment;
import com.soltetor.camera.main.fragment.SceneFragment;
import com.syveren.common.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.server.StandInServer;

import java.util.TimeZone;

/** The start chain: guide, login against the stand-in server, the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Set before AppHost.start() so the whole test runs in one fixed default zone, whatever
        // the machine's own zone is.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, whether it passed or failed, so each host started in
        // setUp is stopped.
        host.stop();
    }

    @Test
    public void guidePagesThenNextOpensLoginOrMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        View next = guide.findViewById(R.id.bt_next);
        // The pager has three pages, and the next button stays hidden until the last one, index 2,
        // is current.
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(next.isShown());
        pager.setCurrentItem(2);
        assertTrue(next.isShown());
        // A first run that is not logged in goes on to login; getNextStartedActivity only reads
        // the intent and launches nothing.
        next.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Shown once: a returning, logged-in user goes straight on to the main screen.
        AccountUtil.getInstance().login(RuntimeEnvironment.getApplication());
        // A second guide, built after the login call, starts the main screen and finishes itself
        // during setup, with no page turned.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginChecksFieldsAndTheServersAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.tv_login);
        // With both fields empty, the click only yields the hint toast.
        button.performClick();
        assertEquals(login.getString(R.string.btn_logn_hint), AppHost.latestToast());

        ((EditText) login.findViewById(R.id.et_account)).setText(StandInServer.SEED_LOGIN);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong-password");
        button.performClick();
        // The server's rejection comes back asynchronously, so the looper is idled until its toast
        // shows; after that nobody is logged in and no activity has been started.
        AppHost.idleUntil(() -> "Wrong account or password".equals(AppHost.latestToast()));
        assertFalse(AccountUtil.getInstance().isLogin(login));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.et_pwd)).setText(StandInServer.SEED_PASSWORD);
        button.performClick();
        // Success shows up as the login screen finishing; the started intent must then be the main
        // screen, and a non-empty token must be stored.
        AppHost.idleUntil(() -> login.isFinishing());
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(AccountUtil.getInstance().isLogin(login));
        assertFalse(AccountUtil.getInstance().getToken(login).isEmpty());
    }

    @Test
    public void mainTabsShowTheirFragments() throws Exception {
        // Logs in through AppHost before the main screen is built.
        AppHost.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Fragment tags name the tabs: 0 for home, 1 for scene, 3 for linkage and 4 for my; tag 2
        // is not checked here.
        assertShown(main, "0", HomeFragment.class);
        main.findViewById(R.id.lly_scene).performClick();
        assertShown(main, "1", SceneFragment.class);
        assertEquals(main.getString(R.string.str_scene), title(main, "1"));
        main.findViewById(R.id.lly_linkage).performClick();
        assertShown(main, "3", LinkageFragment.class);
        assertEquals(main.getString(R.string.str_linkage), title(main, "3"));
        main.findViewById(R.id.rly_my).performClick();
        assertShown(main, "4", MyFragment.class);
        // Switching tabs hides the home fragment rather than removing it, so it is still found by
        // tag while my is shown.
        assertTrue(main.getFragmentManager().findFragmentByTag("0").isHidden());
        main.findViewById(R.id.lly_home).performClick();
        assertShown(main, "0", HomeFragment.class);
        // Pause, stop and destroy end the activity's lifecycle before tearDown stops the host.
        controller.pause().stop().destroy();
    }

    private static void assertShown(Activity activity, String tag, Class<?> type) {
        // Idles the main looper first, so fragment transactions posted by the click have run
        // before the fragment manager is asked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertTrue(type.isInstance(fragment));
        assertTrue(fragment.isVisible());
    }

    private static String title(Activity activity, String tag) {
        // Reads tv_title from the tagged fragment's own view, so each tab's header is checked
        // apart from the activity's other views.
        View view = activity.getFragmentManager().findFragmentByTag(tag).getView();
        return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
    }
}
