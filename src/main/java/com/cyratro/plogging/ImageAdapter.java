/*
 * Grid adapter for group icons given as an array of image URLs. Each cell is inflated fresh and
 * gets a ViewHolder carrying its two image views and URL. The holder goes to DownloadImageFromUrl,
 * which runs as an asynchronous task to fetch the image. Cells span the full grid width and are
 * 123 dp tall.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyratro.plogging.utils.ApplicationContextProvider;
import com.cyratro.plogging.utils.DisplayUtil;
import com.cyratro.plogging.utils.DownloadImageFromUrl;
import com.cyratro.plogging.utils.Global;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> imageURLArray = new ArrayList<String>();

    public ImageAdapter(Context context, String[] imageArray) {
        this.mContext = context;
        // Copies the array into a resizable list, so later changes do not write through to the
        // caller's array; a null array throws NullPointerException here.
        imageURLArray = new ArrayList<String>(Arrays.asList(imageArray));
    }
    public int getCount() {
        return imageURLArray.size();
    }
    public Object getItem(int i) {
        return null;
    }
    public long getItemId(int i) {
        return i;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        grid = new View(mContext);
        grid = inflater.inflate(R.layout.group_icon, null);
        holder = new ViewHolder();
        holder.imageNormal = (ImageView) grid.findViewById(R.id.icon_normal);
        holder.imageSelected = (ImageView) grid.findViewById(R.id.icon_select);
        if (position < imageURLArray.size()) {
            holder.imageURL = imageURLArray.get(position);
            Log.d("ImageAdapter", "position=" + position + ", holder.imageURL=" + holder.imageURL);
            // Each getView call starts a new download, so a cell that is drawn again fetches its
            // URL again.
            new DownloadImageFromUrl().execute(holder);
        }

        // A fixed 123 dp height keeps rows equal while images are still loading.
        int size = DisplayUtil.dip2px(ApplicationContextProvider.getContext(), 123.0f);
        grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));

        return grid;
    }

    public void notifyDataChanged() {
        if(Global.D)Log.d("ImageAdapter", "notifyDataChanged");
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public ImageView imageNormal;
        public ImageView imageSelected;
        public String imageURL;
        public Bitmap bm;
    }
}
