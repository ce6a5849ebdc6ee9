package lt.jalvazo.gpstats;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen; it holds the state the other screens share.
 */
public class MainActivity extends AppCompatActivity {

    /** The shared state object, created when the class loads: other classes copy it into static finals. */
    public static NewsUpdater appState = new NewsUpdater();
    public static boolean debugMode = false;
    public static boolean firstRun = false;
    /** Driver keys that have a photo; null while none are known. */
    public static String[] driverFsNames;
    public static int lastTab;
    public static boolean videoLaunched;
    public static int tabMode;
    public static boolean loaded;
    public static String lastSeason = "";
    public static String lastDriver = "";
}
