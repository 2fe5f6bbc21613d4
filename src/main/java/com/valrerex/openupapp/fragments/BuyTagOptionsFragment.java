/*
 * Shows three subscription offers for one paid tag (one month, six months, one year) and, when one
 * is tapped, hands the purchase details to GetCoinsActivity. onCreate reads the PaidTagsItem from
 * the arguments, and onViewCreated binds the views, fills their texts from that item and wires
 * three click handlers. The handlers differ only in which price getter they read and how many days
 * they add (31, 180 or 365). Each handler builds a string map of user, tag and validity window,
 * wraps it in a Bundle, starts GetCoinsActivity and finishes the host activity. onAttach must have
 * stored the context, and paidTagsItem must be set before onViewCreated runs.
 */
package com.valrerex.openupapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.activities.GetCoinsActivity;
import com.valrerex.openupapp.helper.Constants;
import com.valrerex.openupapp.model.PaidTagsItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class BuyTagOptionsFragment extends Fragment {

    private static final String TAG = "BuyTagOptionsFragment";


    /**
     * Views for the one-month offer, looked up in onViewCreated; the two groups below follow the
     * same pattern.
     */
    TextView oneMonthTitle, oneMonthDesc, oneMonthPrice;
    Button oneMonthBuy;

    TextView sixMonthsTitle, sixMonthsDesc, sixMonthsPrice;
    Button sixMonthsBuy;

    TextView oneYearTitle, oneYearDesc, oneYearPrice;
    Button oneYearBuy;

    /**
     * Set only in onAttach and used by every click handler to build the Intent and to finish the
     * host.
     */
    Context context;

    /**
     * Read from the arguments in onCreate, then read again at tap time by each handler, so each
     * tap sends the item's prices and fields as they are at that moment.
     */
    PaidTagsItem paidTagsItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The caller must put a Serializable PaidTagsItem under "TAG_DATA"; any other type
            // there makes this cast throw ClassCastException.
            paidTagsItem = (PaidTagsItem) getArguments().getSerializable("TAG_DATA");

            Log.e(TAG, "onCreate: data received " + paidTagsItem.toString());

        } else
            Log.e(TAG, "onCreate: null data received");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: called");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_buy_tag_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: called");

        //one month tag button
        oneMonthTitle = view.findViewById(R.id.buy_tag_one_month_title_text_view);
        oneMonthDesc = view.findViewById(R.id.buy_tag_one_month_desc_text_view);
        oneMonthPrice = view.findViewById(R.id.buy_tag_one_month_price_text_view);
        oneMonthBuy = view.findViewById(R.id.buy_tag_one_month_button);

        //six months button
        sixMonthsTitle = view.findViewById(R.id.buy_tag_six_months_title_text_view);
        sixMonthsDesc = view.findViewById(R.id.buy_tag_six_months_desc_text_view);
        sixMonthsPrice = view.findViewById(R.id.buy_tag_six_months_price_text_view);
        sixMonthsBuy = view.findViewById(R.id.buy_tag_six_months_button);

        //one year button
        oneYearTitle = view.findViewById(R.id.buy_tag_one_year_title_text_view);
        oneYearDesc = view.findViewById(R.id.buy_tag_one_year_desc_text_view);
        // The one-year price view uses an id that breaks the naming pattern of its siblings, so
        // the layout must define price_one_year_text_view under exactly that name.
        oneYearPrice = view.findViewById(R.id.price_one_year_text_view);
        oneYearBuy = view.findViewById(R.id.buy_tag_one_year_button);

        //setup one month

        String oneMonthTitleText = "Buy " + paidTagsItem.getTagDisplayName() + " tags for one month";
        String oneMonthDescText = "Get all " + paidTagsItem.getTagDisplayName() + " images free for one month";
        // The price string is shown as is after the currency sign, with no number formatting; for
        // example, a price of "199" displays as the sign followed by 199.
        String oneMonthPriceText = "\u20B9" + paidTagsItem.getTagOneMonthPrice();

        oneMonthTitle.setText(oneMonthTitleText);
        oneMonthDesc.setText(oneMonthDescText);
        oneMonthPrice.setText(oneMonthPriceText);

        oneMonthBuy.setOnClickListener(v -> {

            // The validity start is taken when the button is tapped, not when the screen was
            // built.
            String sunRise = getSunRise();

            // Adds 31 days through Calendar.DATE, so month lengths and year rollover are handled
            // by Calendar rather than by the caller.
            String sunSet = getSunSet(31);

            // The consumer reads these keys exactly as written, including the lowercase "tagdesc",
            // so renaming any key changes what it receives.
            HashMap<String, String> paymentParams = new HashMap<>();
            paymentParams.put("userId", Constants.USER);
            paymentParams.put("userPhoneNumber", Constants.PHONE_NUMBER);
            paymentParams.put("tagId", paidTagsItem.getTagId());
            paymentParams.put("tagName", paidTagsItem.getTagName());
            paymentParams.put("tagdesc", paidTagsItem.getTagDescription());
            paymentParams.put("tagDisplayName", paidTagsItem.getTagDisplayName());
            paymentParams.put("tagImageSourceLink", paidTagsItem.getTagImageSourceLink());
            paymentParams.put("amountPaid", paidTagsItem.getTagOneMonthPrice());
            // Each purchase map is sent with active set to "true".
            paymentParams.put("active", "true");
            paymentParams.put("sunRise", sunRise);
            paymentParams.put("sunSet", sunSet);

            Log.e(TAG, "onClick: params to be sent for payment= " + paymentParams);

            Bundle bundle = new Bundle();
            // The same bundle is attached to the Intent as the SUBSCRIPTION_DATA extra and is also
            // passed to startActivity as its options argument.
            bundle.putString("fromWhere", "BUY_PAID_TAG");
            bundle.putString("amount", paidTagsItem.getTagOneMonthPrice());
            bundle.putString("offerId", paidTagsItem.getTagId());
            bundle.putSerializable("PAID_TAG_DATA", paymentParams);

            // The casts below require the attached context to be an Activity; onAttach is the only
            // place that sets it.
            Intent intent = new Intent(context, GetCoinsActivity.class);
            intent.putExtra("SUBSCRIPTION_DATA", bundle);
            // The host activity is finished after the new one starts, so Back from
            // GetCoinsActivity does not return to this offer screen.
            context.startActivity(intent, bundle);
            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            ((Activity) context).finish();
        });

        //setup six months

        String sixMonthsTitleText = "Buy " + paidTagsItem.getTagDisplayName() + " tags for six months";
        String sixMonthsDescText = "Get all " + paidTagsItem.getTagDisplayName() + " images free for six months";
        String sixMonthsPriceText = "\u20B9" + paidTagsItem.getTagSixMonthPrice();

        sixMonthsTitle.setText(sixMonthsTitleText);
        sixMonthsDesc.setText(sixMonthsDescText);
        sixMonthsPrice.setText(sixMonthsPriceText);

        sixMonthsBuy.setOnClickListener(v -> {

            String sunRise = getSunRise();

            // This is 180 days, not six calendar months, so the end date can fall a few days off
            // the same day six months later.
            String sunSet = getSunSet(180);

            HashMap<String, String> paymentParams = new HashMap<>();
            paymentParams.put("userId", Constants.USER);
            paymentParams.put("userPhoneNumber", Constants.PHONE_NUMBER);
            paymentParams.put("tagId", paidTagsItem.getTagId());
            paymentParams.put("tagName", paidTagsItem.getTagName());
            paymentParams.put("tagdesc", paidTagsItem.getTagDescription());
            paymentParams.put("tagDisplayName", paidTagsItem.getTagDisplayName());
            // The map holds the same entries as the one-month handler; only the amount and the day
            // count differ.
            paymentParams.put("amountPaid", paidTagsItem.getTagSixMonthPrice());
            paymentParams.put("tagImageSourceLink", paidTagsItem.getTagImageSourceLink());
            paymentParams.put("active", "true");
            paymentParams.put("sunRise", sunRise);
            paymentParams.put("sunSet", sunSet);

            Log.e(TAG, "onClick: params to be sent for payment= " + paymentParams);

            Bundle bundle = new Bundle();
            bundle.putString("fromWhere", "BUY_PAID_TAG");
            bundle.putString("amount", paidTagsItem.getTagSixMonthPrice());
            bundle.putString("offerId", paidTagsItem.getTagId());
            bundle.putSerializable("PAID_TAG_DATA", paymentParams);

            Intent intent = new Intent(context, GetCoinsActivity.class);
            intent.putExtra("SUBSCRIPTION_DATA", bundle);
            context.startActivity(intent, bundle);
            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            ((Activity) context).finish();

        });

        //setup one year
        String oneYearTitleText = "Buy " + paidTagsItem.getTagDisplayName() + " tags for one year";
        String oneYearDescText = "Get all " + paidTagsItem.getTagDisplayName() + " images free for one year";
        String oneYearPriceText = "\u20B9" + paidTagsItem.getTagOneYearPrice();

        oneYearTitle.setText(oneYearTitleText);
        oneYearDesc.setText(oneYearDescText);
        oneYearPrice.setText(oneYearPriceText);

        oneYearBuy.setOnClickListener(v -> {

            String sunRise = getSunRise();

            // This is 365 days; when the window spans a 29 February, it ends one calendar day
            // before the same date next year.
            String sunSet = getSunSet(365);

            HashMap<String, String> paymentParams = new HashMap<>();
            paymentParams.put("userId", Constants.USER);
            paymentParams.put("userPhoneNumber", Constants.PHONE_NUMBER);
            paymentParams.put("tagId", paidTagsItem.getTagId());
            paymentParams.put("tagName", paidTagsItem.getTagName());
            paymentParams.put("tagDisplayName", paidTagsItem.getTagDisplayName());
            paymentParams.put("tagdesc", paidTagsItem.getTagDescription());
            paymentParams.put("amountPaid", paidTagsItem.getTagOneYearPrice());
            paymentParams.put("tagImageSourceLink", paidTagsItem.getTagImageSourceLink());
            paymentParams.put("active", "true");
            paymentParams.put("sunRise", sunRise);
            paymentParams.put("sunSet", sunSet);

            Log.e(TAG, "onClick: params to be sent for payment= " + paymentParams);

            Bundle bundle = new Bundle();
            bundle.putString("fromWhere", "BUY_PAID_TAG");
            bundle.putString("amount", paidTagsItem.getTagOneYearPrice());
            bundle.putString("offerId", paidTagsItem.getTagId());
            bundle.putSerializable("PAID_TAG_DATA", paymentParams);

            Intent intent = new Intent(context, GetCoinsActivity.class);
            intent.putExtra("SUBSCRIPTION_DATA", bundle);
            context.startActivity(intent, bundle);
            ((Activity) context).overridePendingTransition(R.animator.enter, R.animator.exit);
            ((Activity) context).finish();

        });
    }

    // SunRise :: current GMT time as yyyyMMddHHmmss
    private String getSunRise() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, and GMT makes the
        // value independent of the device time zone. The result is 14 digits: year, month, day,
        // 24-hour hour, minute, second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }

    // SunSet :: GMT time the given number of days from now as yyyyMMddHHmmss
    private String getSunSet(int days) {
        // This uses the same fixed-width format as getSunRise, so comparing two such strings as
        // text orders them the same way as the times they encode.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The calendar is in GMT, which has no daylight-saving shifts, so adding n days always
        // moves the time forward by exactly n times 24 hours.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Date());
        // A days value of 0 gives the current time; a negative value moves back in time.
        c.add(Calendar.DATE, days);
        return sdf.format(c.getTime());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // onAttach runs before onCreate and onViewCreated, so the context is available when the
        // click handlers are wired.
        super.onAttach(context);
        // This context is kept for the click handlers, which start GetCoinsActivity with it and
        // cast it to Activity to finish the host.
        this.context = context;
    }
}
