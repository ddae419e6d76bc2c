/*
 * End-to-end Robolectric tests of the login screens against the stub BackendServer, which is
 * started before and stopped after each test. Each test builds one activity, fills its fields and
 * clicks, then waits through the Screens helpers for the activity it starts. That intent builds
 * the next screen, so the chain carries the real extras. Refused requests start nothing, so they
 * are detected by the toast count rising. The backend is also read directly for the SMS and image
 * codes it has issued.
 */
package com.lormevio.stock.component;

import static com.lormevio.stock.component.Screens.awaitStarted;
import static com.lormevio.stock.component.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.stock.R;
import com.lormevio.stock.component.activity.StockMainActivity;
import com.lormevio.stock.component.activity.UserCenterActivity;
import com.lormevio.stock.component.activity.login.ChangePwdActivity;
import com.lormevio.stock.component.activity.login.LoginActivity;
import com.lormevio.stock.component.activity.login.LoginAndRegisterActivity;
import com.lormevio.stock.component.activity.login.LoginNewPwdActivity;
import com.lormevio.stock.component.activity.login.LoginSmsActivity;
import com.lormevio.stock.component.activity.login.LoginWithPwdActivity;
import com.lormevio.stock.component.activity.login.SetPwdActivity;
import com.lormevio.stock.component.fragment.LoginSetPwdFragment;
import com.lormevio.stock.component.fragment.LoginYzmDialogFragment;
import com.lormevio.stock.util.LoginManager;
import com.lormevio.stock.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void startBackend() throws Exception {
        // The screens send their requests to this stub, so it must be up before any activity is
        // built.
        BackendServer.start();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Types the phone, submits it and waits until login starts the expected screen, returning that
     * intent. In these tests a known phone leads to the password screen and a new phone to the SMS
     * screen.
     */
    private static Intent submitPhone(LoginActivity login, String phone, Class<?> next) throws Exception {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        login.findViewById(R.id.login_submit).performClick();
        return awaitStarted(login, next);
    }

    /** Waits for the toast that tells of a refused request. */
    private static void awaitNewToast(final int shownBefore) throws Exception {
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count taken just before the click is the baseline, so any new toast counts
                // whatever its text, and the test need not know the backend's message.
                return ShadowToast.shownToastCount() > shownBefore;
            }
        });
    }

    @Test
    public void knownPhoneLogsInWithItsPasswordAfterAShortAndAWrongOne() throws Exception {
        // The user exists before the phone is submitted, which is what sends login to the password
        // screen.
        BackendServer.addUser("13800000011", "abc123", "老张");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = submitPhone(login, "13800000011", LoginWithPwdActivity.class);
        assertEquals("13800000011", next.getStringExtra("PARAM_PHONE"));

        LoginWithPwdActivity screen = Robolectric.buildActivity(LoginWithPwdActivity.class, next).setup().get();
        EditText password = screen.findViewById(R.id.et_login_pwd);
        TextView login2 = screen.findViewById(R.id.tv_login_sure);
        // A three-character password leaves the button unclickable. performClick still runs its
        // handler, which shows the password-error toast without making a request.
        password.setText("abc");
        assertFalse(login2.isClickable());
        login2.performClick();
        assertTrue(ShadowToast.showedToast(text(R.string.stock_pwd_errorhint)));

        // Six characters make the button clickable. A wrong password reaches the backend and comes
        // back as a toast; no login is stored and no screen opens.
        password.setText("abc124");
        assertTrue(login2.isClickable());
        int shown = ShadowToast.shownToastCount();
        login2.performClick();
        awaitNewToast(shown);
        assertFalse(LoginManager.isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());

        password.setText("abc123");
        login2.performClick();
        awaitStarted(screen, StockMainActivity.class);
        assertTrue(LoginManager.isLoggedIn());
        // The phone is stored under the same key that LoginStateTest writes directly.
        assertEquals("13800000011", PreferenceUtil.getString("LOCAL_USER_PHONE_KEY"));
        // the login screen under it closes on the login event
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginOrSkipChoiceOpensLoginOrTheMainScreen() {
        // Register opens LoginActivity and finishes the choice screen, while going around opens
        // the main screen; each choice gets a fresh activity because the first one is finishing.
        LoginAndRegisterActivity choice = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        choice.findViewById(R.id.tv_register).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choice.isFinishing());
        LoginAndRegisterActivity skip = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        skip.findViewById(R.id.tv_go_around).performClick();
        assertEquals(StockMainActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invalidPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("1380000");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(ShadowToast.showedToast(text(R.string.stock_login_phone_error)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newPhoneLogsInWithTheSmsCodeAfterAWrongOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = submitPhone(login, "13800000002", LoginSmsActivity.class);
        LoginSmsActivity sms = Robolectric.buildActivity(LoginSmsActivity.class, next).setup().get();
        TextView resend = sms.findViewById(R.id.phone_yzm_count);
        // The SMS screen opens with a 60-second countdown on a disabled resend view; after 60 s of
        // looper time it shows the send-code text again.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.counting_down_text, 60), resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(text(R.string.login_sendcode_text), resend.getText().toString());

        String code = BackendServer.smsCode("13800000002");
        EditText field = sms.findViewById(R.id.et_login_sms);
        // Changes only the sixth character of the issued code, for example 123456 becomes 123450,
        // so the wrong code differs from the right one in exactly one place.
        field.setText(code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        int shown = ShadowToast.shownToastCount();
        sms.findViewById(R.id.tv_login_sure).performClick();
        awaitNewToast(shown);
        assertFalse(LoginManager.isLoggedIn());

        field.setText(code);
        sms.findViewById(R.id.tv_login_sure).performClick();
        awaitStarted(sms, StockMainActivity.class);
        assertTrue(LoginManager.isLoggedIn());
    }

    @Test
    public void resendAsksForTheImageCodeAndTheRightOneSendsTheSms() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = submitPhone(login, "13800000003", LoginSmsActivity.class);
        final LoginSmsActivity sms = Robolectric.buildActivity(LoginSmsActivity.class, next).setup().get();
        // Resend opens the image-code dialog. The wait lasts until the dialog has a view and the
        // backend has issued an image code for this phone.
        sms.findViewById(R.id.phone_yzm_count).performClick();
        final LoginYzmDialogFragment[] dialog = new LoginYzmDialogFragment[1];
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = (LoginYzmDialogFragment) sms.getSupportFragmentManager().findFragmentByTag("");
                return dialog[0] != null && dialog[0].getView() != null && BackendServer.captcha("13800000003") != null;
            }
        });
        EditText code = dialog[0].getView().findViewById(R.id.et_input_yzm);
        // Three characters are refused on the device with a too-short toast.
        code.setText("123");
        dialog[0].getView().findViewById(R.id.iv_submit_yzm).performClick();
        assertTrue(ShadowToast.showedToast(text(R.string.yzm_not_enough)));

        // Keeping the current SMS code shows that the right image code makes the backend issue a
        // new one. The screen then starts itself again with the from-image-code flag set.
        String smsBefore = BackendServer.smsCode("13800000003");
        code.setText(BackendServer.captcha("13800000003"));
        dialog[0].getView().findViewById(R.id.iv_submit_yzm).performClick();
        Intent again = awaitStarted(sms, LoginSmsActivity.class);
        assertTrue(again.getBooleanExtra("PARAM_FROMIMGYZM", false));
        assertNotEquals(smsBefore, BackendServer.smsCode("13800000003"));
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSmsCheckAndTheNewOneLogsIn() throws Exception {
        BackendServer.addUser("13800000004", "abc123", "老李");
        // Starts directly on the password screen, with the phone as the same extra that login
        // passes.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginWithPwdActivity.class).putExtra("PARAM_PHONE", "13800000004");
        LoginWithPwdActivity pwd = Robolectric.buildActivity(LoginWithPwdActivity.class, start).setup().get();
        pwd.findViewById(R.id.tv_forget_pwd).performClick();
        Intent next = awaitStarted(pwd, LoginSmsActivity.class);

        LoginSmsActivity sms = Robolectric.buildActivity(LoginSmsActivity.class, next).setup().get();
        // Reached from forgot-password, the same SMS screen shows the set-new-password title, and
        // a right code leads to LoginNewPwdActivity instead of a login.
        assertEquals(text(R.string.set_new_pwd), ((TextView) sms.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) sms.findViewById(R.id.et_login_sms)).setText(BackendServer.smsCode("13800000004"));
        sms.findViewById(R.id.tv_login_sure).performClick();
        next = awaitStarted(sms, LoginNewPwdActivity.class);

        LoginNewPwdActivity newPwd = Robolectric.buildActivity(LoginNewPwdActivity.class, next).setup().get();
        ((EditText) newPwd.findViewById(R.id.login_new_pwd)).setText("xyz789");
        newPwd.findViewById(R.id.login_new_pwd_submit).performClick();
        awaitStarted(newPwd, LoginActivity.class);
        assertTrue(ShadowToast.showedToast(text(R.string.pwd_success)));

        // Logging in with the new password must succeed for the reset to count.
        Screens.logIn("13800000004", "xyz789");
        assertTrue(LoginManager.isLoggedIn());
    }

    @Test
    public void loggedInUserSetsAPasswordThenChangesItAndIsLoggedOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = submitPhone(login, "13800000005", LoginSmsActivity.class);
        LoginSmsActivity sms = Robolectric.buildActivity(LoginSmsActivity.class, next).setup().get();
        ((EditText) sms.findViewById(R.id.et_login_sms)).setText(BackendServer.smsCode("13800000005"));
        sms.findViewById(R.id.tv_login_sure).performClick();
        awaitStarted(sms, StockMainActivity.class);

        // without a password, logout in the user center offers to set one first
        final UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // Waits until the user center shows this phone, so the profile has come back before logout
        // is tapped.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13800000005".equals(((TextView) center.findViewById(R.id.usercenter_mobilenumber)).getText().toString());
            }
        });
        center.findViewById(R.id.tv_login_out).performClick();
        // Idling lets the offer fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        LoginSetPwdFragment offer = (LoginSetPwdFragment) center.getSupportFragmentManager().findFragmentByTag("");
        offer.getView().findViewById(R.id.tv_setPwd).performClick();
        Intent setIntent = shadowOf(center).getNextStartedActivity();
        // Taking the offer starts the set-password screen with FROM_TYPE 1 and does not log the
        // user out.
        assertEquals(1, setIntent.getIntExtra("FROM_TYPE", 0));
        assertTrue(LoginManager.isLoggedIn());

        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, setIntent).setup().get();
        ((EditText) set.findViewById(R.id.et_set_newPwd)).setText("abc123");
        set.findViewById(R.id.setPwd_submit).performClick();
        // Saving the password returns to the user center with a success toast.
        awaitStarted(set, UserCenterActivity.class);
        assertTrue(ShadowToast.showedToast(text(R.string.pwd_success)));

        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        EditText original = change.findViewById(R.id.et_original_pwd);
        ((EditText) change.findViewById(R.id.et_change_pwd)).setText("def456");
        // A wrong original password leaves the login in place. The right one then changes it,
        // opens LoginActivity and logs the user out.
        original.setText("zzz999");
        int shown = ShadowToast.shownToastCount();
        change.findViewById(R.id.changePwd_submit).performClick();
        awaitNewToast(shown);
        assertTrue(LoginManager.isLoggedIn());

        original.setText("abc123");
        change.findViewById(R.id.changePwd_submit).performClick();
        awaitStarted(change, LoginActivity.class);
        assertTrue(ShadowToast.showedToast(text(R.string.change_success)));
        assertFalse(LoginManager.isLoggedIn());
    }
}
