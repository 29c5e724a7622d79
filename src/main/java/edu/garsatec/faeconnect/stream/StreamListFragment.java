/*
 * Hosts the post stream: a paged list of posts from the portal's JSON API, an action-bar spinner
 * of post types that filters it, pull-to-refresh, a notification-count button and a new-post menu
 * item. onCreateView attaches to either a ListView inside a SwipeRefreshLayout or a
 * ColumnListView, depending on the inflated layout. loadStream builds each request from the page,
 * currentType and an optional post id. onStreamResult then creates or extends the
 * StreamPostAdapter, and streamLoading blocks overlapping page-1 reloads. When params is set, it
 * holds a "postId,typeId" string that is used once the type list arrives, instead of the usual
 * first load.
 */
package edu.garsatec.faeconnect.stream;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import edu.garsatec.faeconnect.MainActivity;
import edu.garsatec.faeconnect.R;
import edu.garsatec.faeconnect.json.http.GetAsyncTask;
import edu.garsatec.faeconnect.json.http.JsonResult;
import edu.garsatec.faeconnect.json.http.JsonResultHandler;
import edu.garsatec.faeconnect.util.ColumnListView;
import edu.garsatec.faeconnect.util.EndlessScrollListener;
import edu.garsatec.faeconnect.util.Utils;
import edu.garsatec.faeconnect.xml.AppFactory;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set when a request starts and cleared by onStreamResult or the error branch; refreshStream
     * and the types callback start no page-1 load while it is true.
     */
    private boolean streamLoading = false;

    /**
     * The spinner item currently filtering the stream. Its id becomes the tipoPost parameter; the
     * default item has no id, so it adds no filter.
     */
    private JSONObject currentType;

    /**
     * Stays null when the layout root is a ColumnListView, so every use checks for null.
     */
    private SwipeRefreshLayout swipeLayout;

    private FragmentActivity mainActivity;

    private StreamPostAdapter streamPostAdapter;

    private StreamTypeAdapter streamTypeAdapter;

    /**
     * Kept so the button, which is created later in onCreateOptionsMenu, can show a count that
     * arrived earlier.
     */
    private int notificationCount = 0;

    private Button btnNotificationCount;

    private AdapterView<ListAdapter> listView;

    /**
     * Expected to be a String "postId,typeId"; the types callback casts and splits it.
     */
    private Object params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareActionBar();

        // With params set, the first load is made from the types callback instead, so the
        // requested post can be shown.
        if (getParams() == null)
            loadStream(1, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View streamContainer = inflater.inflate(R.layout.stream_list, container, false);

        // Records whether the root is a SwipeRefreshLayout, so pull-to-refresh is wired only in
        // that layout.
        boolean swipe = false;
        if (streamContainer instanceof SwipeRefreshLayout) {
            swipe = true;

            listView = streamContainer.findViewById(R.id.stream_listview);
            ((ListView) listView).setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Only later pages are fetched on scroll; page 1 comes from the initial,
                    // refresh and type-change loads.
                    if (page > 1) {
                        loadStream(page, false);
                    }
                }
            });

        } else if (streamContainer instanceof ColumnListView) {
            // In this layout the root view itself is the list, and there is no pull-to-refresh.
            listView = (ColumnListView) streamContainer;
            ((ColumnListView) listView).setOnScrollListener(new EndlessScrollListener() {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (page > 1) {
                        loadStream(page, false);
                    }

                }

            });
        }

        if (swipe) {
            swipeLayout = (SwipeRefreshLayout) streamContainer;
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setColorSchemeResources(R.color.stream_refresh_color_1, R.color.stream_refresh_color_3,
                    R.color.stream_refresh_color_1, R.color.stream_refresh_color_3);
        }

        // Cached so getMainActivity can return it in preference to getActivity().
        mainActivity = getActivity();

        return streamContainer;
    }

    /**
     * Entry point for spinner selections. It returns when nothing is selected yet and the item has
     * no id, as with the first callback for the default item, since onViewCreated already loads.
     * It also returns when the same item is reselected; JSONObject.equals compares references, so
     * only that same adapter item counts as a repeat. Example: choosing a type with id 5 stores
     * it, clears the list and fetches with tipoPost=5.
     */
    private void loadStream(int page, boolean clean, JSONObject type) {
        if (currentType == null && !type.has("id"))
            return;

        if (currentType != null && currentType.equals(type))
            return;

        currentType = type;

        if (clean && streamPostAdapter != null) {
            cleanStream();
        }
        // Passes clean=false because the list was already emptied just above.
        loadStream(page, false);
    }

    /**
     * The ColumnListView keeps its own data besides the adapter, so that data is cleared too.
     */
    private void cleanStream() {
        if (listView != null && streamPostAdapter != null) {
            listView.removeAllViewsInLayout();
            streamPostAdapter.clean();
            if (listView instanceof ColumnListView) {
                ((ColumnListView) listView).clearAllData();
            }
        }
    }

    /**
     * Called from PostOptionsDialogFragment after an option runs; it refetches page 1 and replaces
     * the list.
     */
    public void reloadStream() {
        loadStream(1, true);
    }

    private void loadStream(int page, boolean clean) {
        loadStream(page, null, clean);
    }

    private void loadStream(int page, String postId, boolean clean) {
        // Page 0 and page 1 both count as a first page and show the spinner; later pages load
        // without it.
        if (swipeLayout != null && page <= 1) {
            swipeLayout.setRefreshing(true);
        }

        String url = "https://portal.example/apps/portal2/json/stream?page=" + page;

        if (currentType != null && currentType.has("id")) {
            try {
                url += "&tipoPost=" + currentType.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (postId != null && postId.trim().length() > 0) {
            url += "&postId=" + postId;
        }

        streamLoading = true;
        final Context context = getActivity();
        final GetAsyncTask getAsyncTask = new GetAsyncTask(new JsonResultHandler() {
            public void onJsonResult(JsonResult result) {
                if (result.hasSuccess() && result.hasJsonObject()) {
                    // Clearing waits for a successful reply, so the old posts stay visible during
                    // the request and after a failure.
                    if (clean) {
                        cleanStream();
                    }
                    try {
                        JSONArray array = result.getJsonObject().getJSONArray("posts");
                        // An empty first page gets one placeholder object marked empty_timeline.
                        // getJSONArray returns the array held inside the result, so onStreamResult
                        // receives the placeholder.
                        if (array.length() <= 0 && page <= 1) {
                            JSONObject obj = new JSONObject();
                            obj.put("empty_timeline", true);
                            array.put(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onStreamResult(result);
                } else if (result.hasError()) {
                    // Errors release the loading flag and stop the spinner; onStreamResult is not
                    // called.
                    streamLoading = false;
                    Toast.makeText(context,
                            "Não foi possível acessar este Recurso! Verifique sua conexão com a Internet e tente novamente!",
                            Toast.LENGTH_LONG).show();
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            }
        }, getMainActivity());
        getAsyncTask.execute(url);
    }

    /**
     * Finds the spinner position whose id equals typeId and selects it on the UI thread. It then
     * loads page 1 filtered to that type with the postId parameter, replacing the list. An unknown
     * typeId changes nothing.
     */
    public void showPost(final String postId, String typeId) {
        if (typeId != null && postId != null) {
            try {
                JSONObject selectedType = null;
                for (int position = 0, length = streamTypeAdapter.getCount(); position < length; position++) {
                    JSONObject item = streamTypeAdapter.getItem(position);
                    if (item != null && item.has("id") && typeId.equals(item.getString("id"))) {
                        selectedType = item;
                        final int index = position;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActionBar().setSelectedNavigationItem(index);
                            }
                        });
                        break;
                    }
                }

                if (selectedType != null) {
                    currentType = selectedType;

                    loadStream(1, postId, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first reply creates the adapter, telling it whether the list is a ColumnListView; later
     * replies append their posts to it.
     */
    private void onStreamResult(JsonResult result) {
        streamLoading = false;
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
        if (result.hasSuccess() && result.hasJsonObject() && listView != null) {
            try {
                JSONObject obj = result.getJsonObject();
                JSONArray array = obj.getJSONArray("posts");
                if (streamPostAdapter == null) {
                    streamPostAdapter = new StreamPostAdapter(this, getMainActivity(), array, (listView instanceof ColumnListView));
                    listView.setAdapter(streamPostAdapter);
                } else {
                    streamPostAdapter.add(array);
                    // Attaches the adapter again when the list has none or another one, for
                    // example after its view was recreated.
                    if (listView.getAdapter() == null || listView.getAdapter() != streamPostAdapter) {
                        listView.setAdapter(streamPostAdapter);
                    }
                }
                // Every successful page may carry an updated notification count.
                setNotifCount(obj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getCurrentType() {
        return currentType;
    }

    public void setCurrentType(JSONObject currentType) {
        this.currentType = currentType;
    }

    /**
     * Switches the action bar to list navigation so the post-type spinner replaces the title.
     */
    private void prepareActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            Utils.checkDisplayHomeAsUpEnabled(actionBar, getActivity());
            prepareStreamTypeMenu();
        }
    }

    private ActionBar getActionBar() {
        // Requires the host to be an AppCompatActivity; any other host makes this cast throw.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getMainActivity();
        return appCompatActivity.getSupportActionBar();
    }

    /**
     * The spinner starts with a single default item without an id, and the fetched types are
     * appended when the request succeeds. The navigation callbacks are registered at once with
     * that one-item adapter.
     */
    private void prepareStreamTypeMenu() {
        try {
            JSONArray array = new JSONArray();

            JSONObject defaultItem = new JSONObject();
            defaultItem.put("nome", "Todos os Feeds");
            array.put(defaultItem);

            streamTypeAdapter = new StreamTypeAdapter(getMainActivity(), array);
            new GetAsyncTask(new JsonResultHandler() {
                public void onJsonResult(JsonResult result) {
                    if (result.hasSuccess() && result.hasJsonArray()) {
                        streamTypeAdapter.add(result.getJsonArray());
                    }

                    // Runs only once: params is cleared below. Example: "123,4" gives postId 123
                    // and type 4; a string without exactly two parts skips showPost.
                    if (params != null) {
                        String[] data = ((String) params).split(",");
                        if (data != null && data.length == 2) {
                            String postId = data[0];
                            String typeId = data[1];

                            showPost(postId, typeId);
                        }
                        // A type that is not in the list, or no types, opens the whole stream.
                        if (!streamLoading) {
                            loadStream(1, true);
                        }
                        AppFactory.notification = false;
                        params = null;
                    }
                }
            }, getMainActivity()).execute("https://portal.example/apps/portal2/json/stream/types");
            getActionBar().setListNavigationCallbacks(streamTypeAdapter, mNavigationCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a pull while a load is still running.
     */
    private void refreshStream() {
        if (!streamLoading) {
            loadStream(1, true);
        }
    }

    /**
     * Passes page 0, which loadStream treats like page 1 for the spinner; the request also carries
     * page=0.
     */
    private ActionBar.OnNavigationListener mNavigationCallback = new ActionBar.OnNavigationListener() {
        public boolean onNavigationItemSelected(int position, long itemId) {
            JSONObject itemSelected = streamTypeAdapter.getItem(position);
            loadStream(0, true, itemSelected);
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu before inflating the stream items into it.
        menu.clear();
        inflater.inflate(R.menu.stream, menu);

        final StreamListFragment streamListFragment = this;

        MenuItem notificacao = menu.findItem(R.id.action_notification);
        MenuItemCompat.setActionView(notificacao, R.layout.notification_count_button);
        // The count button is created here, so it starts with whatever count has already arrived.
        btnNotificationCount = (Button) MenuItemCompat.getActionView(notificacao).findViewById(R.id.notif_count);
        btnNotificationCount.setText(String.valueOf(notificationCount));
        setBtnNotificationCountColor();
        btnNotificationCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificacaoDialogFragment notificacaoDialog = new NotificacaoDialogFragment(streamListFragment);
                notificacaoDialog.show(((MainActivity) getActivity()).getSupportFragmentManager(), "NotificacaoDialogFragment");
            }
        });
    }

    /**
     * Stores the count even when the button does not exist yet; onCreateOptionsMenu applies it
     * later.
     */
    private void setNotifCount(JSONObject result) {
        if (result.has("notificationCount")) {
            try {
                notificationCount = result.getInt("notificationCount");
                if (btnNotificationCount != null) {
                    btnNotificationCount.setText(String.valueOf(notificationCount));
                    setBtnNotificationCountColor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_novo_post) {
            NovoPostDialogFragment novoPostDialog = new NovoPostDialogFragment(this);
            novoPostDialog.show(((MainActivity) getActivity()).getSupportFragmentManager(), "NovoPostDialogFragment");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onRefresh() {
        refreshStream();
    }

    public FragmentActivity getMainActivity() {
        if (mainActivity != null)
            return mainActivity;

        return super.getActivity();
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    /**
     * Assumes the button background is a GradientDrawable. A positive count uses the highlight
     * colours and sets the launcher badge through ShortcutBadger; zero or less uses the empty
     * colours and removes the badge.
     */
    private void setBtnNotificationCountColor() {
        Drawable drawableBackground = btnNotificationCount.getBackground();
        if (notificationCount > 0) {
            ((GradientDrawable) drawableBackground).setColor(ContextCompat.getColor(getMainActivity(), R.color.notificationCountBackgroundColor));
            btnNotificationCount.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.notificationCountTextColor));
            ShortcutBadger.applyCount(getMainActivity(), notificationCount);
        } else {
            ((GradientDrawable) drawableBackground).setColor(ContextCompat.getColor(getMainActivity(), R.color.notificationCountBackgroundColorEmpty));
            btnNotificationCount.setTextColor(ContextCompat.getColor(getMainActivity(), R.color.notificationCountTextColorEmpty));
            ShortcutBadger.removeCount(getMainActivity());
        }

    }

    /**
     * Returns null when the layout has no swipe container; PostOptionsDialogFragment checks for
     * that.
     */
    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }
}
