/*
 * Shows a cache's HTML description and hint in a WebView, with a cache detail panel laid over its
 * top, and offers a menu action that opens the cache's listing in an external app. Any value not
 * supplied through setCacheAndDescription is taken from the Model's current cache when the view is
 * created. A scroll callback moves the panel along with the page. The scroll position is saved as
 * a fraction of the content height and reapplied once the recreated page finishes loading. Bus
 * events arrive only between onResume and onPause.
 */
package com.elviza.view.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elviza.view.R;
import com.elviza.view.event.EditCacheEvent;
import com.elviza.view.event.VisibilityEvent;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Model;
import com.elviza.view.util.BusProvider;
import com.elviza.view.util.Util;
import com.elviza.view.view.customview.CacheDetailView;
import com.elviza.view.view.customview.ObservableWebView;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class CacheDescriptionFragment extends Fragment {
    /**
     * Page wrapper: it hides the element with id hinttext, defines setVisibility for switching an
     * element's display by id, and starts the body with a 100px blank block above the description.
     */
    private static final String HTML_PREFIX = "<html><head><title>local</title><style type=\"text/css\">body {background-color: #EEEEEE; } " +
        "img {max-width: 100%} #hinttext { display: none; } #nodescr { padding: 10px; opacity: 0.54; }" +
        "</style><script language=\"JavaScript\">" +
        "function setVisibility(id, visibility) { document.getElementById(id).style.display = visibility; } </script>" +
        "</head><body><div style=\"height: 100px;\">&nbsp;</div>";
    private static final String HTML_POSTFIX = "</body></html>";
    private String mDescription;
    private Cache mCache;
    private String mHint;
    /**
     * Set from saved state in onActivityCreated and cleared by the first finished page load, so
     * the saved scroll fraction is applied only once.
     */
    private boolean mHasToRestoreState;
    /**
     * Scroll position as a fraction of the page content height, e.g. 0.25 for a page scrolled a
     * quarter of the way down.
     */
    private float mProgressToRestore;
    @InjectView(R.id.descr_details) CacheDetailView mCacheDetails;
    @InjectView(R.id.descr_details_container) View mDetailContainer;
    @InjectView(R.id.addcache_info) ObservableWebView mWebView;
    private boolean shouldShowActionExternalBrowser = true;

    /**
     * Takes effect only if called before onViewCreated; an argument left null is replaced there
     * from the Model's current cache.
     */
    public void setCacheAndDescription(Cache cache, String description, String hint){
        mCache = cache;
        mDescription = description;
        mHint = hint;
    }

    public void setShouldShowActionExternalBrowser(boolean shouldShowActionExternalBrowser) {
        this.shouldShowActionExternalBrowser = shouldShowActionExternalBrowser;
    }

    public CacheDescriptionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the values from setCacheAndDescription and the menu flag
        // across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int horizontalScroll, int verticalScroll) {
                // The container's parent must be a FrameLayout for this cast. Example:
                // bottomMargin 0 and a 40px scroll give topMargin -40, so the panel moves up with
                // the page text.
                FrameLayout.LayoutParams layoutParams  = (FrameLayout.LayoutParams) mDetailContainer.getLayoutParams();
                layoutParams.topMargin = layoutParams.bottomMargin - verticalScroll;

                mDetailContainer.setLayoutParams(layoutParams);
            }
        });

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // JavaScript is needed for the setVisibility function defined in HTML_PREFIX.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        if (mCache == null){
            mCache = Model.getModel().get_curCache();
        }
        if (mDescription == null) {
            mDescription = Model.getModel().get_curCacheInfo().get_description();
        }
        if (mHint == null) {
            mHint = Model.getModel().get_curCacheInfo().get_hint();
        }
        String noDescrText = getResources().getString(R.string.descr_aboutExplan);
        String hintHtml = Util.getOptionalHintHtml(mHint, getActivity());
        // An empty description shows the explanatory string alone, without the hint; otherwise the
        // hint markup follows the description.
        String htmlDescription = HTML_PREFIX + ("".equals(mDescription) ? noDescrText : (mDescription + hintHtml)) + HTML_POSTFIX;
        // The base URL lets relative addresses in the description resolve against the listing
        // site; links the user taps are handed off by MyWebViewClient.
        mWebView.loadDataWithBaseURL(null, htmlDescription, "text/html", "utf-8", "http://www.geocaching.com");
    }

    @OnClick(R.id.descr_details)
    protected void raiseEditCacheEvent() {
        BusProvider.getInstance().post(new EditCacheEvent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mHasToRestoreState = true;
            mProgressToRestore = savedInstanceState.getFloat("progress");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        mCacheDetails.fill(mCache, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * When the page is reported hidden, the detail panel is refilled from mCache. In every case
     * the options menu is rebuilt, so the browser action follows shouldShowActionExternalBrowser.
     */
    @Subscribe public void visibilityChanged(final VisibilityEvent visibilityEvent) {
        boolean visibleToUser = visibilityEvent.isVisible;
        if (!visibleToUser) {
            mCacheDetails.fill(mCache, null);
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mProgressToRestore = calculateProgression(mWebView);
        outState.putFloat("progress", mProgressToRestore);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (shouldShowActionExternalBrowser) {
            inflater.inflate(R.menu.fragment_description, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_browser:
                String gcCode = mCache.get_gcCode();
                String url = getUrlByCode(gcCode);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NO_HISTORY keeps the opened activity out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Picks the listing page from the code's two-letter prefix: OC, OP, OK, OB, OU and OR each go
     * to their own host's viewcache.php with wp set to the code, e.g. OC12AB gives wp=OC12AB. Any
     * other code, such as GC12AB, falls through to the default listing page, and so does a null
     * code, which is formatted as the text null.
     */
    private String getUrlByCode(String gcCode) {
        String baseUrl = null;
        if (gcCode != null) {
            if (gcCode.startsWith("OC")) {
                baseUrl = "www.opencaching.de";
            } else if (gcCode.startsWith("OP")) {
                baseUrl = "opencaching.pl";
            } else if (gcCode.startsWith("OK")) {
                baseUrl = "www.opencaching.org.uk";
            } else if (gcCode.startsWith("OB")) {
                baseUrl = "www.opencaching.nl";
            } else if (gcCode.startsWith("OU")) {
                baseUrl = "www.opencaching.us";
            } else if (gcCode.startsWith("OR")) {
                baseUrl = "www.opencaching.ro";
            }

            if (baseUrl != null) {
                return String.format(Locale.US, "http://%s/viewcache.php?wp=%s", baseUrl, gcCode);
            }
        }
        return String.format(Locale.US, "http://www.geocaching.com/seek/cache_details.aspx?wp=%s", gcCode);
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Every link the user follows leaves the WebView for an external viewer; returning true
         * stops the WebView from loading it itself.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clearing the flag first means later page loads do not scroll again.
            if (mHasToRestoreState) {
                mHasToRestoreState = false;
                // Runs once, 300 ms after the load finishes. Example: top 0, content height 2000
                // and fraction 0.25 give webviewsize 2000, positionInWV 500 and a scroll to y 500.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // calculate and restore position
                        float webviewsize = mWebView.getContentHeight() - mWebView.getTop();
                        float positionInWV = webviewsize * mProgressToRestore;
                        int positionY = Math.round(mWebView.getTop() + positionInWV);
                        mWebView.scrollTo(0, positionY);
                    }
                }, 300);
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Inverse of the restore in onPageFinished: with top 0, scrollY 500 and content height 2000 it
     * returns 0.25, which the restore turns back into y 500.
     */
    private float calculateProgression(WebView content) {
        float positionTopView = content.getTop();
        float contentHeight = content.getContentHeight();
        float currentScrollPosition = content.getScrollY();
        // a page not laid out yet has no height: it restores at its top
        return contentHeight == 0 ? 0 : (currentScrollPosition - positionTopView) / contentHeight;
    }
}
