/*
 * Runs a swipeable tutorial whose page count and images come from tutorialImages, with a
 * CircleIndicator tracking the current page. Skip goes straight to LoginActivity. Next advances
 * one page, and from the last page it starts LoginActivity and finishes. The inner adapter
 * inflates one tutorial_item per page and uses the inflated view itself as the page key.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvalin.mosipc5auto.R;

import me.relex.circleindicator.CircleIndicator;

public class TutorialsActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public Button skipButton, nextButton;
    public CircleIndicator indicator;

    /**
     * Five entries. The adapter's count and the last-page check in the next button both come from
     * this array's length.
     */
    public int[] tutorialImages = new int[]{R.drawable.ic_login_logo,
            R.drawable.ic_sidemenu_logo, R.drawable.ic_login_logo, R.drawable.ic_sidemenu_logo,
            R.drawable.ic_login_logo,};

    /**
     * Offsets from the pager's current page, for example page 2 with relativeIndex 1 gives 3. No
     * range check is made here.
     */
    public final int getRelativePageIndex(int relativeIndex) {
        int pageIndex = viewPager.getCurrentItem();
        pageIndex += relativeIndex;
        return pageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        viewPager = (ViewPager) findViewById(R.id.tutorials_view_pager);
        skipButton = (Button) findViewById(R.id.skip_button);
        nextButton = (Button) findViewById(R.id.next_button);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(this);
        viewPager.setAdapter(tutorialPagerAdapter);
        indicator.setViewPager(viewPager);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TutorialsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On the last index (4 of 5) LoginActivity starts. The setCurrentItem call
                    // below still runs with 5, which ViewPager clamps to 4.
                    if (viewPager.getCurrentItem() == tutorialImages.length - 1) {
                        Intent intent = new Intent(TutorialsActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    viewPager.setCurrentItem(getRelativePageIndex(1), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds the pages from tutorialImages, with the same help text on every page.
     */
    public class TutorialPagerAdapter extends PagerAdapter {
        public Context mContext;
        public LayoutInflater mLayoutInflater;

        public TutorialPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return tutorialImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page keys are the item views themselves, so an identity check pairs them. The cast
            // requires tutorial_item's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added to the container by hand, because
            // PagerAdapter expects instantiateItem to attach the view itself.
            View itemView = mLayoutInflater.inflate(R.layout.tutorial_item, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            TextView helpText = itemView.findViewById(R.id.help_text);
            imageView.setImageResource(tutorialImages[position]);
            helpText.setText(getString(R.string.about_help_text));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, when ViewPager drops a page it no
            // longer keeps.
            container.removeView((LinearLayout) object);
        }
    }
}
