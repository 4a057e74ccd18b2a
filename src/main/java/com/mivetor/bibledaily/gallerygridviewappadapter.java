package com.mivetor.bibledaily;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivetor.bibledaily.helper.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One square picture per path in GalleryMainActivity's grid. A tap opens the picture full screen.
 */
public class gallerygridviewappadapter extends BaseAdapter {
    private Activity _activity;
    private ArrayList<String> _filePaths;
    private GalleryMainActivity _gallery;

    public gallerygridviewappadapter(Activity activity, ArrayList<String> filePaths, GalleryMainActivity gallery) {
        _activity = activity;
        _filePaths = filePaths;
        _gallery = gallery;
    }

    @Override
    public int getCount() {
        return _filePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return _filePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cell is as wide as a column and as high as it is wide.
        int iSize = new Utils(_activity).getScreenWidth() / ((GridView) parent).getNumColumns();
        ImageView imageView = new ImageView(_activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new GridView.LayoutParams(iSize, iSize));
        Picasso.with(_activity).load(_filePaths.get(position)).resize(iSize, iSize).centerCrop().into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, FullScreenViewActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("FilePaths", _filePaths);
                intent.putExtra("Type", _gallery.strType);
                _activity.startActivity(intent);
            }
        });
        return imageView;
    }
}
