package base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import locale.AppBootstrap;
import locale.LocaleContextWrapper;

/**
 * Common parent of the app's screens. It only applies the saved app language to each screen's
 * base context; layouts, toolbars and menus are left to the subclasses.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase,
                AppBootstrap.getInstance(newBase).getLanguage()));
    }
}
