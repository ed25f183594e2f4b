/*
 * Stand-in for com.nguyenhoanglam.imagepicker.activity.ImagePickerActivity (the ImagePicker
 * library by nguyenhoanglam), which no registry serves here: lists the image files of the folder
 * named by the "imageDirectory" extra (under the shared DCIM folder, e.g. DCIM/Camera) and
 * returns the tapped one as the parcelable ArrayList extra "selectedImages" with RESULT_OK.
 * Back returns RESULT_CANCELED.
 */
package com.nguyenhoanglam.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    private static final List<String> IMAGE_TYPES = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");

    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("imageTitle");
        setTitle(title != null ? title : intent.getStringExtra("folderTitle"));

        // The library uses this extra as the folder for photos taken with its camera and lists the
        // device's images through MediaStore; here it names the only folder listed.
        String directory = intent.getStringExtra("imageDirectory");
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                directory != null ? directory : "Camera");
        File[] files = folder.listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                int dot = name.lastIndexOf('.');
                if (file.isFile() && dot >= 0 && IMAGE_TYPES.contains(name.substring(dot))) {
                    images.add(file);
                    names.add(file.getName());
                }
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Image> selected = new ArrayList<>();
                selected.add(new Image(images.get(position).getAbsolutePath()));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", selected));
                finish();
            }
        });
        setContentView(listView);
    }
}
