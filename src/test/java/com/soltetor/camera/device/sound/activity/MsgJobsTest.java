package com.soltetor.camera.device.sound.activity;

import static com.soltetor.camera.AppHost.idleUntil;
import static com.soltetor.camera.AppHost.latestToast;
import static com.soltetor.camera.HomeFixtures.click;
import static com.soltetor.camera.HomeFixtures.dialogButton;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.HomeFixtures;
import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.main.model.MsgUnreadVo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import standin.server.StandInServer;

/** Messages from the home tab's icon: a list per type, paging, delete, read marking. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Fixes the default time zone so dates formatted from timestamps do not depend on the host
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static ListView list(MsgMainActivity activity, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the page without keeping a reference to the adapter.
        Fragment f = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
        return f.getView().findViewById(R.id.swipe_target);
    }

    private static MsgUnreadVo unread(MainActivity main) {
        return JsonUtil.getModelFromJSON(AccountUtil.getInstance().getUnreadMsg(main), MsgUnreadVo.class);
    }

    @Test
    public void messagesPagedDeletedAndMarkedRead() throws Exception {
        for (int i = 1; i <= 22; i++) {
            host.server.addMessage(StandInServer.SEED_LOGIN, 0, "Notice " + i, "Notice number " + i);
        }
        AppHost.logIn();
        ActivityController<MainActivity> mainController = HomeFixtures.openMain();
        MainActivity main = mainController.get();
        // 34 unread in total: from the later counts, 25 system (22 added here plus 3 seeded), 3
        // alarm and 6 of the third type.
        idleUntil(() -> AccountUtil.getInstance().getUnreadMsg(main) != null && unread(main).getSum() == 34);
        click(main, R.id.im_msg_white);
        ActivityController<MsgMainActivity> msgs = HomeFixtures.next(main, MsgMainActivity.class);
        MsgMainActivity activity = msgs.get();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        // System messages: a page of 20, then the 5 older ones on load-more, which marks them read.
        idleUntil(() -> list(activity, 0).getCount() == 20);
        ((SwipeToLoadLayout) activity.findViewById(R.id.swipe_to_loadlayout)).setLoadingMore(true);
        idleUntil(() -> list(activity, 0).getCount() == 25);
        idleUntil(() -> unread(main).getSys() == 0);
        assertEquals(9, unread(main).getSum());

        // Alarm messages: shown when their tab is chosen, which marks them read.
        idleUntil(() -> list(activity, 1).getCount() == 3);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Opening the alarm tab clears its 3 unread, so the sum drops from 9 to 6.
        idleUntil(() -> unread(main).getWarning() == 0);
        assertEquals(6, unread(main).getSum());

        // Long press deletes, after a confirmation (cancel keeps the message).
        ListView alarms = list(activity, 1);
        // The long-press listener is called directly for row 0, as a synthetic long press on the
        // list is not needed to reach the dialog.
        alarms.getOnItemLongClickListener().onItemLongClick(alarms, alarms.getChildAt(0), 0, 0);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, alarms.getCount());
        alarms.getOnItemLongClickListener().onItemLongClick(alarms, alarms.getChildAt(0), 0, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> alarms.getCount() == 2);
        assertEquals(activity.getString(R.string.str_del_success), latestToast());

        // The message screen is destroyed before the main screen beneath it.
        msgs.pause().stop().destroy();
        mainController.pause().stop().destroy();
    }
}
