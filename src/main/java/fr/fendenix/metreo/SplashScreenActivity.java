/*
 * Spins the splash logos while CacheManager.updateCache runs, then starts MainActivity from its
 * completion callback.
 */
package fr.fendenix.metreo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import fr.fendenix.metreo.helpers.CacheManager;
import fr.fendenix.metreo.helpers.OnComplete;

import java.util.Random;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();

        animate();

        // First parameters, context
        // Second, callback
        CacheManager.updateCache(this, new OnComplete() {
            @Override
            public void doAction(Context context) {
                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                startActivity(mainActivityIntent);
            }
        });
    }

    /**
     * Looks up the views logo_metro_1 to logo_metro_8 by resource name, and sets each spinning
     * forever about its own centre in a random direction.
     */
    private void animate() {
        Random r = new Random();

        for(int i = 1; i <= 8; i++) {
            boolean clockwise = r.nextBoolean();

            View logo = findViewById(getResources().getIdentifier("logo_metro_" + i, "id", getPackageName()));
            RotateAnimation anim;
            // Clockwise turns from 0 to 360 degrees, otherwise from 360 to 0; pivots of 0.5
            // relative to self put the axis at the view's centre.
            if (clockwise) {
                anim = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            else {
                anim = new RotateAnimation(360f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }


            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            // nextInt(1000) gives 0 to 999, so each turn lasts from 1500 to 2499 ms, and the logos
            // spin at different speeds.
            anim.setDuration(r.nextInt(1000) + 1500);

            logo.startAnimation(anim);
        }
    }
}
