/*
 * Lists call-log entries from a Cursor given through setData, with one row per entry showing its
 * date, time, call type and duration. The adapter keeps no copy of the data: getItem moves the
 * shared cursor to the requested position, and getView reads columns by index (2 is the date in
 * milliseconds, 3 is passed to second2Time, and 4 is the call type), so the query's projection
 * must keep that column order. setData must be called before the list asks for a count, because
 * getCount reads the cursor directly.
 */
package cn.mellerex.btsp.enhanced.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.btsp.enhanced.android.R;
import cn.mellerex.btsp.enhanced.android.util.Utils;

import java.util.Date;

public class CallLogsDetailListAdapter extends BaseAdapter
{
	private final String TAG = getClass().getSimpleName();
	private Cursor cursor;
	private LayoutInflater mInflater;

	public CallLogsDetailListAdapter( Context context )
	{
		if ( context != null )
			mInflater = LayoutInflater.from( context );
	}

	@Override
	public int getCount()
	{
		return cursor.getCount();
	}

	@Override
	public Cursor getItem( int position )
	{
		// Repositioning is a side effect that getView relies on, since every later column read
		// uses the cursor's current row.
		cursor.moveToPosition( position );
		return cursor;
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	@Override
	public View getView( int position, View view, ViewGroup parent )
	{
		try
		{
			getItem( position );

			CallLogChildHolder holder;
			if ( view == null )
			{
				holder = new CallLogChildHolder();

				view = mInflater.inflate( R.layout.item_call_log_detail, null );
				holder.vDate = (TextView)view.findViewById( R.id.date );
				holder.vTime = (TextView)view.findViewById( R.id.time );
				holder.vType = (TextView)view.findViewById( R.id.type );
				holder.vDuration = (TextView)view.findViewById( R.id.duration );
				view.setTag( holder );
			}
			else
			{
				holder = (CallLogChildHolder)view.getTag();
			}

			String date = Utils.formatDate( new Date( cursor.getLong( 2 ) ), "M/d" );
			holder.vDate.setText( date );
			// The date is shown only on the first row of each day: for rows at 3/5 10:00 and 3/5
			// 09:00, only the first shows "3/5".
			if ( position != 0 )
			{
				// hide the date when the previous entry is on the same day
				Cursor preCursor = getItem( position - 1 );
				String preDate = Utils.formatDate( new Date( preCursor.getLong( 2 ) ), "M/d" );
				if ( date.equals( preDate ) )
				{
					holder.vDate.setVisibility( View.GONE );
				}
				else
				{
					holder.vDate.setVisibility( View.VISIBLE );
				}
				// After reading the previous row, the cursor must move back here, or the time,
				// type and duration would come from the previous entry.
				cursor.moveToPosition( position );
			}
			else
			{
				holder.vDate.setVisibility( View.VISIBLE );
			}

			holder.vTime.setText( Utils.formatDate( new Date( cursor.getLong( 2 ) ), "HH:mm:ss" ) );

			// Types other than outgoing, incoming and missed leave a recycled row's type and
			// duration text as they were.
			if ( cursor.getInt( 4 ) == CallLog.Calls.OUTGOING_TYPE )
			{
				holder.vType.setText( "已拨电话" );
				holder.vType.setTextColor( Color.rgb( 51, 51, 51 ) );
				holder.vDuration.setText( "通话" + Utils.second2Time( cursor.getLong( 3 ) ) );
			}
			else if ( cursor.getInt( 4 ) == CallLog.Calls.INCOMING_TYPE )
			{
				holder.vType.setText( "已接电话" );
				holder.vType.setTextColor( Color.rgb( 51, 51, 51 ) );
				holder.vDuration.setText( "通话" + Utils.second2Time( cursor.getLong( 3 ) ) );
			}
			else if ( cursor.getInt( 4 ) == CallLog.Calls.MISSED_TYPE )
			{
				holder.vType.setText( "未接电话" );
				holder.vType.setTextColor( Color.RED );
				holder.vDuration.setText( "响铃" + Utils.second2Time( cursor.getLong( 3 ) ) );
			}
		}
		catch ( Exception e )
		{
			// Any failure is logged, and the view is returned as it stands.
			Log.e( TAG, e.getMessage(), e );
		}
		return view;
	}

	public void setData( Cursor cursor )
	{
		this.cursor = cursor;
	}

	public class CallLogChildHolder
	{
		public TextView vDate;
		/**
		 * 通话类型
		 */
		public TextView vType;
		public TextView vTime;
		public TextView vDuration;
	}

}
