// Stand-in for the picker screen of me.iwf.photopicker: a list, built in code, of the image files in the
// device's Pictures, DCIM and Download folders, the storage root and the app's external files; a tap toggles
// a file (up to the photo count), OK returns the chosen paths as the ArrayList extra "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private boolean showGif;
    private ListView listView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        showGif = getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false);
        setTitle("Photos");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        okButton = new Button(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, new ArrayList<>(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        collectImages();
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each image shows as its path text in a plain checklist, where the library's picker shows
        // a grid of thumbnails.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    Toast.makeText(PhotoPickerActivity.this, "At most " + maxCount + " photos", Toast.LENGTH_SHORT).show();
                }
                listView.setItemChecked(position, selected.contains(path));
                updateOkButton();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("No pictures found");
        root.addView(empty);
        listView.setEmptyView(empty);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        updateOkButton();
        setContentView(root);
    }

    private void updateOkButton() {
        okButton.setText("OK (" + selected.size() + "/" + maxCount + ")");
    }

    /**
     * Lists only image files found by walking the storage root (only the files directly in it) and
     * the Pictures, DCIM and Download folders and the app's external files folder, each down to
     * three folder levels, whereas the library's picker reads its photos from the MediaStore, so
     * images in other folders do not appear here.
     */
    private void collectImages() {
        File storage = Environment.getExternalStorageDirectory();
        addImages(storage, 0);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 3);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 3);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 3);
        addImages(getExternalFilesDir(null), 3);
        Collections.sort(paths);
    }

    /** Adds the image files of dir, and of its sub-folders down to the given depth. */
    private void addImages(File dir, int depth) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth > 0) {
                    addImages(file, depth - 1);
                }
            } else if (isImage(file.getName()) && !paths.contains(file.getAbsolutePath())) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    private boolean isImage(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp")
                || n.endsWith(".bmp") || (showGif && n.endsWith(".gif"));
    }
}
