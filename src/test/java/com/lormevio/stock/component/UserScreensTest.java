/*
 * Exercises the user screens against BackendServer, started before and stopped after each test.
 * Most tests first add a user to the backend and log in through Screens.logIn. Activities built
 * afterwards then find the session, which the app keeps in preferences under appId and
 * accessToken. Results are awaited on the main looper and read from toasts, started intents,
 * preferences and what BackendServer recorded.
 */
package com.lormevio.stock.component;

import static com.lormevio.stock.component.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.component.activity.AnxinActivity;
import com.lormevio.stock.component.activity.OpenAccountActivity;
import com.lormevio.stock.component.activity.UserCenterActivity;
import com.lormevio.stock.component.activity.UserHallActivity;
import com.lormevio.stock.component.activity.UserNicknameActivity;
import com.lormevio.stock.component.activity.login.ChangePwdActivity;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * The backend must be running before any screen is set up, because setup sends the screens'
     * first requests.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Stops the backend even after a failure, so it is not left running when the next test starts
     * it.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void userCenterShowsTheProfileAndLogoutEndsTheSession() throws Exception {
        BackendServer.addUser("13800000021", "abc123", "老王");
        Screens.logIn("13800000021", "abc123");
        final UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the phone number is awaited; the nickname is asserted without a second
                // wait, so it must be bound no later than the number.
                return "13800000021".equals(((TextView) center.findViewById(R.id.usercenter_mobilenumber)).getText().toString());
            }
        });
        assertEquals("老王", ((TextView) center.findViewById(R.id.tv_nickname)).getText().toString());
        // For this password-logged-in user the item must read as changing the login password, and
        // tapping it starts ChangePwdActivity.
        assertEquals(text(R.string.change_login_pwd), ((TextView) center.findViewById(R.id.tv_about_pwd)).getText().toString());
        center.findViewById(R.id.tv_about_pwd).performClick();
        assertEquals(ChangePwdActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // Logout is checked right after the click without waiting, so clearing the session and
        // finishing the screen happen synchronously.
        center.findViewById(R.id.tv_login_out).performClick();
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(center.isFinishing());
    }

    @Test
    public void sessionTheServerNoLongerKnowsIsCleared() throws Exception {
        // A session whose token the backend does not know: the user center's request must be
        // refused and the app must clear the session and show the re-login toast.
        PreferenceUtil.putString("appId", "1");
        PreferenceUtil.putString("accessToken", "stale");
        Robolectric.buildActivity(UserCenterActivity.class).setup();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !LoginManager.isLoggedIn();
            }
        });
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
    }

    @Test
    public void avatarPickedFromTheGalleryAfterThePermissionPromptIsUploaded() throws Exception {
        BackendServer.addUser("13800000024", "abc123", "老孙");
        Screens.logIn("13800000024", "abc123");
        // Registers an activity named gallery.Pick as resolving an image ACTION_PICK intent, so
        // the package manager reports a handler for the pick.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);

        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        center.findViewById(R.id.iv_head_portrait).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.choose_photo_pic).performClick();
        // Choosing a photo first asks for a permission with request code 124; nothing is picked
        // until that result comes in.
        ShadowActivity.PermissionsRequest asked = shadowOf(center).getLastRequestedPermission();
        assertEquals(124, asked.requestCode);

        // Robolectric records permission requests without answering them, so the grant is set and
        // the result is delivered to the screen by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        center.onRequestPermissionsResult(124, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picking = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picking.intent.getAction());

        // Writes a real 40×40 JPEG in the cache directory so the upload has a readable file, then
        // returns its file URI as the pick result.
        File photo = new File(center.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(center).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Screens.awaitToast("头像上传成功!");
        assertEquals(1, BackendServer.uploads().size());
        // Exactly one upload must reach the backend, with the file name carried in the PhotoFile
        // part.
        assertEquals("picked.jpg", BackendServer.uploads().get(0).fileNames.get("PhotoFile"));
    }

    @Test
    public void nicknameIsCheckedLocallyThenRefusedWhenTakenAndSavedWhenFree() throws Exception {
        BackendServer.addUser("13800000022", "abc123", "老赵");
        BackendServer.addUser("13800000023", "abc123", "已占用的");
        Screens.logIn("13800000022", "abc123");
        final UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The profile reply stores the nickname under LOCAL_USER_NICKNAME; the test waits for it
        // so the nickname screen opens with the current name.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "老赵".equals(PreferenceUtil.getString("LOCAL_USER_NICKNAME"));
            }
        });
        center.findViewById(R.id.tv_nickname).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        // The nickname screen is built from the intent the tap started, so the prefilled name must
        // come from what the user center put in it.
        UserNicknameActivity screen = Robolectric.buildActivity(UserNicknameActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.nickname);
        assertEquals("老赵", name.getText().toString());

        // Each pair holds an input and the toast it must cause: the unchanged name, 2 characters
        // (too short), a disallowed character, and 21 characters (too long). These are checked
        // without waiting, so the checks run locally before any request.
        String[][] refused = {{"老赵", text(R.string.same_nickname)}, {"ab", text(R.string.least_number_text)},
                {"a!bcd", text(R.string.error_nickname)}, {"abcdefghijklmnopqrstu", text(R.string.under_number_text)}};
        for (String[] each : refused) {
            name.setText(each[0]);
            screen.findViewById(R.id.confirm).performClick();
            // The input is the assertion message, so a failure names the rejected case.
            assertTrue(each[0], ShadowToast.showedToast(each[1]));
        }

        // The other added user's name passes the local checks but the backend refuses it, and the
        // screen must stay open.
        name.setText("已占用的");
        screen.findViewById(R.id.confirm).performClick();
        Screens.awaitToast(text(R.string.nickname_exist));
        assertFalse(screen.isFinishing());

        // A free name is saved both on the backend and in preferences, and the screen closes.
        name.setText("新名字");
        screen.findViewById(R.id.confirm).performClick();
        Screens.awaitToast(text(R.string.congratulation));
        assertTrue(screen.isFinishing());
        assertEquals("新名字", BackendServer.nickname("13800000022"));
        assertEquals("新名字", PreferenceUtil.getString("LOCAL_USER_NICKNAME"));
    }

    @Test
    public void userHallListsTheBrokersAndOpensTheOneTapped() throws Exception {
        final UserHallActivity hall = Robolectric.buildActivity(UserHallActivity.class).setup().get();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView grid = hall.findViewById(R.id.rv_stock_company);
                // Waits for both a non-empty adapter and a bound holder at position 0, since items
                // only become clickable after a layout pass.
                return grid.getAdapter().getItemCount() > 0 && grid.findViewHolderForAdapterPosition(0) != null;
            }
        });
        RecyclerView grid = hall.findViewById(R.id.rv_stock_company);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(AnxinActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userHallTellsWhenOfflineOrTheServerFails() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored; a null active network makes the
        // app see itself offline, and the toast appears during setup.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        UserHallActivity hall = Robolectric.buildActivity(UserHallActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(text(R.string.stock_network_not_connected)));
        hall.finish();

        shadowOf(network).setActiveNetworkInfo(online);
        BackendServer.setDown("api.example", true);
        // The finally restores the host even if the wait times out, so the backend is not left
        // refusing requests.
        try {
            Robolectric.buildActivity(UserHallActivity.class).setup();
            Screens.awaitToast(text(R.string.stock_friendly_error_toast));
        } finally {
            BackendServer.setDown("api.example", false);
        }
    }

    @Test
    public void openAccountShowsTheGroupsAndOpensTheTabItsLinkNames() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenAccountActivity.class)
                .setData(Uri.parse("stock://com.lormevio.stock/com.lormevio.stock.component.activity.OpenAccountActivity?type=1"));
        final OpenAccountActivity open = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        final ViewPager pager = open.findViewById(R.id.view_pager_stock);
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals(1, pager.getCurrentItem());

        // The same intent is changed after the first activity was built; without type the pager
        // must be at 0, checked right after setup without waiting for the groups.
        intent.setData(Uri.parse("stock://com.lormevio.stock/com.lormevio.stock.component.activity.OpenAccountActivity"));
        OpenAccountActivity noType = Robolectric.buildActivity(OpenAccountActivity.class, intent).setup().get();
        assertEquals(0, ((ViewPager) noType.findViewById(R.id.view_pager_stock)).getCurrentItem());
    }
}
