/*
 * Holds the exercise catalogue in memory: fixed category and muscle name lists built in the
 * constructor, muscle groups, levels, suppliers, packages and exercises passed in through the add
 * methods, plus filter flags, the search query, the current exercise and a lazily made bitmap
 * cache. Guice's @Singleton gives one shared instance per injector, so every holder sees the same
 * lists and flags. Lookups by id scan a list and return the first element with that id, or null.
 * List getters return a new list holding the same element objects, so flag changes on elements are
 * shared but adding to or removing from the copy is not.
 */
package com.evdador.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.inject.Singleton;
import com.evdador.model.api.exercise.Exercise;
import com.evdador.model.api.exercise.ExerciseFilterType;
import com.evdador.model.api.exercise.ExtraPackage;
import com.evdador.model.api.exercise.MuscleGroup;
import com.evdador.model.api.exercise.PackageLevel;
import com.evdador.model.api.exercise.PackageSupplier;
import com.evdador.utils.local.LruCacheUtil;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class ExerciseModel {
    /**
     * Category name keys indexed by category id; index 0 is NONE and indices 1 to 7 match the
     * STRENGTH_MACHINE to CARDIO_FREE_WEIGHT constants.
     */
    private List<String> categories;
    /**
     * One flag per category id, CATEGORY_FILTERS_COUNT (8) long so it lines up with categories.
     */
    private List<Boolean> categoryFilters;

    /**
     * Muscle name keys indexed by muscle id: 18 entries with NONE at index 0.
     */
    private List<String> muscles;
    /**
     * Null until addMuscleGroups runs; getMuscleGroups, getMuscleGroupById and setMuscleGroupById
     * iterate it with no null check, so they need that call first.
     */
    private List<MuscleGroup> muscleGroups;
    /**
     * Levels, suppliers and packages are likewise null until their add method runs, and their
     * lookups and getPackages need that call first.
     */
    private List<PackageLevel> levels;
    private List<PackageSupplier> suppliers;
    private List<ExtraPackage> packages;
    /**
     * Starts empty and addExercises refuses null, so this is never null and exercise lookups work
     * before any list is loaded.
     */
    private List<Exercise> exercises = new ArrayList<>();

    private Exercise currentExercise;
    private String searchQuery = "";
    /**
     * Null after construction, because setupFilters sets it only when muscle groups exist;
     * resetFilters or setFilterType sets it.
     */
    private ExerciseFilterType filterType;
    private LruCacheUtil lruCacheUtil;

    private static final String NONE = "none";
    public static final String UNCONFIRMED_PAYMENTS = "UnconfirmedPayments";
    /**
     * Fallback index used by getCategoryById and getMuscleById for any out-of-range id.
     */
    private static final int NONE_INDEX = 0;

    public static final int STRENGTH_MACHINE = 1;
    public static final int STRENGTH_FREE_WEIGHT = 2;
    public static final int STRENGTH_BODYWEIGHT = 3;
    public static final int CLASS = 4;
    public static final int SPORT = 5;
    public static final int CARDIO_MACHINE = 6;
    public static final int CARDIO_FREE_WEIGHT = 7;
    /**
     * Equals the number of entries in categories, NONE included, and bounds setCategoryFilter and
     * isCategoryFilterActive.
     */
    public static final int CATEGORY_FILTERS_COUNT = 8;

    public static final int SHOULDERS_GROUP = 1;
    public static final int ARMS_GROUP = 2;
    public static final int CHEST_GROUP = 3;
    public static final int STOMACH_GROUP = 4;
    public static final int BACK_GROUP = 5;
    public static final int LEGS_GROUP = 6;

    /**
     * setupFilters runs while muscleGroups is still null, so at this point only the category flags
     * are set.
     */
    public ExerciseModel(){
        setupCategories();
        setupMuscles();
        setupFilters();
    }

    /**
     * Builds a fresh list on each call, so every category flag ends up true; if muscle groups were
     * added, each group's filter is switched back on and the type becomes STANDARD, while a
     * missing or empty group list leaves filterType untouched.
     */
    private void setupFilters(){
        categoryFilters = new ArrayList<>();

        for (int count = 0; count < CATEGORY_FILTERS_COUNT; count++){
            if (count >= categoryFilters.size()){
                categoryFilters.add(true);
            } else {
                categoryFilters.set(count, true);
            }
        }

        if (muscleGroups != null && !muscleGroups.isEmpty()){
            for (MuscleGroup muscleGroup: muscleGroups){
                muscleGroup.isFilterActive = true;
            }
            filterType = ExerciseFilterType.STANDARD;
        }
    }

    /**
     * The cache is created on the first call with that call's context; contexts passed later are
     * not used for it.
     */
    public void setBitmap(Context context, String path, Bitmap bitmap){
        if (lruCacheUtil == null){
            lruCacheUtil = new LruCacheUtil(context);
        }
        lruCacheUtil.addBitmapToMemoryCache(path, bitmap);
    }

    public Bitmap getBitmap(String path){
        // Returns null before any setBitmap, and for a null, empty or whitespace-only path,
        // without touching the cache.
        if (lruCacheUtil != null && path != null && !path.trim().isEmpty()){
            return lruCacheUtil.getBitmapFromMemCache(path);
        } else {
            return null;
        }
    }

    public void resetFilters(){
        // Set here as well because setupFilters sets STANDARD only when muscle groups are present.
        filterType = ExerciseFilterType.STANDARD;
        setupFilters();
    }

    private void setupCategories(){
        categories = new ArrayList<>();
        categories.add(NONE);
        categories.add("category_strength_machine");
        categories.add("category_strength_freeweight");
        categories.add("category_strength_bodyweight");
        categories.add("category_class");
        categories.add("category_sport");
        categories.add("category_cardio_machine");
        categories.add("category_cardio_freeweight");
    }

    /**
     * Any id above STRENGTH_BODYWEIGHT (3) gives true, so 4 through 7 (CLASS, SPORT and both
     * cardio ids) return true and 0 to 3 return false.
     */
    public boolean isCategoryCardio(int id){
        return id > STRENGTH_BODYWEIGHT;
    }

    public void setCategoryFilter(int id, boolean isActive){
        // Ids outside 0 to 7 are ignored rather than throwing.
        if (id >= 0 && id < CATEGORY_FILTERS_COUNT){
            categoryFilters.set(id, isActive);
        }
    }

    public boolean isCategoryFilterActive(int id){
        if (id >= 0 && id < CATEGORY_FILTERS_COUNT){
            return categoryFilters.get(id);
        } else {
            return false;
        }
    }

    private void setupMuscles() {
        muscles = new ArrayList<>();
        muscles.add(NONE);
        muscles.add("trapezius");
        muscles.add("deltoideus");
        muscles.add("pectoralis");
        muscles.add("teres_major_and_rotator_cuffen");
        muscles.add("biceps_and_brachialis");
        muscles.add("triceps_brachi");
        muscles.add("brachioradialis");
        muscles.add("oliquus_externus_and_internus_abdomis");
        muscles.add("rectus_abdominis");
        muscles.add("latissimus_dorsi");
        muscles.add("gluteus_maximus_and_gluteus_medius");
        muscles.add("illopsoas");
        muscles.add("quadriceps_femoris");
        muscles.add("adductores_and_hamstrings");
        muscles.add("triceps_surae");
        muscles.add("erector_spinae");
        muscles.add("serratus_anterior");
    }

    /**
     * A copy, so callers cannot change the id-to-name mapping; removing from the result leaves
     * getCategoryById(1) unchanged.
     */
    public List<String> getCategories(){
        List<String> categoriesClone = new ArrayList<>();

        for (String category: categories){
            categoriesClone.add(category);
        }

        return categoriesClone;
    }

    public String getCategoryById(int id){
        // Out-of-range ids fall back to index 0, so getCategoryById(9) or getCategoryById(-1)
        // returns NONE instead of throwing.
        if (id < 0 || id >= categories.size()){
            id = NONE_INDEX;
        }

        return categories.get(id);
    }

    public List<String> getMuscles(){
        List<String> musclesClone = new ArrayList<>();

        for (String muscle: muscles){
            musclesClone.add(muscle);
        }

        return musclesClone;
    }

    public String getMuscleById(int id){
        // Same fallback over the 18 muscle names: ids 0 to 17 map directly and any other id gives
        // NONE.
        if (id < 0 || id >= muscles.size()){
            id = NONE_INDEX;
        }

        return muscles.get(id);
    }

    /**
     * Keeps the caller's list itself, not a copy, so the caller's later changes show here; null
     * keeps the previous list. The other add methods that take a list behave the same way.
     */
    public void addMuscleGroups(List<MuscleGroup> muscleGroups){
        if (muscleGroups != null){
            this.muscleGroups = muscleGroups;
        }
    }

    public List<MuscleGroup> getMuscleGroups() {
        List<MuscleGroup> muscleGroupsClone = new ArrayList<>();

        for (MuscleGroup muscleGroup: muscleGroups){
            muscleGroupsClone.add(muscleGroup);
        }

        return muscleGroupsClone;
    }

    /**
     * Unlike getMuscleGroups, this returns an empty list when no groups were added; a group is
     * included while its isFilterActive flag is true.
     */
    public List<MuscleGroup> getActiveMuscleGroups() {
        List<MuscleGroup> muscleGroupsClone = new ArrayList<>();

        if (muscleGroups != null){
            for (MuscleGroup muscleGroup: muscleGroups){
                if (muscleGroup.isFilterActive){
                    muscleGroupsClone.add(muscleGroup);
                }
            }
        }

        return muscleGroupsClone;
    }

    public MuscleGroup getMuscleGroupById(int id) {
        MuscleGroup searchedMuscleGroup = null;

        // Null entries are skipped, the first match wins when ids repeat, and an unknown id gives
        // null.
        for (MuscleGroup muscleGroup: muscleGroups){
            if (muscleGroup != null && muscleGroup.id == id){
                searchedMuscleGroup = muscleGroup;
                break;
            }
        }

        return searchedMuscleGroup;
    }

    /**
     * Changes the shared MuscleGroup object, so groups already returned by the getters see the new
     * flag; an unknown id does nothing.
     */
    public void setMuscleGroupById(int id, boolean isFilterActive) {
        for (MuscleGroup muscleGroup: muscleGroups){
            if (muscleGroup != null && muscleGroup.id == id){
                muscleGroup.isFilterActive = isFilterActive;
                break;
            }
        }
    }

    /**
     * Replaces the whole list with the caller's list, and later addExercise calls append to that
     * same list.
     */
    public void addExercises(List<Exercise> exercises){
        if (exercises != null){
            this.exercises = exercises;
        }
    }

    public void addExercise(Exercise exercise){
        if (exercise != null){
            // Every exercise added one at a time is marked bought before it is appended.
            exercise.isBought = true;
            exercises.add(exercise);
        }
    }

    /**
     * Only sets flags to true, so exercises missing from favorites keep their current flag.
     * favorites must not be null, null entries in it are skipped, and each favorite marks only the
     * first exercise with its id.
     */
    public void updateFavoriteExercises(List<Exercise> favorites){
        for (Exercise favoriteExercise: favorites){
            if (favoriteExercise != null){
                for (Exercise exercise: exercises){
                    if (exercise != null && exercise.id == favoriteExercise.id){
                        exercise.isFavorite = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike updateFavoriteExercises, this can also clear a flag; only the first exercise with the
     * id changes.
     */
    public void updateFavoriteExercise(int id, boolean isFavorite){
        for (Exercise exercise: exercises){
            if (exercise != null && exercise.id == id){
                exercise.isFavorite = isFavorite;
                break;
            }
        }
    }

    public List<Exercise> getFavoriteExercises(){
        List<Exercise> exercisesClone = new ArrayList<>();

        for (Exercise exercise: exercises){
            if (exercise != null && exercise.isFavorite){
                exercisesClone.add(exercise);
            }
        }

        return exercisesClone;
    }

    public List<Exercise> getExercises() {
        List<Exercise> exercisesClone = new ArrayList<>();

        for (Exercise exercise: exercises){
            exercisesClone.add(exercise);
        }

        return exercisesClone;
    }

    public Exercise getExerciseById(int id) {
        Exercise searchedExercise = null;

        for (Exercise exercise: exercises){
            if (exercise != null && exercise.id == id){
                searchedExercise = exercise;
                break;
            }
        }

        return searchedExercise;
    }

    public void addLevels(List<PackageLevel> levels){
        if (levels != null){
            this.levels = levels;
        }
    }

    public PackageLevel getLevelById(int id){
        PackageLevel searchedLevel = null;

        for (PackageLevel level: levels){
            if (level != null && level.id == id){
                searchedLevel = level;
                break;
            }
        }

        return searchedLevel;
    }

    public void addSuppliers(List<PackageSupplier> suppliers){
        if (suppliers != null){
            this.suppliers = suppliers;
        }
    }

    public PackageSupplier getSupplierById(int id){
        PackageSupplier searchedSupplier = null;

        for (PackageSupplier supplier: suppliers){
            if (supplier != null && supplier.id == id){
                searchedSupplier = supplier;
                break;
            }
        }

        return searchedSupplier;
    }

    public void addPackages(List<ExtraPackage> packages){
        if (packages != null){
            this.packages = packages;
        }
    }

    public List<ExtraPackage> getPackages(){
        List<ExtraPackage> packagesClone = new ArrayList<>();

        for (ExtraPackage extraPackage: packages){
            packagesClone.add(extraPackage);
        }

        return packagesClone;
    }

    public ExtraPackage getPackageById(int id){
        ExtraPackage searchedPackage = null;

        for (ExtraPackage extraPackage: packages){
            if (extraPackage != null && extraPackage.id == id){
                searchedPackage = extraPackage;
                break;
            }
        }

        return searchedPackage;
    }

    /**
     * Gives the list to the first package with packId; if no package matches, the exercises are
     * not stored anywhere.
     */
    public void setPackageExercisesById(int packId, List<Exercise> exercises){
        for (ExtraPackage extraPackage: packages){
            if (extraPackage != null && extraPackage.id == packId){
                extraPackage.exercises = exercises;
                break;
            }
        }
    }

    /**
     * Resets only the query and the filters; exercises, groups, packages, the current exercise and
     * the bitmap cache stay loaded.
     */
    public void clearModel() {
        searchQuery = "";
        resetFilters();
    }

    public Exercise getCurrentExercise() {
        return currentExercise;
    }

    public void setCurrentExercise(Exercise currentExercise) {
        this.currentExercise = currentExercise;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public ExerciseFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(ExerciseFilterType filterType) {
        this.filterType = filterType;
    }
}
