/*
 * Sugar ORM record holding one scheduled call: caller number, description, location and a time
 * kept as a string. Constructing it only fills fields; it is stored through the save and query
 * methods inherited from SugarRecord.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.content.Context;

import com.orm.SugarRecord;

public class ScheduledCallFullDbObject extends SugarRecord
{
	private String timeAsLong;
	private String callerNumber;
	private String callerDescription;
	private String callerLocation;
	
	/**
	 * Used by Sugar to load rows.
	 */
	public ScheduledCallFullDbObject()
	{
	}

	/**
	 * The context argument is ignored and all fields stay null.
	 */
	public ScheduledCallFullDbObject(Context context)
	{
	} 
	
	/**
	 * Note the argument order: the time comes last, after the three caller fields.
	 */
	public ScheduledCallFullDbObject(Context context, String callerNumber, String callerDescription, String callerLocation,
			String timeAsLong)
	{
		this.callerNumber = callerNumber;
		this.callerDescription = callerDescription;
		this.callerLocation = callerLocation;
		this.timeAsLong = timeAsLong;	
	}
	
	public String getTimeAsLong()
	{
		return timeAsLong;
	}
	public void setTimeAsLong(String timeAsLong)
	{
		this.timeAsLong = timeAsLong;
	}
	public String getCallerNumber()
	{
		return callerNumber;
	}
	public void setCallerNumber(String callerNumber)
	{
		this.callerNumber = callerNumber;
	}
	public String getCallerDescription()
	{
		return callerDescription;
	}
	public void setCallerDescription(String callerDescription)
	{
		this.callerDescription = callerDescription;
	}
	public String getCallerLocation()
	{
		return callerLocation;
	}
	public void setCallerLocation(String callerLocation)
	{
		this.callerLocation = callerLocation;
	}
}
