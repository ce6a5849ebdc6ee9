/*
 * Application subclass that adds nothing to the platform's default behaviour.
 */
package lt.jalvazo.gpstats;

import android.app.Application;

public class App extends Application {

}
