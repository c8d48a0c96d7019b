/*
 * Runs a workout routine one attempt at a time and walks through its sets in order, driven by the
 * state passed to ChangeState. PreExecution shows the current attempt. Play runs an animation
 * chain and then starts the stopwatch. Success or Failed stops the stopwatch and counts the rest
 * time down on a progress bar. When the rest ends, or the user cancels it, AttemptFinished moves
 * the set and attempt indices forward and returns to PreExecution. After the last attempt of the
 * last set, the routine's execution date and duration are saved and the activity closes. While an
 * animation chain runs, mIgnoreClicks swallows every touch so the state cannot change before the
 * views are in place.
 */
package com.welbenor.ActivitiesUI;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbenor.DataBase.Attempt;
import com.welbenor.DataBase.CustomExercise;
import com.welbenor.DataBase.ExecutionStat;
import com.welbenor.DataBase.Routine;
import com.welbenor.DataBase.Set;
import com.welbenor.jeuler.wingymandroidnative.NumberInputWatcher;
import com.welbenor.jeuler.wingymandroidnative.StaticExercisesList;
import com.welbenor.jeuler.wingymandroidnative.WingymConsts;
import com.welbenor.wingym.R;

import java.util.ArrayList;
import java.util.Calendar;

public class RoutineExecution extends AppCompatActivity {
	RelativeLayout mRestTimerLayout;
	ProgressBarWrapper mProgressWrapper;
	ProgressBar mProgress;
	TextView mRestTimeView;

	TextView mAttemptNameView;
	TextView mExerciseNameView;
	EditText mAttemptRepeatView;
	EditText mAttemptWeightView;
	TextView mAttemptRepeatLabelView;
	Button mStartAttemptBtn;
	TextView mExecutionTimerView;
	LinearLayout mExecutionProgressBtns;
	/**
	 * The rest countdown animator. It is kept so that AttemptFinished, back confirmation and
	 * onDestroy can cancel a rest that is still running.
	 */
	ObjectAnimator mCurrentAnimator;
	LinearLayout mFirstMoveGroup;
	LinearLayout mSecondMoveGroup;

	ExecutionTimerTask mExecutionTimerTask;

	/**
	 * Alarm player. It is created when a rest ends and is reused across rests only through release
	 * and re-create, so it may be null until the first rest has finished.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Set at the start of each animation chain and cleared in its last onAnimationEnd;
	 * dispatchTouchEvent reads it.
	 */
	boolean mIgnoreClicks = false;
	final int ANIMATION_TIME_MILLS = 500;

	/**
	 * Index into mRoutineSets; mCurrentAttempt indexes mSetAttempts, which always holds the
	 * attempts of the set at mCurrentSet.
	 */
	int mCurrentSet = 0;
	int mCurrentAttempt = 0;
	ArrayList<Set> mRoutineSets;
	ArrayList<Attempt> mSetAttempts;
	Long mRoutineId;
	/**
	 * Wall-clock start of the whole routine, set on the first Play only. Zero means no attempt has
	 * started yet.
	 */
	long mStartRoutineTime = 0;

    private MenuItem mExerciseInfoMenu;
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer's worker and a running rest end with the activity, so no alarm starts later.
        mExecutionTimerTask.Stop();
        if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}
        if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routine_execution);

		// If the extra is missing the id defaults to 0. The routine must have at least one set
		// with at least one attempt, because index 0 of both lists is read below.
		mRoutineId = getIntent().getLongExtra("set_routine_id", 0);
		Routine routine = Routine.load(Routine.class, mRoutineId);
		getSupportActionBar().setTitle(routine.fName);

		mExerciseNameView = (TextView) findViewById(R.id.current_ex_name);

		mAttemptNameView = (TextView) findViewById(R.id.attempt_name);
		mAttemptRepeatView = (EditText) findViewById(R.id.attempt_repeat);
		AttemptRepeatEditor attempt_repeat_editor = new AttemptRepeatEditor();

		mAttemptRepeatView.setOnFocusChangeListener(attempt_repeat_editor);
		mAttemptRepeatLabelView = (TextView) findViewById(R.id.attempt_repeat_label);
		mAttemptWeightView = (EditText) findViewById(R.id.attempt_weight);

		AttemptWeightEditor attempt_weight_editor = new AttemptWeightEditor();
		mAttemptWeightView.setOnFocusChangeListener(attempt_weight_editor);

		mStartAttemptBtn = (Button) findViewById(R.id.start_attempt_btn);
		mExecutionTimerView = (TextView) findViewById(R.id.execution_timer);
		mExecutionProgressBtns = (LinearLayout) findViewById(R.id.execution_progress_btns);

		mExecutionTimerTask = new ExecutionTimerTask();

		mRestTimerLayout = (RelativeLayout) findViewById(R.id.rest_timer_layout);
		mProgress = (ProgressBar) findViewById(R.id.rest_time_progress_bar);
		mProgressWrapper = new ProgressBarWrapper(mProgress);
		mProgress.setSecondaryProgress(100);
		mRestTimeView = (TextView) findViewById(R.id.rest_time_text_view);

		mCurrentSet = 0;
		mCurrentAttempt = 0;
		mRoutineSets = (ArrayList<Set>) Set.GetSetsForRoutine(mRoutineId);
		mSetAttempts = (ArrayList<Attempt>) Attempt.GetAttemptsForSet(mRoutineSets.get(mCurrentSet));

		mFirstMoveGroup =  (LinearLayout) findViewById(R.id.first_move_group);
		mSecondMoveGroup =  (LinearLayout) findViewById(R.id.second_move_group);

		// Fills the views for attempt 1 of set 1. mExerciseInfoMenu may still be null here because
		// the options menu is created later, which is why PreExecution checks it.
		ChangeState(ExecutionState.PreExecution);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false drops the touch entirely, so buttons, edit texts and the rest-cancel
		// view all ignore input while an animation chain runs.
		if (mIgnoreClicks) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void onPlayClick(View v) {
		ChangeState(ExecutionState.Play);
	}

	public void onSuccessClick(View v) {
		ChangeState(ExecutionState.Success);
	}

	public void onFailedClick(View v) {
		ChangeState(ExecutionState.Failed);
	}

	public void onCancelRest(View v) {
		ChangeState(ExecutionState.AttemptFinished);
	}

	/**
	 * Central state machine. Each case changes the visible views and, for Play, Success/Failed and
	 * AttemptFinished, starts a chain of animations in which every step starts the next one from
	 * its onAnimationEnd callback.
	 */
	void ChangeState(ExecutionState new_state) {
		switch (new_state) {
			case PreExecution: {
                if (mExerciseInfoMenu != null) {
                    mExerciseInfoMenu.setEnabled(true);
                }

				mAttemptWeightView.setEnabled(true);
				mAttemptRepeatView.setEnabled(true);

				Long exercise_id = mRoutineSets.get(mCurrentSet).fExerciseId;
				// Ids at or above StartCustomExsIdFrom are custom exercises loaded from the
				// database by their ExerciseId field. Lower ids come from the static list.
				if (exercise_id >= WingymConsts.DataRestrictions.StartCustomExsIdFrom) {
					mExerciseNameView.setText(CustomExercise.LoadByCustomIdField(exercise_id).fName);
				} else {
					mExerciseNameView.setText(StaticExercisesList.GetExById(exercise_id.intValue()).mName);
				}

				// Attempt numbers are shown 1-based, so index 0 is displayed as "Attempt 1".
				mAttemptNameView.setText(getString(R.string.Attempt) + " " + (mCurrentAttempt + 1));

				Attempt attempt = mSetAttempts.get(mCurrentAttempt);
				mAttemptRepeatView.setText(attempt.fRepeatCount.toString());
				mAttemptWeightView.setText(attempt.fWeight.toString());
				mStartAttemptBtn.setVisibility(View.VISIBLE);
				// The label is chosen by plural rule from the repeat count, for example singular
				// for 1 and plural for 5.
				mAttemptRepeatLabelView.setText(
						getResources().getQuantityText(R.plurals.time_plural, attempt.fRepeatCount));

				mExecutionTimerView.setText("00:00:00");
				break;
			}

			case Play: {
				if(mediaPlayer != null) {
					mediaPlayer.stop();
				}

				// Only the first Play of the routine records the start time, so the saved duration
				// covers every attempt and rest.
				if (mStartRoutineTime == 0) {
					mStartRoutineTime = Calendar.getInstance().getTimeInMillis();
				}
				
				// Editing is locked during the attempt so the values the editors save stay those
				// of the attempt being executed.
				mExerciseInfoMenu.setEnabled(false);

				mAttemptWeightView.setEnabled(false);
				mAttemptRepeatView.setEnabled(false);

				mIgnoreClicks = true;

				// Chain: the start button slides out left, the timer rises from below, then the
				// success/fail buttons rise. Touches are re-enabled and the stopwatch starts only
				// after the last step.
				DisappearToLeftAnimation dis_anim = new DisappearToLeftAnimation(mStartAttemptBtn);
				dis_anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						AppearFromBelowAnimation anim = new AppearFromBelowAnimation(mExecutionTimerView);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								AppearFromBelowAnimation anim = new AppearFromBelowAnimation(mExecutionProgressBtns);
								anim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}

									@Override
									public void onAnimationEnd(Animation animation) {
										mIgnoreClicks = false;
										StartExecutionTimer();
									}

									@Override
									public void onAnimationRepeat(Animation animation) {}
								});
								mExecutionProgressBtns.startAnimation(anim);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {}
						});
						mExecutionTimerView.startAnimation(anim);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}
				});

				mStartAttemptBtn.startAnimation(dis_anim);
				break;
			}

			// Marks the attempt as failed and saves it, then falls through into Success with no
			// break, so a failed attempt follows the same stop-and-rest path.
			case Failed: {
				Attempt attempt = mSetAttempts.get(mCurrentAttempt);
				attempt.fExecutionFailed = true;
				attempt.save();
			}
			case Success: {
				mExecutionTimerTask.Stop();

				// Per-set statistics are written when the last attempt of a set ends, before its
				// rest. On the last set this branch finishes the routine and skips the rest
				// entirely.
				if ((mCurrentAttempt + 1) == mSetAttempts.size()) {
					ExecutionStat.CreateStatForSet(mRoutineSets.get(mCurrentSet));
					if ((mCurrentSet + 1) == mRoutineSets.size()) {
						// routine finished
						RoutineFinished();
						break;
					}
				}

				mIgnoreClicks = true;

				// Chain: the first move group slides out, the execution views are hidden, the rest
				// group rises, and then the rest countdown starts.
				DisappearToLeftAnimation dis_exec_btns_anim = new DisappearToLeftAnimation(mFirstMoveGroup);
				dis_exec_btns_anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						mExecutionProgressBtns.setVisibility(View.GONE);
						mExecutionTimerView.setVisibility(View.GONE);

						AppearFromBelowAnimation anim = new AppearFromBelowAnimation(mSecondMoveGroup);

						// fRestTime is in seconds. For example, 90 gives 90000, so the bar's max
						// is 90000 and the animator drives "progress" from 90000 down to 0
						// linearly over 90000 ms.
						int attempt_rest = mRoutineSets.get(mCurrentSet).fRestTime * 1000;
						mProgress.setMax(attempt_rest);
						// ObjectAnimator looks up the wrapper's setProgress(int) by reflection
						// from the property name "progress", so that method name and signature
						// must stay as they are.
						mCurrentAnimator = ObjectAnimator.ofInt(mProgressWrapper, "progress",
								attempt_rest, 0);
						mCurrentAnimator.setDuration(attempt_rest);
						mCurrentAnimator.addListener(new ObjectAnimatorListener());
						mCurrentAnimator.setInterpolator(new LinearInterpolator());

						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {
								mIgnoreClicks = false;
								mCurrentAnimator.start();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {}
						});
						mSecondMoveGroup.startAnimation(anim);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}
				});

				mFirstMoveGroup.startAnimation(dis_exec_btns_anim);
				break;
			}

			case AttemptFinished: {
				boolean change_set = false;
				// When the rest is cancelled, its listener sees onAnimationCancel first, so the
				// alarm does not start and this state is not entered a second time.
				if (mCurrentAnimator != null && mCurrentAnimator.isRunning()) {
					mCurrentAnimator.cancel();
				}

				// Advances the attempt. For example, with 3 attempts, index 2 becomes 3, which
				// equals the size, so the set advances and the attempt resets to 0. The next set's
				// attempts are loaded only if a next set exists.
				if (++mCurrentAttempt  == mSetAttempts.size()) {
					++mCurrentSet;
					if (mCurrentSet != mRoutineSets.size()) {
						change_set = true;
						mSetAttempts = (ArrayList<Attempt>) Attempt.GetAttemptsForSet(mRoutineSets.get(mCurrentSet));
					}
					mCurrentAttempt = 0;
				}

				mExecutionTimerView.setVisibility(View.GONE);
				mExecutionProgressBtns.setVisibility(View.GONE);
				mStartAttemptBtn.setVisibility(View.VISIBLE);
				// The start button may have been left faded by DisappearToLeftAnimation, which
				// does not restore alpha on its last frame, and it is not animated back in here,
				// so its opacity is restored by hand.
				mStartAttemptBtn.setAlpha(1.0f);
				mIgnoreClicks = true;

				// A new set also slides the exercise name out and back in. PreExecution runs when
				// that rise starts, so the new name is already set while it becomes visible.
				if (change_set) {
					DisappearToLeftAnimation anim = new DisappearToLeftAnimation(mSecondMoveGroup);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							DisappearToLeftAnimation anim = new DisappearToLeftAnimation(mExerciseNameView);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}

								@Override
								public void onAnimationEnd(Animation animation) {
									AppearFromBelowAnimation anim = new AppearFromBelowAnimation(mExerciseNameView);
									anim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
											ChangeState(ExecutionState.PreExecution);
										}

										@Override
										public void onAnimationEnd(Animation animation) {
											AppearFromBelowAnimation anim = new AppearFromBelowAnimation(mFirstMoveGroup);
											anim.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationStart(Animation animation) {}

												@Override
												public void onAnimationEnd(Animation animation) {
													mIgnoreClicks = false;
												}

												@Override
												public void onAnimationRepeat(Animation animation) {}
											});
											mFirstMoveGroup.startAnimation(anim);
										}

										@Override
										public void onAnimationRepeat(Animation animation) {}
									});
									mExerciseNameView.startAnimation(anim);
								}

								@Override
								public void onAnimationRepeat(Animation animation) {}
							});
							mExerciseNameView.startAnimation(anim);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}
					});

					mSecondMoveGroup.startAnimation(anim);
				} else {
					DisappearToLeftAnimation anim = new DisappearToLeftAnimation(mSecondMoveGroup);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The same set continues: the views are refilled for the next attempt
							// before the first move group rises back in.
							ChangeState(ExecutionState.PreExecution);
							AppearFromBelowAnimation anim = new AppearFromBelowAnimation(mFirstMoveGroup);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}

								@Override
								public void onAnimationEnd(Animation animation) {
									mIgnoreClicks = false;
								}

								@Override
								public void onAnimationRepeat(Animation animation) {}
							});
							mFirstMoveGroup.startAnimation(anim);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}
					});

					mSecondMoveGroup.startAnimation(anim);
				}
				break;
			}
		}
	}

	/**
	 * Listener for one rest countdown. A fresh instance is attached to each animator, so
	 * mWasCanceled never carries over from one rest to the next.
	 */
	class ObjectAnimatorListener implements Animator.AnimatorListener {
		boolean mWasCanceled = false;
		@Override
		public void onAnimationStart(Animator animation) {}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Removing itself keeps the listener from firing again if the same animator were
			// restarted.
			animation.removeListener(this);
			// Android calls onAnimationEnd after onAnimationCancel as well, so this flag separates
			// a rest that ran out from one the user or the activity cancelled.
			if (!mWasCanceled) {
				// A new looping player is created at the end of each rest, the previous one released.
				// It keeps ringing until Play, RoutineFinished, a confirmed back press or onDestroy
				// stops it.
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(RoutineExecution.this, R.raw.alarmclock);
				mediaPlayer.setLooping(true);
				mediaPlayer.start();

				ChangeState(ExecutionState.AttemptFinished);
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mWasCanceled = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {}
	}

	/**
	 * Saves the routine's last execution time and its duration in milliseconds since the first
	 * Play. The subtraction is cast to int, then the activity closes.
	 */
	void RoutineFinished() {
		if(mediaPlayer != null) {
			mediaPlayer.stop();
		}

		Routine routine = Routine.load(Routine.class, mRoutineId);
		Calendar cal = Calendar.getInstance();
		routine.fLastExecutionDate = cal.getTime();
		routine.fLastExecutionDuration =
				(int) (cal.getTimeInMillis() - mStartRoutineTime);
		routine.save();
		finish();
	}

	void StartExecutionTimer() {
		mExecutionTimerTask.Start();
	}

	@Override
	public void onBackPressed() {
		// The execution timer is paused while the confirmation dialog is shown. Cancel, back or a
		// tap outside resumes it, and OK stops the timer, the rest animator and the alarm before
		// leaving.
		mExecutionTimerTask.Pause();

		// The dialog decides whether to leave. Dismissing it by any route other than OK leaves the
		// user in the routine with the stopwatch running again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.AreYouSure);

		builder.setPositiveButton(R.string.MessageOk,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mExecutionTimerTask.Stop();

				if (mCurrentAnimator != null && mCurrentAnimator.isRunning()) {
					mCurrentAnimator.cancel();
				}

				if(mediaPlayer != null) {
					mediaPlayer.stop();
				}

				// Calls the base onBackPressed, because calling the overridden one here would just
				// show the dialog again.
				ConfirmBack();
			}
		});

		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
				mExecutionTimerTask.Continue();
		        dialog.cancel();
		    }
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mExecutionTimerTask.Continue();
			}
		});

		builder.create().show();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.routine_execution_menu, menu);
        // Kept so that states can enable or disable the exercise info item.
        mExerciseInfoMenu = menu.findItem(R.id.show_exercise);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.show_exercise == item.getItemId()) {
        	Intent intent = new Intent(this, ExerciseActivity.class);
        	// Opens the info screen for the exercise of the current set, passing its id as
        	// "ex_id".
        	intent.putExtra("ex_id", mRoutineSets.get(mCurrentSet).fExerciseId.longValue());
        	startActivity(intent);
        } 
        return super.onOptionsItemSelected(item);
    }
    
    public void ConfirmBack() {
		super.onBackPressed();
	}

	/**
	 * Values passed to ChangeState.
	 */
	enum ExecutionState {
		PreExecution,
		Play,
		Success,
		Failed,
		RestTime,
		AttemptFinished
	};

	/* View Animations */
	private class AppearFromBelowAnimation extends Animation {
		/**
		 * The view being moved. The animation changes its translation and alpha directly rather
		 * than through the Transformation.
		 */
		View mAnimate;
		float mYdist;

		/**
		 * The constructor prepares the view by hiding it, offsetting it down by the distance from
		 * its top to the parent's bottom and making it transparent. Parent and view must already
		 * be laid out for getHeight and getTop to be meaningful.
		 */
		public AppearFromBelowAnimation(View view_to_animate) {
			mAnimate = view_to_animate;
			setDuration(ANIMATION_TIME_MILLS);

			mAnimate.setVisibility(View.INVISIBLE);
			mAnimate.setTranslationX(0);

			View parent = (View) mAnimate.getParent();
			// For example, a parent 800 px tall and a view top at 300 give 500, which puts the
			// view's top edge at the bottom of the parent.
			mYdist = parent.getHeight() - mAnimate.getTop();
			mAnimate.setTranslationY(mYdist);
			mAnimate.setAlpha(0);
			mAnimate.setVisibility(View.VISIBLE);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// The offset shrinks linearly and is truncated to whole pixels. With 500 it is 250 at
			// t=0.5, and exactly 0 at the end so the view lands without a leftover fraction.
			float new_trans_Y = interpolatedTime == 1 ? 0 : (int) (mYdist * (1 - interpolatedTime));

			mAnimate.setTranslationY(new_trans_Y);
			mAnimate.setAlpha(interpolatedTime);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}
	}

	/**
	 * Slides a view left while fading it out. At the end it is GONE with its translation reset, so
	 * a later AppearFromBelowAnimation starts from a clean horizontal position.
	 */
	private class DisappearToLeftAnimation extends Animation {
		View mAnimate;
		float mTargetX;

		public DisappearToLeftAnimation(View view_to_fade) {
			mAnimate = view_to_fade;
			setDuration(ANIMATION_TIME_MILLS);

			// The distance that moves the right edge to x=0. For example, left 40 and width 200
			// give -240, so the view is fully off screen on the left.
			mTargetX = -(mAnimate.getLeft() + mAnimate.getMeasuredWidth());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			if (interpolatedTime == 1) {
				mAnimate.setVisibility(View.GONE);
				mAnimate.setTranslationX(0);
			} else {
				mAnimate.setTranslationX((mTargetX) * interpolatedTime);
				mAnimate.setAlpha(1 - interpolatedTime);
			}
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

		@Override
		public boolean willChangeTransformationMatrix() {
			return true;
		}
	}

	/* Edits handling */
	private class AttemptRepeatEditor extends NumberInputWatcher {
		/**
		 * Called by NumberInputWatcher with the entered text. It writes the repeat count into the
		 * current attempt, updates the plural label and saves the attempt at once.
		 */
		@Override
		protected void SaveData(EditText edit_text, String string_value) {
			Attempt attempt = mSetAttempts.get(mCurrentAttempt);
			// Integer.valueOf throws NumberFormatException on text that is not a plain integer.
			attempt.fRepeatCount = Integer.valueOf(string_value);
			mAttemptRepeatLabelView.setText(
					getResources().getQuantityText(R.plurals.time_plural, attempt.fRepeatCount));
			attempt.save();
		}
	}

	private class AttemptWeightEditor extends NumberInputWatcher {
		@Override
		protected void SaveData(EditText edit_text, String string_value) {
			Attempt attempt = mSetAttempts.get(mCurrentAttempt);
			// Float.valueOf accepts decimal text such as "12.5" and throws NumberFormatException
			// on anything it cannot parse.
			attempt.fWeight = Float.valueOf(string_value);
			attempt.save();
		}
	}

	/**
	 * Exposes a "progress" property so the rest animator can drive both the bar and the mm:ss text
	 * from a single value.
	 */
	class ProgressBarWrapper {
		ProgressBar mProgressBar;

		public ProgressBarWrapper(ProgressBar progress_bar) {
			mProgressBar = progress_bar;
		}

		public synchronized void setProgress(int progress) {
			mProgressBar.setProgress(progress);
			// Splits milliseconds remaining into minutes and seconds. For example, 75500 gives 15
			// seconds (15500 / 1000) and 1 minute, shown as "01:15".
			long time_SS = (progress % (1000 * 60)) / 1000;
			long time_MM = (progress % (1000 * 60 * 60)) / (1000 * 60);

			mRestTimeView.setText(String.format("%02d:%02d", time_MM, time_SS));
		}
	}

	/**
	 * Stopwatch. A background thread samples elapsed time and posts messages to this handler. The
	 * handler is bound to the main looper, so the view is updated on the UI thread.
	 */
	private class ExecutionTimerTask extends Handler {
		/**
		 * Both the sampling interval and the pause polling interval, in milliseconds.
		 */
		final long SMALLEST_DIGIT = 10; // 0.01s
		final int ProcessUpdate = 777;
		Task mTask;
		long mExecutionTime;
		long mExecutionStartedAt;

		public ExecutionTimerTask() {
			super(Looper.getMainLooper());
			mTask = new Task();
		}

		public void Start() {
			// Only starts a thread if none is marked as running, so a second Start during an
			// attempt keeps the first start time.
			if (!mTask.mTaskIsRunning) {
				mExecutionStartedAt = System.currentTimeMillis();
				mExecutionTime = 0;
				mTask.mTaskIsRunning = true;
				new Thread(mTask).start();
			}
		}

		public void Pause() {
			mTask.mPause = true;
		}

		public void Continue() {
			mTask.mPause = false;
		}

		/**
		 * Clearing mPause first lets a paused worker leave its inner wait loop, so it can see
		 * mTaskIsRunning is false and end.
		 */
		public void Stop() {
			mTask.mPause = false;
			mTask.mTaskIsRunning = false;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ProcessUpdate) {
				// Shows minutes, seconds and hundredths, with minutes wrapping at 60. For example,
				// 83456 ms gives 45 hundredths (456 / 10), 23 seconds and 1 minute, shown as
				// "01:23:45".
				long time_ss = (mExecutionTime % 1000) / 10;
				long time_SS = (mExecutionTime % (1000 * 60)) / 1000;
				long time_MM = (mExecutionTime % (1000 * 60 * 60)) / (1000 * 60);

				mExecutionTimerView.setText(String.format("%02d:%02d:%02d", time_MM, time_SS, time_ss));
			} else {
				super.handleMessage(msg);
			}
		}

		public long getExecutionTimeMills() {
			return mExecutionTime;
		}

		private class Task implements Runnable {
			/**
			 * Both flags are volatile because the UI thread writes them and the worker thread
			 * polls them.
			 */
			volatile boolean mTaskIsRunning = false;
			volatile boolean mPause = false;

			@Override
			public void run() {
				while (mTaskIsRunning) {
					// While paused, the worker sleeps and posts nothing, so the displayed time
					// stays frozen.
					while (mPause) {
						try {
							Thread.sleep(SMALLEST_DIGIT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Elapsed time is recomputed from the start timestamp on every pass rather
					// than added up in steps, so late sleeps do not make the time drift.
					mExecutionTime = System.currentTimeMillis() - mExecutionStartedAt;

					Message completeMessage = obtainMessage(ProcessUpdate);
					completeMessage.sendToTarget();
					try {
						Thread.sleep(SMALLEST_DIGIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
