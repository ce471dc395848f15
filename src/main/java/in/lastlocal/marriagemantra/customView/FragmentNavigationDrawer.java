/*
 * Hosts the side navigation menu: it builds a five-entry list of icon and label pairs, shows it in
 * a ListView, and ties an ActionBarDrawerToggle to the activity's DrawerLayout and Toolbar. The
 * lifecycle order matters: onCreate captures the activity as context, onCreateView uses that
 * context to build the adapter, and onActivityCreated attaches the adapter and the click listener.
 * The host must call setUp before closeDrawer, because only setUp assigns mDrawerLayout and
 * containerView. Tapping an item only shows a toast with its position.
 */
package in.lastlocal.marriagemantra.customView;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.lastlocal.marriagemantra.ModelLayer.Storage.UserSessionManager;
import in.lastlocal.marriagemantra.R;
import in.lastlocal.marriagemantra.activities.MainActivity;
import in.lastlocal.marriagemantra.adapters.NavigationListAdapter;
import in.lastlocal.marriagemantra.models.NaviModel;

import java.util.ArrayList;

public class FragmentNavigationDrawer extends Fragment implements View.OnClickListener {
    private static final String PREF_KEY_STORE_IS_LEARNED = "is_user_learned";
    private UserSessionManager userSessionManager;
    private NavigationListAdapter listBagsAdapter;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView lvDrawerMenu;
    private TextView tv_developer;
    private View containerView;
    private boolean isUserLearned;
    private Context context;
    private boolean isBagListOpened = false;
    private boolean isSavedInstanceState;

    public FragmentNavigationDrawer() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // A non-null bundle means the fragment is being recreated, and setUp checks this before
        // auto-opening the drawer.
        isSavedInstanceState = savedInstanceState != null;
        isUserLearned = true;
        userSessionManager = new UserSessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navi_drawer, container, false);
        lvDrawerMenu = (ListView) layout.findViewById(R.id.listView);
        tv_developer = (TextView) layout.findViewById(R.id.tv_developer);
        // Insertion order fixes the positions the click listener receives: 0 is the exhibition
        // entry and 4 is sign out.
        ArrayList<NaviModel> bagsList = new ArrayList<NaviModel>();
        bagsList.add(new NaviModel(R.mipmap.ic_contact_us_inactive, context.getString(R.string.ourExhibition)));
        bagsList.add(new NaviModel(R.mipmap.ic_testimonials_inactive, context.getString(R.string.testimonials)));
        bagsList.add(new NaviModel(R.mipmap.ic_contact_us_inactive, context.getString(R.string.contactUs)));
        bagsList.add(new NaviModel(R.mipmap.ic_feedback_inactive, context.getString(R.string.giveurfeedback)));
        bagsList.add(new NaviModel(R.mipmap.ic_sign_out_inactive, context.getString(R.string.signOut)));
        // The cast needs the host to be MainActivity, otherwise it throws ClassCastException.
        listBagsAdapter = new NavigationListAdapter((MainActivity) getActivity(), bagsList);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter comes from onCreateView, so this runs only after the view has been built.
        lvDrawerMenu.setAdapter(listBagsAdapter);
        lvDrawerMenu.setOnItemClickListener(new DrawMenuClickListener());
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {

        mDrawerLayout = drawerLayout;
        containerView = getActivity().findViewById(fragmentId);
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The toolbar fades as the drawer slides, for example an offset of 0.3 gives alpha
                // 0.7. Past 0.6 the alpha is left at the last value set below that point, so the
                // toolbar stays about 40 percent opaque.
                if (slideOffset < 0.6) {
                    toolbar.setAlpha(1 - slideOffset);
                }
            }
        };

        if (!isUserLearned && !isSavedInstanceState) {
            mDrawerLayout.openDrawer(containerView);
        }

        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
        // syncState is posted so it runs after layout, when the drawer's real open or closed state
        // is known, and the indicator matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean closeDrawer(){
        // Checks the container view but closes by Gravity.START, and the return value tells the
        // caller whether a drawer was actually closed.
        if (mDrawerLayout.isDrawerOpen(containerView)) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return true;
        } else {
            return false;
        }
    }

    public void updateDrawer() {
        Log.i("Navi Drawer", "Updated");
        // Redraws from the same five-item list, and fails if called before onCreateView has built
        // the adapter.
        listBagsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Every view id falls through to default, so no click does anything here.
        switch (view.getId()) {
            default:
                break;
        }
    }

    private class DrawMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Shows the zero-based position, so tapping the testimonials entry shows "This is 1".
            Toast.makeText(context, "This is " + i, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
