package com.jd.chappie.report.db;

import androidx.j.c_2;

/**
 * Abstract base for the report database; DB_Impl supplies its single table and its open helper.
 */
public abstract class DB extends c_2 {

}
