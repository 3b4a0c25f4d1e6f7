/*
 * Fetches lottery configuration from the web service for the lotteries the user has included, then
 * stores each returned lottery's revisions and their child records in the local database.
 * getConfig builds a comma-joined id list from the included lotteries plus those of their raffles
 * that suit the selected country. It sends that list with the key and the locale and country
 * values, and runs the response through mapConfig inside the Single's map. mapConfig updates each
 * matching lottery row and inserts revisions, groups, prize types, machines, balls, ball sets,
 * information types and locations, all tied to the id that the revision insert returns.
 */
package uk.co.solrinex.multiapp.data.repositories

import android.util.Log

import com.google.gson.Gson

import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking

import uk.co.solrinex.multiapp.data.local.db.AppDatabase
import uk.co.solrinex.multiapp.data.local.db.entities.BallEntity
import uk.co.solrinex.multiapp.data.local.db.entities.BallSetEntity
import uk.co.solrinex.multiapp.data.local.db.entities.GroupEntity
import uk.co.solrinex.multiapp.data.local.db.entities.InformationTypeEntity
import uk.co.solrinex.multiapp.data.local.db.entities.LocationEntity
import uk.co.solrinex.multiapp.data.local.db.entities.MachineEntity
import uk.co.solrinex.multiapp.data.local.db.entities.PrizeTypeEntity
import uk.co.solrinex.multiapp.data.local.db.entities.RevisionEntity
import uk.co.solrinex.multiapp.data.local.prefs.AppPreferences
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList
import uk.co.solrinex.multiapp.data.remote.response.ConfigResponse
import uk.co.solrinex.multiapp.data.remote.services.WebService
import uk.co.solrinex.multiapp.util.EncryptionHelper

@Singleton
class ConfigRepository @Inject constructor(
    private val webService: WebService,
    private val db: AppDatabase,
    private val encryptionHelper: EncryptionHelper,
    private val lotteryRepository: LotteryRepository
) {

    fun getConfig(): Single<List<ConfigResponse>> {
        // Collects every id to request; lottery ids come first, and each is followed by the raffle
        // ids that pass the country check.
        var ids = ArrayList<String>()

        // runBlocking holds the calling thread until getAllIncluded finishes, so the id list is
        // complete before the request is built.
        runBlocking {
            val inclusions = lotteryRepository.getAllIncluded()

            for (inclusion in inclusions) {
                ids.add(inclusion.id.toString())
                // also request the lottery's raffles that are available in the selected country
                LotteryList.lotteries.find { l -> l.id == inclusion.id }?.let {
                    for (id in it.raffles) {
                        // A raffle id is kept only if some raffle in LotteryList.raffles has no
                        // dominant country, or has the selected one, and has that id. The
                        // comparison is on strings, so the raffle id is first turned into an Int
                        // and then into text.
                        if (LotteryList.raffles.filter { r -> r.dominantCountry == null || r.dominantCountry == AppPreferences.selectedCountry }
                                .map { r->r.id.toString() }.contains(id.toInt().toString())) {
                            ids.add(id.toString())
                        }
                    }
                }
            }
        }

        // The third argument joins language and country code with a hyphen, so language "en" with
        // country code "GB" gives "en-GB".
        return webService.getConfig(encryptionHelper.getKey(), ids.joinToString(","),
        AppPreferences.selectedLanguage + "-" + AppPreferences.selectedCountry.code, AppPreferences.selectedCountry.code, AppPreferences.selectedCountry.region).map {
            // mapConfig runs inside map, so all the database writes happen on whichever thread
            // delivers the response.
            mapConfig(it)
        }
    }

    private fun mapConfig(model: List<ConfigResponse>): List<ConfigResponse> {
        model.forEach { c ->
            var lottery =
                db.lotteryDao().getById(c.id)

            // A response whose id has no local lottery row is only logged, and none of its
            // revisions are stored.
            if (lottery != null) {
                Log.i("CONFIG for " + c.lotteryName, Gson().toJson(c.revisions))

                lottery.lotteryName = c.lotteryName
                // Only the name and results age are copied from the response; other lottery fields
                // stay as stored.
                lottery.resultsMaxAgeDay = c.resultsMaxAgeDays

                db.lotteryDao().update(lottery)

                // The id returned by the revision insert is passed to every child entity below,
                // which links them to this revision.
                c.revisions.forEach { r ->
                    val revisionId = db.revisionDao().insert(
                        RevisionEntity(
                            lottery.id,
                            r.id,
                            r.startDate,
                            r.ballsInOrder,
                            r.multipleDrawsPerDay
                        )
                    )
                    r.groups.forEach { g ->
                        db.groupDao().insert(
                            GroupEntity(
                                g.id,
                                revisionId,
                                g.name,
                                g.groupOrder
                            )
                        )

                        //cleanup old prizes
                        val prizeTypes = db.prizeTypeDao().get(g.id, revisionId)

                        // Stored prize types for this group and revision whose prizeId is missing
                        // from the response are deleted before the new set is inserted, so dropped
                        // prizes do not remain.
                        prizeTypes.filter {pt -> g.prizes.none { p-> p.id == pt.prizeId }}.forEach {pt->
                            db.prizeTypeDao().delete(pt)
                        }

                        // A null prizeName or currency becomes an empty string, and a null
                        // prizeOrder becomes -1.
                        db.prizeTypeDao().insertAll(g.prizes.map { p ->
                            PrizeTypeEntity(
                                p.id,
                                g.id.toInt(),
                                revisionId,
                                p.prizeName ?: "",
                                p.currency ?: "",
                                p.prizeOrder ?: -1
                            )
                        })
                    }
                    r.machines.forEach { m ->
                        db.machineDao().insert(
                            MachineEntity(
                                m.id,
                                revisionId,
                                m.name
                            )
                        )
                    }
                    r.balls.forEach { b ->
                        db.ballDao().insert(
                            BallEntity(
                                b.id,
                                revisionId,
                                b.name,
                                b.pick,
                                b.maxValue
                            )
                        )
                    }
                    r.ballSets.forEach { s ->
                        db.ballSetDao().insert(
                            BallSetEntity(
                                s.id,
                                revisionId,
                                s.name
                            )
                        )
                    }
                    r.informationTypes.forEach { i ->
                        db.informationTypeDao().insert(
                            InformationTypeEntity(
                                i.id,
                                revisionId,
                                i.name,
                                i.sort,
                                i.numberType,
                                i.groupId,
                                i.currency
                            )
                        )
                    }
                    // Locations are keyed by countryId together with the revision id.
                    r.locations.forEach { l ->
                        db.locationDao().insert(
                            LocationEntity(
                                l.countryId,
                                revisionId,
                                l.country
                            )
                        )
                    }

                }
            }else{
                Log.e("NO LOTTERY", "couldn't find lottery for id "+c.id)
            }
        }
        // The input list is returned as it came in; the database writes are the only effect of
        // this method.
        return model
    }

}
