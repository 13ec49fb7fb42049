/*
 * Abstract base activity that prepares its window before the framework's onCreate runs. It sets a
 * translucent status bar, keeps the screen on and removes the decor background. The two @Inject
 * fields stay null until MainActivity_MembersInjector fills them.
 */
package me.veldabex.boatpilot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import javax.inject.Inject;

import me.veldabex.boatpilot.core.helpers.Decor;
import me.veldabex.boatpilot.di.ActivityComponentSupplier;

public abstract class MainActivity extends FragmentActivity implements ActivityComponentSupplier {

    @Inject
    SharedPreferences preferences;

    @Inject
    Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       Window window = getWindow();
       // The 0.0f argument is passed as given to Decor.setTranslucentStatus.
       Decor.setTranslucentStatus(window, 0.0f);
       window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setBackground(null);
       super.onCreate(savedInstanceState);
       startServices();
    }

    private void startServices() {

    }

}
