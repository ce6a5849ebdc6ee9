/*
 * Prints the main screen's title, then for each ViewPager page its title and every shown,
 * non-empty text in that page's view tree, walked depth first.
 */
package lt.jalvazo.gpstats;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import lt.jalvazo.f1results.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's main screen and prints the texts it shows, page by page (not a test; run it with
 * mvn -B test -Dtest=ShowMainScreen).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() {
        MainActivity main = TestData.startMain();
        ViewPager pager = main.findViewById(R.id.main_pager);
        System.out.println("== " + main.getTitle());
        // Each page is selected through TestData.page, so its fragment exists before its view is
        // read.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("== page " + page + ": " + pager.getAdapter().getPageTitle(page));
            print(TestData.page(main, page).getView());
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden texts are
        // skipped, while the recursion below still walks every child.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
