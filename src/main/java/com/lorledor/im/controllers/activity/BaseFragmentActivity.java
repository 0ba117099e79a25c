/*
 * Activity base that puts one fragment at a time into android.R.id.content, the window's content
 * root, and shows Up in the action bar.
 */
package com.lorledor.im.controllers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that shows one fragment as its content, with Up in the action bar.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            // With the back stack entry, Back brings the previous fragment back; without it, the
            // old fragment is gone for good.
            transaction.addToBackStack(null);
        }
        // commit schedules the change, which then runs later on the main thread.
        transaction.commit();
    }
}
