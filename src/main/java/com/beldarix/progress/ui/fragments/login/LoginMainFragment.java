/*
 * Start screen with two image buttons, about and goals, each opening NotLoggedActivity with its
 * own code. Each image gets a touch listener from ImageViewClickImitator and a separate click
 * listener that starts the activity.
 */
package com.beldarix.progress.ui.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldarix.progress.R;
import com.beldarix.progress.classes.ImageViewClickImitator;
import com.beldarix.progress.ui.activities.NotLoggedActivity;
import com.beldarix.progress.ui.fragments.BaseFragment;

public class LoginMainFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_login_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        ImageView about = (ImageView) findViewById(R.id.about);
        // A separate touch listener instance is created for each image.
        about.setOnTouchListener(new ImageViewClickImitator());
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotLogged(1);
            }
        });

        ImageView goals = (ImageView) findViewById(R.id.goals);
        goals.setOnTouchListener(new ImageViewClickImitator());
        goals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goals image passes code 2, the about image code 1.
                showNotLogged(2);
            }
        });
    }

    /**
     * The code travels in the intent extra named "argument", aimed at NotLoggedActivity.
     */
    private void showNotLogged(int showWhatCode) {
        Intent intent = new Intent(getActivity(), NotLoggedActivity.class);
        intent.putExtra("argument", showWhatCode); //WHERE 1 - ABOUT, 2 - GOALS
        startActivity(intent);
    }
}
