/*
 * Drives the app's start and login flows under Robolectric, with Backend started before each test.
 * Each test builds a real activity and waits with Backend.idleUntil for a fragment, toast,
 * preference or launched intent. It then checks three things: the next activity started, what the
 * app wrote to its SharedPreferences, and the last request Backend recorded for an endpoint.
 * Helpers set up installed packages and system services through Robolectric shadows: Truecaller,
 * the SIM line number, the Play Store referrer service and a WhatsApp activity. existingUser
 * registers a number directly with Backend so the app's user check takes the sign-in branch, and
 * each test uses phone numbers of its own.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrerex.openupapp.activities.HomeActivity;
import com.valrerex.openupapp.activities.LoginActivity;
import com.valrerex.openupapp.activities.OnBoardingActivity;
import com.valrerex.openupapp.activities.SplashScreenActivity;
import com.valrerex.openupapp.fragments.OfflineFragment;
import com.valrerex.openupapp.fragments.PhoneNumberFragment;
import com.valrerex.openupapp.fragments.SignInFragment;
import com.valrerex.openupapp.fragments.SignUpFragment;
import com.valrerex.openupapp.fragments.TrueCallerLoginFragment;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Start and routing, onboarding, the login host, Truecaller, phone number and OTP sign-in/sign-up, contact-us sheet. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    /**
     * The Robolectric application, taken per test; the shadows of its package manager and system
     * services and every preference read go through it.
     */
    private Application app;

    /**
     * Backend is started before the application is fetched, so every activity the test then builds
     * talks to a running Backend.
     */
    @Before public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the same SharedPreferences the app writes through SharedPref, so assertions see
     * exactly what the activities stored.
     */
    private SharedPreferences prefs() { return SharedPref.getSharedPref(app); }

    /**
     * Waits up to 15 s for the activity to launch something, then pops that intent off the
     * shadow's queue; because it consumes, two calls in a row return two successive launches.
     */
    private static Intent next(Activity a) throws InterruptedException {
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 15000);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The login host swaps its screens in R.id.fragment_container; this returns whatever is there
     * now, or null before the first screen is added.
     */
    private static Fragment onScreen(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Polls until the container holds an instance of cls, letting a test step across asynchronous
     * fragment replacements, and returns that fragment for reading its arguments and views.
     */
    private static Fragment waitFor(FragmentActivity a, Class<? extends Fragment> cls) throws InterruptedException {
        Backend.idleUntil(() -> cls.isInstance(onScreen(a)), 15000);
        return onScreen(a);
    }

    /** Truecaller installed, and the device's own number (or none) for its one-tap profile. */
    private void truecaller(String line1Number) {
        // An installed package named com.truecaller is what makes LoginActivity open the
        // Truecaller screen; the login test removes it again to get the phone screen instead.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.truecaller";
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE plus a line number give the one-tap profile a number; null gives it
        // none, which makes one-tap fail with the toast asserted later, while +919876500001 ends
        // up stored as 9876500001.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line1Number);
    }

    /** The Credentials hint picker the phone screen starts first (taken off both of the shadow's lists). */
    private static Intent hintPicker(Activity a) {
        // Returns null when nothing was started for a result; otherwise the picker intent.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        if (started == null) return null;
        // Robolectric records a startActivityForResult on its plain started list as well, so
        // matching entries (compared with filterEquals) are popped there too, leaving next() to
        // see the launch after the picker.
        Intent picker = started.intent;
        while (shadowOf(a).peekNextStartedActivity() != null && picker.filterEquals(shadowOf(a).peekNextStartedActivity())) shadowOf(a).getNextStartedActivity();
        return picker;
    }

    /** Types a number on the phone screen and presses next; answers the fragment that follows. */
    private static Fragment enterPhone(LoginActivity a, String phone, Class<? extends Fragment> expected) throws Exception {
        // The picker launch is drained only for a fragment without arguments; the picker is never
        // answered, so the test goes on by typing.
        Fragment f = waitFor(a, PhoneNumberFragment.class);
        if (f.getArguments() == null) hintPicker(a); // left unanswered
        // The expected class tells which branch the app's user check took after validation:
        // SignUpFragment for a new number, SignInFragment for one Backend already knows.
        View v = f.requireView();
        ((TextView) v.findViewById(R.id.et_sign_in_phone)).setText(phone);
        v.findViewById(R.id.acbtnforward).performClick();
        return waitFor(a, expected);
    }

    /** A user the replacement already knows (checkUser, then createN with its OTP); answers createN's data. */
    private static JsonObject existingUser(String phone) throws Exception {
        // Requests an OtpToken for the number, then posts it back with the number to the sign-up
        // URL, so the number is registered before any activity sees it; returns the response's
        // data object, whose referCode the referrer test reuses.
        String otp = JsonParser.parseString(Backend.post(Api.sendOtp(), "phoneNumber=" + phone)).getAsJsonObject().get("OtpToken").getAsString();
        return JsonParser.parseString(Backend.post(Api.signUp(), "phoneNumber=" + phone + "&OtpToken=" + otp))
                .getAsJsonObject().getAsJsonObject("data");
    }

    @Test public void splashShowsRemoteTextAndSendsNewUserToOnboarding() throws Exception {
        SplashScreenActivity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Version 1 being stored shows the remote splash text arrived and was cached, so the label
        // below has been set from it.
        Backend.idleUntil(() -> prefs().getInt("SPLASH_SCREEN_TEXT_DATA_VERSION", 0) == 1, 15000);

        String shown = ((TextView) a.findViewById(R.id.bottom_text_view)).getText().toString();
        // Either of two texts may be shown, so membership is checked, and the shown text is the
        // failure message.
        assertTrue(shown, Arrays.asList("Grow your business every day", "Share designs with your brand").contains(shown));
        // The raw remote response is cached alongside its version.
        assertTrue(prefs().getString("SPLASH_SCREEN_TEXT_DATA_RESPONSE", "").contains("title1"));
        assertEquals(OnBoardingActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(0, prefs().getInt("F_TOPIC_PHONE_NUMBER", 0)); // no number yet: a start after login subscribes it
    }

    @Test public void offlineStartGoesToLoginWhichShowsOfflineScreen() throws Exception {
        // With no active network the app sees itself offline, and the splash sends the user to
        // login rather than onboarding.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent toLogin = next(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Login is built with the very intent the splash sent, so whatever extras it carried reach
        // LoginActivity.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        LoginActivity a = login.get();
        // Checked with no waiting, right after setup.
        assertTrue(onScreen(a) instanceof OfflineFragment);
        // Retrying while still offline only repeats the toast and leaves the offline screen in
        // place.
        a.findViewById(R.id.offline_retry_button).performClick();
        assertEquals("Still no internet connection", ShadowToast.getTextOfLatestToast());
        login.recreate(); // a rotation: one screen, not the restored one and a new one
        // Counts fragments bound to the container id; a count of 2 would mean the restored screen
        // and a freshly added one are stacked.
        assertEquals(1, login.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment_container).count());
    }

    @Test public void onboardingNextNextThenButtonOrSkipOpensLogin() throws Exception {
        OnBoardingActivity a = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // Two presses on next reach the page where the finish button appears and skip is hidden
        // (INVISIBLE, so it keeps its layout space).
        a.findViewById(R.id.next_text_view).performClick();
        a.findViewById(R.id.next_text_view).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.onBoarding_button).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.skip_text_view).getVisibility());
        a.findViewById(R.id.onBoarding_button).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        // Onboarding finishes itself, so back from login does not return to it.
        assertTrue(a.isFinishing());

        // A fresh activity checks that skip from the first page routes to login as well.
        OnBoardingActivity b = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        b.findViewById(R.id.skip_text_view).performClick();
        assertEquals(LoginActivity.class.getName(), next(b).getComponent().getClassName());
    }

    @Test public void loginShowsTruecallerScreenWithRemoteTextsOrPhoneScreenWithoutIt() throws Exception {
        truecaller(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With Truecaller installed, login opens TrueCallerLoginFragment as its first screen.
        View v = waitFor(a, TrueCallerLoginFragment.class).requireView();
        // The welcome and button texts come from the remote login-screen data, so the test waits
        // for its version 1 to be cached before comparing them.
        Backend.idleUntil(() -> prefs().getInt("LOGIN_SCREEN_DATA_VERSION", 0) == 1, 15000);
        assertEquals("Welcome", ((TextView) v.findViewById(R.id.welcome_title_text_view)).getText().toString());
        assertEquals("Continue", ((TextView) v.findViewById(R.id.button_truecaller_login)).getText().toString());
        // the stand-in has no number to share: one-tap fails, the user goes on by phone number
        assertEquals("TrueCaller Login Failed 4", ShadowToast.getTextOfLatestToast());
        // Tapping the mobile-number text leaves Truecaller for the phone screen.
        v.findViewById(R.id.welcome_mobile_text_view).performClick();
        waitFor(a, PhoneNumberFragment.class);

        // Once the package is gone, a new LoginActivity goes straight to the phone screen.
        shadowOf(app.getPackageManager()).removePackage("com.truecaller");
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(b, PhoneNumberFragment.class);
    }

    @Test public void truecallerOneTapSignsUpThenSignsIn() throws Exception {
        truecaller("+919876500001");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No taps are made: with Truecaller and a line number the one-tap completes during startup
        // and lands on HomeActivity.
        Intent home = next(a);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The sign-up body carries the number without its +91 prefix.
        assertTrue(Backend.lastRequest("/truecallerlogin/signup").get("body").getAsString().contains("phoneNumber=9876500001"));
        assertEquals(Constants.VALUE_LOG_IN, prefs().getString(Constants.KEY_LOG_IN, ""));
        assertEquals("9876500001", prefs().getString(Constants.KEY_PHONE_NUMBER, ""));
        assertEquals(prefs().getString(Constants.KEY_TOKEN, ""), Constants.TOKEN);
        // The counter is 1 after the first login.
        assertEquals(1, prefs().getInt(Constants.KEY_COUNTER, 0));

        // the same number again is a sign-in: the replacement counts the login
        prefs().edit().clear().commit();
        // The preferences were cleared, so this device starts logged out while Backend still knows
        // the number; a counter of 2 can then only come from the sign-in response.
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), next(b).getComponent().getClassName());
        assertEquals(2, prefs().getInt(Constants.KEY_COUNTER, 0));
        assertEquals(prefs().getString(Constants.KEY_USER, ""), Constants.USER);
    }

    @Test public void phoneNumberIsValidatedAndCheckUserPicksSignUpOrSignIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone screen appears because Truecaller is not installed in this test.
        waitFor(a, PhoneNumberFragment.class);
        // the hint picker is offered first
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", hintPicker(a).getAction());

        // 1234567890 is refused before any request: the toast shows and no checkUser call is
        // recorded.
        View v = onScreen(a).requireView();
        ((TextView) v.findViewById(R.id.et_sign_in_phone)).setText("1234567890");
        v.findViewById(R.id.acbtnforward).performClick();
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastRequest("/checkUser"));

        // A new number reaches sign-up, with the number and the OTP token passed as fragment
        // arguments; the tests treat tokens as four digits, 1000 to 9999.
        Fragment signUp = enterPhone(a, "9876500002", SignUpFragment.class);
        assertEquals("9876500002", signUp.requireArguments().getString("phoneNumber"));
        assertTrue(signUp.requireArguments().getInt("OtpToken") >= 1000);

        // Registering this number first makes the user check report it as known.
        existingUser("9876500003");
        // A new LoginActivity is needed because the first one has already moved on to sign-up.
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment signIn = enterPhone(b, "9876500003", SignInFragment.class);
        assertEquals("9876500003", ((TextView) signIn.requireView().findViewById(R.id.tvSignInphoneNumber)).getText().toString());
    }

    @Test public void signInChecksOtpResendsAfterCountdownEditsNumberAndGoesHome() throws Exception {
        existingUser("9876500004");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment f = enterPhone(a, "9876500004", SignInFragment.class);
        // The correct OTP is read from the fragment's arguments.
        int otp = f.requireArguments().getInt("OtpToken");
        TextView etOtp = f.requireView().findViewById(R.id.et_sign_in_otp);
        // Typing alone triggers the check; one is added to make a wrong OTP, wrapping 9999 to 1000
        // so it stays four digits and never matches, e.g. 4821 becomes 4822.
        etOtp.setText(String.valueOf(otp == 9999 ? 1000 : otp + 1));
        // A wrong OTP stops at the toast, and no sign-in request is sent.
        assertEquals("Otp is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastRequest("/v2/user/signin"));

        TextView resend = f.requireView().findViewById(R.id.tvResendOtp);
        // A press during the countdown sends nothing.
        resend.performClick();
        assertNull(Backend.lastRequest("/reSendOtp"));
        // Up to 60 s are allowed for the countdown to end, shown by the label reading Resend OTP;
        // only then does a press send the resend request.
        Backend.idleUntil(() -> resend.getText().toString().equals("Resend OTP"), 60000);
        resend.performClick();
        Backend.idleUntil(() -> Backend.lastRequest("/reSendOtp") != null, 15000);

        // Tapping the number opens a confirm dialog; its positive button returns to the phone
        // screen with the number already filled in.
        f.requireView().findViewById(R.id.tvSignInphoneNumber).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View phone = waitFor(a, PhoneNumberFragment.class).requireView();
        assertEquals("9876500004", ((TextView) phone.findViewById(R.id.et_sign_in_phone)).getText().toString());
        // Pressing forward without retyping goes back to sign-in, and f is re-read because that
        // screen carries a new OTP token.
        phone.findViewById(R.id.acbtnforward).performClick();
        f = waitFor(a, SignInFragment.class);

        ((TextView) f.requireView().findViewById(R.id.et_sign_in_otp)).setText(String.valueOf(f.requireArguments().getInt("OtpToken")));
        // Typing the correct OTP signs in without any button press.
        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(Backend.lastRequest("/v2/user/signin").get("body").getAsString().contains("phoneNumber=9876500004"));
        assertEquals(Constants.VALUE_LOG_IN, prefs().getString(Constants.KEY_LOG_IN, ""));
        assertEquals("9876500004", prefs().getString(Constants.KEY_PHONE_NUMBER, ""));
        assertEquals(prefs().getString(Constants.KEY_TOKEN, ""), Constants.TOKEN);
    }

    /** The Play Store's install-referrer service, answering the given referrer. */
    private void playStoreReferrer(String referrer) {
        // The Play Store package is installed with this service declared, so a bind to the
        // referrer component resolves.
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo pi = new PackageInfo();
        pi.packageName = service.getPackageName();
        pi.versionCode = 80837300;
        ServiceInfo si = new ServiceInfo();
        si.packageName = service.getPackageName();
        si.name = service.getClassName();
        si.applicationInfo = new android.content.pm.ApplicationInfo();
        si.applicationInfo.packageName = service.getPackageName();
        pi.services = new ServiceInfo[]{si};
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Robolectric hands this binder to any bindService call that uses this action and
        // component.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        // The stub answers its one method, c, with a bundle whose install_referrer is the string
        // passed in.
        IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
            @Override public Bundle c(Bundle request) {
                Bundle b = new Bundle();
                b.putString("install_referrer", referrer);
                return b;
            }
        };
        // attachInterface makes queryLocalInterface return the stub itself, so the caller invokes
        // it in-process without parceling.
        binder.attachInterface(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
    }

    @Test public void signUpWithInstallReferrerCodeGoesHome() throws Exception {
        // The referrer uses a refer code Backend actually issued to another registered user.
        String code = existingUser("9876500010").get("referCode").getAsString();
        playStoreReferrer("utm_source=" + code + "&utm_medium=share");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment f = enterPhone(a, "9876500005", SignUpFragment.class);
        // The app parses utm_source from the referrer and stores it; the test waits for that
        // before signing up, so the code is there to be sent.
        Backend.idleUntil(() -> code.equals(prefs().getString(Constants.KEY_REFERRED_BY_REFER_CODE, "")), 15000);

        ((TextView) f.requireView().findViewById(R.id.et_sign_up_otp)).setText(String.valueOf(f.requireArguments().getInt("OtpToken")));
        // Unlike sign-in, sign-up needs the button after the OTP is typed.
        f.requireView().findViewById(R.id.btn_sign_up).performClick();
        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        String body = Backend.lastRequest("/v2/user/createN").get("body").getAsString();
        // The sign-up body carries both the referrer's code and the new number.
        assertTrue(body, body.contains("referCode=" + code) && body.contains("phoneNumber=9876500005"));
        assertEquals(Constants.VALUE_LOG_IN, prefs().getString(Constants.KEY_LOG_IN, ""));
        assertEquals("9876500005", prefs().getString(Constants.KEY_PHONE_NUMBER, ""));
        assertEquals(prefs().getString(Constants.KEY_USER, ""), Constants.USER);
    }

    @Test public void pickedNumberSignsUpOrInWithoutTypingTheOtp() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(a, PhoneNumberFragment.class);
        // A Credential for a +91 number is the hint picker's result.
        Intent credential = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876500007").build());
        // The result is delivered to the picker request itself, so nothing is typed on this path.
        shadowOf(a).receiveResult(hintPicker(a), Activity.RESULT_OK, credential);
        // A picked new number goes straight to createN and HomeActivity, with no OTP entered.
        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(Backend.lastRequest("/createN").get("body").getAsString().contains("phoneNumber=9876500007"));
        assertEquals("9876500007", prefs().getString(Constants.KEY_PHONE_NUMBER, ""));

        // a known number picked signs in, once
        existingUser("9876500008");
        // The second LoginActivity picks a number already registered with Backend.
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(b, PhoneNumberFragment.class);
        credential = new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+919876500008").build());
        shadowOf(b).receiveResult(hintPicker(b), Activity.RESULT_OK, credential);
        assertEquals(HomeActivity.class.getName(), next(b).getComponent().getClassName());
        // One more second of idling lets any duplicate sign-in request arrive before the count is
        // taken.
        Backend.idleFor(1000);
        // Exactly one sign-in request, and no incorrect-OTP toast, show the picked number signs in
        // once.
        assertEquals(1, Backend.count("/v2/user/signin"));
        assertNotEquals("Incorrect otp. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void signUpRefusesWrongOtpAndSendsTypedReferralCode() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment f = enterPhone(a, "9876500006", SignUpFragment.class);
        int otp = f.requireArguments().getInt("OtpToken");
        View v = f.requireView();

        // The referral text opens a dialog; typing a code and pressing OK confirms it with a
        // toast.
        v.findViewById(R.id.signup_referral_code_text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.signup_referral_code_value)).setText("FRND77");
        d.findViewById(R.id.buttonOk).performClick();
        assertEquals("Referral code added", ShadowToast.getTextOfLatestToast());

        ((TextView) v.findViewById(R.id.et_sign_up_otp)).setText(String.valueOf(otp == 9999 ? 1000 : otp + 1));
        // A wrong OTP with the button shows the toast and sends no createN request.
        v.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Otp is incorrect", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastRequest("/createN"));

        ((TextView) v.findViewById(R.id.et_sign_up_otp)).setText(String.valueOf(otp));
        // The correct OTP signs up and goes home, with the typed referral code in the body.
        v.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(HomeActivity.class.getName(), next(a).getComponent().getClassName());
        String body = Backend.lastRequest("/createN").get("body").getAsString();
        assertTrue(body, body.contains("referCode=FRND77"));
    }

    @Test public void contactUsSheetCallsMailsAndOpensWhatsApp() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View v = waitFor(a, PhoneNumberFragment.class).requireView();
        // The picker launch is drained so next() returns the contact actions.
        hintPicker(a);

        v.findViewById(R.id.text_view_contact_us).performClick();
        // Call opens an ACTION_VIEW intent with a tel: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCall).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        v.findViewById(R.id.text_view_contact_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvEmail).performClick();
        // Mail launches a wrapper intent whose EXTRA_INTENT holds the ACTION_SENDTO mailto intent.
        Intent mail = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // A WhatsApp activity with a default https VIEW filter is registered, so the app finds it
        // when resolving the link.
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wa);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wa, filter);
        v.findViewById(R.id.text_view_contact_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvWhatsapp).performClick();
        Intent sent = next(a);
        // The intent is tied to the WhatsApp package and opens Api.WHATSAPP_API.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Api.WHATSAPP_API, sent.getDataString());
    }
}
