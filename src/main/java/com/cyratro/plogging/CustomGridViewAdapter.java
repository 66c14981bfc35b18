/*
 * Grid adapter that shows attached-photo thumbnails, with at most Global.MAX_ATTACHED_COUNT cells.
 * It has a read-only mode and an edit mode; edit mode inflates a layout with a remove button.
 * Tapping a cell stores its index in Global.ATTACH_PHOTO_IDX. It then sends a filled slot's file
 * path to the context through ApiCallback, or, in edit mode, opens the image-source chooser for an
 * empty slot. Remove swaps in an empty AttachedPhoto and redraws the grid, so the list keeps its
 * length.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.cyratro.plogging.utils.ApplicationContextProvider;
import com.cyratro.plogging.utils.DisplayUtil;
import com.cyratro.plogging.utils.Global;

import java.util.ArrayList;

public class CustomGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AttachedPhoto> attachedPhotos;
    boolean isEditMode = false;

    public ApiCallback mCallback;
    private CustomGridViewAdapter mAdapter;

    public interface ApiCallback {
        void showBigImage(String imgUrl);
    }
    public CustomGridViewAdapter(Context context, ArrayList<AttachedPhoto> aPhotos, boolean isEdit) {
        this.mContext = context;
        this.attachedPhotos = aPhotos;
        this.isEditMode = isEdit;
        // The context must implement ApiCallback; otherwise this cast throws ClassCastException
        // while the adapter is being built.
        mCallback = (ApiCallback) context;
        this.mAdapter = this;
    }
    public int getCount() {
        // Caps the cell count; if the maximum were 3, a list of 5 photos would give 3 cells and a
        // list of 2 would give 2.
        return (attachedPhotos.size() <=Global.MAX_ATTACHED_COUNT ? attachedPhotos.size():Global.MAX_ATTACHED_COUNT);
    }
    public Object getItem(int i) {
        return null;
    }
    public long getItemId(int i) {
        return i;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        grid = new View(mContext);
        // convertView is never reused, so each call inflates a fresh cell whose layout depends on
        // the mode.
        if (!isEditMode) {
            grid = inflater.inflate(R.layout.thumbnail, null);
        } else {
            grid = inflater.inflate(R.layout.attached_photo, null);
        }
        holder = new ViewHolder();
        holder.btnAttached = grid.findViewById(R.id.button_attached);
        if (isEditMode) {
            holder.btnRemove = grid.findViewById(R.id.button_remove_attached);
        }
        // Positions past the list end stay blank and get no listeners.
        if (position < attachedPhotos.size()) {
            final AttachedPhoto attach = attachedPhotos.get(position);
            // Only a slot with a thumbnail gets an image; an empty slot keeps the layout's own
            // background.
            if( attach.getBmThumbnail()!=null ) {
                holder.btnAttached.setBackground(new ColorDrawable(Color.TRANSPARENT));
                holder.btnAttached.setImageDrawable(new BitmapDrawable(mContext.getResources(), attach.getBmThumbnail()));
            }
            // The position goes in the tag so the click handler reads the index of the cell
            // actually tapped.
            holder.btnAttached.setTag(Integer.valueOf(position));
            holder.btnAttached.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Global.ATTACH_PHOTO_IDX = (Integer) view.getTag();
                    // A filled slot opens the large image; an empty slot opens the chooser only in
                    // edit mode and does nothing in read-only mode.
                    if( attach.getBmThumbnail()!=null ) {
                        showBigImage( attach.getBmFilePath() );
                    } else {
                        if (isEditMode) {
                            Global.createChooseImageSourceAlertDialog(HotSpotDescriptionActivity.act);
                        }
                    }
                }
            });
            if (isEditMode) {
                // INVISIBLE rather than GONE keeps the button's space, so filled and empty cells
                // line up.
                holder.btnRemove.setVisibility((attach.getBmThumbnail() != null) ? View.VISIBLE : View.INVISIBLE);
                // The position is stored as the view id, and the remove handler reads it back from
                // there to know which slot to clear.
                holder.btnRemove.setId(position);
                holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        // Ignores an id that is no longer inside the list.
                        if( id >= attachedPhotos.size() ) return;
                        AttachedPhoto anAtt = new AttachedPhoto(null, "", null, "");
                        View vTmp = mAdapter.getView(id, null, null);
                        ImageView addImage = (ImageView) vTmp.findViewById(R.id.button_attached);
                        addImage.setBackgroundResource(R.drawable.addpicture_n);
                        // The slot is replaced, not removed, so later photos keep their positions;
                        // the empty entry has a null thumbnail and redraws as an empty slot.
                        attachedPhotos.set(id, anAtt);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        // The cell side is 160 dp in pixels, rounded half up; if dip2pxFloat returned 2.0 for 1
        // dp, 2.0 × 160 + 0.5 = 320.5 truncates to 320.
        int size = (int) (DisplayUtil.dip2pxFloat(ApplicationContextProvider.getContext(), 1.0f) * 160.0f + 0.5);
        grid.setLayoutParams(new AbsListView.LayoutParams(size, size));

        return grid;
    }

    public void notifyDataChanged() {
        if(Global.D)Log.d("CustomGridViewAdapter", "notifyDataChanged");
        notifyDataSetChanged();
    }

    public void showBigImage(String imgUrl) {
        if(Global.D)Log.d("showBigImage","imgUrl＝"+imgUrl);

        mCallback.showBigImage(imgUrl);
    }

    private class ViewHolder {
        public ImageView btnAttached;
        public Button btnRemove;
    }
}
