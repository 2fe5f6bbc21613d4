/*
 * Robolectric tests of GetCoinsActivity against the backend replacement. Before each test, setUp
 * resets the replacement, logs a new user in and sets the wallet statics to their start values.
 * Helpers open the activity, optionally with a product bundle under SUBSCRIPTION_DATA, read
 * TextViews, wait for the checkout intent and transaction record, and fetch the last logged body
 * for a URL part. Each test clicks views, then uses Backend.idleUntil to run the main looper until
 * the screen or the replacement's log reaches the expected state. onPaymentSuccess and
 * onPaymentError are called directly in place of the gateway. Constants statics outlive tests,
 * which is why setUp writes them every time.
 */
package com.valrerex.openupapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.util.SharedPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Wallet, coin packs through the payment gateway, the paid products and the free coins for linking Google or
 * Facebook (GetCoinsActivity), against the backend replacement. No payment completes here: where a test needs a
 * paid one, it plays the gateway's success callback itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndPaymentsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The createN answer kept from setUp; the wallet test compares its referCode with the screen.
     */
    private JsonObject login;

    @Before public void setUp() throws Exception {
        Backend.start();
        login = Backend.logIn("9800000012");
        // what HomeActivity sets at start
        Constants.WALLET_AMOUNT = "100";
        Constants.EMAIL = "";
        Constants.FB_ID = "";
        Constants.SUBSCRIBED = "false";
        Constants.WHATSAPP_GROUP_PAID = "";
        Constants.PAID_FOR_WATERMARK_REMOVAL = "";
    }

    private GetCoinsActivity open(Bundle product) {
        Intent intent = new Intent(app, GetCoinsActivity.class);
        if (product != null) intent.putExtra("SUBSCRIPTION_DATA", product);
        // setup() takes the activity through create, start and resume, so its first requests are
        // already queued when this returns.
        return Robolectric.buildActivity(GetCoinsActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the gateway's order and the transaction record, and answers the Checkout screen's intent. */
    private static Intent checkout(GetCoinsActivity a) throws Exception {
        ShadowActivity s = shadowOf(a);
        // The peek leaves the started intent in place for the final get to return, and the second
        // wait makes sure the transaction record exists before the caller checks the log.
        Backend.idleUntil(() -> s.peekNextStartedActivity() != null, 15000);
        Backend.idleUntil(() -> Backend.lastRequest("/v1/transaction/create") != null, 15000);
        return s.getNextStartedActivity();
    }

    private static String body(String urlPart) throws Exception {
        // Returns null when nothing matched, otherwise the form body the replacement logged.
        JsonObject r = Backend.lastRequest(urlPart);
        return r == null ? null : r.get("body").getAsString();
    }

    @Test public void walletShowsBalanceReferralAndTheOffers() throws Exception {
        GetCoinsActivity a = open(null);
        // Waiting for the last offer card's price means the offer list has loaded, so the fields
        // read after this need no further waits.
        Backend.idleUntil(() -> text(a, R.id.tvRateCardValue6).equals("999 ₹"), 15000);
        assertEquals("100", text(a, R.id.tvWalletmoney));
        assertEquals(app.getString(R.string.all_open_up_coins), text(a, R.id.tvOkkBalanceHeading));
        assertEquals(login.getAsJsonObject("data").get("referCode").getAsString(), text(a, R.id.tvreferralcode));
        // A user just created by logIn has referred nobody.
        assertEquals("Referred 0 user", text(a, R.id.textViewReferredNumber));
        assertEquals("120 Coins", text(a, R.id.tvRateCardCoins3));
        assertEquals("20 Coins", text(a, R.id.tvRateCardCoinsEmail));
        assertEquals("20 Coins", text(a, R.id.tvRateCardCoinsFacebook));

        a.findViewById(R.id.tv_copy_code).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button writes the referral code as the first clip item and confirms with a
        // toast.
        assertEquals(Constants.REFER_CODE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral code copied", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnRateCardBuyNow0).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Card 0 shares through a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.REFER_CODE));
    }

    @Test public void buyingAPackOpensCheckoutAndOnlyAPaymentRecharges() throws Exception {
        GetCoinsActivity a = open(null);
        // The buy button needs the offer data, so the click waits until card 3 shows its price.
        Backend.idleUntil(() -> text(a, R.id.tvRateCardValue3).equals("99 ₹"), 15000);
        a.findViewById(R.id.btnRateCardBuyNow3).performClick();
        Intent checkout = checkout(a);
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        // The gateway takes the amount in the smallest currency unit: 99 rupees × 100 = 9900.
        assertEquals("9900", options.getString("amount"));
        assertTrue(options.getString("order_id").startsWith("order_"));
        assertEquals("{\"amount\":9900,\"currency\":\"INR\",\"receipt\":\"offer_pack3\"}", body("api.razorpay.com/v1/orders"));
        String created = body("/v1/transaction/create");
        assertTrue(created, created.contains("transactionAmount=99") && created.contains("transactionStatus=initiated"));
        // no payment, no coins
        Backend.idleFor(1000);
        assertNull(Backend.lastRequest("/v1/wallet/recharge"));
        assertNull(Backend.lastRequest("/v1/transaction/update"));

        a.onPaymentSuccess("pay_test", new PaymentData()); // the gateway's callback, played by the test
        // Pack 3 grants 120 coins, so the balance moves from 100 to 220 once the recharge answers.
        Backend.idleUntil(() -> Constants.WALLET_AMOUNT.equals("220"), 15000);
        assertTrue(body("/v1/wallet/recharge").startsWith("offerId=offer_pack3&token=" + Constants.TOKEN));
        // The update URL must carry the created record's id, which the create answer supplied.
        assertFalse(Backend.lastRequest("/v1/transaction/update").get("url").getAsString().contains("/update/null"));
        assertTrue(body("/v1/transaction/update").startsWith("transactionStatus=Successful+Verified"));
        assertEquals("220", SharedPref.getSharedPref(app).getString(Constants.WALLET_AMOUNT_KEY, ""));
        assertEquals("220", ((TextView) a.findViewById(R.id.tvtoobar_coins)).getText().toString()); // the counter shows it
    }

    @Test public void googleSignInResultLinksTheEmailAndRedeemsOnce() throws Exception {
        GetCoinsActivity a = open(null);
        // The email card shows its reward only once the offers have loaded, so the click waits for
        // it.
        Backend.idleUntil(() -> text(a, R.id.tvRateCardCoinsEmail).equals("20 Coins"), 15000);
        a.findViewById(R.id.btnRateCardBuyNowEmail).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());
        // The sign-in screen is started for a result with request code 10, which receiveResult
        // later answers.
        assertEquals(10, signIn.requestCode);

        // what the sign-in screen answers
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("owner@mail.example", "com.google")));
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        Backend.idleUntil(() -> text(a, R.id.tvWalletmoney).equals("120"), 15000);
        // The email reaches the details update form-encoded, with the @ sent as %40.
        assertTrue(body("/v2/user/update/details/").contains("emailId=owner%40mail.example"));
        // The details update is followed by a 20-coin recharge, taking the balance from 100 to
        // 120.
        assertTrue(body("/v1/wallet/recharge").startsWith("offerId=offer_email"));
        assertEquals("Successfully Redeemed", text(a, R.id.btnRateCardBuyNowEmail));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        a.findViewById(R.id.btnRateCardBuyNowEmail).performClick();
        // A second click after redeeming only shows this toast.
        assertEquals("You have successfully redeemed", ShadowToast.getTextOfLatestToast());
        // The test fails if the activity throws on a cancelled result with no data intent.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null); // a cancelled sign-in answers no intent
    }

    private static Bundle product(String fromWhere, String amount, String offerId) {
        // Holds the three keys every product screen puts in SUBSCRIPTION_DATA.
        Bundle b = new Bundle();
        b.putString("fromWhere", fromWhere);
        b.putString("amount", amount);
        b.putString("offerId", offerId);
        return b;
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Reads arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Each product as its screen sends it: Checkout opens at once, the product is placed only after payment. */
    @Test public void eachPaidProductIsPlacedAndInvoicedAfterPayment() throws Exception {
        Bundle design = product("BUY_DESIGN", "149", "des_logo_3");
        design.putSerializable("DESIGN_DATA", map("designOrderedId", "des_logo_3", "userId", Constants.USER, "designType", "logo",
                "amountPaid", "149", "orderType", "Production", "userPhoneNumber", Constants.PHONE_NUMBER));
        Bundle tag = product("BUY_PAID_TAG", "99", "tag06");
        tag.putSerializable("PAID_TAG_DATA", map("userId", Constants.USER, "tagId", "tag06", "tagName", "realestate", "amountPaid", "99", "active", "true"));
        Bundle group = product("PAY_FOR_WHATSAPP_GROUP", "99", "wag01");
        group.putString("city", "Delhi");
        // Each row holds the product bundle, the create URL part, a fragment of the create body,
        // and the orderType expected on the invoice.
        Object[][] cases = {
                {product("SUBSCRIPTION", "199", "sub_gold_30"), "/v1/subscription/create", "masterSubscriptionId=sub_gold_30", "subscription"},
                {design, "/v1/userorderedDesigns/create", "designOrderedId=des_logo_3", "logo"},
                {tag, "/v1/userexploretags/create", "tagId=tag06", "paidTag"},
                {group, "/v1/whatsAppGroupsOfUser/create", "groupId=wag01", "whatsappGroup"},
                {product("REMOVE_WATERMARK", "49", "wm_monthly"), "/v1/watermark/create", "masterWaterMarkId=wm_monthly", "watermark"}};
        // Each case opens a fresh activity; because lastRequest returns the newest match, earlier
        // cases' invoices and updates do not mask this one's.
        for (Object[] c : cases) {
            GetCoinsActivity a = open((Bundle) c[0]);
            checkout(a);
            // Checkout is already open here, but the product must not be created before payment.
            assertNull(c[1].toString(), Backend.lastRequest(c[1].toString()));
            a.onPaymentSuccess("pay_test", new PaymentData());
            // The activity finishes once the product is placed, so isFinishing marks the point
            // where all three requests have gone out.
            Backend.idleUntil(a::isFinishing, 15000);
            assertTrue(body(c[1].toString()).contains(c[2].toString()));
            assertTrue(body("/v1/userinvoice/create").contains("orderType=" + c[3]));
            // Product payments mark the transaction plain Successful, while a coin pack is marked
            // Successful Verified.
            assertTrue(body("/v1/transaction/update/").startsWith("transactionStatus=Successful&"));
        }
        assertEquals("true", Constants.SUBSCRIBED);
        assertEquals("true", SharedPref.getSharedPref(app).getString(Constants.KEY_SUBSCRIBED, ""));
        // The saved preference values differ in case: the subscription stores "true", while the
        // group and watermark store "True".
        assertEquals("True", SharedPref.getSharedPref(app).getString(Constants.KEY_WHATSAPP_GROUP_PAID, ""));
        assertEquals("True", SharedPref.getSharedPref(app).getString(Constants.KEY_PAID_FOR_WATERMARK_REMOVAL, ""));
    }

    @Test public void lowBalanceFailedPaymentAndAnEarlyPaymentAnswer() throws Exception {
        Constants.WALLET_AMOUNT = "99";
        GetCoinsActivity wallet = open(null);
        TextView heading = wallet.findViewById(R.id.tvOkkBalanceHeading);
        // With 99 coins the heading shows the low-balance text in red; at 100 in the other tests
        // it shows the normal heading.
        assertEquals(app.getString(R.string.all_low_balance), heading.getText().toString());
        assertEquals(Color.RED, heading.getCurrentTextColor());

        // the gateway answers before the transaction record's create has: the update waits for its id
        Backend.idleUntil(() -> text(wallet, R.id.tvRateCardValue1).equals("10 ₹"), 15000);
        wallet.findViewById(R.id.btnRateCardBuyNow1).performClick();
        // Called right after the click, before the create answer has come back, to check that the
        // update waits for the record id.
        wallet.onPaymentSuccess("pay_test", new PaymentData());
        // Pack 1's recharge takes the balance from 99 to 110.
        Backend.idleUntil(() -> Constants.WALLET_AMOUNT.equals("110"), 15000);
        Backend.idleUntil(() -> Backend.lastRequest("/v1/transaction/update/") != null, 15000);
        assertFalse(Backend.lastRequest("/v1/transaction/update/").get("url").getAsString().contains("/update/null"));
        // The progress dialog is gone once the whole flow has settled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a failed payment goes back and grants nothing
        GetCoinsActivity paid = open(product("SUBSCRIPTION", "199", "sub_gold_30"));
        checkout(paid);
        paid.onPaymentError(Checkout.PAYMENT_CANCELED, "cancelled", new PaymentData());
        assertEquals("Payment failed: cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isFinishing());
        Backend.idleFor(1000);
        assertNull(Backend.lastRequest("/v1/subscription/create"));
        // The one update in the log belongs to the pack bought above, so the failed payment sent
        // no update of its own.
        assertEquals(1, Backend.count("/transaction/update/"));
        // SUBSCRIBED keeps the "false" written in setUp.
        assertEquals("false", Constants.SUBSCRIBED);
    }

    @Test public void facebookSignInResultLinksTheAccountAndLinkedOnesShowRedeemed() throws Exception {
        GetCoinsActivity a = open(null);
        Backend.idleUntil(() -> text(a, R.id.tvRateCardCoinsFacebook).equals("20 Coins"), 15000);
        a.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", signIn.intent.getComponent().getClassName());

        // what the sign-in screen answers: a token for the request it was given
        LoginClient.Request request = signIn.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-test-token", request.getApplicationId(), "1234567890", Arrays.asList("email", "public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        // the profile comes from Facebook's Graph, which is not served here: the details carry what the app has
        Backend.idleUntil(() -> text(a, R.id.tvWalletmoney).equals("120"), 15000);
        assertTrue(body("/v2/user/update/details/").contains("fbProfileImage="));
        assertTrue(body("/v1/wallet/recharge").startsWith("offerId=offer_facebook"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // accounts linked before show as redeemed
        Constants.EMAIL = "owner@mail.example";
        Constants.FB_ID = "1234567890";
        GetCoinsActivity linked = open(null);
        assertEquals("Successfully Redeemed", text(linked, R.id.btnRateCardBuyNowEmail));
        // An already linked Facebook account leaves its login button disabled.
        assertFalse(linked.findViewById(R.id.login_button).isEnabled());
    }
}
