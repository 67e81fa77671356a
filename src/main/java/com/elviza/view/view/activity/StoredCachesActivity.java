/*
 * Lists the stored caches in a RecyclerView and receives caches that arrive by link or as an
 * opened file. Each incoming intent goes through handleIntent: links go to the model's URL
 * handling and files to a SAX parser, and then an adapter is built over mCaches, a copy of the
 * model's cache list. onResume re-sorts and reloads mCaches through refreshCaches, registers with
 * the event bus and asks for high-accuracy location. The first accurate fix becomes mLocation,
 * which every row uses when it is filled. Tapping a row makes its cache current and opens
 * CacheActivity, a long press offers deletion, and typing in the search field swaps mCaches for
 * the model's search result.
 */
package com.elviza.view.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.LocationEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.GPXContentHandler;
import com.elviza.view.model.LOCContentHandler;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.LocationProvider;
import com.elviza.view.util.Preferences;
import com.elviza.view.view.customview.CacheDetailView;
import com.elviza.view.view.util.InsetItemDecoration;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import javax.xml.parsers.SAXParserFactory;

/**
 * This activity displays all the stored caches.
 */
public class StoredCachesActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {

    @InjectView(R.id.stored_caches_list) RecyclerView mRecyclerView;
    /**
     * Rows shown by the adapter. refreshCaches refills it from the model and onQueryTextChange
     * replaces it, which is why the adapter reads this field on every call instead of keeping a
     * reference.
     */
    private LinkedList<Cache> mCaches;
    @InjectView(R.id.stored_caches_empty) View mEmptyView;
    @InjectView(R.id.fab_map) View mFAB;
    /**
     * Set once, from the first fix with accuracy under 50, and never cleared; it stays null until
     * then.
     */
    private MyLocation mLocation; //Current location
    /**
     * Sort key passed to the model's comparator. The sort menu items change it, and
     * onOptionsItemSelected applies it straight away through refreshCaches.
     */
    private int sortOrder = Constants.SORT_NOSORT;
    /**
     * True while this activity holds a high-accuracy location request, so onPause only unregisters
     * a request that is still active.
     */
    private boolean isRequestingHighAccuracy;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storedcaches);
        // Injection must come before the decoration and handleIntent, because both use
        // mRecyclerView.
        ButterKnife.inject(this);
        mRecyclerView.addItemDecoration(new InsetItemDecoration(this, false));

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to the running instance get the same handling as the launch intent,
        // including a new adapter.
        handleIntent(intent);
    }

    /**
     * Runs from onCreate and onNewIntent. Each call builds a new adapter; the item decoration is
     * added once, in onCreate.
     */
    private void handleIntent(Intent intent) {
        // toUri(0) turns the intent into a URI string that begins with its data, so the prefix
        // test checks where the link points.
        Uri url = Uri.parse(intent.toUri(0));
        if (url.toString().startsWith("http://www.elviza.com") || url.toString().startsWith("elviza://")) {
            handleUrlIntent(url);
        }

        // The model gets the application context rather than the activity, so it keeps no
        // reference to this screen.
        Model.getModel().set_context(getApplicationContext());

        // A .gpx or .loc file opened with the app. It is read into the reloaded list, so the cache
        // it opens is the list's own object.
        if ("file".equals(intent.getScheme()) || "content".equals(intent.getScheme())) {
            handleFileIntent(intent.getData());
        }

        // Item changes never resize the list, so RecyclerView can skip a full relayout when the
        // adapter is notified.
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // A copy, so clearing mCaches in refreshCaches leaves the model's list intact.
        mCaches = new LinkedList<>(Model.getModel().get_cachelist());
        mRecyclerView.setAdapter(new CachesAdapter());
    }

    @OnClick(R.id.fab_map)
    protected void showMap() {
        Intent i = new Intent(this, CacheMapActivity.class);
        startActivity(i);
    }

    /**
     * Offers to free a slot when the cache limit is hit. Replace deletes element 0 of the model's
     * cache list and then runs the same link through handleUrlIntent again; Cancel just closes the
     * dialog.
     */
    private void showLimitDialog(final Uri url) {
        AlertDialog ad = new AlertDialog.Builder(this)
                        .setTitle(R.string.cache_limit_reached)
                        .setMessage(R.string.cache_limit_reached_message)
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(R.string.replace,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        // remove the first cache in the cachelist
                                        Model.getModel().delete_cache((Cache) Model
                                                .getModel().get_cachelist().get(0));

                                        handleUrlIntent(url);
                                    }
                                }).create();
                ad.show();

    }

    /**
     * Hands the link to the model. On success, element 0 of the cache list is treated as the added
     * cache, made current and opened. On failure, the current cache picks the dialog: a locked one
     * shows a notice, one with a code offers to overwrite, and anything else shows a generic
     * error. An encoding failure shows the same generic error.
     */
    private void handleUrlIntent(Uri url) {
        try
        {
            boolean result = Model.getModel().handleOpenURL(url);
            if (!result) {
                if (Model.getModel().get_curCache() != null && Model.getModel().get_curCache().get_locked()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.CL_url_locked)
                            .setTitle(String.format(getString(R.string.CL_alreadyexistslong), Model.getModel().get_curCache().get_gcCode()))
                            .setNeutralButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    })
                            .create().show();
                } else if (Model.getModel().get_curCache() != null && Model.getModel().get_curCache().get_gcCode().length() > 0) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.CL_overwrite)
                    .setCancelable(true)
                    .setTitle(Model.getModel().get_curCache().get_gcCode() + " " + getString(R.string.CL_alreadyexists))
                    .setPositiveButton(getString(R.string.overwrite),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    Model.getModel().processURLCommand(
                                            "add", "/cache", null, true);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                // An empty handler is enough here: AlertDialog buttons close the
                                // dialog after their listener runs.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).create().show();
                        } else {
                            new AlertDialog.Builder(this)
                                    .setMessage(R.string.CL_error_addcache_long)
                                    .setTitle(getString(R.string.CL_error))
                                    .setNeutralButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .create().show();
                        }
                    } else {
                            Cache newCache = Model.getModel().get_cachelist().get(0);
                            if (newCache != null) {
                                Model.getModel().set_curCache(newCache);
                                selectCache(newCache);
                            }
                    }
        } catch (UnsupportedEncodingException e) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.CL_error_addcache_long)
                    .setTitle(getString(R.string.CL_error))
                    .setNeutralButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            })
                    .create().show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to this screen, which picks up changes made to the model's list
        // while another activity was in front.
        refreshCaches();

        // Reset the code for the Cache to be added
        Preferences.removePreference(this, "addcache_code");

        // Registration lets the bus deliver LocationEvent to locationChanged; onPause undoes it.
        BusProvider.getInstance().register(this);
        // Requested on every resume, even when mLocation is already set; the flag tells onPause to
        // release it.
        LocationProvider.getInstance().registerHighAccuracy(this);
        isRequestingHighAccuracy = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Skipped once locationChanged has released the request after the first accurate fix.
        if (isRequestingHighAccuracy) {
            LocationProvider.getInstance().unregisterHighAccuracy();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.stored_caches, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // While the search field is open, the map button and the sort and add items are hidden,
        // and collapsing restores them. Returning true lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                findViewById(R.id.fab_map).setVisibility(View.GONE);
                menu.findItem(R.id.action_sort).setVisible(false);
                menu.findItem(R.id.action_add).setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                findViewById(R.id.fab_map).setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_sort).setVisible(true);
                menu.findItem(R.id.action_add).setVisible(true);
                return true;
            }
        });
        // The action view may be absent, so the listener and hint are set only when it exists.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);

            searchView.setQueryHint(getString(R.string.hint_search));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sort items only record the order and break out to the refreshCaches call below. Add,
        // settings and unknown items return before reaching it.
        switch (id) {
            case R.id.action_sort_gccode:
                setSortOrder(Constants.SORT_GCCODE);
                break;

            case R.id.action_sort_name:
                setSortOrder(Constants.SORT_NAME);
                break;

            case R.id.action_sort_status:
                setSortOrder(Constants.SORT_STATUS);
                break;

            case R.id.action_sort_distance:
                setSortOrder(Constants.SORT_DISTANCE);
                break;

            case R.id.action_sort_nosort:
                setSortOrder(Constants.SORT_NOSORT);
                break;

            case R.id.action_add:
                addCache();
                return true;

            case R.id.action_settings:
                openSettingsActivity();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

          refreshCaches();
          return true;
    }

    /**
     * Stores only the first fix whose reported accuracy is below 50, which Location gives in
     * metres; for example, 30 is taken and 80 waits for a later event. Once a fix is stored, the
     * high-accuracy request is released and every row is bound again with mLocation. Later events
     * are ignored because mLocation stays set.
     */
    @Subscribe
    public void locationChanged(LocationEvent locationEvent) {

        if(mLocation == null) {
            Location location = locationEvent.getLastLocation();

            if (location != null && location.getAccuracy() < 50.0f) {
                mLocation = new MyLocation(location.getLatitude(), location.getLongitude());
                LocationProvider.getInstance().unregisterHighAccuracy();
                isRequestingHighAccuracy = false;

                // Guards against the list or its adapter not being set when an event arrives.
                if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private void openSettingsActivity() {

        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.stored_caches_add_first)
    protected void addCache() {

      startActivity(new Intent(this, AddCache1SearchActivity.class));
    }

    private void setSortOrder(int sortOrder) {

        this.sortOrder = sortOrder;
    }

    /**
     * Sorts the list returned by get_cachelist with the comparator for sortOrder, then copies it
     * into mCaches; an empty list switches to the empty view instead. Because mCaches is filled in
     * that sorted order, positions in cachelist equal adapter positions, which
     * scrollToCurrentCache depends on.
     */
    private void refreshCaches() {
        mCaches.clear();
        final LinkedList<Cache> cachelist = Model.getModel().get_cachelist();
        Comparator<Cache> comp = Model.getModel().get_cache_sort_comparator(sortOrder, cachelist);
        Collections.sort(cachelist, comp);

        if (cachelist.size() == 0) {
            updateUI(true);
        }
        else {
            mCaches.addAll(cachelist);
            updateUI(false);
        }
        // Runs in both cases, so a list that has just become empty also drops its old rows.
        mRecyclerView.getAdapter().notifyDataSetChanged();

        scrollToCurrentCache(cachelist);
    }

    /**
     * Compares ids rather than objects and keeps scanning after a match, so when ids repeat the
     * last match wins. For example, if the current cache's id is at index 3 of 10, the list
     * scrolls to row 3.
     */
    private void scrollToCurrentCache(LinkedList<Cache> cachelist) {
        if (Model.getModel().get_curCache() != null) {
           for (int i = 0; i < cachelist.size(); i++) {
               if(cachelist.get(i).get_id() == Model.getModel().get_curCache().get_id()) {
                   mRecyclerView.scrollToPosition(i);
               }
            }
        }
    }

    /**
     * Reads the cache of an opened file (a name ending in .loc as LOC, any other as GPX) and opens
     * it, as after a link. A stored cache with the same code is updated unless it is locked.
     */
    private void handleFileIntent(Uri file) {
        // Any failure, from opening the stream through parsing to opening the cache, ends in the
        // generic add-cache error dialog.
        try {
            InputStream in = getContentResolver().openInputStream(file);
            try {
                // The content handler does the work, so the result is read afterwards from the
                // model's current cache rather than returned here. The extension test ignores
                // case, so a file ending in .LOC also uses the LOC handler.
                SAXParserFactory.newInstance().newSAXParser().parse(in,
                        file.getPath().toLowerCase().endsWith(".loc") ? new LOCContentHandler() : new GPXContentHandler());
            } finally {
                // Closed in finally so that a parse failure does not leave the stream open.
                in.close();
            }
            selectCache(Model.getModel().get_curCache());
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.CL_error_addcache_long)
                    .setTitle(getString(R.string.CL_error))
                    .setNeutralButton(getString(R.string.ok), null)
                    .create().show();
            e.printStackTrace();
        }
    }

    /**
     * Shows either the list with the map button or the empty view, never both; for example, true
     * hides the list and the button and shows the empty view. The trial-version view is hidden in
     * both cases.
     */
    private void updateUI(boolean listIsEmpty) {
        int emptyViewVisibility = listIsEmpty ? View.VISIBLE : View.GONE;
        int visibleWhenNotEmpty = listIsEmpty ? View.GONE : View.VISIBLE;
        mRecyclerView.setVisibility(visibleWhenNotEmpty);
        mFAB.setVisibility(visibleWhenNotEmpty);
        mEmptyView.setVisibility(emptyViewVisibility);

        View trialVersionView = findViewById(R.id.trial_version);
        trialVersionView.setVisibility(View.GONE);
       }

    /**
     * Sets the model's current cache first, so it is already in place when CacheActivity starts.
     * The adapter also uses it to mark the current row.
     */
    private void selectCache(Cache cache) {
        Model.getModel().set_curCache(cache);
        final Intent intent = new Intent(this, CacheActivity.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Replaces mCaches with the model's result rather than filtering it. Rows show the search
        // result until refreshCaches reloads the full sorted list on the next resume or sort.
        mCaches = Model.getModel().search_caches(s);
        mRecyclerView.getAdapter().notifyDataSetChanged();
        return false;
    }


    /**
     * Reads mCaches on every call, so replacing or refilling that field and then notifying is all
     * it takes to change the rows.
     */
    public class CachesAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_storedcache, parent, false);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            Cache cache = mCaches.get(position);

            // The current cache is matched by id, so a different object holding the same cache
            // still counts as current.
            Boolean isCurrent = (Model.getModel().get_curCache() != null && Model.getModel().get_curCache().get_id() == cache.get_id());

            holder.bindCache(cache, isCurrent);
        }

        @Override
        public int getItemCount() {
            return mCaches.size();
        }
    }


    /**
     * One row. It keeps the cache it was last bound to, opens that cache on tap and offers
     * deletion on a long press. Holders are reused, so mCache changes with every bind.
     */
    private class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private Cache mCache;
        private final CacheDetailView mCacheDetailView;

        public MyHolder(View itemView) {
            super(itemView);
            mCacheDetailView = (CacheDetailView) itemView.findViewById(R.id.detail);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setLongClickable(true);

            Drawable colorDrawable = new ColorDrawable(itemView.getContext().getResources().getColor(R.color.primaryLight));
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_activated}, colorDrawable);
            stateListDrawable.addState(StateSet.WILD_CARD, null);
        }

        public void bindCache(Cache cache, Boolean isCurrent) {
            mCache = cache;
            // mLocation is read at bind time, so rows bound before the first fix get null until
            // locationChanged binds them again.
            mCacheDetailView.fill(mCache, mLocation, isCurrent);
        }

        @Override
        public void onClick(View v) {
            // mCache is null only before the first bind.
            if(mCache != null) {
                selectCache(mCache);
            }
        }

        /**
         * Returning true consumes the press, so no click follows. The cache is removed only if
         * Delete is chosen.
         */
        @Override
        public boolean onLongClick(View v) {
            AlertDialog ad = new AlertDialog.Builder(StoredCachesActivity.this)
                    .setMessage(String.format(getString(R.string.deletecache), mCache.get_gcCode()))
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    deleteCache();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.cancel();

                                }
                            }).create();
            ad.show();
            return true;
        }

        /**
         * Removes the cache from the model first, then from mCaches by index so the adapter
         * updates just that row. updateUI switches to the empty view when the last row goes.
         */
        private void deleteCache() {
            Model.getModel().delete_cache(mCache);

            final int indexOf = mCaches.indexOf(mCache);
            mCaches.remove(indexOf);
            mRecyclerView.getAdapter().notifyItemRemoved(indexOf);
            updateUI(mCaches.isEmpty());
        }
    }
}
