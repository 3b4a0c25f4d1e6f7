/*
 * Provides the Application given at construction, together with the Room database and
 * EncryptionHelper built once from it, to the whole graph.
 */
package uk.co.solrinex.multiapp.di.modules

import android.app.Application
import androidx.room.Room
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.util.EncryptionHelper

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    internal fun providesApplication(): Application = application

    /**
     * Changing the file name makes Room open a different, empty database.
     */
    @Provides
    @Singleton
    fun provideDb(application: Application): AppDatabase =
        Room.databaseBuilder(application, AppDatabase::class.java, "lottery_results.db").build()

    @Provides
    @Singleton
    fun provideEncryptionHelper(): EncryptionHelper = EncryptionHelper()
}
