package com.evdador.utils.muscle;

import com.google.inject.Inject;
import com.evdador.R;
import com.evdador.model.ExerciseModel;
import com.evdador.model.WorkoutSessionModel;
import com.evdador.model.api.exercise.ExerciseMuscle;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.api.exercise.WorkoutSession;
import com.evdador.utils.parse.DateUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for analyzing user training data.
 * <p>
 * Methods of this class interested in:
 * <ul>
 * <li>generating cardio cooldown value (used for visualization on cardio statistics screen);</li>
 * <li>calculating cardio activity value (used for visualization on cardio statistics screen);</li>
 * <li>calculating muscle strain (for the purposes of visualization on statistics screens);</li>
 * <li>assigning badges to the user according to the activity and frequency of training;</li>
 * <li>resolving drawable resource ids by name</li>
 * </ul>
 * </p>
 */
public class CardioCalculator {
	
	/**
	 * Cool-down time in minutes for calculating cardio activity.
	 */
	public static final int CARDIO_COOLDOWN_TIME_IN_MINUTES = 72 * 60;
	
	
	/**
	 * Cool-down time in minutes for calculating strength activity.
	 */
	public static final int STRENGTH_COOLDOWN_TIME_IN_MINUTES = 10 * 24 * 60;
	
	/**
     * Number of days to reset cardio cooldown complete.
     */
	public static final int CARDIO_COOLDOWN_TIME_IN_DAYS = 2;
	
	
	 /**
     * Number of days to reset strength cooldown complete.
     */
	public static final int STRENGTH_COOLDOWN_TIME_IN_DAYS = 9;

	
	/**
	 * Added before the int cast so that non-negative values round half up, e.g. 59.6 + 0.5 = 60.1
	 * gives 60.
	 */
	public static final double ANGLE_OFFSET = 0.5;
	
	/**
	 * Cool-down period in days.
	 */
	public static final int COOLDOWN_DAYS = 10;
	
	/**
	 * getResId returns the same -1 when lookup fails, so "no workouts" and "missing drawable"
	 * cannot be told apart.
	 */
	public static final int DEFAULT_BADGE_RESOURCE_ID = -1;
	private static final String BADGE_NAME_PREFIX = "workout_freq_";
	/**
	 * A session qualifies once it has two strength workouts.
	 */
	private static final int MINIMUM_NON_CARDIO_BADGE_AMOUNT = 2;
	/**
	 * Cardio must last strictly more than 10 minutes; exactly 10 does not qualify.
	 */
	private static final int MINIMUM_CARDIO_BADGE_MINUTES = 10;
	/**
	 * Caps the badge index, so names range from workout_freq_1 to workout_freq_7.
	 */
	private static final int MAXIMAL_BADGE_REWARD_AMOUNT = 7;
	/**
	 * 86,400,000 still fits in an int.
	 */
	private static final int MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Indexed 0..5, giving factors from 0 to 1 in steps of 0.2.
	 */
	private static final double[] BORG_FACTORS = {0, 0.2, 0.40, 0.60, 0.80, 1};
	
	@Inject
	protected ExerciseModel exerciseModel;
	
	@Inject
	protected WorkoutSessionModel workoutSessionModel;
	
	@Inject
	protected DateUtil dateUtil;
	
	/**
	 * Written only by calculateCardioActivity, so getCardioCoolDown returns 0 until getCardioAngle
	 * has run.
	 */
	private double cardioCoolDown = 0;
	private double cardioPerformance = 0;
	
	public CardioCalculator() {
		
	}
	
	/** 
	 * Return value for visualization on cardio statistics screen.
	 * @return angle in degrees
	 */
	public int getCardioAngle() {
		calculateCardioActivity(CARDIO_COOLDOWN_TIME_IN_MINUTES);
		// cardioPerformance lies in 0..100, so the returned angle does too.
		float angle = (float) (this.cardioPerformance + ANGLE_OFFSET);
		return (int) angle;
	}
	
	/**
	 * Calculates daily cooldown for cardio training.
	 * @param totalTimeInMinutes total cooldown time in minutes
	 * @return share of the cooldown that passes per day
	 */
	private double calculateDailyCoolDown(int totalTimeInMinutes) {
		// Share of recovery per day, e.g. 72*60 = 4320 min = 3 days gives 1/3; 10 days gives 0.1.
		double result = 1 / (totalTimeInMinutes / (60 * 24.0));
		return result;
	}

	
	/**
	 * Returns the ID of the badge according to the calculated as a workout rate
	 * 
	 * @return id
	 */
	public int calculateBadgeResource() {
		Calendar currentTime = dateUtil.getTodayCalendar();
		long now = currentTime.getTimeInMillis();
		Calendar startCalendar = dateUtil.generateStartCalendar(now);
		Calendar endCalendar = currentTime;
		List<WorkoutSession> sessions = workoutSessionModel.getSessions();
		int workoutRate = 0;
		for (WorkoutSession session : sessions) {
			// Each session adds at most 1, so the rate is the number of qualifying sessions in the
			// window.
			workoutRate += analyseSession(session, startCalendar, endCalendar); 
		}
		int resId = generateBadgeResource(workoutRate);
		return resId;
	}
	
	/**
	 * Creates id of the corresponding badge accoding to workout rate
	 * @param workoutRate way to workout rate (freqency)
	 * @return resource id of drawable ()
	 */
	private int generateBadgeResource(int workoutRate) {
		int resId = CardioCalculator.DEFAULT_BADGE_RESOURCE_ID;
		if (workoutRate == 0) {
			resId = CardioCalculator.DEFAULT_BADGE_RESOURCE_ID;
		} else {
			// e.g. a rate of 9 is clamped to 7 and resolves to workout_freq_7.
			int badgeIndex = workoutRate;
			if (badgeIndex > MAXIMAL_BADGE_REWARD_AMOUNT) {
				badgeIndex = MAXIMAL_BADGE_REWARD_AMOUNT;
			}
			String name = BADGE_NAME_PREFIX + badgeIndex;
			resId = getResId(name, R.drawable.class);
		}
		
		return resId;
	}
	
	/**
	 * @returns 1 if session fits parameters to increase overall workout rate ot 0 if not
	 */
	private int analyseSession(WorkoutSession session, Calendar startCalendar, Calendar endCalendar) {
		int result = 0;
		if (session == null || session.dateTime == null || session.workouts == null) {
			return result;
		}
		
		Date date = dateUtil.parseTimeDateFromString(session.dateTime);
		Calendar workoutDate = Calendar.getInstance();
		workoutDate.setTime(date);
		// Sessions on the boundary days count even when their time of day falls outside the range.
		if (workoutDate.before(startCalendar) && !dateUtil.isSameDay(workoutDate, startCalendar)) {
			return result;
		}
		if (workoutDate.after(endCalendar) && !dateUtil.isSameDay(workoutDate, endCalendar)) {
			return result;
		}
		
		int strengthWorkoutCount = 0;
		for (Workout workout : session.workouts) {
			// Skipped entries count neither as cardio nor as strength.
			if (workout == null || workout.exercise == null || workout.performedLevel <= 0) {
				continue;
			}
			boolean isCardio = exerciseModel.isCategoryCardio(workout.exercise.exerciseType);
			// Cardio qualifies on its own; short cardio does not add to the strength count.
			if (isCardio && workout.durationInMinutes > MINIMUM_CARDIO_BADGE_MINUTES) {
				result = 1;
				break;
			}
			if (!isCardio) {
				strengthWorkoutCount++;
			}
			if (strengthWorkoutCount >= MINIMUM_NON_CARDIO_BADGE_AMOUNT) {
				result = 1;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns integer value of the resource specified by its name.
	 * @param resName the name of the resource
	 * @param c the class
	 * @return resource ID (default: -1)
	 */
	public int getResId(String resName, Class<?> c) {
		int id;
		try {
            Field idField = c.getField(resName);
            // R.drawable fields are static, so the object passed to getInt is ignored.
            id = idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unknown name or a non-int field, yields -1.
            id = -1;
        }
		return id;
	}

	/**
	 * Calculates cardio cooldown (0 - still recovering, 100 - fully recovered)
	 * and cardio performance from the recent workouts.
	 */
	private void calculateCardioActivity(int totalTimeInMinutes) {
		Calendar currentTime = dateUtil.getTodayCalendar();
		long now = currentTime.getTimeInMillis();
		Calendar startCalendar = dateUtil.generateCardioStartCalendar(now);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(now);
		double dailyCoolDown = calculateDailyCoolDown(totalTimeInMinutes);
		List<Workout> workouts = loadCurrentWorkouts(startCalendar, endCalendar);
		double level = 0;
		double coolDown = 0;
		// Sentinel that lets the first workout pass the timestamp check below.
		long previousTimeStamp = Integer.MIN_VALUE;
		long previousWorkoutStamp = Integer.MIN_VALUE;
		for (Workout workout : workouts) {
			if (workout == null || workout.performedLevel <= 0) {
				continue;
			}
			Date date = dateUtil.parseTimeDateFromString(workout.date);
			Calendar workoutDate = Calendar.getInstance();
			workoutDate.setTime(date);
			double workoutStrain = 0;
			double performance = 0;
			if (previousWorkoutStamp != date.getTime()) {
				previousWorkoutStamp = date.getTime();
				workoutStrain = 0;
			}
			// Workouts are sorted by date, so later ones overwrite earlier ones; the final level
			// comes from the last cardio workout with a positive strain.
			if (date.getTime() >= previousTimeStamp) {
				double timePassed = getDays(currentTime, workoutDate);
				double cardioReduction = timePassed * dailyCoolDown;
				if (workout.exercise != null && workout.exercise.cardioFactor > 0) {
					previousTimeStamp = date.getTime();
					performance = calculateCardioStrain(workout.exercise.cardioFactor, workout.performedLevel, workout.durationInMinutes);
                    if (performance > workoutStrain) {
                        workoutStrain = performance;
                        // e.g. one day after the workout, at 1/3 per day: 100 - 33.3 = 66.7.
                        coolDown = 100 - Math.max(100 * cardioReduction, 0);
                    }
				}
			}
			if (workoutStrain > 0) {
				level = workoutStrain * 100;
			}
		}
		this.cardioCoolDown = coolDown;
		this.cardioPerformance = level;
	}
	
    /**
     * Uses floor when the day-of-month matches and ceil otherwise, e.g. 9 hours across midnight
     * counts as 1 day and 9 hours on the same day as 0. Only the day number is compared, not month
     * or year.
     */
    private double getDays(Calendar currentTime, Calendar workoutDate) {
        double timePassed = currentTime.getTimeInMillis() - workoutDate.getTimeInMillis();
        boolean sameDay = currentTime.get(Calendar.DAY_OF_MONTH) == workoutDate.get(Calendar.DAY_OF_MONTH);
        return (sameDay ? Math.floor(timePassed / (MILLISECONDS_IN_DAY)) : Math.ceil(timePassed / (MILLISECONDS_IN_DAY)));
    }

	private List<Workout> loadCurrentWorkouts(Calendar startCalendar, Calendar endCalendar) {
		List<Workout> allWorkouts = new ArrayList<Workout>();
		List<WorkoutSession> sessions = workoutSessionModel.getSessions();
		for(WorkoutSession session : sessions) {
			if (session == null || session.dateTime == null || session.workouts == null) {
				continue;
			}
			Date date = dateUtil.parseTimeDateFromString(session.dateTime);
			Calendar workoutDate = Calendar.getInstance();
			workoutDate.setTime(date);
			// Filters by session date; the workouts inside are then sorted by their own date.
			if (workoutDate.before(startCalendar) && !dateUtil.isSameDay(workoutDate, startCalendar)) {
				continue;
			}
			if (workoutDate.after(endCalendar) && !dateUtil.isSameDay(workoutDate, endCalendar)) {
				continue;
			}
			allWorkouts.addAll(session.workouts);
		}
		// Ascending by date; entries with a null or empty date go last, in any order.
		Collections.sort(allWorkouts, new Comparator<Workout>() {

			@Override
			public int compare(Workout lhs, Workout rhs) {
				if (lhs == null || lhs.date == null || lhs.date.length() <= 0) {
					return (rhs == null || rhs.date == null || rhs.date.length() <= 0) ? 0 : 1;
				}
				if (rhs == null || rhs.date == null || rhs.date.length() <= 0) {
					return -1;
				}
				Date dateLhs = dateUtil.parseTimeDateFromString(lhs.date);
				Date dateRhs = dateUtil.parseTimeDateFromString(rhs.date);
				return dateLhs.compareTo(dateRhs);
			}
		});
		return allWorkouts;
	}

	public double getTrainingBorgFactor() {
		return BORG_FACTORS[2];
	}

	public double getFatBurnBorgFactor() {
		return BORG_FACTORS[1];
	}
	
	/**
	 * A cardioFactor of at least 90 uses the level/duration table, 50 or more gives a fixed 0.4,
	 * and anything lower gives 0.2.
	 */
	public double calculateCardioStrain(double cardioFactor, int performedLevel, double durationInMinutes) {
		double result = 0;
		if(cardioFactor >= 90) {
			result = getBorgFactor(performedLevel, durationInMinutes);
		} else if (cardioFactor >= 50) {
			result = getTrainingBorgFactor();
		} else {
			result = getFatBurnBorgFactor();
		}
		return result;
	}
	
	/**
	 * Maps muscleId to a level in 0..100; the map is empty when no workouts fall in the window.
	 */
	public Map<Integer, Double> calculateMuscleStrain(int totalTimeInMinutes) {
		Map<Integer, Double> muscleActivityLevel = new HashMap<Integer, Double>();
		Calendar currentTime = dateUtil.getTodayCalendar();
		long now = currentTime.getTimeInMillis();
		Calendar startCalendar = dateUtil.generateStrengthStartCalendar(now);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(now);
		double dailyCoolDown = calculateDailyCoolDown(totalTimeInMinutes);
		List<Workout> workouts = loadCurrentWorkouts(startCalendar, endCalendar);
		if (workouts == null || workouts.size() == 0) {
			return muscleActivityLevel;
		}
		for (Workout workout : workouts) {
            if (workout == null || workout.performedLevel <= 0) {
                continue;
            }
            Date date = dateUtil.parseTimeDateFromString(workout.date);
            Calendar workoutDate = Calendar.getInstance();
            workoutDate.setTime(date);
            double timePassed = getDays(currentTime, workoutDate);
            double muscleReduction = timePassed * dailyCoolDown;
            // Levels above 4 are capped, e.g. level 2 gives 0.5 and level 6 gives 1.0.
            double performedLevelFactor = Math.min(workout.performedLevel, 4) / 4.0;
            if (workout.exercise != null && workout.exercise.exerciseMuscles != null && workout.performedLevel != 0
                    && workout.exercise.strengthFactor > 0) {
                for (ExerciseMuscle muscle : workout.exercise.exerciseMuscles) {
                    double previousStrain = 0;
                    if (muscleActivityLevel.containsKey(muscle.muscleId)) {
                        previousStrain = muscleActivityLevel.get(muscle.muscleId);
                    }
                    // Feeds in the strain accumulated so far, so repeated workouts stack up to
                    // 100. The percentage is truncated to an int.
                    double strength = calculateMuscleStrain(
                            previousStrain,
                            dailyCoolDown,
                            workout.exercise.strengthFactor,
                            muscle.percentage.intValue(),
                            performedLevelFactor,
                            workoutDate,
                            currentTime);
                    if (muscleActivityLevel.containsKey(muscle.muscleId)) {
                        double oldStrength = muscleActivityLevel.get(muscle.muscleId);
                        // A later workout never lowers a muscle's existing value.
                        strength = Math.max(oldStrength, Math.min(strength, 100));
                        muscleActivityLevel.put(muscle.muscleId, strength);
                    } else {
                        muscleActivityLevel.put(muscle.muscleId, Math.min(strength, 100));
                    }
                }
            }
		}
		return muscleActivityLevel;
	}
	
	/**
	 * Calculates the highlight level of a single muscle group after a previous workout.
	 * @param existingStrain Old value for muscle activity
	 * @param dailyCooldown daily cooldown
	 * @param strengthFactor the value (in percents) of the exercise intensity
	 * @param musclePercentage contribution of this muscle in total effort during a workout (in percents)
	 * @param userForceToPerformedLevelFactor performed level factor (in range [0,1])
	 * @param exerciseTimeStamp timestamp of this workout
	 * @param evaluationTimeStamp timestamp of current moment
	 * @return muscle activity level (in range [0, 100]
	 */
	public double calculateMuscleStrain(double existingStrain, double dailyCooldown, double strengthFactor, double musclePercentage,
			double userForceToPerformedLevelFactor, Calendar exerciseTimeStamp,
			Calendar evaluationTimeStamp) {
        final double percents = 100.0;
		double timePassed = getDays(evaluationTimeStamp, exerciseTimeStamp);
		double strain = existingStrain / percents;
		double timeReduction = timePassed * dailyCooldown;
		double workoutLevel = musclePercentage / percents * (strengthFactor / percents);
		workoutLevel *= userForceToPerformedLevelFactor;
		// e.g. 60% muscle, factor 80, level 0.5: 0.24; plus existing 30 makes 0.54; minus 2 days
		// at 0.1 gives 0.34, i.e. 34.
		double sumWorkoutLevels = Math.max(Math.min(workoutLevel + strain, 1) - timeReduction, 0)
		        * percents;
		double strength = sumWorkoutLevels;
		// Muscles contributing 50% or less are capped at 50.
		if (musclePercentage > 50) {
			strength = Math.min(strength, percents);
		} else {
			strength = Math.min(strength, percents / 2);
		}
		strength = Math.min(strength, percents);
		return strength;
	}
	
	
	/**
	 * Returns the Borg factor for the performed level and the exercise duration.
	 * @param activityLevel the performed level (0 to 4).
	 * @param durationInMinutes the duration of exercise in minutes.
	 * @return the coefficient in the range [0, 1].
	 */
	public double getBorgFactor(int activityLevel, double durationInMinutes) {
		double factor = 0;
		final int maxFatBurnGrade = 1;
		final int maxTrainGrade = 3;
		// Under 10 minutes the factor is always 0, whatever the level.
		if (durationInMinutes < 10) {
			factor = BORG_FACTORS[0];
		} else {
			switch (activityLevel) {
			case 0:
				if (durationInMinutes < 45) {
					factor = BORG_FACTORS[maxFatBurnGrade];
				} else {
					factor = BORG_FACTORS[maxFatBurnGrade + 1];
				}
				break;
			case 1:
				factor = BORG_FACTORS[maxTrainGrade];
				// The <25 check comes after <45 so it overrides it; reordering changes the result.
				// Level 1 gives 0.2, 0.4 or 0.6.
				if (durationInMinutes < 45) {
					factor = BORG_FACTORS[maxFatBurnGrade + 1];
				}
				if (durationInMinutes < 25) {
					factor = BORG_FACTORS[maxFatBurnGrade];
				}
				break;
			case 2:
				// Level 2 gives 0.4 (<25), 0.6 (<45) or 0.8.
				factor = BORG_FACTORS[maxTrainGrade + 1];
				if (durationInMinutes < 45) {
					factor = BORG_FACTORS[maxTrainGrade];
				}
				if (durationInMinutes < 25) {
					factor = BORG_FACTORS[maxFatBurnGrade + 1];
				}
				break;
			case 3:
			case 4:
				if (durationInMinutes < 35) {
					factor = BORG_FACTORS[maxTrainGrade + 1];
				} else {
					factor = BORG_FACTORS[maxTrainGrade + 2];
				}
				break;
			// Levels outside 0..4 give 0.
			default:
				break;
			}
		}
		return factor;
	}

    public double getCardioCoolDown() {
        return cardioCoolDown;
    }

}
