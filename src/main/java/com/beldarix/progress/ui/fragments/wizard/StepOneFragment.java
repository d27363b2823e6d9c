/*
 * First wizard step: collects a goal name, a description and any number of photos, then stores
 * them in GoalWizardContext and moves to step two. The next button is enabled only while neither
 * text field counts as empty, and a shared TextWatcher keeps that state current. Photos come from
 * the camera or the gallery through the host's OnRequestImageListener. The host starts the
 * activity and forwards the result to onActivityResult, which appends a thumbnail row whose tag
 * holds the photo's Uri. The camera's target Uri is kept in mCurrentUriPhoto and saved in instance
 * state.
 */
package com.beldarix.progress.ui.fragments.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldarix.progress.R;
import com.beldarix.progress.data.GoalWizardContext;
import com.beldarix.progress.utils.BitmapUtils;
import com.beldarix.progress.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

public class StepOneFragment extends BaseStepFragment implements View.OnClickListener {

    /**
     * Request codes that onActivityResult matches on; results with any other code go to super.
     */
    private final static int CAMERA_REQUEST_CODE = 1001,
                            GALLERY_REQUEST_CODE = 1002;

    private Button mNext;
    private EditText mName,
                     mDescription;
    private ViewGroup mPhotos;
    private LayoutInflater mLayoutInflater;
    private OnRequestImageListener mOnRequestImageListener;
    /**
     * Target file for the camera. The camera branch of onActivityResult adds this Uri and ignores
     * the returned Intent.
     */
    private Uri mCurrentUriPhoto;

    private final static String CURRENT_URI = "currentUri";

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changeButtonEnabled();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained from the activity and kept for addPhoto, which inflates photo rows outside
        // onCreateView.
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(savedInstanceState != null)
        {
            // Restores the pending camera target, so a camera result that arrives after the
            // fragment was recreated still knows which file to add.
            String currentUri = savedInstanceState.getString(CURRENT_URI);

            if(currentUri != null)
                mCurrentUriPhoto = Uri.parse(currentUri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_step_one, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        mPhotos = (ViewGroup) findViewById(R.id.new_goal_photos_container);
        initButtons();
        initEditTexts();
        // The watcher fires only on edits, so the initial state is set here; with empty fields the
        // next button starts disabled.
        changeButtonEnabled();
    }

    private void initButtons() {
        (mNext = (Button) findViewById(R.id.new_goal_next)).setOnClickListener(this);
        findViewById(R.id.new_goal_add_photo).setOnClickListener(this);
    }

    private void initEditTexts() {
        (mName = (EditText) findViewById(R.id.new_goal_name)).addTextChangedListener(mTextWatcher);
        (mDescription = (EditText) findViewById(R.id.new_goal_description)).addTextChangedListener(mTextWatcher);
    }

    private void changeButtonEnabled() {
        mNext.setEnabled(!isTextViewEmpty(mName) && !isTextViewEmpty(mDescription));
    }

    public void setOnRequestImageListener(OnRequestImageListener onRequestImageListener) {
        this.mOnRequestImageListener = onRequestImageListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mCurrentUriPhoto != null)
            outState.putString(CURRENT_URI, mCurrentUriPhoto.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.new_goal_add_photo:
                pickPhoto();
                break;
            case R.id.photo_item_delete:
                deletePhoto(v);
                break;
            case R.id.new_goal_next:
                handleNext();
                break;
        }
    }

    private void pickPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.new_goal_add_photo);
        // Index 0 in the items array is the camera and 1 is the gallery; the switch below depends
        // on that order.
        builder.setItems(new CharSequence[] {getString(R.string.new_goal_add_camera), getString(R.string.new_goal_add_gallery)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case 0:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mCurrentUriPhoto = UriUtils.getUriForNewPhoto(getActivity());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentUriPhoto);
                        // Without a listener, or without a file for the picture (storage
                        // unavailable), nothing is launched, although mCurrentUriPhoto is already
                        // replaced.
                        if(mOnRequestImageListener != null && mCurrentUriPhoto != null)
                            mOnRequestImageListener.onRequestImage(intent, CAMERA_REQUEST_CODE);
                        break;
                    case 1:
                        // The gallery result returns the chosen image's Uri in the Intent's data,
                        // which onActivityResult reads.
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if(mOnRequestImageListener != null)
                            mOnRequestImageListener.onRequestImage(intent, GALLERY_REQUEST_CODE);
                        break;
                }
            }
        });
        builder.show();
    }

    private void handleNext() {
        GoalWizardContext ctx = GoalWizardContext.getInstance();
        // Goal and images are stored before the page change is posted, so GoalWizardContext
        // already holds them when the event is handled.
        ctx.setGoal(formGoal());
        ctx.setImages(formImages());
        changePage(2);
    }

    private List<Uri> formImages() {
        List<Uri> result = new ArrayList<>();
        // Child order is display order, so the images keep the order they were added in, minus any
        // deleted ones.
        for(int i = 0; i  < mPhotos.getChildCount(); i++)
        {
            View photoItem = mPhotos.getChildAt(i);
            Uri uri = (Uri) photoItem.getTag();
            result.add(uri);
        }

        return result;
    }

    private GoalWizardContext.GoalItem formGoal() {
        // A newline is appended to the description, so "Run daily" is stored as "Run daily\n".
        return new GoalWizardContext.GoalItem(mName.getText().toString(), mDescription.getText().toString() + "\n");
    }

    // The delete button carries its photo item as tag
    private void deletePhoto(View v) {
        View photoItem = (View) v.getTag();
        mPhotos.removeView(photoItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an unrecognised request code falls through to super unchanged.
        if(resultCode == Activity.RESULT_OK && (requestCode == CAMERA_REQUEST_CODE || requestCode == GALLERY_REQUEST_CODE))
        {
            if(requestCode == GALLERY_REQUEST_CODE)
            {
                addPhoto(data.getData());
            }
            else
            {
                addPhoto(mCurrentUriPhoto);
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    private void addPhoto(Uri uri) {
        View photoItem = mLayoutInflater.inflate(R.layout.wizard_photo_item, null);
        ImageView photoView = (ImageView) photoItem.findViewById(R.id.photo_item_image);
        // The thumbnail comes from BitmapUtils.getScaledBitmap with a 100 by 100 target, read from
        // the file path that UriUtils resolves for the Uri.
        photoView.setImageBitmap(BitmapUtils.getScaledBitmap(getActivity(), UriUtils.getPath(getActivity(), uri), 100, 100));
        photoItem.setTag(uri);
        View delete = photoItem.findViewById(R.id.photo_item_delete);
        delete.setOnClickListener(this);
        // These links are used later. The row's tag is its Uri, for formImages. The delete
        // button's tag is the row, for deletePhoto, and this fragment's onClick routes the button
        // by its id.
        delete.setTag(photoItem);

        mPhotos.addView(photoItem);
    }

    public interface OnRequestImageListener
    {
        public void onRequestImage(Intent intent, int requestCode);
    }
}
