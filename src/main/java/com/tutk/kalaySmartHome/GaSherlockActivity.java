/*
 * Base activity that installs a custom ActionBarSherlock title bar and exposes its buttons to
 * subclasses. onCreate applies the theme and swaps the bar to the actionbar_title layout. It then
 * copies mstrTitle into the title view and hides the edit, add, done, save and cancel buttons,
 * while back and refresh keep their layout visibility. Subclasses reveal add through
 * showActionBarAddButton and use the two transition helpers for slide animations.
 */
package com.tutk.kalaySmartHome;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.smarthome.R;

public class GaSherlockActivity extends SherlockActivity {
    /**
     * Read only once, in onCreate. A subclass must assign it before calling super.onCreate for it
     * to appear, or later set title itself.
     */
    protected String mstrTitle;

    protected TextView title;
    protected ImageButton mActionBarBtn_Back;
    protected ImageButton mActionBarBtn_Refresh;
    protected TextView mActionBarBtn_edit;
    protected TextView  mActionBarBtn_done;
    protected ImageButton mActionBarBtn_Add;
    protected TextView mActionBarBtn_save;
    protected TextView mActionBarBtn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.Theme_Styled);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_title);

        title = (TextView) findViewById(R.id.actionbar_title_text);

        if (title != null)
            title.setText(mstrTitle);

        mActionBarBtn_Back = (ImageButton) findViewById(R.id.titlebar_back);
        mActionBarBtn_Refresh = (ImageButton) findViewById(R.id.titlebar_refresh);
        mActionBarBtn_Add = (ImageButton) findViewById(R.id.titlebar_add);
        mActionBarBtn_edit = (TextView)findViewById(R.id.titlebar_edit);
        mActionBarBtn_done = (TextView)findViewById(R.id.titlebar_done);
        mActionBarBtn_save = (TextView)findViewById(R.id.titlebar_save);
        mActionBarBtn_cancel = (TextView)findViewById(R.id.titlebar_cancel);
        // Unlike title, these views are used without null checks, so the custom layout must
        // contain every one of them.
        mActionBarBtn_edit.setVisibility(View.INVISIBLE);
        mActionBarBtn_Add.setVisibility(View.INVISIBLE);
        mActionBarBtn_done.setVisibility(View.INVISIBLE);
        mActionBarBtn_save.setVisibility(View.INVISIBLE);
        mActionBarBtn_cancel.setVisibility(View.INVISIBLE);

    }


    /**
     * A null listener keeps any click listener set earlier. Hiding uses INVISIBLE, so the button
     * keeps its space in the bar.
     */
    protected void showActionBarAddButton(boolean show, View.OnClickListener listener) {
        if (mActionBarBtn_Add != null) {
            mActionBarBtn_Add.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (listener != null)
                mActionBarBtn_Add.setOnClickListener(listener);
        }
    }

    /**
     * finish comes first, then overridePendingTransition replaces the exit animation with the
     * slide-back pair.
     */
    protected void doTransitionBack() {
        this.finish();
        overridePendingTransition(R.anim.ani_slide_left_in, R.anim.ani_slide_right_out);
    }

    /**
     * Only sets the animation. A caller starts the next activity first, because the override
     * applies to the transition that was just started.
     */
    protected void doTransitionNext() {
        overridePendingTransition(R.anim.ani_slide_right_in, R.anim.ani_slide_left_out);
    }


}
