package com.calmezo.jmschedule.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database (tables table_task and table_tomato). No annotation processor runs:
 * Room.databaseBuilder loads the hand-written AppDatabase_Impl beside this class by name.
 */
public abstract class AppDatabase extends RoomDatabase {

    private static final String DB_NAME = "jmschedule.db";

    private static AppDatabase instance;
    private static Context instanceContext;

    public static synchronized AppDatabase getInstance(Context context) {
        // A new application context opens the database anew.
        Context appContext = context.getApplicationContext();
        if (instance == null || instanceContext != appContext) {
            instance = Room.databaseBuilder(appContext, AppDatabase.class, DB_NAME).build();
            instanceContext = appContext;
        }
        return instance;
    }

    public abstract TaskDao taskDao();

    public abstract TomatoDao tomatoDao();
}
