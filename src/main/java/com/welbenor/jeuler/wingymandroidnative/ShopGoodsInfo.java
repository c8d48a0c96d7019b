/*
 * Loads a shop catalogue from an XML resource into one shared instance and answers queries about
 * it. Init walks the XML, and BuildItem picks one of four item kinds by each tag's "type"
 * attribute; each item parses its own attributes and children. Single items keep their bought flag
 * in the default SharedPreferences, keyed by in-app id. A bundle only holds the ids of its sub
 * items and works out its state from them. Init must run first, because the items read the stored
 * context and the static queries read the loaded list.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welbenor.DataBase.Routine;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopGoodsInfo
{
	/**
	 * Created eagerly. The nested item classes reach mAppContext through it, so GetBuyButtonText,
	 * IsBought and Buy need Init to have set the context first.
	 */
	private static ShopGoodsInfo ourInstance = new ShopGoodsInfo();

	enum ShopItemType { ROUTINE, FOOD, ROUTINE_BUNDLE, FOOD_BUNDLE }
	
	public static abstract class ShopItem 
	{
		protected String mName;
		protected String mInAppId;

		/**
		 * No Parse method assigns mCurrency or mPrice. GetBuyButtonText treats a null or empty
		 * currency as not priced.
		 */
		public String mCurrency;
		public double  mPrice;

		public abstract ShopItemType GetType();
		public abstract boolean IsBundle();
		public abstract boolean IsBought();
		public abstract void Buy();

		abstract void Parse(XmlPullParser xpp) throws IOException, XmlPullParserException;

		public String GetBuyButtonText()
		{
			// The text joins the double and the currency, so price 2.99 with currency "USD" gives
			// "2.99 USD". Otherwise it shows the localized Unavailable string.
			if ( mCurrency != null && !mCurrency.isEmpty() )
				return mPrice + " " + mCurrency;
			else
			    return ourInstance.mAppContext.getResources().getString(R.string.Unavailable);
		}

		public String GetInAppId() 	{ return mInAppId; }

		public String GetName() { return mName; }
	}

	private class FoodBundleItem extends ShopBundle
	{
		public FoodBundleItem(XmlPullParser xpp) throws IOException, XmlPullParserException {
			super(xpp);
		}

		@Override
		String GetSubItemName() {
			return "food";
		}

		@Override
		public ShopItemType GetType() {
			return ShopItemType.FOOD_BUNDLE;
		}
	}

	private class RoutineBundleItem extends ShopBundle
	{
		public RoutineBundleItem(XmlPullParser xpp) throws IOException, XmlPullParserException {
			super(xpp);
		}

		@Override
		String GetSubItemName() {
			return "routine";
		}

		@Override
		public ShopItemType GetType() {
			return ShopItemType.ROUTINE_BUNDLE;
		}
	}

	/**
	 * Parsed from a shopitem element whose set children hold attempt children. Values stay as
	 * strings until PutToBase converts them.
	 */
	public static class SingleRoutineItem extends SingleShopItem
	{
		private static class Set
		{
			public static class Attempt
			{
				public Attempt( String order, String count, String weight ){
					mOrder = order;
					mCount = count;
					mWeight = weight;
				}

				public final String mOrder;
				public final String mCount;
				public final String mWeight;
			}

			public Set(String mOrder, String mExerciseId, String mDefaultRestTime,
					   String mGripType, String mGripWeight, boolean mBodyWeight, Attempt[] mAttempts) {
				this.mOrder = mOrder;
				this.mExerciseId = mExerciseId;
				this.mDefaultRestTime = mDefaultRestTime;
				this.mGripType = mGripType;
				this.mGripWeight = mGripWeight;
				this.mBodyWeight = mBodyWeight;
				this.mAttempts = mAttempts;
			}

			public final String mOrder;
			public final String mExerciseId;
			public final String mDefaultRestTime;
			public final String mGripType;
			public final String mGripWeight;
			public final boolean mBodyWeight;
			public final Attempt[] mAttempts;
		}

		private Set[] mSets;

		private String mDefaultRestDuration;

		public String GetDefaultRestDuration() { return mDefaultRestDuration; }

		public SingleRoutineItem(XmlPullParser xpp) throws IOException, XmlPullParserException
		{
			Parse(xpp);
		}

		@Override
		public ShopItemType GetType()
		{
			return ShopItemType.ROUTINE;
		}

		@Override
		void Parse( XmlPullParser xpp ) throws IOException, XmlPullParserException
		{
			// Collects the attempts seen since the last set end tag; that set takes them, and then
			// the list is cleared.
			ArrayList< Set > rt_sets = new ArrayList<>();
			ArrayList< Set.Attempt > rt_set_attempts = new ArrayList<>();

			int index;
			for ( index = 0; index < xpp.getAttributeCount(); ++index )
			{
				String tmp = xpp.getAttributeName(index);
				if ( tmp.equals("name") )
					mName = xpp.getAttributeValue(index);
				else if ( tmp.equals("inappid") )
					mInAppId = xpp.getAttributeValue(index);
				else if ( tmp.equals("default_rest_duration") )
					mDefaultRestDuration = xpp.getAttributeValue(index);
			}
			// Steps past the shopitem start tag. The loop then reads until the matching shopitem
			// end tag, so the parser ends on that end tag.
			xpp.next();

			// These are reset only here, so a set missing an attribute keeps the value read for
			// the previous set.
			String s_order = "";
			String s_ex_id = "";
			String s_rest_time = "";
			String s_grip_t = "";
			String s_grip_w = "";
			boolean s_body_w = false;

			while ( !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals("shopitem")) )
			{
				switch ( xpp.getEventType() )
				{
					case XmlPullParser.START_TAG:
						String tmp = xpp.getName();
						if ( tmp.equals("attempt") )
						{
							// A missing attempt attribute stays an empty string, and PutToBase's
							// number parsing would then throw NumberFormatException.
							String order = "";
							String count = "";
							String weight = "";

							for ( index = 0; index < xpp.getAttributeCount(); ++index )
							{
								tmp = xpp.getAttributeName(index);
								if ( tmp.equals("order") )
									order = xpp.getAttributeValue(index);
								else if ( tmp.equals("count") )
									count = xpp.getAttributeValue(index);
								else if ( tmp.equals("weight") )
									weight = xpp.getAttributeValue(index);
							}

							// Attempts are kept in document order, whatever their "order"
							// attribute says.
							rt_set_attempts.add( new Set.Attempt( order, count, weight ) );
						}
						else if ( tmp.equals("set") )
						{
							for ( index = 0; index < xpp.getAttributeCount(); ++index )
							{
								tmp = xpp.getAttributeName(index);
								if ( tmp.equals("order") )
									s_order = xpp.getAttributeValue(index);
								else if ( tmp.equals("exercise_id") )
									s_ex_id = xpp.getAttributeValue(index);
								else if ( tmp.equals("default_rest_duration") )
									s_rest_time = xpp.getAttributeValue(index);
								else if ( tmp.equals("grip_type") )
									s_grip_t = xpp.getAttributeValue(index);
								else if ( tmp.equals("grip_weight") )
									s_grip_w = xpp.getAttributeValue(index);
								else if ( tmp.equals("body_weight") )
									s_body_w = xpp.getAttributeValue(index).equals("true");
							}
						}
					break;
					case XmlPullParser.END_TAG:
						tmp = xpp.getName();
						if ( tmp.equals("set") )
						{
							// A set with three attempt children gives an array of three, and
							// clearing the list keeps those attempts out of the next set.
							Set.Attempt[] attempts = new Set.Attempt[ rt_set_attempts.size() ];
							rt_set_attempts.toArray(attempts);
							Set set_item = new Set(s_order, s_ex_id, s_rest_time, s_grip_t, s_grip_w, s_body_w, attempts );
							rt_sets.add( set_item );
							rt_set_attempts.clear();
						}
					break;
				}

				xpp.next();
			}

			// mSets is empty, not null, when the element has no set children.
			mSets = new Set[ rt_sets.size() ];
			rt_sets.toArray(mSets);
		}

		/**
		 * Saves the Routine first so each Set row can refer to it, then saves each set before its
		 * attempts, which refer to the saved set. If a parse fails partway, rows saved before it
		 * stay saved. The name argument is used instead of mName.
		 */
		public Routine PutToBase( String name, int routine_day )
		{
		    Routine routine = new Routine();

			routine.fName = name;
			routine.fWeekDay = routine_day;
			// Throws NumberFormatException if default_rest_duration was missing or not an integer;
			// nothing has been saved at that point.
			routine.fTimeBetween = Integer.parseInt(mDefaultRestDuration);
			routine.save();

			for ( Set set : mSets )
			{
			    // Fully qualified because the nested Set class hides the database Set.
			    com.welbenor.DataBase.Set set_to_base = new com.welbenor.DataBase.Set();

				set_to_base.fExerciseId = Long.valueOf( set.mExerciseId );
				set_to_base.fRestTime = Integer.valueOf( set.mDefaultRestTime );
				set_to_base.fRoutine = routine;
				set_to_base.fOrder = Integer.valueOf(set.mOrder);
				set_to_base.save();

				for ( Set.Attempt attempt : set.mAttempts )
				{
				    com.welbenor.DataBase.Attempt attempt_to_base = new com.welbenor.DataBase.Attempt();

					attempt_to_base.fOrderNumber = Integer.valueOf( attempt.mOrder );
					attempt_to_base.fRepeatCount = Integer.valueOf( attempt.mCount );
					// Parsed as a float, so a weight such as "12.5" is accepted.
					attempt_to_base.fWeight = Float.valueOf( attempt.mWeight );
					attempt_to_base.fSet = set_to_base;
					attempt_to_base.save();
				}
			}

			return routine;
		}
	}

	/**
	 * The bought state is a boolean in the default shared preferences under the item's in-app id.
	 * An id never bought reads as false. Buy writes true with commit, which writes synchronously.
	 */
	private static abstract class SingleShopItem extends ShopItem
	{
		@Override
		public boolean IsBundle() {
			return false;
		}

		@Override
		public boolean IsBought() {
			SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(ourInstance.mAppContext);
			return Prefs.getBoolean( mInAppId, false );
		}

		@Override
		public void Buy() {
			SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(ourInstance.mAppContext);
			SharedPreferences.Editor spe = Prefs.edit();
			spe.putBoolean(mInAppId, true);
			spe.commit();
		}
	}

	/**
	 * Holds sub item in-app ids, not objects, and looks them up with getItemByINAPPID only inside
	 * Buy and IsBought. By then the sub items must be loaded, or the lookup returns null and the
	 * call throws NullPointerException.
	 */
	private abstract class ShopBundle extends ShopItem
	{
		ArrayList< String > SubItems = new ArrayList<>();

		public ShopBundle( XmlPullParser xpp ) throws IOException, XmlPullParserException
		{
			Parse(xpp);
		}

		abstract String GetSubItemName();

		/**
		 * Compares by in-app id.
		 */
		public boolean Contains( SingleShopItem item )
		{
			return SubItems.contains(item.GetInAppId());
		}

		@Override
		public void Buy()
		{
			// Marks each sub item bought. The bundle's own id is never written to preferences.
			for ( String str : SubItems )
			{
			    ShopItem item_with_id = getItemByINAPPID(str);
				item_with_id.Buy();
			}
		}

		@Override
		public boolean IsBundle() {
			return true;
		}

		void AddSubItem( String item ) { SubItems.add(item); }

		@Override
		void Parse( XmlPullParser xpp ) throws IOException, XmlPullParserException
		{
			for ( int index = 0; index < xpp.getAttributeCount(); ++index )
			{
				String tmp = xpp.getAttributeName(index);
				if ( tmp.equals("name") )
					mName = xpp.getAttributeValue(index);
				else if ( tmp.equals("inappid") )
					mInAppId = xpp.getAttributeValue(index);
			}

			xpp.next();

			// every nested start tag names one sub item by its first attribute
			while ( !(xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals("shopitem")) )
			{
				switch ( xpp.getEventType() )
				{
					case XmlPullParser.START_TAG:
						// Records only the first attribute of each nested start tag.
						AddSubItem(xpp.getAttributeValue(0));
					break;
				}

				xpp.next();
			}
		}

		@Override
		public boolean IsBought()
		{
			// True only when every sub item is bought, so a bundle with no sub items counts as
			// bought.
			for ( String item : SubItems )
			{
			    ShopItem item_with_id = getItemByINAPPID(item);
				if ( !item_with_id.IsBought() )
					return false;
			}

			return true;
		}
	}

	/**
	 * Reads only name and inappid, and unlike the other kinds it leaves the parser on its own
	 * start tag. Init then steps through any children, and children without a type attribute build
	 * no item.
	 */
	private class SingleFoodItem extends SingleShopItem
	{
		public SingleFoodItem(XmlPullParser xpp){
			Parse(xpp);
		}

		@Override
		void Parse( XmlPullParser xpp )
		{
			for ( int index = 0; index < xpp.getAttributeCount(); ++index )
			{
				String tmp = xpp.getAttributeName(index);
				if ( tmp.equals("name") )
					mName = xpp.getAttributeValue(index);
				else if ( tmp.equals("inappid") )
					mInAppId = xpp.getAttributeValue(index);
			}
		}

		@Override
		public ShopItemType GetType() {
			return ShopItemType.FOOD;
		}
	}

	/**
	 * mShopItemsIndices maps an in-app id to its position in mShopItems. A duplicate id
	 * overwrites the map entry, so lookups reach the later item while both stay in the list.
	 */
	private ArrayList< ShopItem > mShopItems = new ArrayList<>();
	private HashMap< String, Integer > mShopItemsIndices = new HashMap<>();

	private void PutToBase( ShopItem item )
	{
		// The index is taken before the add, so it equals the new item's position: the first item
		// gets 0.
		mShopItemsIndices.put( item.GetInAppId(), mShopItems.size() );
		mShopItems.add(item);
	}

	private ShopGoodsInfo(){}

	Context mAppContext;
	boolean mInit = false;

	/**
	 * Returns null when there is no "type" attribute or its value is not one of the four kinds.
	 * Each constructor consumes as much of the parser as its kind parses.
	 */
	ShopItem BuildItem(XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		for ( int index = 0; index < xpp.getAttributeCount(); ++index )
		{
			if ( xpp.getAttributeName(index).equals("type") )
			{
				String tmp = xpp.getAttributeValue(index);
				if ( tmp.equals( "routine" ) )
					return new SingleRoutineItem( xpp );
				else if ( tmp.equals( "food" ) )
					return new SingleFoodItem( xpp );
				else if ( tmp.equals( "routine_bundle" ) )
					return new RoutineBundleItem( xpp );
				else if ( tmp.equals( "food_bundle" ) )
					return new FoodBundleItem( xpp );
			}
		}

		return null;
	}

	public static void Init( Context app_context, int xml_res_id )
	{
		// Later calls do nothing, even with another context or resource id.
		if ( !ourInstance.mInit )
		{
			ourInstance.mAppContext = app_context;

			try ( XmlResourceParser xpp = ourInstance.mAppContext.getResources().getXml(xml_res_id) )
			{
				while( xpp.getEventType() != XmlPullParser.END_DOCUMENT )
				{
					switch (xpp.getEventType())
					{
						case XmlPullParser.START_TAG:
							// Skips the root "shop" tag and tries to build an item from every
							// other start tag the item parsers have not already consumed.
							if ( !xpp.getName().equals("shop") )
							{
								ShopItem new_shop_item = ourInstance.BuildItem(xpp);
								if (new_shop_item != null)
									ourInstance.PutToBase(new_shop_item);
							}
							break;
					}

					xpp.next();
				}
			}
			catch (XmlPullParserException e)
			{
				// After a parse or IO error, the items loaded so far stay and mInit is still set
				// to true, so Init does not run again. The stack trace is sent as an analytics
				// event.
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				e.printStackTrace();
				FlurryAgent.logEvent(errors.toString());
			}
			catch ( IOException e )
			{
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				e.printStackTrace();
				FlurryAgent.logEvent(errors.toString());
			}

			ourInstance.mInit = true;
		}
	}

	public static ArrayList<SingleRoutineItem> getBoughtRoutines()
	{
		ArrayList<SingleRoutineItem> result = new ArrayList<>();
		for ( ShopItem item : ourInstance.mShopItems )
		{
			// Only single routines are listed. A bundle's purchase shows up here through its sub
			// items' stored flags.
			if ( item.IsBought() && item.GetType() == ShopItemType.ROUTINE )
				result.add((SingleRoutineItem)item);
		}
		return result;
	}

	public static ArrayList<ShopItem> getBoughtFood()
	{
		ArrayList<ShopItem> result = new ArrayList<>();
		for ( ShopItem item : ourInstance.mShopItems )
		{
			if ( item.IsBought() && item.GetType() == ShopItemType.FOOD )
				result.add( item );
		}
		return result;
	}

	public static ArrayList<ShopItem> getShopRoutineList()
	{
		ArrayList<ShopItem> result = new ArrayList<>();
		for ( ShopItem item : ourInstance.mShopItems )
		{
			// Includes single items and bundles, in the XML's order.
			if ( item.GetType() == ShopItemType.ROUTINE || item.GetType() == ShopItemType.ROUTINE_BUNDLE )
				result.add( item );
		}
		return result;
	}

	public static ArrayList<ShopItem> getShopFoodList()
	{
		ArrayList<ShopItem> result = new ArrayList<>();
		for ( ShopItem item : ourInstance.mShopItems )
		{
			if ( item.GetType() == ShopItemType.FOOD || item.GetType() == ShopItemType.FOOD_BUNDLE )
				result.add( item );
		}
		return result;
	}

	/**
	 * Returns the first bundle, in list order, that holds the item's id, or null if none does. The
	 * argument must be a single item, or the cast throws ClassCastException.
	 */
	public static String getBundleINAPPIDFrom( ShopItem item_to_check )
	{
		for ( ShopItem item : ourInstance.mShopItems )
		{
			if ( item.IsBundle() && ((ShopBundle)item).Contains( (SingleShopItem)item_to_check ) )
				return item.GetInAppId();
		}

		return null;
	}

	public static ArrayList<String> getAllIds()
	{
		// A new list of the map's keys. HashMap order is unspecified, and a duplicate id appears
		// once.
		return new ArrayList<String>(ourInstance.mShopItemsIndices.keySet());
	}

	public static ShopItem getItemByINAPPID(String inapp_id )
	{
	    Integer index = ourInstance.mShopItemsIndices.get(inapp_id);
		return index == null ? null : ourInstance.mShopItems.get(index);
	}
}
