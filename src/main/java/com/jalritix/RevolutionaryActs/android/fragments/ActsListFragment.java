package com.jalritix.RevolutionaryActs.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.RevolutionaryActsApplication;
import com.jalritix.RevolutionaryActs.android.activities.PopupActivity;
import com.jalritix.RevolutionaryActs.android.adapters.ActsAdapter;
import com.jalritix.RevolutionaryActs.android.models.Act;
import com.jalritix.RevolutionaryActs.android.ui.HorizontalListView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Provides the UI for the Acts list view by adding a custom Horizontal ListView to the fragment
 * inside of which we have items of the ActsAdapter, which is the custom ArrayAdapter we define
 * for this purpose.  This class also reads which Acts have been viewed from shared preferences.
 */
public class ActsListFragment extends Fragment {

    /*
    ** Static Public Instance Variables **
     */
    public static final String ACTS_VIEWED_SHARED_PREFERENCE = "ActsViewed";

    /*
    ** Static Private Instance Variables **
     */
    private static final String TAG = "ActsListFragment";
    // Keep this updated!
    private static List<Integer> actsUpdatedInThisVersion = Arrays.asList(1,2,3,4,5,6,7,8,9,10,
            24,26,28,31,33,54,55,56,57,60,61,62,63,67,68,70,73,77,87,89,95,96);

    /*
    ** Private Instance Variables **
     */
    private HorizontalListView mHorizontalListView;
    private ActsAdapter mActsAdapter;
    /**
     * Fixed at 101 acts. Entry i holds act id i + 1, so ids run from 1 to 101 and use drawables
     * act_1 to act_101.
     */
    private Act[] mActData = new Act[101];
    private Context mContext;

    /**
     * Overwrites every entry in place. The adapter wraps this same array, so in-place writes
     * become visible after notifyDataSetChanged.
     */
    private void setmActData() {
        SharedPreferences actsViewedSharedPreferences = mContext.getSharedPreferences(
                ACTS_VIEWED_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        for (int i = 0; i < mActData.length; i++) {
            // getIdentifier returns 0 when no drawable of that name exists.
            int actImageId = getResources().getIdentifier("act_" + (i + 1), "drawable",
                    RevolutionaryActsApplication.getAppPackageName());
            // An act counts as updated only if its id is in the list above and its preference is
            // not true. The preference is keyed by the id as a string, for example "24". Once act
            // 24 is marked viewed, its marker clears.
            boolean updated = actsUpdatedInThisVersion.contains(i + 1);
            if (updated)
                updated = !actsViewedSharedPreferences.getBoolean(Integer.toString(i + 1), false);
            mActData[i] = new Act(i + 1, actImageId, updated);
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // ---------------- PUBLIC INTERFACE - Fragment Lifecycle Methods --------------------------- //
    // ------------------------------------------------------------------------------------------ //

    /**
     * Called when the fragment is being created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the context based on the activity
        mContext = getActivity();

        // Get the actual act data and associate with our adapter
        setmActData();
        // Shares mActData with the adapter, so later refreshes from setmActData reach the list
        // without a new adapter.
        mActsAdapter = new ActsAdapter(getActivity(),
                R.layout.list_item_act, mActData);

        // This fragment contributes no options menu items.
        setHasOptionsMenu(false);
    }

    /**
     * Called when the fragment will start interacting with the user
     *
     */
    @Override
    public void onResume() {
        // Ensure the "updated" portion of the data is kept up to date.
        // This can change via user action.
        setmActData();
        mActsAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root's XML layout params are dropped. This is why they
        // are set explicitly below.
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_list_acts, null);

        // Bind the horizontal list view logic
        mHorizontalListView = (HorizontalListView)root.findViewById(R.id.horizontal_list_view);
        // Associate with our custom ArrayAdapter
        mHorizontalListView.setAdapter(mActsAdapter);
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Ensure we have the pop-up act view be brought up on click
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popOpenAct(position);
            }

        });

        registerForContextMenu(mHorizontalListView);

        // Let the root fill its parent
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return root;
    }

    // ------------------------------------------------------------------------------------------ //
    // ---------------- PUBLIC INTERFACE - Public Methods --------------------------------------- //
    // ------------------------------------------------------------------------------------------ //

    /**
     * Helper method that forces the act pop up to randomly open an act from the viewable list
     */
    public void randomScrollAndOpen() {
        Random random = new Random();
        // nextInt(n) returns 0 to n - 1. With 101 acts that is position 0 to 100, which maps to
        // act id 1 to 101.
        int position = random.nextInt(mActsAdapter.getCount());
        scrollAndOpenItem(position);
    }

    /**
     * Helper method that forces the act pop up to open a specific item position
     * from the viewable list
     */
    public void scrollAndOpenItem(final int position) {
        // Handler() binds to the calling thread's Looper, so this must be called from the UI
        // thread. The popup opens when the list view sends any message to this handler.
        Handler scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                popOpenAct(position);
            }
        };
        mHorizontalListView.scrollToPosition(position, scrollHandler);
    }

    /*
    ** Private Instance Methods **
     */

    /**
     * Helper method that pops an act given a position in the ListView
     *
     */
    private void popOpenAct(int position) {
        Intent intent = new Intent(mContext, PopupActivity.class);
        // The position indexes the adapter, so the act id is position + 1.
        Act act = mActsAdapter.getItem(position);
        intent.putExtra(PopupActivity.ACT_ID_EXTRA, act.getActId());
        intent.putExtra(PopupActivity.ACT_UPDATED_EXTRA, act.getUpdated());
        // The transition must follow startActivity directly. mContext must be the host Activity
        // for the cast.
        mContext.startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_no_slide);
    }
}
