/*
 * A FragmentActivity that inflates a SlidingMenu from a layout in onCreate and attaches it to
 * itself in onPostCreate, after the subclass has set its content. Subclasses supply the menu panel
 * through setBehindContentView and reach the menu through getSlidingMenu.
 */
package com.slidingmenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.slidingmenu.lib.internal.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity{
    
    private SlidingMenu mSlidingMenu;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mSlidingMenu = (SlidingMenu) LayoutInflater.from(this)
                .inflate(R.layout.slidingmenumain, null);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        mSlidingMenu.attachToActivity(this);
    }
    
    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
    
    /**
     * Must be called after onCreate, since the menu is created there.
     */
    public void setBehindContentView(int id) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(id, null));
    }

    
    /**
     * Falls back to the SlidingMenu when the view is not found in the normal Activity
     */
    @Override
    public View findViewById(int v) {
        View view = super.findViewById(v);
        // The null check covers lookups made before onCreate has inflated the menu.
        if (view == null && mSlidingMenu != null) {
            return mSlidingMenu.findViewById(v);
        }
        return view;
    }
}
