/*
 * Runs RoomListActivity against rooms stored beforehand and reads results back from the screen and
 * from the database through RoomInfoDao. The helpers find a row's view by adapter position, read a
 * TextView's text, type a name into the showing AreaAddWindow and confirm, and open a room's menu
 * by its imgSet icon to pick a row, where row 0 renames and row 1 asks to delete. Every click is
 * followed by idle so dialogs and list updates settle before they are checked. Tests cover the
 * policy link, the two-column grid with version and double-back exit, adding with name checks,
 * renaming, deleting, and signing in and out.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.AddDeviceActivity;
import com.smart.rolleronlyble.activity.CtrDeviceActivity;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.ServicePolicyInfoActivity;
import com.smart.rolleronlyble.dao.RoomInfoDao;
import com.smart.rolleronlyble.data.RoomInfoCache;
import com.smart.rolleronlyble.util.Utils;
import com.smart.rolleronlyble.view.AreaAddWindow;
import com.smart.rolleronlyble.view.AreaAddWindowHint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Cloud;
import standin.Motor;

/** Jobs 2-5 and 15: the room list, its policy link, adding, renaming and deleting rooms, and sign-in/out. */
public class RoomListTest extends AppTest {

    /**
     * Opens a new dao on the application, reads every room and closes the database, so each call
     * sees what the activity has written so far.
     */
    private static ArrayList<RoomInfoCache> stored() {
        RoomInfoDao dao = new RoomInfoDao(RuntimeEnvironment.getApplication());
        ArrayList<RoomInfoCache> rooms = dao.queryAllRoomInfo();
        dao.closeDb();
        return rooms;
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The holder is null until the RecyclerView has laid out that position.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Types the name into the showing AreaAddWindow and confirms. */
    private static void enterName(Dialog window, String name) {
        ((EditText) window.findViewById(R.id.etName)).setText(name);
        // Confirm either keeps the window open with a toast or closes it; callers tell which by
        // isShowing.
        window.findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    private static void chooseMenuRow(Activity list, int room, int menuRow) {
        row(list, room).findViewById(R.id.imgSet).performClick();
        idle();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvMenu);
        // Passes a null view with the row index as both position and id; the menu is the newest
        // dialog after the settings icon was clicked.
        menu.performItemClick(null, menuRow, menuRow);
        idle();
    }

    @Test
    public void policyLinkOpensThePolicyScreenAndBothButtonsCloseIt() {
        RoomListActivity list = launch(RoomListActivity.class);
        // Opens the policy screen twice, closing it once with each button.
        for (int id : new int[] {R.id.tvBack, R.id.btnNext}) {
            list.findViewById(R.id.tvPolicy).performClick();
            Activity policy = follow(list);
            assertTrue(policy instanceof ServicePolicyInfoActivity);
            policy.findViewById(id).performClick();
            assertTrue(policy.isFinishing());
        }
    }

    @Test
    public void listShowsStoredRoomsInTwoColumnsWithVersionAndExitsOnDoubleBack() throws Exception {
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, "AA:BB:CC:00:03:01", "iot1");
        storeRoom("Bed", RoomInfoCache.ROOM_TYPE_ONE, "", "");
        RoomListActivity list = launch(RoomListActivity.class);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Two spans give the two-column grid.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, list.findViewById(R.id.llNoRoom).getVisibility());
        // The label is "V " followed by Utils.getVersion for this activity, looked up from the
        // window's root view.
        assertEquals("V " + Utils.getVersion(list), text(list.getWindow().getDecorView(), R.id.tvVersion));
        // a room with a motor shows its name with the icon (and the bind mark when bound); one without, the plain name
        View hall = row(list, 0), bed = row(list, 1);
        assertEquals("Hall", text(hall, R.id.tvName1));
        assertEquals(View.VISIBLE, hall.findViewById(R.id.imgIcon).getVisibility());
        assertEquals(View.VISIBLE, hall.findViewById(R.id.imgBind).getVisibility());
        assertEquals("Bed", text(bed, R.id.tvName0));
        assertEquals(View.GONE, bed.findViewById(R.id.imgIcon).getVisibility());

        // the first press, over 1.5 s after the list opened, only toasts; a second one within 1.5 s exits
        Thread.sleep(1600);
        list.onBackPressed();
        assertEquals(list.getString(R.string.shuangji_tuichu), lastToast());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void addingARoomRefusesEmptyAndListedNamesStoresItAndOpensAddDevice() {
        RoomListActivity list = launch(RoomListActivity.class);
        // With no rooms stored the placeholder shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoRoom).getVisibility());
        list.findViewById(R.id.imgAddRoom).performClick();
        idle();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof AreaAddWindow);
        // Blanks count as an empty name, and the window stays open.
        enterName(window, "  ");
        assertEquals(list.getString(R.string.tanchuang_mingcheng_weikong), lastToast());
        assertTrue(window.isShowing());
        // " Hall " is stored as "Hall", so the name is trimmed before it is checked and saved.
        enterName(window, " Hall ");
        assertFalse(window.isShowing());

        ArrayList<RoomInfoCache> rooms = stored();
        assertEquals(1, rooms.size());
        assertEquals("Hall", rooms.get(0).getStrRoomName());
        assertEquals(View.GONE, list.findViewById(R.id.llNoRoom).getVisibility());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        // The new room reaches AddDeviceActivity as the serializable RoomInfo extra, carrying the
        // id the database gave it.
        assertEquals(rooms.get(0).getIID(), ((RoomInfoCache) next.getSerializableExtra("RoomInfo")).getIID());

        // a name already listed is refused
        list.findViewById(R.id.imgAddRoom).performClick();
        idle();
        window = ShadowDialog.getLatestDialog();
        // The trimmed duplicate is refused, the window stays up and nothing more is stored.
        enterName(window, "Hall");
        assertEquals(list.getString(R.string.tanchuang_mingcheng_chongfu), lastToast());
        assertTrue(window.isShowing());
        assertEquals(1, stored().size());
    }

    @Test
    public void roomMenuRenamesAndDeletesAfterConfirm() {
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, "", "");
        storeRoom("Bed", RoomInfoCache.ROOM_TYPE_ONE, "", "");
        RoomListActivity list = launch(RoomListActivity.class);
        // Menu row 0 opens the rename window already holding the room's current name.
        chooseMenuRow(list, 0, 0);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof AreaAddWindow);
        assertEquals("Hall", ((EditText) window.findViewById(R.id.etName)).getText().toString());
        // Another room's name is refused, so the window stays up.
        enterName(window, "Bed");
        assertTrue(window.isShowing());
        enterName(window, "Kitchen");
        assertEquals("Kitchen", stored().get(0).getStrRoomName());
        assertEquals("Kitchen", text(row(list, 0), R.id.tvName0));

        // Menu row 1 asks in an AreaAddWindowHint before anything is deleted.
        chooseMenuRow(list, 0, 1);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof AreaAddWindowHint);
        assertEquals(list.getString(R.string.queding_shanchu_fangjian), text(hint.getWindow().getDecorView(), R.id.dialog_title));
        hint.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals(1, stored().size());
        assertEquals("Bed", stored().get(0).getStrRoomName());
        // Database and adapter both drop the room, and the remaining one moves to position 0.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Bed", text(row(list, 0), R.id.tvName0));
    }

    @Test
    public void menuChoicesThatChangeNothingAndDeletingTheLastRoom() {
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, "", "");
        RoomListActivity list = launch(RoomListActivity.class);
        // cancelling the delete keeps the room; keeping the room's own name is allowed
        chooseMenuRow(list, 0, 1);
        // Cancel on the delete prompt leaves the database untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        idle();
        assertEquals(1, stored().size());
        chooseMenuRow(list, 0, 0);
        Dialog window = ShadowDialog.getLatestDialog();
        // Confirming the room's own name closes the window, so the duplicate check leaves out the
        // room being renamed.
        enterName(window, "Hall");
        assertFalse(window.isShowing());
        assertEquals("Hall", stored().get(0).getStrRoomName());
        // deleting the last room brings the placeholder back
        chooseMenuRow(list, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoRoom).getVisibility());
        // With the last room gone the list is hidden and the placeholder shown.
        assertEquals(View.GONE, list.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void signingInFromTheListPromptAndAddingARoomSignsOut() {
        // Starts signed out, so the companion lookup needs a sign-in first.
        LoginBusiness.reset();
        Motor motor = Motor.add("AA:BB:CC:00:03:02", "roller");
        motor.setPower(false);
        // The room gets the id of a cloud binding made under a different MAC from the motor's.
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, motor.mac, Cloud.bind("11:22:33:00:03:02", "home", "pw"));
        RoomListActivity list = launch(RoomListActivity.class);
        // the motor is off: the room's companion is asked for, after signing in
        row(list, 0).findViewById(R.id.llParent).performClick();
        // Waits for a showing hint dialog, which comes only after the link attempt fails.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreaAddWindowHint && ShadowDialog.getLatestDialog().isShowing());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.zhanghao_wei_denglu), text(hint.getWindow().getDecorView(), R.id.dialog_title));
        // Confirming the prompt signs in and goes on to the control screen with no second tap.
        hint.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertTrue(LoginBusiness.isLogin());
        assertEquals(CtrDeviceActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Tapping the add button while signed in signs the account out, as the asserts show.
        list.findViewById(R.id.imgAddRoom).performClick();
        idle();
        assertFalse(LoginBusiness.isLogin());
        assertEquals(list.getString(R.string.account_logout_success), lastToast());
    }
}
