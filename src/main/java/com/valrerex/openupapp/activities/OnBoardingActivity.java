/*
 * Runs a three-page swipe introduction that ends by opening LoginActivity. Page changes, the next
 * link and the page dots all go through the ViewPager. Each selection rebuilds the dots, and on
 * the last page (index 2) it swaps the dots, next and skip links for an animated button. The skip
 * link and that button both start LoginActivity and finish this activity.
 */
package com.valrerex.openupapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.valrerex.openupapp.R;
import com.valrerex.openupapp.adapters.SliderAdapter;

public class OnBoardingActivity extends AppCompatActivity {

    ViewPager viewPager;
    SliderAdapter sliderAdapter;
    LinearLayout dotsLinearLayout;
    Button onBoardingButton;
    /**
     * Dot views for the current page; replaced with a fresh array every time addDotsIndicator
     * runs.
     */
    private TextView mDots[];
    TextView skipTextVew;
    TextView nextTextView;
    Animation buttonAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_on_boarding);

        viewPager = findViewById(R.id.onBoarding_view_pager);
        dotsLinearLayout = findViewById(R.id.onBoarding_dots);
        onBoardingButton = findViewById(R.id.onBoarding_button);
        skipTextVew = findViewById(R.id.skip_text_view);
        nextTextView = findViewById(R.id.next_text_view);

        sliderAdapter = new SliderAdapter(this);
        viewPager.setAdapter(sliderAdapter);

        // The page-change listener is added afterwards and only reports later selections, so the
        // dots for the first page are drawn here by hand.
        addDotsIndicator(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                addDotsIndicator(position);

                // Index 2 is the last of the three pages the dots stand for; reaching it by swipe
                // or by the next link shows the button, and swiping back to 0 or 1 restores the
                // dots and links.
                if (position == 2) {
                    nextTextView.setVisibility(View.INVISIBLE);
                    dotsLinearLayout.setVisibility(View.GONE);
                    skipTextVew.setVisibility(View.INVISIBLE);
                    onBoardingButton.setVisibility(View.VISIBLE);

                    // The animation is loaded anew and set on the button on each arrival at the
                    // last page, not just the first.
                    buttonAnimation = AnimationUtils.loadAnimation(OnBoardingActivity.this, R.anim.splash_screen_text);
                    onBoardingButton.setAnimation(buttonAnimation);

                } else {
                    dotsLinearLayout.setVisibility(View.VISIBLE);
                    skipTextVew.setVisibility(View.VISIBLE);
                    nextTextView.setVisibility(View.VISIBLE);
                    onBoardingButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        onBoardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnBoardingActivity.this, LoginActivity.class));
                // finish() removes the onboarding screen from the back stack, so Back from the
                // login screen does not return here.
                finish();
            }
        });

        skipTextVew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnBoardingActivity.this, LoginActivity.class));
                finish();
            }
        });

        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances exactly one page with a smooth scroll: 0 goes to 1 and 1 goes to 2; on
                // page 2 the link is invisible, and any other index does nothing.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1,true);
                } else if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(2,true);
                }
            }
        });

    }

    /**
     * Rebuilds the three page dots, highlighting the one at the given position.
     */
    public void addDotsIndicator(int position) {
        mDots = new TextView[3];
        // Clearing first is needed because this runs on every page change; without it each call
        // would append three more dots.
        dotsLinearLayout.removeAllViews();

        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);

            // Only the dot whose index equals position gets the accent colour; a position outside
            // 0..2 leaves all three grey.
            if (i == position) {
                mDots[i].setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                mDots[i].setTextColor(getResources().getColor(R.color.grey));
            }

            dotsLinearLayout.addView(mDots[i]);
        }
    }

}
