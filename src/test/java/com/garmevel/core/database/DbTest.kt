package com.garmevel.core.database

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Opens AppDatabase the way the app does: Room.databaseBuilder on the application context, which
 * finds AppDatabase_Impl by name.
 */
@RunWith(RobolectricTestRunner::class)
abstract class DbTest {
    lateinit var db: AppDatabase

    fun open(): AppDatabase =
        Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, NAME).build()

    @Before
    fun openDb() {
        db = open()
    }

    @After
    fun closeDb() {
        db.close()
    }

    /** Runs the DAO calls of one test on the open database. */
    fun run(block: suspend AppDatabase.() -> Unit): Unit = runBlocking { db.block() }

    companion object {
        const val NAME = "garmevel-test.db"
    }
}
