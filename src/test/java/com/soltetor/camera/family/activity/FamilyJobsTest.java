/*
 * Runs family and room management under Robolectric against the app host's server. Each test
 * starts the host, logs in as one or two users and walks the screens with HomeFixtures helpers
 * that click, type, confirm dialogs, read list rows and take the next started activity. After a
 * child screen finishes, the list screen is paused and resumed, then polled with idleUntil until
 * it shows the change. The tests create, rename and delete a family; invite a member by account or
 * by a QR picture read in the capture screen; check the read-only view a member gets; and add,
 * rename and delete rooms.
 */
package com.soltetor.camera.family.activity;

import static com.soltetor.camera.AddFlow.qrImage;
import static com.soltetor.camera.AppHost.idleUntil;
import static com.soltetor.camera.AppHost.latestToast;
import static com.soltetor.camera.HomeFixtures.click;
import static com.soltetor.camera.HomeFixtures.confirm;
import static com.soltetor.camera.HomeFixtures.enter;
import static com.soltetor.camera.HomeFixtures.next;
import static com.soltetor.camera.HomeFixtures.rows;
import static com.soltetor.camera.HomeFixtures.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServer.SEED_HOME;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.HomeFixtures;
import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.TimeZone;


/** Families (FamilyManage, Family, FamilyNew, InviteMember, FamilyMember) and rooms. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
    /**
     * Account of the second user, created with newUser in the member tests; logging in as it with
     * secret1 shows the family as a member sees it.
     */
    private static final String GUEST = "guest@standin.example";
    private AppHost host;
    /**
     * Set only by the tests that open the main screen, so tearDown checks it for null.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Pins the default zone to UTC so time text is the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        host = AppHost.start();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        host.stop();
    }

    /** From the My tab: the family list, a new family, rename (same name refused) and delete. */
    @Test
    public void familiesListedCreatedRenamedAndDeleted() throws Exception {
        AppHost.logIn();
        main = HomeFixtures.openMain();
        // rly_my switches to the My tab; idling lets its fragment, tagged "4", build its list
        // before the row is looked up.
        click(main.get(), R.id.rly_my);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow((RecyclerView) main.get().getFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.recycleView),
                main.get().getString(R.string.str_family_manage));
        ActivityController<FamilyManageActivity> manage = next(main.get(), FamilyManageActivity.class);
        // Only the seeded home is listed at first.
        idleUntil(() -> rows(manage.get()).equals(Arrays.asList(SEED_HOME)));

        click(manage.get(), R.id.tv_right);
        FamilyNewActivity create = next(manage.get(), FamilyNewActivity.class).get();
        enter(create, R.id.et_value, "Cottage", R.id.tv_submit);
        idleUntil(create::isFinishing);
        // The list screen is paused and resumed after the create screen finishes, and the wait
        // below checks the new family shows.
        manage.pause().resume();
        idleUntil(() -> rows(manage.get()).equals(Arrays.asList(SEED_HOME, "Cottage")));

        tapRow(manage.get(), "Cottage");
        ActivityController<FamilyActivity> family = next(manage.get(), FamilyActivity.class);
        // The family screen lists its name row, the member Demo and, for the admin, the invite
        // row.
        String name = family.get().getString(R.string.str_family_name);
        idleUntil(() -> rows(family.get()).equals(Arrays.asList(name, "Demo",
                family.get().getString(R.string.str_invite_member))));
        tapRow(family.get(), name);
        FamilyNewActivity rename = next(family.get(), FamilyNewActivity.class).get();
        // Submitting the unchanged name is refused with the same-name toast.
        click(rename, R.id.tv_submit);
        assertEquals(rename.getString(R.string.str_room_name_modify_same), latestToast());
        enter(rename, R.id.et_value, "Lake Cottage", R.id.tv_submit);
        idleUntil(rename::isFinishing);
        family.pause().resume();
        idleUntil(() -> "Lake Cottage".contentEquals(((TextView) family.get().findViewById(R.id.common_tv_value)).getText()));

        // tv_submit on the family screen deletes the family once confirmed, finishing the screen
        // with the delete toast.
        click(family.get(), R.id.tv_submit);
        confirm();
        idleUntil(family.get()::isFinishing);
        assertEquals(family.get().getString(R.string.str_del_success), latestToast());
        manage.pause().resume();
        idleUntil(() -> rows(manage.get()).equals(Arrays.asList(SEED_HOME)));
    }

    /** The seed home's screen, reached from the family list. */
    private static ActivityController<FamilyActivity> seedFamily() throws Exception {
        // Builds a fresh family list screen, not tracked for tearDown, and opens the seed home
        // from it; waiting for more than one row lets the members load.
        FamilyManageActivity manage = Robolectric.buildActivity(FamilyManageActivity.class).setup().get();
        idleUntil(() -> rows(manage).contains(SEED_HOME));
        tapRow(manage, SEED_HOME);
        ActivityController<FamilyActivity> family = next(manage, FamilyActivity.class);
        idleUntil(() -> rows(family.get()).size() > 1);
        return family;
    }

    private static InviteMemberActivity invite(FamilyActivity family) {
        tapRow(family, family.getString(R.string.str_invite_member));
        return next(family, InviteMemberActivity.class).get();
    }

    /**
     * The admin invites by account (unknown account refused); the member sees the family read-only
     * (no invite, delete or rename); the admin removes the member, but can't be removed.
     */
    @Test
    public void memberInvitedByAccountSeesItReadOnlyThenIsRemoved() throws Exception {
        HomeFixtures.newUser(host, GUEST);
        AppHost.logIn();
        ActivityController<FamilyActivity> family = seedFamily();
        InviteMemberActivity inviting = invite(family.get());
        // Submit is disabled before any account is typed.
        assertFalse(inviting.findViewById(R.id.tv_submit).isEnabled());
        enter(inviting, R.id.et_value, "nobody@standin.example", R.id.tv_submit);
        // An unknown account gets a refusal toast and the screen stays open.
        idleUntil(() -> "This account is not registered".equals(latestToast()));
        enter(inviting, R.id.et_value, GUEST, R.id.tv_submit);
        idleUntil(inviting::isFinishing);
        assertEquals(inviting.getString(R.string.str_invite_success), latestToast());

        // Logged in as the guest, the same family shows no invite row, no delete button and a
        // disabled name field without submit.
        HomeFixtures.logIn(GUEST, "secret1");
        FamilyActivity asGuest = seedFamily().get();
        assertFalse(rows(asGuest).contains(asGuest.getString(R.string.str_invite_member)));
        assertFalse(asGuest.findViewById(R.id.tv_submit).isShown());
        tapRow(asGuest, asGuest.getString(R.string.str_family_name));
        FamilyNewActivity rename = next(asGuest, FamilyNewActivity.class).get();
        assertFalse(rename.findViewById(R.id.et_value).isEnabled());
        assertFalse(rename.findViewById(R.id.tv_submit).isShown());

        // Back as the admin, the earlier family screen is resumed to pick up the new member.
        AppHost.logIn();
        family.pause().resume();
        idleUntil(() -> rows(family.get()).contains(GUEST));
        tapRow(family.get(), "Demo");
        // The member screen reached from the Demo row has no remove button.
        assertFalse(next(family.get(), FamilyMemberActivity.class).get().findViewById(R.id.tv_submit).isShown());
        tapRow(family.get(), GUEST);
        FamilyMemberActivity guest = next(family.get(), FamilyMemberActivity.class).get();
        assertEquals(GUEST, ((TextView) guest.findViewById(R.id.tv_name)).getText().toString());
        click(guest, R.id.tv_submit);
        confirm();
        idleUntil(guest::isFinishing);
        family.pause().resume();
        idleUntil(() -> !rows(family.get()).contains(GUEST));
    }

    /** The admin scans the user's QR code (the user id) from an album picture; one without a code is refused. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberInvitedByScanningTheirQrFromAnAlbumPicture() throws Exception {
        // newUser returns the guest's user id, which becomes the text in the QR picture.
        long guestId = HomeFixtures.newUser(host, GUEST);
        AppHost.logIn();
        InviteMemberActivity inviting = invite(seedFamily().get());
        click(inviting, R.id.im_my_qr_scan);
        // The scan icon asks for the camera permission first; after the grant, a result array of
        // one 0 (PERMISSION_GRANTED) makes the screen start capture and finish itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(inviting).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        inviting.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        assertTrue(inviting.isFinishing());
        ActivityController<CaptureActivity> capture = next(inviting, CaptureActivity.class);

        // The picture without a code gives the picture type toast; the one with the guest's id
        // invites the guest and opens the family screen.
        pick(capture.get(), qrImage(null));
        idleUntil(() -> capture.get().getString(R.string.picture_type_error).equals(latestToast()));
        pick(capture.get(), qrImage(String.valueOf(guestId)));
        idleUntil(capture.get()::isFinishing);
        assertEquals(capture.get().getString(R.string.str_invite_success), latestToast());
        FamilyActivity shown = next(capture.get(), FamilyActivity.class).get();
        idleUntil(() -> rows(shown).contains(GUEST));
        // The capture controller is closed here because tearDown does not track it.
        capture.pause().stop().destroy();
    }

    /** Taps "QR from album" and hands back the picture as the gallery would. */
    private static void pick(CaptureActivity capture, File picture) {
        click(capture, R.id.picture_qr_selector);
        // The album tap starts an ACTION_PICK for a result; receiveResult hands back a file Uri as
        // the picked picture.
        Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(capture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** From the home tab's room icon: rooms listed, one added (empty name refused), renamed and deleted. */
    @Test
    public void roomsListedAddedRenamedAndDeleted() throws Exception {
        AppHost.logIn();
        main = HomeFixtures.openMain();
        // The room icon on the home tab opens room management, where only Default room is listed
        // at first.
        click(main.get(), R.id.im_room_mnager);
        ActivityController<RoomManageActivity> rooms = next(main.get(), RoomManageActivity.class);
        idleUntil(() -> rows(rooms.get()).equals(Arrays.asList("Default room")));

        click(rooms.get(), R.id.tv_right);
        RoomAddActivity add = next(rooms.get(), RoomAddActivity.class).get();
        // Saving with no name gives the room name tip toast.
        click(add, R.id.tv_right);
        assertEquals(add.getString(R.string.str_input_room_name_tips), latestToast());
        enter(add, R.id.et_room_name, "Bedroom", R.id.tv_right);
        idleUntil(add::isFinishing);
        assertEquals(add.getString(R.string.str_add_success), latestToast());
        rooms.pause().resume();
        idleUntil(() -> rows(rooms.get()).equals(Arrays.asList("Default room", "Bedroom")));

        // Menu item 0 opens a dialog with a text field; confirming it renames the room in the
        // list.
        roomAction(rooms.get(), "Bedroom", 0);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Kids room");
        confirm();
        idleUntil(() -> rows(rooms.get()).equals(Arrays.asList("Default room", "Kids room")));
        // Deleting Default room is refused with a toast even after confirming; deleting Kids room
        // leaves only Default room.
        roomAction(rooms.get(), "Default room", 1);
        confirm();
        idleUntil(() -> "The default room can't be deleted".equals(latestToast()));
        roomAction(rooms.get(), "Kids room", 1);
        confirm();
        idleUntil(() -> rows(rooms.get()).equals(Arrays.asList("Default room")));
    }

    /** Taps a room and picks 0 (rename) or 1 (delete) from its menu. */
    private static void roomAction(RoomManageActivity rooms, String room, int action) {
        tapRow(rooms, room);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        // Idling after the menu pick lets the next dialog appear before the caller fills it in or
        // confirms it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
