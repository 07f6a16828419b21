/*
 * Feeds the grid one square thumbnail per URI, in the order the list was given. Cells are recycled
 * through ViewHolder tags. URIs ending in mp4 load through Glide and all others through Picasso,
 * both center-cropped to 125 by 125 with the same placeholder and error drawable.
 */
package com.valberex.yourself.onlineimageeditor.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valberex.yourself.onlineimageeditor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

    private ArrayList<String> imageUrls;
    private Context context;
    private LayoutInflater inflater;

    public ImageListAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_image, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled cell may still have a Picasso load pending for its old position, and
            // cancelling it stops that image landing over the new one.
            Picasso.with(context).cancelRequest(holder.imageView);
        }
        String imageUrl = imageUrls.get(position);
        if (imageUrl.substring(imageUrl.length() - 3).equals("mp4")) {
            Glide.with(context).load(imageUrls.get(position)).centerCrop().override(125, 125)
                    .placeholder(R.drawable.progress_animation).crossFade()
                    .error(R.drawable.progress_animation)
                    .into(holder.imageView);
        } else {
            // Tagging with the context groups these requests, so Picasso can pause or cancel them
            // together.
            Picasso.with(context)
                    .load(imageUrls.get(position))
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.progress_animation)
                    .resize(125, 125)
                    .centerCrop()
                    .tag(context)
                    .into(holder.imageView);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public String getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the list order rather than the file.
        return position;
    }

    public static class ViewHolder {
        public ImageView imageView;
    }
}
