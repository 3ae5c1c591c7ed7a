/*
 * Declares the abstract Room database type that DB_Impl implements.
 */
package com.jd.chappie.report.db;

import androidx.room.RoomDatabase;

public abstract class DB extends RoomDatabase {

}
