/*
 * This wizard step edits an ordered list of goal stages, each an inflated stage_item row in a
 * container. Adding or removing a row fires the container's hierarchy listener, which renumbers
 * every row and refreshes drag-handle visibility. Tapping next saves the rows that have a name
 * into GoalWizardContext and then moves to page 3. Subclasses change how rows are built and
 * reordered through the protected hooks and the mNeedUpdateStepImage flag.
 */
package com.beldarix.progress.ui.fragments.wizard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldarix.progress.R;
import com.beldarix.progress.data.GoalWizardContext;
import com.beldarix.progress.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class StepTwoFragment extends BaseStepFragment implements View.OnClickListener
{
	protected ViewGroup mMainContainer;
	protected ViewGroup mStepsContainer;
	protected LayoutInflater mLayoutInflater;
	protected String mStage;
	/**
	 * When false, updateStepImage leaves the drag handles as inflated.
	 */
	protected boolean mNeedUpdateStepImage = true;

	// //////////////////////////////////
	// Lifecycle
	// //////////////////////////////////
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mStage = getString( R.string.new_goal_stage_upper );

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate( R.layout.fragment_wizard_step_two, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		// initViews must run first because it assigns mMainContainer; the sliding menu then
		// ignores touches in that area until onDestroy removes it again.
		initViews();
		((MainActivity) getActivity()).getSlidingMenu().addIgnoredView( mMainContainer );
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((MainActivity) getActivity()).getSlidingMenu().removeIgnoredView( mMainContainer );
	}

	// //////////////////////////////////
	// Views styling
	// //////////////////////////////////

	protected void initViews()
	{
		initSteps();
		initButtons();
		mMainContainer = (ViewGroup) findViewById( R.id.dragable_area );
	}

	protected void initSteps()
	{
		mStepsContainer = (ViewGroup) findViewById( R.id.btn_container );
		// Every add or remove renumbers the rows, including reorders done as a remove followed by
		// an add.
		mStepsContainer.setOnHierarchyChangeListener( new ViewGroup.OnHierarchyChangeListener()
		{
			@Override
			public void onChildViewRemoved( View parent, View child )
			{
				updateStages();
			}

			@Override
			public void onChildViewAdded( View parent, View child )
			{
				updateStages();
			}
		} );
	}

	protected void initButtons()
	{
		findViewById( R.id.new_goal_prev ).setOnClickListener( this );
		findViewById( R.id.new_goal_next ).setOnClickListener( this );
		findViewById( R.id.new_goal_add_stage ).setOnClickListener( this );
	}

	protected void updateStages()
	{
		for( int i = 0; i < mStepsContainer.getChildCount(); i++ )
		{
			View stage = mStepsContainer.getChildAt( i );
			TextView stageNumber = (TextView) stage.findViewById( R.id.stage_item_number );
			// Integer addition happens before concatenation, so row 0 reads "1 " followed by the
			// stage word.
			stageNumber.setText( i + 1 + " " + mStage );
		}
		updateStepImage();
	}

	protected void updateStepImage()
	{

		if( mNeedUpdateStepImage )
		{
			for( int i = 0; i < mStepsContainer.getChildCount(); i++ )
			{
				View stage = mStepsContainer.getChildAt( i );
				// The first row cannot move up, so its handle is hidden; moveUp also refuses
				// position 0.
				if( i == 0 )
				{
					stage.findViewById( R.id.stage_item_drag ).setVisibility( View.GONE );
				}
				else
				{
					stage.findViewById( R.id.stage_item_drag ).setVisibility( View.VISIBLE );
				}

			}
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
				changePage( 1 );
				break;
			}

			case R.id.new_goal_next:
			{
				saveStages();
				changePage( 3 );
				break;
			}

			case R.id.new_goal_add_stage:
			{
				addStage();
				break;
			}

			case R.id.stage_item_delete:
			{
				deleteStage( v );
				break;
			}
			// Only rows built by this class's addStage register the handle as a click listener.
			case R.id.stage_item_drag:
				moveUp( (View) v.getTag() );
				break;
		}

	}

	protected void saveStages()
	{
		GoalWizardContext wizardContext = GoalWizardContext.getInstance();

		List<GoalWizardContext.GoalItem> stages = new ArrayList<GoalWizardContext.GoalItem>();

		for( int i = 0; i < mStepsContainer.getChildCount(); i++ )
		{
			View stageView = mStepsContainer.getChildAt( i );
			GoalWizardContext.GoalItem stage = formStage( stageView );

			// Rows with an empty name are skipped. The list keeps on-screen order and replaces any
			// stages saved before.
			if( stage != null )
			{
				stages.add( stage );
			}
		}

		wizardContext.setStages( stages );
	}

	protected GoalWizardContext.GoalItem formStage( View stage )
	{
		EditText nameView = (EditText) stage.findViewById( R.id.stage_item_name );
		String name = nameView.getText().toString();

		EditText descriptionView = (EditText) stage.findViewById( R.id.stage_item_description );
		String description = descriptionView.getText().toString();

		return TextUtils.isEmpty( name ) ? null : new GoalWizardContext.GoalItem( name, description );
	}

	protected void addStage()
	{
		// Inflated without a parent; the container supplies layout params on addView, which also
		// triggers renumbering through the hierarchy listener.
		ViewGroup stage = (ViewGroup) mLayoutInflater.inflate( R.layout.stage_item, null );

		View dragButton = stage.findViewById( R.id.stage_item_drag );
		// The tags link each button to its row, so onClick can find the row to delete or move.
		dragButton.setTag( stage );
		dragButton.setOnClickListener( this );

		View deleteButton = stage.findViewById( R.id.stage_item_delete );
		deleteButton.setTag( stage );
		deleteButton.setOnClickListener( this );

		mStepsContainer.addView( stage );
	}

	protected void deleteStage( View v )
	{
		// The tag holds the whole row. Removing it already fires the hierarchy listener, and
		// updateStages runs once more here.
		mStepsContainer.removeView( (View) v.getTag() );
		updateStages();
	}

	// //////////////////////////////////
	// Utils
	// //////////////////////////////////

	private void moveUp( View v )
	{
		int position = mStepsContainer.indexOfChild( v );

		// Moving the row at index 2 of A,B,C removes C and reinserts it at 1, giving A,C,B; both
		// steps fire the listener and renumber the rows.
		if( position > 0 )
		{
			mStepsContainer.removeView( v );
			mStepsContainer.addView( v, position - 1 );
		}
	}

}
