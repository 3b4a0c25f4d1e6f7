/*
 * Describes one row of a home list: the type tag says which kind of row it is, and the matching
 * nullable payload field is set after construction. LatestResultItem builds on ResultItem, so its
 * balls and date are mapped when it is created, and the jackpot and ticket are attached later.
 */
package uk.co.solrinex.multiapp.data.model.items

import android.view.View
import java.util.Date
import uk.co.solrinex.multiapp.data.local.db.entities.NextJackpotEntity
import uk.co.solrinex.multiapp.data.local.db.entities.TicketEntity
import uk.co.solrinex.multiapp.data.local.db.views.ResultWithBalls
import uk.co.solrinex.multiapp.data.model.lottery.Lottery

data class HomeAdapterItem(
    val type: HomeItemType,
) {
    /**
     * These payloads are declared in the class body, so they take no part in the data class's
     * equals, hashCode or copy. Two items of the same type therefore compare equal whatever
     * payload they carry.
     */
    var resultItem: LatestResultItem? = null
    var messageItem: MessageItem? = null
    var updateCheckItem: UpdateCheckItem? = null
    var bannerAdItem: BannerAdItem? = null
    var placeholderItem: PlaceholderItem? = null

    class LatestResultItem(
        lottery: Lottery,
        val position: Int,
        val drawCountdown: Long,
        val resultWithBalls: ResultWithBalls,
    ) : ResultItem(lottery, resultWithBalls) {
        var nextJackpot: NextJackpotEntity? = null
        var ticket: TicketEntity? = null
    }

    data class MessageItem(
        val message: String,
        val url: String,
    )

    data class UpdateCheckItem(
        val lastUpdatedDate: Date?,
        val clickListener: View.OnClickListener,
    )

    data class BannerAdItem(
        val position: Int,
        val url: String?,
        val source: String?,
    )

    data class PlaceholderItem(
        val brandIcon: Int,
    )

    enum class HomeItemType {
        TICKET_SCANNER,
        MESSAGE,
        PLACEHOLDER,
        RESULT,
        UPDATE_CHECK,
        BANNER_AD,
    }
}
