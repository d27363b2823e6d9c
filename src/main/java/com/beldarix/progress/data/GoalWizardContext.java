/*
 * Holds the form state of the goal-creation wizard as one shared instance reached through
 * getInstance. The state covers the goal name and description, chosen image URIs, uploaded image
 * ids, stages, category, labels and privacy. Each setter stores the given reference directly,
 * without copying. reset nulls each list and string field.
 */
package com.beldarix.progress.data;

import android.net.Uri;

import com.beldarix.progress.app.BusProvider;

import java.util.List;

public class GoalWizardContext {

    public static final String TAG = GoalWizardContext.class.getSimpleName();

    private static final GoalWizardContext WIZARD_CONTEXT = new GoalWizardContext();

    private GoalItem mGoal;
    private List<Uri> mImages;
    private List<GoalItem> mStages;
    private int mCategoryCode;
    private List<String> mLabels;
    private String mPrivacy;
    private List<Long> mImagesIds;

    static {
        WIZARD_CONTEXT.reset();
    }

    public static GoalWizardContext getInstance() {
        return WIZARD_CONTEXT;
    }

    private GoalWizardContext() {
        // Registration happens once, when the single instance is built.
        BusProvider.getInstance().register(this);
    }

    public void reset() {
        mGoal = null;
        mImages = null;
        mStages = null;
        mLabels = null;
        mImagesIds = null;
        mPrivacy = null;
    }

    public GoalItem getGoal() {
        return mGoal;
    }

    public void setGoal(GoalItem goal) {
        mGoal = goal;
    }

    public List<Uri> getImages() {
        return mImages;
    }

    /**
     * Keeps the caller's list itself, so later changes to it are visible through getImages.
     */
    public void setImages(List<Uri> imagesUris) {
        mImages = imagesUris;
    }

    public List<GoalItem> getStages() {
        return mStages;
    }

    public void setStages(List<GoalItem> stages) {
        mStages = stages;
    }

    public int getCategoryCode() {
        return mCategoryCode;
    }

    public void setCategoryCode(int categoryCode) {
        mCategoryCode = categoryCode;
    }

    public List<String> getLabels() {
        return mLabels;
    }

    public void setLabels(List<String> labels) {
        mLabels = labels;
    }

    public String getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(String privacy) {
        mPrivacy = privacy;
    }

    public List<Long> getImagesIds() {
        return mImagesIds;
    }

    public void setImagesIds(List<Long> imagesIds) {
        // Stores the list as given, with no merging.
        mImagesIds = imagesIds;
    }

    /**
     * Plain name and description pair for the goal and for each stage; because equals is not
     * overridden, two items are equal only when they are the same object.
     */
    public static class GoalItem {

        public final String name;

        public final String description;

        public GoalItem(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }
}
