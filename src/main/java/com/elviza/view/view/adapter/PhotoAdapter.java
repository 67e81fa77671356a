/*
 * Groups photos under the nearest known place and shows them as a sectioned grid of header rows
 * and thumbnails. setFullPhotoLocations builds candidate sections from the shared model (parking,
 * each waypoint that has a location, the cache, then a catch-all with no location), puts each
 * photo in the closest section, and flattens the non-empty sections into a list of header and
 * photo line items. Binding reads that list by position. Tapping a thumbnail posts a
 * ViewPhotoEvent with every photo location in display order and the index of the tapped one.
 */
package com.elviza.view.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviza.view.R;
import com.elviza.view.event.ViewPhotoEvent;
import com.elviza.view.model.Model;
import com.elviza.view.model.MyLocation;
import com.elviza.view.model.Waypoint;
import com.elviza.view.photo.ImageLoader;
import com.elviza.view.util.BusProvider;
import com.elviza.view.view.util.PhotoMetadata;
import com.tonicartos.superslim.GridSLM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyViewHolder> {

    private static final int VIEW_TYPE_HEADER = 1;

    private static final int VIEW_TYPE_CONTENT = 0;
    private final Context mContext;

    private ArrayList<LineItem> mItems;

    public PhotoAdapter(Context context, List<PhotoMetadata> fullPhotoLocations) {
        mContext = context;
        setFullPhotoLocations(fullPhotoLocations);
    }

    /**
     * mItems is replaced outright on each call, and no change notification is sent from here.
     */
    public void setFullPhotoLocations(List<PhotoMetadata> fullPhotoLocations) {
        mItems = new ArrayList<>();
        // position counts photos already placed and offset counts headers, so their sum is the
        // adapter index of the next header.
        int position = 0;
        int offset = 0;

        List<WaypointSection> waypointSections = createSections();

        // Get nearest waypoint for each photo
        for (int i = 0; i < fullPhotoLocations.size(); i++) {
            PhotoMetadata photoMetadata = fullPhotoLocations.get(i);
            MyLocation photoLocation = photoMetadata.getMyLocation();
            // The fallback is the last section, the location-less catch-all that createSections
            // always appends, so any photo with no section closer than 25 lands there.
            WaypointSection minDistanceSection = waypointSections.get(waypointSections.size() - 1);
            // Only a distance strictly below the current minimum wins, so on a tie the earlier
            // section keeps the photo.
            double minDistance = 25;
            for (WaypointSection waypointSection : waypointSections) {
                // Sections without a location are skipped, which covers the catch-all and a
                // parking section whose location is null.
                if (waypointSection.getMyLocation() != null) {
                    Double distance = waypointSection.getMyLocation().distanceTo(photoLocation);
                    if (distance < minDistance) {
                        minDistance = distance;
                        minDistanceSection = waypointSection;
                    }
                }
            }
            minDistanceSection.getPhotos().add(photoMetadata);
        }

        // Build lineitems from the sections
        for(WaypointSection waypointSection : waypointSections) {
            // Empty sections get no header, so they never appear in the grid.
            if (waypointSection.getPhotos().size() > 0) {
                // Example: with sections of 2 and 3 photos, the first header gets 0+0=0 and its
                // photos sit at 1 and 2; position is then 2 and offset 1, so the second header
                // gets 3 and its photos 4 to 6.
                int pos = position + offset++;

                // Every item in a section stores its header's adapter index, which GridSLM reads
                // as the section's first position.
                mItems.add(new HeaderItem(waypointSection.getName(), pos));

                for (PhotoMetadata photoMetadata : waypointSection.getPhotos()) {
                    mItems.add(new PhotoItem(photoMetadata.getFullPhotoLocation(), pos));
                    position++;
                }
            }
        }
    }

    private List<WaypointSection> createSections() {
        List<WaypointSection> waypointSections = new ArrayList<>();
        // Parking is added without a null check on its location; a null location means it never
        // wins a photo in the distance loop.
        waypointSections.add(new WaypointSection(mContext.getString(R.string.cache_parking), Model.getModel().get_curCache().get_parking()));
        List<Waypoint> wayPoints = Model.getModel().get_waypointlist();
        for(Waypoint wp : wayPoints) {
            MyLocation myLocation = wp.get_location();
            if (myLocation != null) {
                waypointSections.add(new WaypointSection(wp.get_name(), myLocation));
            }
        }
        MyLocation myLocation = Model.getModel().get_curCacheInfo().get_cache_location().get_location();
        if (myLocation != null) {
            waypointSections.add(new WaypointSection(mContext.getString(R.string.cache), myLocation));
        }
        // Must stay last: the assignment loop treats the final section as its fallback.
        waypointSections.add(new WaypointSection(mContext.getString(R.string.photo_section_other), null));

        return waypointSections;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_photo_header, parent, false);
            vh = new HeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_photo_thumbnail, parent, false);
            vh = new PhotoViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final LineItem item = mItems.get(position);
        final View itemView = holder.itemView;

        holder.bindItem(item);

        // place the item in its section of the SuperSLM grid
        GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
        lp.setSlm(GridSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // All items of one section share the header's index, which is how GridSLM groups them into
        // one block.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);

        // Only photo items get a click listener; headers stay inert.
        if (item instanceof PhotoItem) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is rebuilt from mItems on every tap, so it follows section order
                    // rather than the order the photos were passed in.
                    ArrayList<String> fullPhotoLocations = new ArrayList<>();
                    for(LineItem lineItem : mItems) {
                        if (lineItem instanceof PhotoItem) {
                            fullPhotoLocations.add(((PhotoItem) lineItem).fullPhotoLocation);
                        }
                    }
                    String fullPhotoLocation = ((PhotoItem) item).fullPhotoLocation;
                    // indexOf gives the first match, so if a location appears twice the index
                    // points at its first occurrence.
                    BusProvider.getInstance().post(new ViewPhotoEvent(fullPhotoLocations, fullPhotoLocations.indexOf(fullPhotoLocation)));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * sectionFirstPosition is the adapter index of the header that starts this item's section;
     * isHeader picks the view type.
     */
    private static class LineItem {
        public int sectionFirstPosition;
        public boolean isHeader;

        public LineItem(boolean isHeader, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    private static class HeaderItem extends LineItem {
        public String text;

        public HeaderItem(String text, int sectionFirstPosition) {
            super(true, sectionFirstPosition);
            this.text = text;
        }
    }

    private static class PhotoItem extends LineItem {
        public String fullPhotoLocation;

        public PhotoItem(String fullPhotoLocation, int sectionFirstPosition) {
            super(false, sectionFirstPosition);
            this.fullPhotoLocation = fullPhotoLocation;
        }
    }

    public static class PhotoViewHolder extends MyViewHolder {
        private Context mContext;
        private ImageView mImageView;

        PhotoViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            mImageView = (ImageView) view.findViewById(R.id.image);
        }

        @Override
        public void bindItem(LineItem lineItem) {
            PhotoItem photoItem = (PhotoItem) lineItem;

            // The thumbnail is fetched and rotated each time the holder is bound, with no caching
            // in this class.
            Bitmap bitmap = loadThumbnailImage(mContext, photoItem.fullPhotoLocation);
            mImageView.setImageBitmap(bitmap);
        }
    }

    public static class HeaderViewHolder extends MyViewHolder {
        private TextView mTextView;

        HeaderViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.text);
        }

        @Override
        public void bindItem(LineItem item) {
            HeaderItem headerItem = ((HeaderItem) item);
            mTextView.setText(headerItem.text);
        }
    }

    public abstract static class MyViewHolder extends RecyclerView.ViewHolder {
        MyViewHolder(View view) {
            super(view);
        }

        public abstract void bindItem(LineItem item);
    }

    public static Bitmap loadThumbnailImage(Context context, String fullPhotoLocation) {
        // The media id is the text after the last slash, so a location ending in /42 gives 42; a
        // non-numeric tail makes parseInt throw NumberFormatException.
        int originalImageId = Integer.parseInt(fullPhotoLocation.substring(fullPhotoLocation.lastIndexOf("/")+1, fullPhotoLocation.length()));
        Bitmap originalImage = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), originalImageId,MediaStore.Images.Thumbnails.MINI_KIND, null);
        try {
            // If reading the rotation fails, the exception is logged and the unrotated thumbnail
            // is returned.
            originalImage = ImageLoader.rotateBitmapIfNecessary(originalImage, Uri.parse(fullPhotoLocation), context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return originalImage;
    }

    /**
     * A photo bucket paired with a name and an optional location; setFullPhotoLocations fills
     * photos and then reads them to build line items.
     */
    private class WaypointSection {
        private List<PhotoMetadata> photos;
        private String name;
        private MyLocation myLocation;

        public WaypointSection(String name, MyLocation myLocation) {
            this.name = name;
            this.myLocation = myLocation;
            photos = new ArrayList<>();
        }

        public String getName() {
            return name;
        }

        public MyLocation getMyLocation() {
            return myLocation;
        }

        public List<PhotoMetadata> getPhotos() {
            return photos;
        }
    }
}
