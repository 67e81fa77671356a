/*
 * Renders one row describing a cache: type icon, name, code, size with difficulty and terrain, and
 * a lock marker. It can also show a status or date line, bug and favorite counts, and an optional
 * bearing arrow with distance. Two XML attributes read in the constructor decide whether the arrow
 * and date areas are used at all, and init inflates the layout and applies them. fill then decides
 * for each cache what to show. Search results are dimmed and show the in-list label when the model
 * already holds their code, while stored caches show their found or started status with a relative
 * time.
 */
package com.elviza.view.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.model.Cache;
import com.elviza.view.model.Constants;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.SearchResult;
import com.elviza.view.util.Util;

public class CacheDetailView extends FrameLayout {

    /**
     * Read once from the showArrow and showDate attributes, both false when absent; mShowArrow
     * also gates the whole distance block in fill.
     */
    private boolean mShowArrow;
    private boolean mShowDate;

    private View mFavoritesView;
    private View mBugsView;
    private View mExtraInfo2View;
    private View mLockedView;
    private View mContainerView;
    private ImageView mArrowImgView;
    private TextView mArrowTextView;
    private ImageView mTypeView;
    private TextView mTitleView;
    private TextView mExtraInfoView;
    private TextView mGCCodeView;
    private TextView mDateView;

    public CacheDetailView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        // The TypedArray is recycled after reading; init runs afterwards so both flags are set
        // before the visibilities are applied.
        TypedArray a = context.obtainStyledAttributes(attrSet, R.styleable.CacheDetailView);
        mShowArrow = a.getBoolean(R.styleable.CacheDetailView_showArrow, false);
        mShowDate = a.getBoolean(R.styleable.CacheDetailView_showDate, false);
        a.recycle();
        init();
    }
    
    private void init() {
        inflate(getContext(), R.layout.view_cachedetail, this);
        mContainerView = findViewById(R.id.cachedetail_container);
        mArrowImgView = (ImageView) findViewById(R.id.detail_arrow);
        mArrowTextView = (TextView) findViewById(R.id.detail_distance);
        mTypeView = (ImageView) findViewById(R.id.detail_gctype);
        mTitleView = (TextView) findViewById(R.id.detail_title);
        mExtraInfoView = (TextView) findViewById(R.id.detail_extrainfo);
        mGCCodeView = (TextView) findViewById(R.id.detail_gccode);
        mLockedView = findViewById(R.id.detail_locked);
        mDateView = (TextView) findViewById(R.id.detail_date);
        mExtraInfo2View = findViewById(R.id.detail_extrainfo2);
        mBugsView = findViewById(R.id.detail_bugs);
        mFavoritesView = findViewById(R.id.detail_favorites);

        mArrowImgView.setVisibility(mShowArrow ? VISIBLE : GONE);
        mArrowTextView.setVisibility(mShowArrow ? VISIBLE : GONE);

        mDateView.setVisibility(mShowDate ? VISIBLE : GONE);
        // The date line and the second info line share a spot, and exactly one of them is visible;
        // fill overrides this choice for each cache.
        mExtraInfo2View.setVisibility(mShowDate ? GONE: VISIBLE);
    }

    public void fill(Cache cache, MyLocation location) {
        fill(cache, location, false);
    }

    /**
     * showMarked switches the title, code, extra info and date to bold. location may be null,
     * which hides the arrow and distance.
     */
    public void fill(Cache cache, MyLocation location, Boolean showMarked) {

        Context ctx = getContext();

        mContainerView.setVisibility(View.VISIBLE);

        // A search result the user has logged gets a distinct type icon; other caches never count
        // as logged here.
        boolean searchAndLogged = cache instanceof SearchResult && ((SearchResult) cache).getLogged();

        Util.updateCacheTypeView(mTypeView, cache.get_type(), cache.get_found(), searchAndLogged);
        mTitleView.setText(cache.get_name());
        mGCCodeView.setText(cache.get_gcCode());
        // Example: size string "Small", difficulty 2.5 and terrain 1.0 give " | Small | 2.5/1.0";
        // String.format uses the default locale, so the decimal separator may be a comma.
        mExtraInfoView.setText(String.format(" | %s | %.1f/%.1f", Constants.getSizeString(cache.get_size()), cache.get_difficulty(), cache.get_terrain()));
        mLockedView.setVisibility(cache.get_locked() ? View.VISIBLE : View.GONE);

        mTitleView.setTypeface(null, showMarked ? Typeface.BOLD : Typeface.NORMAL);
        mGCCodeView.setTypeface(null, showMarked ? Typeface.BOLD : Typeface.NORMAL);
        mExtraInfoView.setTypeface(null, showMarked ? Typeface.BOLD : Typeface.NORMAL);
        mDateView.setTypeface(null, showMarked ? Typeface.BOLD : Typeface.NORMAL);

        String dateString;
        if (cache instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) cache;
            // For search results the date line never holds a date, only the in-list label, and it
            // is visible only when the model already contains the same code.
            dateString = ctx.getString(R.string.AL_inList);
            if (Model.getModel().containsCache(cache.get_gcCode())) {
                mDateView.setVisibility(View.VISIBLE);
                mExtraInfo2View.setVisibility(View.GONE);

                // Dims results already in the list to 54% opacity. Results not in the list are set
                // back to full opacity, since fill can run again on the same view for another
                // cache.
                mContainerView.setAlpha(0.54f);
            } else {
                mDateView.setVisibility(View.GONE);
                mExtraInfo2View.setVisibility(View.VISIBLE);

                mContainerView.setAlpha(1);

                // Bugs
                int numBugs = searchResult.getNumBugs();
                // A count of zero or less hides the badge; otherwise it reads "× n", so 3 bugs
                // show "× 3". Favorites below follow the same rule.
                if(numBugs <= 0) {
                    mBugsView.setVisibility(GONE);
                } else {
                    mBugsView.setVisibility(VISIBLE);
                    TextView nrOfBugs = (TextView) mBugsView.findViewById(R.id.detail_nrofbugs);
                    nrOfBugs.setText("× " + numBugs);
                }

                // Favorites
                int nrOfFavorites = searchResult.getFavorites();
                if(nrOfFavorites <=0) {
                    mFavoritesView.setVisibility(GONE);
                } else {
                    mFavoritesView.setVisibility(VISIBLE);
                    TextView tvFavorites = (TextView) mFavoritesView.findViewById(R.id.detail_nroffavorites);
                    tvFavorites.setText("× " + nrOfFavorites);
                }
            }
        } else {
            mDateView.setVisibility(View.VISIBLE);
            mExtraInfo2View.setVisibility(View.GONE);

            long date = cache.get_date();
            // The span is measured from now, so a date two days back yields a phrase like "2 days
            // ago", which is inserted into the found or started template.
            CharSequence historyString = DateUtils.getRelativeTimeSpanString(ctx, date);
            // Found takes priority over started; a cache that is neither shows the not-started
            // text with no time.
            if (cache.get_found()) {
                dateString = String.format(ctx.getString(R.string.cachelist_found), historyString);
            } else if (cache.get_hasStarted()) {
                dateString = String.format(ctx.getString(R.string.cachelist_started), historyString);
            } else {
                dateString = ctx.getString(R.string.CL_not_started);
            }
        }

        mDateView.setText(dateString);

        
        if(mShowArrow) {
            if (location == null) {
                mArrowImgView.setVisibility(View.GONE);
                mArrowTextView.setVisibility(View.GONE);
            } else {
                // Search results carry their own location, while stored caches measure to their
                // parking location.
                MyLocation cacheLocation;
                if (cache instanceof SearchResult)
                    cacheLocation = ((SearchResult) cache).getLocation();
                else
                    cacheLocation = cache.get_parking();
                // The rounded bearing is applied directly as the arrow image's rotation in
                // degrees.
                int bearing = (int) Math.round(location.bearingTo(cacheLocation));
                mArrowImgView.setRotation(bearing);

                //Distance
                double dDistanceSI = cacheLocation.distanceTo(location);
                int distanceUnit = Model.getModel().get_default_measuringUnit();
                // 0 = metric, anything else = imperial
                if (distanceUnit == Constants.METER) {
                    // Metric thresholds: 850 m shows "850 m"; 4321 m is 4.321 km, under 9.9, so
                    // "4.3 km"; 25000 m shows "25 km"; 1,500,000 m is over 999 km and shows
                    // ">999km".
                    if (dDistanceSI < 999) {
                        mArrowTextView.setText((int) Math.round(dDistanceSI) + " " + "m");
                    } else if ((dDistanceSI / 1000) < 9.9) {
                        mArrowTextView.setText(String.format("%.1f km", dDistanceSI / 1000));
                    } else if ((dDistanceSI / 1000) < 999) {
                        mArrowTextView.setText(String.format("%.0f km", dDistanceSI / 1000));
                    } else {
                        mArrowTextView.setText(">999km");
                    }
                } else {
                    // Imperial first converts meters to whole feet, and 5280 feet make a mile.
                    // Example: 700 ft stays "700 ft", and 3000 ft is 0.568 mi, under 9.9, so it
                    // shows "0.6 mi".
                    int distanceFeet = (int) Math.round((dDistanceSI / Constants.METERS_PER_FOOT));
                    if (distanceFeet < 999) {
                        mArrowTextView.setText("" + distanceFeet + " " + "ft");
                    } else if ((distanceFeet / 5280.) < 9.9) {
                        mArrowTextView.setText(String.format("%.1f mi", distanceFeet / 5280.));
                    } else if ((distanceFeet / 5280.) < 999) {
                        mArrowTextView.setText(String.format("%.0f mi", distanceFeet / 5280.));
                    } else {
                        mArrowTextView.setText(">999mi");
                    }

                }
                // Visibility is set back here because an earlier fill with a null location may
                // have hidden the arrow and distance.
                mArrowImgView.setVisibility(View.VISIBLE);
                mArrowTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
