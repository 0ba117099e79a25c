/*
 * Hosts the reply-history screen. onCreate reads the "index", "edit_id" and "obj" extras and tints
 * the action bar and status bar from the saved theme. It builds a ReplyHistoryFragment only on a
 * fresh start and reuses the restored one otherwise. The menu's keyboard item is kept in the
 * public emoji field so the fragment can swap its icon, and menu actions other than Up are passed
 * to the fragment's handleMenuItem.
 */
package com.lorledor.im.controllers.whatsapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;

import com.lorledor.dreamers.R;
import com.lorledor.im.controllers.activity.BaseFragmentActivity;
import com.lorledor.im.controllers.activity.color.MaterialColor;
import com.lorledor.im.controllers.activity.color.MaterialColors;
import com.lorledor.im.util.KeyboardHelper;

public class ReplyHistoryActivity extends BaseFragmentActivity {

    static {
        // Runs once when the class loads, so AppCompat can load vector drawable resources such as
        // the menu icons on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    ReplyHistoryFragment fragment;
    protected KeyboardHelper keyboardUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("index", 0);
        long id = getIntent().getLongExtra("edit_id", 0);
        getSupportActionBar().setTitle(R.string.reply_history);
        keyboardUtils = new KeyboardHelper(this);
        setActionBarColor();
        // After a configuration change the fragment manager has already restored the fragment, so
        // building another here would show a second copy.
        if (savedInstanceState == null) {
            fragment =
                    ReplyHistoryFragment.newInstance
                            (
                                    index,
                                    id,
                                    (StoryObject) getIntent().getSerializableExtra("obj")
                            );
            showFragment(fragment, false);
        } else {
            fragment = (ReplyHistoryFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    private void setActionBarColor() {
        // The saved theme number indexes CONVERSATION_PALETTE and falls back to entry 0 when
        // "app_theme" has never been stored.
        MaterialColor materialColor = MaterialColors.CONVERSATION_PALETTE.get(getSharedPreferences("wall", Context.MODE_PRIVATE).getInt("app_theme", 0));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(materialColor.toActionBarColor(this)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(materialColor.toStatusBarColor(this));
        }
    }

    public static final int TYPE_ME = 0;

    public static final int TYPE_GROUP = 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_about, menu);
        emoji = menu.findItem(R.id.keyboard);
        Drawable icon = emoji.getIcon();
        // mutate() gives this item its own drawable state, so the white tint does not spread to
        // other users of the same icon resource.
        icon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        emoji.setIcon(icon);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return fragment.handleMenuItem(item);
    }

    public MenuItem emoji;
}
