/*
 * Holds the form state while an existing goal is edited, as one shared instance reached through
 * getInstance. createFromGoal seeds it from a loaded goal: name and description, copies of its
 * images and steps, category, tag names and privacy. The edit screens then record new image URIs,
 * images the user removed and new stages. setImagesIds joins the ids of kept images with newly
 * supplied ones. reset clears every field.
 */
package com.beldarix.progress.data;

import android.net.Uri;

import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.model.FullGoal;
import com.beldarix.progress.model.Image;
import com.beldarix.progress.model.Step;
import com.beldarix.progress.model.Feed.Tag;

import java.util.ArrayList;
import java.util.List;

public class GoalEditContext {

    public static final String TAG = GoalEditContext.class.getSimpleName();

    private static final GoalEditContext EDIT_CONTEXT = new GoalEditContext();

    private GoalItem mGoal;
    private int mCategoryCode;
    private List<String> mLabels;
    private String mPrivacy;

    private List<Image> mExistsImages;
    private List<Uri> mNewImages;
    private List<Image> mDeletedImages;
    private List<Long> mImageIds;

    private List<Step> mExistsStages;
    private List<GoalItem> mNewStages;

    static {
        EDIT_CONTEXT.reset();
    }

    public static GoalEditContext getInstance() {
        return EDIT_CONTEXT;
    }

    private GoalEditContext() {
        BusProvider.getInstance().register(this);
    }

    public void reset() {
        mGoal = null;
        mExistsImages = null;
        mNewImages = null;
        mExistsStages = null;
        mNewStages = null;
        // -1 is the value held until a category is set; createFromGoal overwrites it.
        mCategoryCode = -1;
        mLabels = null;
        mPrivacy = null;
        mDeletedImages = null;
        mImageIds = null;
    }

    public GoalItem getGoal() {
        return mGoal;
    }

    public void setGoal(GoalItem goal) {
        mGoal = goal;
    }

    public List<Image> getExistsImages() {
        return mExistsImages;
    }

    /**
     * Expects createFromGoal to have filled the existing-image list; the deleted list is created
     * on first use.
     */
    public void addDeletedImage(Image image) {
        if (mDeletedImages == null) {
            mDeletedImages = new ArrayList<>();
        }

        mDeletedImages.add(image);
        // Removal matches with Image.equals, and taking the image out here means its id is left
        // out when setImagesIds collects the kept image ids.
        mExistsImages.remove(image);
    }

    public List<Image> getDeletedImages() {
        return mDeletedImages;
    }

    public List<Step> getExistsSteps() {
        return mExistsStages;
    }

    public void setLabels(List<String> labels) {
        mLabels = labels;
    }

    public List<String> getLabels() {
        return mLabels;
    }

    public void setCategoryCode(int categoryCode) {
        mCategoryCode = categoryCode;
    }

    public int getCategoryCode() {
        return mCategoryCode;
    }

    public void setPrivacy(String privacy) {
        mPrivacy = privacy;
    }

    public String getPrivacy() {
        return mPrivacy;
    }

    public void setNewImages(List<Uri> newImagesUris) {
        mNewImages = newImagesUris;
    }

    public List<Uri> getNewImages() {
        return mNewImages;
    }

    public List<GoalItem> getStages() {
        return mNewStages;
    }

    public void setStages(List<GoalItem> stages) {
        mNewStages = stages;
    }

    public List<Long> getImagesIds() {
        return mImageIds;
    }

    public void setImagesIds(List<Long> imageIds) {

        // Builds a new list on each call rather than storing the argument: ids of the remaining
        // existing images come first, then the given ids; e.g. existing ids 4 and 7 plus argument
        // [12] give [4, 7, 12].
        mImageIds = new ArrayList<>();

        for (Image image : mExistsImages) {
            mImageIds.add(image.id);
        }

        mImageIds.addAll(imageIds);
    }

    public void createFromGoal(FullGoal fullGoal) {

        // The edited goal starts with finished set to false and keeps the goal's id.
        mGoal = new GoalItem(fullGoal.name, fullGoal.descr, false, fullGoal.id);

        // Copies into new lists so that removing an image or step here leaves fullGoal's own lists
        // untouched; the Image and Step objects themselves are shared.
        mExistsImages = new ArrayList<>();
        for (Image image : fullGoal.images) {
            mExistsImages.add(image);
        }

        mExistsStages = new ArrayList<>();
        for (Step step : fullGoal.steps) {
            mExistsStages.add(step);
        }

        mCategoryCode = fullGoal.category;

        mLabels = new ArrayList<>();
        // Only tag names are kept, as plain labels.
        for (Tag tag : fullGoal.tags) {
            mLabels.add(tag.name);
        }

        mPrivacy = fullGoal.privacy;
    }

    /**
     * Name, description, finished flag and id of the goal or of a stage.
     */
    public static class GoalItem {

        public final String name;
        public final String description;

        public final boolean finished;

        public final long id;

        public GoalItem(String name, String description, boolean finished, long id) {
            this.name = name;
            this.description = description;
            this.finished = finished;
            this.id = id;
        }

        /**
         * Equality and hashCode use only name and description, so two items with different ids or
         * finished flags compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GoalItem goalItem = (GoalItem) o;

            if (description != null ? !description.equals(goalItem.description) : goalItem.description != null)
                return false;
            if (name != null ? !name.equals(goalItem.name) : goalItem.name != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (description != null ? description.hashCode() : 0);
            return result;
        }
    }
}
