// Part of the stand-in for the app's backend: its data set and the answers computed from it.
package uk.co.solrinex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's data set (settings.json, lotteries.json, results.json, ads.json in the
 * data folder) and the answers computed from it. Every record carries an "updated" time; hello
 * lists what was updated after the timestamp the app sends.
 */
final class StubData {
    private final JsonObject settings;
    private final List<JsonObject> lotteries = new ArrayList<>();
    private final List<JsonObject> results = new ArrayList<>();
    private final List<JsonObject> ads = new ArrayList<>();
    /** Lotteries taken off the offer by a test, with their results. */
    private final Map<Long, JsonObject> removed = new HashMap<>();
    private long lastTime;
    private final String dataLatestVersion;
    /** Whole weeks that move the data's draws, weekdays kept, so that the latest one lies in the week before now. */
    private final Duration drawShift;

    StubData(Path dir) throws IOException {
        settings = read(dir.resolve("settings.json")).getAsJsonObject();
        dataLatestVersion = settings.get("latestVersion").getAsString();
        read(dir.resolve("lotteries.json")).getAsJsonArray().forEach(e -> lotteries.add(e.getAsJsonObject()));
        read(dir.resolve("results.json")).getAsJsonArray().forEach(e -> results.add(e.getAsJsonObject()));
        read(dir.resolve("ads.json")).getAsJsonArray().forEach(e -> ads.add(e.getAsJsonObject()));
        long latest = results.stream().filter(r -> r.has("resultDate"))
                .mapToLong(r -> Instant.parse(r.get("resultDate").getAsString()).toEpochMilli()).max().orElse(0);
        drawShift = Duration.ofDays(7 * ((System.currentTimeMillis() - latest) / Duration.ofDays(7).toMillis()));
        for (JsonObject r : results) {
            if (r.has("resultDate")) r.addProperty("resultDate", shifted(r.get("resultDate").getAsString()));
        }
    }

    /** A draw time of the data files, as the server serves it. */
    String shifted(String resultDate) {
        return Instant.parse(resultDate).plus(drawShift).toString();
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
    }

    /** Strictly increasing server time, so a change made after an answer is later than its timestamp. */
    synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String secret() {
        return settings.get("secret").getAsString();
    }

    /** The latest version is the data's own, or [version] when that is later. */
    synchronized void setMinimumVersion(String version) {
        settings.addProperty("minimumVersion", version);
        settings.addProperty("latestVersion",
                compareVersions(version, dataLatestVersion) > 0 ? version : dataLatestVersion);
    }

    synchronized void removeLottery(long id) {
        JsonObject lottery = lottery(id);
        if (lottery != null) {
            lotteries.remove(lottery);
            removed.put(id, lottery);
        }
    }

    /** Offers again a lottery that removeLottery took away; it and its results count as new. */
    synchronized void addLottery(long id) {
        JsonObject lottery = removed.remove(id);
        if (lottery == null) throw new IllegalArgumentException("No removed lottery " + id);
        // kept to the millisecond: hello timestamps are cut to the second, so this stays later
        String time = Instant.ofEpochMilli(now()).toString();
        lottery.addProperty("updated", time);
        lotteries.add(lottery);
        for (JsonObject r : results) {
            if (r.get("lotteryId").getAsLong() == id) r.addProperty("updated", time);
        }
    }

    // ---- hello ----

    synchronized JsonObject hello(Long since, String appVersion, String host) {
        long now = now();
        JsonObject out = new JsonObject();
        out.addProperty("timestamp", iso(now));

        JsonArray lotteryList = new JsonArray();
        JsonArray jackpots = new JsonArray();
        JsonArray tickets = new JsonArray();
        boolean configChanged = false;
        for (JsonObject l : lotteries) {
            long id = l.get("id").getAsLong();
            long nextDraw = nextDraw(l, now);
            boolean updated = changed(l, since);
            configChanged |= updated;
            // a lottery also changes when one of its draws took place since the last hello
            if (!updated && nextDraw(l, since) == nextDraw) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("drawCountdown", nextDraw);
            item.addProperty("canBeSelected", l.get("canBeSelected").getAsBoolean());
            lotteryList.add(item);
            for (JsonElement j : array(l, "nextJackpots")) {
                JsonObject jackpot = j.getAsJsonObject().deepCopy();
                jackpot.addProperty("lotteryId", id);
                jackpot.addProperty("drawDate", iso(nextDraw));
                jackpots.add(jackpot);
            }
            if (l.has("ticket")) {
                JsonObject ticket = l.getAsJsonObject("ticket").deepCopy();
                ticket.addProperty("lotteryId", id);
                tickets.add(ticket);
            }
        }
        out.add("lotteries", lotteryList);
        out.add("nextJackpots", jackpots);
        out.add("tickets", tickets);

        JsonObject resync = new JsonObject();
        resync.addProperty("configuration", configChanged);
        out.add("resynchronize", resync);

        JsonObject update = update(appVersion);
        if (update != null) out.add("update", update);

        for (String section : new String[]{"general", "message", "games"}) {
            JsonObject value = settings.getAsJsonObject(section);
            if (changed(value, since)) out.add(section, withoutUpdated(value));
        }

        if (ads.stream().anyMatch(a -> changed(a, since))) {
            JsonArray adList = new JsonArray();
            for (JsonObject a : ads) {
                JsonObject ad = withoutUpdated(a);
                ad.remove("text");
                // the ad's page is served here; its address follows the host the app called
                ad.addProperty("source", "http://" + host + "/" + a.get("source").getAsString());
                adList.add(ad);
            }
            out.add("ads", adList);
        }

        JsonArray resultList = new JsonArray();
        for (JsonObject r : results) {
            if (!changed(r, since) || removed.containsKey(r.get("lotteryId").getAsLong())) continue;
            JsonObject ref = new JsonObject();
            ref.addProperty("id", r.get("id").getAsLong());
            ref.addProperty("lotteryId", r.get("lotteryId").getAsLong());
            ref.addProperty("active", r.get("active").getAsBoolean());
            resultList.add(ref);
        }
        out.add("results", resultList);
        return out;
    }

    /** Update info when the app's version is older than the latest; it must update below the minimum. */
    private JsonObject update(String appVersion) {
        if (appVersion == null || appVersion.isEmpty()) return null;
        String latest = settings.get("latestVersion").getAsString();
        if (compareVersions(appVersion, latest) >= 0) return null;
        JsonObject update = new JsonObject();
        update.addProperty("canContinue",
                compareVersions(appVersion, settings.get("minimumVersion").getAsString()) < 0 ? 0 : 1);
        update.addProperty("url", settings.get("updateUrl").getAsString());
        update.addProperty("version", latest);
        return update;
    }

    /** Compares the leading dotted numbers of two versions ("2.1 beta" counts as 2.1); missing parts are 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().replaceAll("^([0-9.]*).*$", "$1").split("\\.");
        String[] y = b.trim().replaceAll("^([0-9.]*).*$", "$1").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int right = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (left != right) return Integer.compare(left, right);
        }
        return 0;
    }

    /**
     * The first draw after [time] (epoch millis; now when null) from the lottery's draw days
     * (Calendar numbering, 1 = Sunday), draw times of day and time zone.
     */
    static long nextDraw(JsonObject lottery, Long time) {
        long after = time == null ? System.currentTimeMillis() : time;
        ZoneId zone = ZoneId.of(lottery.get("timeZone").getAsString());
        List<Integer> days = new ArrayList<>();
        array(lottery, "drawDays").forEach(d -> days.add(d.getAsInt()));
        ZonedDateTime day = Instant.ofEpochMilli(after).atZone(zone).toLocalDate().atStartOfDay(zone);
        for (int i = 0; i <= 7; i++) {
            for (JsonElement drawTime : array(lottery, "drawTimes")) {
                ZonedDateTime candidate = day.plusDays(i).with(LocalTime.parse(drawTime.getAsString()));
                int calendarDay = candidate.getDayOfWeek().getValue() % 7 + 1;
                if (days.contains(calendarDay) && candidate.toInstant().toEpochMilli() > after) {
                    return candidate.toInstant().toEpochMilli();
                }
            }
        }
        throw new IllegalStateException("Lottery " + lottery.get("id") + " has no draw days");
    }

    // ---- config and results ----

    synchronized JsonArray config(List<Long> ids) {
        JsonArray out = new JsonArray();
        for (long id : ids) {
            JsonObject l = lottery(id);
            if (l == null) continue;
            JsonObject config = new JsonObject();
            config.addProperty("id", id);
            config.add("lotteryName", l.get("name"));
            config.add("resultsMaxAgeDays", l.get("resultsMaxAgeDays"));
            config.add("revisions", l.get("revisions"));
            out.add(config);
        }
        return out;
    }

    synchronized JsonArray results(List<Long> ids) {
        JsonArray out = new JsonArray();
        for (long id : ids) {
            JsonObject r = result(id);
            if (r == null || removed.containsKey(r.get("lotteryId").getAsLong())) continue;
            JsonObject result = withoutUpdated(r);
            result.addProperty("lastUpdated", iso(Instant.parse(r.get("updated").getAsString()).toEpochMilli()));
            out.add(result);
        }
        return out;
    }

    // ---- ticket check ----

    /**
     * Checks a ticket's lines against the lottery's stored draws: the draw on or after [date]
     * (yyyy-MM-dd; the latest draw when null) and the following ones, [draws] in all. A line holds
     * the numbers of each ball set in the revision's order, sets joined by '-', numbers by ','.
     */
    synchronized JsonObject checkTicket(long lotteryId, List<String> lines, String date, int draws) {
        JsonObject lottery = lottery(lotteryId);
        if (lottery == null || lines.isEmpty() || draws < 1) throw new IllegalArgumentException("Unknown ticket");
        List<JsonObject> lotteryResults = new ArrayList<>();
        for (JsonObject r : results) {
            if (r.get("lotteryId").getAsLong() == lotteryId && r.has("resultDate")) lotteryResults.add(r);
        }
        lotteryResults.sort((a, b) -> a.get("resultDate").getAsString().compareTo(b.get("resultDate").getAsString()));
        int first = lotteryResults.size() - 1;
        if (date != null) {
            first = 0;
            ZoneId zone = ZoneId.of(lottery.get("timeZone").getAsString());
            while (first < lotteryResults.size() && Instant.parse(lotteryResults.get(first).get("resultDate").getAsString())
                    .atZone(zone).toLocalDate().toString().compareTo(date) < 0) first++;
        }
        JsonArray drawList = new JsonArray();
        for (int i = Math.max(first, 0); i < Math.min(first + draws, lotteryResults.size()); i++) {
            JsonObject result = lotteryResults.get(i);
            JsonObject draw = new JsonObject();
            draw.add("drawNumber", result.get("drawNumber"));
            draw.add("resultDate", result.get("resultDate"));
            JsonArray lineList = new JsonArray();
            for (int n = 0; n < lines.size(); n++) {
                lineList.add(checkLine(lottery, result, "Line " + (char) ('A' + n), lines.get(n)));
            }
            draw.add("lines", lineList);
            drawList.add(draw);
        }
        JsonObject out = new JsonObject();
        out.addProperty("lotteryId", lotteryId);
        out.add("draws", drawList);
        return out;
    }

    /**
     * Line [line]'s numbers of each config ball in the revision's order (set s against ball s).
     * Numbers match by value, or by position when the lottery is "positional"; a drawn
     * "bonusBallId" ball stands in for one unmatched main number and counts as a special match.
     * A set of the "multiplier" ball holding 1 pays the "prizeMatchMultiplied" tiers, or else
     * multiplies the prize (unless excluded) by the drawn multiplier.
     */
    private JsonObject checkLine(JsonObject lottery, JsonObject result, String name, String line) {
        JsonObject revision = revision(lottery, result.get("revisionId").getAsLong());
        JsonArray configBalls = array(revision, "balls");
        String[] sets = line.split("-");
        if (sets.length > configBalls.size()) throw new IllegalArgumentException("Too many ball sets in " + line);
        boolean positional = lottery.has("positional") && lottery.get("positional").getAsBoolean();
        JsonObject multiplier = lottery.has("multiplier") ? lottery.getAsJsonObject("multiplier") : null;
        boolean multiplied = false;
        JsonArray balls = new JsonArray();
        List<String> unmatchedMain = new ArrayList<>();
        int main = 0;
        int special = 0;
        for (int s = 0; s < sets.length; s++) {
            int ballId = configBalls.get(s).getAsJsonObject().get("id").getAsInt();
            List<String> drawn = drawnValues(result, ballId);
            String[] numbers = sets[s].split(",");
            for (int k = 0; k < numbers.length; k++) {
                String value = numbers[k].trim();
                if (multiplier != null && multiplier.get("ballId").getAsInt() == ballId) {
                    // a flag bought with the ticket, not a number to match
                    multiplied |= value.equals("1");
                    continue;
                }
                boolean match = positional
                        ? k < drawn.size() && sameNumber(drawn.get(k), value)
                        : drawn.stream().anyMatch(d -> sameNumber(d, value));
                if (match && s == 0) main++;
                if (match && s > 0) special++;
                if (!match && s == 0) unmatchedMain.add(value);
                JsonObject ball = new JsonObject();
                ball.addProperty("match", match);
                ball.addProperty("value", value);
                ball.addProperty("id", ballId);
                balls.add(ball);
            }
        }
        if (lottery.has("bonusBallId")) {
            List<String> bonus = drawnValues(result, lottery.get("bonusBallId").getAsInt());
            if (unmatchedMain.stream().anyMatch(v -> bonus.stream().anyMatch(b -> sameNumber(b, v)))) special++;
        }
        // a lottery with its own prize tiers for flagged tickets pays those instead of multiplying
        boolean ownTiers = multiplied && lottery.has("prizeMatchMultiplied");
        JsonObject prize = null;
        for (JsonElement m : array(lottery, ownTiers ? "prizeMatchMultiplied" : "prizeMatch")) {
            JsonObject tier = m.getAsJsonObject();
            if (tier.get("main").getAsInt() == main && tier.get("special").getAsInt() == special) {
                prize = prize(result, revision, tier.get("prizeId").getAsInt());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("name", name);
        out.add("ballsInt", balls);
        out.addProperty("won", prize != null);
        String message = "No win (" + main + " + " + special + ")";
        if (prize != null) {
            BigDecimal amount = prize.get("amount").getAsBigDecimal();
            if (multiplied && !ownTiers && !contains(multiplier.getAsJsonArray("exclude"), prize.get("id").getAsInt())) {
                List<String> factor = drawnValues(result, multiplier.get("ballId").getAsInt());
                if (!factor.isEmpty()) amount = amount.multiply(new BigDecimal(factor.get(0)));
            }
            message = prize.get("name").getAsString() + ": " + prize.get("currency").getAsString()
                    + amount.stripTrailingZeros().toPlainString();
        }
        out.addProperty("message", message);
        return out;
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) if (e.getAsInt() == value) return true;
        return false;
    }

    /** The result's prize [prizeId] in the default country 1, named from the revision's prize types. */
    private static JsonObject prize(JsonObject result, JsonObject revision, int prizeId) {
        for (JsonElement p : array(result, "prizes")) {
            JsonObject prize = p.getAsJsonObject();
            if (prize.get("countryId").getAsInt() != 1 || prize.get("prizeId").getAsInt() != prizeId) continue;
            for (JsonElement g : array(revision, "groups")) {
                for (JsonElement t : array(g.getAsJsonObject(), "prizes")) {
                    JsonObject type = t.getAsJsonObject();
                    if (type.get("id").getAsInt() != prizeId) continue;
                    JsonObject out = new JsonObject();
                    out.addProperty("id", prizeId);
                    out.add("name", type.get("prizeName"));
                    out.add("currency", type.get("currency"));
                    out.add("amount", prize.get("amount"));
                    return out;
                }
            }
        }
        return null;
    }

    private static List<String> drawnValues(JsonObject result, int ballSetId) {
        List<JsonObject> balls = new ArrayList<>();
        array(result, "balls").forEach(b -> {
            if (b.getAsJsonObject().get("ballId").getAsInt() == ballSetId) balls.add(b.getAsJsonObject());
        });
        balls.sort((a, b) -> Integer.compare(a.get("drawn").getAsInt(), b.get("drawn").getAsInt()));
        List<String> values = new ArrayList<>();
        balls.forEach(b -> values.add(b.get("value").getAsString()));
        return values;
    }

    private static boolean sameNumber(String a, String b) {
        try {
            return Integer.parseInt(a) == Integer.parseInt(b);
        } catch (NumberFormatException e) {
            return a.equalsIgnoreCase(b);
        }
    }

    // ---- ads ----

    synchronized String adText(String position) {
        for (JsonObject a : ads) {
            if (a.get("position").getAsString().equals(position)) return a.get("text").getAsString();
        }
        return null;
    }

    // ---- helpers ----

    private JsonObject lottery(long id) {
        for (JsonObject l : lotteries) if (l.get("id").getAsLong() == id) return l;
        return null;
    }

    private JsonObject result(long id) {
        for (JsonObject r : results) if (r.get("id").getAsLong() == id) return r;
        return null;
    }

    private static JsonObject revision(JsonObject lottery, long id) {
        for (JsonElement r : array(lottery, "revisions")) {
            if (r.getAsJsonObject().get("id").getAsLong() == id) return r.getAsJsonObject();
        }
        throw new IllegalStateException("Lottery " + lottery.get("id") + " has no revision " + id);
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static boolean changed(JsonObject record, Long since) {
        return since == null || Instant.parse(record.get("updated").getAsString()).toEpochMilli() > since;
    }

    private static JsonObject withoutUpdated(JsonObject record) {
        JsonObject copy = record.deepCopy();
        copy.remove("updated");
        return copy;
    }

    /** The app's date format: seconds, no fraction. */
    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
