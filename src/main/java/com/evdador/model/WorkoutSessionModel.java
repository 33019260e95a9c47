/*
 * Keeps the workout sessions loaded so far, the date range they cover, the current workout and
 * session, and one remembered item state tied to a single id. setup fills the defaults both at
 * construction and in clearModel, so clearing also starts a new empty session list and resets the
 * current date to now. Sessions only accumulate through the add methods until the model is
 * cleared.
 */
package com.evdador.model;

import com.google.inject.Singleton;
import com.evdador.model.api.exercise.Workout;
import com.evdador.model.api.exercise.WorkoutSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Singleton
public class WorkoutSessionModel {
    private List<WorkoutSession> sessions;
    /**
     * The start and end of the loaded range stay at DEFAULT_DATE_TIME (-1) until a caller sets
     * them.
     */
    private long startLoadedSessionDate;
    private long endLoadedSessionDate;
    /**
     * Milliseconds since the epoch, taken from Date.getTime().
     */
    private long currentLoadedSessionDate;
    /**
     * Only one state is kept, for the item whose id is in stateId; -1 means no item yet.
     */
    private int state;
    private int stateId;

    private Workout currentWorkout;
    private WorkoutSession currentSession;

    public static final long DEFAULT_DATE_TIME = -1;
    public static final int NOT_PERFORMED_WORKOUT_LEVEL = 0;
    public static final int LEFT_ITEM_STATE = 0;
    public static final int RIGHT_ITEM_STATE = 1;

    public WorkoutSessionModel(){
        super();
        setup();
    }

    private void setup(){
        sessions = new ArrayList<>();
        startLoadedSessionDate = DEFAULT_DATE_TIME;
        endLoadedSessionDate = DEFAULT_DATE_TIME;
        state = LEFT_ITEM_STATE;
        stateId = -1;

        Date today = new Date();
        currentLoadedSessionDate = today.getTime();
    }

    public void addSession(WorkoutSession session){
        if (session != null){
            sessions.add(session);
        }
    }

    public void addSessions(List<WorkoutSession> sessions){
        if (sessions != null){
            // Copies the elements into this model's own list, so later changes to the argument
            // list do not show here; duplicate sessions are not removed.
            this.sessions.addAll(sessions);
        }
    }

    public List<WorkoutSession> getSessions() {
        List<WorkoutSession> sessionsClone = new ArrayList<>();

        for (WorkoutSession session: sessions){
            sessionsClone.add(session);
        }

        return sessionsClone;
    }

    public long getCurrentLoadedSessionDate() {
        return currentLoadedSessionDate;
    }

    public void setCurrentLoadedSessionDate(long currentLoadedSessionDate) {
        this.currentLoadedSessionDate = currentLoadedSessionDate;
    }

    public long getStartLoadedSessionDate() {
        return startLoadedSessionDate;
    }

    public void setStartLoadedSessionDate(long startLoadedSessionDate) {
        this.startLoadedSessionDate = startLoadedSessionDate;
    }

    public long getEndLoadedSessionDate() {
        return endLoadedSessionDate;
    }

    public void setEndLoadedSessionDate(long endLoadedSessionDate) {
        this.endLoadedSessionDate = endLoadedSessionDate;
    }

    public Workout getCurrentWorkout() {
        return currentWorkout;
    }

    public void setCurrentWorkout(Workout currentWorkout) {
        this.currentWorkout = currentWorkout;
    }

    public WorkoutSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(WorkoutSession currentSession) {
        this.currentSession = currentSession;
    }

    public void clearModel(){
        setup();
        this.currentWorkout = null;
        this.currentSession = null;
    }

    /**
     * After setState(7, RIGHT_ITEM_STATE), getState(7) gives 1 and getState(3) gives 0; a later
     * setState(3, ...) replaces it, and id 7 then reads LEFT_ITEM_STATE.
     */
    public int getState(int id) {
        if (id == stateId){
            return state;
        } else {
            return LEFT_ITEM_STATE;
        }
    }

    public void setState(int id, int state) {
        this.state = state;
        this.stateId = id;
    }
}
