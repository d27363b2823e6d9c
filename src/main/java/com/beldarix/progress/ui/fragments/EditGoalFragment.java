/*
 * Lets the user edit a goal held in the shared GoalEditContext: name, description, photos, an
 * ordered list of stages, category, privacy and comma-separated labels. When the view is created,
 * the form is filled from the context and a categories request is posted on the Otto bus; the
 * answer arrives in onCategoriesSuccess and refills the category spinner. Saving copies the form
 * back into the context and then runs a chain of bus requests: upload new photos if there are any,
 * delete removed server photos if there are any, and finally send the edit. Each step is started
 * by the success handler of the step before it. Photo and stage rows carry their model objects in
 * view tags, which is how saving tells existing items from items added on this screen.
 */
package com.beldarix.progress.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.CategoriesEvents;
import com.beldarix.progress.app.events.communication.EditGoalEvents;
import com.beldarix.progress.app.events.communication.ImageDeleteEvents;
import com.beldarix.progress.app.events.communication.ImageUploadEvents;
import com.beldarix.progress.app.events.navigation.PopBackStackEvent;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.data.GoalEditContext;
import com.beldarix.progress.model.Image;
import com.beldarix.progress.model.Step;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.utils.BitmapUtils;
import com.beldarix.progress.utils.UriUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditGoalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell a camera result from a gallery result; any other
     * code is passed to the superclass.
     */
    private static final int CAMERA_REQUEST_CODE = 1001;
    private static final int GALLERY_REQUEST_CODE = 1002;
    /**
     * Bundle key for the camera output Uri, so that Uri survives recreation of the fragment while
     * the camera app is in front.
     */
    private static final String CURRENT_URI = "currentUri";

    private LayoutInflater mLayoutInflater;
    private ViewGroup mPhotos;
    private ViewGroup mStepsContainer;
    /**
     * Suffix shown after each stage's ordinal by renameStages, so the second row reads "2 "
     * followed by this text.
     */
    private String mStage;
    /**
     * The Uri the camera is told to write into; the camera result is read from here, not from the
     * returned intent.
     */
    private Uri mCurrentUriPhoto;
    private EditText mGoalName;
    private EditText mGoalDescr;
    /**
     * Stays null until the categories response arrives; formCategoryCode checks for null before
     * looking anything up.
     */
    private HashMap<Integer, String> mCategories = null;
    private Spinner mCategoriesSpinner;
    private Spinner mPrivacySpinner;
    /**
     * Singleton shared with the rest of the edit flow; the form is filled from it on creation and
     * written back to it on save.
     */
    private GoalEditContext mGoalEditContext = GoalEditContext.getInstance();
    private ArrayAdapter<String> mCategoriesAdapter;
    private View mProgress;
    private Button mSave;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStage = this.getString(R.string.new_goal_stage_upper);

        // Restoring the camera target lets a result that arrives after recreation still find the
        // new photo.
        if (savedInstanceState != null) {
            final String currentUri = savedInstanceState.getString(CURRENT_URI);
            if (currentUri != null) {
                mCurrentUriPhoto = Uri.parse(currentUri);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_goal, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Posted after initViews because the success handler refills mCategoriesAdapter, which
        // only exists once formCategories has run.
        BusProvider.getInstance().post(new CategoriesEvents.In());
    }

    private void initViews() {
        findViewById(R.id.edit_goal_back_button).setOnClickListener(this);
        mPhotos = (ViewGroup) findViewById(R.id.edit_goal_photos_container);
        mStepsContainer = (ViewGroup) findViewById(R.id.edit_goal_stage_container);
        mProgress = findViewById(R.id.edit_goal_progress);
        // Must be set before initImages and initSteps, which inflate their rows with it.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initTitle();
        initImages();
        initSteps();
        initSpinners();
        initLabels();
        initButton();
    }

    private void initTitle() {
        mGoalName = (EditText) findViewById(R.id.edit_goal_name);
        // Stored texts go through Html.fromHtml, so markup in them is rendered rather than shown
        // literally.
        mGoalName.setText(Html.fromHtml(mGoalEditContext.getGoal().name));
        // The watcher is added only after setText, so filling the field does not call
        // initButtonEnabled before initButton has assigned mSave.
        mGoalName.addTextChangedListener(mWatcher);
        mGoalDescr = (EditText) findViewById(R.id.edit_goal_description);
        mGoalDescr.setText(Html.fromHtml(mGoalEditContext.getGoal().description));
        mGoalDescr.addTextChangedListener(mWatcher);
    }

    private void initImages() {
        findViewById(R.id.edit_goal_add_photo).setOnClickListener(this);

        // Photos already on the server are loaded by URL and tagged with their Image, so
        // deletePhoto can record them for deletion and formImages skips them as not new.
        for (Image image : mGoalEditContext.getExistsImages()) {
            final View photoView = mLayoutInflater.inflate(R.layout.wizard_photo_item, null);
            final ImageView imageView = (ImageView) photoView.findViewById(R.id.photo_item_image);
            Picasso.with(getActivity())
                    .load(BeldaRixClient.imageUrl("http://goals.example/" + image.url))
                    .into(imageView);
            photoView.setTag(image);
            final View delete = photoView.findViewById(R.id.photo_item_delete);
            delete.setOnClickListener(this);
            // The delete button's tag is its row, so the shared onClick handler knows which row to
            // remove.
            delete.setTag(photoView);
            mPhotos.addView(photoView);
        }
    }

    private void initSteps() {
        findViewById(R.id.edit_goal_add_stage).setOnClickListener(this);

        for (Step step : mGoalEditContext.getExistsSteps()) {
            formStepView(step);
        }
    }

    private void formStepView(final Step step) {
        // The row's tag is the Step, or null for a stage added here; formStage turns null into id
        // -1.
        final ViewGroup stage = (ViewGroup) mLayoutInflater.inflate(R.layout.edit_stage_item, null);
        stage.setTag(step);

        final View title = stage.findViewById(R.id.stage_item_title_container);
        title.setOnClickListener(this);

        if (step != null) {
            // A completed step goes through the same toggle a tap on the title performs, flipping
            // the fresh row's check box and strike-through.
            if (SPHelper.isCompletedStep(step.status)) {
                changeStepFinished(title);
            }
            ((EditText) stage.findViewById(R.id.stage_item_name)).setText(Html.fromHtml(step.name));
            ((EditText) stage.findViewById(R.id.stage_item_description)).setText(Html.fromHtml(step.descr));
        }

        final View closeView = stage.findViewById(R.id.stage_item_delete);
        closeView.setTag(stage);
        closeView.setOnClickListener(this);
        mStepsContainer.addView(stage);
        // Renumbers all rows after each add, so a new row shows the next ordinal.
        renameStages();
    }

    private void initSpinners() {
        formPrivacy();
        formCategories();
    }

    private void formPrivacy() {
        mPrivacySpinner = (Spinner) findViewById(R.id.edit_goal_privacy);
        final ArrayAdapter<CharSequence> privacyAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.new_goal_privacy, R.layout.spinner_item
        );
        privacyAdapter.setDropDownViewResource(R.layout.spinner_item);
        mPrivacySpinner.setAdapter(privacyAdapter);
        // SPHelper.privacyCode turns the stored privacy into the spinner position to preselect.
        mPrivacySpinner.setSelection(SPHelper.privacyCode(getActivity(), mGoalEditContext.getPrivacy()));
    }

    private void formCategories() {
        mCategoriesSpinner = (Spinner) findViewById(R.id.edit_goal_category);
        final ArrayList<String> emptyCategories = new ArrayList<>();
        // A single placeholder entry is shown until the categories arrive; onCategoriesSuccess
        // clears it.
        emptyCategories.add(getString(R.string.new_goal_category));
        mCategoriesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, emptyCategories);
        mCategoriesAdapter.setDropDownViewResource(R.layout.spinner_item);
        mCategoriesSpinner.setAdapter(mCategoriesAdapter);
    }

    private void initLabels() {
        final EditText labelsView = (EditText) findViewById(R.id.edit_goal_labels);
        final List<String> labels = mGoalEditContext.getLabels();
        // Joins the labels with ", ", so ["a","b","c"] becomes "a, b, c"; a single label is set on
        // its own, and an empty list leaves the field untouched.
        if (labels.size() == 1) {
            labelsView.setText(labels.get(0));
        } else if (labels.size() > 0) {
            final StringBuilder builder = new StringBuilder();
            for (int index = 0; index < labels.size() - 1; index++) {
                builder.append(labels.get(index)).append(", ");
            }
            builder.append(labels.get(labels.size() - 1));
            labelsView.setText(builder.toString());
        }
    }


    private void initButton() {
        mSave = (Button) findViewById(R.id.edit_goal_save);
        mSave.setOnClickListener(this);
        initButtonEnabled();
    }

    private void initButtonEnabled() {
        // Save is enabled only while both name and description have text; mWatcher re-runs this
        // check after every edit.
        mSave.setEnabled(!isTextViewEmpty(mGoalName) && !isTextViewEmpty(mGoalDescr));
    }

    @Override
    public void onClick(final View view) {
        // One listener serves every clickable view, including the title, delete and photo-delete
        // views repeated in each row; the id picks the action and the clicked view itself
        // identifies the row.
        switch (view.getId()) {
            case R.id.stage_item_title_container:
                changeStepFinished(view);
                break;
            case R.id.stage_item_delete:
                deleteStage(view);
                break;
            case R.id.edit_goal_back_button:
                BusProvider.getInstance().post(new PopBackStackEvent(false));
                break;
            case R.id.edit_goal_add_photo:
                pickPhoto();
                break;
            case R.id.edit_goal_add_stage:
                addStage();
                break;
            case R.id.edit_goal_save:
                saveGoal();
                break;
            case R.id.photo_item_delete:
                deletePhoto(view);
                break;
        }

    }

    private void deletePhoto(final View view) {
        // The delete button's tag is its photo row, and the row's tag is an Image for a server
        // photo or a Uri for one added here.
        final View photoView = (View) view.getTag();
        final Object tag = photoView.getTag();
        // Only server photos need a deletion request; a row with a Uri is just dropped, and
        // because it is gone from the container it is never uploaded.
        if (tag instanceof Image) {
            mGoalEditContext.addDeletedImage((Image) tag);
        }
        mPhotos.removeView(photoView);
    }

    private void changeStepFinished(final View view) {
        final CheckBox finished = (CheckBox) view.findViewById(R.id.stage_item_check);
        final TextView stepTitle = (TextView) view.findViewById(R.id.stage_item_number);
        // Strike-through is cleared when the box is currently checked and set when it is not, then
        // the box is inverted, so text and box always change together.
        if (finished.isChecked()) {
            stepTitle.setPaintFlags(stepTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            stepTitle.setPaintFlags(stepTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        finished.setChecked(!finished.isChecked());
    }

    private void deleteStage(final View view) {
        final View stage = (View) view.getTag();
        mStepsContainer.removeView(stage);
        // Renumbers the remaining rows so ordinals stay contiguous; deleting stage 2 of 3 turns
        // the old third row into "2".
        renameStages();
    }

    private void addStage() {
        formStepView(null);
    }

    private void renameStages() {
        for (int index = 0; index < mStepsContainer.getChildCount(); index++) {
            TextView stageNumber = (TextView) mStepsContainer.getChildAt(index).findViewById(R.id.stage_item_number);
            // The int addition is done before the string concatenation, so index 0 shows "1 " plus
            // the suffix, not "01".
            stageNumber.setText(index + 1 + " " + mStage);
        }
    }

    private void pickPhoto() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_goal_add_photo);
        builder.setItems(new CharSequence[]{getString(R.string.new_goal_add_camera),
                getString(R.string.new_goal_add_gallery)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    // Item 0 is the camera entry and item 1 the gallery entry, following the order
                    // of the array above.
                    case 0:
                        final Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Stored in the field before launching so that onActivityResult, and
                        // onSaveInstanceState if the fragment is recreated, can reach it.
                        mCurrentUriPhoto = UriUtils.getUriForNewPhoto(getActivity());
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentUriPhoto);
                        // Without a file for the picture (storage unavailable) the camera is not started.
                        if (mCurrentUriPhoto != null) {
                            startActivityForResult(takePicture, CAMERA_REQUEST_CODE);
                        }
                        break;
                    case 1:
                        final Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, GALLERY_REQUEST_CODE);
                        break;
                }
            }
        });
        builder.show();
    }

    private void saveGoal() {
        // The progress overlay stays up through the whole save chain; the error handlers hide it
        // and success leaves the screen.
        mProgress.setVisibility(View.VISIBLE);
        mGoalEditContext.setGoal(formGoal());
        mGoalEditContext.setNewImages(formImages());
        mGoalEditContext.setStages(formStages());
        mGoalEditContext.setCategoryCode(formCategoryCode());
        mGoalEditContext.setLabels(formLabels());
        mGoalEditContext.setPrivacy(SPHelper.privacy(getActivity(), mPrivacySpinner.getSelectedItem().toString()));
        // With no new photos, the upload step is skipped and the chain goes straight to the
        // deletion step.
        if (mGoalEditContext.getNewImages().isEmpty()) {
            removeImages();
        } else {
            // Passing 0 shows "1 of N" before the first upload finishes.
            changeImageUploadInfo(0);
            BusProvider.getInstance().post(new ImageUploadEvents.In(mGoalEditContext.getNewImages()));
        }
    }

    /**
     * Collects only rows tagged with a Uri, meaning photos added on this screen, in their
     * on-screen order.
     */
    private List<Uri> formImages() {
        List<Uri> images = new ArrayList<>();
        for (int index = 0; index < mPhotos.getChildCount(); index++) {
            final View photoView = mPhotos.getChildAt(index);
            final Object tag = photoView.getTag();
            if (tag instanceof Uri) {
                images.add((Uri) tag);
            }
        }
        return images;
    }

    private GoalEditContext.GoalItem formGoal() {
        // Keeps the goal's id from the context so the edit applies to the same goal; the flag is
        // always false for the goal itself.
        return new GoalEditContext.GoalItem(mGoalName.getText().toString(), mGoalDescr.getText().toString(), false, mGoalEditContext.getGoal().id);
    }

    private List<String> formLabels() {
        final EditText labelsView = (EditText) findViewById(R.id.edit_goal_labels);
        // Splits on commas, then trims each part and drops empty ones, so " a, ,b" yields
        // ["a","b"].
        String[] labels = labelsView.getText().toString().split(",");
        List<String> labelsList = new ArrayList<>(labels.length);
        for (String label : labels) {
            label = label.trim();
            if (!TextUtils.isEmpty(label)) {
                labelsList.add(label);
            }
        }
        return labelsList;
    }

    // Falls back to category 1 when no category matches the selection
    private int formCategoryCode() {
        // Before the categories response arrives there is no map to search, so the fallback below
        // is used.
        if (mCategories != null) {
            final String currentCategoryName = mCategoriesSpinner.getSelectedItem().toString();
            for (Map.Entry<Integer, String> entry : mCategories.entrySet()) {
                // Matches on display name; if two categories share a name, the first one met in
                // the map's iteration order wins.
                if (entry.getValue().equals(currentCategoryName)) {
                    return entry.getKey();
                }
            }
        }
        return 1;
    }

    private List<GoalEditContext.GoalItem> formStages() {
        List<GoalEditContext.GoalItem> stages = new ArrayList<>();
        // The order of rows on screen becomes the order of the saved stages.
        for (int index = 0; index < mStepsContainer.getChildCount(); index++) {
            final View stageView = mStepsContainer.getChildAt(index);
            final Step step = (Step) stageView.getTag();
            final GoalEditContext.GoalItem newStage = formStage(stageView, step);
            if (newStage != null) {
                stages.add(newStage);
            }
        }
        return stages;
    }

    private GoalEditContext.GoalItem formStage(final View stage, final Step step) {
        final EditText nameView = (EditText) stage.findViewById(R.id.stage_item_name);
        final String name = nameView.getText().toString();
        final EditText descriptionView = (EditText) stage.findViewById(R.id.stage_item_description);
        final String description = descriptionView.getText().toString();
        final CheckBox finishedView = (CheckBox) stage.findViewById(R.id.stage_item_check);
        // Stages with an empty name are dropped from the save; stages added on this screen are
        // sent with id -1.
        return TextUtils.isEmpty(name) ? null : new GoalEditContext.GoalItem(name, description, finishedView.isChecked(),
                step == null ? -1L : step.id);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentUriPhoto != null) {
            outState.putString(CURRENT_URI, mCurrentUriPhoto.toString());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled results and unrelated request codes go to the superclass.
        if (resultCode == Activity.RESULT_OK && (requestCode == CAMERA_REQUEST_CODE || requestCode == GALLERY_REQUEST_CODE)) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                // The gallery returns the picked content Uri in the intent, while the camera wrote
                // into the Uri chosen before launch.
                addPhoto(data.getData());
            } else {
                addPhoto(mCurrentUriPhoto);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void addPhoto(final Uri data) {
        final View photoView = mLayoutInflater.inflate(R.layout.wizard_photo_item, null);
        final ImageView image = (ImageView) photoView.findViewById(R.id.photo_item_image);
        // Shows a 100 by 100 scaled thumbnail decoded from the file path behind the Uri.
        image.setImageBitmap(BitmapUtils.getScaledBitmap(getActivity(), UriUtils.getPath(getActivity(), data), 100, 100));
        // A Uri tag marks the row as new, so formImages includes it in the upload.
        photoView.setTag(data);
        final View delete = photoView.findViewById(R.id.photo_item_delete);
        delete.setOnClickListener(this);
        delete.setTag(photoView);
        mPhotos.addView(photoView);
    }

    @Subscribe
    public void onCategoriesSuccess(final CategoriesEvents.Out.Success success) {
        // The placeholder entry is replaced by the server's category names. Position counts along
        // the same map iteration that fills the adapter, so the selected position lines up with
        // the context's category code.
        mCategories = success.categories;
        mCategoriesAdapter.clear();
        int position = 0;
        for (final Map.Entry<Integer, String> entry : mCategories.entrySet()) {
            mCategoriesAdapter.add(entry.getValue());
            if (mGoalEditContext.getCategoryCode() == entry.getKey()) {
                mCategoriesSpinner.setSelection(position);
            }
            position++;
        }
        mCategoriesAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onImageUploadSuccess(final ImageUploadEvents.Out.Success success) {
        // Stores the server ids of the uploaded photos in the context for the edit request, then
        // moves on to the deletion step.
        mGoalEditContext.setImagesIds(success.imagesIds);
        removeImages();
    }

    private void removeImages() {
        List<Long> ids = new ArrayList<>();
        // Nothing to delete, whether the list is null or empty, so the edit request is posted
        // directly.
        if (mGoalEditContext.getDeletedImages() == null || mGoalEditContext.getDeletedImages().isEmpty()) {
            ((TextView)mProgress.findViewById(R.id.edit_goal_progress_message)).setText(R.string.edit_goal_editing);
            BusProvider.getInstance().post(new EditGoalEvents.In());
        } else {
            ((TextView)mProgress.findViewById(R.id.edit_goal_progress_message)).setText(R.string.edit_goal_image_removing);
            for (final Image image : mGoalEditContext.getDeletedImages()) {
                ids.add(image.id);
            }
            // Sends the server ids of the photos removed on this screen; both the success and
            // error handlers continue with the edit request.
            BusProvider.getInstance().post(new ImageDeleteEvents.In(ids));
        }
    }

    @Subscribe
    public void onDeleteImagesSuccess(final ImageDeleteEvents.Out.Success event) {
        ((TextView)mProgress.findViewById(R.id.edit_goal_progress_message)).setText(R.string.edit_goal_editing);
        BusProvider.getInstance().post(new EditGoalEvents.In());
    }

    @Subscribe
    public void onImageUploadError(final ImageUploadEvents.Out.Error event) {
        // Hiding the overlay gives the form back so the user can press Save again.
        mProgress.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEditGoalError(final EditGoalEvents.Out.Error event) {
        mProgress.setVisibility(View.GONE);
    }

    @Subscribe
    public void onDeleteImagesError(final ImageDeleteEvents.Out.Error event) {
        // A failed deletion does not stop the save; the edit request is posted anyway.
        BusProvider.getInstance().post(new EditGoalEvents.In());
    }

    @Subscribe
    public void onEditGoalSuccess(final EditGoalEvents.Out.Success event) {
        // Clears the shared context before leaving, so the next edit does not start from this
        // goal's data.
        mGoalEditContext.reset();
        BusProvider.getInstance().post(new PopBackStackEvent(false));
    }

    @Subscribe
    public void onImageItemUploaded(final ImageUploadEvents.Out.ImageItemUploaded event) {
        // Shows the next image's number: after an event with number 0 the text reads "2 of N".
        changeImageUploadInfo(event.number + 1);
    }

    private void changeImageUploadInfo(final int i) {
        // Fills the %1 and %2 placeholders of the string resource: with i = 0 and three new
        // images, the text shows 1 and 3.
        final int totalCountImage = mGoalEditContext.getNewImages().size();
        ((TextView)mProgress.findViewById(R.id.edit_goal_progress_message))
                .setText(getString(R.string.goal_uploading)
                        .replace("%1", String.valueOf(i + 1))
                        .replace("%2", String.valueOf(totalCountImage))
                );
    }

    /**
     * Shared by the name and description fields so the Save button tracks both.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i2, final int i3) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            initButtonEnabled();
        }
    };

}
