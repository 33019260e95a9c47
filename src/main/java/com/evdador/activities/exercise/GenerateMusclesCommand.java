/*
 * Starts a MuscleAsyncGenerator for a list of muscle drawable ids and relays its completion or
 * error to the caller's listener. The command registers itself as the generator's listener and
 * keeps the caller's handlers in a field until the result arrives.
 */
package com.evdador.activities.exercise;

import android.content.Context;

import com.evdador.activities.commands.LoadCommand;
import com.evdador.model.results.SimpleCompleteResult;
import com.evdador.model.utils.MuscleDrawableId;
import com.evdador.utils.interfaces.OnSimpleCompleteListener;
import com.evdador.utils.muscle.MuscleAsyncGenerator;

import java.util.List;

public class GenerateMusclesCommand  extends LoadCommand implements OnSimpleCompleteListener {
    private Context context;
    private OnSimpleCompleteListener handlers;

    public void execute(Context context, List<MuscleDrawableId> muscleIds, OnSimpleCompleteListener handlers){
        this.context = context;
        this.handlers = handlers;

        // A second execute before the first finishes replaces the stored handlers, so both results
        // go to the newer listener.
        MuscleAsyncGenerator generator = new MuscleAsyncGenerator(context, muscleIds, this);
        generator.execute();
    }

    @Override
    public void onComplete(SimpleCompleteResult result) {
        handlers.onComplete(result);
    }

    @Override
    public void onError(String resultCode, Exception e) {
        handlers.onError(resultCode, e);
    }
}
