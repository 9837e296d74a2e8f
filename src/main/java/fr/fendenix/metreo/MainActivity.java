/*
 * Hosts every screen: a navigation drawer, a search bar and one container in which fragments
 * replace each other through changeFragment. The drawer switches tram and bus visibility in
 * PreferencesService and opens the around-me, line search, traffic and event screens. Switch
 * states are read back from the service through an Observer. Touching the search bar shows the
 * kept SearchFragment, and each text change is passed to its refresh. On a fresh start the
 * around-me screen is shown first.
 */
package fr.fendenix.metreo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import fr.fendenix.metreo.helpers.Observer;
import fr.fendenix.metreo.helpers.PreferencesService;

public class MainActivity extends AppCompatActivity {

    /**
     * One instance for the activity's life, so the touch handler can test isAdded and the text
     * watcher can reach the same fragment it shows.
     */
    SearchFragment mSearchFragment = new SearchFragment();
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    PreferencesService mPreferencesService;
    EditText mSearchBar;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Fetched before setToggles runs, which reads it and subscribes to it.
        mPreferencesService = PreferencesService.getInstance(this);

        // Drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a menu icon, and onOptionsItemSelected turns its click into opening
        // the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_burger_menu);
        mDrawerLayout = findViewById(R.id.mainLayout);
        mNavigationView = findViewById(R.id.main_nav_view);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
              return manageNavigationViewItemClick(menuItem);
            }
        });

        // Search bar
        mSearchBar = findViewById(R.id.main_search_bar);
        // A touch swaps in the search fragment, once per gesture and only if it is not already
        // shown, and raises the keyboard. Returning true consumes the event.
        mSearchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !mSearchFragment.isAdded()) {
                        changeFragment(mSearchFragment, true);
                    }
                    mSearchBar.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchBar, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                }
                catch(Exception e) {
                    // Any failure is logged, and returning false leaves the touch unconsumed.
                    Log.e("MainActivity", e.getMessage());
                }
                return false;
            }
        });

        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, and when the bar's text is restored. refresh uses views
                // created in onCreateView, so it runs only once mSearchFragment has been shown.
                if (mSearchFragment.getView() != null) {
                    mSearchFragment.refresh(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        setToggles();
        // Opening screen, kept out of the back stack so that Back on it leaves. A recreated
        // activity keeps the screens it had.
        if (savedInstanceState == null) {
            changeFragment(new AroundMeFragment(), false);
        }
    }

    /**
     * The two switches are found by position in the preferences submenu, tram at 0 and bus at 1,
     * so reordering that menu changes which switch each one drives. The observer sets both from
     * the service again, keeping them in step with changes made from anywhere.
     */
    private void setToggles() {
        final SwitchCompat toggleTram = mNavigationView.getMenu().findItem(R.id.preferences_item).
                getSubMenu().getItem(0).getActionView().findViewById(R.id.switcher);
        final SwitchCompat toggleBus = mNavigationView.getMenu().findItem(R.id.preferences_item).
                getSubMenu().getItem(1).getActionView().findViewById(R.id.switcher);

        toggleTram.setChecked(mPreferencesService.isTramVisible());
        toggleBus.setChecked(mPreferencesService.isBusVisible());

        mPreferencesService.subscribe(new Observer() {
            @Override
            public void update() {
                toggleTram.setChecked(mPreferencesService.isTramVisible());
                toggleBus.setChecked(mPreferencesService.isBusVisible());
            }
        });
    }

    private void addCancelButton(EditText editText) {
        Drawable button = ContextCompat.getDrawable(this, R.drawable.ic_cancel);
        button.setBounds(0, 0, button.getIntrinsicWidth(), button.getIntrinsicHeight());

        editText.setCompoundDrawablesRelative(null,null,button,null);
    }


    /**
     * Toggle items write the opposite of the switch's current state to the preferences and return
     * without closing the drawer. The switch is not set here; the observer from setToggles sets it
     * from the service. Other items are marked checked, close the drawer and open a new fragment
     * instance on the back stack.
     */
    private boolean manageNavigationViewItemClick(MenuItem item) {
        //Manage preferences switchers
        if(item.getItemId() == R.id.tram_toggle) {
            SwitchCompat toggle = item.getActionView().findViewById(R.id.switcher);
            mPreferencesService.setTramVisible(!toggle.isChecked());
            return true;
        }

        if(item.getItemId() == R.id.bus_toggle) {
            SwitchCompat toggle = item.getActionView().findViewById(R.id.switcher);
            mPreferencesService.setBusVisible(!toggle.isChecked());
            return true;
        }

        //Manage navigationView elements
        item.setChecked(true);
        mDrawerLayout.closeDrawers();

        Fragment fragment = null;
        if (item.getItemId() == R.id.menu_around){
            fragment = new AroundMeFragment();
        }
        // This opens a new SearchFragment, not mSearchFragment, so the search bar's text watcher
        // does not refresh it.
        if (item.getItemId() == R.id.menu_ligne) {
            fragment = new SearchFragment();
        }
        if (item.getItemId() == R.id.menu_trafficInfo) {
            fragment = new InfoTrafficFragment();
        }
        if (item.getItemId() == R.id.menu_event) {
            fragment = new EventFragment();
        }
        changeFragment(fragment,true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer opens and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A stackable replacement is added to the back stack under "tag", so Back returns to the
     * previous screen.
     */
    public void changeFragment(Fragment fragment, boolean stackable) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // replace removes every fragment in the container. A non-stackable change leaves no back
        // stack entry, so Back cannot return to the screen it replaced.
        ft.replace(R.id.main_fragment, fragment);
        if (stackable) {
            ft.addToBackStack("tag");
        }
        // commit schedules the transaction rather than running it at once, so the new fragment's
        // view does not exist yet when this returns.
        ft.commit();
    }

}
