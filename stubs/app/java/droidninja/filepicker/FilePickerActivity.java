/*
 * Stand-in for the FilePicker library's photo screen: lists the image files in the device's
 * pictures folder; each tap adds one to the selection, and once it holds the maximum count the
 * paths go back as "SELECTED_PHOTOS".
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilePickerActivity extends Activity {

    static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_THEME = "theme";
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private final List<File> photos = new ArrayList<>();
    private ArrayList<String> selected;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        selected = getIntent().getStringArrayListExtra(KEY_SELECTED_PHOTOS);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (file.isFile() && IMAGE_TYPES.contains(type)) {
                    photos.add(file);
                    names.add(name);
                }
            }
        }
        if (names.isEmpty()) {
            names.add("No photos found");
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < photos.size()) {
                    select(photos.get(position));
                }
            }
        });
        setContentView(list);
    }

    /**
     * The library toggles a photo on each tap and returns on a done action. Here each tap appends
     * the path, even one already chosen. The screen closes as soon as the count reaches maxCount,
     * with preselected paths included in that count.
     */
    private void select(File photo) {
        selected.add(photo.getAbsolutePath());
        if (selected.size() >= maxCount) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected));
            finish();
        }
    }
}
