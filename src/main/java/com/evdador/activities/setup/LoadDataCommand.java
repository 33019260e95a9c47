/*
 * Loads the app's data by running load commands one after another: each is started with this
 * object as its listener, and onComplete starts the next one when it sees the previous command's
 * result code. The order is exercises, muscle groups, package levels, package suppliers, packages,
 * unconfirmed payments, then favorite exercises, after which DATA_LOAD_COMPLETE goes to the
 * handlers given to execute. The silent flag is copied into each command as it starts, and an
 * error from any step goes straight to those handlers and ends the chain.
 */
package com.evdador.activities.setup;

import android.content.Context;

import com.google.inject.Inject;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;

public class LoadDataCommand implements OnSimpleCompleteListener {

    public final static String DATA_LOAD_COMPLETE = "DataLoadComplete";

    @Inject
    protected LoadExercisesCommand loadExercises;
    @Inject
    protected LoadMuscleGroupsCommand loadMuscleGroups;
    @Inject
    protected LoadPackageLevelsCommand loadPackageLevels;
    @Inject
    protected LoadPackageSuppliersCommand loadPackageSuppliers;
    @Inject
    protected LoadPackagesCommand loadPackages;
    @Inject
    protected LoadFavoriteExercisesCommand loadFavoriteExercises;
    @Inject
    protected SendUnconfirmedPayments sendUnconfirmedPayments;

    private Context context;
    private OnSimpleCompleteListener handlers;

    /**
     * Copied into each step just before that step starts, so a change made during a run reaches
     * only the steps not yet started.
     */
    private boolean isSilent = false;

    public void execute(Context context, OnSimpleCompleteListener handlers){
        this.context = context;
        this.handlers = handlers;

        this.loadExercises.setSilent(this.isSilent);
        this.loadExercises.execute(this.context, this);
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        // A null result or code is dropped without reaching the handlers, so the chain stops with
        // no callback.
        if(result == null || result.getResultCode() == null)
            return;

        String resultCode = result.getResultCode();
        // Each branch starts the step after the one named by the code; for example
        // LOAD_PACKAGES_RESULT starts sendUnconfirmedPayments, whose code
        // UnconfirmedPaymentSendComplete then starts the favorites load.
        if (resultCode.equals(LoadExercisesCommand.LOAD_EXERCISES_RESULT)) {
            this.loadMuscleGroups.setSilent(this.isSilent);
            this.loadMuscleGroups.execute(this.context, this);
        } else if (resultCode.equals(LoadFavoriteExercisesCommand.LOAD_FAVORITE_EXERCISES_RESULT)) {
            this.handlers.onComplete(new SimpleCompleteResult(DATA_LOAD_COMPLETE));
        } else if (resultCode.equals(LoadMuscleGroupsCommand.LOAD_MUSCLE_GROUPS_RESULT)) {
            this.loadPackageLevels.setSilent(this.isSilent);
            this.loadPackageLevels.execute(this.context, this);
        } else if (resultCode.equals(LoadPackageLevelsCommand.LOAD_PACKAGE_LEVELS_RESULT)) {
            this.loadPackageSuppliers.setSilent(this.isSilent);
            this.loadPackageSuppliers.execute(this.context, this);
        } else if (resultCode.equals(LoadPackageSuppliersCommand.LOAD_PACKAGE_SUPPLIERS_RESULT)) {
            this.loadPackages.setSilent(this.isSilent);
            this.loadPackages.execute(this.context, this);
        } else if (resultCode.equals(LoadPackagesCommand.LOAD_PACKAGES_RESULT)) {
            this.sendUnconfirmedPayments.setSilent(this.isSilent);
            this.sendUnconfirmedPayments.execute(this.context, this);
        } else if (resultCode.equals("UnconfirmedPaymentSendComplete")) {
            this.loadFavoriteExercises.setSilent(this.isSilent);
            this.loadFavoriteExercises.execute(this.context, this);
        } else {
            // Any code not listed ends the chain with a noResult error.
            this.onError("noResult", new Exception());
        }
    }

    @Override
    public void onError(String resultCode, Exception ex) {
        this.handlers.onError(resultCode, ex);
    }

    public void setSilent(boolean silent) {
        this.isSilent = silent;
    }
}
