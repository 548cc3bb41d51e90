/*
 * Shows a two-page swipeable manual whose page indicators follow the pager, with a start button
 * that closes the activity. onCreate builds the fragments and the indicator views as parallel
 * arrays, so index i of one belongs to index i of the other. Both the page-change listener and the
 * first call after setup go through markPage, which is the only place indicator alpha changes.
 */
package at.lineapp.droid.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import at.lineapp.droid.R;
import at.lineapp.droid.ui.manual.HelpPageOneFragment;
import at.lineapp.droid.ui.manual.HelpPageTwoFragment;

/**
 * The manual: two pages to swipe through, an indicator per page and a button that closes it.
 */
public class HelpActivity extends FragmentActivity
{
    /**
     * Filled in onCreate before markPage first runs; its order must match the pages array.
     */
    private View[] indicators;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        final Fragment[] pages = { new HelpPageOneFragment(), new HelpPageTwoFragment() };
        indicators = new View[] { findViewById(R.id.help_indicator_one), findViewById(R.id.help_indicator_two) };

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return pages[position];
            }

            @Override
            public int getCount()
            {
                return pages.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                markPage(position);
            }
        });
        // onPageSelected does not fire for the page shown at start, so the first indicator is lit
        // here.
        markPage(0);

        findViewById(R.id.help_btn_start).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void markPage(int position)
    {
        for (int i = 0; i < indicators.length; i++)
        {
            indicators[i].setAlpha(i == position ? 1f : 0.3f);
        }
    }
}
