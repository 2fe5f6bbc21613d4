/*
 * Supplies the onboarding pages to a ViewPager: page i shows the i-th image, title and description
 * from three parallel resource arrays. Each page is inflated from layout_onboarding_screen when
 * the pager asks for it, added to the container, and returned as that page's key object.
 * destroyItem removes that same view, and isViewFromObject matches a view to its key by identity.
 */
package com.valrerex.openupapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.valrerex.openupapp.R;

public class SliderAdapter extends PagerAdapter
{
    //................Variables................
    Context mContext;
    /**
     * Fetched again in every instantiateItem call rather than once in the constructor.
     */
    LayoutInflater layoutInflater;

    //................Screen Images.................
    int[] sliderImages=new int[]
            {
                    R.drawable.obscreen1_image,
                    R.drawable.obscreen2_image,
                    R.drawable.obscreen3_image
            };

    //...................String.....................
    int[] sliderTitles=new int[]
            {
                    R.string.OBScreen1_title,
                    R.string.OBScreen2_title,
                    R.string.OBScreen3_title
            };
    /**
     * getCount uses only sliderImages, so sliderTitles and sliderDescriptions need at least as
     * many entries; otherwise instantiateItem throws ArrayIndexOutOfBoundsException for the extra
     * pages.
     */
    int[] sliderDescriptions=new int[]
            {
                    R.string.OBScreen1_description,
                    R.string.OBScreen2_description,
                    R.string.OBScreen3_description
            };

    public SliderAdapter(Context context)
    {
        this.mContext=context;
    }

    @Override
    public int getCount()
    {
        //.........get slider size.........
        return sliderImages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // The key is the page view itself, so an identity comparison is enough. The cast throws
        // ClassCastException if the layout's root view is not a ConstraintLayout.
        return view==((ConstraintLayout)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        //....................Inflate the onboarding screen layout.....................
        layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.layout_onboarding_screen,container,false);

        //...........................Bind slide values to the layout......................
        //............ImageView,title.description.................................................
        ImageView imageView=view.findViewById(R.id.ob_image_view);
        TextView title=view.findViewById(R.id.ob_title_text_view);
        TextView description=view.findViewById(R.id.ob_description_text_view);

        imageView.setImageResource(sliderImages[position]);
        title.setText(sliderTitles[position]);
        description.setText(sliderDescriptions[position]);

        //.................add this to container........
        container.addView(view);

        // Returning the view makes it the key object that the pager later passes back to
        // isViewFromObject and destroyItem.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        container.removeView((ConstraintLayout)object);
    }
}
