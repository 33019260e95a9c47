/*
 * Checks ExerciseModel's filter state without an Android runtime. It covers which categories start
 * on, how resetFilters sets the muscle groups and the filter type, and that clearModel returns
 * every filter to that reset state. One model instance is used throughout, so each step starts
 * from what the previous one left.
 */
package com.evdador.model;

import com.evdador.model.api.exercise.ExerciseFilterType;
import com.evdador.model.api.exercise.MuscleGroup;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExerciseModelTest {

    /** Categories 0..7 start on; muscle groups join the filter only on reset; clearModel resets. */
    @Test
    public void filtersResetAndToggle() {
        ExerciseModel model = new ExerciseModel();
        model.setCategoryFilter(8, true);
        // Ids 8 and -1 lie outside 0..7. Setting them true leaves them inactive, as the loop
        // checks.
        model.setCategoryFilter(-1, true);
        for (int id = -1; id <= 8; id++) {
            assertEquals("category " + id, id >= 0 && id < 8, model.isCategoryFilterActive(id));
        }
        // Before any reset, the filter type is null.
        assertNull(model.getFilterType());
        assertTrue(model.getActiveMuscleGroups().isEmpty());

        model.addMuscleGroups(Arrays.asList(group(1), group(2)));
        // Adding groups does not activate them; only resetFilters does.
        assertTrue(model.getActiveMuscleGroups().isEmpty());
        model.resetFilters();
        assertEquals(2, model.getActiveMuscleGroups().size());
        assertEquals(ExerciseFilterType.STANDARD, model.getFilterType());

        model.setMuscleGroupById(2, false);
        model.setCategoryFilter(3, false);
        model.setFilterType(ExerciseFilterType.FAVORITES);
        model.setSearchQuery("press");
        // Group 2 was switched off, so only group 1 remains active.
        assertEquals(1, model.getActiveMuscleGroups().get(0).id);
        assertEquals(1, model.getActiveMuscleGroups().size());
        assertFalse(model.isCategoryFilterActive(3));

        model.clearModel();
        // clearModel empties the search, restores STANDARD, and reactivates group 2 and category
        // 3.
        assertEquals("", model.getSearchQuery());
        assertEquals(ExerciseFilterType.STANDARD, model.getFilterType());
        assertEquals(2, model.getActiveMuscleGroups().size());
        assertTrue(model.isCategoryFilterActive(3));
        // STRENGTH_BODYWEIGHT is not a cardio category, while CLASS is.
        assertFalse(model.isCategoryCardio(ExerciseModel.STRENGTH_BODYWEIGHT));
        assertTrue(model.isCategoryCardio(ExerciseModel.CLASS));
    }

    private static MuscleGroup group(int id) {
        MuscleGroup group = new MuscleGroup();
        group.id = id;
        return group;
    }
}
