package com.mivetor.bibledaily;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the wallpaper categories of the "CategoryList" extra, each with its picture and count. A
 * tap opens GalleryMainActivity for that category.
 */
public class category extends ListActivity {
    ArrayList<CategoryObject> arrCategories;
    private AppCompatDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categorylist);

        ActionBar bar = getDelegate().getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        arrCategories = (ArrayList<CategoryObject>) getIntent().getSerializableExtra("CategoryList");

        setListAdapter(new ArrayAdapter<CategoryObject>(this, R.layout.categoryitem, arrCategories) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row = inflater.inflate(R.layout.categoryitem, parent, false);
                CategoryObject oCategory = arrCategories.get(position);
                ((TextView) row.findViewById(R.id.txtCategoryName)).setText(oCategory.strCategory);
                ((TextView) row.findViewById(R.id.txtCategoryCount)).setText(oCategory.iCount + " Wallpapers");
                Picasso.with(category.this).load(oCategory.strFilePath).resize(200, 200).centerInside()
                        .into((ImageView) row.findViewById(R.id.imgCategory));
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, GalleryMainActivity.class);
        intent.putExtra("Type", arrCategories.get(position).strCategory);
        startActivity(intent);
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
