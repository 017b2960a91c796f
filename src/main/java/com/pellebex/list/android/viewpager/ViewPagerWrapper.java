/*
 * Drives a ViewPager whose pages are the entries of a BuyList of list headers, one ListFragment
 * per entry, ordered by the headers' manual order. The inner FragmentPagerAdapter resolves each
 * position to a list key through sortedHeaders and asks the activity-side interface to build the
 * fragment for that key. Page-change callbacks cancel adding and editing in the fragment that was
 * just left. setHeaders replaces the shared headers and refreshes the adapter, and the adapter
 * reports the shown fragment back through activeFragment. Until setHeaders is first called,
 * headers is empty and the pager has no pages.
 */
package com.pellebex.list.android.viewpager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellebex.list.android.listfragment.ListFragment;
import com.pellebex.list.model.BuyList;
import com.pellebex.list.model.Item;

import java.util.Map;

public class ViewPagerWrapper {

    private final MyFragmentPagerAdapter pagerAdapter;
    private final FragmentManager fragmentManager;
    private final ViewPagerToActivityInterface viewPagerToActivityInterface;
    private ListFragment activeFragment;
    private boolean viewPagerInitialized = false;

    private BuyList headers = new BuyList();

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        // Key of the last selected page; null until the first selection, so that first call
        // cancels nothing.
        private String previouslySelectedListKey;

        @Override
        public void onPageSelected(int index) {
            String listKey = getListKey(index);
            // Acts only when switching to a different list: the fragment still attached for the
            // old key is found among the manager's fragments, its pending add and edit are
            // cancelled, and the loop stops at the first match.
            if (previouslySelectedListKey != null && !previouslySelectedListKey.equals(listKey)) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof ListFragment) {
                        ListFragment listFragment = (ListFragment) fragment;
                        if (previouslySelectedListKey.equals(listFragment.getListKey())) {
                            listFragment.cancelAdding();
                            listFragment.cancelEditing();
                            break;
                        }
                    }
                }
            }
            this.previouslySelectedListKey = listKey;
        }
    };

    public ViewPagerWrapper(FragmentManager fragmentManager, ViewPagerToActivityInterface viewPagerToActivityInterface, @NonNull ViewPager viewPager) {
        this.fragmentManager = fragmentManager;
        this.pagerAdapter = new MyFragmentPagerAdapter(this.fragmentManager);
        this.viewPagerToActivityInterface = viewPagerToActivityInterface;

        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(this.pagerAdapter);
    }

    public int getCount() {
        return headers.getItems().size();
    }

    private Map.Entry<String, Item> getEntry(int position) {
        // Positions index a freshly sorted copy of the entries, so position 0 is the entry with
        // the lowest order value, with null orders first.
        return headers.sortedHeaders().get(position);
    }

    private String getListKey(int position) {
        return getEntry(position).getKey();
    }

    public void setHeaders(BuyList headers) {
        this.headers = headers;
        this.pagerAdapter.notifyDataSetChanged();

        // The first headers seed previouslySelectedListKey with page 0's key, so that the first
        // move away from it cancels that fragment's work; this lookup needs at least one entry.
        if (!viewPagerInitialized) {
            viewPagerInitialized = true;
            onPageChangeListener.onPageSelected(0);
        }
    }

    public ListFragment getActiveFragment() {
        return activeFragment;
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public ListFragment getItem(int position) {
            return viewPagerToActivityInterface.createFragment(getListKey(position));
        }

        @Override
        public int getCount() {
            return ViewPagerWrapper.this.getCount();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            if (object instanceof ListFragment) {
                String listKey = ((ListFragment) object).getListKey();
                int position = 0;
                for (Map.Entry<String, Item> entry : ViewPagerWrapper.this.headers.sortedHeaders()) {
                    if (entry.getKey().equals(listKey)) {
                        return position;
                    }
                    position++;
                }
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getEntry(position).getValue().getName();
        }

        @Override
        public long getItemId(int position) {
            return getListKey(position).hashCode();
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // A null object clears activeFragment; objects of any other type leave it unchanged.
            if (object == null || object instanceof ListFragment) {
                activeFragment = (ListFragment) object;
            }
        }
    }
}
