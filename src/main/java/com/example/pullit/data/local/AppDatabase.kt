/*
 * Declares the Room database over the recipe, cookbook, meal-plan and grocery tables and hands out
 * one DAO for each. getInstance builds a single process-wide instance lazily, checking the field
 * before and inside a lock. With schema version 2 and destructive fallback, a version change wipes
 * local data instead of migrating it.
 */
package com.example.pullit.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.pullit.data.model.Cookbook
import com.example.pullit.data.model.GroceryItem
import com.example.pullit.data.model.MealPlanItem
import com.example.pullit.data.model.Recipe

/**
 * The app's Room database. AppDatabase_Impl is its generated implementation; Room finds it by
 * name when the database is built.
 */
@Database(
    entities = [Recipe::class, Cookbook::class, MealPlanItem::class, GroceryItem::class],
    version = 2,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun recipeDao(): RecipeDao

    abstract fun cookbookDao(): CookbookDao

    abstract fun mealPlanDao(): MealPlanDao

    abstract fun groceryDao(): GroceryDao

    companion object {
        private const val DATABASE_NAME = "pullit.db"

        /**
         * Volatile, so a thread that skips the lock still sees the instance once another thread
         * has assigned it.
         */
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One database per process, built from the application context whatever context is
         * passed. Version 2 has no migrations, so an older file is dropped and recreated.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops a thread that waited on it from
                // building a second database.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME,
                )
                    .fallbackToDestructiveMigration(dropAllTables = true)
                    .build()
                    .also { instance = it }
            }
    }
}
