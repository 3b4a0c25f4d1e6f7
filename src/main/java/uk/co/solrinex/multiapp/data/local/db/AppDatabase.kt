/*
 * Room database listing 25 entity tables and 17 DAOs, all reached through the abstract getters
 * that Room implements. Several tables have no DAO of their own. Result balls, prizes, jackpots
 * and information are written and read through ResultDetailDao. Updates, games, messages, next
 * jackpots and tickets go through HelloDao. Date columns such as lastShown, timestamp and drawDate
 * pass through DateTypeConverter and are stored as epoch milliseconds, which is why SQL that
 * compares dates must divide by 1000 to get seconds.
 */
package uk.co.solrinex.multiapp.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import uk.co.solrinex.multiapp.data.local.db.converters.DateTypeConverter
import uk.co.solrinex.multiapp.data.local.db.dao.AdDao
import uk.co.solrinex.multiapp.data.local.db.dao.BallDao
import uk.co.solrinex.multiapp.data.local.db.dao.BallSetDao
import uk.co.solrinex.multiapp.data.local.db.dao.GroupDao
import uk.co.solrinex.multiapp.data.local.db.dao.HelloDao
import uk.co.solrinex.multiapp.data.local.db.dao.InformationTypeDao
import uk.co.solrinex.multiapp.data.local.db.dao.LocationDao
import uk.co.solrinex.multiapp.data.local.db.dao.LotteryDao
import uk.co.solrinex.multiapp.data.local.db.dao.MachineDao
import uk.co.solrinex.multiapp.data.local.db.dao.NotificationDao
import uk.co.solrinex.multiapp.data.local.db.dao.PrizeTypeDao
import uk.co.solrinex.multiapp.data.local.db.dao.ReminderDao
import uk.co.solrinex.multiapp.data.local.db.dao.ResultDao
import uk.co.solrinex.multiapp.data.local.db.dao.ResultDetailDao
import uk.co.solrinex.multiapp.data.local.db.dao.RevisionDao
import uk.co.solrinex.multiapp.data.local.db.dao.UserTicketBallDao
import uk.co.solrinex.multiapp.data.local.db.dao.UserTicketDao
import uk.co.solrinex.multiapp.data.local.db.entities.AdvertEntity
import uk.co.solrinex.multiapp.data.local.db.entities.BallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.BallSetEntity
import uk.co.solrinex.multiapp.data.local.db.entities.GameEntity
import uk.co.solrinex.multiapp.data.local.db.entities.GroupEntity
import uk.co.solrinex.multiapp.data.local.db.entities.HelloEntity
import uk.co.solrinex.multiapp.data.local.db.entities.InformationTypeEntity
import uk.co.solrinex.multiapp.data.local.db.entities.LocationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.LotteryEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MachineEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MessageEntity
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.NotificationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.PrizeTypeEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ReminderEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultInformationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.ResultPrizeEntity
import uk.co.solrinex.multiapp.data.local.db.entities.RevisionEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UpdateEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketBallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.UserTicketEntity

/**
 * The schema is at version 1 and is not exported. Changing any listed entity needs a higher
 * version and a migration; otherwise Room refuses to open a database created with the old schema.
 * Adding an entity class without listing it here leaves it without a table.
 */
@Database(
    entities = [
        LotteryEntity::class,
        ResultEntity::class,
        ResultBallEntity::class,
        AdvertEntity::class,
        UserTicketEntity::class,
        UserTicketBallEntity::class,
        RevisionEntity::class,
        GroupEntity::class,
        PrizeTypeEntity::class,
        MachineEntity::class,
        BallEntity::class,
        BallSetEntity::class,
        InformationTypeEntity::class,
        LocationEntity::class,
        HelloEntity::class,
        UpdateEntity::class,
        GameEntity::class,
        MessageEntity::class,
        NextJackpotEntity::class,
        TicketEntity::class,
        ResultPrizeEntity::class,
        ResultJackpotEntity::class,
        ResultInformationEntity::class,
        NotificationEntity::class,
        ReminderEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Declared at database level, so the converter applies to every entity and DAO query parameter of
 * type Date.
 */
@TypeConverters(DateTypeConverter::class)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Room generates each getter. Every DAO uses this database's connection, so calls made through
     * several DAOs can be grouped inside one runInTransaction.
     */
    abstract fun lotteryDao(): LotteryDao
    abstract fun adDao(): AdDao
    abstract fun resultDao(): ResultDao
    abstract fun userTicketDao(): UserTicketDao
    abstract fun userTicketBallDao(): UserTicketBallDao
    abstract fun revisionDao(): RevisionDao
    abstract fun groupDao(): GroupDao
    abstract fun prizeTypeDao(): PrizeTypeDao
    abstract fun machineDao(): MachineDao
    abstract fun ballDao(): BallDao
    abstract fun ballSetDao(): BallSetDao
    abstract fun informationTypeDao(): InformationTypeDao
    abstract fun locationDao(): LocationDao
    /**
     * Also covers the updates, games, messages, next_jackpots and tickets tables.
     */
    abstract fun helloDao(): HelloDao
    /**
     * The only access to the result_balls, result_prizes, result_jackpots and result_information
     * tables.
     */
    abstract fun resultDetailDao(): ResultDetailDao
    abstract fun notificationDao(): NotificationDao
    abstract fun reminderDao(): ReminderDao
}
