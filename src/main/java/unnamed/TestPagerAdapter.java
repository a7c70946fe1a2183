/*
 * Backs a pager with a fixed fragment list that the caller supplies. Tab titles come from two
 * plural resources: position 0 uses the concept count and every other position the other count.
 * setCounts only stores the numbers; nothing here asks the pager to re-read its titles.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvono.learningtools.R;

import java.util.List;

/**
 * The practice test tabs: tests by concept, and the other tests, each titled with its count.
 */
public class TestPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;
    private int conceptCount;
    private int otherCount;

    public TestPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        // With this behaviour only the visible tab's fragment is moved to RESUMED, and off-screen
        // fragments stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.fragments = fragments;
    }

    public void setCounts(int concept, int other) {
        conceptCount = concept;
        otherCount = other;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instances. FragmentPagerAdapter calls getItem only when no
        // fragment for that position is already attached.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The count is passed twice, once to pick the plural form and once as the format argument.
        // For example, 1 gives the singular string with 1 filled in.
        return position == 0
                ? context.getResources().getQuantityString(R.plurals.tab_test_by_concept, conceptCount, conceptCount)
                : context.getResources().getQuantityString(R.plurals.tab_test_other, otherCount, otherCount);
    }
}
