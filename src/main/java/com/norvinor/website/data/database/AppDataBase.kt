/*
 * Holds the Room database that stores game launch log rows and hands out a single shared instance
 * through a companion accessor that builds it on first use.
 */
package com.norvinor.website.data.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.norvinor.website.data.database.dao.GameLaunchLogDao
import com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity

@Database(entities = [GameLaunchLogEntity::class], version = 3, exportSchema = false)
abstract class AppDataBase : RoomDatabase() {
    companion object {
        private const val DATABASE_NAME = "game_launch_log_db"
        private var instance: AppDataBase? = null

        /**
         * Builds the database on the first call and returns the cached instance after that;
         * main-thread queries are allowed, so DAO methods may run on the UI thread.
         */
        fun getDatabase(context: Context): AppDataBase {
            if (instance == null) {
                synchronized(AppDataBase::class) {
                    instance = Room.databaseBuilder(context, AppDataBase::class.java, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build()
                }
            }
            return instance!!
        }
    }

    abstract fun getLaunchLogDao(): GameLaunchLogDao
}
