// Stand-in for the MediaChooser gallery library (not served here): its image tab. It scans
// shared storage's DCIM and Pictures folders, sub-folders included, for pictures and shows them
// in a grid; a tap sends the broadcast "lNc_imageSelectedAction" with that picture's path as
// the string list extra "list".
package com.learnncode.mediachooser.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class BucketImageFragment extends Fragment {

    private ImageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> paths = new ArrayList<>();
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        adapter = new ImageAdapter(getActivity(), paths);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> selected = new ArrayList<>();
                selected.add(adapter.getItem(position));
                getActivity().sendBroadcast(new Intent("lNc_imageSelectedAction").putStringArrayListExtra("list", selected));
            }
        });
        return grid;
    }

    private static void scan(File folder, ArrayList<String> paths) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                scan(file, paths);
            else if (file.getName().toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|bmp)"))
                paths.add(file.getAbsolutePath());
        }
    }

    public ImageAdapter getAdapter() {
        return adapter;
    }

    public static class ImageAdapter extends BaseAdapter {

        private final Context context;
        private final ArrayList<String> paths;

        ImageAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        public void addLatestEntry(String path) {
            paths.add(0, path);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 240));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            Picasso.with(context).load(new File(paths.get(position))).resize(125, 125).centerCrop().into(view);
            return view;
        }
    }
}
