/*
 * Holds one exercise's fixed description; nothing can change after construction.
 */
package com.welbenor.jeuler.wingymandroidnative;

public class StaticExercisesListItem
{
	public final String mId;
	public final String mName;	
	public final int mDifficulty;
	public final String mMainMuscleGroup;
	public final String[] mOtherMuscleGroups;
	public final boolean mIsSuper;
	public final boolean mIsCustom;
	
	public StaticExercisesListItem(String id, String name, int difficulty, String main_m_grp, String[] other_m_grps)
	{
		this.mId = id;
		this.mName = name;
		this.mDifficulty = difficulty;
		this.mMainMuscleGroup = main_m_grp;
		this.mOtherMuscleGroups = other_m_grps;
		this.mIsSuper = false;
		this.mIsCustom = false;
	}	

	/**
	 * Builds a name-only "super" entry with id "0" and an empty main group. Its other muscle
	 * groups are null, so callers must check before using them.
	 */
	public StaticExercisesListItem(String name)
	{
		mId = "0";
		mName = name;
		mDifficulty = 0;
		mMainMuscleGroup = "";
		mOtherMuscleGroups = null;
		this.mIsSuper = true;
		this.mIsCustom = false;
	}
}
