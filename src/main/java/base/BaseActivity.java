package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the driver, statistics and birthday screens.
 */
public class BaseActivity extends AppCompatActivity {
}
