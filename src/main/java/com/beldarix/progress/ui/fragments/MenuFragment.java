/*
 * Builds the side menu: a profile header with avatar, name and level progress, and seven rows,
 * each tagged with an Item describing it. A click on a row posts FragmentMenuItemSelectedEvent and
 * moves the highlight, which also hides the dividers on both sides of the highlighted row. The
 * feed and messages rows carry red counters driven by bus events. My goals has an extra button
 * that posts the new-goal wizard event. The highlighted Item is saved in the instance state and
 * restored when the view is recreated.
 */
package com.beldarix.progress.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.AnswersEvents;
import com.beldarix.progress.app.events.data.CountNewMessagesChangedEvents;
import com.beldarix.progress.app.events.navigation.FragmentMenuItemSelectedEvent;
import com.beldarix.progress.app.events.navigation.ShowNewGoalWizardEvent;
import com.beldarix.progress.classes.CircleTransform;
import com.beldarix.progress.classes.ImageViewClickImitator;
import com.beldarix.progress.data.DataContext;
import com.beldarix.progress.data.LevelInfo;
import com.beldarix.progress.model.Profile;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.services.AudioService;
import com.beldarix.progress.ui.views.SPProgress;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which onSaveInstanceState stores the highlighted Item and onViewCreated
     * reads it back.
     */
    public final String LAST_SELECTED_MENU_ITEM_ID = "last_selected_menu_item_id";

    /**
     * One menu row, given by its view id and its icon and title resources. It is Serializable so
     * it can be placed in the saved-state Bundle.
     */
    public static class Item implements Serializable {
        public final int id;
        public final int icon;
        public final int title;

        public Item(int id, int icon, int title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        /**
         * Two items are equal when their view ids match, whatever their icon and title. onClick
         * relies on this to tell a new selection from a repeat.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof Item) {
                Item other = (Item) o;
                if (other.id == id) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Hashes by id alone, which matches equals.
         */
        @Override
        public int hashCode() {
            return id;
        }
    }

    /**
     * Red counter views for the feed and messages rows. updateField assigns them, and they are
     * visible only for nonzero counts.
     */
    private TextView mNewAnswers, mNewMessages;

    /**
     * Item whose row is highlighted. Setup sets it to the feed row and each selection replaces it.
     * Its id locates the row to unhighlight.
     */
    private Item mLastSelectedMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initProfile();

        // Feed is the only row created selected, so mLastSelectedMenuItem is set before any
        // restore or click reads it. Every init call looks up rows through getView, so all of them
        // need the inflated view.
        initExtraInfoMenuItem(new Item(R.id.menu_feed, R.drawable.st_ic_feed, R.string.news), true);
        initMyGoalMenuItem(new Item(R.id.menu_my_goals, R.drawable.st_ic_my_goals, R.string.my_goals), false);
        initExtraInfoMenuItem(new Item(R.id.menu_messages, R.drawable.st_ic_messages, R.string.messages), false);
        initMenuItem(new Item(R.id.menu_goals, R.drawable.st_ic_goals, R.string.goals), false);
        initMenuItem(new Item(R.id.menu_about, R.drawable.st_ic_about, R.string.about), false);
        initMenuItem(new Item(R.id.menu_profile, R.drawable.st_ic_profile, R.string.profile), false);
        initMenuItem(new Item(R.id.menu_logout, R.drawable.st_ic_logout, R.string.exit), false);

        // On recreation, the highlight moves from the feed row to the saved item's row.
        if (savedInstanceState != null) {
            Item savedSelectedMenuItem = (Item) savedInstanceState.getSerializable(LAST_SELECTED_MENU_ITEM_ID);
            changeSelectedMenuItem(getView().findViewById(savedSelectedMenuItem.id));
        }
    }

    private void initProfile() {
        Profile profile = DataContext
                .getInstance()
                .getProfile();
        // Without a profile, the avatar, name and progress bar keep their layout defaults.
        if (profile != null) {
            initProfileAvatar(profile);

            TextView profileName = (TextView) getView().findViewById(R.id.profile_name);
            profileName.setText(profile.username);

            initProfileProgress(profile.experience);
        }
    }

    private void initProfileProgress(float experience) {
        LevelInfo levelInfo = DataContext
                .getInstance()
                .getLevelInfo();
        // Without level info the bar is left as it is; otherwise it shows the value LevelInfo
        // derives from the experience.
        if (levelInfo != null) {
            SPProgress progress = (SPProgress) getView().findViewById(R.id.menu_progress);
            float progressValue = levelInfo.getProgress(experience);
            progress.setProgress(progressValue);
        }
    }

    private void initProfileAvatar(Profile profile) {
        ImageView profileAvatar = (ImageView) getView().findViewById(R.id.profile_avatar);

        profileAvatar.setOnTouchListener(new ImageViewClickImitator());
        // Tapping the avatar performs a click on the profile row, so it runs through onClick: the
        // selection event is posted and the highlight moves to that row.
        profileAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().findViewById(R.id.menu_profile).performClick();
            }
        });

        Picasso.with(getActivity())
                .load(BeldaRixClient.imageUrl("http://goals-site.example/" + profile.avatar_url))
                .transform(new CircleTransform())
                .into(profileAvatar);
    }

    private void initMenuItem(Item item, boolean isSelected) {
        View menuItem = getView().findViewById(item.id);
        menuItem.setOnClickListener(this);

        // The tag has to be set before setMenuItemSelected, which reads it back, and onClick uses
        // it to build the selection event.
        menuItem.setTag(item);

        TextView menuItemTitle = (TextView) menuItem.findViewById(R.id.menu_item_title);
        menuItemTitle.setText(item.title);

        setMenuItemSelected(menuItem, isSelected);

        ImageView icon = (ImageView) menuItem.findViewById(R.id.menu_item_icon);
        icon.setImageResource(item.icon);

        // Only a row created selected becomes the highlighted item.
        if(isSelected){
            mLastSelectedMenuItem = item;
        }
    }

    /**
     * Adds a new-goal button to the row's extra area. The container is tagged with the Integer id
     * rather than an Item, which is how onClick sends its clicks to handleExtra without moving the
     * highlight.
     */
    private void initMyGoalMenuItem(Item item, boolean isSelected) {
        initMenuItem(item, isSelected);

        ViewGroup extraContainer = (ViewGroup) ((getView().findViewById(item.id))).findViewById(R.id.menu_item_extra);
        extraContainer.setTag(item.id);
        extraContainer.setOnClickListener(this);

        extraContainer.addView(
                ((LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.menu_item_extra_new_goal, extraContainer, false));

    }

    /**
     * Adds a red counter to the row, hidden until a count event with a nonzero value arrives, and
     * stores it in a field for those events.
     */
    private void initExtraInfoMenuItem(Item item, boolean isSelected) {
        initMenuItem(item, isSelected);

        ViewGroup extraContainer = (ViewGroup) ((getView().findViewById(item.id))).findViewById(R.id.menu_item_extra);
        TextView extraInfo = (TextView) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.menu_item_red_counter_extra, extraContainer, false);
        extraInfo.setVisibility(View.GONE);
        extraContainer.addView(extraInfo);

        updateField(item.id, extraInfo);
    }

    /**
     * The feed id maps to the answers counter; any other id is taken as the messages counter.
     */
    private void updateField(int id, TextView extraInfo) {
        if (id == R.id.menu_feed) {
            mNewAnswers = extraInfo;
        } else {
            mNewMessages = extraInfo;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(LAST_SELECTED_MENU_ITEM_ID, mLastSelectedMenuItem);
    }

    @Override
    public void onClick(final View view) {
        // Clicks on an extra area go to handleExtra. Every other click comes from a row tagged
        // with an Item.
        if (view.getId() == R.id.menu_item_extra) {
            handleExtra((Integer) view.getTag());
        } else {
            Item item = (Item) view.getTag();
            BusProvider
                    .getInstance()
                    .post(new FragmentMenuItemSelectedEvent(item, !item.equals(mLastSelectedMenuItem)));

            changeSelectedMenuItem(view);
        }
    }

    /**
     * Every extra button calls toggle first, and only the my-goals id then goes on to post the
     * new-goal wizard event.
     */
    private void handleExtra(int menuItemId) {
        toggle();
        if (menuItemId == R.id.menu_my_goals) {
          handleNewGoal();
        }
    }

    private void handleNewGoal() {
        BusProvider
                .getInstance()
                .post(new ShowNewGoalWizardEvent());
    }

    /**
     * Unhighlights the previous row before highlighting the new one, so reselecting the same row
     * leaves it highlighted. The view passed in must carry an Item tag.
     */
    public void changeSelectedMenuItem(View selectedMenuItem) {
        Item item = (Item) selectedMenuItem.getTag();
        setMenuItemSelected(getView().findViewById(mLastSelectedMenuItem.id), false);
        setMenuItemSelected(selectedMenuItem, true);
        mLastSelectedMenuItem = item;
    }

    private void setMenuItemSelected(View menuItem, boolean selected) {
        Item item = (Item) menuItem.getTag();
        // findViewById on the row with its own id returns the row itself. The row has to be a
        // direct child of menu_container with a divider on each side.
        View viewItem = menuItem.findViewById(item.id);
        viewItem.setSelected(selected);

        ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.menu_container);
        int indexOfItem = viewGroup.indexOfChild(viewItem);
        changeDividerVisibility(viewGroup, indexOfItem, selected);
    }

    private void changeDividerVisibility(ViewGroup viewGroup, int indexOfItem, boolean selected) {
        // INVISIBLE keeps the dividers' space, so the rows do not shift when the highlight moves.
        // Example: a row at index 3 changes children 2 and 4.
        int visibility = selected ? View.INVISIBLE : View.VISIBLE;
        viewGroup.getChildAt(indexOfItem - 1).setVisibility(visibility);// div above
        viewGroup.getChildAt(indexOfItem + 1).setVisibility(visibility);// div bottom
    }


    public int getLastSelectedMenuItemId(){
        return mLastSelectedMenuItem.id;
    }


    @Subscribe
    public void onCountNewMessagesChanged(CountNewMessagesChangedEvents event) {
        // A zero count hides the badge. Otherwise the sound plays only when the event marks the
        // count as changed, and then the number is shown.
        if (event.countNewMessages == 0) {
            mNewMessages.setVisibility(View.GONE);
        } else {
            if (event.changed) {
                AudioService.playNewMessage(getActivity());
            }

            mNewMessages.setText(String.valueOf(event.countNewMessages));
            mNewMessages.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onNewAnswerChanged(AnswersEvents.CountNew.Out event) {
        // Answers follow the same rule, except the text is also set before the check, so a hidden
        // badge holds 0.
        mNewAnswers.setText(String.valueOf(event.countNew));
        if (event.countNew == 0) {
            mNewAnswers.setVisibility(View.GONE);
        } else {
            if (event.changed) {
                AudioService.playNewMessage(getActivity());
            }

            mNewAnswers.setText(String.valueOf(event.countNew));
            mNewAnswers.setVisibility(View.VISIBLE);
        }
    }

}
