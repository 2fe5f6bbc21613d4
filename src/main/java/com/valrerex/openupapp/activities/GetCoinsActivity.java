/*
 * Runs a coin store and payment screen. It shows the wallet balance and referral code, fills a
 * rate card from an offers endpoint, and lets the user redeem free coins through Google or
 * Facebook sign-in. Each paid action creates a Razorpay order over REST, opens Razorpay Checkout
 * with that order id, and records a backend transaction alongside it. When Checkout reports
 * success, fromWhere decides what happens next: a wallet recharge, or an order placed for a
 * subscription, logo, design, tag, WhatsApp group or watermark removal, which then goes on to an
 * invoice. The flows share txnAmount, currentOfferId, fromWhere, oid and pendingTxnStatus as
 * mutable fields, so only one payment should be in flight per instance.
 */
package com.valrerex.openupapp.activities;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.squareup.picasso.Picasso;
import com.valrerex.openupapp.R;
import com.valrerex.openupapp.helper.Api;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.helper.MySingleton;
import com.valrerex.openupapp.util.FirebaseConstants;
import com.valrerex.openupapp.util.SharedPref;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing PaymentResultWithDataListener is how Razorpay Checkout delivers its outcome back to
 * this activity. After checkout.open(this, ...) finishes, the result arrives in either
 * onPaymentSuccess or onPaymentError.
 */
@SuppressLint("Recycle")
public class GetCoinsActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    private static final String TAG = "GetCoinsActivity";

    private NestedScrollView nestedScrollView;

    private TextView tvBalance , tvcopycode , tvreferralcode , balanceHeading;
    /**
     * These fields are static, so the rupee amounts written by readOffer outlive this instance and
     * are seen by every instance. They hold whole-number strings, because createRazorpayOrder runs
     * them through Integer.parseInt.
     */
    static String amt1,amt2, amt3 , amt4 , amt5 , amt6;
    /**
     * The coin counts are used only to build rate card labels in setData. coinsEmail and
     * coinsFacebook come from the seventh and eighth offers.
     */
    static String coins1 ,coins2, coins3 , coins4 , coins5 , coins6, coinsEmail, coinsFacebook;
    /**
     * Slots 1 to 6 line up with the six paid cards and their buy buttons. offeridEmail and
     * offeridFacebook are the offers sent to wallet recharge after a sign-in redemption.
     */
    private String offerid1 ,offerid2, offerid3, offerid4, offerid5, offerid6, offeridEmail, offeridFacebook;
    private TextView tvMoney1, tvMoney2, tvMoney3, tvMoney4, tvMoney5, tvMoney6;
    private TextView tvCoins1, tvCoins2, tvCoins3, tvCoins4, tvCoins5, tvCoins6, tvCoinsEmail, tvCoinsFacebook;
    private Button buyNow1, buyNow2, buyNow3, buyNow4, buyNow5, buyNow6, buyNowEmail;
    private Button referNow;
    private TextView tvRateCardCoins;

    private String mid,oid,checksumhash, paymentmode,bankname,txnAmount,orderid,status,banktxnid,txnid,txndate, currency,gatewayname,respmsg,vchecksumhash;
    private String vindustype, vcallbackurl, vmid,vwebsite,vcustid,vorderid,vtxnamt , vemail,vmobno,vchannelid;

    /**
     * Holds the offer of the payment in progress. rechargeWallet's params and the invoice
     * analytics read it later, when their requests run, so it must not change while a payment is
     * open.
     */
    private String currentOfferId;
    /**
     * Holds a status that txnUpdate was asked to send before txnCreate had returned an id.
     * txnCreate's success handler then sends it.
     */
    private String pendingTxnStatus;

    /**
     * Stays false unless showDialogue runs. While it is false, onDestroy finishes the instance
     * held in getCoinsActivityReference.
     */
    private boolean killActivity = false;

//EmailSubscription
    private GoogleSignInClient mGoogleSignInClient;

//    FbSubscription
    private CallbackManager callbackManager;

    /**
     * The default "Somewhere" matches no case in placeRespectiveOrders. A plain rate-card purchase
     * therefore ends in the default branch and recharges the wallet.
     */
    private String fromWhere = "Somewhere" , logoUrl, logoAmount, logoBrandName;
    private String whatsAppGroupId , whatsAppGroupPrice, whatsAppGroupCity;
    /**
     * Replaced by the "offerId" from SUBSCRIPTION_DATA. Depending on fromWhere, it is then used as
     * the subscription id, logo id, WhatsApp group id or watermark id.
     */
    private String masterSubscriptionId = "empty";
    /**
     * Replaced by the serializable map in the intent for BUY_DESIGN. placeDesignOrder sends this
     * map unchanged as the form body, so its keys must be exactly what the design order endpoint
     * expects.
     */
    private HashMap<String, String> designOrderDataMap = new HashMap<>();
    /**
     * Replaced by the PAID_TAG_DATA map for BUY_PAID_TAG. placePaidTagOrder posts it unchanged as
     * form parameters.
     */
    private HashMap<String, String> paidTagDataMap = new HashMap<>();

    /**
     * The request code that onActivityResult uses to tell the Google sign-in result apart from
     * other results.
     */
    private int RC_SIGN_IN = 10;

    ProgressDialog progressDialog;

    /**
     * Static and overwritten by each onCreate, so it points to the instance created last.
     * onDestroy finishes that instance.
     */
    public static Activity getCoinsActivityReference;

    /**
     * Views, listeners, sign-in clients and the offer load are all set up before the
     * SUBSCRIPTION_DATA check. That order matters because a bundle starts a payment at once, and
     * the payment needs progressDialog and the listeners to exist already.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coins);

        // The screen is locked to portrait only on versions before Android O. On O and later, the
        // orientation is left to the manifest and the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getCoinsActivityReference = GetCoinsActivity.this;

        Window window = this.getWindow();
        // Clearing the translucent flag and adding the system-bar-background flag is what makes
        // setStatusBarColor take effect. That call exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }

        //add toolbar
        Toolbar toolbar = findViewById(R.id.coins_activity_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Preloading Checkout here lets startPayment open the payment sheet faster once the order
        // id comes back.
        Checkout.preload(getApplicationContext());

        //fetch image from server
        ImageView imageView = findViewById(R.id.imageView);
        Picasso.get()
                .load(Api.GET_COINS_ACTIVITY_IMAGE_URL)
                .into(imageView);

        nestedScrollView = findViewById(R.id.nested_scroll_view);
        CardView cardView = findViewById(R.id.cvRaEaddCoins);
        balanceHeading = findViewById(R.id.tvOkkBalanceHeading);
        tvBalance = findViewById(R.id.tvWalletmoney);
        tvcopycode = findViewById(R.id.tv_copy_code);
        tvreferralcode = findViewById(R.id.tvreferralcode);
        TextView textViewReferredNumber = findViewById(R.id.textViewReferredNumber);

        // Builds the label from a shared counter. For example, NUMBER_OF_REFERRALS of 3 gives
        // "Referred 3 user".
        textViewReferredNumber.setText("Referred " + Constants.NUMBER_OF_REFERRALS + " user");

        //Log event on firebase
        Bundle facebookAndFirebaseBundle = new Bundle();
        facebookAndFirebaseBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        facebookAndFirebaseBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        facebookAndFirebaseBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        facebookAndFirebaseBundle.putString("REFERRED_NUMBER", String.valueOf(Constants.NUMBER_OF_REFERRALS));

        // Depends on HomeActivity having already set its static firebaseAnalytics and
        // facebookAnalytics instances. The same bundle goes to both.
        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_REFERRAL, facebookAndFirebaseBundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_REFERRAL, facebookAndFirebaseBundle);

        // Must run after balanceHeading is bound. It parses Constants.WALLET_AMOUNT as an int, so
        // that constant must hold a whole-number string.
        amountConstraints();

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the scroll view's own Y plus its first child's Y. For example, a
                // scroll view at 200 px with its child at 0 scrolls 200 px down the content.
                float y = nestedScrollView.getY() + nestedScrollView.getChildAt(0).getY();
                nestedScrollView.smoothScrollTo(0, (int)y);
            }
        });

        tvreferralcode.setText(Constants.REFER_CODE);
        tvBalance.setText(Constants.WALLET_AMOUNT);

        tvcopycode.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // The state list animator is attached on the first tap. It reacts to pressed
                // states, so the scale effect shows from later presses on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    StateListAnimator anim = AnimatorInflater.loadStateListAnimator(GetCoinsActivity.this,R.animator.like_scale);

                    tvcopycode.setStateListAnimator(anim);
                }

                ClipboardManager clipboard = (ClipboardManager) GetCoinsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", tvreferralcode.getText().toString());
                // A failure from setPrimaryClip is only printed. The "copied" toast below is shown
                // either way.
                try {
                    clipboard.setPrimaryClip(clip);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(GetCoinsActivity.this, "Referral code copied" , Toast.LENGTH_SHORT).show();
            }
        });

        // Copies the same text as the "copy code" label, but calls setPrimaryClip without a guard
        // and also plays the flyin animation on the code itself.
        tvreferralcode.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) GetCoinsActivity.this.getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", tvreferralcode.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(GetCoinsActivity.this, "Referral code copied" , Toast.LENGTH_SHORT).show();

                // animation
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
                tvreferralcode.setAnimation(animation);
                animation.start();

            }
        });

        // This single dialog is shared by every flow in the activity. Each flow shows it with its
        // own message, and a callback further down the chain has to dismiss it.
        progressDialog = new ProgressDialog(this);

        //get rate card data
        tvMoney1 = findViewById(R.id.tvRateCardValue1);
        tvMoney2 = findViewById(R.id.tvRateCardValue2);
        tvMoney3 = findViewById(R.id.tvRateCardValue3);
        tvMoney4 = findViewById(R.id.tvRateCardValue4);
        tvMoney5 = findViewById(R.id.tvRateCardValue5);
        tvMoney6 = findViewById(R.id.tvRateCardValue6);

        tvCoins1 = findViewById(R.id.tvRateCardCoins1);
        tvCoins2 = findViewById(R.id.tvRateCardCoins2);
        tvCoins3 = findViewById(R.id.tvRateCardCoins3);
        tvCoins4 = findViewById(R.id.tvRateCardCoins4);
        tvCoins5 = findViewById(R.id.tvRateCardCoins5);
        tvCoins6 = findViewById(R.id.tvRateCardCoins6);
        tvCoinsEmail = findViewById(R.id.tvRateCardCoinsEmail);
        tvCoinsFacebook = findViewById(R.id.tvRateCardCoinsFacebook);

        buyNow1 = findViewById(R.id.btnRateCardBuyNow1);
        buyNow2 = findViewById(R.id.btnRateCardBuyNow2);
        buyNow3 = findViewById(R.id.btnRateCardBuyNow3);
        buyNow4 = findViewById(R.id.btnRateCardBuyNow4);
        buyNow5 = findViewById(R.id.btnRateCardBuyNow5);
        buyNow6 = findViewById(R.id.btnRateCardBuyNow6);
        buyNowEmail = findViewById(R.id.btnRateCardBuyNowEmail);
        referNow = findViewById(R.id.btnRateCardBuyNow0);

//    EmailSubscription
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client asks for the email scope, because updateUI sends account.getEmail() to the
        // server.
        mGoogleSignInClient = GoogleSignIn.getClient(GetCoinsActivity.this, gso);


        referNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text ends with the deep link URL followed directly by the user's
                // referral code. Whoever installs through it can then be credited to this user.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + "Download करें 'OpenUp' app: India ka Business Social Network." +" \n"+Api.OPENUP_APP_DEEP_LINK_URL+Constants.REFER_CODE);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Refer Now"));
            }
        });

        tvRateCardCoins = findViewById(R.id.tvRateCardCoins0);

        // The shown count comes from Constants.NEW_OFFER_COINS, not from the offers endpoint.
        tvRateCardCoins.setText("Share & Get " + Constants.NEW_OFFER_COINS + " Coins");

        // Runs asynchronously. Until its response arrives, offerid1..6 are null, and amt1..6 keep
        // whatever an earlier instance loaded, since they are static. Tapping a buy button before
        // that point passes those values to createRazorpayOrder.
        readOffer();

        // Each card pairs its own amount with its own offer id. fromWhere is left at its default
        // here, so a successful payment from a card recharges the wallet.
        buyNow1.setOnClickListener(v -> {
            createRazorpayOrder(amt1, offerid1);
            logEventsOnFirebase(amt1, offerid1);
        });

        buyNow2.setOnClickListener(v -> {
            createRazorpayOrder(amt2, offerid2);
            logEventsOnFirebase(amt2, offerid2);
        });

        buyNow3.setOnClickListener(v -> {
            createRazorpayOrder(amt3, offerid3);
            logEventsOnFirebase(amt3, offerid3);
        });

        buyNow4.setOnClickListener(v -> {
            createRazorpayOrder(amt4, offerid4);
            logEventsOnFirebase(amt4, offerid4);
        });

        buyNow5.setOnClickListener(v -> {
            createRazorpayOrder(amt5, offerid5);
            logEventsOnFirebase(amt5, offerid5);
        });

        buyNow6.setOnClickListener(v -> {
            createRazorpayOrder(amt6, offerid6);
            logEventsOnFirebase(amt6, offerid6);
        });

        // A non-empty Constants.EMAIL means the Gmail offer was already redeemed. The button label
        // is switched, and the click handler below reads that label as its state.
        if (!Constants.EMAIL.equals("")){
            buyNowEmail.setText("Successfully Redeemed");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                buyNowEmail.setBackgroundResource(R.color.light_grey);
            }
        }
        // The decision rests on the button text. Any path that sets "Successfully Redeemed" (here,
        // onResume or updateUI) stops another sign-in.
        buyNowEmail.setOnClickListener(v -> {
            Log.e(TAG, "onClick: email clicked" );
            if (buyNowEmail.getText().toString().equals("Successfully Redeemed")) {
                Toast.makeText(GetCoinsActivity.this, "You have successfully redeemed", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog stays up through the sign-in screen. It is dismissed in
                // handleSignInResult on failure, or after the wallet recharge on success.
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

//    FbSubscription
        LoginButton button = findViewById(R.id.login_button);
        // A stored Facebook id means that offer was already used, so the login button is disabled
        // before the user can tap it.
        if(!Constants.FB_ID.equals("")){
            button.setEnabled(false);
        }
        // The email and public_profile permissions are what loadUserProfile's fields query relies
        // on to return email and name.
        button.setReadPermissions(Arrays.asList("email", "public_profile"));
        button.setOnClickListener(v -> {
            Log.e(TAG, "onClick: loginButtonFacebookClicked" );
            // callbackManager stays null until the first tap. Each tap replaces it and registers
            // it with the LoginManager singleton, and onActivityResult forwards to whichever one
            // is current.
            callbackManager = CallbackManager.Factory.create();
            // Callback registration
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The profile is not read here. The new access token triggers
                    // accessTokenTracker, which calls loadUserProfile.
                    Log.e(TAG, "onSuccess: loginResult "+loginResult.toString());
                    button.setEnabled(false);
                }

                @Override
                public void onCancel() {
                    progressDialog.dismiss();
                    Log.e(TAG, "onCancel: " );
                    button.setEnabled(true);
                }

                @Override
                public void onError(FacebookException exception) {
                    progressDialog.dismiss();
                    Log.e(TAG, "onError: "+exception.toString() );
                    button.setEnabled(true);
                }
            });
        });

        //Getting intent bundle from calling activity for payment for specific actions
        Bundle subscriptionsData = getIntent().getBundleExtra("SUBSCRIPTION_DATA");

        // With a bundle, the payment flow starts straight from onCreate, with no tap. fromWhere,
        // txnAmount and masterSubscriptionId then drive the rest of the flow.
        if (subscriptionsData != null) {
            txnAmount = subscriptionsData.getString("amount");
            masterSubscriptionId = subscriptionsData.getString("offerId");
            fromWhere = subscriptionsData.getString("fromWhere");
            Log.e(TAG, "onCreate: intent bundle received if amount, offerId and from where= " + txnAmount + " " + masterSubscriptionId + " " + fromWhere );

            // Each kind of purchase copies its extra data into the fields read by its order
            // method. For example, BUY_LOGO fills logoUrl, logoAmount and logoBrandName for
            // placeLogoOrder.
            if (fromWhere.equals("BUY_LOGO")) {
                logoUrl = subscriptionsData.getString("logoUrl");
                logoAmount = txnAmount;
                logoBrandName = subscriptionsData.getString("brandName");
            } else if (fromWhere.equals("BUY_DESIGN")){
                designOrderDataMap = (HashMap<String, String>) subscriptionsData.getSerializable("DESIGN_DATA");
                Log.d(TAG, "onCreate: intent bundle design order Data= " + designOrderDataMap);
            } else if (fromWhere.equals("BUY_PAID_TAG")) {
                paidTagDataMap = (HashMap<String, String>) subscriptionsData.getSerializable("PAID_TAG_DATA");
                Log.d(TAG, "onCreate: intent bundle paid tag Data= " + paidTagDataMap);
            } else if (fromWhere.equals("PAY_FOR_WHATSAPP_GROUP")) {
                whatsAppGroupPrice = txnAmount;
                whatsAppGroupId = masterSubscriptionId;
                whatsAppGroupCity = subscriptionsData.getString("city");
            }

            //start razorpay payment flow
            createRazorpayOrder(txnAmount, masterSubscriptionId);
            // Logs the amount and offer id of the payment that was just started, the same values
            // given to createRazorpayOrder.
            logEventsOnFirebase(txnAmount, masterSubscriptionId);

        } else {
            // With no bundle the screen acts as a plain store, so any earlier dialog is dismissed.
            progressDialog.dismiss();
            Log.e(TAG, "onCreate: else" );
        }
    }

    //Razorpay Payment Gateway
    private void createRazorpayOrder(String amount, String offerId) {
        // Shows a non-cancelable dialog, asks Razorpay's Orders API for an order, and on success
        // passes the order id to startPayment. Any failure shows a toast and finishes the
        // activity.
        progressDialog.setMessage("Loading Payment");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // These are stored before anything else so that txnCreate, the order placement and the
        // invoice all read this payment's amount and offer.
        txnAmount = amount;
        currentOfferId = offerId;

        Log.d(TAG, "createRazorpayOrder: called");

        // Razorpay amounts are in the smallest currency unit. For example, "499" rupees becomes
        // 49900. amount must be an integer string, or parseInt throws before any request is made.
        int finalAmt = Integer.parseInt(amount) * 100;

        //start creating request body for razorpay order creation
        JSONObject object = new JSONObject();
        String finalRawRequestBody = null;
        try {
            object.put("amount", finalAmt);
            object.put("currency", "INR");
            // The offer id goes in as the order's receipt, which ties the Razorpay order to this
            // offer.
            object.put("receipt" , offerId);

            finalRawRequestBody = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "createRazorpayOrder: JSON exception occurred in creating JSON object " + e.getMessage());
            Toast.makeText(this, "Please retry", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            finish();
        }

        // A final copy is needed so the anonymous request class can read the body inside getBody.
        final String rawRequestBody = finalRawRequestBody;
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.razorpay.com/v1/orders",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: order api json response= " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e(TAG, "onResponse: Razorpay order create response= " + jsonObject.toString() );
                            // The id is required for Checkout. A response without "id" lands in
                            // the JSONException branch and finishes the activity.
                            String razorpayOrderId = jsonObject.getString("id");

                            //razorpay payment handling
                            startPayment(razorpayOrderId, String.valueOf(finalAmt));

                        } catch (JSONException e) {
                            // Parse failures close the screen instead of leaving a payment half
                            // started.
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: JSON exception occured in parsing response from orders API " + e.getMessage());
                            Toast.makeText(GetCoinsActivity.this, "Please retry", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the user gets a toast and the activity closes, and
                // Checkout is never opened.
                Toast.makeText(GetCoinsActivity.this, "An error occurred, please retry.", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onErrorResponse: Volley error occurred in creating razorpay order " + error.getMessage() );
                progressDialog.dismiss();
                finish();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return rawRequestBody == null ? null : rawRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            rawRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds HTTP Basic authorization from the key id and secret joined by a colon.
                // NO_WRAP keeps the Base64 text on one line, as a header value requires.
                Map<String, String> headers = new HashMap<>();
                String credentials = "RAZORPAY_KEY_ID:RAZORPAY_KEY_SECRET";
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // The shared queue sends the order request. txnCreate below queues a second request that
        // does not wait for this one.
        MySingleton.getInstance(this).addToRequestQueue(request);

        // The backend transaction record is created in parallel with the Razorpay order. oid may
        // still be null when the payment ends, which is the case txnUpdate covers with
        // pendingTxnStatus.
        txnCreate();
    }

    /**
     * Opens Razorpay Checkout for an order id from the Orders API. amount is the already
     * multiplied value, for example "49900". The outcome comes back through onPaymentSuccess or
     * onPaymentError.
     */
    public void startPayment(String orderId , String amount) {
        Log.d(TAG, "startPayment: called orderid= " + orderId);

        final Checkout checkout = new Checkout();
        // The key id set here must belong to the same account that created the order in
        // createRazorpayOrder.
        checkout.setKeyID("RAZORPAY_KEY_ID");

        /**
         * Set your logo here
         */
        checkout.setImage(R.drawable.openuplogo);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            // Dotted keys such as "theme.color" and "prefill.email" are how Checkout options reach
            // nested settings. order_id links this sheet to the order created earlier.
            JSONObject options = new JSONObject();
            options.put("name", "Acme Labs");
            options.put("description", "Payment");
            options.put("image", Api.OPENUP_LOGO_URL);
            options.put("order_id", orderId);
            options.put("theme.color", "#03A9F4");
            options.put("currency", "INR");
            options.put("amount", amount);

            // The email is prefilled from the first non-empty source: the profile email, then
            // USER_T_EMAIL, then the saved KEY_DATA_EMAIL, and finally a fixed support address.
            if (!Constants.EMAIL.isEmpty()) {
                options.put("prefill.email", Constants.EMAIL);
            } else if (!Constants.USER_T_EMAIL.isEmpty()) {
                options.put("prefill.email", Constants.USER_T_EMAIL);
            } else if (!("".equals(SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_EMAIL, "")))) {
                options.put("prefill.email", SharedPref.getSharedPref(this).getString(Constants.KEY_DATA_EMAIL, "support@acme.example"));
            } else {
                options.put("prefill.email", "support@acme.example");
            }

            options.put("prefill.contact", Constants.PHONE_NUMBER);

            // Checkout takes over the screen. The progress dialog stays up behind it until a
            // result callback runs.
            checkout.open(this, options);

        } catch(Exception e) {
            // A failure to open is only logged. No result callback follows, so the dialog is not
            // dismissed here.
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
        }
    }

    /**
     * Called by Checkout once it confirms the payment. s is the Razorpay payment id, which is only
     * logged.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        Toast.makeText(this, "Payment successful", Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onPaymentSuccess: Razorpay payment id=" + s);
        Log.e(TAG, "onPaymentSuccess: paymentData= " + paymentData );

        // The dialog stays visible with a new message while the order request runs. Each order
        // chain dismisses it later.
        progressDialog.setMessage("Placing order");

        placeRespectiveOrders();
    }

    /**
     * Branches on fromWhere. Every branch first marks the backend transaction as paid, then calls
     * that product's endpoint. Each of those endpoints except rechargeWallet goes on to
     * generateInvoice.
     */
    private void placeRespectiveOrders() {
        switch (fromWhere) {
            case "SUBSCRIPTION":
                txnUpdate("Successful");
                setSubscription();
                break;
            case "BUY_LOGO":
                txnUpdate("Successful");
                placeLogoOrder();
                break;
            case "BUY_DESIGN":
                txnUpdate("Successful");
                placeDesignOrder();
                break;
            case "BUY_PAID_TAG":
                txnUpdate("Successful");
                placePaidTagOrder();
                break;
            case "PAY_FOR_WHATSAPP_GROUP":
                txnUpdate("Successful");
                paidForWhatsAppGroup();
                break;
            case "REMOVE_WATERMARK":
                txnUpdate("Successful");
                callRemoveWatermarkApi();
                break;
            // Rate-card purchases, and any fromWhere not listed, land here. They get the distinct
            // status "Successful Verified" and recharge the wallet with currentOfferId.
            default:
                // default case for wallet recharge
                txnUpdate("Successful Verified");
                rechargeWallet();
        }
    }

    /**
     * Also runs when the user dismisses the sheet. The transaction is left in its "initiated"
     * state, and the screen is popped back to where it came from.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        Toast.makeText(this, "Payment failed: " + s, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "onPaymentError: razorpay payment error string s=" + s);
        progressDialog.dismiss();

        goBackToFragment();
    }

    //    EmailSubscription
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is offered to the Facebook callback manager first, then to super, then to the
        // Google check on RC_SIGN_IN.
        Log.e(TAG, "onActivityResult: requestCode "+requestCode+" resultCode "+resultCode+" data "+data );
        // callbackManager is null until the Facebook button has been tapped. The resulting
        // exception is caught here, so a Google sign-in result still gets through.
        try {
            callbackManager.onActivityResult(requestCode,resultCode,data);
        } catch (Exception exception){
            Log.e(TAG, "onActivityResult: exception "+exception.getMessage() );
            exception.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " );
        // Only the request code started from the email button is treated as a Google sign-in
        // result.
        if (requestCode == RC_SIGN_IN) {
            Log.e(TAG, "onActivityResult: in " );
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult(ApiException.class) throws when sign-in failed or was cancelled. The catch then
     * dismisses the dialog and stops the flow before updateUI.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.e(TAG, "handleSignInResult: " );
        try {
            // A successful sign-in returns the account, and updateUI marks the offer and contacts
            // the server.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.e(TAG, "handleSignInResult: in" );
            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (Exception e) {
            // The exception message is logged. For an ApiException that message includes the
            // status code that explains the failure.
            progressDialog.dismiss();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(TAG, " signInResult:failed code= " + e.getMessage());
        }
    }

    //    EmailSubscription
    private void updateUI(GoogleSignInAccount account) {
        // Marks the email offer as used at once, logs the event, and starts the two-step server
        // chain that credits the coins.
        Log.e(TAG, "updateUI: called" );
        // A null account only logs. The progress dialog shown by the email button is left up in
        // that case.
        if (account != null) {
            buyNowEmail.setText("Successfully Redeemed");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                buyNowEmail.setBackgroundResource(R.color.light_grey);
            }
            Bundle bundle = new Bundle();
            bundle.putString("User", Constants.USER);
            bundle.putString("EmailId", account.getEmail());
            bundle.putString("PhoneNumber", Constants.PHONE_NUMBER);

            // Only Firebase gets this event. The bundle has the user, the chosen email and the
            // phone number.
            HomeActivity.firebaseAnalytics.logEvent("Email_Added", bundle);

            // offeridEmail comes from readOffer, so it is null if the offers response never
            // arrived.
            sendAccountDataToServer(account.getEmail(), offeridEmail);
        } else {
            Log.e(TAG, "updateUI: account is null" );
        }
    }

    /**
     * First PUTs the Google email to the profile endpoint. Only on its success does it PUT a
     * wallet recharge for offerID, then read the new balance from the recharge response.
     */
    private void sendAccountDataToServer(String accountID, String offerID) {
        String url = Api.sendGmailDataToServer();

        // PUT with form parameters. Volley builds the body from getParams when it sends the
        // request.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: "+response );

                        // The recharge is nested in the success callback, so coins are credited
                        // only after the email was accepted by the server.
                        String url = Api.walletRecharge();
                        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e(TAG, "onResponse: wallet/recharge "+response );

                                        //getting amount and setting to constant
                                        String resp = response;
                                        try {
                                            JSONObject walletAmountParser = new JSONObject(resp);
                                            // The balance is read from data.amount as an int. For
                                            // example, {"data":{"amount":350}} sets WALLET_AMOUNT
                                            // to "350" and updates the label.
                                            JSONObject data = walletAmountParser.getJSONObject("data");
                                            int amount = data.getInt("amount");
                                            Constants.WALLET_AMOUNT = String.valueOf(amount);
                                            tvBalance.setText(Constants.WALLET_AMOUNT);
                                            // This is the only point in the Gmail chain that
                                            // dismisses the dialog. Errors in either request, or a
                                            // parse failure, leave it showing.
                                            progressDialog.dismiss();
                                            showPopup("Gmail", "Successfully Redeemed" + "\nNew Wallet Balance: " + Constants.WALLET_AMOUNT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Recharge errors are only logged. The label and
                                // Constants.WALLET_AMOUNT stay unchanged.
                                Log.e(TAG, "onErrorResponse: wallet/recharge "+error.getMessage() );
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // The recharge is tied to the offer id given to this method,
                                // offeridEmail when called from updateUI, so the server knows how
                                // many coins to add.
                                params.put("offerId", offerID);
                                params.put("token", Constants.TOKEN);
                                return params;
                            }
                        };
                        MySingleton.getInstance(GetCoinsActivity.this).addToRequestQueue(stringRequest);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: sendAccountToServer "+error.getMessage() );
            }
        }) {

            // The email is sent as emailId together with the session token.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pairs = new HashMap<>();
                pairs.put("emailId", accountID);
                pairs.put("token", Constants.TOKEN);
                return pairs;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

//    FbSubscription
    private void loadUserProfile(AccessToken newAccessToken) {
        // Asks the Graph API for the current user's profile with the new token. The callback turns
        // the result into the parameters for sendFbAccountDataToServer.
        GraphRequest request = GraphRequest.newMeRequest(newAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {

                    Log.e(TAG, "onCompleted: object " + object);

                    String first_name = null, last_name = null, email = null, id = null, image_url;

                    // Each field is read in its own try, so a missing one, such as email when that
                    // permission was not granted, stays null without losing the others.
                    try {
                        first_name = object.getString("first_name");
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    try {
                        last_name = object.getString("last_name");
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    try {
                        email = object.getString("email");
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    try {
                        id = object.getString("id");
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    // The profile picture URL is built from the Graph API picture endpoint for
                    // this user id, at the "normal" size.
                    image_url = "https://graph.facebook.com/" + id + "/picture?type=normal";

                    Log.e(TAG, "onCompleted: first_name " + first_name + " last_name " + last_name + " email " + email + " id " + id + " image_url " + image_url);
                    // Passes offeridFacebook, loaded by readOffer, as the offer whose coins the
                    // later wallet recharge credits.
                    sendFbAccountDataToServer(id, offeridFacebook, first_name, last_name, image_url, email);
                } catch (Exception e) {
                    Log.e(TAG, "onCompleted: exception loadUserProfile " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        // Only these four fields are requested, which is why only they are read in the callback.
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        // Runs off the main thread. The callback above receives the JSON object or null.
        request.executeAsync();
    }


    /**
     * Same two-step chain as the Gmail path: first the Facebook profile is PUT to the server, and
     * only on success is the wallet recharged for offerID and the new balance shown in a popup.
     */
    private void sendFbAccountDataToServer(String accountID, String offerID, String firstName, String lastName, String fbProfileImage, String fbEmail) {
        String url = Api.sendFbDataToServer();

        // Failures of the profile PUT are only logged, so no recharge is attempted.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: " + response);

                        String url = Api.walletRecharge();

                        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        Log.e(TAG, "onResponse: wallet/recharge " + response);

                                        //getting amount and setting to constant
                                        String resp = response;
                                        try {
                                            // Reads data.amount the same way as the Gmail path,
                                            // then stores it as a string in
                                            // Constants.WALLET_AMOUNT and in the balance label.
                                            JSONObject walletAmountParser = new JSONObject(resp);
                                            JSONObject data = walletAmountParser.getJSONObject("data");
                                            int amount = data.getInt("amount");
                                            Constants.WALLET_AMOUNT = String.valueOf(amount);
                                            tvBalance.setText(Constants.WALLET_AMOUNT);
                                            showPopup("Facebook", "Successfully Redeemed" + "\nNew Wallet Balance: " + Constants.WALLET_AMOUNT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "onErrorResponse: wallet/recharge " + error.getMessage());
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("offerId", offerID);
                                params.put("token", Constants.TOKEN);
                                return params;
                            }
                        };
                        MySingleton.getInstance(GetCoinsActivity.this).addToRequestQueue(stringRequest);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: sendFbDataToServer " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The token is always sent. Every profile field is added only when it is non-null,
                // so fields Facebook did not return are left out of the form instead of sent as
                // empty.
                Map<String, String> pairs = new HashMap<>();
                pairs.put("token", Constants.TOKEN);

                if (firstName != null)
                    pairs.put("firstName", firstName);

                if (lastName != null)
                    pairs.put("lastName", lastName);

                if (fbProfileImage != null)
                    pairs.put("fbProfileImage", fbProfileImage);

                if (accountID != null)
                    pairs.put("fbId", accountID);

                if (fbEmail != null)
                    pairs.put("fbEmail", fbEmail);

                return pairs;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //    FbSubscription
    AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        // Fires when the Facebook SDK's current access token changes, for example after a
        // successful login through the button. It is the step that starts loading the profile.
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken currentAccessToken, AccessToken newAccessToken) {
            // A null new token, as on logout, is only logged, and no profile or recharge request
            // is made.
            if (newAccessToken == null) {
                Log.e(TAG, "onCurrentAccessTokenChanged: null");
            } else {
                Log.e(TAG, "onCurrentAccessTokenChanged: ");
                loadUserProfile(newAccessToken);
            }
        }
    };

    /**
     * Copies the offer fields into the rate card with their unit suffixes. For example, amt1 "99"
     * shows "99 ₹" and coins1 "500" shows "500 Coins".
     */
    private void setData() {
        tvMoney1.setText(amt1 + " ₹");
        tvMoney2.setText(amt2 + " ₹");
        tvMoney3.setText(amt3 + " ₹");
        tvMoney4.setText(amt4 + " ₹");
        tvMoney5.setText(amt5 + " ₹");
        tvMoney6.setText(amt6 + " ₹");

        tvCoins1.setText(coins1 + " Coins");
        tvCoins2.setText(coins2 + " Coins");
        tvCoins3.setText(coins3 + " Coins");
        tvCoins4.setText(coins4 + " Coins");
        tvCoins5.setText(coins5 + " Coins");
        tvCoins6.setText(coins6 + " Coins");
        tvCoinsEmail.setText(coinsEmail + " Coins");
        tvCoinsFacebook.setText(coinsFacebook + " Coins");
    }

    /**
     * GETs the offer list and maps it by position: entries 0 to 5 are the six paid cards, 6 is the
     * Gmail offer, 7 is the Facebook offer. The server must keep that order.
     */
    private void readOffer() {

        String url = Api.offersData();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must be a top-level JSON array, not an object.
                            JSONArray jsonArr = new JSONArray(response);

                            // An array with fewer than eight entries makes getJSONObject throw.
                            // The catch then skips setData and every field assignment below it.
                            JSONObject obj1 = jsonArr.getJSONObject(0);
                            JSONObject obj2 = jsonArr.getJSONObject(1);
                            JSONObject obj3 = jsonArr.getJSONObject(2);
                            JSONObject obj4 = jsonArr.getJSONObject(3);
                            JSONObject obj5 = jsonArr.getJSONObject(4);
                            JSONObject obj6 = jsonArr.getJSONObject(5);
                            JSONObject obj7 = jsonArr.getJSONObject(6);
                            JSONObject obj8 = jsonArr.getJSONObject(7);

                            // Amounts are kept as strings. createRazorpayOrder parses them to int
                            // when a card is bought.
                            amt1 = obj1.getString("amount");
                            amt2 = obj2.getString("amount");
                            amt3 = obj3.getString("amount");
                            amt4 = obj4.getString("amount");
                            amt5 = obj5.getString("amount");
                            amt6 = obj6.getString("amount");

                            coins1 = obj1.getString("coins");
                            coins2 = obj2.getString("coins");
                            coins3 = obj3.getString("coins");
                            coins4 = obj4.getString("coins");
                            coins5 = obj5.getString("coins");
                            coins6 = obj6.getString("coins");
                            coinsEmail = obj7.getString("coins");
                            coinsFacebook = obj8.getString("coins");

                            offerid1 = obj1.getString("_id");
                            offerid2 = obj2.getString("_id");
                            offerid3 = obj3.getString("_id");
                            offerid4 = obj4.getString("_id");
                            offerid5 = obj5.getString("_id");
                            offerid6 = obj6.getString("_id");
                            offeridEmail = obj7.getString("_id");
                            offeridFacebook = obj8.getString("_id");

                            // The rate card is filled only after every field was read without an
                            // exception.
                            setData();
                        } catch (Exception e) {
                            // Parse errors are logged only, so the rate card keeps its layout
                            // defaults.
                            Log.e(TAG, "onResponse: ReadOffers " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "ReadOfferRespError " + error);
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The checks repeat on every return to the screen, because the profile or email may have
     * changed while it was paused.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume: " );
        super.onResume();
        // An empty phone number is taken to mean the profile was not loaded, so
        // Constants.profileData reloads it.
        if (Constants.PHONE_NUMBER.equals("")){
            Constants.profileData(this);
        }
        // Keeps the email button in its redeemed state if the email was set elsewhere while this
        // screen was in the background.
        if(!Constants.EMAIL.equals("")){
            buyNowEmail.setText("Successfully Redeemed");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                buyNowEmail.setBackgroundResource(R.color.light_grey);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With killActivity false, the instance in getCoinsActivityReference is finished. That is
        // the instance created last, which can differ from the one being destroyed.
        if (killActivity){
            Log.e(TAG, "onDestroy: " );
        } else {
            getCoinsActivityReference.finish();
        }
    }

    //    PayBypaytm
    public void payBypaytm(String amt, String offerId) {
        // Records the amount and offer and creates the backend transaction. It opens no payment
        // gateway, so no success or error callback follows from it.
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        txnAmount = amt;
        currentOfferId = offerId;
        Log.e(TAG, "payBypaytm method called txnAmount currOfferid " + txnAmount + " " + currentOfferId);

        txnCreate();
    }

    //TXN Create
    private void txnCreate() {
        // Clearing both before the new create means an update from an earlier payment cannot
        // attach to this transaction, and a status requested before the answer arrives is queued.
        oid = pendingTxnStatus = null;
        String url = Api.txnCreate();
        Log.e(TAG, "txnCreate: url " + url);
        // POST with form parameters. getParams is read when Volley dispatches the request, so it
        // picks up txnAmount as it is at that moment.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            Log.d(TAG, "onResponse: txnCreate "+response );
                            jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The id of the new record is kept in oid. txnUpdate uses it in the
                            // update URL.
                            oid = data.getString("_id");
                            Log.e(TAG, "txnCreate " + response);
                            // If Checkout finished before this answer, the status it asked for is
                            // sent now. For example, an early onPaymentSuccess leaves "Successful"
                            // in pendingTxnStatus.
                            if (pendingTxnStatus != null) txnUpdate(pendingTxnStatus);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // oid is still null here. If a status was queued, it stays queued and is never
                // sent.
                Log.e(TAG, "Transaction create volley error order id = " + oid);
                Toast.makeText(GetCoinsActivity.this, "Error occurred in transaction", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pairs = new HashMap<>();
                pairs.put("transactionAmount", txnAmount);
                // Records the new transaction as a "sell" in state "initiated". txnUpdate later
                // moves it to "Successful" or "Successful Verified".
                pairs.put("transactionMode", "sell");
                pairs.put("userId", Constants.USER);
                pairs.put("transactionStatus", "initiated");
                Log.e(TAG, "params for txnCreate" + pairs);
                return pairs;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // TXN Update
    private void txnUpdate(final String message) {
        // before the create has answered there is no id yet: its answer sends the update
        if (oid == null) { pendingTxnStatus = message; return; }
        // The record to change is picked through the id in the URL, and the body carries only the
        // new status.
        String url = Api.txnUpdate(oid);
        Log.d(TAG, "txnupdateurl " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "txnUpdate Response " + response);

                        if (message.equals("Successful Verified")) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing is guarded so a failure, such as one after the window is gone, cannot
                // crash the error path.
                try {
                    progressDialog.dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
                Log.e(TAG, "txnUpdateResponseError" + error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pairs = new HashMap<>();
                // message is the final status chosen by placeRespectiveOrders.
                pairs.put("transactionStatus", message);

                Log.e(TAG, "param transactionStatus " + pairs);
                return pairs;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Asks the server to add the coins of currentOfferId to the user's wallet. On success it hands
     * the balance refresh to Constants.setWalletAmount and, unlike the order flows, creates no
     * invoice.
     */
    private void rechargeWallet() {

        String url = Api.walletRecharge();

        Log.e(TAG, "rechargeWallet: Recharge wallet url= " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Wallet Recharge Response" + response);
                        // The dialog is dismissed before the refresh, so the screen is free even
                        // if that refresh throws.
                        progressDialog.dismiss();
                        try {
                          Constants.setWalletAmount(GetCoinsActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pairs = new HashMap<>();
                // currentOfferId is read when the request is sent. It must still be the offer that
                // was paid for, as set by createRazorpayOrder.
                pairs.put("offerId", currentOfferId);
                pairs.put("token", Constants.TOKEN);

                Log.d(TAG, "OFFERID " + currentOfferId);
                return pairs;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Sets killActivity, so onDestroy skips finishing the static reference, and shows a cancelable
     * loading dialog.
     */
    private void showDialogue()
    {
        killActivity = true;
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
    }

    //popup
    private void showPopup(String text1 , String text2) {
        // Inflates the single-button dialog layout with two lines of text. The sign-in redemption
        // paths use it to show the new balance.
        View userSubscribed = LayoutInflater.from(this).inflate(R.layout.dialogue_pay_once,null);
        AlertDialog.Builder builderSubscribed = new AlertDialog.Builder(this);
        // Not cancelable, so only the OK button closes it.
        builderSubscribed.setCancelable(false);
        final AlertDialog ppoD = builderSubscribed.create();

        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        if (ppoD.getWindow() != null) {
            ppoD.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        ppoD.setView(userSubscribed);

        TextView textView1ppo = userSubscribed.findViewById(R.id.tvppotext1);
        TextView textView2ppo = userSubscribed.findViewById(R.id.tvppotext2);
        FloatingActionButton fabppo = userSubscribed.findViewById(R.id.fabppo);

        Button okbtn = userSubscribed.findViewById(R.id.textViewOk);
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ppoD.dismiss();
            }
        });
        textView1ppo.setText(text1);
        textView2ppo.setText(text2);
        textView2ppo.setPadding(10,10,10,10);
        fabppo.setImageResource(R.drawable.heart_outline);

        ppoD.show();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Log.e("Width", "" + width);
        Log.e("height", "" + height);
        // The size is set after show(), when the window is laid out. For example, a 1080×1920
        // screen gives a 864×1152 dialog, 80% by 60%.
        ppoD.getWindow().setLayout((width * 8 / 10), (height * 6 / 10));
    }

    /**
     * Colours the balance heading from Constants.WALLET_AMOUNT. Below 100 it is red with the
     * low-balance text: "80" shows the warning, while "100" shows the normal blue heading.
     */
    private void amountConstraints() {

        // parseInt throws if the stored balance is empty or not a whole number, and this runs
        // inside onCreate.
        if (Integer.parseInt(Constants.WALLET_AMOUNT) < 100) {
            balanceHeading.setTextColor(Color.RED);
            balanceHeading.setText(getResources().getString(R.string.all_low_balance));
        } else {
            balanceHeading.setTextColor(Color.parseColor("#03A9F4"));
            balanceHeading.setText(getResources().getString(R.string.all_open_up_coins));
        }
    }

    //Logging Buy Data to firebase
    private void logEventsOnFirebase(String amt, String offerId) {
        // Logs every payment start under the same event name, with the amount and offer id,
        // whether it came from a card or from SUBSCRIPTION_DATA.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
        bundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
        bundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
        bundle.putString("PAYTM_OFFER_ID",offerId);
        bundle.putString("PAYTM_AMOUNT", amt);

        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_PAYTM_RECHARGE, bundle);
        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_PAYTM_RECHARGE, bundle);
    }

    /**
     * Activates the subscription picked by masterSubscriptionId for the user. Once the server
     * accepts it, the subscribed state is stored locally and an invoice is requested.
     */
    private void setSubscription() {
        Log.e(TAG, "setSubscription: called ");
        String url = Api.setSubscription();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "onResponse: setSubscription response" + response);
                        // Both the in-memory constant and the stored preference are updated, so
                        // other screens and later launches see the subscription.
                        Constants.SUBSCRIBED = "true";
                        // apply() writes the preference in the background. The order methods below
                        // use commit(), which writes before it returns.
                        SharedPref.getSharedPrefEditor(GetCoinsActivity.this).putString(Constants.KEY_SUBSCRIBED, "true").apply();
                        Toast.makeText(GetCoinsActivity.this, "Subscription set", Toast.LENGTH_SHORT).show();
                        // The invoice request ends the flow: its success dismisses the dialog and
                        // leaves the screen.
                        generateInvoice("subscription");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: error " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pairs = new HashMap<>();
                // masterSubscriptionId is the offerId from SUBSCRIPTION_DATA. It is still "empty"
                // if no bundle was given.
                pairs.put("user", Constants.USER);
                pairs.put("masterSubscriptionId", masterSubscriptionId);

                Log.e(TAG, "getParams: params "+pairs );
                return pairs;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Places a production logo order with the data copied from SUBSCRIPTION_DATA. On a
     * "successful" message it logs analytics and marks the logo order as pending, then requests an
     * invoice.
     */
    private void placeLogoOrder() {
        String url = Api.placeLogoOrder();
        String userId = Constants.USER;
        // For BUY_LOGO the bundle's offerId is the logo id, sent as logoOrderedId.
        String logoId = masterSubscriptionId;
        Log.d(TAG, "placeLogoOrder: called for user= " + userId + " with logoId= " + logoId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: place Logo Order api response " + response);

                        //Parsing data in case of success and logging it to firebase
                        try {
                            JSONObject jsonRespKeeper = new JSONObject(response);
                            String messageReceived = jsonRespKeeper.getString("message");

                            // The message is compared case-insensitively, so "Successful" and
                            // "successful" both count.
                            if (messageReceived.equalsIgnoreCase("successful")) {

                                JSONObject jsonData = jsonRespKeeper.getJSONObject("data");
                                String logoOrderId = jsonData.getString("_id");

                                //log order to firebase
                                try
                                {
                                    Bundle bundleFbAndFirebase = new Bundle();
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_LOGO");
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_USER, Constants.USER);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                                    bundleFbAndFirebase.putString("LOGO_ID", logoId);
                                    bundleFbAndFirebase.putString("AMOUNT", logoAmount);
                                    bundleFbAndFirebase.putString("STATUS", "PAID");
                                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: Error while logging firebase event while ordering logo caught");
                                }

                                // The status is stored in memory and in preferences as "Pending"
                                // for other screens to read.
                                Constants.LOGO_ORDER_STATUS = "Pending";
                                SharedPref.getSharedPrefEditor(GetCoinsActivity.this).putString(Constants.KEY_LOGO_ORDER_STATUS, Constants.LOGO_ORDER_STATUS).commit();
                            }
                            // This call sits outside the success check, so any response that
                            // parses with a "message" key leads to an invoice of type "logo".
                            generateInvoice("logo");
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: JSON exception caught in logo order api response");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in logo order api " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Every value comes from fields set in onCreate for BUY_LOGO. The amount is the
                // same as txnAmount.
                params.put("logoOrderedId", logoId);
                params.put("userId", userId);
                params.put("logoUrl", logoUrl);
                params.put("orderType", "production");
                params.put("amount", logoAmount);
                params.put("businessName", logoBrandName);
                Log.d(TAG, "getParams: for logo order api " + params);

                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the design order map from the intent. On a "successful" message it shows the order id,
     * logs analytics, switches notification topics and creates an invoice whose type is the design
     * type.
     */
    private void placeDesignOrder() {
        String url = Api.placeDesignOrder();

        Log.d(TAG, "placeDesignOrder: called for user= " + Constants.USER + " with url= " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: place design Order api response " + response);

                        //Parsing data in case of success
                        String messageReceived = null;
                        try {
                            JSONObject jsonRespKeeper = new JSONObject(response);
                            messageReceived = jsonRespKeeper.getString("message");
                            // Unlike the logo flow, the invoice and the return to the previous
                            // screen happen only inside this success branch.
                            if (messageReceived.equalsIgnoreCase("successful")) {

                                JSONObject jsonData = jsonRespKeeper.getJSONObject("data");
                                String logoOrderId = jsonData.getString("_id");
                                Toast.makeText(GetCoinsActivity.this, "Design Order Successfully placed. OrderId= "
                                        + logoOrderId, Toast.LENGTH_SHORT).show();

                                //log order to firebase
                                try
                                {
                                    Bundle bundleFbAndFirebase = new Bundle();
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "DESIGN");
                                    bundleFbAndFirebase.putString("DESIGN_TYPE", designOrderDataMap.get("designType"));
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_USER, Constants.USER);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                                    bundleFbAndFirebase.putString("OFFER_ID", currentOfferId);
                                    bundleFbAndFirebase.putString("AMOUNT", txnAmount);
                                    bundleFbAndFirebase.putString("STATUS", "PAID");
                                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: Error while logging firebase event while ordering logo caught");
                                }

                                // subscribe to order topic for notification
                                try {
                                    // Subscribing to "Order" and unsubscribing from "noOrder"
                                    // moves the device to the topic used for order notifications.
                                    FirebaseMessaging.getInstance().subscribeToTopic("Order");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("noOrder");
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: error while subscribing from no order topic " + e.getMessage());
                                }

                                // The invoice orderType is the map's designType value, not a fixed
                                // label.
                                generateInvoice(designOrderDataMap.get("designType"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: JSON exception caught in design order api message " + e.getMessage() );
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error in placing design order " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map from the intent is the request body as it stands, so it must hold only
                // string values under the server's field names.
                return designOrderDataMap;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the tag purchase map from the intent. Any success response counts as a purchase, with
     * no message check, and leads to analytics and an invoice of type "paidTag".
     */
    private void placePaidTagOrder() {
        String url = Api.placePaidTagOrderUrl();

        Log.d(TAG, "placePaidTagOrder: called url= " + url );

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: paid tag order response= " + response );

                        //log order to firebase
                        try
                        {
                            Bundle bundleFbAndFirebase = new Bundle();
                            bundleFbAndFirebase.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "DESIGNER_TAG");
                            bundleFbAndFirebase.putString("TAG_NAME", paidTagDataMap.get("tagName"));
                            bundleFbAndFirebase.putString(FirebaseConstants.KEY_USER, Constants.USER);
                            bundleFbAndFirebase.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                            bundleFbAndFirebase.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                            bundleFbAndFirebase.putString("OFFER_ID", currentOfferId);
                            bundleFbAndFirebase.putString("AMOUNT", txnAmount);
                            bundleFbAndFirebase.putString("STATUS", "PAID");
                            HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                            HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: Error while logging firebase event while ordering logo caught");
                        }

                        // Shown for every non-error HTTP response, whatever the body says.
                        Toast.makeText(GetCoinsActivity.this, "Tag purchased", Toast.LENGTH_SHORT).show();
                        generateInvoice("paidTag");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(GetCoinsActivity.this, "An error occurred while placing order " + error.getMessage() , Toast.LENGTH_LONG).show();
                Log.e(TAG, "onErrorResponse: Error occurred while placing order for paid tag " + error.getMessage() );
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.d(TAG, "getParams: paid tag order params= " + paidTagDataMap );
                // The body is PAID_TAG_DATA from the intent, sent unchanged.
                return paidTagDataMap;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Dismisses the shared dialog and runs the default back behaviour, which closes this activity
     * or pops its back stack. Both onPaymentError and a finished invoice end here.
     */
    public void goBackToFragment() {
        progressDialog.dismiss();
        Log.d(TAG, "goBackToLogoFragment: called");
        super.onBackPressed();
    }

    /**
     * Records the purchase of a WhatsApp group for the city and price from SUBSCRIPTION_DATA. On a
     * "successful" message it marks the purchase locally and creates a "whatsappGroup" invoice.
     */
    private void paidForWhatsAppGroup() {
        Log.d(TAG, "paidForWhatsAppGroup: called");
        String url = Api.buyWhatsAppGroup();

        Log.d(TAG, "paidForWhatsAppGroup: POST url for whatsApp group is " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: after paying for whatsApp group " + response);

                        //Parsing response
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String messageStringq = jsonObject.getString("message");
                            // Only this branch stores the paid flag and requests an invoice, and
                            // so only it leads on to closing the screen.
                            if (messageStringq.equalsIgnoreCase("successful")) {

                                Toast.makeText(GetCoinsActivity.this, "Transaction successful", Toast.LENGTH_SHORT).show();

                                //log order to firebase
                                try
                                {
                                    Bundle bundleFbAndFirebase = new Bundle();
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WHATSAPP_GROUP");
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_USER, Constants.USER);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                                    bundleFbAndFirebase.putString("WHATSAPP_GROUP_ID", whatsAppGroupId);
                                    bundleFbAndFirebase.putString("AMOUNT", whatsAppGroupPrice);
                                    bundleFbAndFirebase.putString("STATUS", "PAID");
                                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: error caught while logging firebase event for whatsApp group purchase");
                                }

                                // The in-memory flag and the preference are both set to "True",
                                // and commit() writes it at once.
                                Constants.WHATSAPP_GROUP_PAID = "True";
                                SharedPref.getSharedPrefEditor(GetCoinsActivity.this).putString(Constants.KEY_WHATSAPP_GROUP_PAID, Constants.WHATSAPP_GROUP_PAID).commit();

                                //generate invoice for whatsApp group payment
                                generateInvoice("whatsappGroup");
                            }

                            // This toast is outside the success check, so it appears for any
                            // response that parses with a "message" key.
                            Toast.makeText(GetCoinsActivity.this, "You can now join the group.", Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: JSON exception caught in whatsApp group API");
                            Toast.makeText(GetCoinsActivity.this, "Problem parsing data", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error while calling whatsApp api" + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> pairs = new HashMap<>();
                // For this flow the bundle's offerId is the group id, and txnAmount is the price.
                pairs.put("groupId", whatsAppGroupId);
                pairs.put("userId", Constants.USER);
                pairs.put("city", whatsAppGroupCity );
                pairs.put("price" , whatsAppGroupPrice);
                Log.d(TAG, "getParams: for whatsAPp group API " + pairs);
                return pairs;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Activates watermark removal for the id in masterSubscriptionId. The server must answer with
     * the exact message "subscription successful" (any case) for the paid flag, notification
     * topics and invoice to follow.
     */
    public void callRemoveWatermarkApi() {
        String url = Api.removeWatermarkApi();
        String userId = Constants.USER;
        String watermarkId = masterSubscriptionId;
        Log.d(TAG, "remove watermark: called for user= " + userId + " with id= " + watermarkId);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: call Remove Watermark Api " + response);

                        //Parsing data in case of success
                        String messageReceived = null;
                        try {
                            JSONObject jsonRespKeeper = new JSONObject(response);
                            messageReceived = jsonRespKeeper.getString("message");
                            if (messageReceived.equalsIgnoreCase("subscription successful")) {

                                Toast.makeText(GetCoinsActivity.this, "Subscription successful.", Toast.LENGTH_SHORT).show();

                                //log order to firebase
                                try
                                {
                                    Bundle bundleFbAndFirebase = new Bundle();
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_ORDERED_PRODUCT, "PAID_WATERMARK_REMOVAL");
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_USER, Constants.USER);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                                    bundleFbAndFirebase.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                                    bundleFbAndFirebase.putString("AMOUNT", txnAmount);
                                    // The period is decided by comparing ids. A stored monthly id
                                    // equal to watermarkId gives "MONTHLY", and anything else,
                                    // including a missing stored id, gives "YEARLY".
                                    String period = "YEARLY";
                                    String monthlyId = SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.WATERMARK_REMOVAL_MONTHLY_ID, "");
                                    if(watermarkId.equals(monthlyId)) {
                                        period = "MONTHLY";
                                    }
                                    bundleFbAndFirebase.putString("PERIOD", period);
                                    bundleFbAndFirebase.putString("STATUS", "PAID");
                                    HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);
                                    HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.EVENT_ORDER_PLACED, bundleFbAndFirebase);

                                    // subscribe to watermark topic for notification
                                    try {
                                        // This sits inside the analytics try, so an analytics
                                        // exception above it skips the topic switch.
                                        FirebaseMessaging.getInstance().subscribeToTopic("Watermark");
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("noWatermark");
                                    } catch (Exception e) {
                                        Log.e(TAG, "onResponse: error while subscribing from no watermark topic " + e.getMessage());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "onResponse: error caught while logging firebase event for watermark purchase");
                                }

                                //set paid for watermark removal true
                                Constants.PAID_FOR_WATERMARK_REMOVAL = "True";
                                // The paid flag goes to memory and preferences, and commit()
                                // writes it before the toast.
                                SharedPref.getSharedPrefEditor(GetCoinsActivity.this).putString(Constants.KEY_PAID_FOR_WATERMARK_REMOVAL, Constants.PAID_FOR_WATERMARK_REMOVAL).commit();

                                Toast.makeText(GetCoinsActivity.this, "Watermark removed", Toast.LENGTH_SHORT).show();

                                // The invoice is requested with type "watermark", and its success
                                // closes the screen.
                                generateInvoice("watermark");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: JSON exception caught in remove watermark api response");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: volley error " + error.getMessage() );
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // The bundle's offerId is sent as the master watermark id, with the user id.
                params.put("masterWaterMarkId", watermarkId);
                params.put("user", userId);
                Log.d(TAG, "getParams: for remove watermark api" + params );
                return params;
            }
        };

        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //bill generation for every order
    public void generateInvoice(String orderType) {
        // Creates an invoice for the finished order, logs payment-success analytics, and, once the
        // server answers, closes the dialog and returns to the previous screen. It is the last
        // step of every order flow that reaches it.
        String url = Api.placeOrderInvoiceApi();
        Log.d(TAG, "generateInvoice: called url " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: generate invoice= " + response);

                        //Facebook & Firebase payment success
                        Bundle OpenUpPaymentBundle = new Bundle();
                        OpenUpPaymentBundle.putString(FirebaseConstants.KEY_APP_TYPE, FirebaseConstants.VALUE_APP_TYPE);
                        OpenUpPaymentBundle.putString(FirebaseConstants.KEY_PHONE_NUMBER, Constants.PHONE_NUMBER);
                        OpenUpPaymentBundle.putString(FirebaseConstants.KEY_USER, Constants.USER);
                        OpenUpPaymentBundle.putString("INVOICE_OFFER_ID", currentOfferId);
                        OpenUpPaymentBundle.putString("INVOICE_TXN_AMOUNT", txnAmount);
                        // The invoice analytics reuse currentOfferId and txnAmount from
                        // createRazorpayOrder, so they describe the payment, not the order type.
                        HomeActivity.firebaseAnalytics.logEvent(FirebaseConstants.OPENUP_PAYMENT_SUCCESS, OpenUpPaymentBundle);
                        HomeActivity.facebookAnalytics.logEvent(FirebaseConstants.OPENUP_PAYMENT_SUCCESS, OpenUpPaymentBundle);

                        //Buy for custom level achieved
                        HomeActivity.facebookAnalytics.logEvent("fb_mobile_level_achieved", OpenUpPaymentBundle);

                        //Buy for content view
                        double transactionAmount = Double.parseDouble(txnAmount);
                        // Picks one more Facebook event from the rupee amount. 49 gives
                        // content_view, 199 or 300 give complete_registration, and 301 gives
                        // achievement_unlocked. Exactly 99 fails both of the first two tests and
                        // lands in the last branch.
                        if(transactionAmount < 99.00) {
                            HomeActivity.facebookAnalytics.logEvent("fb_mobile_content_view", OpenUpPaymentBundle);
                        }
                        else if(transactionAmount > 99.00 && transactionAmount <= 300.00) {
                            HomeActivity.facebookAnalytics.logEvent("fb_mobile_complete_registration", OpenUpPaymentBundle);
                        }
                        else {
                            HomeActivity.facebookAnalytics.logEvent("fb_mobile_achievement_unlocked", OpenUpPaymentBundle);
                        }

                        // The dialog closes and the screen returns only after the invoice
                        // succeeds.
                        progressDialog.dismiss();
                        goBackToFragment();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed invoice is only logged. The dialog stays up and the screen stays open.
                Log.e(TAG, "onErrorResponse: error generating invoice " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the required fields: user, phone, order type and amount. Brand name, city,
                // state and address are added only when non-empty, so blank values are left out of
                // the form.
                params.put("userId", Constants.USER);
                params.put("userPhoneNumber", Constants.PHONE_NUMBER);

                if (!Constants.BRAND_NAME.isEmpty()) {
                    params.put("userBrandName", Constants.BRAND_NAME);
                }

                params.put("orderType", orderType);
                // amount is txnAmount in rupees, not the multiplied Razorpay value.
                params.put("amount", txnAmount);

                //adding city, state and address
                if (!SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.KEY_USER_CITY, "").isEmpty()) {
                    params.put("userCity", SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.KEY_USER_CITY, ""));
                }

                if (!SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.KEY_USER_STATE, "").isEmpty()) {
                    params.put("userState", SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.KEY_USER_STATE, ""));
                }

                if (!SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.KEY_USER_ADDRESS, "").isEmpty()) {
                    params.put("userAddress", SharedPref.getSharedPref(GetCoinsActivity.this).getString(Constants.KEY_USER_ADDRESS, ""));
                }

                Log.d(TAG, "getParams: params fo generating invoice= " + params);

                return params;
            }
        };
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
