/*
 * A variant of the stage step where stages are reordered by long-pressing a stage's drag handle
 * and dropping it onto another stage, rather than tapping to move it up one place. The dragged
 * stage travels as the drag's local state, and the drop handler reinserts it at the target's
 * index. The inherited hierarchy listener then renumbers every stage.
 */
package com.beldarix.progress.ui.fragments.wizard;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beldarix.progress.R;

public class StepTwoDragFragment extends StepTwoFragment implements View.OnLongClickListener, View.OnDragListener
{
	// //////////////////////////////////
	// Lifecycle
	// //////////////////////////////////

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Keeps the drag handle visible on every stage, the first included, because any stage can
		// be dragged here.
		mNeedUpdateStepImage = false;

	}

	@Override
	protected void initSteps()
	{
		super.initSteps();

		LayoutTransition lt = new LayoutTransition();
		// disableTransitionType exists only from API 16, so older devices keep all transition
		// types. Change animations let the other stages slide as one is reinserted.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
		{
			lt.disableTransitionType( LayoutTransition.APPEARING );
			lt.disableTransitionType( LayoutTransition.DISAPPEARING );
			lt.disableTransitionType( LayoutTransition.CHANGE_DISAPPEARING );
		}
		lt.setStartDelay( LayoutTransition.APPEARING, 0 );
		lt.setDuration( 200 );
		mStepsContainer.setLayoutTransition( lt );

	}

	@Override
	protected void addStage()
	{
		ViewGroup stage = (ViewGroup) mLayoutInflater.inflate( R.layout.stage_item, null );

		View dragButton = stage.findViewById( R.id.stage_item_drag );
		dragButton.setTag( stage );
		dragButton.setOnLongClickListener( this );

		stage.setOnDragListener( this );
		// The name and description fields get drop listeners too, so a drop landing on them still
		// reaches onDrag.
		stage.findViewById( R.id.stage_item_name ).setOnDragListener( this );
		stage.findViewById( R.id.stage_item_description ).setOnDragListener( this );

		View deleteButton = stage.findViewById( R.id.stage_item_delete );
		deleteButton.setTag( stage );
		deleteButton.setOnClickListener( this );

		mStepsContainer.addView( stage );
	}

	@Override
	public boolean onLongClick( View v )
	{
		ClipData.Item item = new ClipData.Item( "" );
		String[] mime = { "" };
		ClipData dragData = new ClipData( "", mime, item );
		View.DragShadowBuilder myShadow = new MyDragShadowBuilder( (View) v.getTag() );

		// The local state is the stage taken from the handle's tag; onDrag reads it back as the
		// view to move.
		v.startDrag( dragData, myShadow, v.getTag(), 0 );
		return true;
	}

	@Override
	public boolean onDrag( View dropView, DragEvent event )
	{
		int action = event.getAction();

		final View dragView = (View) event.getLocalState();
		switch( action )
		{
			case DragEvent.ACTION_DROP:

				// Drops on a child field are resolved to the enclosing stage
				View root = (View) ((dropView instanceof ViewGroup) ? dropView : dropView.getParent());
				// The index is read before removal: dragging A onto C in A,B,C gives 2 and leaves
				// B,C,A, while dragging C onto A gives 0 and leaves C,A,B.
				int newPosition = mStepsContainer.indexOfChild( root );
				mStepsContainer.removeView( dragView );
				mStepsContainer.addView( dragView, newPosition );

				break;

			default:
				break;
		}

		// Returning true for every action, drag start included, keeps this view receiving later
		// events such as the drop.
		return true;
	}

	private static class MyDragShadowBuilder extends View.DragShadowBuilder
	{
		private View shadow;
		private int height;
		private int width;

		public MyDragShadowBuilder( View v )
		{
			super( v );
			shadow = v;
		}

		@Override
		public void onProvideShadowMetrics( Point size, Point touch )
		{
			width = getView().getWidth();
			height = getView().getHeight();

			size.set( width, height );
			// The shadow matches the stage's size, with the touch point at its top-left corner.
			touch.set( 0, 0 );
		}

		@Override
		public void onDrawShadow( Canvas canvas )
		{
			shadow.draw( canvas );
		}
	}

}
