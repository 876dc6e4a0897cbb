/*
 * Gives its subclass screens a toolbar used as the action bar, and handles the menu they share.
 * The equalizer item stacks FragmentEq over the window's content. Six info items each open
 * ActivityTermsOfUse with a "show" extra naming the page. setVisibility reads mToolbar, so
 * initializeToolbar must have run first.
 */
package com.mellelio.marathi.ui;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellelio.marathi.R;

/**
 * Base of the screens with a toolbar: sets it as the action bar and opens the equalizer and the
 * info pages from its menu.
 */
public abstract class ActionBarCastActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    /**
     * Call after setContentView: the layout must hold R.id.toolbar.
     */
    protected void initializeToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    protected void setVisibility(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_equalizer) {
            // Added over android.R.id.content and put on the back stack, so Back removes the
            // equalizer and shows the screen again instead of finishing the activity.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentEq()).addToBackStack(null).commit();
            return true;
        }
        String show = null;
        if (id == R.id.menu_app_info) {
            show = "app_info";
        } else if (id == R.id.menu_features) {
            show = "features";
        } else if (id == R.id.menu_copy_right) {
            show = "copy_right";
        } else if (id == R.id.menu_disclaimer) {
            show = "disclaimer";
        } else if (id == R.id.menu_source) {
            show = "source";
        } else if (id == R.id.menu_content) {
            show = "content";
        }
        // Ids not matched above leave show null and go to the superclass, whose answer is
        // returned.
        if (show == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, ActivityTermsOfUse.class).putExtra("show", show));
        return true;
    }
}
