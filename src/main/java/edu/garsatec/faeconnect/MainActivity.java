/*
 * Hosts the logged-in screens: a drawer of side menus and a content frame whose fragment is
 * swapped by view id. The view definitions are parsed from views.xml once and kept in AppFactory,
 * which also receives this activity and its fragment manager for code elsewhere to call back into.
 * changeMainFragment is the single entry point for opening a view, from the drawer, from
 * push-notification extras at first start, or from page scripts on other threads. On a fresh start
 * it asks for missing permissions and opens the first menu view, or the stream focused on a post
 * when a notification asked for one.
 */
package edu.garsatec.faeconnect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import edu.garsatec.faeconnect.menu.SideMenu;
import edu.garsatec.faeconnect.util.BackableFragment;
import edu.garsatec.faeconnect.xml.AppFactory;
import edu.garsatec.faeconnect.xml.NativeFragmentViewCreator;
import edu.garsatec.faeconnect.xml.ViewCreator;
import edu.garsatec.faeconnect.xml.ViewManagerCreator;
import edu.garsatec.faeconnect.xml.ViewCreator.ViewType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Side menu and content of a logged user. The views and menus come from assets/views.xml, for the
 * profile's type.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no user is loaded the activity returns before setting a layout, so nothing below
        // may assume drawerLayout exists in that case.
        if (!AppFactory.checkUserLoaded(this)) {
            return;
        }
        setContentView(R.layout.activity_main);
        AppFactory.mainActivity = this;
        AppFactory.fragmentManager = getSupportFragmentManager();

        // The parsed views are kept for the whole process, so later starts skip the asset read; a
        // load error is only printed, and the manager is stored with whatever was loaded.
        if (AppFactory.viewManager == null) {
            ViewManagerCreator viewManager = new ViewManagerCreator();
            try (InputStream inputStream = getAssets().open("views.xml")) {
                viewManager.load(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppFactory.viewManager = viewManager;
        }

        final List<SideMenu> menus = AppFactory.viewManager.getMenuList();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        // Each row shows SideMenu.toString, the item's label, and row position indexes the same
        // menus list the click handler reads.
        drawerList.setAdapter(new ArrayAdapter<SideMenu>(this, android.R.layout.simple_list_item_1, menus));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeMainFragment(menus.get(position).getView());
                drawerLayout.closeDrawers();
            }
        });

        // After recreation the fragment manager restores the content fragment itself, so
        // permissions, notifications and the first view are handled only on a fresh start.
        if (savedInstanceState != null) {
            return;
        }
        requestMissingPermissions();
        Bundle extras = getIntent().getExtras();
        // Only a "post" notification skips the first menu view, so that the stream is the sole
        // content.
        if (AppFactory.notification && extras != null && "post".equals(extras.getString("type"))) {
            // The stream clears the mark once it has shown the post.
            changeMainFragment(getStreamViewId(), extras.getString("data"));
            return;
        }
        // A pushed view opens over the first menu view, which stays underneath a popup.
        if (!menus.isEmpty()) {
            changeMainFragment(menus.get(0).getView());
        }
        // A "view" notification is cleared here, before it is opened, so a later fresh start does
        // not open it again.
        if (AppFactory.notification && extras != null && "view".equals(extras.getString("type"))) {
            AppFactory.notification = false;
            changeMainFragment(extras.getString("data"));
        }
    }

    /**
     * Asks for the manifest's runtime permissions not yet granted: the location that pages may
     * request and, from Android 13 on, the push notifications.
     */
    private void requestMissingPermissions() {
        // Location is always checked; notifications are added only on API 33 and up, where that
        // permission exists.
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only the permissions not yet granted are requested, in one system prompt.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
        }
    }

    /**
     * The id of the native stream view, whose params "postId,typeId" focus one post.
     */
    private String getStreamViewId() {
        // The first native fragment view found in the views map is taken as the stream; with none
        // the result is null.
        for (ViewCreator viewCreator : AppFactory.viewManager.getViews().values()) {
            if (viewCreator instanceof NativeFragmentViewCreator && viewCreator.getViewType() == ViewType.FRAGMENT) {
                return viewCreator.getId();
            }
        }
        return null;
    }

    /**
     * Opens a view with no params.
     */
    public void changeMainFragment(String view) {
        changeMainFragment(view, null);
    }

    /**
     * Opens a view by its id: FRAGMENT views replace the content, ACTIVITY views start their
     * activity, LOGOUT logs out. Page scripts call this from their own thread, so the work runs
     * on the UI thread.
     */
    public void changeMainFragment(final String view, final String params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An unknown id shows a toast and leaves the current content in place.
                ViewCreator viewCreator = AppFactory.viewManager.getViewCreator(view);
                if (viewCreator == null) {
                    Toast.makeText(MainActivity.this, "Visualização não encontrada!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // createFragment also hands the params to the creator, whose getParameters uses them.
                Fragment fragment = viewCreator.createFragment(params);
                if (viewCreator.getViewType() == ViewType.FRAGMENT) {
                    fragment.setArguments(viewCreator.getParameters());
                    // The fragment replaces the content without a back-stack entry, so back leaves
                    // the activity rather than returning to the previous view, unless a
                    // BackableFragment handles it.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                } else if (viewCreator.getViewType() == ViewType.ACTIVITY) {
                    // The fragment created above is unused for ACTIVITY views; only the creator's
                    // class and parameters travel in the intent.
                    Intent intent = new Intent(MainActivity.this, viewCreator.getClassActivity());
                    intent.putExtras(viewCreator.getParameters());
                    startActivity(intent);
                } else if (viewCreator.getViewType() == ViewType.LOGOUT) {
                    AppFactory.logout(MainActivity.this);
                }
            }
        });
    }

    /**
     * The fragment now in the content frame, or null before the first view is opened.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer from the start edge and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A BackableFragment gets the first chance; only when it returns false does the activity's
        // default back run.
        if (fragment instanceof BackableFragment && ((BackableFragment) fragment).onFragmentBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
