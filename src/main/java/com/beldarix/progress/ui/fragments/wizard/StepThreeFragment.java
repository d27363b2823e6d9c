/*
 * The final wizard step lets the user pick a category and privacy and type labels. Creating the
 * goal stores these in the shared GoalWizardContext singleton and drives the request through the
 * Otto event bus. Categories are requested when the step is selected and fill the spinner when the
 * success event arrives. Goals without images post the new-goal event at once. With images, an
 * upload event goes first, and the new-goal event is posted only after upload success stores the
 * image ids. The progress overlay shows the current phase and is hidden on either error event.
 */
package com.beldarix.progress.ui.fragments.wizard;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.app.BusProvider;
import com.beldarix.progress.app.events.communication.CategoriesEvents;
import com.beldarix.progress.app.events.communication.ImageUploadEvents;
import com.beldarix.progress.app.events.communication.NewGoalEvents;
import com.beldarix.progress.classes.SPHelper;
import com.beldarix.progress.data.GoalWizardContext;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepThreeFragment extends BaseStepFragment implements View.OnClickListener
{
	private ArrayAdapter<String> mCategoriesAdapter;
	/**
	 * Category code to name map from the last categories success event. It stays null until that
	 * event arrives, which makes onSelected request categories and makes formCategoryCode fall
	 * back to its default.
	 */
	private HashMap<Integer, String> mCategories = null;
	private Spinner mCategoriesSpinner;
	private Spinner mPrivacySpinner;
	/**
	 * Progress overlay shown while uploading and creating; its message child is rewritten for each
	 * phase.
	 */
	private View mProgress;

	// //////////////////////////////////
	// Lifecycle
	// //////////////////////////////////
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate( R.layout.fragment_wizard_step_three, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		initViews();
	}

	// //////////////////////////////////
	// Views styling
	// //////////////////////////////////

	private void initViews()
	{
		initPrivacySpinner();
		initCategoriesSpinner();
		initButtons();

		mProgress = findViewById( R.id.new_goal_progress );
	}

	private void initPrivacySpinner()
	{
		mPrivacySpinner = (Spinner) findViewById( R.id.new_goal_privacy );

		ArrayAdapter<CharSequence> privacyAdapter = ArrayAdapter.createFromResource( this.getActivity(), R.array.new_goal_privacy, R.layout.spinner_item );
		privacyAdapter.setDropDownViewResource( R.layout.spinner_item );

		mPrivacySpinner.setAdapter( privacyAdapter );
	}

	private void initCategoriesSpinner()
	{
		mCategoriesSpinner = (Spinner) findViewById( R.id.new_goal_category );

		// Until categories load, the spinner holds a single prompt entry, so it has an item to
		// show and select.
		ArrayList<String> emptyCategories = new ArrayList<String>();
		emptyCategories.add( getString( R.string.new_goal_category ) );

		mCategoriesAdapter = new ArrayAdapter<String>( this.getActivity(), R.layout.spinner_item, emptyCategories );
		mCategoriesAdapter.setDropDownViewResource( R.layout.spinner_item );

		mCategoriesSpinner.setAdapter( mCategoriesAdapter );
	}

	private void initButtons()
	{
		findViewById( R.id.new_goal_prev ).setOnClickListener( this );
		findViewById( R.id.new_goal_create ).setOnClickListener( this );
	}

	// //////////////////////////////////
	// Data
	// //////////////////////////////////

	@Override
	public void onSelected()
	{
		super.onSelected();

		// Requests categories only until a success event has filled the map; later selections
		// reuse it.
		if( mCategories == null )
		{
			BusProvider.getInstance().post( new CategoriesEvents.In() );
		}
	}

	// //////////////////////////////////
	// Events handlers
	// //////////////////////////////////

	@Override
	public void onClick( View v )
	{
		int buttonId = v.getId();

		switch( buttonId )
		{
			case R.id.new_goal_prev:
			{
				changePage( 2 );
				break;
			}

			case R.id.new_goal_create:
			{
				sendRequest();
				break;
			}
		}
	}

	private void sendRequest()
	{
		mProgress.setVisibility( View.VISIBLE );
		GoalWizardContext wizardContext = GoalWizardContext.getInstance();

		// All three values are written to the shared context before either event is posted, so
		// they are in place whichever path follows.
		wizardContext.setCategoryCode( formCategoryCode() );
		wizardContext.setLabels( formLabels() );
		wizardContext.setPrivacy( SPHelper.privacy( getActivity(), mPrivacySpinner.getSelectedItem().toString() ) );

		List<Uri> newImages = wizardContext.getImages();

		// With no images the goal is created directly; otherwise the images upload first and
		// onImageUploadSuccess posts the create event.
		if( newImages == null || newImages.isEmpty() )
		{
			BusProvider.getInstance().post( new NewGoalEvents.In() );
			((TextView) mProgress.findViewById( R.id.new_goal_progress_message )).setText( R.string.new_goal_creating );
		}
		else
		{
			BusProvider.getInstance().post( new ImageUploadEvents.In( newImages ) );
			changeImageUploadInfo( 0 );
		}
	}

	private void changeImageUploadInfo( int i )
	{
		// Fills the %1 and %2 tokens of the uploading text with a 1-based index and the total; for
		// example, i = 0 with three images gives 1 and 3.
		int totalCountImage = GoalWizardContext.getInstance().getImages().size();
		((TextView) mProgress.findViewById( R.id.new_goal_progress_message )).setText( getString( R.string.goal_uploading ).replace( "%1", String.valueOf( i + 1 ) ).replace( "%2", String.valueOf( totalCountImage ) ) );
	}

	private List<String> formLabels()
	{
		EditText labelsView = (EditText) findViewById( R.id.new_goal_labels );
		String labelsLine = labelsView.getText().toString();

		// Splits on commas, trims, and drops blanks, so " a, ,b " gives [a, b]; an empty field
		// splits to one empty string, so the list is empty.
		String[] labels = labelsLine.split( "," );
		List<String> labelsList = new ArrayList<String>( labels.length );

		for( String label : labels )
		{
			label = label.trim();

			if( !TextUtils.isEmpty( label ) )
			{
				labelsList.add( label );
			}
		}

		return labelsList;
	}

	private int formCategoryCode()
	{
		// Defaults to 1 when categories have not loaded or no name matches the selection.
		// Otherwise it returns the first key whose name equals the selected text; for example, {3:
		// Sport} with Sport selected gives 3.
		int result = 1;

		if( mCategories != null )
		{
			String currentCategoryName = mCategoriesSpinner.getSelectedItem().toString();

			for( Map.Entry<Integer, String> entry : mCategories.entrySet() )
			{
				if( entry.getValue().equals( currentCategoryName ) )
				{
					result = entry.getKey();
					break;
				}
			}
		}

		return result;
	}

	// //////////////////////////////////
	// Event bus
	// //////////////////////////////////

	@Subscribe
	public void onCategoriesSuccess( CategoriesEvents.Out.Success event )
	{
		mCategories = event.categories;

		// Replaces the prompt entry with every category name, in the iteration order of the
		// received map.
		mCategoriesAdapter.clear();
		List<String> categories = new ArrayList<String>( mCategories.values() );

		for( int i = 0; i < categories.size(); i++ )
		{
			mCategoriesAdapter.add( categories.get( i ) );
		}

		mCategoriesAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onImageUploadSuccess( ImageUploadEvents.Out.Success event )
	{
		GoalWizardContext wizardContext = GoalWizardContext.getInstance();
		// Image ids are stored before the create event is posted.
		wizardContext.setImagesIds( event.imagesIds );

		((TextView) mProgress.findViewById( R.id.new_goal_progress_message )).setText( R.string.new_goal_creating );

		BusProvider.getInstance().post( new NewGoalEvents.In() );
	}

	@Subscribe
	public void onImageUploadError( ImageUploadEvents.Out.Error event )
	{
		// Only the overlay is hidden; values already written to the context stay there.
		mProgress.setVisibility( View.GONE );
	}

	@Subscribe
	public void onImageItemUploaded( ImageUploadEvents.Out.ImageItemUploaded event )
	{
		// Passes the event number plus one, and changeImageUploadInfo adds one more, so event
		// number 0 shows 2 as the current index.
		changeImageUploadInfo( event.number + 1 );
	}

	@Subscribe
	public void onNewGoalError( NewGoalEvents.Out.Error event )
	{
		mProgress.setVisibility( View.GONE );
	}
}
