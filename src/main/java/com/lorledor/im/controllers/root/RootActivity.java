/*
 * Launcher screen holding one WhatStatusFragmentTab and a camera button. The tab is created only
 * on first launch and looked up again after recreation. Back first gives the tab a chance: while
 * its own-status list shows, Back only brings the button back.
 */
package com.lorledor.im.controllers.root;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorledor.dreamers.R;
import com.lorledor.im.controllers.whatsapp.WhatStatusFragmentTab;
import com.lorledor.im.controllers.whatsapp.demo.CameraActivity;

/**
 * The launcher: the status tab (private, or public with extra isPrivate=false) and the camera
 * button that adds a status.
 */
public class RootActivity extends AppCompatActivity {

    WhatStatusFragmentTab tab;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        fab = findViewById(R.id.fab_camera);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RootActivity.this, CameraActivity.class);
                // The extra is a long, so the receiver must read it with getLongExtra.
                i.putExtra("peer", -1L);
                startActivity(i);
            }
        });
        // After recreation the fragment manager restores the tab itself, and adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            tab = new WhatStatusFragmentTab();
            Bundle args = new Bundle();
            // Private unless the launching intent sets isPrivate to false.
            args.putBoolean("isPrivate", getIntent().getBooleanExtra("isPrivate", true));
            tab.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.root_content, tab).commit();
        } else {
            // Looks the restored tab up again, so tab isn't null after rotation.
            tab = (WhatStatusFragmentTab) getSupportFragmentManager().findFragmentById(R.id.root_content);
        }
    }

    /**
     * Hides the camera button while the own statuses' list shows.
     */
    public void hidefabs() {
        fab.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // While the tab reports its own statuses showing, Back is used up in re-showing the button
        // and the activity stays open.
        if (tab.isMyStatusShowing()) {
            fab.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }
}
