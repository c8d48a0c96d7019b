/*
 * Reads exercise definitions from an XML resource into one shared instance. It keeps them in load
 * order and also groups them by main muscle. Init must run first; getInstance returns null until
 * then. Each exercise's name comes from a string resource named after its id.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StaticExercisesList
{		
	private static StaticExercisesList ourInstance = new StaticExercisesList();

	/**
	 * Kept in XML order, which GetExById depends on.
	 */
	public final ArrayList< StaticExercisesListItem > mExercisesList = new ArrayList< StaticExercisesListItem >();
	private final HashMap< String, ArrayList<StaticExercisesListItem> > mExercisesByGroups = new HashMap< String, ArrayList<StaticExercisesListItem> >();
	private boolean mInitiated = false;

	public static StaticExercisesList getInstance() 
	{
		// Non-null once Init has finished, even if parsing failed partway.
		return !ourInstance.mInitiated ? null : ourInstance;
	}
	
	private StaticExercisesList()
	{		
	}

	/**
	 * Appends to the full list and to the item's group list, creating that group list the first
	 * time a group is seen.
	 */
	static void dataInsert( StaticExercisesListItem item )
	{
		ourInstance.mExercisesList.add( item );
		ArrayList<StaticExercisesListItem> exercises_for_group = ourInstance.mExercisesByGroups.get( item.mMainMuscleGroup );
		if ( exercises_for_group == null )
		{
			exercises_for_group = new ArrayList<StaticExercisesListItem>();
			exercises_for_group.add( item );
			ourInstance.mExercisesByGroups.put( item.mMainMuscleGroup, exercises_for_group );
		}
		else
			exercises_for_group.add( item );
	}

	public static void Init( Context context, int xml_res_id )
	{
		if ( !ourInstance.mInitiated )
		{
			// These carry over between exercises, so an exercise missing an element reuses the
			// previous exercise's value.
			String current_ex_content = "";
			String ex_id = "";
			String ex_name = "";
			Integer ex_difficulty = 0;
			String ex_muscle = "";
			String ex_other_muscles = "";

			try ( XmlResourceParser xpp = context.getResources().getXml(xml_res_id) )
			{
				while( xpp.getEventType() != XmlPullParser.END_DOCUMENT )
				{
					switch( xpp.getEventType() )
					{
						case XmlPullParser.START_TAG:
							String tmp = xpp.getName();
							if ( tmp.equals("exercise") )
							{
								ex_id = xpp.getAttributeValue(0);
								// The id comes from the exercise tag's first attribute: id "7"
								// looks up the resource "name7".
								ex_name = DifferentTools.getStringResByName(context, "name" + ex_id );
							}
							else
								current_ex_content = tmp;
						break;
						case XmlPullParser.END_TAG:
							if ( xpp.getName().equals("exercise") )
								dataInsert(new StaticExercisesListItem( ex_id, ex_name, ex_difficulty, ex_muscle, ex_other_muscles.split(",") ));
							else
								current_ex_content = "undefined";
						break;
						case XmlPullParser.TEXT:
							if ( current_ex_content.equals("difficulty") )
								ex_difficulty = Integer.valueOf( xpp.getText() );
							else if ( current_ex_content.equals("muscle") )
								ex_muscle = xpp.getText();
							else if ( current_ex_content.equals("other-muscles") )
								ex_other_muscles = xpp.getText();
						break;
					}
					xpp.next();
				}
			}
			catch (XmlPullParserException e)
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				e.printStackTrace();
				FlurryAgent.logEvent( errors.toString() );
			}
			catch ( IOException e )
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				e.printStackTrace();
				FlurryAgent.logEvent( errors.toString() );
			}

			ourInstance.mInitiated = true;
		}
	}	
	
	public ArrayList< StaticExercisesListItem > GetExsForMuscle( String muscle_id )
	{
		// Returns null for a group with no exercises.
		return mExercisesByGroups.get( muscle_id );
	}

	public static StaticExercisesListItem GetExById( String id )
	{
		return GetExById( Integer.parseInt(id) );
	}

	// exercise ids start at 1
	public static StaticExercisesListItem GetExById( int id )
	{
		// Goes by list position, so id 3 returns the third exercise loaded, whatever its mId is.
		return ourInstance.mExercisesList.get(id - 1);
	}

	static boolean HasName( String name_to_check )
	{
		// Needs Init to have run, since getInstance returns null before that.
		StaticExercisesList exs_list = StaticExercisesList.getInstance();
		for ( StaticExercisesListItem ex_item : exs_list.mExercisesList )
		{
			if ( ex_item.mName.equals(name_to_check) )
				return true;
		}

		return false;
	}
}
