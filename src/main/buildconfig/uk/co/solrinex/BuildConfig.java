package uk.co.solrinex;

import java.util.Collections;
import java.util.List;
import uk.co.solrinex.multiapp.data.model.enums.Country;
import uk.co.solrinex.multiapp.data.model.enums.Language;
import uk.co.solrinex.multiapp.data.model.lottery.Lottery;
import uk.co.solrinex.multiapp.data.model.lottery.LotteryList;

/**
 * The build's settings for the flavour, as Gradle would generate them; Maven fills in the values in
 * ${...} from pom.xml.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "${android.package}";
  public static final String FLAVOR = "${app.flavor}";
  /** The server the app talks to: the stub server from stubs/ on this machine. */
  public static final String BASE_URL = "${server.url}";
  public static final List<Lottery> Lotteries = LotteryList.INSTANCE.getLotteries();
  public static final List<Country> SupportedCountries = Collections.singletonList(Country.Florida);
  public static final List<Language> SupportedLanguages = Collections.singletonList(Language.English);
  public static final boolean showHowToClaim = true;
}
