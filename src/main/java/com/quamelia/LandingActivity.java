/*
 * Shows one downloaded plist as a plain list, fetching it first when it isn't stored. Once stored,
 * that copy is shown on every later visit without fetching again. Taps go to
 * BasicActivity.handleEvent, so a landing entry can open further landing pages.
 */
package com.quamelia;

import android.os.Bundle;
import android.widget.ListView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.storage.FileHandler;

// A landing page: the elements of the plist that the extra "name" names.
public class LandingActivity extends BasicActivity {
    private ListView listView;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        setTitle(getIntent().getStringExtra("title"));
        // name must be set before hasData runs, because hasData reads this field, not the intent.
        name = getIntent().getStringExtra("name");
        if (hasData()) {
            setupData(name);
        } else {
            setupInitialData(name, true);
        }
    }

    @Override
    protected boolean hasData() {
        return new FileHandler(this).getScreen(name) != null;
    }

    @Override
    protected void setupData(String name) {
        ScreenAdapter adapter = new ScreenAdapter(this, new FileHandler(this).getScreen(name).getScreenElements());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, pos, id) -> handleEvent(adapter.getItem(pos)));
    }

    @Override
    protected String getBackgroundFileName() {
        return null;
    }
}
